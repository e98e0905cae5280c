/*
 * Saves the query string of a launch URI to the app's private shared preferences, under one fixed
 * key. It writes only when that query contains both the type key and the track-id key, and
 * otherwise writes nothing.
 */
package com.linecorp.trident.interop.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class TridentGrowthyLaunchReferrer {
    private static final String PREF_KEY_LAUNCH_URI = "LaunchURI";
    private static final String PREFERENCES_KEY = "trident.preferences";
	private static final String TRIDENT_TYPE_KEY = "trtype";
	private static final String TRIDENT_TRACKID_KEY = "trid";
	public static final String TAG = TridentGrowthyLaunchReferrer.class.getSimpleName();

	public static void saveLaunchUri(Context context, Uri uri){
		if ( uri==null )
			return;
		String query = uri.getQuery();
		// contains() is a plain substring test, so a key name found anywhere in the query passes,
		// even inside a value.
		if(query != null && query.contains(TRIDENT_TYPE_KEY) && query.contains(TRIDENT_TRACKID_KEY)){
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString(PREF_KEY_LAUNCH_URI, uri.getQuery());
			ed.commit();
		}

	}
}
