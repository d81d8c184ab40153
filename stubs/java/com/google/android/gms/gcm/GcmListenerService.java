// Stand-in for Google Play services' GcmListenerService (play-services-gcm): the service the device's Play services
// hand push messages to. Here whoever plays the device calls onMessageReceived on the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** A push message from the sender, its data as key/value pairs. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
