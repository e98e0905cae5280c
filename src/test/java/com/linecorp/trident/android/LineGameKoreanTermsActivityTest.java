/*
 * Runs the terms screen under Robolectric the way native code starts it. A game activity comes
 * from GameHost.startTuna, TridentNative's started flag is set, and startIntent launches the terms
 * intent with request code 7 and the termsUrl, token and uuid extras. The intent tuna recorded is
 * then built into a real activity. The NativeGame shadow stands in for TridentNative's native
 * result callback, so the answer can be checked once tuna receives it. Each test drives the page's
 * clients, the JavaScript bridge, the cancel button or the back key, and expects the activity to
 * finish with RESULT_OK and a termAgreement flag.
 */
package com.linecorp.trident.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.linecorp.LGCC.GameHost;
import com.linecorp.LGCC.Tuna;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The terms screen as native code starts it through TridentNative, and its answer back to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LineGameKoreanTermsActivityTest.NativeGame.class)
public class LineGameKoreanTermsActivityTest {

    /**
     * Both the page that must load and the host the link rule compares against: links on this host
     * stay in the page, and links to other hosts are overridden.
     */
    private static final String URL = "https://terms.example.com/kr/agree";

    /** Records the results that reach the native game. */
    @Implements(TridentNative.class)
    public static class NativeGame {
        /**
         * These are static and never reset, so they hold the last values any test delivered. They
         * are only meaningful right after receiveResult in the same test.
         */
        static Intent result;
        static int resultCode;

        /**
         * Replaces the native method, so no native library is needed. The request code is not
         * recorded, because the test reads it from the started intent instead.
         */
        @Implementation
        protected static void nativeOnActivityResult(int requestCode, int code, Intent data) {
            resultCode = code;
            result = data;
        }
    }

    @After
    public void stop() {
        // Runs after every test, even a failing one, so the started flag set in open does not
        // carry into the next test.
        TridentNative.setStarted(false);
    }

    /**
     * Overwritten by each open, so the checks on started intents always look at the latest game
     * activity.
     */
    private Tuna tuna;

    /**
     * Builds the activity from the intent tuna actually started, not from a new one. This way the
     * extras and the request code must survive TridentNative.startIntent. Every call starts a
     * fresh game activity.
     */
    private LineGameKoreanTermsActivity open() {
        tuna = GameHost.startTuna();
        TridentNative.setStarted(true);
        TridentNative.startIntent(new Intent(tuna, LineGameKoreanTermsActivity.class)
                .putExtra("termsUrl", URL).putExtra("token", "tok1").putExtra("uuid", "dev-9"), 7);
        // peek leaves the started intent queued, so getNextStartedActivityForResult can still take
        // it later and read its request code.
        return Robolectric.buildActivity(LineGameKoreanTermsActivity.class,
                shadowOf(tuna).peekNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Every path, whether agreeing or declining, must finish with RESULT_OK. The choice travels
     * only in the termAgreement extra of the returned intent.
     */
    private static Intent answer(Activity terms) {
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        return shadowOf(terms).getResultIntent();
    }

    @Test
    public void pageLoadsWithCookiesAndItsAgreementReachesTheGame() {
        LineGameKoreanTermsActivity terms = open();
        View root = terms.findViewById(android.R.id.content);
        WebView web = root.findViewWithTag("auth.line.game.terms.webview");
        ProgressBar progress = root.findViewWithTag("auth.line.game.terms.progressbar");
        ShadowWebView page = shadowOf(web);
        assertEquals(URL, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        // The cookies must already be set for the terms URL: the token appears as lgac and the
        // uuid as deviceUuid.
        String cookies = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookies, cookies.contains("lgac=tok1") && cookies.contains("deviceUuid=dev-9"));

        // The bar shows when a page starts, follows the chrome client's percentage (40 here), and
        // becomes INVISIBLE rather than GONE when the page finishes.
        page.getWebViewClient().onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        page.getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // its links stay on the terms host
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://terms.example.com/kr/privacy"));
        // True means the web view does not load the URL itself, so a page on another host never
        // opens inside the terms screen.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example.net/kr/agree"));

        ((LineGameKoreanTermsActivity.JSBinder) page.getJavascriptInterface("nativeInterface")).result("A1,B0");
        // The string the page hands to result comes back unchanged as termResult, with
        // termAgreement true.
        Intent agreed = answer(terms);
        assertTrue(agreed.getBooleanExtra("termAgreement", false));
        assertEquals("A1,B0", agreed.getStringExtra("termResult"));

        // This is the intent from open, started with code 7. Feeding the agreement back through
        // tuna must reach the shadow as the very same Intent object, which assertSame checks.
        ShadowActivity.IntentForResult started = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        shadowOf(tuna).receiveResult(started.intent, Activity.RESULT_OK, agreed);
        assertEquals(Activity.RESULT_OK, NativeGame.resultCode);
        assertSame(agreed, NativeGame.result);
    }

    @Test
    public void scriptCancelButtonAndBackDecline() {
        LineGameKoreanTermsActivity terms = open();
        ((LineGameKoreanTermsActivity.JSBinder) shadowOf((WebView) terms.findViewById(android.R.id.content)
                .findViewWithTag("auth.line.game.terms.webview")).getJavascriptInterface("nativeInterface")).cancel();
        // The default of true in getBooleanExtra makes a missing extra fail this check, so the
        // decline must be written explicitly.
        assertFalse(answer(terms).getBooleanExtra("termAgreement", true));

        terms = open();
        View cancel = terms.findViewById(android.R.id.content).findViewWithTag("auth.line.game.terms.button.cancel");
        cancel.performClick();
        assertFalse(answer(terms).getBooleanExtra("termAgreement", true));
        // Once the screen is finishing, a second click must not set a result again: the
        // RESULT_FIRST_USER set in between has to survive it.
        terms.setResult(Activity.RESULT_FIRST_USER);
        cancel.performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(terms).getResultCode());

        terms = open();
        // A full back press, down then up, must decline just like the cancel button.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(answer(terms).getBooleanExtra("termAgreement", true));
    }
}
