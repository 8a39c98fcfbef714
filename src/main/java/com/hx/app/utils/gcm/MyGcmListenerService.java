/*
 * Turns each incoming GCM push payload into a system notification. onMessageReceived logs the
 * sender, message and type and passes the bundle to sendNotification, which picks a notification
 * id, builds a notification by type and posts it under that id. The refill, reminder and fallback
 * branches match GcmIntentService, with snooze and dismiss broadcasts that carry the payload plus
 * "notifid"; a snooze later reposts through GcmIntentService rather than through this class. This
 * class adds a health_record variant that downloads a big picture, plus health_coach, refer_earn
 * and rate_app variants, the last opening the app's store page.
 */
package com.hx.app.utils.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.hx.app.R;
import com.hx.app.activity.Login.SplashScreen;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

/**
 * Google Play services' GCM client calls onMessageReceived for each downstream message delivered
 * to the app.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        // The type is logged under the same "Message: " label as the message text.
        Log.d(TAG, "Message: " + data.getString("type"));
        sendNotification(data);
    }

    /**
     * Create and show a notification for the received GCM message.
     *
     * @param data GCM message received.
     */
    private void sendNotification(Bundle data) {

        String msg = data.getString("message");
        // Every branch compares type with equals, so the payload must carry a "type" string.
        String type = data.getString("type");
        int notifId;
        // If the payload carries random_number (GCM hands every value over as a string), that id
        // is reused. Otherwise the id is random in 1000..9998, since nextInt(8999) yields 0..8998.
        if (data.containsKey("random_number")) {
            // A value that is not a decimal integer throws NumberFormatException here.
            notifId = Integer.parseInt(data.getString("random_number"));
        } else {
            Random random = new Random();
            notifId = random.nextInt(8999) + 1000;
        }
        // Each branch, the last else included, assigns the builder, so it is set before build is
        // called.
        NotificationCompat.Builder mBuilder = null;
        if(type.equals("refill")) {
            Intent snoozeIntent = new Intent(this, SnoozeBroadcastReceiver.class);
            // The whole payload goes along so SnoozeBroadcastReceiver can pick its interval by
            // type and hand the extras on to GcmIntentService.
            snoozeIntent.putExtras(data);
            snoozeIntent.putExtra("notifid", notifId);
            // notifId as request code keeps these PendingIntents apart from those of other
            // notifications; FLAG_ONE_SHOT allows a single send.
            PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(this, notifId, snoozeIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent dismissIntent = new Intent(this, DismissBroadcastReceiver.class);
            dismissIntent.putExtras(data);
            dismissIntent.putExtra("notifid", notifId);
            PendingIntent pendingIntentdismiss = PendingIntent.getBroadcast(this, notifId, dismissIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent refillIntent = new Intent(this, SplashScreen.class);
            refillIntent.putExtra("type", type);
            // The refill screen receives the product id under "pid".
            refillIntent.putExtra("pid", data.getString("pid"));
            refillIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, refillIntent, PendingIntent.FLAG_ONE_SHOT);
            // Tap and Place Order share one PendingIntent; Later snoozes, and swiping away sends
            // the dismiss broadcast.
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
            // The expanded view takes its title from "title" and its summary from "message", while
            // the collapsed view keeps "Aermed" and msg.
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setBigContentTitle(data.getString("title"));
            notiStyle.setSummaryText(data.getString("message"));
            Bitmap remote_picture = null;

            // The image is fetched synchronously from img_url, and try-with-resources closes the
            // stream whatever the outcome.
            try (InputStream picture = (InputStream) new URL(data.getString("img_url")).getContent()) {
                remote_picture = BitmapFactory.decodeStream(picture);
                notiStyle.bigPicture(remote_picture);
            } catch (IOException e) {
                Log.e("notification", "error - "+data.getString("img_url"));
                e.printStackTrace();
            }
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("type", type);
            // The pid value is passed on under the key "uid".
            intent.putExtra("uid", data.getString("pid"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            // Health records get no snooze or dismiss handling, only the tap action.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Health record with picture
            mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(notiStyle).
                    setSound(defaultSoundUri).setContentIntent(pendingIntent);
        }else if(type.equals("health_coach")){
            Intent intent = new Intent(this, SplashScreen.class);
            // The type extra is a fixed literal equal to the matched type.
            intent.putExtra("type", "health_coach");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Health coach
            mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri).setContentIntent(pendingIntent);

        }else if(type.equals("refer_earn")){
            // Refer-and-earn, like health_coach, only opens the splash screen with its type set.
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("type", "refer_earn");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Refer and earn
            mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri).setContentIntent(pendingIntent);

        }else if(type.equals("rate_app")){
            // The market: scheme asks the device's store app for this package's listing page.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY drops the store activity from the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            // Tapping opens the store page instead of the app; the request code still comes from
            // notifId.
            PendingIntent pendingIntentMarket = PendingIntent.getActivity(this, notifId, myAppLinkToMarket, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            //Opens the app's store page
            mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.notif_icon).
                    setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).
                    setContentTitle("Aermed").
                    setContentText(msg).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                    setSound(defaultSoundUri).setContentIntent(pendingIntentMarket);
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
            // Only medicine reminders pass their type on and get Later plus Taken; Taken sends the
            // dismiss broadcast, which cancels the notification and the snooze alarm.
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
        // Posting under notifId replaces any notification already shown with that id.
        mNotificationManager.notify(notifId, mBuilder.build());
    }
}
