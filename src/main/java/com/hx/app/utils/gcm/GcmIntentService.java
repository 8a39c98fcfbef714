/*
 * Reposts a reminder notification from the extras of an Intent, the path SnoozeBroadcastReceiver's
 * repeating alarm uses. onHandleIntent reads "message" and "type", takes the notification id from
 * "random_number" or picks a random one, then builds a notification whose shape depends on the
 * type. Tapping it opens SplashScreen, and its Later and dismiss or Taken hooks are broadcasts to
 * SnoozeBroadcastReceiver and DismissBroadcastReceiver that carry the whole payload plus the same
 * id under "notifid". Posting under that id is what lets those receivers cancel the right
 * notification afterwards.
 */
package com.hx.app.utils.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.hx.app.R;
import com.hx.app.activity.Login.SplashScreen;

import java.util.Random;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, and stops itself
 * once its queue is empty.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;
    public static final String TAG = "GCM Demo";

    /**
     * The name handed to the superclass names the worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intents) {

        // Every branch calls equals on type, so the extras must hold a "type" string.
        Bundle data = intents.getExtras();
        String msg = data.getString("message");
        String type = data.getString("type");
        int notifId;
        // Here random_number is read with getInt because the snooze and dismiss receivers store it
        // with putInt. Without it, nextInt(8999) gives 0..8998, so the id falls in 1000..9998.
        if (data.containsKey("random_number")) {
            notifId = data.getInt("random_number");
        } else {
            Random random = new Random();
            notifId = random.nextInt(8999) + 1000;
        }

        NotificationCompat.Builder mBuilder;
        if(type.equals("refill")) {
            Intent snoozeIntent = new Intent(this, SnoozeBroadcastReceiver.class);
            // The full payload rides along so the snooze receiver can choose its interval by type
            // and hand the extras back to this service.
            snoozeIntent.putExtras(data);
            snoozeIntent.putExtra("notifid", notifId);
            // Using notifId as request code keeps these PendingIntents apart from other
            // notifications', since equal intents with the same code would share one
            // PendingIntent. FLAG_ONE_SHOT lets each be sent only once.
            PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(this, notifId, snoozeIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent dismissIntent = new Intent(this, DismissBroadcastReceiver.class);
            dismissIntent.putExtras(data);
            dismissIntent.putExtra("notifid", notifId);
            // Dismiss shares the request code with snooze but targets another class, so the two
            // PendingIntents stay distinct.
            PendingIntent pendingIntentdismiss = PendingIntent.getBroadcast(this, notifId, dismissIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent refillIntent = new Intent(this, SplashScreen.class);
            refillIntent.putExtra("type", type);
            // The refill screen receives the product id under "pid".
            refillIntent.putExtra("pid", data.getString("pid"));
            refillIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, refillIntent, PendingIntent.FLAG_ONE_SHOT);
            // Tapping the body and the Place Order action send the same PendingIntent; Later
            // snoozes, and swiping the notification away sends the dismiss broadcast.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //refill notification
            mBuilder=new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri).setContentIntent(pendingIntent).
                    addAction(R.drawable.snooze, "Later", pendingIntentSnooze).
                    setDeleteIntent(pendingIntentdismiss).
                    addAction(R.drawable.reorder_i, "Place Order", pendingIntent);
        } else if (type.equals("labtest_reminder")) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("type", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            Intent snoozeIntent = new Intent(this, SnoozeBroadcastReceiver.class);
            snoozeIntent.putExtras(data);
            snoozeIntent.putExtra("notifid", notifId);
            PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(this, notifId, snoozeIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent dismissIntent = new Intent(this, DismissBroadcastReceiver.class);
            dismissIntent.putExtras(data);
            dismissIntent.putExtra("notifid", notifId);
            PendingIntent pendingIntentdismiss = PendingIntent.getBroadcast(this, notifId, dismissIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Lab test reminder
            mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri).setDeleteIntent(pendingIntentdismiss).setContentIntent(pendingIntent);
            mBuilder.addAction(R.drawable.snooze, "Later", pendingIntentSnooze);
            // Book Now reuses the tap PendingIntent, so both open the splash screen with type
            // labtest_reminder.
            mBuilder.addAction(R.drawable.book, "Book Now", pendingIntent);
        } else if (type.equals("health_record")) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("type", type);
            // The pid value is passed on under the key "uid".
            intent.putExtra("uid", data.getString("pid"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            // Health records get neither snooze nor dismiss handling, only the tap action.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Health record
            mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri).setContentIntent(pendingIntent);
        } else {
            // The fallback builds snooze and dismiss PendingIntents for every remaining type but
            // attaches them only for medicine_reminder.
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent snoozeIntent = new Intent(this, SnoozeBroadcastReceiver.class);
            snoozeIntent.putExtras(data);
            snoozeIntent.putExtra("notifid", notifId);
            PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(this, notifId, snoozeIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent dismissIntent = new Intent(this, DismissBroadcastReceiver.class);
            dismissIntent.putExtras(data);
            dismissIntent.putExtra("notifid", notifId);
            PendingIntent pendingIntentdismiss = PendingIntent.getBroadcast(this, notifId, dismissIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Normal notifications
            mBuilder=new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notif_icon).setContentTitle("Aermed").
                    setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)).
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri);
            // Only medicine reminders pass their type to the splash screen and get Later plus a
            // Taken action; Taken sends the dismiss broadcast, which cancels the notification and
            // the snooze alarm.
            if(type.equals("medicine_reminder")) {
                intent.putExtra("type", type);
                mBuilder.setDeleteIntent(pendingIntentdismiss);
                mBuilder.addAction(R.drawable.snooze, "Later", pendingIntentSnooze);
                mBuilder.addAction(R.drawable.dismiss, "Taken", pendingIntentdismiss);
            }
            // Created after the type extra is set, because a PendingIntent keeps the intent as it
            // stood when it was made.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent);
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under notifId replaces any notification already shown with that id, so a snoozed
        // repost reuses the same slot.
        mNotificationManager.notify(notifId, mBuilder.build());
    }
}
