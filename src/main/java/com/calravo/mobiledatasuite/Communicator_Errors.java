/*
 * Reports an error text to the server in the background, and the caller does not wait for it.
 * SendSynchRequest builds a local AsyncTask and starts it with the error text. On the worker
 * thread, doInBackground reads the stored device ID through DB_Provisioner. UploadError then posts
 * that ID and the error as a URL-encoded form to the ErrorReceiver handler under the base address
 * from UriGetter. The upload outcome is never passed back to the caller.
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.google.android.gms.common.util.IOUtils;

public class Communicator_Errors {

    /**
     * Kept for UriGetter and for DB_Provisioner, which both run inside the task rather than in
     * this class.
     */
    Context x;
    final String LogEntry = "Comms_Errors";



    public Communicator_Errors(Context c){
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    public interface MyHandlerInterface {
        void onHandleEvent(String mas,String subject);
    }

    /**
     * Returns as soon as the task is scheduled. It never calls get on the task, so unlike the
     * other communicators it does not block the calling thread.
     */
    public void SendSynchRequest(String Error) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            /**
             * Resolved when the task object is constructed, which happens on the calling thread
             * before execute is called.
             */
            public String  Uri = UriGetter.GetUri(x);


            /**
             * Returns true only when the joined response body contains "success" anywhere: "upload
             * success" gives true, while "failed" or an empty body gives false. Protocol, I/O and
             * encoding exceptions are logged and also give false.
             */
            protected Boolean UploadError (String TheDeviceID, String TheError)
            {
                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/ErrorReceiver.ashx");
                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");
                //POST data
                NameValuePair nvp1 = new BasicNameValuePair("deviceid", TheDeviceID);
                NameValuePair nvp2 = new BasicNameValuePair("error", TheError);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(nvp1);
                nameValuePairList.add(nvp2);

                Log.v(LogEntry, "Talking to server");
                BufferedReader rd = null;
                try {
                    // Encodes the pairs as deviceid=...&error=...; an encoding failure here is
                    // caught by the outer UnsupportedEncodingException handler.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

                    try {

                        HttpResponse response = httpClient.execute(httpPost);
                        InputStream is = response.getEntity().getContent();

                        InputStreamReader isr = new InputStreamReader(is);
                        rd = new BufferedReader(isr);
                        String line = "";
                        StringBuilder sb = new StringBuilder();
                        // Lines are appended without separators, so any line breaks in the body
                        // are dropped before the "success" check.
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }

                        if (sb.toString().contains("success") == true) {
                            return true;
                        }

                    } catch (ClientProtocolException e) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();
                    return false;

                } finally {
                    // Runs on every exit path, including the early return of true. It closes the
                    // reader and shuts down the client's connection manager, so each upload uses
                    // its own short-lived client.
                    IOUtils.closeQuietly(rd);
                    httpClient.getConnectionManager().shutdown();
                }
                return false;
            }


            @Override
            protected String doInBackground(String... strings) {

                // Reads the device ID and closes the provisioner before any network work starts,
                // so the database is not held open during the request.
                DB_Provisioner DB_Prov = new DB_Provisioner(x);
                String CurrentDeviceID = DB_Prov.SelectDeviceID();
                DB_Prov.close();

                UploadError(CurrentDeviceID,strings[0]);
                // Returns "Completed" whatever UploadError reported, so onPostExecute cannot tell
                // success from failure.
                return "Completed";
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();

        Log.v(LogEntry, "Starting Async Call");
        // The error text becomes strings[0] in doInBackground.
        sendPostReqAsyncTask.execute(Error);

    }
}
