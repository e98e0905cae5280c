/*
 * Builds the query string for an ad request as "key=value" pairs joined by "&". Values come from
 * fields set through the setters, device details from Build, TelephonyManager and the default
 * Display, the default Locale, and the "adpopcorn_parameter" shared preferences. The two build
 * methods add the same pairs in the same order. They differ only in where orientation comes from
 * and whether callCount is sent. A reported callCount is read before it is incremented, so the
 * first request sends 1; resetCallCount sets it back to 1.
 */
package com.igaworks.displayad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.igaworks.displayad.common.SdkInfo;

import java.net.URLEncoder;
import java.util.Locale;

public class AdRequestBuilder {
	/**
	 * Query keys used as the left side of each pair. The build methods decide the order in which
	 * the pairs appear.
	 */
	private final String mediaKeyParam = "mediaKey";
	private final String spotKeyParam = "spotKey";
	private final String adNetworkNameParam = "adNetworkName";
	private final String adIdParam = "androidAdvertisingID";
	private final String sdkVersionParam = "sdkVersion";
	private final String modelParam = "model";
	private final String platformTypeParam = "platformType";
	private final String osVersionParam = "osVersion";
	private final String deviceTypeParam = "deviceType";
	private final String vendorParam = "vendor";
	private final String carrierParam = "carrier";
	private final String heightParam = "height";
	private final String widthParam = "width";
	private final String orientationParam = "orientation";
	private final String latitudeParam = "latitude";
	private final String longitudeParam = "longitude";
	private final String ageParam = "age";
	private final String genderParam = "gender";
	private final String countryParam = "country";
	private final String languageParam = "language";
	private final String callCountParam = "callCount";
	private final String optOutParam = "android_opt_out_enabled";
	/**
	 * Both default to 0.0 until set, and concatenation renders them as text, so an unset value is
	 * sent as "0.0" and 37.5 as "37.5".
	 */
	private double latitude, longitude;
	/**
	 * getAge and getGender overwrite these from preferences on every build, so the initial empty
	 * values never reach the query.
	 */
	private String age = "", gender = "";
	private String mediaKey = "";
	/**
	 * Sent under the "vendor" key, not "spotKey"; SpotController.init stores the market info here,
	 * which is "google" when the manifest has none.
	 */
	private String spotKey = "";
	/**
	 * When empty, the build methods fall back to the "google_ad_id" preference and cache the
	 * result in this field.
	 */
	private String adId = "";
	/**
	 * Starts at 1 and is reported before incrementing: request one sends callCount=1, request two
	 * sends 2.
	 */
	private int callCount = 1;
	private boolean optOut = false;

	private Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	public String getLongitude() {
		return longitude + "";
	}

	/**
	 * 
	 * @param context
	 * @param adNetworkName  호출 adNetworkName 입력
	 * @param SpotKey  Spot key 값 
	 * @param reportCallCount  callcount 통계를 내보내서 집계할 것인지 
	 */
	public String buildRequestUrl(Context context, String adNetworkName, String SpotKey, boolean reportCallCount) {
		String result = "";
		
		String carrierName = "";
		result = mediaKeyParam + "=" + getMediaKey();
		result += "&" + spotKeyParam + "=" + SpotKey;
		
		if(adId != null && adId.length()>0)
		{
			result += "&" + adIdParam + "=" + adId;
		}
		else//앱에서 adid 설정을 해주지 않은 경우에는 sp에 있는것을 사용한다.
		{
			try
			{
				SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter",Activity.MODE_PRIVATE);
				// The loaded id is kept in the field, so later builds skip the preference read; if
				// it is still empty, the next build reads it again.
				adId = sp.getString("google_ad_id", "");
				
				if(adId != null && adId.length()>0)
				{
					result += "&" + adIdParam + "=" + adId;
				}
				else
				{	
					// An empty id still adds the key, so the pair is dropped only when reading the
					// preferences throws.
					result += "&" + adIdParam + "=";
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		// The boolean is rendered as "true" or "false".
		result += "&" + optOutParam + "=" + optOut;  
		
		result += "&" + sdkVersionParam + "=" + SdkInfo.VERSION;

		String model = "";
		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
		}
		result += "&" + modelParam + "=" + model;

		result += "&" + platformTypeParam + "=" + "android";

		String osVersion = "";
		if (Build.VERSION.RELEASE != null
				&& !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
			osVersion = Build.VERSION.RELEASE;
		}
		// The release is prefixed with "a_", so "10" becomes "a_10", and a missing release gives
		// "a_".
		result += "&" + osVersionParam + "=" + "a_" + osVersion;

		if (isTablet(context))
			result += "&" + deviceTypeParam + "=" + "tablet";
		else
			result += "&" + deviceTypeParam + "=" + "phone";

		// The vendor value is the spotKey field, not the SpotKey argument used earlier.
		result += "&" + vendorParam + "=" + getSpotKey();
		try {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tManager != null)
				carrierName = tManager.getNetworkOperatorName();
			else
				carrierName = "";

			// A null or empty operator name becomes "unknown"; only an exception leaves the
			// carrier empty.
			if (carrierName == null || carrierName.equalsIgnoreCase("")) {
				carrierName = "unknown";
			}

		} catch (Exception e) {
			carrierName = "";
		}
		// Only the carrier value is URL-encoded here, for example "SK Telecom" becomes
		// "SK+Telecom".
		String enCarrierName = URLEncoder.encode(carrierName);
		result += "&" + carrierParam + "=" + enCarrierName;

		Display display = getDisplay(context);
		// Height and width are the display's pixel size as reported for its current rotation.
		result += "&" + heightParam + "=" + display.getHeight();
		result += "&" + widthParam + "=" + display.getWidth();

		try {
			// A non-Activity context makes this cast throw, which moves control to the rotation
			// fallback below; a null configuration is reported as landscape.
			Configuration configuration = ((Activity) context).getResources()
					.getConfiguration();
			if (configuration != null
					&& configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
				result += "&" + orientationParam + "=" + "portrait";
			else
				result += "&" + orientationParam + "=" + "landscape";
		} catch (Exception e) {
			// fallback when the context is not an Activity
			int rotation = display.getRotation();
			// Rotations of 0 or 180 are sent as portrait, and 90 or 270 as landscape.
			if (rotation == Surface.ROTATION_0
					|| rotation == Surface.ROTATION_180)
				result += "&" + orientationParam + "=" + "portrait";
			else
				result += "&" + orientationParam + "=" + "landscape";
		}
		result += "&" + latitudeParam + "=" + getLatitude();
		result += "&" + longitudeParam + "=" + getLongitude();
		// These preference reads default to "" for age and "3" for gender.
		result += "&" + ageParam + "=" + getAge(context);
		result += "&" + genderParam + "=" + getGender(context);
		// Country and language come from the default Locale, for example country=KR&language=ko
		// for a Korean locale.
		Locale locale = Locale.getDefault();
		result += "&" + countryParam + "=" + locale.getCountry();
		result += "&" + languageParam + "=" + locale.getLanguage();
		// The adNetworkName pair appears only for a non-empty name.
		if (adNetworkName != null && adNetworkName.length() > 0) 
		{
			result += "&" + adNetworkNameParam + "=" + adNetworkName;
		}

		// The current count is sent and then increased, so the count advances only when reporting
		// is requested.
		if(reportCallCount)
		{
			result += "&" + callCountParam + "=" + getCallCount();
			incrementCallCount();
		}		
		return result;
	}
	
	// Same as buildRequestUrl, but the orientation comes from isPortrait and callCount is always reported.
	public String buildRequestUrlWithOrientation(Context context, String adNetworkName, String SpotKey, boolean isPortrait) {
		String result = "";
		String carrierName = "";
		result = mediaKeyParam + "=" + getMediaKey();
		result += "&" + spotKeyParam + "=" + SpotKey;
		
		if(adId != null && adId.length()>0)
		{
			result += "&" + adIdParam + "=" + adId;
		}
		else//앱에서 adid 설정을 해주지 않은 경우에는 sp에 있는것을 사용한다.
		{
			try
			{
				SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter",Activity.MODE_PRIVATE);
				adId = sp.getString("google_ad_id", "");
				
				if(adId != null && adId.length()>0)
					result += "&" + adIdParam + "=" + adId;
				else
					result += "&" + adIdParam + "=";
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		result += "&" + optOutParam + "=" + optOut;  
		
		
		result += "&" + sdkVersionParam + "=" + SdkInfo.VERSION;

		String model = "";
		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
		}
		result += "&" + modelParam + "=" + model;

		result += "&" + platformTypeParam + "=" + "android";

		String osVersion = "";
		if (Build.VERSION.RELEASE != null
				&& !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
			osVersion = Build.VERSION.RELEASE;
		}
		result += "&" + osVersionParam + "=" + "a_" + osVersion;

		if (isTablet(context))
			result += "&" + deviceTypeParam + "=" + "tablet";
		else
			result += "&" + deviceTypeParam + "=" + "phone";

		result += "&" + vendorParam + "=" + getSpotKey();
		try {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tManager != null)
				carrierName = tManager.getNetworkOperatorName();
			else
				carrierName = "";

			if (carrierName == null || carrierName.equalsIgnoreCase("")) {
				carrierName = "unknown";
			}
		} catch (Exception e) {
			carrierName = "";
		}
		String enCarrierName = URLEncoder.encode(carrierName);
		result += "&" + carrierParam + "=" + enCarrierName;

		Display display = getDisplay(context);
		result += "&" + heightParam + "=" + display.getHeight();
		result += "&" + widthParam + "=" + display.getWidth();
		
		
		// The caller's flag replaces both the Activity configuration check and the rotation
		// fallback.
		if(isPortrait)
		{
			result += "&" + orientationParam + "=" + "portrait";
		}
		else
		{
			result += "&" + orientationParam + "=" + "landscape";
		}

		result += "&" + latitudeParam + "=" + getLatitude();
		result += "&" + longitudeParam + "=" + getLongitude();
		result += "&" + ageParam + "=" + getAge(context);
		result += "&" + genderParam + "=" + getGender(context);
		Locale locale = Locale.getDefault();
		result += "&" + countryParam + "=" + locale.getCountry();
		result += "&" + languageParam + "=" + locale.getLanguage();

		if (adNetworkName != null && adNetworkName.length() > 0) {
			result += "&" + adNetworkNameParam + "=" + adNetworkName;
		}

		// Unlike buildRequestUrl, every call here advances the count.
		result += "&" + callCountParam + "=" + getCallCount();		
		incrementCallCount();
		
		return result;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;

	}

	public void setMediaKey(String mediaKey) {
		this.mediaKey = mediaKey;

	}
	
	public void setOptOut(boolean optOut){
		this.optOut = optOut;
	}

	/**
	 * The shorter screen side is divided by densityDpi in integer arithmetic, so it must reach
	 * three times the dpi: 1080/480 gives 2 and counts as a phone, while 1600/320 gives 5 and
	 * counts as a tablet.
	 */
	protected boolean isTablet(Context context) {
		boolean result = false;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// shorter screen side in whole inches (integer division)
		if (Math.min(metrics.widthPixels, metrics.heightPixels)
				/ metrics.densityDpi > 2.0f) {
			result = true;
		}
		return result;
	}

	

	public String getLatitude() {
		return latitude + "";
	}

	

	public String getGender(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"adpopcorn_parameter", Activity.MODE_PRIVATE);
		// Reads the preference on every call and stores it in the field; "3" is used when nothing
		// is stored.
		gender = sp.getString("adpopcorn_sdk_gender", "3");
		return gender;
	}

	

	public String getAge(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"adpopcorn_parameter", Activity.MODE_PRIVATE);

		// Defaults to an empty string, whereas SpotController.getAge falls back to "0" for the
		// same key.
		age = sp
				.getString("adpopcorn_sdk_age", "");
		return age;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;

	}
	
	public void setSpotKey(String spotKey) {
		this.spotKey = spotKey;
		
	}

	public String getMediaKey() {
		return mediaKey;
	}
	
	public void setAdId(String adId) {
		this.adId = adId;
		
	}
	
	public String getSpotKey() {
		return spotKey;
	}
	
	public String getAdId() {
		return adId;
	}
	
	public int getCallCount() {
		return callCount;
	}
	
	/**
	 * SpotController.init calls this, so each init starts reporting again from 1.
	 */
	public void resetCallCount() {
		callCount = 1;
	}
	
	public void incrementCallCount() {
		callCount++;
	}
}
