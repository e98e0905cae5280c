package com.linecorp.LGCC.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the runtime permissions the game needs, on the activity that is in front.
 */
public class PermissionPlatform {
    public static final int REQUEST_CODE_STORAGE = 1;

    private static PermissionPlatform itsMe = null;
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

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d("PermissionPlatform", requestCode + " " + permissions[i] + ": "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
