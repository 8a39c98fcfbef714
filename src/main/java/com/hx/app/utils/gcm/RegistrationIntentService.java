package com.hx.app.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.hx.app.models.ResponseModel;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * Started by MainActivity. Gets a push token, stores it, sends it to the server with get_regid and
 * then records the outcome under SENT_TOKEN_TO_SERVER and broadcasts REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    // Same placeholder as MainActivity.SENDER_ID, which is an instance field there and not passed
    // in the intent.
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            PreferenceUtils.setRegID(this, token);

            HashMap<String, String> params = new HashMap<>();
            params.put("regid", token);
            // The reply comes on the main thread, after this service may have stopped.
            NetworkUtils.get_regid(this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Dictionary>() {
                @Override
                public void onSuccess(ResponseModel.Response_Dictionary response) {
                    registrationComplete(response.status);
                }

                @Override
                public void onError() {
                    registrationComplete(false);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to get the token", e);
            registrationComplete(false);
        }
    }

    private void registrationComplete(boolean sent) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
