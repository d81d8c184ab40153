/*
 * Obtains a GCM registration token on a worker thread, reports it to the server when it differs
 * from the stored one, and subscribes it to the global topic. onHandleIntent records success or
 * failure under SENT_TOKEN_TO_SERVER in the default shared preferences. It then always broadcasts
 * REGISTRATION_COMPLETE locally so that waiting components can react.
 */
package com.calravo.mobiledatasuite;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    /**
     * subscribeTopics prefixes each entry with "/topics/", so this entry becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService(){
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceid = InstanceID.getInstance(this);
            // getToken blocks on network access; IntentService runs this off the main thread.
            String token = instanceid.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "Registration token received");
            // The server is updated before the topic subscription, and a failure in either one
            // lands in the catch and records false.
            sendRegistrationToServer(token);
            subscribeTopics(token);
            // no errors, so store that the registration succeeded.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // leave a false value in the shared preferences key, the registration did not complete.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // let other activities/services know that registration has finished.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // Sent after both outcomes, so listeners learn the attempt ended but must read the
        // preference to know whether it succeeded.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token)
    {

        DB_Provisioner db = new DB_Provisioner(this);
        String Gtoken=db.GetGCMRegistrationKey();

        // Logs only whether each token is null, never its value.
        Log.v(TAG,"T1:" + (token == null ? "none" : "present"));
        Log.v(TAG,"T2:" + (Gtoken == null ? "none" : "present"));

        // Only a changed token is sent, and the stored key is updated after the request is issued,
        // so an unchanged token causes no server call.
        if(Gtoken.equals(token)==false){
            String s=db.SelectDeviceID();
            Communicator_DeviceGCMRegistration rp = new Communicator_DeviceGCMRegistration(this);
            rp.SendSynchRequest(s, token);
            db.UpdatGCMRegistration(token);
        }
        db.close();

    }
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
