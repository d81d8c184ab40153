/*
 * Posts a JSON string to a server path on an AsyncTask and makes the caller wait for the result.
 * SendRequest creates a SendPostReqAsyncTask, executes it with the JSON and path, and then blocks
 * on get for up to 100 seconds. doInBackground sends the body with a DefaultHttpClient to
 * HostSettings' "json" base address plus the path, reads the response as text and feeds it to a
 * JSON_DeviceRegistrationResponse. Checked failures in either step are logged or printed rather
 * than thrown to the caller.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PostJSON {
    //region [Fields]
    final String LogEntry = "Comms_Profile";
    //endregion [Fields]

    //region [ClassStuff]
    Context x;
    //endregion [Class]

    //region [ConstructorStuff]
    public PostJSON( Context c){
        // The context is kept for the DB_Provisioner lookup made each time a task is constructed.
        x=c;
    }
    //endregion [Constructor]

    //region [Closing Method]
    public void SendRequest(String jsonString,String path){
        // A new task is created per call because an AsyncTask instance can be executed only once.
        final SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();

        Log.v(LogEntry, "Starting Async Call");
        sendPostReqAsyncTask.execute(jsonString, path);

        try {
            // Blocks the calling thread until the post finishes or 100 seconds pass. On timeout
            // the exception is printed and the task keeps running in the background.
            sendPostReqAsyncTask.get(100, TimeUnit.SECONDS);;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }
    //endregion [Closing]

    //region [DoPostBackground]
    class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set during construction, so the server URL is read from the database on the thread that
         * builds the task, before execute.
         */
        public String Uri = GetUri();

        public SendPostReqAsyncTask(){

        }

        private String GetUri(){
            DB_Provisioner db = new DB_Provisioner(x);
            String u=db.GetServerURL();
            db.close();
            return u;
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString=params[0];
            String path=params[1];

            // HostSettings.Get is given the key "json" and a default base address, and path is
            // appended as is, with no separator added.
            final HttpPost post = new HttpPost(HostSettings.Get("json", "https://test.mobile-suite.example/") + path);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // The body is encoded as UTF-8, and the JSON content type is set on the entity and
                // also sent as its content-encoding header.
                final StringEntity Request = new StringEntity(jsonString, HTTP.UTF_8);

                Request.setContentType("application/json;charset=UTF-8");
                Request.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

                post.setEntity(Request);

                HttpResponse response = httpClient.execute(post);
                try {
                    // Reads the whole response body as a string. The parsed response object exists
                    // only inside this block.
                    String result = EntityUtils.toString(response.getEntity());
                    JSON_DeviceRegistrationResponse RegResp = new JSON_DeviceRegistrationResponse();
                    RegResp.fromJSONString(result);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.i("Parse Exception", e + "");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("IO Exception 2", e + "");
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("ErrorHandler", e.getMessage());
            } catch (IOException e) {
                Log.e("ErrorHandler", e.getMessage());
            } finally {
                // Runs on success and on failure, releasing the client's connections before the
                // task ends.
                httpClient.getConnectionManager().shutdown();
            }

            // Always returns an empty string, whatever the outcome.
            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
