/*
 * Downloads template data and documents for every locally stored user, reporting progress either
 * through on-screen text views and buttons or through a system notification. SendSynchRequest
 * starts a background task and returns at once. For each user, the task asks the file getter for
 * templates and stores them through DB_Templates when template sync is on. It then starts a
 * Communicator_FileGetter for that user's documents. View changes are posted to the main looper
 * from the background work. A failing file-getter code becomes the task's result string, which
 * onPostExecute checks for the word "server".
 */
package com.calravo.mobiledatasuite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class Communicator_DataDownloader {

    /**
     * Tag for this class's log lines.
     */
    final String LogEntry = "Comms_Data_Synch";
    Context x;
    /**
     * Progress labels: pt1 names the user being fetched, pt2 reports templates done and pt3 the
     * document stage. All three are null when the headless constructor is used.
     */
    TextView pt1,pt2,pt3;
    /**
     * Buttons disabled for the download and re-enabled at the end. Null means there are none to
     * touch.
     */
    Button[] btns;
    /**
     * SynchTemplates decides both whether templates are stored and which file-getter constructor
     * is used. GiveNotification posts a notification per user and also skips the final re-enable,
     * toast and label reset.
     */
    boolean SynchTemplates = true,GiveNotification = false;

    /**
     * Screen constructor: the views are supplied, and the field defaults give template sync on and
     * notifications off.
     */
    public Communicator_DataDownloader(Context c,TextView P1,TextView P2,TextView P3,Button[] B) {
        Log.v(LogEntry, "Setting Context");
        x = c;
        pt1 = P1;
        pt2 = P2;
        pt3 = P3;
        btns = B;
    }

    /**
     * Headless constructor: there are no views or buttons, and the caller chooses template sync
     * and notification.
     */
    public Communicator_DataDownloader(Context c,boolean DwnTemp, boolean NotificationAlert) {
        Log.v(LogEntry, "Setting Context");
        x = c;
        pt1 = null;
        pt2 = null;
        pt3 = null;
        btns = null;
        SynchTemplates = DwnTemp;
        GiveNotification = NotificationAlert;
    }

    /**
     * Nothing here waits; every download and view update happens after this method has returned.
     */
    public void SendSynchRequest(String Profileid,String DeviceID) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Set from the constructor, but doInBackground declares a local of the same name from
             * params[1], and the body uses that local.
             */
            String DeviceID;
            public SendPostReqAsyncTask(String DeviceID)
            {
                this.DeviceID = DeviceID;
            }

            // Views and toasts belong to the main thread; doInBackground hands its touches over
            void OnUi(Runnable r)
            {
                // Creates a new Handler on the main looper for each call. Posts run in order once
                // the main thread is free, so label changes can trail the background steps.
                new Handler(Looper.getMainLooper()).post(r);
            }

            @Override
            protected String doInBackground(String... params) {
                // Stays empty unless a user's template request fails. Each failure overwrites it,
                // so only the last failing user's message is returned.
                String Result = "";
                Communicator_FileGetter_New fg = new Communicator_FileGetter_New(x);
                // Connected once here, then reused for every user's template request in this run.
                fg.connect();
                String UserName = params[0];
                String DeviceID = params[1];
                // The buttons are disabled by a posted runnable, so they can stay clickable
                // briefly after the task starts.
                OnUi(() -> {
                if (btns != null)
                {
                    for (Button b : btns)
                    {
                        b.setEnabled(false);
                    }
                }
                });
                DB_Users users = new DB_Users(x);
                DB_Templates templates = new DB_Templates(x);


                // Users arrive as one string: records are split on ':' and fields on ','. Field 0
                // is the user id used for requests, and fields 1 and 2 are joined for display.
                // Example: "4,A,B:6,C,D" fetches for ids 4 and 6.
                String UserStr = users.GetAllUsers();

                Log.v(LogEntry, "Users: " + UserStr);
                if (UserStr.length() > 0)
                {
                    if (UserStr.contains(":"))
                    {
                        String[] users_collection = UserStr.split(":");
                        for (String u : users_collection)
                        {
                            // Each kept piece must hold at least three fields, since ud[1] and
                            // ud[2] are read below.
                            if (u.length() > 0 && u.contains(","))
                            {
                                String[] ud = u.split(",");
                                // A code of "0" goes with a usable stream. "1" is reported as a
                                // sync already in progress, and any other code becomes an error
                                // message that carries it.
                                String rcode = fg.getFile("Templates",ud[0],DeviceID);
                                InputStream RecordTemplate = fg.ReturnFileInputStream();
                                Log.v(LogEntry, "Downloading Data for:"+ud[1]+ud[2]);
                                if (pt1 != null)
                                {
                                    OnUi(() -> pt1.setText("Downloading Data for:"+ud[1]+" "+ud[2]));
                                }
                                // Both a "0" code and a non-null stream are required. A "0" code
                                // with no stream falls to the error branch and reports code 0.
                                if (rcode.equals("0") && RecordTemplate != null)
                                {

                                    if (SynchTemplates)
                                    {
                                        // Create is called before the stream is captured under the
                                        // numeric user id. ud[0] must parse as an integer or
                                        // parseInt throws.
                                        templates.Create();
                                        templates.CaptureTemplateData(Integer.parseInt(ud[0]), RecordTemplate);
                                        // Closed after each user; the next user calls Create again
                                        // before capturing.
                                        templates.close();
                                        Log.v(LogEntry, ud[1] + ud[2] + " Templates Downloaded"	);
                                        if (pt2 != null)
                                        {
                                            OnUi(() -> pt2.setText(ud[1] +" "+ ud[2] + " Templates Downloaded"));
                                        }
                                        Log.v(LogEntry, ud[1] + ud[2] + " Downloading Documents:");
                                        if (pt3 != null)
                                        {
                                            OnUi(() -> pt3.setText(ud[1] +" "+ ud[2] + ":Downloading Documents:"));
                                        }
                                    }

                                    // The five-argument constructor, with the extra 1, is used
                                    // when templates are synced, and the four-argument one
                                    // otherwise. Either way start() is called and the loop moves
                                    // on without waiting.
                                    if (SynchTemplates)
                                    {
                                        Communicator_FileGetter fdl = new Communicator_FileGetter(x,DeviceID,ud[0],false,1);
                                        fdl.start();
                                    }
                                    else
                                    {
                                        Communicator_FileGetter fdl = new Communicator_FileGetter(x,DeviceID,ud[0],false);
                                        fdl.start();
                                    }

                                    if (GiveNotification)
                                    {
                                        try
                                        {
                                            NotificationCompat.Builder builder =
                                                    new NotificationCompat.Builder(x)
                                                            .setSmallIcon(R.drawable.icn)
                                                            .setContentTitle("Update")
                                                            .setContentText("Mobile Document Suite");

                                            // Every user shares this id, so each notify replaces
                                            // the previous notification and only one is shown.
                                            int NOTIFICATION_ID = 12345;

                                            Intent targetIntent = new Intent(x, HomePage.class);
                                            // Tapping opens HomePage. Request code 0 with
                                            // FLAG_UPDATE_CURRENT reuses one PendingIntent for
                                            // every user.
                                            PendingIntent contentIntent = PendingIntent.getActivity(
                                                    x,
                                                    0,
                                                    targetIntent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT);

                                            builder.setContentIntent(contentIntent);
                                            builder.setDefaults( Notification.DEFAULT_SOUND);

                                            NotificationManager nManager =
                                                    (NotificationManager) x.getSystemService(Context.NOTIFICATION_SERVICE);
                                            nManager.notify(NOTIFICATION_ID, builder.build());
                                        }
                                        catch(Exception Notifex) {
                                            // A notification failure is only logged, and the loop
                                            // carries on with the next user.
                                            Log.v("### NOTIFICATION EXCEPTION ####", Notifex.getStackTrace().toString()+"\r\n"+Notifex.getMessage());
                                        }
                                    }


                                }
                                else
                                {
                                    if (rcode.equals("1"))
                                    {
                                        // Both messages replace any earlier one, so only the most
                                        // recent failure survives.
                                        Result = "Synchronising already in progress";
                                    }
                                    else
                                    {
                                        Result = "Error synching company the error code was: "+rcode;
                                    }

                                }
                            }
                        }
                    }
                    else
                    {
                        // A user string without ':' is handled as one user if it has a comma, and
                        // the same steps run once.
                        if (UserStr.contains(","))
                        {
                            String[] ud = UserStr.split(",");
                            // As in the loop above, rcode and the returned stream decide between
                            // storing and reporting a failure.
                            String rcode = fg.getFile("Templates",ud[0],DeviceID);
                            InputStream RecordTemplate = fg.ReturnFileInputStream();
                            Log.v(LogEntry, "Downloading Data for: "+ud[1] + ud[2] );
                            if (pt1 != null)
                            {
                                OnUi(() -> pt1.setText("Downloading Data for:"+ud[1]+" "+ud[2]));
                            }
                            if (rcode.equals("0") && RecordTemplate != null)
                            {
                                if (SynchTemplates)
                                {
                                    templates.Create();
                                    templates.CaptureTemplateData(Integer.parseInt(ud[0]), RecordTemplate);
                                    templates.close();
                                    Log.v(LogEntry, ud[1] +" "+ ud[2] + "Templates Downloaded"	);
                                    if (pt1 != null)
                                    {
                                        OnUi(() -> pt2.setText(ud[1] + ud[2] + " Templates Downloaded"));
                                    }
                                    Log.v(LogEntry, ud[1] +" "+ ud[2] + " Downloading Documents:");
                                    if (pt1 != null)
                                    {
                                        OnUi(() -> pt3.setText(ud[1] + ud[2] + " Downloading Documents:"));
                                    }
                                }


                                if (SynchTemplates)
                                {
                                    Communicator_FileGetter fdl = new Communicator_FileGetter(x,DeviceID,ud[0],false,1);
                                    fdl.start();
                                }
                                else
                                {
                                    Communicator_FileGetter fdl = new Communicator_FileGetter(x,DeviceID,ud[0],false);
                                    fdl.start();
                                }

                                if (GiveNotification)
                                {
                                    try
                                    {

                                        NotificationCompat.Builder builder =
                                                new NotificationCompat.Builder(x)
                                                        .setSmallIcon(R.drawable.icn)
                                                        .setContentTitle("Update")
                                                        .setContentText("Mobile Document Suite");

                                        int NOTIFICATION_ID = 12345;

                                        Intent targetIntent = new Intent(x, HomePage.class);
                                        PendingIntent contentIntent = PendingIntent.getActivity(
                                                x,
                                                0,
                                                targetIntent,
                                                PendingIntent.FLAG_UPDATE_CURRENT);

                                        builder.setContentIntent(contentIntent);
                                        builder.setDefaults( Notification.DEFAULT_SOUND);

                                        NotificationManager nManager =
                                                (NotificationManager) x.getSystemService(Context.NOTIFICATION_SERVICE);
                                        nManager.notify(NOTIFICATION_ID, builder.build());
                                    }
                                    catch(Exception Notifex) {
                                        Log.v("### NOTIFICATION EXCEPTION ####", Notifex.getStackTrace().toString()+"\r\n"+Notifex.getMessage());
                                    }
                                }



                            }
                            else
                            {
                                if (rcode.equals("1"))
                                {
                                    Result = "Synchronising already in progress";
                                }
                                else
                                {
                                    Result = "Error synching company the error code was: "+rcode;
                                }
                            }
                        }

                    }

                }
                // The clean-up runs only when notifications are off. With GiveNotification set,
                // the buttons stay as they are and no toast appears.
                if (!GiveNotification)
                {
                    // The file getter reference is cleared only on this path.
                    fg = null;
                    OnUi(() -> {
                    if (btns != null)
                    {
                        for (Button b : btns)
                        {
                            b.setEnabled(true);
                        }
                    }
                    // This toast is shown even when Result holds a failure message.
                    Toast.makeText(x, "Data Downloaded!",Toast.LENGTH_LONG).show();
                    if (pt1 != null)
                    {
                        pt1.setText("");
                    }
                    if (pt2 != null)
                    {
                        pt2.setText("");
                    }
                    if (pt3 != null)
                    {
                        pt3.setText("");
                    }
                    });
                }
                // Handed to onPostExecute, which runs on the main thread.
                return Result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The server-down toast and label clearing need the text "server". Of the messages
                // built above, that happens only when the rcode text itself contains the word.
                if (!result.equals("") && result.contains("server"))
                {
                    Toast.makeText(x, "Server down, contact IT.",Toast.LENGTH_LONG).show();
                    if (pt1 != null)
                    {
                        pt1.setText("");
                    }
                    if (pt2 != null)
                    {
                        pt2.setText("");
                    }
                    if (pt3 != null)
                    {
                        pt3.setText("");
                    }
                }

            }

        }

        // The device id goes to the constructor and also, as the second execute argument, to
        // doInBackground.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask(DeviceID);
        Log.v(LogEntry, "Starting Async Call");
        // Queues the task and returns immediately, and no caller receives the result.
        sendPostReqAsyncTask.execute(Profileid,DeviceID);

    }

}
