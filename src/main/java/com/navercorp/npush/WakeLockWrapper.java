/*
 * Keeps one process-wide wake lock, plus a background handler thread that can release it after a
 * delay. getWakeLock creates the single instance on first use; without the WAKE_LOCK permission,
 * every field stays null and all acquire and release calls do nothing. acquire takes the lock only
 * while the screen is off and the lock is not already held. acquire(long) also schedules
 * mReleaser, so the lock goes after the delay unless release comes first. close stops the handler
 * thread and clears the singleton, so the next getWakeLock builds a new wrapper.
 */
package com.navercorp.npush;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

public class WakeLockWrapper {
	private static WakeLockWrapper wakeLockWrapper = null;

	private PowerManager pm = null;
	private PowerManager.WakeLock wakeLock = null;
	private HandlerThread wakeLockHandlerThread = null;
	private Handler wakeLockHandler = null;

	/**
	 * Posted by acquire(long) on the handler thread and removed by release, so an early release
	 * cancels the timed one.
	 */
	Runnable mReleaser = new Runnable() {
		public void run() {
			release();
		}
	};

	WakeLockWrapper(Context context, int wakeLockType, String wakeLockTag) {
		if (hasWakeLockPermission(context)) {
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(wakeLockType, wakeLockTag);

			wakeLockHandlerThread = new HandlerThread("FCM_WakeLock");
			wakeLockHandlerThread.start();
			wakeLockHandler = new Handler(wakeLockHandlerThread.getLooper());
		}
	}

	public void close() {
		if (wakeLockHandlerThread != null) {
			wakeLockHandlerThread.quit();
			// Cleared only when the thread exists; a wrapper built without the permission stays
			// the singleton.
			wakeLockWrapper = null;
		}
	}

	public static synchronized WakeLockWrapper getWakeLock(Context context, int wakeLockType, String wakeLockTag) {
		if (wakeLockWrapper == null) {
			wakeLockWrapper = new WakeLockWrapper(context, wakeLockType, wakeLockTag);
		}
		return wakeLockWrapper;
	}

	public static synchronized boolean hasWakeLockPermission(Context context) {
		return context.getPackageManager().checkPermission(Manifest.permission.WAKE_LOCK, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public synchronized void acquire() {
		if (!isAvailable()) {
			return;
		}

		if (isWakeLockAvailable()) {
			wakeLock.acquire();
			FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");
		}
	}

	public synchronized void acquire(long waitMillis) {
		if (!isAvailable()) {
			return;
		}

		// A held lock is never acquired again, so one release is enough to let it go.
		if (isWakeLockAvailable()) {
			wakeLock.acquire();
			FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");

			wakeLockHandler.postDelayed(mReleaser, waitMillis);
		}
	}

	public synchronized void release() {
		if (wakeLockHandler == null || wakeLock == null) {
			return;
		}

		try {
			// Cancels any pending timed release, since this call already does that work.
			wakeLockHandler.removeCallbacks(mReleaser);

			if (wakeLock.isHeld()) {
				wakeLock.release();
				FcmLogger.warn("[FcmBaseIntentService] WakeLock : Releasing wakelock");
			}

		} catch (Exception e) {
			// Errors from releasing are logged, not thrown to the caller.
			FcmLogger.e(e);
		}

	}

	private synchronized boolean isWakeLockAvailable() {
		return wakeLock != null && !wakeLock.isHeld();
	}

	/**
	 * False while the screen is on, so no lock is taken then.
	 */
	private synchronized boolean isAvailable() {
		return pm != null && !pm.isScreenOn();
	}
}
