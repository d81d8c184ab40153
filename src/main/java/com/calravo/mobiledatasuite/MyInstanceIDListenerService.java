package com.calravo.mobiledatasuite;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Service that extends the {@link InstanceIDListenerService} for the purpose
 * of running the {@link RegistrationIntentService} each time the token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "RegIntentService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The callback only hands the refresh to RegistrationIntentService, which fetches the new
        // token and contacts the server on its own worker thread.
        startService(intent);

    }
}
