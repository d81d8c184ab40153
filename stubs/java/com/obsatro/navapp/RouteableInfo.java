// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost. Objects are made by NavAppHost through DataObjectInvocationHandler.
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/** A stop of a trip with keyed attributes, e.g. "eta": arrival time in seconds since 1970 (UTC). */
public interface RouteableInfo extends Data {

    Routeable getRouteable();

    Long getAttributeLong(String key);
}
