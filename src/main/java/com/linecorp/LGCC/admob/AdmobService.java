/*
 * Wraps Google Mobile Ads rewarded video as a lazily created singleton and reports each outcome to
 * native code through the JNI methods at the end. startService stores the context, starts SDK
 * initialization and creates a RewardedAd. The native side later calls showRewardedVideoMain or
 * showRewardedVideoHunting, which record adType and then, on the Tuna UI thread, either show an
 * already loaded ad or load a fresh one that shows itself once loaded. adType is the shared state
 * that routes reward and failure callbacks to the main or the hunting JNI method. startService
 * must run before any show call, because those paths dereference rewardedAd and context.
 */
package com.linecorp.LGCC.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.linecorp.LGCC.Tuna;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AdmobService {
    public static final int AD_TYPE_MAIN = 1;
    public static final int AD_TYPE_HUNTING = 2;

    /**
     * Placement passed to every RewardedAd constructed in this class.
     */
    private String placementID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Set by startService and used to build ads, to start Tuna after an ad closes, and to look up
     * the advertising ID; showRewardedVideo casts it to Activity, so it must be one.
     */
    private Context context = null;

    /**
     * Null until startService; loadRewardedVideoAd replaces it with a new instance each time it
     * requests an ad.
     */
    private RewardedAd rewardedAd;
    /**
     * Holds AD_TYPE_MAIN or AD_TYPE_HUNTING; any value other than AD_TYPE_MAIN is routed to the
     * hunting JNI callbacks.
     */
    private int adType;

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    private static AdmobService itsMe = null;

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static AdmobService getInstance() {
        if (null == itsMe) {
            itsMe = new AdmobService();
        }

        return itsMe;
    }

    public void startService(Context context) {
        this.context = context;
        // Initialization finishes asynchronously and its listener only logs, so the ad object
        // below is created without waiting for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("admob", "startService");
            }
        });
        // An already loaded ad is kept, so calling startService again does not discard it;
        // otherwise a new unloaded ad is made and adType resets to main. Nothing is requested
        // here; requests happen only in loadRewardedVideoAd.
        if(rewardedAd == null || !rewardedAd.isLoaded()){
            adType = AD_TYPE_MAIN;
            rewardedAd = new RewardedAd(this.context,placementID);
        }
    }


    private final Object mLock = new Object();

    /**
     * Requests a new ad only when the current one is not loaded; a successful load immediately
     * calls showRewardedVideo, and a failure reports through rewardedVideoAdFailedToLoad using the
     * current adType.
     */
    private void  loadRewardedVideoAd() {
        Log.d("admob", "loadRewardedVideoAd");
        // These IDs go into the global request configuration, which is rebuilt before every load
        // attempt.
        List<String> testDeviceIds = Arrays.asList("4C24A5918E7D2DA26D840B85724B1714", "5B65C68E905D386C5BF75C5731BD9F29","F649829D0BCF2D762841E19C210C8B64","78DA4D6B6A3A245B19C383FA6B1947DF","675AD73BEE904061106EF283356990DA","EFA49EB878C39505403FA88698A96B0B");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        if ( !this.rewardedAd.isLoaded() ) {
            Log.d("admob", "loadRewardedVideoAding");
            rewardedAd = new RewardedAd(this.context,placementID);
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    Log.d("admob", "Ad successfully loaded");
                    // Showing directly from the load callback means one show request from native
                    // code produces load-then-show without a second call.
                    showRewardedVideo();
                }

                @Override
                public void onRewardedAdFailedToLoad(int error) {
                    Log.d("admob", "Ad failed to loaded:"+error);
                    rewardedVideoAdFailedToLoad(error);
                }
            };

            rewardedAd.loadAd(adRequest, adLoadCallback);

        }else{
            // An ad that is already loaded is neither requested again nor shown from this path.
            Log.d("admob", "loadRewardedVideoAd:isLoaded");
        }
    }
    /**
     * Does nothing when no ad is loaded, and in that case no JNI callback fires.
     */
    public void showRewardedVideo(){
        Log.d("admob", "showRewardedVideo");
        if(this.rewardedAd.isLoaded()){
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    Log.d("admob", "onRewardedAdOpened");
                    jniOnPause();
                }

                @Override
                public void onRewardedAdClosed() {
                    Log.d("admob", "onRewardedAdClosed");
                    // On close the Tuna activity is started from the stored context before native
                    // code is resumed and told the ad closed.
                    Intent intent = new Intent(context, Tuna.class); //intent 생성
                    context.startActivity(intent);
                    jniOnResume();
                    rewardedVideoAdClosed();
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    Log.d("admob", "onUserEarnedReward");
                    // The reward reaches native code through rewarded, which picks the main or
                    // hunting success method from adType.
                    rewarded();
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    Log.d("admob", "onRewardedAdFailedToShow:"+errorCode);
                    // A show failure is reported through the same path as a load failure, so
                    // native code receives the main or hunting failure method.
                    rewardedVideoAdFailedToLoad(errorCode);
                }
            };

            rewardedAd.show((Activity) context, adCallback);
        }
    }

    public void showRewardedVideoMain(){
        Log.d("admob", "showRewardedVideoMain");
        // adType is set before the Runnable is posted, so every callback caused by this request
        // reports as a main ad.
        adType = AD_TYPE_MAIN;
        ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(rewardedAd.isLoaded()){
                    showRewardedVideo();
                }else {
                    loadRewardedVideoAd();
                }
            }
        });
    }

    public void showRewardedVideoHunting(){
        // Same flow as showRewardedVideoMain, but the callbacks caused by this request report as a
        // hunting ad.
        adType = AD_TYPE_HUNTING;
        ((Tuna) Tuna.APP_CONTEXT).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(rewardedAd.isLoaded()){
                    showRewardedVideo();
                }else {
                    loadRewardedVideoAd();
                }
            }
        });
    }
    public void rewardedVideoAdLoaded() {
        if(adType == AD_TYPE_MAIN){
            jniOnMainAdFailed();
        }else{
            jniOnHuntingAdFailed();
        }
    }

    public void rewardedVideoAdOpened() {

    }

    public void rewardedVideoStarted() {

    }

    /**
     * Sent for every close, whatever adType holds.
     */
    public void rewardedVideoAdClosed() {
        jniOnAdClosed();
    }

    public void rewardedVideoAdLeftApplication() {
    }

    /**
     * errorCode is only logged by the callers; adType alone chooses the JNI call, so after
     * showRewardedVideoHunting set it to 2, a failure calls jniOnHuntingAdFailed.
     */
    public void rewardedVideoAdFailedToLoad(int errorCode) {
        if(adType == AD_TYPE_MAIN){
            jniOnMainAdFailed();
        }else{
            jniOnHuntingAdFailed();
        }
    }

    /**
     * Example: after showRewardedVideoMain set adType to 1, a reward calls jniOnMainAdSuccess.
     */
    public void rewarded() {
        if(adType == AD_TYPE_MAIN){
            jniOnMainAdSuccess();
        }else{
            jniOnHuntingAdSuccess();
        }
    }

    /**
     * The lookup blocks the calling thread; on the three caught exceptions the stack trace is
     * printed and the empty initial value is returned, while other exceptions propagate.
     */
    public String getAdvertisingId() {
        String advertisingId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();
            Log.d("admob", "getAdvertisingId" + advertisingId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return advertisingId;
    }

    /**
     * Implemented in native code; these calls are how the ad flow reports pause, resume, success,
     * failure and close.
     */
    public native void jniOnPause();
    public native void jniOnResume();
    public native void jniOnMainAdFailed();
    public native void jniOnMainAdSuccess();
    public native void jniOnHuntingAdSuccess();
    public native void jniOnHuntingAdFailed();
    public native void jniOnAdClosed();
}
