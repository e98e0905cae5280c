/*
 * Checks the FacebookPlatform singleton against a game activity that Robolectric starts. Login
 * starts from that activity for a result. The result comes back through Tuna.onActivityResult, and
 * the game learns the outcome as "connect" or "connectFailed" in NativeGame.calls. Purchase and
 * activation events are read back from the log under the AppEventsLogger tag. A photo post is
 * judged by the toast or share intent it leaves behind, and the hash key by its HashKey: log
 * entry. The singleton and the calls list both outlive each test, so setup logs out and empties
 * the list first.
 */
package com.linecorp.LGCC.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.linecorp.LGCC.GameHost;
import com.linecorp.LGCC.NativeGame;
import com.linecorp.LGCC.R;
import com.linecorp.LGCC.Tuna;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPlatformTest {
    /**
     * Refers to NativeGame's own static list rather than a copy, so it sees every callback in
     * arrival order, and clearing it here clears it for the platform too.
     */
    private final List<String> calls = NativeGame.calls;

    private Tuna tuna;
    /**
     * Shared by every test, so login state carries over between tests unless setup logs out.
     */
    private final FacebookPlatform facebook = FacebookPlatform.getInstance();

    @Before
    public void startGame() {
        tuna = GameHost.startTuna();
        // Drops the activities Tuna started while coming up, so later getNextStartedActivity calls
        // return only what the test itself caused.
        shadowOf(tuna).clearNextStartedActivities();
        facebook.logout();
        // Emptied after logout, so the list holds only callbacks made inside the test.
        calls.clear();
    }

    /**
     * Starts login and checks that it went out as an activity for result under
     * REQUEST_CODE_FACEBOOK_OPEN_FOR_READ; reading the entry also removes it from the shadow's
     * queue.
     */
    private ShadowActivity.IntentForResult login() {
        facebook.login();
        ShadowActivity.IntentForResult started = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(FacebookPlatform.REQUEST_CODE_FACEBOOK_OPEN_FOR_READ, started.requestCode);
        return started;
    }

    @Test
    public void loginThroughTheGameResultSignsInUntilLogout() {
        login();
        // The result goes through the game activity rather than straight to FacebookPlatform, with
        // the token in the access-token extra.
        tuna.onActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-1"));

        // Exactly one callback is expected: a one-element list prints as "[connect]", so a second
        // call or a differently named one fails here.
        assertEquals("[connect]", calls.toString());
        assertTrue(facebook.isLogined());
        assertEquals("token-1", facebook.getAccessToken());

        facebook.logout();
        assertFalse(facebook.isLogined());
        // After logout the token reads as an empty string, not null.
        assertEquals("", facebook.getAccessToken());
    }

    @Test
    public void cancelledLoginFails() {
        login();
        // A cancel arrives with no Intent at all, so the result path must cope with null data.
        tuna.onActivityResult(64206, Activity.RESULT_CANCELED, null);

        assertEquals("[connectFailed]", calls.toString());
        assertFalse(facebook.isLogined());
    }

    @Test
    public void purchaseIsLoggedWithItsContentIdAndNeedsAnIsoCurrency() {
        // The logged message holds "fb_mobile_purchase 0.99 USD" and, checked separately, the
        // content id.
        facebook.logPurchase("gem_100", "USD", 0.99);
        assertTrue(lastLog("AppEventsLogger").contains("fb_mobile_purchase 0.99 USD"));
        assertTrue(lastLog("AppEventsLogger").contains("gem_100"));

        try {
            facebook.logPurchase("gem_100", "dollar", 0.99);
            // AssertionError is not an IllegalArgumentException, so it escapes the catch and fails
            // the test if "dollar" is accepted as a currency.
            throw new AssertionError("no ISO 4217 code");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void photoPostAsksForTheAppWhenMissingElseOpensTheShareScreenOnTheUiThread() throws Exception {
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        facebook.actionPostPhoto(photo);
        // Runs whatever was posted to the main thread before the toast is read; no activity is
        // started while the app is absent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tuna.getString(R.string.facebook_need_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tuna).getNextStartedActivity());

        // Gives the package named by R.string.facebook_package_text a launcher activity; after
        // this the post no longer toasts, so the check rests on that entry.
        ComponentName app = new ComponentName(tuna.getString(R.string.facebook_package_text), "app.Main");
        shadowOf(tuna.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(tuna.getPackageManager()).addIntentFilterForActivity(app, launcher);
        // Clears the first toast so the final assertNull proves the second post raised none.
        ShadowToast.reset();
        // Posted from a worker thread; join waits for it, yet nothing has started until the main
        // looper is idled, so the share screen is handed to the UI thread.
        Thread game = new Thread(() -> facebook.actionPostPhoto(photo));
        game.start();
        game.join();
        assertNull(shadowOf(tuna).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(tuna).getNextStartedActivity();
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        ArrayList<Bitmap> photos = share.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        // sameAs compares size, config and pixels, so the shared bitmap must match the posted one
        // exactly.
        assertTrue(photos.get(0).sameAs(photo));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hashKeyIsTheBase64Sha1OfTheSignature() throws Exception {
        byte[] certificate = {1, 2, 3, 4};
        // These bytes become the app's only signature, replacing what the package manager reports.
        shadowOf(tuna.getPackageManager()).getInternalMutablePackageInfo(tuna.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        facebook.generateHashKey();

        // Base64.DEFAULT wraps lines and ends with a newline, so the logged message must match
        // this exact encoding, newline included.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate), Base64.DEFAULT);
        assertEquals(expected, lastLog("HashKey:"));
    }

    @Test
    public void resumingTheGameActivatesTheApp() {
        // Clears earlier entries so lastLog reads the event from this start.
        ShadowLog.clear();
        GameHost.startTuna();
        assertTrue(lastLog("AppEventsLogger").startsWith("fb_mobile_activate_app"));
    }

    /**
     * Returns the message of the newest entry under a tag; with no entry the index is -1 and get
     * throws, which fails the test.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
