/*
 * Robolectric tests of the push path. Each test builds the intent the push library would send, and
 * deliver() routes it through FcmBaseIntentService.runIntentInService to the service declared in
 * the manifest. That service is then run synchronously on the intent. The tests read the resulting
 * notification from the shadowed NotificationManager under the id held in
 * FcmIntentService.atomicInteger, or read the service's log lines under its tag.
 */
package com.linecorp.LGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.navercorp.npush.FcmBaseIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the push service's part: hands the intent to the declared service, which then handles it. */
    private void deliver(Intent intent) {
        // The service's class name is the package name followed by
        // DEFAULT_INTENT_SERVICE_CLASS_NAME. Under Robolectric the start is only recorded, so the
        // intent is picked up on the next line.
        FcmBaseIntentService.runIntentInService(app, intent, app.getPackageName() + FcmBaseIntentService.DEFAULT_INTENT_SERVICE_CLASS_NAME);
        Intent started = shadowOf(app).getNextStartedService();
        // Resolving through the manifest checks that the started intent really reaches
        // FcmIntentService.
        assertEquals(FcmIntentService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // create, handleIntent and destroy run on this thread, so the notification is already
        // posted when deliver returns.
        Robolectric.buildIntentService(FcmIntentService.class, started).create().handleIntent().destroy();
    }

    /**
     * The payload travels as content and the track id as trackId, inside a bundle under
     * fcm_bundle.
     */
    private static Intent receive(String content, String trackId) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("trackId", trackId);
        return new Intent("com.navercorp.npush.fcm.intent.RECEIVE").putExtra("fcm_bundle", bundle);
    }

    /**
     * The tests treat the current atomicInteger value as the id of the last notification posted.
     */
    private Notification latest() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FcmIntentService.atomicInteger.get());
    }

    @Test
    public void aPushBecomesTheNotificationOfItsTypeInTheGamesLanguage() {
        // Stored by the game in an earlier run; the game is not running now.
        app.getSharedPreferences("com.linecorp.LGCC.preferences", Context.MODE_PRIVATE).edit()
                .putString("app_language", "3").commit();
        // The stored language "3" selects the _3 strings, and push_type 1 selects the table-done
        // title and message.
        deliver(receive("{\"push_type\":1}", "1"));
        Notification notification = latest();
        assertEquals(app.getString(R.string.push_table_done_title_3), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.push_table_done_message_3), notification.extras.getString(Notification.EXTRA_TEXT));
        // Notifications are posted on the channel "LGCC".
        assertEquals("LGCC", notification.getChannelId());
    }

    @Test
    public void eventUnknownAndPlainPayloadsShowTheirOwnText() {
        // push_type 8 shows its message field. An unknown type, JSON without push_type, and text
        // that is not JSON all show the raw payload.
        String[][] payloadAndText = {
                {"{\"push_type\":8,\"message\":\"Sale\"}", "Sale"},
                {"{\"push_type\":99}", "{\"push_type\":99}"},
                {"{\"title\":\"x\"}", "{\"title\":\"x\"}"},
                {"not json", "not json"},
        };
        for (int i = 0; i < payloadAndText.length; i++) {
            deliver(receive(payloadAndText[i][0], "1"));
            assertEquals(payloadAndText[i][1], latest().extras.getString(Notification.EXTRA_TEXT));
            // The count rises by one with each delivery (1, 2, 3, 4), so every push gets a new id
            // and none replaces an earlier one.
            assertEquals(i + 1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        }
    }

    @Test
    public void tappingTheNotificationOpensTheGameWithThePushReferrer() {
        // Tuna is running, so the tap's intent can be handed to it through onNewIntent below.
        Tuna tuna = GameHost.startTuna();
        deliver(receive("{\"push_type\":8,\"message\":\"Sale\"}", "42"));
        // The saved intent of the PendingIntent is the intent a tap would send.
        Intent open = shadowOf(latest().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Track id 42 becomes trid=42, after trtype=push.
        assertEquals("lgcc://?trtype=push&trid=42", open.getDataString());
        // The intent resolves to Tuna through the manifest's intent filter, not through an
        // explicit component.
        assertEquals(Tuna.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        tuna.onNewIntent(open);
        // As at launch, only the query is stored under LaunchURI.
        assertEquals("trtype=push&trid=42", app.getSharedPreferences("trident.preferences", Context.MODE_PRIVATE)
                .getString("LaunchURI", null));
    }

    @Test
    public void registrationIntentsReachTheirCallbacks() {
        // Three deliveries cover success with an id, failure with an exception name, and
        // unregistration with an id.
        String action = "com.navercorp.npush.fcm.intent.REGISTRATION";
        deliver(new Intent(action).putExtra("registration_id", "r1"));
        deliver(new Intent(action).putExtra("fail", true).putExtra("exception", "SERVICE_NOT_AVAILABLE"));
        deliver(new Intent(action).putExtra("unregistered", true).putExtra("registration_id", "r1"));
        List<String> logged = new ArrayList<>();
        // ShadowLog keeps the service's Log calls, so they can be read back by tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FcmIntentService")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("onRegistered(): registrationId : r1"));
        // failType 0 is the value of FailType.DEFAULT.
        assertTrue(logged.contains("onError() errorMessage: SERVICE_NOT_AVAILABLE, failType: 0"));
        assertTrue(logged.contains("onUnregistered(): registrationId : r1"));
    }
}
