/*
 * Prints rather than asserts: it drives LogoActivity through its video's prepare and completion,
 * then starts the next activity through GameHost. For each front activity it prints the name and
 * the content view tree with sizes and visibility.
 */
package com.linecorp.LGCC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): the launcher plays the logo to its end, then the game
 * screen comes to the front. Prints which activity is in front and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        show(logo);
        LogoVideoView video = logo.findViewById(R.id.videoView);
        System.out.println("  playing " + shadowOf(video).getVideoURIString());
        // prepare is called before completion, in the order a real player would give.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());

        Intent next = shadowOf(logo).getNextStartedActivity();
        // The intent LogoActivity started is handed to startTuna, so Tuna sees the same extras.
        show(GameHost.startTuna(next));
    }

    private static void show(Activity activity) {
        System.out.println("In front: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks the tree depth-first, adding two spaces of indent per level: content prints at two
     * spaces and its children at four.
     */
    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden.
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
