/*
 * Robolectric tests that feed push payloads to MyGcmListenerService and check the notifications
 * and alarms that result, using the shadow NotificationManager and AlarmManager held in fields.
 * Every helper reads these two shadows. The push helper starts the service and waits for a
 * notification whose text matches the payload's message. The press helper sends one action's
 * PendingIntent and runs the main looper. The fireSnooze helper fires the first scheduled alarm
 * and runs the GcmIntentService that alarm started, because Robolectric records that service but
 * does not run it. The last two tests drive RegistrationIntentService and check the token and the
 * sent flag it stores.
 */
package com.hx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.hx.app.activity.Login.SplashScreen;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.gcm.GcmIntentService;
import com.hx.app.utils.gcm.MyGcmListenerService;
import com.hx.app.utils.gcm.QuickstartPreferences;
import com.hx.app.utils.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Push messages as the app shows them, their Later/Taken actions and re-posts, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushReminderTest {
    // Starts the backend stand-in before any test reaches NetworkUtils, which reads its address once.
    private static final String SERVER = TestSupport.BACKEND.url();
    /**
     * The application context used for system services, preferences and the InstanceID lookup.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the notification manager, so tests can list what was posted and look notifications
     * up by id.
     */
    private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Shadow of the alarm manager; the snooze tests read the scheduled alarms' intervals and
     * operations from it.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Delivers a push message as the GCM stand-in does and returns its notification. */
    private Notification push(String... keyValues) {
        // Every payload carries the same "from" extra next to the caller's pairs.
        Intent intent = new Intent(app, MyGcmListenerService.class).putExtra("from", "sender");
        // Arguments are read in pairs, key at even index and value after it, so
        // ("type","refill","message","x") gives two extras; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // Flags 0 and start id 1 mimic one system start of the service.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        // The payload must include "message": shown calls equals on it, so a null text would throw
        // rather than wait.
        TestSupport.idleUntil(() -> shown(intent.getStringExtra("message")) != null);
        // Looks the notification up again because the wait's lambda only returns a boolean.
        return shown(intent.getStringExtra("message"));
    }

    /** The notification shown with this text, or null. */
    private Notification shown(String text) {
        // Returns the first notification in the shadow's list whose EXTRA_TEXT matches, so two
        // pushes with the same text are not told apart.
        for (Notification n : notes.getAllNotifications())
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        return null;
    }

    /**
     * Action titles in order; a notification without actions (null array) gives an empty list,
     * which the no-action types rely on.
     */
    private static List<String> actions(Notification n) {
        List<String> out = new ArrayList<>();
        if (n.actions != null) for (Notification.Action a : n.actions) out.add(a.title.toString());
        return out;
    }

    /**
     * Reads the Intent a PendingIntent wraps without sending it, so extras and targets can be
     * checked.
     */
    private static Intent saved(PendingIntent p) {
        return shadowOf(p).getSavedIntent();
    }

    /** Presses a notification's action; returns the notification id its receivers get. */
    private int press(Notification n, String title) throws Exception {
        for (Notification.Action a : n.actions)
            if (a.title.toString().equals(title)) {
                // The "notifid" extra is read before sending; -1 means the action carries none.
                int id = saved(a.actionIntent).getIntExtra("notifid", -1);
                a.actionIntent.send();
                // Runs the main looper so the receiver's work, such as cancelling and scheduling,
                // is done before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return id;
            }
        // Reached only when no action has this title.
        throw new AssertionError("no action " + title);
    }

    /** Fires the snooze alarm and runs the service it starts, as the system would. */
    private void fireSnooze(String text) {
        // Takes the first scheduled alarm; the snooze tests keep only one scheduled at a time.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Firing the alarm only records the service start, so the recorded intent is run by hand
        // below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Waits for the re-posted notification with the same text.
        TestSupport.idleUntil(() -> shown(text) != null);
    }

    @Test
    public void eachTypeShowsItsActionsAndTapRoutesThroughSplash() throws Exception {
        Notification refill = push("type", "refill", "message", "Time to reorder Metformin", "pid", "rx7");
        assertEquals(List.of("Later", "Place Order"), actions(refill));
        // The product id from the payload travels in the tap intent.
        assertEquals("rx7", saved(refill.contentIntent).getStringExtra("pid"));
        assertEquals(List.of("Later", "Book Now"), actions(push("type", "labtest_reminder", "message", "Lipid test due")));
        assertEquals(List.of("Later", "Taken"), actions(push("type", "medicine_reminder", "message", "Take Metformin 500")));
        // Types with no buttons still pass their type through the tap intent.
        for (String type : new String[]{"health_coach", "refer_earn"}) {
            Notification n = push("type", type, "message", "Hello from " + type);
            assertEquals(List.of(), actions(n));
            assertEquals(type, saved(n.contentIntent).getStringExtra("type"));
        }
        // rate_app opens the store page directly through the intent's data.
        assertEquals("market://details?id=com.hx.app", saved(push("type", "rate_app", "message", "Rate us").contentIntent).getDataString());
        // A news message routes without a type extra.
        assertFalse(saved(push("type", "news", "message", "New feature").contentIntent).hasExtra("type"));

        // The image URL points at the test server, so a set EXTRA_PICTURE means the image was
        // fetched and decoded.
        Notification record = push("type", "health_record", "message", "Read this", "title", "Lipids", "pid", "p2",
                "img_url", SERVER + "/img/post-lipid.png");
        assertNotNull(record.extras.get(Notification.EXTRA_PICTURE));
        // A tap opens the splash screen, which routes the message to the post it names.
        Intent tap = saved(record.contentIntent);
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        // The tap intent is replayed through the splash screen, which must open PostView.
        Activity post = TestSupport.follow(TestSupport.launch(SplashScreen.class, tap), PostView.class);
        TestSupport.idleUntil(() -> {
            // text throws AssertionError until the post body is laid out, so it is caught and the
            // wait goes on.
            try {
                return TestSupport.text(post, "Reading your lipid profile") != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    @Test
    public void messageWithItsOwnNumberShowsUnderIt() {
        // The number arrives as the string "4321" and becomes notification id 4321.
        push("type", "news", "message", "New feature", "random_number", "4321");   // payload values come as strings
        assertNotNull(notes.getNotification(4321));
    }

    @Test
    public void laterHidesAndSchedulesRepostThenTakenCancelsBoth() throws Exception {
        int id = press(push("type", "medicine_reminder", "message", "Take Metformin 500"), "Later");
        // Later removes the notification under the id its receiver was given.
        assertNull(notes.getNotification(id));
        assertEquals("Next reminder in 10 mins", ShadowToast.getTextOfLatestToast());
        // The medicine reminder snoozes for 10 × 60 × 1000 = 600000 ms.
        assertEquals(10 * 60 * 1000, alarms.getScheduledAlarms().get(0).interval);

        fireSnooze("Take Metformin 500");
        // Taken is pressed on the re-posted notification, which keeps the same id.
        press(notes.getNotification(id), "Taken");
        assertNull(notes.getNotification(id));
        // Taken also drops the pending snooze alarm.
        assertEquals(List.of(), alarms.getScheduledAlarms());
    }

    @Test
    public void alarmRepostsTheReminderUnderItsIdWithItsActions() throws Exception {
        int id = press(push("type", "refill", "message", "Time to reorder Metformin", "pid", "rx7"), "Later");
        fireSnooze("Time to reorder Metformin");
        Notification again = notes.getNotification(id);
        // The re-post keeps the refill type's buttons and its product id.
        assertEquals(List.of("Later", "Place Order"), actions(again));
        assertEquals("rx7", saved(again.contentIntent).getStringExtra("pid"));
    }

    @Test
    public void laterDelayFollowsTypeAndTheLatestSnoozeWins() throws Exception {
        press(push("type", "labtest_reminder", "message", "Lipid test due"), "Later");
        // A lab test snoozes for 24 h, 86400000 ms.
        assertEquals(24 * 60 * 60 * 1000, alarms.getScheduledAlarms().get(0).interval);
        press(push("type", "refill", "message", "Time to reorder Metformin", "pid", "rx7"), "Later");
        // A second Later replaces the first alarm instead of adding one, so exactly one remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The refill delay is 6 h, 21600000 ms, and the alarm now carries the refill message.
        assertEquals(6 * 60 * 60 * 1000, alarms.getScheduledAlarms().get(0).interval);
        assertEquals("Time to reorder Metformin", saved(alarms.getScheduledAlarms().get(0).operation).getStringExtra("message"));
    }

    @Test
    public void mainActivityRegistersThePushToken() throws Exception {
        // Signing in must land on MainActivity, which starts the registration service among
        // others.
        assertEquals(MainActivity.class, TestSupport.signIn("9876511001").getClass());
        Intent started;
        // Other services started during sign-in are skipped until the registration service's
        // intent is found.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        // The stored registration id must equal the token InstanceID returns for the same sender
        // and scope.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null), PreferenceUtils.getRegID(app));
    }

    @Test
    public void tokenRefusedWithoutSessionLeavesSentFlagOff() {
        // A one-element array lets the anonymous receiver set a flag the test can read.
        boolean[] done = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        // Started without signing in, so there is no session for the server call.
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> done[0]);
        // Defaulting to true means the check passes only when false was actually stored, not when
        // the key is missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
    }
}
