package com.igaworks.displayad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.common.Logger;
import com.igaworks.displayad.common.ResourceManager;
import com.igaworks.displayad.common.SdkInfo;

import java.util.HashMap;
import java.util.Iterator;

/**
 * SDK main controller. Singleton class. 
 *
 */
public class SpotController {
	// debug mode flag
	public static boolean debugMode;
	// set from the mediaKeyByHand argument of init
	public static boolean initialized;
	static String logTag = "IgawDisplayAdSpotController";
	// banner spots by spot key
	private static HashMap bannerSpots = new HashMap();
	// native spots by spot key
	private static HashMap nativeSpots = new HashMap();
	// video spots by spot key
	private static HashMap videoSpots = new HashMap();
	// popup spots by spot key
	private static HashMap popupSpots = new HashMap();
	
	// Singleton SpotController instance variable
	private static SpotController instance = null;	
	
	/**
	 * Replaced on every updateContext and init call. clearInitPrefs, checkDebugMode and the
	 * preference accessors all read this field.
	 */
	private Context context;
	// parameters for ad requests
	AdRequestBuilder requestParams;
	// current latitude
	private double latitude;
	// current longitude
	private double longitude;
	// paused state; updateContext skips init while set
	private boolean paused = false;
	// if initialize running, do not restart init process.
	boolean initRunning = false;
	// landscape enable flag
	private boolean sensorLandscapeEnable = false;

	/**
	 * Default constructor
	 */
	public SpotController()
	{
		// No context and no request builder are set here. getRequestParams returns null, and the
		// preference methods fall into their catch blocks until updateContext supplies a context.
		resetState();
	}

	/**
	 * Constructor with context.
	 * @param context context
	 */
	public SpotController(Context context) {
		this.context = context;
		resetState();
		requestParams = new AdRequestBuilder();
		ResourceManager.init(this.context);
	}
	

	/**
	 * Returns banner spot with spot key and updates its context.
	 * @param context context
	 * @param spotKey spot key
	 * @return banner spot instance registered spot key 
	 */
	public static BannerSpot getBannerSpot(Context context, String spotKey) {
		BannerSpot spot = null;
		if(bannerSpots == null)
			bannerSpots = new HashMap();
		// The maps are static, so one spot key maps to one spot across all controllers. HashMap
		// accepts a null key, so all null keys share one entry.
		if(bannerSpots.containsKey(spotKey)) {
			spot = (BannerSpot)bannerSpots.get(spotKey);
			// Only this overload rebinds an existing spot to a new context. The other getters
			// return an existing spot with the context it was created with.
			spot.setContext(context);
		} else {
			spot = new BannerSpot(context);
			bannerSpots.put(spotKey, spot);
			
		}
		return spot;
	}
	
	/**
	 * Returns banner spot with spot key.
	 * @param spotKey spot key
	 * @return banner spot instance registered spot key 
	 */
	public static BannerSpot getBannerSpot(String spotKey)
	{
		BannerSpot spot = null;
		if(bannerSpots == null)
			bannerSpots = new HashMap();
		if(bannerSpots.containsKey(spotKey)) {
			spot = (BannerSpot)bannerSpots.get(spotKey);
		} else {
			spot = new BannerSpot();
			bannerSpots.put(spotKey, spot);
		}
		return spot;
	}
	

	/**
	 * Returns DA SDK controller instance.
	 * @return DA SDK Controller instance
	 */
	public static SpotController getInstance() {
		// Any constructor also replaces this instance through resetState.
		if (instance == null)
			instance = new SpotController();
		return instance;
	}

	/**
	 * Returns DA SDK controller instance with context.
	 * @param context context
	 * @param statusRequestOnly when true, init is not started
	 * @return DA SDK Controller instance
	 */
	public static SpotController getInstance(Context context, boolean statusRequestOnly) {
		if (instance == null)
			instance = new SpotController(context);
		
		// Runs on every call, so passing statusRequestOnly=false may start init here.
		instance.updateContext(context, statusRequestOnly);
		return instance;
	}
	
	/**
	 * Returns native manager instance regarding spot key
	 * @param context context
	 * @param spotKey spot key
	 * @return InterstitialSpotManager instance
	 */
	public static InterstitialSpotManager getNativeSpot(Context context, String spotKey)
	{
		InterstitialSpotManager spot = null;
		if(nativeSpots == null)
			nativeSpots = new HashMap();
		if(nativeSpots.containsKey(spotKey)) {
			spot = (InterstitialSpotManager)nativeSpots.get(spotKey);
		} else {
			spot = new InterstitialSpotManager(context);
			nativeSpots.put(spotKey, spot);
		}
		return spot;
	}
	
	/**
	 * Returns native manager instance regarding spot key
	 * @param spotKey spot key
	 * @return InterstitialSpotManager instance
	 */
	public static InterstitialSpotManager getNativeSpot(String spotKey)
	{
		InterstitialSpotManager spot = null;
		if(nativeSpots == null)
			nativeSpots = new HashMap();
		if(nativeSpots.containsKey(spotKey)) {
			spot = (InterstitialSpotManager)nativeSpots.get(spotKey);
		} else {
			spot = new InterstitialSpotManager();
			nativeSpots.put(spotKey, spot);
		}
		return spot;
	}
	
	/**
	 * Returns video spot instance regarding spot key
	 * @param context context
	 * @param spotKey spot key
	 * @return VideoSpot instance
	 */
	public static VideoSpot getVideoSpot(Context context, String spotKey) {
		VideoSpot spot = null;
		if(videoSpots == null)
			videoSpots = new HashMap();
		if(videoSpots.containsKey(spotKey)) {
			spot = (VideoSpot)videoSpots.get(spotKey);
		} else {
			spot = new VideoSpot(context);
			videoSpots.put(spotKey, spot);
		}
		return spot;
	}
	
	/**
	 * setting debug mode; also on when the debug package is installed
	 * @param isDebug debug flag
	 */
	private void checkDebugMode(boolean isDebug) {
		boolean isDebugPackage = false;
		// The package check runs only when debug was not requested. getApplicationInfo throws when
		// the package is absent, which leaves the flag false.
		if (!isDebug) {
			try {
				context.getPackageManager().getApplicationInfo(
								"com.igaworks.adpopcorn.debug", 0);
				isDebugPackage = true;
			} catch (Exception e) {
			}
		}
		debugMode = isDebug || isDebugPackage;
	}
	
	/**
	 * Returns popup spot instance regarding spot key
	 * @param context context
	 * @param spotKey spot key
	 * @return PopupSpot instance 
	 */
	public static PopupSpot getPopupSpot(Context context, String spotKey) {
		PopupSpot spot = null;
		if(popupSpots == null)
			popupSpots = new HashMap();
		if(popupSpots.containsKey(spotKey)) {
			spot = (PopupSpot)popupSpots.get(spotKey);
		} else {
			spot = new PopupSpot(context);
			popupSpots.put(spotKey, spot);
		}
		return spot;
	}
	
	/**
	 * Initialize values.
	 */
	private void resetState() {
		// Every constructed controller makes itself the singleton and resets the static flags
		// shared by all callers.
		instance = this;
		// -1000 lies outside every valid latitude and longitude, so it cannot be taken for a real
		// position. The builder keeps its own 0.0 until setLocation runs.
		latitude = -1000;
		longitude = -1000;
		initialized = false;
		debugMode = false;
	}
	
	/**
	 * 
	 * <p>Destroys banner spots</p>
	 */
	private void clearBannerSpots() {
		try {
			BannerSpot spot = null;
			// clear() runs only after every spot is destroyed. A throw from any spot leaves the
			// whole map in place.
			Iterator keys = bannerSpots.keySet().iterator();
			String key = null;
			while(keys.hasNext()) {
				key = (String)keys.next();
				spot = (BannerSpot)bannerSpots.get(key);
				spot.destroy();
			}
			bannerSpots.clear();
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * 
	 * <p>Destroys interstitial spots</p>
	 */
	private void clearNativeSpots() {
		try {
			InterstitialSpotManager manager = null;
			Iterator keys = nativeSpots.keySet().iterator();
			String key = null;
			while(keys.hasNext()) {
				key = (String)keys.next();
				manager = (InterstitialSpotManager)nativeSpots.get(key);
				manager.resetSpot();
			}
			nativeSpots.clear();
		} catch(Exception e) {}
	}
	
	/**
	 * 
	 * <p>Destroys video spots</p>
	 */
	private void clearVideoSpots() {
		try {
			VideoSpot manager = null;
			Iterator keys = videoSpots.keySet().iterator();
			String key = null;
			while(keys.hasNext()) {
				key = (String)keys.next();
				manager = (VideoSpot)videoSpots.get(key);
				manager.destroy();
			}
			videoSpots.clear();
		} catch(Exception e) {}
	}
	
	/**
	 * 
	 * <p>Destroys popup spots</p>
	 */
	private void clearPopupSpots() {
		try {
			PopupSpot manager = null;
			Iterator keys = popupSpots.keySet().iterator();
			String key = null;
			while(keys.hasNext()) {
				key = (String)keys.next();
				manager = (PopupSpot)popupSpots.get(key);
				manager.destroy();
			}
			popupSpots.clear();
		} catch(Exception e) {}
	}
	
	/**
	 * 
	 * <p>Clears shared preference value for checking initialization</p>
	 */
	private void clearInitPrefs() {
		try {
			SharedPreferences sp = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
		} catch(Exception e) {}
	}
	
	/**
	 * 
	 * <p>
	 * 광고의 Targeting 을 위한 위치 등록을 위해 위도,경도를 SDK에 전달한다.
	 * </p>
	 * 
	 * @param latitude
	 *            위도
	 * @param longitude
	 *            경도
	 */
	public void setLocation(double latitude, double longitude) {
		try {
			// The controller fields are set first. Before init, the builder is made here, and
			// init keeps it.
			this.latitude = latitude;
			this.longitude = longitude;
			if (requestParams == null)
				requestParams = new AdRequestBuilder();
			this.requestParams.setLongitude(longitude);
			this.requestParams.setLatitude(latitude);
		} catch(Exception e) {}
	}
	
	/**
	 * 
	 * <p>Stores the refresh rate in shared preferences.</p>
	 * 
	 * @param time refresh rate
	 */
	public void setRefreshRate(int time) {
		try {
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_da_sp",Activity.MODE_PRIVATE);
			sp.edit().putInt("refresh_rate", time).commit();
		} catch(Exception e) {}
	}
	
	/**
	 * 
	 * <p>Initializes the SDK controller.</p>
	 * Reads media key and market info from the application metadata, sets them on the request params,
	 * resets the call count, clears the init preferences and starts the init task.
	 * 
	 * @param context context
	 * @param mediaKeyByHand stored in the static initialized flag
	 * @param isDebugMode debug flag
	 */
	public void init(Context context, boolean mediaKeyByHand, boolean isDebugMode) {
		// initRunning is set before any work, so updateContext does not start init again while the
		// flag stays set.
		setPaused(false);
		initRunning = true;
		this.context = context;
		String mediaKey = "";
		String marketInfo = "";
		try
		{
			// Only NameNotFoundException is caught here. When it is thrown, mediaKey and
			// marketInfo stay empty and the "google" default is not applied.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives no bundle; an empty one leaves the defaults.
            Bundle aBundle = ai.metaData != null ? ai.metaData : new Bundle();
            // "igaworks_app_key" wins over "adPOPcorn_media_key". The + "" turns a numeric
            // manifest value, e.g. Integer 12345, into "12345".
            if (aBundle.containsKey("igaworks_app_key")) {
                mediaKey = aBundle.get("igaworks_app_key") + "";
            }
            else
                if (aBundle.containsKey("adPOPcorn_media_key"))
                {
                    mediaKey = aBundle.get("adPOPcorn_media_key") + "";
                }
            if (aBundle.containsKey("igaworks_market_info"))
                marketInfo = aBundle.get("igaworks_market_info") + "";
            else
                if (aBundle.containsKey("adPOPcorn_market_info"))
                    marketInfo = aBundle.get("adPOPcorn_market_info") + "";
                else
                    marketInfo = "google";
            
		}
		catch(PackageManager.NameNotFoundException nnfe)
		{
			nnfe.printStackTrace();
		}
		
		
		if (requestParams == null) 
			requestParams = new AdRequestBuilder();
		requestParams.setMediaKey(mediaKey);
		// The market info goes into the builder's spot key, which the request builders send as
		// vendor.
		requestParams.setSpotKey(marketInfo);
		requestParams.resetCallCount();
		
		// commit writes synchronously, so this file is already emptied when InitTask starts below.
		clearInitPrefs();
		// initialized mirrors mediaKeyByHand, and updateContext always passes false.
		initialized = mediaKeyByHand;
		// checkDebugMode reads this.context, set to the context argument above.
		checkDebugMode(isDebugMode);
		
		Logger.log(logTag, "Init DA SDK Version " + SdkInfo.VERSION, 3, true);

		new InitTask(this, context).start();
		
	}
	
	/**
	 * 
	 * <p>Landscape enable setting, stored in shared preferences.</p>
	 * Default value : false
	 * 
	 * @param enable enable flag for landscape mode.
	 */
	public void setSensorLandscapeEnable(boolean enable) {
		
		// The field is only a fallback; isSensorLandscapeEnable prefers the stored value.
		this.sensorLandscapeEnable = enable;
		
		try
		{
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_da_sp",Activity.MODE_PRIVATE);
			sp.edit().putBoolean("sensor_landscape_enable", enable).commit();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Returns current request params
	 * @return current request params
	 */
	public AdRequestBuilder getRequestParams() {
		return requestParams;
	}
	
	/**
	 * Updates controller's context and runs init unless statusRequestOnly is set,
	 * the controller is paused or init is already running.
	 * @param context context
	 * @param statusRequestOnly when true, only the context is updated
	 */
	public void updateContext(Context context, boolean statusRequestOnly) {
		this.context = context;
		
		if(!statusRequestOnly) {
			// The context above is replaced even when init is skipped.
			if(!paused && !initRunning) {
				init(context, false, false);
			}
		}
	}
	
	/**
	 * Update DA SDK Controller status.
	 * @param paused status flag
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	/**
	 * 
	 * <p>Destroys DA SDK</p>
	 */
	public void destroy() {
		// The singleton, the static flags and requestParams are not reset here. ResourceManager is
		// released last, after all spots are destroyed.
		Logger.log(logTag, "Destory DA SDK Version " + SdkInfo.VERSION, 3, true);
		clearInitPrefs();
		NetworkAdapterFactory.destroyAdapterInstance();
		clearBannerSpots();
		clearNativeSpots();
		clearVideoSpots();
		clearPopupSpots();
		ResourceManager.release();
	}
	
	/**
	 * 
	 * <p>Destroys banner spots</p>
	 * 
	 */
	public void releaseBannerSpots() {
		clearBannerSpots();
	}
	
	/**
	 * refresh rate stored by setRefreshRate, 60 by default.
	 * @return refresh rate time
	 */
	public int getRefreshRate() {
		// Returns 60 when nothing is stored or when the context is missing.
		int time = 60;
		try {
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_da_sp",Activity.MODE_PRIVATE);
			time = sp.getInt("refresh_rate", 60);
		} catch(Exception e) {
		}
		return time;
	}
	
	/**
	 * check flag for landscape mode in sensor
	 * @return flag for sensor landscape mode
	 */
	public boolean isSensorLandscapeEnable() {
		try {
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_da_sp",Activity.MODE_PRIVATE);
			// A stored value always wins. The field is used only when nothing is stored or the
			// read throws.
			return sp.getBoolean("sensor_landscape_enable", sensorLandscapeEnable);
		} catch(Exception e) {
			return sensorLandscapeEnable;
		}
	}
	
	/**
	 * Returns latitude value previously set by setLocation
	 * @return previously set latitude 
	 */
	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * Returns longtitude value previously set by setLocation
	 * @return previously set longitude
	 */
	public double getLongitude() {
		return longitude;
		
	}
	
	/**
	 * Returns gender stored in shared preferences
	 * @return gender, "3" by default
	 */
	public String getGender() {
		String gender = "3";
		try {
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Activity.MODE_PRIVATE);
			gender = sp.getString("adpopcorn_sdk_gender", "3");
		} catch(Exception e) {}
		return gender;
	}
	
	/**
	 * Returns age stored in shared preferences
	 * @return age, "0" by default
	 */
	public String getAge() {
		// The default here is "0", whereas AdRequestBuilder.getAge defaults to an empty string.
		String age = "0";
		try {
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Activity.MODE_PRIVATE);
			age = sp.getString("adpopcorn_sdk_age", "0");
		} catch(Exception e) {}
		return age;
	}
	
	/**
	 * Provide DA SDK Controller's status.
	 * @return 'paused' status of DA SDK Controller
	 */
	public boolean isPaused() {
		return paused;
	}

}
