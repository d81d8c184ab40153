// Stand-in for the client API of the navigation app on the device (package com.obsatro.navapp); the app itself is
// played by NavAppHost.
package com.obsatro.navapp;

import java.util.List;

public interface TripManager {

    void planTrip(Routeable destination, Trip.PlanListener listener);

    void planTrip(Routeable destination, List<Routeable> waypoints, Trip.PlanListener listener);

    void getActiveTrip(Trip.Listener listener);

    void registerTripProgressListener(Trip.ProgressListener listener);

    void unregisterTripProgressListener(Trip.ProgressListener listener);

    void registerWaypointsEtaChangeListener(Trip trip, Trip.InfoListener listener);

    void unregisterWaypointsEtaChangeListener(Trip.InfoListener listener);

    void registerWaypointsArrivalListener(Trip.InfoListener listener);

    void unregisterWaypointsArrivalListener(Trip.InfoListener listener);
}
