/*
 * Stand-in for NPush's Firebase-side helper (Firebase Cloud Messaging can't be had here): the sender
 * id is the one that the app's Firebase settings give as the string resource gcm_defaultSenderId,
 * null when the app has none.
 */
package com.navercorp.npush.fcm;

import android.content.Context;

public class FcmInstanceHelper {
	public static String getFcmSenderId(Context context) {
		int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
