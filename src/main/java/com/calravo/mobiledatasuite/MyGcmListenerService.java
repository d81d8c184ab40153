/*
 * Handles incoming GCM push messages by matching the "message" value against three fixed codes.
 * Each recognised code posts a notification through sendNotification. The codes "upt0002" and
 * "tsk0001" also read the profile and device IDs from DB_Provisioner and pass them to a new
 * Communicator_DataDownloader's SendSynchRequest; the two differ only in the first constructor
 * flag. Any other code, or a missing "message" key, is only logged. Notification IDs come from a
 * per-instance counter, so successive notifications stack instead of replacing each other.
 */
package com.calravo.mobiledatasuite;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    //region [ Fields ]
    private static final String TAG = "RegIntentService";
    /**
     * Next notification ID. It starts at 0 for each service instance and grows by one per
     * notification, so the first three notifications get IDs 0, 1 and 2.
     */
    Integer MessageID=0;
    //endregion [ Fields ]

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // getString returns null when the key is absent. The literal-first equals checks below
        // then all fail, so a null message only gets logged.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if("upt0001".equals(message)){
            sendNotification(message);
        }

        if("upt0002".equals(message)){//Call SyncService
            sendNotification(message);
            //Sync Profile
            Communicator_DataDownloader rt = new Communicator_DataDownloader(getApplicationContext(),true,true);
            DB_Provisioner db = new DB_Provisioner(getApplicationContext());
            // Both IDs are read before close, so the database handle is released before the sync
            // request is started.
            String SYSPID = db.SelectProfileID();
            String DeviceID = db.SelectDeviceID();
            db.close();
            rt.SendSynchRequest(SYSPID, DeviceID);
        }
        if("tsk0001".equals(message)){//Call SyncService
            sendNotification(message);
            // Same path as "upt0002", except that the first constructor flag is false.
            Communicator_DataDownloader rt = new Communicator_DataDownloader(getApplicationContext(),false,true);
            DB_Provisioner db = new DB_Provisioner(getApplicationContext());
            String SYSPID = db.SelectProfileID();
            String DeviceID = db.SelectDeviceID();
            db.close();
            rt.SendSynchRequest(SYSPID, DeviceID);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Intent intent = null;
        intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used once. With
        // CLEAR_TOP, a tap brings MainActivity forward and finishes any activities above it in the
        // task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String txt="Update Message";

        // message must be non-null here because equals is called on it; onMessageReceived only
        // calls this after a literal match.
        if(message.equals("upt0001")){
            txt="Changes have been made to the templates your devices uses. Please UPDATE your templates as soon as possible.";
        }
        if(message.equals("upt0002")){
            txt = "Your Device is Updating 2Data, from a server Request";
        }
        if(message.equals("tsk0001")){
            txt = "New Task assigned to device";
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_icon)
                .setContentTitle("2Data")
                .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(txt))
                .setContentText(txt)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is posted with the current counter value, and the counter is
        // incremented afterwards, so the next notification gets a new ID.
        notificationManager.notify(MessageID, notificationBuilder.build());
        MessageID+=1;
    }
}
