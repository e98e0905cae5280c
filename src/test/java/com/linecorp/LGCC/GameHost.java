/*
 * Test helper that starts Tuna under Robolectric. First it makes the shadowed ActivityManager
 * report a single running task whose top activity is Tuna, so any check of the running tasks finds
 * the game in front. Callers pass their own intent, or use the overload that builds an explicit
 * one for Tuna.
 */
package com.linecorp.LGCC;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the device's part for the game screen: the running task list, then Tuna started by an intent. */
public final class GameHost {
    private GameHost() {
    }

    public static Tuna startTuna(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, Tuna.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // setup() runs create, start, resume and visible, so the returned Tuna is already resumed.
        return Robolectric.buildActivity(Tuna.class, intent).setup().get();
    }

    public static Tuna startTuna() {
        return startTuna(new Intent(RuntimeEnvironment.getApplication(), Tuna.class));
    }
}
