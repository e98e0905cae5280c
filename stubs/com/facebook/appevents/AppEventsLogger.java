/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): app events go to the log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Events only go to logcat here and the context is ignored, whereas the SDK sends them to
 * Facebook.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        Log.i(TAG, AppEventsConstants.EVENT_NAME_ACTIVATED_APP + " " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, AppEventsConstants.EVENT_NAME_PURCHASED + " " + purchaseAmount.toPlainString() + " "
                + currency.getCurrencyCode() + " " + parameters);
    }
}
