// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost.
package com.obsatro.navapp;

import android.content.Context;

public interface NavAppClient {

    Routeable makeRouteable(double latitude, double longitude);

    TripManager getTripManager();

    void close();

    class Factory {
        /** Connects to the navigation app on this device. */
        public static NavAppClient make(Context context, ErrorCallback errorCallback) {
            return new NavAppHost(context);
        }
    }
}
