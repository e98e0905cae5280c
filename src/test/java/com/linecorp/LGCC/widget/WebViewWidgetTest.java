/*
 * Drives the WebViewWidget singleton while Tuna runs, reading its package-visible fields directly.
 * A notice overlay, a RelativeLayout holding a white background view, a WebView and a close
 * button, is added to the activity's content view and removed by the button, by Back or by a call.
 * A placed WebView sits in m_webLinearLayout with margins and size set by the game, and can be
 * resized, reloaded and removed. Page uploads go through a chooser started for result, and its
 * outcome is answered to the page's ValueCallback. Back reaches the widget through the WebView's
 * own key listener, which the back helper fetches by reflection.
 */
package com.linecorp.LGCC.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.linecorp.LGCC.GameHost;
import com.linecorp.LGCC.Tuna;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The native game's calls on WebViewWidget while Tuna runs. */
@RunWith(RobolectricTestRunner.class)
public class WebViewWidgetTest {

    /**
     * The singleton outlives each test, so every test starts its own Tuna before using it.
     */
    private final WebViewWidget widget = WebViewWidget.getInstance();

    @Test
    public void noticeOverlayOpensOnceAndClosesByButtonBackAndCall() {
        Tuna tuna = GameHost.startTuna();
        ViewGroup content = tuna.findViewById(android.R.id.content);
        // Counting the content's children first shows the overlay adds and removes exactly one
        // child.
        int before = content.getChildCount();
        widget.displayWebNoticeView("https://example.com/old");
        // A second display while the overlay is open adds no second overlay but loads the new URL.
        widget.displayWebNoticeView("https://example.com/notice");
        assertEquals(before + 1, content.getChildCount());
        RelativeLayout overlay = widget.m_webRelativeLayout;
        assertSame(content, overlay.getParent());
        // The overlay's background view is plain white.
        assertEquals(Color.WHITE, ((ColorDrawable) widget.m_backgroundView.getBackground()).getColor());
        assertEquals("https://example.com/notice", shadowOf(widget.m_webView).getLastLoadedUrl());
        RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) widget.m_closeButton.getLayoutParams();
        // The close button is 46 dp wide, converted with the screen density and rounded, and it is
        // aligned to the parent's right edge.
        assertEquals(Math.round(46 * tuna.getResources().getDisplayMetrics().density), close.width);
        assertTrue(close.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);

        WebView web = widget.m_webView;
        // Link clicks stay in the same WebView: the client returns true and loads the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/link"));
        assertEquals("https://example.com/link", shadowOf(web).getLastLoadedUrl());

        // The button, Back and closeWebView each remove the overlay; calling closeWebView a second
        // time leaves the count unchanged.
        widget.m_closeButton.performClick();
        assertEquals(before, content.getChildCount());

        widget.displayWebNoticeView("https://example.com/notice");
        assertTrue(back(widget.m_webView));
        assertEquals(before, content.getChildCount());

        widget.displayWebNoticeView("https://example.com/notice");
        widget.closeWebView();
        widget.closeWebView();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void placedWebViewMovesLoadsSwallowsBackAndGoes() {
        GameHost.startTuna();
        // The arguments are left, top, width and height, applied as margins and size.
        widget.displayWebView("https://example.com/a", 10, 20, 300, 200);
        WebView web = widget.m_webView;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertArrayEquals(new int[]{10, 20, 300, 200}, new int[]{params.leftMargin, params.topMargin, params.width, params.height});
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());

        // updateSize reshapes the same WebView instead of making a new one.
        widget.updateSize(30, 40, 500, 100);
        params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertArrayEquals(new int[]{30, 40, 500, 100}, new int[]{params.leftMargin, params.topMargin, params.width, params.height});
        widget.updateURL("https://example.com/b");
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        // Back is consumed here, yet the placed WebView stays attached to its container.
        assertTrue(back(web));
        assertSame(widget.m_webLinearLayout, web.getParent());

        ViewGroup placed = widget.m_webLinearLayout;
        // removeWebView detaches both the WebView and its container.
        widget.removeWebView();
        assertNull(web.getParent());
        assertNull(placed.getParent());
    }

    @Test
    public void openUrlLinkStartsAViewIntent() {
        Tuna tuna = GameHost.startTuna();
        // The URL becomes the data of a VIEW intent started from Tuna.
        widget.openUrlLink("https://example.com/shop");
        Intent started = shadowOf(tuna).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/shop"), started.getData());
    }

    @Test
    public void fileChooserAnswersThePageWithPickedCameraPhotoOrNull() {
        Tuna tuna = GameHost.startTuna();
        // Registering a capture activity lets the widget put a camera intent into the chooser.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(tuna.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The public Pictures directory is created first; the capture intent's output path later
        // comes back to the page as a file URI.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        widget.displayWebNoticeView("https://example.com/upload");
        WebChromeClient chrome = shadowOf(widget.m_webView).getWebChromeClient();
        // A one-slot array, so the lambda can store what the page receives.
        final Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> page = value -> answer[0] = value;
        Uri picked = Uri.parse("content://media/images/5");

        chrome.onShowFileChooser(widget.m_webView, page, null);
        ShadowActivity.IntentForResult chooser = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(WebViewWidget.REQUEST_CODE_INPUT_FILE, chooser.requestCode);
        Intent[] initial = (Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, initial[0].getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(tuna).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A result with data answers the page with exactly that URI.
        assertArrayEquals(new Uri[]{picked}, answer[0]);

        chrome.onShowFileChooser(widget.m_webView, page, null);
        chooser = shadowOf(tuna).getNextStartedActivityForResult();
        initial = (Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri photo = initial[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(tuna).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // With no result data, the page gets a file URI whose path is the capture intent's
        // EXTRA_OUTPUT path.
        assertEquals("file", answer[0][0].getScheme());
        assertEquals(photo.getPath(), answer[0][0].getPath());

        // a camera that answers with an intent but no data
        chrome.onShowFileChooser(widget.m_webView, page, null);
        chooser = shadowOf(tuna).getNextStartedActivityForResult();
        initial = (Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        photo = initial[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(tuna).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        // The fallback applies again, so a missing data URI is what matters, not a missing Intent.
        assertEquals(photo.getPath(), answer[0][0].getPath());

        chrome.onShowFileChooser(widget.m_webView, page, null);
        chooser = shadowOf(tuna).getNextStartedActivityForResult();
        shadowOf(tuna).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Cancelling answers the page with null.
        assertNull(answer[0]);
        answer[0] = new Uri[0];
        // A second result for the same chooser is not passed on: the empty array set by the test
        // survives, so the page was answered only once.
        shadowOf(tuna).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer[0].length);
    }

    /** The Back key as the WebView hands it to its key listener (Robolectric's WebView keeps key events to itself). */
    private static boolean back(WebView web) {
        // Reads the key listener the widget set through View's private listener fields and calls
        // it directly; the result tells whether Back was consumed.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        return keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
