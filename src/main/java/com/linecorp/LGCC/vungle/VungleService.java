/*
 * Wraps the Vungle SDK so that one rewarded-video placement can be shown, and reports each outcome
 * to native code through JNI methods. startService must run first: it initialises the SDK and
 * stores the context that the one-argument onAdEnd later uses to start the Tuna activity.
 * showRewardedVideoHunting is the entry point. It plays a cached ad at once, or loads one and
 * plays it as soon as loading succeeds. Playback callbacks pause native code when the ad starts,
 * resume it when the ad ends, and signal success when the reward is granted.
 */
package com.linecorp.LGCC.vungle;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.LGCC.Tuna;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.Collection;

public class VungleService {

    private static final String APP_ID = "YOUR_VUNGLE_APP_ID";

    private Context context = null;
    /**
     * The single placement used by every canPlayAd, loadAd and playAd call here; no method
     * reassigns it.
     */
    private String placementID = "DEFAULT-8369102";
    private final Object mLock = new Object();

    private static VungleService itsMe = null;

    /**
     * Lazily created shared instance, so every caller gets the same object and the context stored
     * by startService.
     */
    public static VungleService getInstance() {
        if (itsMe == null) {
            itsMe = new VungleService();
        }
        return itsMe;
    }

    public void startService(Context context) {
        this.context = context;

        // The thresholds are in bytes: 20971520 is 20 × 1024 × 1024 (20 MiB) of free storage
        // needed before an ad is fetched, and 22020096 is 21 × 1024 × 1024 (21 MiB) needed to
        // initialise.
        VungleSettings settings = new VungleSettings.Builder().setMinimumSpaceForAd(20971520L) // 20MB
                .setMinimumSpaceForInit(22020096L) // 21MB
                .setAndroidIdOptOut(false)
                .build();

        // Initialisation finishes asynchronously, and these callbacks only log the outcome;
        // nothing here waits for it or tells native code.
        Vungle.init(APP_ID, this.context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d("vungle", "Ad successfully init");
                // Logs every placement the SDK reports as valid for the app id, which helps to
                // check placementID against.
                Collection<String> placements = Vungle.getValidPlacements();
                for (String placementId : placements) {
                    Log.d("vungle", placementId);
                }
            }

            @Override
            public void onError(VungleException e)  {
                Log.d("vungle", "Ad failed to init");
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                Log.d("vungle", "auto cache ad availabe");
            }
        }, settings);
    }

    /**
     * Reached only from showRewardedVideoHunting when no ad is cached. A successful load goes
     * straight to showRewardedVideo, and an error reports failure with code 0.
     */
    private void loadRewardedVideoAd() {
        Log.d("vungle", "loadRewardedVideoAd");

        Vungle.loadAd(placementID, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                Log.d("vungle", "Ad successfully loaded");

                showRewardedVideo();
            }

            @Override
            public void onError(String id, VungleException exception) {
                // an ad load issue occurred, for example there is no network
                Log.d("vungle", "Ad failed to loaded");
                rewardedVideoAdFailedToLoad(0);
            }
        });
    }

    public void showRewardedVideo() {
        Log.d("vungle", "showRewardedVideo");


        Vungle.playAd(placementID, new AdConfig(), new PlayAdCallback() {
            @Override
            public void creativeId(String creativeID) {

            }

            @Override
            public void onAdStart(String placementID) {
                // Native code is paused while the ad covers the screen; the matching jniOnResume
                // is in the one-argument onAdEnd.
                jniOnPause();
                Log.d("vungle", "onRewardedAdOpened");
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                Log.d("vungle", "PlayAdCallback - onAdEnd");
            }

            @Override
            public void onAdEnd(String placementID) {
                Log.d("vungle", "onUserEarnedReward");
                // Brings the Tuna activity forward from the context saved by startService, then
                // resumes native code; startService must have run first or context is still null
                // here.
                Intent intent = new Intent(VungleService.this.context, Tuna.class);
                VungleService.this.context.startActivity(intent);
                jniOnResume();
            }

            @Override
            public void onError(String id, VungleException e) {
                // the ad failed to play, for example no ad loaded or url unavailable
                Log.d("vungle", "onUserEarnedReward");

                rewardedVideoAdLoaded();
            }

            @Override
            public void onAdClick(String placementID) {
            }

            @Override
            public void onAdViewed(String placementId) {
            }

            @Override
            public void onAdLeftApplication(String placementID) {
            }

            @Override
            public void onAdRewarded(String placementId) {
                Log.d("vungle", "onAdRewarded");
                // The reward grant is the only path to jniOnHuntingAdSuccess.
                rewarded();
            }
        });
    }

    public void showRewardedVideoHunting() {
        Log.d("vungle", "showRewardedVideoMain");

        // Example: if an ad for placementID is already cached, it plays at once; otherwise
        // loadRewardedVideoAd fetches one and plays it from its onAdLoad.
        if (Vungle.canPlayAd(placementID)) {
            showRewardedVideo();
        }
        else {
            loadRewardedVideoAd();
        }
    }

    public void rewardedVideoAdClosed() {
        jniOnAdClosed();
    }

    /**
     * errorCode is ignored, so every load failure reaches native code as the same failure signal.
     */
    public void rewardedVideoAdFailedToLoad(int errorCode)  {
        jniOnHuntingAdFailed();
    }
    public void rewardedVideoAdLoaded() {
        jniOnHuntingAdFailed();
    }
    public void rewarded() {
        jniOnHuntingAdSuccess();
    }

    /**
     * These are implemented in native code and bound through JNI; calling one before its native
     * library is loaded throws UnsatisfiedLinkError.
     */
    public native void jniOnAdClosed();
    public native void jniOnPause();
    public native void jniOnResume();
    public native void jniOnHuntingAdSuccess();
    public native void jniOnHuntingAdFailed();
}
