/*
 * Requests storage and camera permissions through AndroidX and remembers a camera refusal in a
 * private SharedPreferences file. One shared instance keeps the activity last passed to
 * startPermission or onResume, and every check, request and preference read goes through that
 * activity, so one of those calls must come first. Results must be forwarded to
 * onRequestPermissionsResult here for a camera denial to set the refused flag that
 * checkCanRequestCameraPermission reads.
 */
package com.linecorp.LGCC.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the runtime permissions the game needs, on the activity that is in front.
 */
public class PermissionPlatform {
    public static final int REQUEST_CODE_STORAGE = 1;
    public static final int REQUEST_CODE_CAMERA = 3;
    private static final String PREFERENCES_NAME = "com.linecorp.LGCC.permission";
    private static final String KEY_CAMERA_REFUSED = "camera_refused";

    /**
     * Created on the first getInstance call and shared for the life of the process.
     */
    private static PermissionPlatform itsMe = null;
    /**
     * Replaced on each startPermission or onResume, so requests go to the latest activity given;
     * null until one of them runs.
     */
    private Activity activity = null;

    public static PermissionPlatform getInstance() {
        if (itsMe == null) {
            itsMe = new PermissionPlatform();
        }
        return itsMe;
    }

    /**
     * Asks for write storage with request code 1 when it is not yet granted.
     */
    public void startPermission(Activity activity) {
        this.activity = activity;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    public boolean isAllowedCameraPermission() {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * False once the user has refused for good: a camera request was denied before and the system no
     * longer offers a rationale.
     */
    public boolean checkCanRequestCameraPermission() {
        // Worked cases: never refused gives true; refused but a rationale is offered gives true;
        // refused with no rationale gives false.
        return !activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CAMERA_REFUSED, false)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    /**
     * Asks for the camera on the activity in front with request code 3; its result comes back to that
     * activity's onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays, so an empty result from a cancelled request changes nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d("PermissionPlatform", requestCode + " " + permissions[i] + ": "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
            if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Only a camera denial is recorded, and commit writes it synchronously; a later
                // grant does not clear the flag here.
                activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_CAMERA_REFUSED, true).commit();
            }
        }
    }
}
