/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): a rewarded ad that loads when the
 * device has a network and, once shown, opens, rewards and closes, each on the main thread; it fails
 * to show over a finishing activity.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** Show failure code when the ad is not loaded. */
    public static final int ERROR_CODE_NOT_READY = 1;
    /** Show failure code when the activity is finishing. */
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;

    /**
     * The ad unit id is ignored in this stub, unlike Google Mobile Ads, which loads ads for that
     * unit.
     */
    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    loaded = true;
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void show(final Activity activity, final RewardedAdCallback callback) {
        final boolean ready = loaded;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY);
                    return;
                }
                if (activity.isFinishing()) {
                    callback.onRewardedAdFailedToShow(ERROR_CODE_APP_NOT_FOREGROUND);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem());
                callback.onRewardedAdClosed();
            }
        });
    }
}
