// Stand-in for the navigation app on the device, the host behind the com.obsatro.navapp client API. It plans a trip
// from the last GPS fix (or from the first stop when there is none) through the waypoints to the destination, at a
// steady 50 km/h along straight legs, and drives it on the main looper: progress at the start, then arrival at each
// waypoint and at the destination when its time comes.
package com.obsatro.navapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.obsatro.navapp.internals.DataObjectInvocationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NavAppHost implements NavAppClient, TripManager {

    /** Client API level of the data objects made here; nested data objects are kept as JSON. */
    private static final int API_LEVEL = 1;
    private static final double METRES_PER_SECOND = 50 / 3.6;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Trip.ProgressListener> mProgressListeners = new ArrayList<Trip.ProgressListener>();
    private final List<Trip.InfoListener> mArrivalListeners = new ArrayList<Trip.InfoListener>();
    private Trip mTrip;
    private List<Routeable> mStops;
    private float[] mDistances;
    private long[] mEtas;

    NavAppHost(Context context) {
        mContext = context;
    }

    public Routeable makeRouteable(double latitude, double longitude) {
        DataObjectInvocationHandler data = new DataObjectInvocationHandler(Routeable.class, API_LEVEL);
        data.setter("getLatitude", latitude);
        data.setter("getLongitude", longitude);
        data.setter("getAddress", latitude + "," + longitude);
        return (Routeable) data.createProxyInstance();
    }

    public TripManager getTripManager() {
        return this;
    }

    public void close() {
        mHandler.removeCallbacksAndMessages(null);
        mProgressListeners.clear();
        mArrivalListeners.clear();
    }

    public void planTrip(Routeable destination, Trip.PlanListener listener) {
        planTrip(destination, null, listener);
    }

    public void planTrip(Routeable destination, List<Routeable> waypoints, Trip.PlanListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        final Trip trip = new Trip() { };
        mTrip = trip;
        mStops = new ArrayList<Routeable>();
        if (waypoints != null) {
            mStops.addAll(waypoints);
        }
        mStops.add(destination);
        final long start = System.currentTimeMillis() / 1000;
        measure(start);
        listener.onTripPlanResult(trip, Trip.PlanResult.PLAN_OK);

        final int last = mStops.size() - 1;
        mHandler.post(new Runnable() {
            public void run() {
                for (Trip.ProgressListener l : new ArrayList<Trip.ProgressListener>(mProgressListeners)) {
                    l.onTripProgress(trip, mEtas[last], (int) mDistances[last]);
                }
            }
        });
        for (int i = 0; i < last; i++) {
            final int stop = i;
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    for (Trip.InfoListener l : new ArrayList<Trip.InfoListener>(mArrivalListeners)) {
                        l.onInfo(trip, Collections.singletonList(info(stop)));
                    }
                }
            }, (mEtas[i] - start) * 1000);
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mTrip = null;
                for (Trip.ProgressListener l : new ArrayList<Trip.ProgressListener>(mProgressListeners)) {
                    l.onTripArrival(trip);
                }
            }
        }, (mEtas[last] - start) * 1000);
    }

    public void getActiveTrip(Trip.Listener listener) {
        listener.onTripActive(mTrip);
    }

    public void registerTripProgressListener(Trip.ProgressListener listener) {
        mProgressListeners.add(listener);
    }

    public void unregisterTripProgressListener(Trip.ProgressListener listener) {
        mProgressListeners.remove(listener);
    }

    /** Told at once of the ETAs of the trip's waypoints; they do not change on this steady drive. */
    public void registerWaypointsEtaChangeListener(Trip trip, Trip.InfoListener listener) {
        if (trip == null || trip != mTrip) {
            listener.onError(Trip.RequestError.TRIP_NOT_ACTIVE);
            return;
        }
        List<RouteableInfo> info = new ArrayList<RouteableInfo>();
        for (int i = 0; i < mStops.size() - 1; i++) {
            info.add(info(i));
        }
        listener.onInfo(trip, info);
    }

    public void unregisterWaypointsEtaChangeListener(Trip.InfoListener listener) {
    }

    public void registerWaypointsArrivalListener(Trip.InfoListener listener) {
        mArrivalListeners.add(listener);
    }

    public void unregisterWaypointsArrivalListener(Trip.InfoListener listener) {
        mArrivalListeners.remove(listener);
    }

    /** Metres along the trip and arrival time (seconds since 1970) at each stop. */
    private void measure(long now) {
        Location here = null;
        try {
            here = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // no fix without the location permission
        }
        double lat = here != null ? here.getLatitude() : mStops.get(0).getLatitude();
        double lon = here != null ? here.getLongitude() : mStops.get(0).getLongitude();
        mDistances = new float[mStops.size()];
        mEtas = new long[mStops.size()];
        float[] leg = new float[1];
        float total = 0;
        for (int i = 0; i < mStops.size(); i++) {
            Routeable stop = mStops.get(i);
            Location.distanceBetween(lat, lon, stop.getLatitude(), stop.getLongitude(), leg);
            total += leg[0];
            mDistances[i] = total;
            mEtas[i] = now + (long) (total / METRES_PER_SECOND);
            lat = stop.getLatitude();
            lon = stop.getLongitude();
        }
    }

    private RouteableInfo info(int stop) {
        DataObjectInvocationHandler data = new DataObjectInvocationHandler(RouteableInfo.class, API_LEVEL);
        data.setter("getRouteable", mStops.get(stop));
        data.setter("getAttributeLong", "eta", mEtas[stop]);
        return (RouteableInfo) data.createProxyInstance();
    }
}
