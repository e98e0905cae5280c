/*
 * Reads and writes string values in one private SharedPreferences file through a lazily created
 * shared instance; setContext must run before any get or set, since the preferences field stays
 * null until then.
 */
package com.linecorp.LGCC.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the game stores (e.g. app_language), kept in the app's SharedPreferences so that parts that
 * run without the game, such as the push service, read them too.
 */
public class Preferences {
    private static final String PREFERENCES_NAME = "com.linecorp.LGCC.preferences";

    private static Preferences itsMe = null;
    private SharedPreferences preferences = null;

    public static Preferences getInstance() {
        if (itsMe == null) {
            itsMe = new Preferences();
        }
        return itsMe;
    }

    public void setContext(Context context) {
        // Taking the application context means the instance holds on to no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void setValue(String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        preferences.edit().putString(key, value).commit();
    }
}
