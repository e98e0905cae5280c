/*
 * Static bridge between one Android activity and a native runtime. setActivity stores the
 * activity. loadNativeModules reads library names from that activity's manifest meta-data and
 * loads the main library, its dependencies and the plugin modules. The lifecycle hooks forward
 * background, pause, resume and activity-result events to native code, but only after
 * setStarted(true). Work posted from native code through runOnUiThread(long) goes through
 * runAction: while no activity is set it is queued in m_lostActions, and onResume drains that
 * queue under m_mainActivityMutex. loadNativeModules returns false until setActivity has run,
 * while startIntent and the private accessors dereference m_activity directly.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TridentNative {
    // logging
    private static final String TAG = "TridentNative";

    // trident meta data
    private static final String TRIDENT_LIB_KEY = "android.app.trident_lib";
    /**
     * These two meta-data values hold resource ids of string arrays, not library names; each entry
     * of the referenced array is a name passed to System.loadLibrary.
     */
    private static final String TRIDENT_DEPS_RES_ID_KEY = "android.app.trident_deps_resource_id";
    private static final String TRIDENT_MODULES_RES_ID_KEY = "android.app.trident_modules_resource_id";

    // main activity
    private static Activity m_activity = null;
    /**
     * Lock for m_lostActions, taken both when runAction queues an action and when onResume copies
     * and clears the queue; being public, outside code can also synchronize on it.
     */
    public static Object m_mainActivityMutex = new Object();

    // main activity's callback actions
    private static ArrayList<Runnable> m_lostActions = new ArrayList<>();

    // started application instance
    private static boolean m_started = false;

    // loaded or not
    private static boolean m_loaded = false;

    /**
     * @return MainActivity
     */
    public static Activity activity() {
        return m_activity;
    }

    /**
     * @param activity Main activity instance
     */
    public static void setActivity(Activity activity) {
        m_activity = activity;

        // Makes sure the activity's private files directory exists; mkdir creates only that last
        // directory level.
        String privateDir = m_activity.getFilesDir().getAbsolutePath();
        File file = new File(privateDir);
        if (!file.exists())
            file.mkdir();
    }

    /**
     * @return an application context which is the same as m_activity's application context.
     * If the main activity is not set, returns null.
     */
    public static Context getApplicationContext() {
        if (m_activity == null)
            return null;

        return m_activity.getApplicationContext();
    }

    /**
     * @return loaded or not
     */
    public static boolean loadNativeModules() throws Exception {
        // Loading runs once per process: after a full pass m_loaded makes later calls return true
        // at once, while a missing activity returns false without setting the flag.
        if (m_loaded)
            return true;

        if (m_activity == null)
            return false;

        PackageManager pm = m_activity.getPackageManager();
        // GET_META_DATA is needed for metaData to be filled in, and the lookup is for this
        // activity's own component, so the keys must be declared on that activity's manifest
        // entry.
        ActivityInfo activityInfo = pm.getActivityInfo(m_activity.getComponentName(), PackageManager.GET_META_DATA);
        String lib_name = activityInfo.metaData.containsKey(TRIDENT_LIB_KEY)
                                              ? activityInfo.metaData.getString(TRIDENT_LIB_KEY)
                                              : null;
        // The main library is loaded first, then the dependency libraries, then each plugin, in
        // that fixed order.
        System.loadLibrary(lib_name);

        // Dependencies are only loaded, never registered, and they load in array order, so a
        // library that needs another must come after it in the array.
        if (activityInfo.metaData.containsKey(TRIDENT_DEPS_RES_ID_KEY)) {
            ArrayList<String> trident_deps = new ArrayList<>();
            String[] trident_deps_in_res = m_activity.getResources().getStringArray(
                    activityInfo.metaData.getInt(TRIDENT_DEPS_RES_ID_KEY));
            trident_deps.addAll(Arrays.asList(trident_deps_in_res));
            for (String trident_dep : trident_deps) {
                Log.d(TAG, "loading trident dep lib: " + trident_dep);
                System.loadLibrary(trident_dep);
            }
        }

        // Each plugin is loaded and then registered with native code under the same string that
        // was given to System.loadLibrary. An absent key leaves the list empty, so no plugin is
        // registered.
        ArrayList<String> trident_modules = new ArrayList<>();
        if (activityInfo.metaData.containsKey(TRIDENT_MODULES_RES_ID_KEY)) {
            String[] trident_modules_in_res = m_activity.getResources().getStringArray(
                    activityInfo.metaData.getInt(TRIDENT_MODULES_RES_ID_KEY));
            trident_modules.addAll(Arrays.asList(trident_modules_in_res));
        }
        for(String trident_module : trident_modules) {
            Log.d(TAG, "loading trident plugin: " + trident_module);
            System.loadLibrary(trident_module);
            nativeRegisterPlugin(trident_module);
        }

        // Set only after every library has loaded; if any loadLibrary or lookup throws, the flag
        // stays false and a later call starts again from the main library.
        m_loaded = true;
        return true;
    }

    /**
     * Invoked every time the current activity's trim memory
     */
    public static void onTrimMemory(int level) {
        // Before setStarted(true) the event is dropped, not queued.
        if (!started()) return;
        // TRIM_MEMORY_UI_HIDDEN and every higher level are reported as entering background, and
        // lower running-pressure levels are ignored.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) nativeOnActivityEnterBackground();
    }

    /**
     * Invoked every time Android onPause is dispatched
     */
    public static void onPause() {
        if (! started()) return;
        nativeOnActivityPaused();
    }

    /**
     * Invoked every time Android onResume is dispatched. This also invokes any scheduled activity
     * callback action
     */
    public static void onResume() {
        if (! started()) return;

        // Extract lost active actions in a thread-safe manner
        final ArrayList<Runnable> lost_active_actions;
        // Copying and clearing under one lock means an action that runAction queues during the
        // drain is neither lost nor run twice; the copied actions then run outside the lock.
        synchronized (m_mainActivityMutex) {
            lost_active_actions = new ArrayList<>(TridentNative.getLostActions());
            TridentNative.clearLostActions();
        }

        // Dispatch all actions that might have happened out of focus
        for (Runnable lost_active_action : lost_active_actions)
            m_activity.runOnUiThread(lost_active_action);

        // Activity.runOnUiThread runs an action at once only when onResume is already on the UI
        // thread, so the queued actions may run before or after this native resume call.
        nativeOnActivityResume();
    }

    /**
     * A result that arrives before the app has started is dropped.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (! started()) return;
        nativeOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * startIntent calls startActivityForResult on the caller's thread, while startIntentOnUiThread
     * posts the same call to the UI thread; in both, requestCode identifies the result when it
     * reaches the activity's onActivityResult.
     */
    public static void startIntent(final Intent intent, final int requestCode) {
        m_activity.startActivityForResult(intent, requestCode);
    }

    public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * @return the running state of this application instance
     */
    static boolean started() { return m_started; }

    /**
     * @param started the running state of this application instance
     */
    static void setStarted(boolean started) { m_started = started; }

    /*************************************************************************/
    /************************ ENTITY RESOURCE ACCESS *************************/
    /*************************************************************************/

    private static ClassLoader classLoader() {
        return m_activity.getClassLoader();
    }

    private static Resources getResources() {
        return m_activity.getResources();
    }

    private static AssetManager getAssets() {
        return m_activity.getAssets();
    }

    private static ArrayList<Runnable> getLostActions() {
        return m_lostActions;
    }

    private static void clearLostActions() {
        m_lostActions.clear();
    }

    /**
     * Returns true when the runnable was posted to the UI thread right away, and false when it was
     * queued for the next onResume.
     */
    private static boolean runAction(final Runnable runnable) {
        if (m_activity == null) {
            synchronized (m_mainActivityMutex) {
                m_lostActions.add(runnable);
            }
        } else {
            m_activity.runOnUiThread(runnable);
        }

        return m_activity != null;
    }

    /**
     * Wraps a native id in a runnable that hands it back through nativeOnAndroidUiThread.
     * started() is checked when the runnable runs, not when it is posted, so an id posted directly
     * before setStarted(true) is dropped.
     */
    private static void runOnUiThread(final long id) {
        runAction(new Runnable() {
            @Override
            public void run() {
                // When the activity is started, dispatch the event
                if (started()) {
                    nativeOnAndroidUiThread(id);
                }
            }
        });
    }

    /**
     * Finds the interface named wlan0 (case-insensitive) and formats its hardware address as
     * uppercase two-digit hex bytes joined by colons; six bytes give 17 characters (6 × 2 digits +
     * 5 colons). Returns an empty string when no such interface exists, when it reports no
     * address, or when enumeration throws.
     */
    private static String getWifiMacAddress() {
        String macAddr = "";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                // %02X formats a byte by its unsigned value, so -1 prints as FF. Each byte appends
                // a trailing colon, and the next line removes the last one.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

                macAddr = buf.toString();
                Log.d("TridentNative", "mac: " + macAddr);
                break;
            }
        } catch (Exception ignored) {
        }

        return macAddr;
    }

    // activity callback
    private static native void nativeRegisterPlugin(String name);
    private static native void nativeOnActivityEnterBackground();
    private static native void nativeOnActivityPaused();
    private static native void nativeOnActivityResume();

    private static native void nativeOnActivityResult(final int requestCode, final int resultCode, final Intent data);
    /**
     * Called with the id that was given to runOnUiThread(long), once the posted runnable runs with
     * the app started.
     */
    private static native void nativeOnAndroidUiThread(final long id);
}
