/*
 * Reports a trip event to the server's ETA handler. SendSynchRequest passes six values (task,
 * action, waypoint, seconds, distance, message) to a local AsyncTask without waiting for it. In
 * the background the task looks up the device ID, stamps the current local time and posts
 * everything as a form. A global uploading flag in clsGlobals, which
 * Communicator_UploadDataSubject also uses, lets only one such upload run at a time. When the flag
 * is already set, the event is dropped.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.google.android.gms.common.util.IOUtils;

public class Communicator_TripInfo {

    Context x;
    final String LogEntry = "Comms_TripUpl";

    public Communicator_TripInfo(Context context){

        Log.v(LogEntry, "Setting Context");
        x = context;
    }

    /**
     * Builds a local-time stamp in the form year/MM/dd HH:mm:ss. Every field except the year is
     * zero-padded to two digits.
     */
    public String GenerateDate() {

        Calendar c = Calendar.getInstance();
        int year= c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // Calendar.MONTH is zero-based, so a MONTH of 2 is written as "03". An hour of 9 and a
        // minute of 7 become "09" and "07".
        String strDate = String.valueOf(year) + '/'+ String.format("%02d", month+1)
                + '/' + String.format("%02d", day) + " "
                +  String.format("%02d", hour)
                + ':' + String.format("%02d", minute)
                +  ':' + String.format("%02d", second);
        return  strDate;
    }

    /**
     * Fire-and-forget: the method returns as soon as the task is queued, and the upload result
     * never reaches the caller.
     */
    public  void SendSynchRequest(String Task, final String Action, final String Waypoint, final String Seconds, final String Dist, final String Message){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private String Uri = UriGetter.GetUri(x);

            /**
             * Posts one trip event and returns true only when the reply text contains "success".
             * Network, protocol or encoding errors all return false.
             */
            Boolean UploadDataTripInfo(String vDeviceId, String vTask, String vAction, String vWaypoint, String vSeconds, String vDist, String vMessage) {

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/EtaHandler.ashx");

                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

                BasicNameValuePair deviceId_BNVP = new BasicNameValuePair("deviceid", vDeviceId);
                BasicNameValuePair task_BNVP = new BasicNameValuePair("Task", vTask);
                BasicNameValuePair action_BNVP = new BasicNameValuePair("Action", vAction);
                BasicNameValuePair waypoint_BNVP = new BasicNameValuePair("Waypoint", vWaypoint);

                // GenerateDate is called again for the log line below. The logged time and the
                // time actually sent can therefore differ by a second when a boundary is crossed
                // between the two calls.
                BasicNameValuePair time_BNVP = new BasicNameValuePair("Time", GenerateDate());
                BasicNameValuePair seconds_BNVP = new BasicNameValuePair("Seconds", vSeconds);
                BasicNameValuePair dist_BNVP = new BasicNameValuePair("Dist", vDist);
                BasicNameValuePair message_BNVP = new BasicNameValuePair("Message", vMessage);

                Log.v("deviceid", vDeviceId);
                Log.v("Task", vTask);
                Log.v("Action", vAction);
                Log.v("Waypoint", vWaypoint);
                Log.v("Time", GenerateDate());
                Log.v("Seconds", vSeconds);
                Log.v("Dist", vDist);
                Log.v("Message", vMessage);

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(deviceId_BNVP);
                nameValuePairList.add(task_BNVP);
                nameValuePairList.add(action_BNVP);
                nameValuePairList.add(waypoint_BNVP);
                nameValuePairList.add(time_BNVP);
                nameValuePairList.add(seconds_BNVP);
                nameValuePairList.add(dist_BNVP);
                nameValuePairList.add(message_BNVP);

                Log.v(LogEntry, "Talking to server");


                try {
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);

                    httpPost.setEntity(urlEncodedFormEntity);

                    InputStream inputStream = null;

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        HttpEntity httpEntity = httpResponse.getEntity();

                        inputStream = httpEntity.getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String strBufferedStrChunk = null;

                        while((strBufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(strBufferedStrChunk);
                        }

                        Log.v(LogEntry, "Result from server: " + stringBuilder.toString());
                        // This is a substring test, so any reply that contains "success" anywhere
                        // counts as accepted.
                        if (stringBuilder.toString().contains("success"))
                        {

                            Log.v("Data Header", "Data Header Uploaded");
                            return true;
                        }
                        else
                        {
                            return false;
                        }

                    } catch (ClientProtocolException e) {
                        Log.v("Comms_TripUpl_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        Log.v("Comms_TripUpl_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    } finally {
                        // Runs on every exit from the inner try, releasing the response stream and
                        // the client's connections.
                        IOUtils.closeQuietly(inputStream);
                        httpClient.getConnectionManager().shutdown();
                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v("Comms_TripUpl_Error", "First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected String doInBackground(String... params){

                // The flag is shared with Communicator_UploadDataSubject. While either task is
                // uploading, this one skips its work and returns "Uploader is busy".
                if (clsGlobals.GetUploadingDataStatus() == false) {

                    Log.v("Data Uploading", "started");
                    clsGlobals.SetUploadingDataStatus(true);
                    try {
                        DB_Provisioner db_Provisioner = new DB_Provisioner(x);
                        String DeviceID = db_Provisioner.SelectDeviceID();
                        db_Provisioner.close();
                        // params[0] to params[5] follow the execute order: task, action, waypoint,
                        // seconds, distance, message. The boolean result is ignored, and
                        // "Completed" is returned either way.
                        UploadDataTripInfo(DeviceID,params[0],params[1],params[2],params[3],params[4],params[5]);
                    } finally {
                        // Resetting in finally clears the flag even if the device lookup or the
                        // upload throws, so later uploads are not locked out.
                        clsGlobals.SetUploadingDataStatus(false);
                    }

                    return "Completed";
                }
                else
                {
                    // The event is not queued or retried; this call's data is lost.
                    return "Uploader is busy";
                }

            }
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
            }
            @Override
            protected void onPostExecute(String strID) {
                super.onPostExecute(strID);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        Log.v(LogEntry, "Starting Async Call");
        // The argument order here must match the params indexes used in doInBackground.
        sendPostReqAsyncTask.execute(Task,Action,Waypoint,Seconds,Dist,Message);
    }

}
