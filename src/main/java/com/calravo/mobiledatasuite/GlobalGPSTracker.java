package com.calravo.mobiledatasuite;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A started service that listens for location updates and sends at most one fix per interval
 * through Communication_GPS.
 */
public class GlobalGPSTracker extends Service {

    GlobalLocationListener GPSTracker;

    /**
     * Stops the previous listener first, so repeated start commands never leave two listeners
     * registered.
     */
    public void StartGPS()
    {
        if(GPSTracker!= null) {
            Stop();
        }
        Log.v("GPS","Starting GPS");
        GPSTracker = new GlobalLocationListener(getBaseContext());
        GPSTracker.Start();
    }

    public GlobalGPSTracker() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("GPS","Start GPS Service");
        StartGPS();
        // START_STICKY lets the system recreate the service after it is killed. onStartCommand
        // then runs again and restarts GPS.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * GPSTracker must be set, so this must be called after StartGPS.
     */
    public void Stop(){
        GPSTracker.Stop();
    }

    class GlobalLocationListener implements LocationListener {

        Context thisContext;
        LocationManager locationManager;
        clsDeviceGroupSetup dgs = new clsDeviceGroupSetup();
        /**
         * The clock starts when the listener is created, so the first fix is sent only once
         * MinGPSTimeBetweenIntervals minutes have passed.
         */
        Calendar tLastRunTime = Calendar.getInstance();

        public GlobalLocationListener(Context con)
        {
            thisContext = con;
        }

        public void Start(){
            DB_DeviceGroupSetup GPSsetup = new DB_DeviceGroupSetup(thisContext);
            dgs = GPSsetup.GetData();
            GPSsetup.close();
            // Overrides the stored setup: 10 minutes between sent fixes and 1 metre minimum
            // movement.
            dgs.MinGPSTimeBetweenIntervals = 10;
            dgs.MinGPSDistanceBetweenIntervals = 1;

            try {
                if (locationManager == null)
                    locationManager = (LocationManager) thisContext.getSystemService(Context.LOCATION_SERVICE);

                boolean isGPS_enabled = false;
                boolean isNetwork_enabled = false;

                // getting GPS and network status from location manager
                try{
                    isGPS_enabled
                            = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }catch (Exception ex){}
                try{
                    isNetwork_enabled
                            = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }catch (Exception ex){}

                Log.v("GPS","Time Interval: "+60000+"ms");
                Log.v("GPS","Dist Interval: "+Integer.toString(dgs.MinGPSDistanceBetweenIntervals));

                if (isGPS_enabled){
                    Log.v("GPS","GPS NETWORK");
                }
                if (isNetwork_enabled){
                    Log.v("GPS","NETWORK NETWORK");
                }

                if (isNetwork_enabled) {
                    // Both providers can be registered on this same listener. They are polled
                    // every 60000 ms, and onLocationChanged throttles the combined stream to one
                    // send per 10 minutes.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,//every 1 minute
                            dgs.MinGPSDistanceBetweenIntervals,this);
                }

                if (isGPS_enabled) {
                    Log.v("GPS","Time Interval: "+60000+"ms");
                    Log.v("GPS","Dist Interval: "+Integer.toString(dgs.MinGPSDistanceBetweenIntervals));

                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            60000,//every 1 minute
                            dgs.MinGPSDistanceBetweenIntervals, this);
                }

                // With no provider enabled, only the listener unregisters; the service keeps
                // running.
                if(!isNetwork_enabled && !isGPS_enabled) {
                    Log.v("GPS","GPS not enabled. stopping service");
                    // This resolves to the listener's own Stop, not the service's.
                    Stop();
                }

            }
            catch (Exception e){
                Log.v("GPS","Error starting gps listener "+e.getMessage());
            }

        }

        public void Stop() {
            try {
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }

            } catch (Exception e) {
                Log.v("GPS","Error stopping gps from listening"+e.getMessage());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            Calendar tNewTime = Calendar.getInstance();
            long diff = tNewTime.getTimeInMillis()-tLastRunTime.getTimeInMillis();
            // minutes since the last sent location
            int timeDiff = (int) ((diff / 1000) / 60);

            Log.v("GPS","location update");
            if(timeDiff >= dgs.MinGPSTimeBetweenIntervals) {

                // Stays empty when no user is signed in or the lookup fails; the fix is still
                // sent.
                String SignInId = "";
                try {
                    DB_SignIn SI = new DB_SignIn(thisContext);
                    if(SI.CheckIfUserSignedIn()){
                        SignInId = SI.GetUserSignInID();
                    }
                    SI.close();
                }
                catch (Exception ex){
                    Log.v("GPS",ex.toString());
                }

                GregorianCalendar cal = new GregorianCalendar();
                // The raw offset excludes daylight saving. It shifts the UTC fix time to local
                // standard time; for example, UTC+2 adds 7,200,000 ms.
                long offset = cal.getTimeZone().getRawOffset();

                long gpstime = location.getTime() + offset;
                Log.v("GPS","GMT OFFSET "+Integer.toString((int) offset));
                Log.v("GPS","TIMESTAMP "+Long.toString(location.getTime()));
                Log.v("GPS","TIMESTAMP "+Long.toString(gpstime));

                Log.v("GPS","SENDING");
                clsGPSData thisData = new clsGPSData("",
                        Long.toString(gpstime),
                        Long.toString(tNewTime.getTimeInMillis()),
                        location.getLongitude(),
                        location.getLatitude(),
                        location.getBearing(),
                        location.getAltitude(),
                        location.getSpeed(),
                        SignInId);

                Communication_GPS TheCommGPS = new Communication_GPS(getBaseContext());
                TheCommGPS.SendSynchRequest(thisData.toJson(),thisData);
                // The timer only moves when a fix is sent, so skipped fixes do not push the next
                // send later.
                tLastRunTime = tNewTime;
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {
            Log.v("GPS","Provider "+s+" started");
        }

        @Override
        public void onProviderDisabled(String s) {
            Log.v("GPS","Provider "+s+" stopped");
        }
    }

}
