// Stand-in for Google Play services' GoogleApiAvailability (play-services-base) on a device that has Play services.
// Only the members the app calls.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /** Play services are present and up to date on this device. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing the user could fix: no error ever arises here. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
