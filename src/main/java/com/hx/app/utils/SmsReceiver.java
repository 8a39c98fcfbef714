package com.hx.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the one-time password from an incoming SMS and hands it to login_code through the local
 * broadcast "AddedItem", whose "message" extra is the bare code that login_code types in and sends.
 */
public class SmsReceiver extends BroadcastReceiver {

    // A standalone run of 4 to 6 digits; longer runs such as phone numbers do not match.
    private static final Pattern OTP = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long message arrives in several parts: join them before looking for the code.
        StringBuilder body = new StringBuilder();
        // Read from the raw pdus, as Telephony.Sms.Intents needs API 19 and the app starts at 16.
        for (Object pdu : (Object[]) intent.getSerializableExtra("pdus")) {
            SmsMessage sms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"))
                    : SmsMessage.createFromPdu((byte[]) pdu);
            body.append(sms.getMessageBody());
        }

        Matcher matcher = OTP.matcher(body);
        if (matcher.find()) {
            Intent otp = new Intent("AddedItem");
            otp.putExtra("message", matcher.group());
            LocalBroadcastManager.getInstance(context).sendBroadcast(otp);
        }
    }
}
