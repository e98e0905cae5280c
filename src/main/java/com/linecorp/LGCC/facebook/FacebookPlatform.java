/*
 * Singleton around the Facebook SDK for login, photo sharing and purchase events, reporting login
 * results to native code. startFaceBook must come first: it initializes the SDK, creates
 * callbackManager, registers the login callback and stores the context. Activity results passed to
 * onActivityResult go through callbackManager, which then fires jniOnConnect or
 * jniOnConnectFailed. Several methods return early while context is null, and finishFaceBook
 * clears it, so they do nothing until startFaceBook or setContext supplies one. Login, sharing and
 * the hash key cast the context to Activity.
 */
package com.linecorp.LGCC.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.linecorp.LGCC.R;
import com.linecorp.LGCC.Tuna;
import com.linecorp.LGCC.common.Common;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class FacebookPlatform {
	public final static int REQUEST_CODE_FACEBOOK_ACTIVE_SESSION = 129742;

	public final static int REQUEST_CODE_FACEBOOK_OPEN_FOR_READ = 64206;

	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
	/**
	 * The only permissions login requests.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	private static FacebookPlatform itsMe = null;
	private Context context = null;

	/**
	 * Null until startFaceBook; onActivityResult dereferences it, so it depends on startFaceBook
	 * having run.
	 */
	CallbackManager callbackManager=null;

	public static FacebookPlatform getInstance() {
		if (null == itsMe) {
			itsMe = new FacebookPlatform();
		}
		return itsMe;
	}

	/**
	 * The context is cast to Activity to reach its Application for app activation logging; a null
	 * context is a no-op.
	 */
	public void onResume(Context context) {
		if(context==null){
			return;
		}

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(((Activity) context).getApplication());
	}

	public void onPause(Context context) {

	}

	public void startFaceBook(Context context, Bundle sis) {
		if(context==null){
			return;
		}
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Success maps to jniOnConnect while cancel and error both map to jniOnConnectFailed, so
		// native code cannot tell them apart.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				jniOnConnect();
			}

			@Override
			public void onCancel() {
				jniOnConnectFailed();
			}

			@Override
			public void onError(FacebookException exception) {
				jniOnConnectFailed();
			}
		});
		// Stored only after the SDK and callback are set up.
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Clears only the context; the SDK setup and the registered login callback stay in place.
	 */
	public void finishFaceBook() {
		this.context = null;
	}

	/**
	 * An existing session is logged out first, so every call starts a fresh publish-permission
	 * login on the Activity context; the result arrives through onActivityResult.
	 */
	public void login() { //login
		if(context==null){
			return;
		}
		if( isLogined() ) logout();
		LoginManager.getInstance().logInWithPublishPermissions((Activity) context, PUBLISH_PERMISSIONS);
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Returns false while context is null, even if the SDK holds a token.
	 */
	public boolean isLogined() {
		if(context==null){
			return false;
		}
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Unlike most methods here it ignores context; an empty string means no current token.
	 */
	public String getAccessToken(){
		AccessToken token = AccessToken.getCurrentAccessToken();
		if( token!=null ){
			return token.getToken();
		}
		return "";
	}

	/**
	 * currency must be a valid ISO 4217 code, or Currency.getInstance throws; BigDecimal.valueOf
	 * uses the double's shortest decimal form, so 0.99 is logged as 0.99.
	 */
	void logPurchase(String contentId,String currency,double value){
		if(context==null){
			return;
		}
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);

		logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency),parameters);
	}

	public native void jniOnConnect();

	public native void jniOnConnectFailed();

	/**
	 * Must run after startFaceBook, since callbackManager is null before it.
	 */
	public  void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one-photo share content and opens the share dialog on the caller's thread;
	 * actionPostPhoto wraps it to run on the UI thread.
	 */
	public void postPhoto(Bitmap bitmap) {
		if(context==null){
			return;
		}

		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
		ShareDialog shareDialog = new ShareDialog((Activity) context);
		shareDialog.show(content);
	}

	/**
	 * True only when the current token exists and grants publish_actions.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}
	/**
	 * Logs, for each signing signature of the package, the Base64 of its SHA-1 digest; any
	 * exception is swallowed silently.
	 */
	public void generateHashKey(){//hash key
		if(context==null){
			return;
		}
		try {
			PackageInfo info = ((Activity)context).getPackageManager().getPackageInfo(
					"com.linecorp.LGCC",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("HashKey:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The install check runs on the UI thread: without the app only the toast is shown, else
	 * postPhoto opens the share dialog there.
	 */
	public void actionPostPhoto(final Bitmap bitmap) {
		if(context==null){
			return;
		}

		((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The app's package name comes from a string resource, and the check runs inside
				// the Runnable on the UI thread.
				if (!Common.isPackageInstalled(context, context.getString(R.string.facebook_package_text))) {
					Toast.makeText(Tuna.APP_CONTEXT, R.string.facebook_need_install, Toast.LENGTH_SHORT).show();
				} else {
					postPhoto(bitmap);
				}
			}
		});
	}

}
