/*
 * Cancels a reminder's notification and its repeating repost alarm when that notification's delete
 * intent or its Taken action fires.
 */
package com.hx.app.utils.gcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DismissBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intents) {
        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notifid falls back to 0.
        mNM.cancel(intents.getIntExtra("notifid", 0));
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Bundle data = intents.getExtras();
        data.putInt("random_number", intents.getIntExtra("notifid", 0));
        Intent intent = new Intent(context, GcmIntentService.class);
        intent.putExtras(data);
        // Alarm matching ignores extras, so this only has to agree with SnoozeBroadcastReceiver on
        // the target service and request code 0 to cancel the alarm it set.
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
        alarmManager.cancel(pintent);
    }
}
