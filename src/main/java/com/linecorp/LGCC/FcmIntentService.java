/*
 * Turns incoming push messages into system notifications. onMessage binds the shared Preferences
 * to the context and hands the JSON payload to setNotification, which picks a title and body.
 * Event pushes show the payload's own message, other push types look up localized strings through
 * getNotificationTitle and getNotificationMessage, and payloads that fail to parse or have no
 * matching string fall back to the raw payload text. The URI opened on tap comes from a static
 * helper method looked up by reflection, or from a plain scheme URI if that lookup fails. The
 * other callbacks only log.
 */
package com.linecorp.LGCC;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.linecorp.LGCC.preferences.Preferences;
import com.navercorp.npush.FcmBaseIntentService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FcmBaseIntentService {


	private static final String TAG = "FcmIntentService";
	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered(): registrationId : " + registrationId);
	}
	@Override
	protected void onError(Context context, String errorMessage, int failType) {
		Log.i(TAG, "onError() errorMessage: " + errorMessage + ", failType: " + failType);
	}
	@Override
	protected void onMessage(Context context, Intent intent, String gcmPayload) {
		Log.i(TAG, "onMessage() payload: " + gcmPayload);
		Log.i(TAG, "onMessage() getExtras: " + intent.getExtras().toString());
		// Set before building the notification because the title and message lookups read the
		// app_language value from Preferences.
		Preferences.getInstance().setContext(context);
		setNotification(context, intent, gcmPayload);

	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered(): registrationId : " + registrationId);
	}

	//푸시 타입
	public static final int PUSH_TYPE_TABLE_DONE					=1;
	public static final int PUSH_TYPE_CAT_FURNITURE_DONE			=2;
	public static final int PUSH_TYPE_DRYER_DONE					=3;
	public static final int PUSH_TYPE_CAT_GRASS						=4;
	public static final int PUSH_TYPE_COME_BACK_HOME				=5;
	public static final int PUSH_TYPE_BREED							=6; // 번식
	public static final int PUSH_TYPE_SNACKCART_EXPIRED				=7;
	public static final int PUSH_TYPE_EVENT							=8; // 이벤트
	public static final int PUSH_TYPE_UPGRADE_DONE					=9; // 업그레이드 완료
	public static final int PUSH_TYPE_SNACKCART_RESTORE_DONE		=10;
	public static final int PUSH_TYPE_BED_CLEAR_DONE				=11;
	public static final int PUSH_TYPE_KITTEN_FEED					=12;// 새끼 고양이 밥주기
	public static final int PUSH_TYPE_HELP_FRIEND_CAT				=13;// 친구 고양이를 도와주자
	public static final int PUSH_TYPE_RUNAWAY_CAT					=14;// 고양이 가출 알림
	public static final int PUSH_TYPE_HIRED_COUNTER_DONE			=15;// 파트타임 알바완료 알림
	public static final int PUSH_TYPE_FRIEND_MESSAGE				=16;// 친구 고양이에서 온 메시지
	public static final int PUSH_TYPE_ROAD_CAT_BOWL_CLEAR_DONE		=17;
	public static final int PUSH_TYPE_TREAT_TRUCK_ARRIVE			=18;
	public static final int PUSH_TYPE_TREAT_TRUCK_HELP				=19;
	public static final int PUSH_TYPE_TREAT_TRUCK_DONE				=20;

	private static String simpleUri(String appId) {
		return appId.toLowerCase(Locale.ENGLISH) + "://";
	}

	/**
	 * Notification ID counter shared by all calls; incrementAndGet makes the first ID 2, then 3
	 * and so on, so each push gets its own notification instead of replacing the previous one.
	 */
	static AtomicInteger atomicInteger = new AtomicInteger(1);
	public static void setNotification(Context context, Intent intent, String message) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = null;

		// Wakes the screen for the incoming push; acquiring with a timeout lets the system release
		// the lock by itself after 5000 ms.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NPush_GCM");
		wakeLock.acquire(5000);

		// Default title, kept for event pushes and for payloads without a push_type field.
		String title = "LINEcatcafe";
		Log.d(TAG, " title:" + title);
		String appId = "LGCC";
		Log.d(TAG, " appId:" + appId);
		Log.d(TAG, "payload:"+message);


		String contentText = "";
		try{
			JSONObject data = new JSONObject(message);
			if(data.has("push_type")){//푸시 타입객체
				int push_type = data.getInt("push_type");//푸시 타입
				if(push_type == PUSH_TYPE_EVENT){ // 이벤트는 푸시 메시지를 그대로 사용한다.
					// getString throws JSONException if the message field is missing, which lands
					// in the catch below and shows the raw payload instead.
					contentText = data.getString("message");

				}else{ // 게임에 있는 문자열 리소스를 사용한다.
					// For a push_type with no case in the switches, the title comes back empty and
					// is later replaced by app_name, while the empty message triggers the
					// raw-payload fallback below.
					title = getNotificationTitle(context, push_type);
					contentText = getNotificationMessage(context, push_type);
					if(contentText.isEmpty()){ // 해당 푸시 타입의 리소스가 없다면 그냥 메시지를 사용한다.
						contentText = message;
					}
				}
			}else{
				contentText = message;
			}
		}catch(JSONException ex){
			ex.printStackTrace();
			contentText = message;
		}

		// The tap intent opens whatever activity handles the URI set below; CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance instead of stacking a new one.
		Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		try {

			// The helper method is static (invoked with a null receiver) and takes the incoming
			// intent and the app id, returning the URI string to open on tap; every failure path
			// below uses simpleUri instead.
			Class clazzPushHelper = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyPushHelper");
			Method getPushUri = clazzPushHelper.getDeclaredMethod("getPushUri", new Class[]{Intent.class, String.class});
			if (!getPushUri.isAccessible()) {
				getPushUri.setAccessible(true);
			}
			String pushUri= (String)getPushUri.invoke(null, intent, "LGCC");
			Log.d(TAG, "pushUri:"+ pushUri);
			notificationIntent.setData(Uri.parse(pushUri));

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException:"+ e);
			notificationIntent.setData(Uri.parse(simpleUri("LGCC")));

		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException:" + e);
			notificationIntent.setData(Uri.parse(simpleUri("LGCC")));

		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException:"+ e.getTargetException());
			notificationIntent.setData(Uri.parse(simpleUri("LGCC")));

		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
			notificationIntent.setData(Uri.parse(simpleUri("LGCC")));
		}

		// Request code 0 with FLAG_UPDATE_CURRENT means a PendingIntent matching this intent is
		// reused with its extras updated rather than duplicated.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);

		// From Android O every notification must belong to a channel; creating the "LGCC" channel
		// again on each push does not add a second channel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel("LGCC", title, NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			notification = new NotificationCompat.Builder(context, "LGCC");
			notification.setChannelId("LGCC");
		}else{
			notification = new NotificationCompat.Builder(context);
		}

		Resources resources = context.getResources();
		Log.d(TAG, context.getPackageName() + ":drawable/ic_stat");
		// The icon is resolved by name at runtime; getIdentifier returns 0 if push_icon does not
		// exist in the package.
		notification.setSmallIcon(resources.getIdentifier(context.getPackageName() + ":drawable/push_icon", null, null));
		Log.d(TAG, " check title:" + title);
		// Empty only when getNotificationTitle found no case for the push type or got a null
		// context; the app_name string is used then.
		if (title.isEmpty()) {
			title = context.getString(resources.getIdentifier("app_name", "string", context.getPackageName()));
			Log.d(TAG, " re-set title:" + title);
		}
		notification.setTicker(title);
		notification.setWhen(System.currentTimeMillis());
		// Every notification carries the same badge count of 99.
		notification.setNumber(99);
		notification.setContentTitle(title);
		// BigTextStyle lets long body text expand past the single collapsed line set by
		// setContentText.
		notification.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
		notification.setContentText(contentText);
		notification.setContentIntent(contentIntent);
		notification.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
		notification.setAutoCancel(true);


		notificationManager.notify(atomicInteger.incrementAndGet(), notification.build());
	}

	// 각 문자열 리소스는 언어별로 5개씩 연속되어 있으며 idx로 언어를 고른다.
	public static String getNotificationTitle(Context context, int push_type){
		String title = "";
		// With a null context both lookups return an empty string, which sends setNotification to
		// its fallbacks.
		if(null ==context) return "";
		int idx = 0;
		// app_language values "1" to "4" map to offsets 0 to 3, and any other value uses offset 4;
		// for example "2" with PUSH_TYPE_DRYER_DONE reads resource ID 2131493215 + 1.
		String lang = Preferences.getInstance().getValue("app_language");
		if(lang.equals("1")){
			idx = 0;
		}else if(lang.equals("2")){
			idx = 1;
		}else if(lang.equals("3")){
			idx = 2;
		}else if(lang.equals("4")){
			idx = 3;
		}else{//default
			idx = 4;
		}

		// Types without a case, including PUSH_TYPE_EVENT, leave the title empty.
		switch(push_type){
			case PUSH_TYPE_TABLE_DONE:
				title=context.getString(idx + 2131493260);
				break;
			case PUSH_TYPE_CAT_FURNITURE_DONE:
				title=context.getString(idx + 2131493200);
				break;
			case PUSH_TYPE_DRYER_DONE:
				title=context.getString(idx + 2131493215);
				break;
			case PUSH_TYPE_CAT_GRASS:
				title=context.getString(idx + 2131493205);
				break;
			case PUSH_TYPE_COME_BACK_HOME:
				title=context.getString(idx + 2131493210);
				break;
			case PUSH_TYPE_BREED:
				title=context.getString(idx + 2131493195);
				break;
			case PUSH_TYPE_SNACKCART_EXPIRED:
				title=context.getString(idx + 2131493250);
				break;
			case PUSH_TYPE_UPGRADE_DONE:
				title=context.getString(idx + 2131493280);
				break;
			case PUSH_TYPE_SNACKCART_RESTORE_DONE:
				title=context.getString(idx + 2131493255);
				break;
			case PUSH_TYPE_BED_CLEAR_DONE:
				title=context.getString(idx + 2131493190);
				break;
			case PUSH_TYPE_KITTEN_FEED:
				title=context.getString(idx + 2131493235);
				break;
			case PUSH_TYPE_HELP_FRIEND_CAT:
				title=context.getString(idx + 2131493225);
				break;
			case PUSH_TYPE_RUNAWAY_CAT:
				title=context.getString(idx + 2131493245);
				break;
			case PUSH_TYPE_HIRED_COUNTER_DONE:
				title=context.getString(idx + 2131493230);
				break;
			case PUSH_TYPE_FRIEND_MESSAGE:
				title=context.getString(idx + 2131493220);
				break;
			case PUSH_TYPE_ROAD_CAT_BOWL_CLEAR_DONE:
				title=context.getString(idx + 2131493240);
				break;
			case PUSH_TYPE_TREAT_TRUCK_ARRIVE:
				title=context.getString(idx + 2131493265);
				break;
			case PUSH_TYPE_TREAT_TRUCK_HELP:
				title=context.getString(idx + 2131493275);
				break;
			case PUSH_TYPE_TREAT_TRUCK_DONE:
				title=context.getString(idx + 2131493270);
				break;
		}
		return title;
	}

	/**
	 * Same language offset scheme as getNotificationTitle with different base IDs; here the
	 * language is read before the null-context check.
	 */
	public static String getNotificationMessage(Context context, int push_type){
		String message = "";

		int idx = 0;
		String lang = Preferences.getInstance().getValue("app_language");
		if(lang.equals("1")){
			idx = 0;
		}else if(lang.equals("2")){
			idx = 1;
		}else if(lang.equals("3")){
			idx = 2;
		}else if(lang.equals("4")){
			idx = 3;
		}else{//default
			idx = 4;
		}

		if(null == context) return "";
		// Unmatched types return an empty string, which setNotification replaces with the raw
		// payload.
		switch(push_type){
			case PUSH_TYPE_TABLE_DONE:
				message=context.getString(idx + 2131493165);
				break;
			case PUSH_TYPE_CAT_FURNITURE_DONE:
				message=context.getString(idx + 2131493106);
				break;
			case PUSH_TYPE_DRYER_DONE:
				message=context.getString(idx + 2131493121);
				break;
			case PUSH_TYPE_CAT_GRASS:
				message=context.getString(idx + 2131493111);
				break;
			case PUSH_TYPE_COME_BACK_HOME:
				message=context.getString(idx + 2131493116);
				break;
			case PUSH_TYPE_BREED:
				message=context.getString(idx + 2131493101);
				break;
			case PUSH_TYPE_SNACKCART_EXPIRED:
				message=context.getString(idx + 2131493155);
				break;
			case PUSH_TYPE_UPGRADE_DONE:
				message=context.getString(idx + 2131493185);
				break;
			case PUSH_TYPE_SNACKCART_RESTORE_DONE:
				message=context.getString(idx + 2131493160);
				break;
			case PUSH_TYPE_BED_CLEAR_DONE:
				message=context.getString(idx + 2131493096);
				break;
			case PUSH_TYPE_KITTEN_FEED:
				message=context.getString(idx + 2131493140);
				break;
			case PUSH_TYPE_HELP_FRIEND_CAT:
				message=context.getString(idx + 2131493130);
				break;
			case PUSH_TYPE_RUNAWAY_CAT:
				message=context.getString(idx + 2131493150);
				break;
			case PUSH_TYPE_HIRED_COUNTER_DONE:
				message=context.getString(idx + 2131493135);
				break;
			case PUSH_TYPE_FRIEND_MESSAGE:
				message=context.getString(idx + 2131493125);
				break;
			case PUSH_TYPE_ROAD_CAT_BOWL_CLEAR_DONE:
				message=context.getString(idx + 2131493145);
				break;
			case PUSH_TYPE_TREAT_TRUCK_ARRIVE:
				message=context.getString(idx + 2131493170);
				break;
			case PUSH_TYPE_TREAT_TRUCK_HELP:
				message=context.getString(idx + 2131493180);
				break;
			case PUSH_TYPE_TREAT_TRUCK_DONE:
				message=context.getString(idx + 2131493175);
				break;
		}
		return message;
	}
}
