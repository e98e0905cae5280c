/*
 * Robolectric tests of rewarded videos shown through the AdmobService and VungleService
 * singletons. Each is judged by the order of jni callbacks in NativeGame.calls and by the activity
 * started afterwards. Ad work runs as main-looper tasks, so every request is followed by idle() or
 * runOneTask() before asserting.
 */
package com.linecorp.LGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.linecorp.LGCC.admob.AdmobService;
import com.linecorp.LGCC.vungle.VungleService;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {
    /**
     * The placement id passed to Vungle.loadAd to fill the cache before a show.
     */
    private static final String VUNGLE_PLACEMENT = "DEFAULT-8369102";
    /**
     * The same static list the shadows append to, not a copy.
     */
    private final List<String> calls = NativeGame.calls;

    private Tuna tuna;

    @Before
    public void startGame() {
        tuna = GameHost.startTuna();
        // Start-up tasks are drained first, then the started activities and calls they produced
        // are cleared, so only the flow under test is left.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tuna).clearNextStartedActivities();
        calls.clear();
    }

    @Test
    public void mainAdLoadsShowsRewardsAndBringsTheGameBack() {
        AdmobService.getInstance().showRewardedVideoMain();
        shadowOf(Looper.getMainLooper()).idle();

        // The reward is reported between pause and resume, and closed comes last.
        assertEquals(Arrays.asList("pause", "mainSuccess", "resume", "closed"), calls);
        // After the ad, Tuna is started again to bring the game back in front.
        assertEquals(Tuna.class.getName(), shadowOf(tuna).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void huntingAdRewardsTheHuntingCallback() {
        AdmobService.getInstance().showRewardedVideoHunting();
        shadowOf(Looper.getMainLooper()).idle();

        // The hunting ad keeps the same order, but with the hunting result.
        assertEquals(Arrays.asList("pause", "huntingSuccess", "resume", "closed"), calls);
    }

    @Test
    public void advertisingIdStaysTheSameForTheInstall() {
        String id = AdmobService.getInstance().getAdvertisingId();
        // The id is not empty and stays equal on a second call.
        assertFalse(id.isEmpty());
        assertEquals(id, AdmobService.getInstance().getAdvertisingId());
    }

    @Test
    public void vungleCachedAdPlaysAtOnce() {
        // The callbacks do nothing; only the cache the load fills matters.
        Vungle.loadAd(VUNGLE_PLACEMENT, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
            }

            @Override
            public void onError(String placementId, VungleException exception) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // cached: the ad plays in the next main-looper task, where a load would need one more
        VungleService.getInstance().showRewardedVideoHunting();
        shadowOf(Looper.getMainLooper()).runOneTask();

        // Vungle reports no closed, unlike Admob.
        assertEquals(Arrays.asList("pause", "huntingSuccess", "resume"), calls);
        assertEquals(Tuna.class.getName(), shadowOf(tuna).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vungleLoadsThenPlaysWhenNothingIsCached() {
        VungleService.getInstance().showRewardedVideoHunting();
        // With nothing cached, idle() runs the load and then the show.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("pause", "huntingSuccess", "resume"), calls);
    }

    @Test
    public void failuresReachTheMatchingCallback() {
        // loaded, but the game screen is going when it is to show
        AdmobService.getInstance().showRewardedVideoMain();
        // Tuna is finished before the queued show runs, so the ad loads but cannot be shown.
        tuna.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("mainFailed"), calls);

        calls.clear();
        VungleService.getInstance().showRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // The plain showRewardedVideo also fails, and it reports through the hunting callback.
        assertEquals(Arrays.asList("huntingFailed"), calls);

        // With no active network, each request fails at once with its own failure label.
        shadowOf((ConnectivityManager) tuna.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        calls.clear();
        AdmobService.getInstance().showRewardedVideoMain();
        shadowOf(Looper.getMainLooper()).idle();
        AdmobService.getInstance().showRewardedVideoHunting();
        shadowOf(Looper.getMainLooper()).idle();
        VungleService.getInstance().showRewardedVideoHunting();
        shadowOf(Looper.getMainLooper()).idle();

        // No pause appears on any failure path, so the game is paused only when an ad actually
        // shows.
        assertEquals(Arrays.asList("mainFailed", "huntingFailed", "huntingFailed"), calls);
    }
}
