/*
 * One Robolectric test of the static Common helpers, run against the running game's activity. It
 * covers network-type checks on a shadowed ConnectivityManager, an allow-list of Wi-Fi addresses
 * from resources, checks for installed packages, and recursive view scaling.
 */
package com.linecorp.LGCC.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.linecorp.LGCC.GameHost;
import com.linecorp.LGCC.R;
import com.linecorp.trident.android.TridentNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The helpers the game calls, on the running game's activity and the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void networkWifiPackagesAndScalingAnswerForTheRunningGame() {
        GameHost.startTuna();
        // After startTuna, TridentNative.activity() returns the running Tuna, which serves as the
        // Context.
        Context game = TridentNative.activity();

        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Only the type of the active network counts: Wi-Fi matches and mobile does not.
        assertTrue(Common.isNetworkState(game, ConnectivityManager.TYPE_WIFI));
        assertFalse(Common.isNetworkState(game, ConnectivityManager.TYPE_MOBILE));
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network every type gives false.
        assertFalse(Common.isNetworkState(game, ConnectivityManager.TYPE_WIFI));

        // The first entry of the resource array is accepted, and an address outside the array is
        // rejected.
        assertTrue(Common.isAllowedWifi(game, game.getResources().getStringArray(R.array.allowed_wifi_ip)[0]));
        assertFalse(Common.isAllowedWifi(game, "10.0.0.2"));

        // The app's own package is found, and an absent name is not.
        assertTrue(Common.isPackageInstalled(game, game.getPackageName()));
        assertFalse(Common.isPackageInstalled(game, "com.example.absent"));

        // A three-level tree: root, then a row sized MATCH_PARENT by WRAP_CONTENT, then a fixed
        // 100 by 40 view.
        FrameLayout root = new FrameLayout(game);
        LinearLayout row = new LinearLayout(game);
        View fixed = new View(game);
        root.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(fixed, new LinearLayout.LayoutParams(100, 40));
        Common.scalingView(root, 1.5f);
        // Fixed sizes are multiplied: 100 × 1.5 = 150 and 40 × 1.5 = 60.
        assertEquals(150, fixed.getLayoutParams().width);
        assertEquals(60, fixed.getLayoutParams().height);
        // MATCH_PARENT and WRAP_CONTENT are negative flags, not sizes, so scaling leaves them as
        // they are.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
    }
}
