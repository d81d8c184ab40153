// Stand-in for Google Play services' InstanceIDListenerService (play-services-iid): the service told when the
// install's token must be refreshed. Here whoever plays the device calls onTokenRefresh on the service.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
