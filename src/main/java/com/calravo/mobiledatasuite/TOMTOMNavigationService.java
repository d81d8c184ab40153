/*
 * Connects this app's trips to an on-device navigation app through NavAppClient, but only when the
 * device maker name contains "tomtom". The constructor probes for a client and sets bHasTomTOM and
 * mNavappClient, which gate every later call, so PlanTripToTomTOM does nothing unless the probe
 * succeeded. A planned trip reports progress, per-waypoint ETAs and arrivals upstream through
 * Communicator_TripInfo, with DB_Tasks supplying the waypoint id for each position. Order matters:
 * the progress listener is registered after planning, registers the ETA-change and arrival
 * listeners on its first callback, and unregisters all three when the trip arrives.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.RouteableInfo;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TOMTOMNavigationService {

    /**
     * Null unless the factory call in IsTOMTOM returned a client; it is only dereferenced inside
     * PlanTripToTomTOM, after the bHasTomTOM check.
     */
    NavAppClient mNavappClient;
    Context thisContext;
    /**
     * Becomes true only after a successful probe, and the error callback can clear it again;
     * PlanTripToTomTOM does nothing while it is false.
     */
    boolean bHasTomTOM = false;

    public TOMTOMNavigationService(Context cx){
        thisContext = cx;
        bHasTomTOM = false;
        mNavappClient = null;
        Log.v("TOMTOM", "TomTomNavigation start ");
        // Probing in the constructor means the client exists before any planning call.
        IsTOMTOM();
    }

    public void IsTOMTOM(){

        // Case-insensitive substring match on the maker name; on any other device the flag stays
        // false and no client is created.
        if(Build.MANUFACTURER.toLowerCase().contains("tomtom")){

            try {
                // Set before the factory call so that a null result or an exception below can turn
                // it back off.
                bHasTomTOM = true;
                // The error callback is passed in here, so an initialization error reported later
                // also clears the flag.
                mNavappClient = NavAppClient.Factory.make(thisContext, mErrorCallback);
                if(mNavappClient != null){
                    Log.v("TOMTOM", "EXISTS");
                }else{
                    bHasTomTOM = false;
                    Log.v("TOMTOM", "DOES NOT EXIST");
                }
            }catch (Exception e){
                // Any exception from the factory counts as the app being absent, and the client
                // reference is reset so no partly built client is kept.
                bHasTomTOM = false;
                mNavappClient = null;
                Log.v("TOMTOM", "NOT INSTALLED");
            }
        }else {
            Log.v("TOMTOM", "NOT a TOMTOM");
        }

    }

    /**
     * Clears only the flag and leaves mNavappClient as it is; this is enough because
     * PlanTripToTomTOM tests the flag first.
     */
    ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public void onError(NavAppError navAppError) {
            Log.v("TOMTOM", "COUDL NOT INITIALIZE");
            bHasTomTOM = false;
        }
    };

    /**
     * lat/lon is the destination and waypoints are the stops on the way. Task and Action are
     * echoed in every upstream message, and Action also keys the waypoint id lookup.
     */
    public void PlanTripToTomTOM(double lat, double lon, ArrayList<clsWaypoint> waypoints, final String Task, final String Action){

        if(bHasTomTOM){


            // Shared by the listeners below. It starts as routeables built from the caller's
            // waypoints and is later replaced by the routeables the trip itself reports.
            final ArrayList rWaypoints = new ArrayList();
            if(waypoints != null && waypoints.size() > 0){
                for(clsWaypoint _wp : waypoints){
                    rWaypoints.add(mNavappClient.makeRouteable(_wp.Latitude, _wp.Longitude));
                }

            }

            final TripManager mTripManager = mNavappClient.getTripManager();

            final Trip.InfoListener mInfoListener = new Trip.InfoListener() {

                // Per-listener throttle state: the time of the last send and whether the first
                // callback has happened yet.
                Calendar tLastRunTime = Calendar.getInstance();
                boolean hasRun = false;

                @Override
                public void onError(Trip.RequestError requestError) {
                    Log.v("TOMTOM", "ERROR ETA CHANGE LISTENER:"+requestError.toString());
                }

                @Override
                public void onInfo(Trip trip, List<RouteableInfo> list) {

                    // Reload the routeable info on the first run, and do not fire again until several minutes have passed.
                    Calendar current = Calendar.getInstance();
                    // Whole minutes since the last send, reduced modulo 60; for example, 7 elapsed
                    // minutes give 7 and 65 give 5.
                    int minutediff = (int) (((current.getTimeInMillis() - tLastRunTime.getTimeInMillis()) / 1000) / 60) % 60;

                    // The first callback forces a send, because 10 passes the 5-minute test below.
                    // It also swaps rWaypoints for the trip's own routeables, so the arrival
                    // listener compares against what the navigation app reports.
                    if(!hasRun){
                        minutediff = 10;
                        Log.v("TOMTOM","Reinitializing waypoint variable sets for comparisons on arrival");
                        rWaypoints.clear();
                        for(RouteableInfo _ri: list){
                            rWaypoints.add(_ri.getRouteable());
                        }
                    }
                    if(minutediff >= 5){
                        hasRun = true;
                        tLastRunTime = current;
                        DB_Tasks dbTasks = new DB_Tasks(thisContext);
                        int cou = 0;
                        for(RouteableInfo ri : list){
                            // cou is the position of ri in the reported list, so position 0 looks
                            // up the first waypoint id stored for this Action.
                            String _WPId = dbTasks.GetWaypoint(Action, cou);
                            cou+=1;
                            Long sendval = ri.getAttributeLong("eta");
                            // The value sent is the reported eta plus 7200; for example, 1000
                            // becomes 8200.
                            Long updateETA = sendval + (60*60*2);
                            //Send the WAYPOINT ID and the ETA

                            if(updateETA > 0){

                                Communicator_TripInfo goCommunicator = new Communicator_TripInfo(thisContext);

                                goCommunicator.SendSynchRequest(Task,Action,_WPId, Long.toString(updateETA), Integer.toString(0), "WP ETA CHANGE");
                            }
                        }
                        dbTasks.close();
                    }
                }
            };

            final Trip.InfoListener mInfoArrivalListener = new Trip.InfoListener() {
                @Override
                public void onError(Trip.RequestError requestError) {
                    Log.v("TOMTOM", "ERROR WAYPOINT ARRIVAL LISTENER:"+requestError.toString());
                }

                @Override
                public void onInfo(Trip trip, List<RouteableInfo> list) {

                    //Find the actual Waypoint IDs:
                    DB_Tasks dbTasks = new DB_Tasks(thisContext);

                    int cou = 0;
                    // Each reported routeable is checked against every stored one. A match counts
                    // either by equals or, failing that, by exactly equal latitude and longitude.
                    for(RouteableInfo r:list){
                        cou = 0;
                        for(Routeable _r: (ArrayList<Routeable>) rWaypoints){
                            boolean ArrivedAtLocation = false;
                            Log.v("TOMTOM", "AT WP");
                            if(r.getRouteable().equals(_r)){
                                ArrivedAtLocation = true;
                            }else if(r.getRouteable().getLongitude() == _r.getLongitude() && r.getRouteable().getLatitude() == _r.getLatitude()){
                                ArrivedAtLocation = true;

                            }

                            if(ArrivedAtLocation) {
                                Log.v("TOMTOM", "StoredRoute");
                                String _WPId = dbTasks.GetWaypoint(Action, cou);
                                cou += 1;
                                Communicator_TripInfo goCommunicator = new Communicator_TripInfo(thisContext);
                                // Unlike the ETA listener, arrival messages send the reported eta
                                // unchanged.
                                Long sendval = r.getAttributeLong("eta");
                                //Send the WAYPOINT ID and the ETA
                                goCommunicator.SendSynchRequest(Task, Action, _WPId, Long.toString(sendval), Integer.toString(0), "WP ARRIVED");
                                Log.v("TOMTOM", "WP ARRIVED");
                            }
                            cou += 1;
                        }
                    }
                    dbTasks.close();









                }
            };

            final Trip.ProgressListener progressListener = new Trip.ProgressListener() {
                Calendar LastRunTime = Calendar.getInstance();
                boolean hasRun = false;

                @Override
                public void onTripProgress(Trip trip, long l, int i) {

                    Calendar current = Calendar.getInstance();

                    // Same throttle as the ETA listener: whole minutes since the last progress
                    // send, modulo 60.
                    int minutediff = (int) (((current.getTimeInMillis() - LastRunTime.getTimeInMillis()) / 1000) / 60) % 60;

                    // The first progress callback registers the ETA-change listener for this trip
                    // and the waypoint arrival listener, so those start only once progress is
                    // being reported.
                    if(!hasRun){
                        minutediff = 10;

                        mTripManager.registerWaypointsEtaChangeListener(trip, mInfoListener);

                        mTripManager.registerWaypointsArrivalListener(mInfoArrivalListener);
                    }

                    if(minutediff >= 5){
                        String StartStop = "Update";
                        if(!hasRun){
                            StartStop = "Navigation Started";
                        }

                        hasRun = true;

                        LastRunTime = current; //keep track of the last sent progress

                        Communicator_TripInfo goCommunicator = new Communicator_TripInfo(thisContext);



                        // Sends l plus 7200 and i divided by 1000 with integer division (i = 12500
                        // gives "12"). The first send is labelled "Navigation Started" and later
                        // ones "Update".
                        goCommunicator.SendSynchRequest(Task,Action,"", Long.toString(l+(60*60*2)), Integer.toString(i / 1000), StartStop);



                    }
                }

                @Override
                public void onTripArrival(Trip trip) {

                    // Arrival sends a final message with zeroed values and unregisters the ETA,
                    // arrival and progress listeners, so no further messages follow for this trip.
                    Log.d("TOMTOM", "Arrived");
                    Communicator_TripInfo goCommunicator = new Communicator_TripInfo(thisContext);
                    goCommunicator.SendSynchRequest(Task,Action,"", "0", "0", "Arrived");
                    mTripManager.unregisterWaypointsEtaChangeListener(mInfoListener);

                    mTripManager.unregisterWaypointsArrivalListener(mInfoArrivalListener);

                    mTripManager.unregisterTripProgressListener(this);

                }

            };

            // Only logs the result; a plan failure is not reported upstream.
            final Trip.PlanListener planListener = new Trip.PlanListener() {
                @Override
                public void onTripPlanResult(Trip trip, Trip.PlanResult planResult) {
                    // Called when trip planning succeeds, fails, or is canceled.
                    Log.d("TOMTOM", "onTripPlanResult result[" + planResult + "]");

                }
            };

            final Trip.Listener activeListener = new Trip.Listener() {
                @Override
                public void onTripActive(Trip trip) {
                    // Called when all trips are stopped or a specific trip
                    // has become active.
                    Log.d("TOMTOM", "Trip is active");
                }
            };
            // Plans the trip to the destination with rWaypoints as stops, asks for the active
            // trip, then registers the progress listener that brings the other listeners into
            // play.
            Routeable routeable = mNavappClient.makeRouteable(lat, lon);
            if(rWaypoints != null) {
                mTripManager.planTrip(routeable, rWaypoints, planListener);
            }else{
                mTripManager.planTrip(routeable, planListener);
            }
            mTripManager.getActiveTrip(activeListener);
            mTripManager.registerTripProgressListener(progressListener);
        }
    }
}
