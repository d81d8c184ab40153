/*
 * Sends a device id with a version code and a version name to the server. SendSynchRequest starts
 * a background task and then blocks the caller for up to 100 seconds. The task posts the three
 * values as a URL-encoded form to the deviceVersionUpdate handler under the base URI. It reads the
 * reply into one string and returns it, or an empty string on failure, and the caller discards
 * that value. A finally block closes the reader and shuts down the client's connections on every
 * exit.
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
import com.google.android.gms.common.util.IOUtils;

public class Communicator_DeviceVersioning {

    /**
     * This is the same tag text as Communicator_DeviceVersioning's GCM counterpart uses, so both
     * classes log under one name. Failures log under this tag plus "_Error".
     */
    final String LogEntry = "Comms_Companies";
    Context x;
    public MyHandlerInterface myHandler;

    public Communicator_DeviceVersioning(Context c) {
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
     * The three values go to execute in this order and come back as Req[0], Req[1] and Req[2].
     * Both version values travel as strings.
     */
    public void SendSynchRequest(String DeviceID, String VersionCode,String VersionName) {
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
                String VCode = Req[1];
                String VName = Req[2];

                HttpClient httpClient = new DefaultHttpClient();
                //      Specify the Uri
                HttpPost httpPost = new HttpPost(Uri+"AndroidHandlers/deviceVersionUpdate.ashx");
                //      Set header attributes

                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");

                HttpResponse httpResponse = null;
                // Declared outside the try so the finally block can reach it. It stays null if the
                // request fails before the body is opened.
                BufferedReader bufferedReader = null;
                List<NameValuePair> nameValuePairs;
                // Form field names as sent: deviceid, VersionCode and VersionName.
                NameValuePair nvpProfile = new BasicNameValuePair("deviceid",deviceid);
                NameValuePair nvpVCode = new BasicNameValuePair("VersionCode",VCode);
                NameValuePair nvpVName = new BasicNameValuePair("VersionName",VName);
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(nvpProfile);
                nameValuePairs.add(nvpVCode);
                nameValuePairs.add(nvpVName);

                Log.v(LogEntry, "Talking to server");

                try {

                    //urlencoded http identification
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    try {
                        // The status line is not consulted; any body that comes back is read.
                        httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        bufferedReader = new BufferedReader(inputStreamReader);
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
                        // The finally block still runs after this return, closing the reader and
                        // shutting down the client.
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
                    // A failure while encoding the form also ends with an empty result.
                    Log.v(LogEntry+"_Error","First Exception coz of HttpResponese :" + uee);
                    uee.printStackTrace();
                } finally {
                    // Closing the reader also closes the response stream it wraps, and any error
                    // from that close is ignored.
                    IOUtils.closeQuietly(bufferedReader);
                    // Shuts down the client's connection manager after the reader, on every exit.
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
        // Queues the task with the device id, version code and version name in the order
        // doInBackground reads them.
        sendPostReqAsyncTask.execute(DeviceID,VersionCode,VersionName);

        try {
            // Waits up to 100 seconds and ignores the returned string. On a timeout the task is
            // left running and this method returns.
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
