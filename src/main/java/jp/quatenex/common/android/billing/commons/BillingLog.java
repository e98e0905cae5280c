/*
 * Wraps Android debug and error logging, with the tag fixed once per instance.
 */
package jp.quatenex.common.android.billing.commons;

import android.util.Log;

/**
 * Billing log under one tag.
 */
public class BillingLog {

	private final String tag;

	public BillingLog(String tag) {
		this.tag = tag;
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
