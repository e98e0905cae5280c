/*
 * Hosts the game as a Cocos2d-x activity locked to landscape. onCreate hands the activity to the
 * widget, preferences, ad, social and permission singletons, records the launch URI through a
 * class loaded by name, and passes itself to TridentNative before loading the native modules.
 * Lifecycle, trim-memory, activity-result and permission-result callbacks are then forwarded to
 * those same collaborators. The navigation bar is kept hidden in immersive mode, and whenever it
 * reappears one shared handler re-hides it two seconds later. A sensor listener switches between
 * landscape and reverse landscape while system auto-rotate is on, and a custom EGL chooser picks
 * an ES 2.0 surface.
 */
package com.linecorp.LGCC;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.linecorp.LGCC.admob.AdmobService;
import com.linecorp.LGCC.facebook.FacebookPlatform;
import com.linecorp.LGCC.permission.PermissionPlatform;
import com.linecorp.LGCC.preferences.Preferences;
import com.linecorp.LGCC.vungle.VungleService;
import com.linecorp.LGCC.widget.WebViewWidget;
import com.linecorp.LGCC.widget.Widget;
import com.linecorp.trident.android.TridentNative;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implementing the compat callback lets onRequestPermissionsResult pass results for request codes
 * 1 and 2 on to PermissionPlatform.
 */
public class Tuna extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = Tuna.class.getSimpleName();
    /**
     * Holds this activity from onCreate onward and is null before that; being static, it can be
     * reached without an instance.
     */
    public static Context APP_CONTEXT;

    //权限申请ID
    private final static int PERMISSION_REQUEST_CODE = 1;

    static {
        // Runs once, when the class is initialised, which happens before any Tuna instance exists,
        // so the library is loaded before onCreate runs.
        System.loadLibrary("tuna");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The landscape request set here is the starting point that MyOrientoinListener may later
        // switch to reverse landscape.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The listener is installed before the first hide, so any later reveal of the bars already
        // schedules a re-hide.
        this.setNavigationListener();
        this.setNavVisibility(false);

        APP_CONTEXT = this;
        // Keeps delivering sensor callbacks until onDestroy disables it.
        myOrientoinListener = new MyOrientoinListener(this);
        myOrientoinListener.enable();


        // The widget and preferences singletons receive the context before the ad, social and
        // permission services are started.
        Widget.getInstance().setCurrentContext(this);
        Preferences.getInstance().setContext(this);

        AdmobService.getInstance().startService(this);
        VungleService.getInstance().startService(this);
        FacebookPlatform.getInstance().startFaceBook(this, savedInstanceState);

        PermissionPlatform.getInstance().startPermission(this);

        // 通过反射把启动 URI 交给 Growthy 记录
        try {
            // Because the class is looked up by name, a missing class only produces a log entry;
            // every failure below is caught and logged, and onCreate carries on.
            final Class<?> clazzLaunchReferrer = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyLaunchReferrer");
            final Method method = clazzLaunchReferrer.getDeclaredMethod("saveLaunchUri", Context.class, Uri.class);
            if (!method.isAccessible()){
                method.setAccessible(true);
            }
            // The method is static, hence the null receiver; getData() is null when no URI started
            // the activity, and that null is passed through unchanged.
            method.invoke(null, getApplicationContext(), this.getIntent().getData());
        }catch(ClassNotFoundException e){
            Log.e(TAG, "ClassNotFoundException:" + e);
        }catch(NoSuchMethodException e){
            Log.e(TAG, "NoSuchMethodException:" + e);
        }catch(InvocationTargetException e){
            // Logs the exception thrown inside saveLaunchUri itself rather than the reflective
            // wrapper around it.
            Log.e(TAG, "InvocationTargetException:" + e.getTargetException());
        }catch (Exception e){
            Log.e(TAG, "Exception:" + e);
        }

        // The activity is handed over before loadNativeModules runs.
        TridentNative.setActivity(this);

        try{
            // A false result or an exception is only logged; the activity keeps running either
            // way.
            if(TridentNative.loadNativeModules() == false){
                Log.e(TAG, "Failed to load native lib and modules!!!");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        // getIntent() still returns the launching intent here, so the new URI is read from the
        // intent passed in.
        super.onNewIntent(intent);

        try {
            final Class<?> clazzLaunchReferrer = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyLaunchReferrer");
            final Method method = clazzLaunchReferrer.getDeclaredMethod("saveLaunchUri", Context.class, Uri.class);
            if (!method.isAccessible()){
                method.setAccessible(true);
            }
            method.invoke(null, getApplicationContext(),intent.getData());
        }catch(ClassNotFoundException e){
            Log.e(TAG, "ClassNotFoundException:" + e);
        }catch(NoSuchMethodException e){
            Log.e(TAG, "NoSuchMethodException:" + e);
        }catch(InvocationTargetException e){
            Log.e(TAG, "InvocationTargetException:" + e.getTargetException());
        }catch (Exception e){
            Log.e(TAG, "Exception:" + e);
        }
    }

    @Override
    public void onResume() {
        Log.i("TunaTest", "onResume:");
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the top task is requested; its top activity is used purely for the log line below.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        Log.i("TunaTest", "topActivity:" + taskInfo.topActivity.getShortClassName() + "  "+taskInfo.topActivity.getClassName()+ "  "+ taskInfo.topActivity.getPackageName());


        // The native side is resumed before the base activity, whereas onPause pauses the base
        // activity first and the native side second.
        TridentNative.onResume();
        super.onResume();
        PermissionPlatform.getInstance().onResume(this);
        FacebookPlatform.getInstance().onResume(this);

        Log.i("TunaTest", "onResume1:");
    }

    @Override
    public void onPause() {
        super.onPause();
        TridentNative.onPause();
        PermissionPlatform.getInstance().onPause();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is passed to the native side unchanged.
        TridentNative.onTrimMemory(level);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sensor callbacks started in onCreate, and a re-hide still pending.
        myOrientoinListener.disable();
        naviHandler.removeCallbacks(naviRun);
    }


    //隐藏虚拟按键
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars are hidden again only on gaining focus; losing focus leaves the flags as they
        // are.
        if (hasFocus) {
            this.setNavVisibility(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys restart the two-second re-hide timer; removing the pending post first means
        // repeated presses push the re-hide later instead of queuing several. The event still goes
        // to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Handler handler = this.naviHandler;
            handler.removeCallbacks(this.naviRun);
            handler.postDelayed(this.naviRun, this.delayTime);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Requested sizes: 5/6/5 colour, no alpha, 16-bit depth, 8-bit stencil.
        int g_uiAlphaBits			= 0;
        int g_uiDepthBits			= 16;
        int g_uiStencilBits			= 8;
        int g_uiRedBits				= 5;
        int g_uiGreenBits			= 6;
        int g_uiBlueBits			= 5;
        // EGLConfigChooser reads indexes 0 to 5 as red, green, blue, alpha, depth and stencil, so
        // this order must be kept.
        int[] resolution = {g_uiRedBits, g_uiGreenBits, g_uiBlueBits, g_uiAlphaBits, g_uiDepthBits, g_uiStencilBits};

        // With alpha at 0, as set above, the surface keeps its default format; a translucent
        // format is requested only when alpha bits are asked for.
        if (resolution[3] > 0)
        {
            glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        glSurfaceView.setEGLConfigChooser(new EGLConfigChooser(resolution));

        return glSurfaceView;
    }

    /**
     * Works in two stages: eglChooseConfig filters the display's configs by a spec built from the
     * minimums, then selectConfig returns the first array entry whose actual sizes reach every
     * minimum.
     */
    public class EGLConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * Six minimum sizes, in the order red, green, blue, alpha, depth, stencil.
         */
        protected int[] configAttribs;

        public EGLConfigChooser(int r, int g, int b, int a, int depth, int stencil)
        {
            configAttribs = new int[] { r, g, b, a, depth, stencil };
        }
        public EGLConfigChooser(int[] configAttribs)
        {
            this.configAttribs = configAttribs;
        }
        /**
         * The configAttribs parameter shadows the field, which lets the fallback path pass its own
         * minimums. Depth and stencil are checked first, so colour sizes are only read for configs
         * that pass them. Example with minimums {5,6,5,0,16,8}: a 565 config with depth 24 and
         * stencil 8 is returned, while one with depth 16 and stencil 0 is skipped. Returns null
         * when no entry passes.
         */
        public EGLConfig selectConfig(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display, EGLConfig[] configs, int[] configAttribs) {
            for (EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);

                if ((d >= configAttribs[4]) && (s >= configAttribs[5])) {
                    int r = findConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);

                    if ((r >= configAttribs[0]) && (g >= configAttribs[1])
                            && (b >= configAttribs[2]) && (a >= configAttribs[3])) {
                        return config;
                    }
                }
            }

            return null;
        }


        /**
         * Queries one attribute through a one-element out array; when the query fails it returns
         * defaultValue, which every call passes as 0, so that size then fails any positive
         * minimum.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                                     EGLConfig config, int attribute, int defaultValue) {
            int[] value = new int[1];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            return defaultValue;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display) {

            int[] num_config = new int[1];

            // Called with a null array only to learn the total number of configs, which sizes the
            // array that eglChooseConfig fills.
            if (egl.eglGetConfigs(display, null, 0, num_config)) {
                EGLConfig[] configs = new EGLConfig[num_config[0]];
                int[] configSpec;
                // First attempt: at least the requested sizes, limited to configs that can render
                // OpenGL ES 2.0.
                configSpec = new int[] {
                        EGL10.EGL_RED_SIZE, configAttribs[0],
                        EGL10.EGL_GREEN_SIZE, configAttribs[1],
                        EGL10.EGL_BLUE_SIZE, configAttribs[2],
                        EGL10.EGL_ALPHA_SIZE, configAttribs[3],
                        EGL10.EGL_DEPTH_SIZE, configAttribs[4],
                        EGL10.EGL_STENCIL_SIZE, configAttribs[5],
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };

                int[] num_config_out = new int[1];
                egl.eglChooseConfig(display, configSpec, configs, num_config[0], num_config_out);
                if (num_config_out[0] > 0) {
                    return selectConfig(egl, display, configs, configAttribs);
                }

                // Fallback spec: 565 colour, with the depth and stencil requirements dropped to 0.
                configSpec = new int[] {
                        EGL10.EGL_RED_SIZE, 5,
                        EGL10.EGL_GREEN_SIZE, 6,
                        EGL10.EGL_BLUE_SIZE, 5,
                        EGL10.EGL_ALPHA_SIZE, 0,
                        EGL10.EGL_DEPTH_SIZE, 0,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                // Minimums handed to selectConfig on the fallback path, matching the spec; the
                // alpha branch raises the first four values to 4.
                int[] tempConfigAttribs = new int[]{5,6,5,0,0,0};
                // With no alpha requested, the 565 spec is used; otherwise a 4444 spec keeps an
                // alpha channel.
                if (configAttribs[3] == 0)
                {
                    egl.eglChooseConfig(display, configSpec, configs, num_config[0], num_config_out);
                }
                else
                {
                    configSpec = new int[]{EGL10.EGL_RED_SIZE, 4,
                            EGL10.EGL_GREEN_SIZE, 4,
                            EGL10.EGL_BLUE_SIZE, 4,
                            EGL10.EGL_ALPHA_SIZE, 4,
                            EGL10.EGL_DEPTH_SIZE, 0,
                            EGL10.EGL_STENCIL_SIZE, 0,
                            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_NONE};
                    tempConfigAttribs[0] = tempConfigAttribs[1] = tempConfigAttribs[2] = tempConfigAttribs[3] = 4;
                    egl.eglChooseConfig(display, configSpec, configs, num_config[0], num_config_out);
                }

                if (num_config_out[0] > 0) {
                    return selectConfig(egl, display, configs, tempConfigAttribs);
                }
                else
                {
                    Log.e("device_policy", "Can not select an EGLConfig for rendering.");
                    return null;
                }
            }
            // Reached only when eglGetConfigs itself fails.
            Log.e("device_policy", "Can not select an EGLConfig for rendering.");
            return null;

        }
    }

    /**
     * reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
     * lower 16, so 0x20000 means ES 2.0; a device reporting 0x30000 (3.0) also passes.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }


    private void setNavigationListener() {
        // Skipped below KitKat, the API level that introduced SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Matches only when both the hide and sticky flags are cleared, that is, when
                    // the bars have become visible; setNavVisibility(true) then schedules the
                    // re-hide.
                    if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) == 0) {
                        Tuna.this.setNavVisibility(true);
                    }
                }
            });
        }
    }

    /**
     * With false, sets the hide and sticky flags together. With true, clears all flags and posts
     * naviRun after delayTime, so the bars stay up for about two seconds before naviRun calls back
     * here with false.
     */
    private void setNavVisibility(boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int newVis = 0;

            if (!visible) {
                newVis = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            if (visible) {
                Handler handler = this.naviHandler;
                handler.removeCallbacks(this.naviRun);
                handler.postDelayed(this.naviRun, this.delayTime);
            }

            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(newVis);
        }
    }

    /**
     * One handler posts every re-hide, so a new post replaces the one still pending.
     */
    private final Handler naviHandler = new Handler();

    private Runnable naviRun = new Runnable()
    {
        public void run()
        {
            Tuna.this.setNavVisibility(false);
        }
    };

    /**
     * Milliseconds; shared by setNavVisibility and onKeyDown.
     */
    private final int delayTime = 2000;

    private MyOrientoinListener myOrientoinListener;

    class MyOrientoinListener extends OrientationEventListener{

        public MyOrientoinListener(Context context){
            super(context);
        }

        public MyOrientoinListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // The angle is reported in degrees, or as -1 when it is unknown.
            Log.i("TunaTest", "onOrientationChanged: "+orientation);

            // 判断是否打开自动旋转
            boolean isOpen = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
            // With auto-rotate on (0 when the setting is missing), an angle strictly between 225
            // and 315, such as 270, requests landscape, and one strictly between 45 and 135, such
            // as 90, requests reverse landscape; angles near 0 or 180 and -1 leave the request
            // unchanged.
            if (isOpen) {
                // 获取当前屏幕方向
                final int currentOrientation = getRequestedOrientation();

                // 横屏
                if (orientation > 225 && orientation < 315) {
                    // 当前方向不是横屏时才设置
                    if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        // The current request is compared first, so setRequestedOrientation is
                        // called only when the value would change.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                if (orientation > 45 && orientation < 135) {
                    // 反向横屏
                    // 当前方向不是反向横屏时才设置
                    if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        }
    }

    //分发 Activity 返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TunaTest", "onActivityResult: " + requestCode +" "+ resultCode);
        // Every result goes to TridentNative and super first; the switch then routes known codes
        // to the widget or platform that owns them, and any other code gets nothing further.
        TridentNative.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 101:
            case 102:
                Widget.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            case WebViewWidget.REQUEST_CODE_INPUT_FILE:
            case WebViewWidget.REQUEST_CODE_FILECHOOSER:
                WebViewWidget.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            case FacebookPlatform.REQUEST_CODE_FACEBOOK_OPEN_FOR_READ:
            case FacebookPlatform.REQUEST_CODE_FACEBOOK_ACTIVE_SESSION:
                FacebookPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 要申请的权限
     */
    private void requestAppPermissions() {
        // Checks only write-storage; when it is already granted nothing is requested. The request
        // uses PERMISSION_REQUEST_CODE, so onRequestPermissionsResult forwards its result.
        Vector<String> tempPermissions=new Vector<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            tempPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (tempPermissions.size() > 0){
            Log.i("TunaTest", "requestAppPermissions: "+tempPermissions.size());
            requestPermissions(tempPermissions.toArray(new String[tempPermissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes 1 and 2 are forwarded; results for any other code stop here.
        if (requestCode == PERMISSION_REQUEST_CODE || requestCode == 2) {
            PermissionPlatform.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

}
