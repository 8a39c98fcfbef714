/*
 * Keeps an XMPP chat connection running as an Android service, logging in with the stored mobile
 * number as username and a fixed password and domain. onCreate and reconnect each fetch the shared
 * MyXMPP instance and call connect on it. Bound clients reach the service through its binder and
 * read xmpp or call getXMPPinstance. Teardown disconnects and sends a broadcast, and removing the
 * app task schedules the service to start again one second later.
 */
package com.hx.app.utils.Chats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.hx.app.utils.PreferenceUtils;

import org.jivesoftware.smack.chat.Chat;

public class MyService extends Service {
    String text = "";
    public MyXMPP xmpp;
    public String USERNAME;
    public static final String PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    public static final String DOMAIN = "chat.example";
    /**
     * Static so isNetworkConnected can use it; assigned only in onCreate, and only when a token is
     * stored.
     */
    public static ConnectivityManager cm;
    public boolean active;
    public Chat chat;
    public static boolean ServerchatCreated = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<MyService>(this);
    }

    /**
     * Re-reads the mobile number on each call, but unlike onCreate it skips the token check and
     * leaves cm unset.
     */
    public void reconnect() {
        USERNAME = PreferenceUtils.getMobile(MyService.this);
        xmpp = MyXMPP.getInstance(MyService.this, DOMAIN, USERNAME, PASSWORD);
        xmpp.connect("onCreate");
        active = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a stored token nothing connects and xmpp stays null.
        if (PreferenceUtils.getToken(MyService.this) != null) {
            USERNAME = PreferenceUtils.getMobile(MyService.this);
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            xmpp = MyXMPP.getInstance(MyService.this, DOMAIN, USERNAME, PASSWORD);
            xmpp.connect("onCreate");
            active = false;
        }
    }
    public MyXMPP getXMPPinstance(){
        return MyXMPP.getInstance(MyService.this, DOMAIN, USERNAME, PASSWORD);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        super.onDestroy();
        // xmpp is null when onCreate found no token.
        if (xmpp != null)
            xmpp.connection.disconnect();
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                EventReceiver.class);
        sendBroadcast(restartServiceIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restart Service using Alarm Manager
        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
        restartServiceIntent.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets this pending start fire once; request code 1 identifies it.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the restart may wait until the device is
        // awake.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    public boolean isNetworkConnected() {
        return cm.getActiveNetworkInfo() != null;
    }
}
