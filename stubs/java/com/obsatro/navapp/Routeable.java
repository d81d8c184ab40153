// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost. Objects are made by NavAppHost through DataObjectInvocationHandler.
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

public interface Routeable extends Data {

    double getLatitude();

    double getLongitude();

    String getAddress();
}
