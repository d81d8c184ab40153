/*
 * Sends a device id and the key passed as GCMDeviceKey to the server. SendSynchRequest starts a
 * background task and blocks the caller for up to 100 seconds. The task posts deviceid and GCMKey
 * as a URL-encoded form to the deviceGCMUpdate handler under the base URI. It reads and logs the
 * reply body and returns it, or an empty string on failure. The caller discards that value, and
 * the client's connections are shut down on every exit.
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

public class Communicator_DeviceGCMRegistration {

    /**
     * This is the same tag text as Communicator_DeviceVersioning uses, so both classes log under
     * one name. Failures log under this tag plus "_Error".
     */
    final String LogEntry = "Comms_Companies";
    Context x;
    /**
     * Set through setHandlerListener and reached through FireCallBack, which checks it for null
     * first.
     */
    public MyHandlerInterface myHandler;

    public Communicator_DeviceGCMRegistration(Context c) {
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    public interface MyHandlerInterface {
        void onHandleEvent(String id, String decoded);
    }

    public void setHandlerListener(MyHandlerInterface l) {
        myHandler = l;
    }

    /**
     * The device id and key go to execute in this order, and doInBackground reads them back as
     * Req[0] and Req[1].
     */
    public void SendSynchRequest(String DeviceID, String GCMDeviceKey) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            public String Uri;

            /**
             * URI read when the task is built, on the calling thread.
             */
            public SendPostReqAsyncTask() {
                //get the Uri from the UriGetter
                Uri = UriGetter.GetUri(x);
            }

            public void FireCallBack(String key, String Data) {
                if (myHandler != null) {
                    myHandler.onHandleEvent(key, Data);
                }
            }
            @Override
            protected String doInBackground(String... Req) {
                Log.v(LogEntry, "Thread Initiated");
                String deviceid = Req[0];
                String GCMKey = Req[1];

                // A new client is created for each request and is shut down in the finally block
                // below.
                HttpClient httpClient = new DefaultHttpClient();
                //      Specify the Uri
                HttpPost httpPost = new HttpPost(Uri+"AndroidHandlers/deviceGCMUpdate.ashx");
                //      Set header attributes

                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");

                HttpResponse httpResponse = null;
                List<NameValuePair> nameValuePairs;
                // Form field names as sent: deviceid and GCMKey.
                NameValuePair nvpProfile = new BasicNameValuePair("deviceid",deviceid);
                NameValuePair nvpGCMKey = new BasicNameValuePair("GCMKey",GCMKey);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(nvpProfile);
                nameValuePairs.add(nvpGCMKey);

                Log.v(LogEntry, "Talking to server");

                try {

                    //urlencoded http identification
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    try {
                        // The status line is not consulted; whatever body comes back is read and
                        // returned.
                        httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;

                        // Lines are appended without their breaks, so a multi-line reply becomes
                        // one string.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(bufferedStrChunk);
                        }
                        Log.v(LogEntry,"Result from server: "+stringBuilder.toString());
                        String Result = stringBuilder.toString();
                        Log.v(LogEntry, "Completed");
                        // Goes to get() in SendSynchRequest, where it is ignored. The finally
                        // block still runs after this return.
                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        // Protocol and I/O failures are logged and fall through to the
                        // empty-string return.
                        Log.v(LogEntry+"_Error","First Exception coz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        Log.v(LogEntry+"_Error","First Exception coz of HttpResponese :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee)
                {
                    // A failure while encoding the form ends the same way, with an empty result.
                    Log.v(LogEntry+"_Error","First Exception coz of HttpResponese :" + uee);
                    uee.printStackTrace();
                } finally {
                    // Runs on every exit path and releases the client's connections.
                    httpClient.getConnectionManager().shutdown();
                }
                return "";
            }
            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
            }

        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        Log.v(LogEntry,"Starting Async Call");
        // Returns after queuing; the wait below is what makes the call blocking.
        sendPostReqAsyncTask.execute(DeviceID,GCMDeviceKey);

        try {
            // Waits up to 100 seconds. On a timeout the task is left running and this method
            // returns.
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
