/*
 * A base IntentService for FCM events: subclasses implement the registration, unregistration,
 * error and message callbacks, and onHandleIntent routes each intent to one of them by its action.
 * runIntentInService is the entry point; it caches the sender id, takes the shared wake lock with
 * a timeout, and starts the named service. onHandleIntent releases that lock when it finishes. The
 * wake-lock wrapper, the sender id and the unregistered flag are static and shared across calls,
 * and the wrapper is touched only while holding LOCK.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.navercorp.npush.fcm.FcmConstants;
import com.navercorp.npush.fcm.FcmInstanceHelper;

public abstract class FcmBaseIntentService extends IntentService {
	/**
	 * The class object itself, so it is the same monitor that any static synchronized method of
	 * this class would use.
	 */
	private static final Object LOCK = FcmBaseIntentService.class;

	private static String mSenderId = null;

	private static WakeLockWrapper wakeLockWrapper = null;

	private static final String WAKELOCK_KEY = "FCM_BASE";

	public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".FcmIntentService";

	/**
	 * Passed to acquire(long) as milliseconds; after that delay the wrapper releases the lock
	 * itself if the service has not.
	 */
	private static final int WAKELOCK_TIMEOUT = 200;

	/**
	 * True after the last registration intent reported an unregistration; an error intent leaves
	 * it unchanged.
	 */
	private static boolean isUnregistered = false;

	/**
	 * Uses the cached sender id once runIntentInService has set it, and otherwise the given value.
	 * The no-argument constructor therefore gets "IntentService-DynamicSenderIds" until a sender
	 * id is known.
	 */
	private static String getName(String senderId) {
		String id = mSenderId;
		if (id == null) {
			id = senderId;
		}
		String name = "IntentService-" + id;
		FcmLogger.verbose("[FcmBaseIntentService] Intent service name: " + name);
		return name;
	}

	protected FcmBaseIntentService() {
		this(getName("DynamicSenderIds"));
	}

	protected FcmBaseIntentService(String name) {
		super(name);
	}

	protected void onEvent(Context context, Intent intent) {
	}

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId, int errorType);

	protected abstract void onMessage(Context context, Intent intent, String payload);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String oldRegistrationId);

	protected void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();

			if (action.equals("com.navercorp.npush.fcm.intent.REGISTRATION")) {
				String error;

				// When the "fail" extra is true, the intent goes to onError with the exception
				// text and the failure type, which defaults to FcmConstants.FailType.DEFAULT.
				if (!intent.getBooleanExtra("fail", false)) {
					final String id = intent.getStringExtra("registration_id");

					if (intent.getBooleanExtra("unregistered", false)) {
						onUnregistered(context, id);
						isUnregistered = true;
					} else {
						onRegistered(context, id);
						isUnregistered = false;
					}
				} else {
					error = intent.getStringExtra("exception");
					int errorType = intent.getIntExtra("type", FcmConstants.FailType.DEFAULT.getValue());
					onError(context, error, errorType);
				}

			} else if (action.equals("com.navercorp.npush.fcm.intent.RECEIVE")) {
				// A missing bundle throws here; the exception is caught and logged below, and
				// finally still releases the wake lock.
				Bundle bundle = intent.getBundleExtra("fcm_bundle");
				String payloadBody = bundle.getString("content");
				onMessage(context, intent, payloadBody);
			}
		} catch (Exception e) {
			FcmLogger.error("[FcmBaseIntentService] ", e);
		} finally {
			// Runs whatever the outcome, so the lock taken in runIntentInService is not held until
			// its timeout. After an unregistration the wrapper is closed and dropped, and the next
			// runIntentInService creates a new one.
			synchronized (FcmBaseIntentService.LOCK) {
				if (wakeLockWrapper != null) {
					wakeLockWrapper.release();
					if (isUnregistered) {
						FcmLogger.d("[FcmBaseIntentService] FCM Unregistered.. Terminates the WakeLock handaler");
						wakeLockWrapper.close();
						wakeLockWrapper = null;
					}
				} else {
					FcmLogger.error("[FcmBaseIntentService] Wakelock reference is null");
				}
			}
		}
	}

	public static void runIntentInService(Context context, Intent intent, String className) {
		try {
			// Looked up only while no sender id is cached, and reused on later calls.
			if (mSenderId == null) {
				mSenderId = FcmInstanceHelper.getFcmSenderId(context);
			}

			// The wrapper is read and acquired under the lock, so the worker thread cannot close
			// and drop it in between.
			synchronized (FcmBaseIntentService.LOCK) {
				if (wakeLockWrapper == null) {
					wakeLockWrapper = WakeLockWrapper.getWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
				}

				if (wakeLockWrapper != null) {
					wakeLockWrapper.acquire(WAKELOCK_TIMEOUT);
				}
			}

			// Points the intent at the service named by className in this app's package before
			// starting it.
			intent.setClassName(context, className);
			context.startService(intent);
		} catch (Exception e) {
			FcmLogger.error("[FcmBaseIntentService] ", e);
			// If starting the service failed, the lock is released right away rather than left to
			// the timeout.
			synchronized (FcmBaseIntentService.LOCK) {
				if (wakeLockWrapper != null) {
					wakeLockWrapper.release();
				}
			}
		}
	}

	/**
	 * Tries the extras message, payload, msg and content in that order and returns the first
	 * non-null one. Returns null when none is set or the intent is null.
	 */
	static String getPayloadMessage(Intent intent) {
		if (intent != null) {
			String msg = intent.getStringExtra("message");
			if (msg == null) {
				msg = intent.getStringExtra("payload");
			}
			if (msg == null) {
				msg = intent.getStringExtra("msg");
			}
			if (msg == null) {
				msg = intent.getStringExtra("content");
			}
			return msg;
		}
		return null;
	}
}
