// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost.
package com.obsatro.navapp;

public interface ErrorCallback {
    void onError(NavAppError error);
}
