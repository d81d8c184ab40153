// Stand-in for Google Play services' GcmPubSub (play-services-gcm): topic subscriptions are recorded on the device
// (SharedPreferences "gcm_pubsub", topic -> token) instead of being sent to Google's servers.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final SharedPreferences mPrefs;

    private GcmPubSub(Context context) {
        mPrefs = context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        mPrefs.edit().putString(topic, registrationToken).commit();
    }
}
