/*
 * Sends one GPS fix to the server as JSON in a background task, and keeps it in the local DB_GPS
 * table when the send fails. SendSynchRequest starts the task, and doInBackground claims the
 * shared upload flag in clsGlobals, calls UploadGPS, saves the fix on failure and then releases
 * the flag. UploadGPS posts the JSON as a form to a handler under the URI from UriGetter, and
 * treats a reply containing "success" as delivered. The task's result, "Completed" or "error", is
 * not used by onPostExecute.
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

public class Communication_GPS {

    final String LogEntry = "Comms_GPS";
    Context x;

    public Communication_GPS(Context cx)
    {
        Log.v(LogEntry, "Setting Context");

        x = cx;
    }

    public void SendSynchRequest(final String finalJsonObj, final clsGPSData GPSObject) {
        class SendPostReqAsyncTask extends AsyncTask<String, String, String> {

            /**
             * Server base URI, read once when the task object is created; the handler path is
             * appended to it.
             */
            public String Uri = UriGetter.GetUri(x);

            protected Boolean UploadGPS(String json){
                boolean success = false;
                DB_Provisioner prov = new DB_Provisioner(x);
                // The device id is read from DB_Provisioner on the background thread and sent as
                // the deviceid field.
                String deviceid = prov.SelectDeviceID();

                prov.close();

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost( Uri + "AndroidHandlers/GPSData_JSON.ashx" );

                // Matches the url-encoded form body set below.
                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

                BasicNameValuePair pairDeviceID = new BasicNameValuePair( "deviceid", deviceid);
                BasicNameValuePair pairData = new BasicNameValuePair( "json", json );
                BasicNameValuePair pairMethod = new BasicNameValuePair("method","single");

                Log.v("GPS_JSON", json);

                // The form carries three fields: deviceid, json and method=single.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add( pairDeviceID );
                nameValuePairList.add( pairData );
                nameValuePairList.add( pairMethod);

                Log.v(LogEntry, "Talking to server");
                try {
                    // Url Encoding the POST parameters
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

                    // Making HTTP Request
                    try {
                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();

                        InputStreamReader isR = new InputStreamReader(is);
                        BufferedReader bufferedReader = new BufferedReader(isR);
                        StringBuilder sb = new StringBuilder();
                        String line = null;

                        // Lines are joined without separators, since only a substring test
                        // follows.
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }

                        Log.v(LogEntry, "Result from server: " + sb.toString());

                        // A response containing "success" anywhere counts as delivered; an error
                        // page without that word counts as a failure.
                        if (sb.toString().contains("success")) {
                            Log.v("Data Header", "Data Header Uploaded");
                            success = true;
                        }

                    } catch (ClientProtocolException e) {
                        Log.v("Comms_GPS_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        // Protocol, I/O and encoding errors all leave success false, so the caller
                        // falls back to saving the fix locally.
                        success = false;
                    } catch (IOException e) {
                        Log.v("Comms_GPS_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        success = false;
                    }


                } catch (UnsupportedEncodingException e) {
                    Log.v("Comms_GPS_Error", "First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();
                    success = false;
                }

                return success;
            }


            protected String doInBackground(String... s) {

                // When another upload holds the flag, this task returns "error" at once, and the
                // fix is neither sent nor saved.
                if (clsGlobals.GetUploadingDataStatus() == false) {

                    Log.v("Data Uploading", "started");
                    // Set before the upload and cleared after any save, so a task that starts in
                    // the meantime takes the else branch.
                    clsGlobals.SetUploadingDataStatus(true);

                    DB_Provisioner prov = new DB_Provisioner(x);
                    String deviceid = prov.SelectDeviceID();
                    prov.close();

                    Boolean DataUploadSuccess = UploadGPS(finalJsonObj);

                    if (DataUploadSuccess == true) {
                        Log.v("GPS", "Uploaded. No Need to Save");
                    } else {

                        Log.v("GPS", "Saving to DB");

                        // The unsent fix is stored locally with all eight of its fields.
                        DB_GPS gps= new DB_GPS(x);

                        gps.Insert(GPSObject.Altitude,
                                GPSObject.Bearing,
                                GPSObject.Latitude,
                                GPSObject.Longitude,
                                GPSObject.Speed,
                                GPSObject.FixGPSDate,
                                GPSObject.NowDate,
                                GPSObject.SignedInUser);

                        gps.close();

                    }

                        // Cleared on both outcomes so the next fix can upload.
                        clsGlobals.SetUploadingDataStatus(false);

                        if (DataUploadSuccess == true)
                            return "Completed";
                        else
                            return "error";
                    }
                    else
                    {
                        return "error";
                    }


            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
             }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        Log.v(LogEntry, "Starting Async Call");
        // finalJsonObj is passed to execute, but doInBackground reads the captured final parameter
        // instead of its arguments.
        sendPostReqAsyncTask.execute(finalJsonObj);
    }


}
