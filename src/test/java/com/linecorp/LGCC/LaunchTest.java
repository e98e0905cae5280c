/*
 * Robolectric tests of the launch path. The first follows the logo video to its end and checks
 * that LogoActivity hands off to Tuna and finishes. It then starts Tuna with a referrer URI and
 * checks the views Tuna builds, what it records, and how it answers memory trims. The second
 * checks that a prepared logo is muted when the saved player options turn effects off, and that a
 * touch skips the logo only once it is prepared. The game's static started flag is reset after
 * each test.
 */
package com.linecorp.LGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.linecorp.trident.android.TridentNative;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Calls TridentNative's static setStarted(boolean) by reflection, so a test can mark the game
     * as started or not.
     */
    private static void setGameStarted(boolean started) {
        ReflectionHelpers.callStaticMethod(TridentNative.class, "setStarted", ClassParameter.from(boolean.class, started));
    }

    /**
     * The flag is static and would carry into the next test, so it is cleared after every test
     * whatever the outcome.
     */
    @After
    public void stopGame() {
        setGameStarted(false);
    }

    /**
     * Only this test adds the Trident shadow, so the background callback goes into
     * NativeGame.calls and not into native code.
     */
    @Test
    @Config(shadows = NativeGame.Trident.class)
    public void logoEndOpensTheGameWhichRecordsTheReferrer() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        LogoVideoView video = logo.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        // The video is played from the raw resource id, so its URI ends with "/" and that id.
        assertTrue(shadowVideo.getVideoURIString().endsWith("/" + R.raw.logo));

        // Calling the completion listener by hand stands in for the video reaching its end.
        shadowVideo.getOnCompletionListener().onCompletion(new MediaPlayer());
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Tuna.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        // A referrer URI is put on the intent before Tuna starts, as an opened link would carry.
        next.setData(Uri.parse("lgcc://open?trtype=push&trid=7"));
        List<Object> created = new ArrayList<>();
        // A dynamic proxy records the activity passed to every onActivityCreated from here on; the
        // other callbacks return null, which is allowed because they all return void.
        logo.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityCreated")) {
                        created.add(args[0]);
                    }
                    return null;
                }));
        Tuna tuna = GameHost.startTuna(next);
        // Exactly one activity is created, and it is this Tuna instance.
        assertEquals(Arrays.asList(tuna), created);
        ViewGroup content = tuna.findViewById(android.R.id.content);
        // The GL surface sits two levels down: it is the first child of the content view's first
        // child.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(tuna, TridentNative.activity());
        // Only the query, trtype=push&trid=7, is stored under LaunchURI; the scheme and host are
        // dropped.
        assertEquals("trtype=push&trid=7", tuna.getSharedPreferences("trident.preferences", Context.MODE_PRIVATE)
                .getString("LaunchURI", null));

        setGameStarted(true);
        // The list is static and shared with other tests, so it is cleared before the calls under
        // test.
        NativeGame.calls.clear();
        tuna.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // A running-low trim sends nothing to the game.
        assertEquals(Collections.emptyList(), NativeGame.calls);
        tuna.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // A UI-hidden trim sends exactly one background callback.
        assertEquals(Arrays.asList("background"), NativeGame.calls);
    }

    @Test
    public void preparedLogoIsMutedWhenEffectsAreOffAndThenATouchSkipsIt() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The file is written after setup, so the mute setting can only take effect if it is read
        // at onPrepared or later.
        Files.write(new File(logo.getFilesDir(), "player.dat").toPath(),
                "{\"option\":{\"effect_enabled\":false}}".getBytes(StandardCharsets.UTF_8));
        LogoVideoView video = logo.findViewById(R.id.videoView);
        // One ACTION_DOWN at (1,1) is reused for both touches.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        video.dispatchTouchEvent(touch);
        // A touch before the video is prepared starts nothing.
        assertEquals(null, shadowOf(logo).getNextStartedActivity());

        MediaPlayer player = new MediaPlayer();
        // The volume starts at 1, so a 0 read afterwards can only come from the prepared listener.
        player.setVolume(1, 1);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // A delta of 0 demands exactly zero.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        video.dispatchTouchEvent(touch);
        // The same touch, once the video is prepared, skips the logo and starts Tuna.
        assertEquals(Tuna.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }
}
