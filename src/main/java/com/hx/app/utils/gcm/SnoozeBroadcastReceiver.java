/*
 * Handles the Later action by hiding the notification and scheduling its repost. It cancels the
 * shown notification, saves its id as "random_number" in the extras and picks a delay by type: 10
 * minutes for medicine_reminder, 6 hours for refill, 1 day for labtest_reminder and 15 minutes
 * otherwise. It shows a toast with that delay, then replaces the repeating alarm that starts
 * GcmIntentService, which reposts under the same id. The extras must hold a "type" string, since
 * every check calls equals on it.
 */
package com.hx.app.utils.gcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SnoozeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intents) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(intents.getIntExtra("notifid", 0));
        Bundle data = intents.getExtras();
        // Stored with putInt because GcmIntentService reads it back with getInt; reusing the id
        // keeps later snooze and dismiss broadcasts aimed at the right notification.
        data.putInt("random_number", intents.getIntExtra("notifid", 0));
        long time;
        if(data.getString("type").equals("medicine_reminder")) {
            time = System.currentTimeMillis() + 10 * 60 * 1000;
            Toast.makeText(context, "Next reminder in 10 mins", Toast.LENGTH_LONG).show();
        } else if(data.getString("type").equals("refill")) {
            // 6 * 60 * 60 * 1000 = 21,600,000 ms; even the one-day value, 86,400,000, fits in an
            // int before it is added to the long time.
            time = System.currentTimeMillis() + 6 * 60 * 60 * 1000;
            Toast.makeText(context, "Next reminder in 6 hours", Toast.LENGTH_LONG).show();
        } else if(data.getString("type").equals("labtest_reminder")) {
            time = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            Toast.makeText(context, "Next reminder in 1 day", Toast.LENGTH_LONG).show();
        } else {
            time = System.currentTimeMillis() + 15 * 60 * 1000;
            Toast.makeText(context, "Next reminder in 15 mins", Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(context, GcmIntentService.class);
        intent.putExtras(data);
        // FLAG_UPDATE_CURRENT puts this reminder's extras into the existing PendingIntent, so the
        // alarm reposts the reminder snoozed last.
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first clears whatever schedule the shared request code 0 alarm had before the
        // new one is set.
        alarmManager.cancel(pintent);
        if(data.getString("type").equals("medicine_reminder")) {
            // RTC counts in wall-clock time and does not wake the device, and each repeat interval
            // equals the first delay.
            alarmManager.setRepeating(AlarmManager.RTC, time, 10 * 60 * 1000, pintent);
        } else if(data.getString("type").equals("refill")) {
            alarmManager.setRepeating(AlarmManager.RTC, time, 6 * 60 * 60 * 1000, pintent);
        } else if(data.getString("type").equals("labtest_reminder")) {
            alarmManager.setRepeating(AlarmManager.RTC, time, 24 * 60 * 60 * 1000, pintent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC, time, 15 * 60 * 1000, pintent);
        }
    }
}
