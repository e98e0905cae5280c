/*
 * Stand-in for the Vungle SDK (an ad service, not rebuilt). Ads load when the SDK is initialized and
 * the device has a network; a loaded ad stays cached for its placement until it is played. Callbacks
 * come on the main thread.
 */
package com.vungle.warren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> placements = new HashSet<>();
    private static final Set<String> cached = new HashSet<>();
    private static Context context;

    /**
     * The appId and settings are ignored in this stub, unlike the Vungle SDK, which starts for
     * that app id with those settings.
     */
    public static void init(String appId, Context appContext, final InitCallback callback, VungleSettings settings) {
        context = appContext;
        final boolean online = isOnline();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    callback.onSuccess();
                } else {
                    context = null;
                    callback.onError(new VungleException(VungleException.NETWORK_ERROR));
                }
            }
        });
    }

    /**
     * Only placements that have loaded an ad are listed in this stub, unlike the Vungle SDK, which
     * lists the app's placements once init succeeds.
     */
    public static Collection<String> getValidPlacements() {
        return new HashSet<>(placements);
    }

    public static boolean canPlayAd(String placementId) {
        return cached.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        final int error = context == null ? VungleException.VUNGLE_NOT_INTIALIZED
                : isOnline() ? 0 : VungleException.NO_SERVE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    callback.onError(placementId, new VungleException(error));
                    return;
                }
                placements.add(placementId);
                cached.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean ready = cached.remove(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY));
                    return;
                }
                callback.onAdStart(placementId);
                callback.onAdViewed(placementId);
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId, true, false);
                callback.onAdEnd(placementId);
            }
        });
    }

    private static boolean isOnline() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
