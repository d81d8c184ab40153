/*
 * Asks the server whether this device's profile is authenticated and stores the answer locally.
 * SendRegistrationRequest starts an AsyncTask that posts Device_ID to the ProfileAuthenticated
 * handler under UriGetter's base address. The first character of the reply decides the call: "0"
 * leads to DB_Provisioner.UpdateAuthentication("0"), "1" leads to UpdateAuthentication("1"), and
 * any other reply leaves the stored state alone. The caller blocks for up to 100 seconds while the
 * task runs.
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Communicator_ProfileAuth {

    Context x;
    final String LogEntry = "Comms_Profile_Auth";



    public Communicator_ProfileAuth(Context c){
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    public void SendRegistrationRequest(String DeviceID) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            public String  Uri = UriGetter.GetUri(x);

            @Override
            protected String doInBackground(String... strings) {

                Log.v(LogEntry, "Thread Initiated");



                // Opened before the request so the reply can be recorded on the same worker
                // thread.
                DB_Provisioner DB_Prov = new DB_Provisioner(x);

                String TheDeviceID = strings[0];

                HttpClient httpClient = new DefaultHttpClient();
                // The Device_ID form field carries strings[0], the value given to execute.
                Log.v(LogEntry, "URI:" + Uri);
                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/ProfileAuthenticated.ashx");
                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");
                Log.v(LogEntry, "Current Web URI: " + Uri + "AndroidHandlers/ProfileAuthenticated.ashx");
                Log.v(LogEntry, "Current Device ID: " + TheDeviceID);
                //POST data
                NameValuePair nvp = new BasicNameValuePair("Device_ID", TheDeviceID);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                nameValuePairList.add(nvp);

                Log.v(LogEntry, "Talking to server");
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

                    try {

                        HttpResponse response = httpClient.execute(httpPost);
                        InputStream is = response.getEntity().getContent();

                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader rd = new BufferedReader(isr);
                        String line = "";
                        StringBuilder sb = new StringBuilder();
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }

                        Log.v(LogEntry, "Result from server: " + sb.toString());

                        //Processing the Result

                        String Result = sb.toString();
                        // An empty reply skips both checks and leaves the stored authentication
                        // flag unchanged.
                        if (Result.length() > 0)
                        {
                            // Only the leading character counts: "1|ok" stores "1" and "0" stores
                            // "0", while "error" or " 1" store nothing. The two checks cannot both
                            // match, because a string cannot start with both characters.
                            if (Result.startsWith("0")== true)
                            {
                                //Profile NOT Authenticated thus Kill
                                DB_Prov.UpdateAuthentication("0");
                            }

                            if (Result.startsWith("1")== true)
                            {
                                //Profile Authenticated thus Make Active
                                DB_Prov.UpdateAuthentication("1");

                            }

                        }

                        //End to Processing

                        DB_Prov.close();

                        Log.v(LogEntry, "Completed");
                        Log.v(LogEntry, "Server Response was:" + sb.toString());
                        // Returns the raw reply; an empty string is returned when the request or
                        // the read fails.
                        return sb.toString();

                    } catch (ClientProtocolException e) {
                        Log.v(LogEntry, "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();

                    } catch (IOException e) {
                        Log.v(LogEntry, "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();

                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v(LogEntry, "First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();

                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();

        Log.v(LogEntry, "Starting Async Call");
        sendPostReqAsyncTask.execute(DeviceID);

        try {

            // Blocks for up to 100 seconds. On a timeout the task keeps running and may still
            // update the flag later.
            sendPostReqAsyncTask.get(100, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }



}
