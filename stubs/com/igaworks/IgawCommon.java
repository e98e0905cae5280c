package com.igaworks;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for IGAWorks' analytics SDK (IgawCommon): the SDK is absent, so a screen's session start
 * and end are only logged.
 */
public class IgawCommon {
    public static void startSession(Activity activity) {
        Log.d("IgawCommon", "startSession " + activity.getClass().getSimpleName());
    }

    public static void endSession() {
        Log.d("IgawCommon", "endSession");
    }
}
