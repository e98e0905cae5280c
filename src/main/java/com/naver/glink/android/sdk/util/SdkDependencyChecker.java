/*
 * Checks at start-up that the host app has what the SDK needs: the classes of required libraries
 * on the classpath, the listed permissions, and the declared activities. checkEnvironment runs the
 * three checks in that order, once per process. A missing library or activity throws, while a
 * missing permission is only logged. The flag is set only after all checks pass, so a call that
 * threw will check again the next time.
 */
package com.naver.glink.android.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;
import com.nhn.android.naverlogin.ui.OAuthLoginInAppBrowserActivity;

import java.util.Arrays;
import java.util.List;

public class SdkDependencyChecker {

  private static final String TAG = "com.naver.glink.android.sdk.util.m";

  /**
   * 필요한 외부 라이브러리.
   */
  private static final String[][] requiredLibraries = {
      {"com.google.gson.Gson", "gson"},
      {"com.bumptech.glide.Glide", "glide"},
      {"com.android.volley.Network", "volly"},
      {"com.squareup.otto.Bus", "otto"},
      {"com.navercorp.volleyextensions.volleyer.Volleyer", "Naver volleyer"},
      {"com.nhn.android.naverlogin.OAuthLogin", "Naver Id Login"}
  };

  /**
   * 필요한 권한 목록.
   */
  private static final List<String> requiredPermissions = Arrays.asList(
      Manifest.permission.INTERNET,
      Manifest.permission.ACCESS_NETWORK_STATE,
      Manifest.permission.READ_EXTERNAL_STORAGE
  );

  /**
   * 필요한 컴포넌트 목록.
   */
  private static final List<Class<? extends Activity>> requiredActivities = Arrays.asList(
      OAuthLoginActivity.class,
      OAuthLoginInAppBrowserActivity.class,
      VideoPlayActivity.class
  );

  /**
   * Set only after every check returns, so it stays false if any check threw.
   */
  private static boolean initialized = false;

  /**
   * SDK를 사용하기 위해 외부 환경을 검사하고, 조건이 충족되지 않았을경우 예외처리를 한다. 이 메소드는 한번만 실행된다.
   */
  public static void checkEnvironment(Context context) {
    if (!initialized) {
      checkLibraries();
      checkPermissions(context);
      checkActivities(context);
      initialized = true;
    }
  }

  private static void checkLibraries() {
    // Declared outside the loop so the catch can report the display name of the entry whose class
    // failed to load.
    int i = 0;
    try {
      for (; i < requiredLibraries.length; i++) {
        final String lib = requiredLibraries[i][0];
        Class.forName(lib);
      }
    } catch (ClassNotFoundException e) {
      throw new GlinkLibNotFoundException(requiredLibraries[i][1]);
    }
  }

  /**
   * Missing permissions are only logged, so one does not stop start-up.
   */
  private static void checkPermissions(Context context) {
    for (String p : requiredPermissions) {
      if (!Glink.checkPermission(context, p)) {
        Log.e(TAG, p + " 권한이 없습니다.");
      }
    }
  }

  /**
   * Throws IllegalStateException for the first listed activity that the package manager cannot
   * resolve for this app. A null package manager and a NameNotFoundException both leave info null,
   * which leads to the throw.
   */
  public static void checkActivities(Context context) {
    PackageManager pm = context.getPackageManager();
    for (Class<? extends Activity> clazz : requiredActivities) {
      ActivityInfo info = null;
      if (pm != null) {
        ComponentName component = new ComponentName(context, clazz);
        try {
          info = pm.getActivityInfo(component, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
      }
      if (info == null) {
        throw new IllegalStateException(clazz.getName() + " 설정이 없습니다.");
      }
    }
  }
}
