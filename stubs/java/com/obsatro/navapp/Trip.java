// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost.
package com.obsatro.navapp;

import java.util.List;

/** A planned trip: waypoints in order, then the destination. */
public interface Trip {

    interface Listener {
        /** The active trip, or null when none is. */
        void onTripActive(Trip trip);
    }

    interface PlanListener {
        void onTripPlanResult(Trip trip, PlanResult result);
    }

    interface ProgressListener {
        /** eta: arrival time at the destination in seconds since 1970 (UTC); distance: metres to go. */
        void onTripProgress(Trip trip, long eta, int distanceInMetres);

        void onTripArrival(Trip trip);
    }

    interface InfoListener {
        void onError(RequestError error);

        void onInfo(Trip trip, List<RouteableInfo> info);
    }

    enum PlanResult { PLAN_OK }

    enum RequestError { TRIP_NOT_ACTIVE }
}
