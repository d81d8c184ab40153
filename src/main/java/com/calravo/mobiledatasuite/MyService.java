/*
 * Runs a long-lived background service that periodically triggers automatic data upload. onCreate
 * posts an ongoing notification, running as a foreground service on Android O and later. Each
 * onStartCommand restarts a java.util.Timer that first fires after one minute and then every five
 * minutes. Each tick hops to the main thread through a Handler and skips the run if the shared
 * CommonUtils.LastAutoSyncRunTime is within 30 seconds. Otherwise, when the upload header
 * communicator is idle, the auto-sync setting equals 1 and the current network is allowed, it
 * records the sync date and sends the subject and header sync requests. onDestroy cancels the
 * timer.
 */
package com.calravo.mobiledatasuite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
    public static boolean   isServiceRunning = false;
    Timer                   timer;
    TimerTask               timerTask;
    /**
     * Android builds services on the main thread, so this Handler is bound there, and the posted
     * tick bodies run on the main thread rather than the Timer thread.
     */
    private Handler         handler = new Handler();
    /**
     * Holds the last auto-sync setting read from DB_Settings; only the value 1 lets a tick upload.
     */
    Integer                 AutoSync = 0;
    /**
     * Created lazily on the first tick that gets past the time gate, then reused so its isbusy
     * flag persists across ticks.
     */
    Communicator_UploadDataHeader dh = null;
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;
    NotificationChannel notificationChannel;
    static final int NOTIFICATION_ID = 441;
    String NOTIFICATION_CHANNEL_ID = "1";

    @Override
    public void onCreate() {
        super.onCreate();

        // The timestamp is set only if no other code has set it. The first tick, about 60 s later,
        // then finds about 60000 ms elapsed and passes the 30-second gate.
        if(CommonUtils.LastAutoSyncRunTime==null){
            CommonUtils.LastAutoSyncRunTime = Calendar.getInstance();
        }

        try {
            mNotifyManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder starts with no channel; the channel ID is assigned in both branches
            // below before build.
            mBuilder = new NotificationCompat.Builder(this, null);
            mBuilder.setContentTitle("My App")
                    .setContentText("Always running...")
                    .setTicker("Always running...")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{1000})
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setSound(null)
                    .setAutoCancel(false);//Make this notification automatically dismiss when the user touches it -> false.

            // From Android O on, a channel is required, and startForeground keeps the service in
            // the foreground. Below O, the same notification is only posted with ID 1, without
            // foreground status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
                // Configure the notification channel.
                notificationChannel.setDescription("2Data Channel");
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                mNotifyManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                startForeground(1, mBuilder.build());
            }else{
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotifyManager.notify(1, mBuilder.build());
            }
        }catch (Exception ex){}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request, including repeated ones, reaches RunTimer, which replaces any
        // existing timer rather than adding a second one.
        Log.v("AutoSynch", "Service Started");

        RunTimer();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        stoptimertask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is meant to be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //region [Timer Stuff]
    private void RunTimer(){
        // Cancelling first guarantees that only one timer schedules ticks at a time.
        stoptimertask();
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, it starts after 1 minutes, and occurs every five minute.
        timer.schedule(timerTask, 60000, 300000); //
    }

    private void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // Timer.cancel discards the pending scheduled runs and ends the timer thread; a tick
            // already running still finishes.
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {
        // The timer thread only posts to the handler, so the database and communicator calls below
        // run on the main thread.
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {


                        //##################################################
                        //Do Code Here.
                        Log.v("AutoSync", "Started");

                        if(CommonUtils.LastAutoSyncRunTime!=null){
                            //figure out if enough time passed since the last run
                            Long t1=Calendar.getInstance().getTimeInMillis()-CommonUtils.LastAutoSyncRunTime.getTimeInMillis();
                            Log.v("AutoSync","timeout set " + Long.toString(t1));
                            // Example: if the last stamp was 20000 ms ago, t1 is 20000, which is
                            // at most 30000, so the tick returns without restamping. At 60000 ms
                            // it proceeds.
                            if(t1<=30000) {//30 seconds in milliseconds
                                Log.v("AutoSync","not in timeout");
                                return;//Not enough time passed wait for next run.
                            }
                        }
                        // The stamp is set before the busy, setting and network checks, so a tick
                        // later skipped for any of them still counts as a run for the 30-second
                        // gate.
                        CommonUtils.LastAutoSyncRunTime=Calendar.getInstance();

                        //If run is allowed and busy no flag the function can continue
                        if(dh==null){
                            dh = new Communicator_UploadDataHeader(getBaseContext());
                        }
                        Log.v("AutoSync:","Busy: "+ Boolean.valueOf(dh.isbusy));
                        // A busy header communicator skips the whole tick, including the settings
                        // read.
                        if(!dh.isbusy){//Flag is not set to busy. look at run switch
                            DB_Settings se = new DB_Settings(getBaseContext());
                            AutoSync =se.GetAutoSynchState();
                            se.close();
                        Log.v("AutoSync:","Can AutoSync: "+ AutoSync.intValue());
                            if(AutoSync==1){//Auto Sync Switch is On
                                // The network check comes before any database writes, so a tick on
                                // a disallowed network leaves the last-sync date unchanged.
                                boolean bContinue=CheckNetworkAgainstAllowedNetwork();
                                if(bContinue==false){
                                    Log.v("AutoSync:","Not on Allowed Network");
                                    return;
                                }

                                DB_Provisioner dbp = new DB_Provisioner(getBaseContext());
                                // The last auto-sync date is written before either request is
                                // sent, and the connection is closed before the requests start.
                                dbp.UpdateLastAutoSyncDate( CommonUtils.GenerateDateTime());
                                String deviceID = dbp.SelectDeviceID();
                                dbp.close();

                                Log.v("AutoSync", "Executing AutoSync");
                                // The subject request is started before the header request on the
                                // same tick.
                                Communicator_UploadDataSubject d = new Communicator_UploadDataSubject(getBaseContext());
                                d.SendSynchRequest("", deviceID);

                                //Send Data Header To Server for upload
                                dh.SendSynchRequest();
                            }
                        }
                        Log.v("AutoSync", "ended");
                    }
                });
            }
        };
    }
    //endregion

    private boolean CheckNetworkAgainstAllowedNetwork(){
        DB_Settings db = new DB_Settings(this);
        Integer AllowedNetwork = db.GetCommunicationMethod();
        db.close();

        //Check Connectivity
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean bok=false;

            // AllowedNetwork 1 means Wi-Fi, 2 means mobile and 3 means either. For example, 3 with
            // only mobile connected gives true, 1 with only mobile gives false, and any other
            // value gives false.
            if(AllowedNetwork==1 || AllowedNetwork==3){
                if(mWifi != null && mWifi.isConnected()){
                    bok=true;
                }
            }

            if(AllowedNetwork==2 || AllowedNetwork==3){
                if(mMobile != null && mMobile.isConnected()){
                    bok=true;
                }
            }

         return bok;

    }
}
