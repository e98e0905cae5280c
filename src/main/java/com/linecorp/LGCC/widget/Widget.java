/*
 * A lazily created shared holder for the current context; results reaching onActivityResult are
 * only logged with their request and result codes.
 */
package com.linecorp.LGCC.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Holds the game activity for the widgets the native game opens; their results (101, 102) come back here.
 */
public class Widget {
    private static Widget itsMe = null;
    private Context context = null;

    public static Widget getInstance() {
        if (itsMe == null) {
            itsMe = new Widget();
        }
        return itsMe;
    }

    public void setCurrentContext(Context context) {
        // Overwritten on each call and held as given, so an activity passed here stays referenced
        // until it is replaced.
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Widget", "onActivityResult: " + requestCode + " " + resultCode);
    }
}
