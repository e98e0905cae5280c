/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): SDK start.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    /**
     * This stub only logs, unlike the Facebook SDK, which initializes itself.
     */
    public static void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
