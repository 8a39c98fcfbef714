package com.hx.app.utils.Chats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Signalled by MyService.onDestroy: starts the chat service again so the XMPP connection stays up.
 */
public class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MyService.class));
    }
}
