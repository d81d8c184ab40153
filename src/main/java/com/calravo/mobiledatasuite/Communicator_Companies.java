/*
 * Fetches the companies for a profile and device from the server and mirrors them into the local
 * company table. SendSynchRequest starts a background task, then blocks the caller for up to 100
 * seconds while waiting for it. The task first checks the current connection against the
 * communication setting stored in DB_Settings. It then posts profileid and deviceid as a form to
 * the Company handler under the base URI. The reply is parsed as colon-separated records of
 * comma-separated fields, and each record goes to the registered listener, if any, before it is
 * updated or inserted locally.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class Communicator_Companies {

    /**
     * Tag for every log line this class writes.
     */
    final String LogEntry = "Comms_Sync_Companies";
    /**
     * Context used for settings, connectivity, the base URI and the company database. It is held
     * for the life of this object.
     */
    Context x;
    /**
     * Receives one call per parsed company record. It may stay null, and then records are only
     * stored.
     */
    public MyHandlerInterface myHandler;

    public Communicator_Companies(Context c) {
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    /**
     * Reads the stored communication method and decides whether the current connection allows
     * talking to the server. Method 1 needs Wi-Fi, 2 needs mobile data and 3 accepts either. Any
     * other value gives false. Example: with method 3, Wi-Fi down and mobile connected, the Wi-Fi
     * step sets false and the mobile step then sets true.
     */
    private boolean CheckNetworkAgainstAllowedNetwork() {
        Integer CommMethod;
        DB_Settings stng = new DB_Settings(x);
        CommMethod = stng.GetCommunicationMethod();
        // The settings database is closed as soon as the value is read, before any connectivity
        // query.
        stng.close();

        boolean ShouldComm = false;

        ConnectivityManager connManager = (ConnectivityManager) x.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Methods 1 and 3 take the Wi-Fi state directly. For method 3, a false here can still be
        // raised by the mobile check below.
        if (CommMethod == 1 || CommMethod == 3) {
            ShouldComm = (wifi.isConnected());
        }

        // This branch only ever sets the flag to true, so it never undoes a Wi-Fi result. The null
        // check covers devices that report no mobile network.
        if (CommMethod == 2 || CommMethod == 3) {
            if (mobile != null && mobile.isConnected()) {
                ShouldComm = true;
            }
        }
        return ShouldComm;
    }

    /**
     * Called once per company record: id is the record's first field and decoded is its second.
     */
    public interface MyHandlerInterface {
        void onHandleEvent(String id, String decoded);
    }

    /**
     * Replaces any earlier listener. Set it before SendSynchRequest so that the records parsed by
     * that call reach it.
     */
    public void setHandlerListener(MyHandlerInterface l) {
        myHandler = l;
    }

    /**
     * Blocks the calling thread until the task ends or 100 seconds pass, and the task's return
     * string is not used. A timeout does not cancel the task; it keeps running and may still write
     * records afterwards.
     */
    public void SendSynchRequest(String ProfileID, String DeviceID) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Base address read once when the task is built, on the calling thread. The handler
             * path is appended to it.
             */
            public String Uri;

            public SendPostReqAsyncTask() {
                //get the Uri from the UriGetter
                Uri = UriGetter.GetUri(x);
            }

            /**
             * Reads the outer listener at call time and runs it on the background thread, not the
             * main thread.
             */
            public void FireCallBack(String key, String Data) {
                if (myHandler != null) {
                    myHandler.onHandleEvent(key, Data);
                }
            }

            /**
             * Returns the raw reply body. It returns an empty string when the connection is not
             * allowed, the status is not 200, or the request throws.
             */
            @Override
            protected String doInBackground(String... Req) {
                Log.v(LogEntry, "Thread Initiated");
                // Leaves before any database or HTTP work when the connection is not permitted.
                if (!CheckNetworkAgainstAllowedNetwork())
                {
                    return "";
                }
                DB_Company DB = new DB_Company(x);

                // Arguments arrive in the order given to execute: profile id first, then device
                // id.
                String profileid = Req[0];
                String deviceid = Req[1];

                HttpClient httpClient = new DefaultHttpClient();
                //      Specify the Uri
                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/Company.ashx");
                //      Set header attributes

                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

                HttpResponse httpResponse = null;
                List<NameValuePair> nameValuePairs;
                // Sent as URL-encoded form fields named profileid and deviceid.
                NameValuePair nvpProfile = new BasicNameValuePair("profileid", profileid);
                NameValuePair nvpDevice = new BasicNameValuePair("deviceid", deviceid);
                nameValuePairs = new ArrayList<>();
                nameValuePairs.add(nvpProfile);
                nameValuePairs.add(nvpDevice);

                Log.v(LogEntry, "Talking to server");

                try {

                    //urlencoded http identification
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    try {
                        httpResponse = httpClient.execute(httpPost);
                        // An error status gives the same empty result as a failure; its body is not read.
                        if (httpResponse.getStatusLine().getStatusCode() != 200) {
                            return "";
                        }
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk;

                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string with no separator between lines.
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        Log.v(LogEntry, "Result from server: " + stringBuilder.toString());
                        String Result = stringBuilder.toString();
                        // Records are split on ':' and fields on ','. Example: "7,North:9,South"
                        // yields ("7","North") and ("9","South"). Empty pieces and pieces without
                        // a comma are skipped.
                        if (Result.length() > 0) {
                            if (Result.contains(":")) {
                                String[] companies = Result.split(":");
                                for (String c : companies) {
                                    if (c.length() > 0 && c.contains(",")) {


                                        // The -1 limit keeps trailing empty fields, so "7," gives
                                        // v[1] as an empty string rather than a one-element array.
                                        String[] v = c.split(",", -1);
                                        // The listener hears about a record before its local row
                                        // is written.
                                        FireCallBack(v[0], v[1]);
                                        // A known id is updated, with 1 as the third argument. An
                                        // unknown id is inserted.
                                        if (DB.CheckIfRecordExists(v[0]))
                                        {
                                            DB.UpdateCompanyData(v[0],v[1],1);
                                        }
                                        else
                                        {
                                            DB.CreateCompanyData(v[0],v[1]);
                                        }
                                    }
                                }

                            } else {
                                // A reply without ':' is treated as one record if it has a comma.
                                // Otherwise nothing is stored.
                                if (Result.contains(",")) {
                                    String[] v = Result.split(",", -1);
                                    FireCallBack(v[0], v[1]);

                                    if (DB.CheckIfRecordExists(v[0]))
                                    {
                                        DB.UpdateCompanyData(v[0],v[1],1);
                                    }
                                    else
                                    {
                                        DB.CreateCompanyData(v[0],v[1]);
                                    }
                                }
                            }
                        }
                        Log.v(LogEntry, "Completed");
                        // The unparsed body is returned even though records have already been
                        // stored.
                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        // Protocol and I/O failures are logged and fall through to the empty
                        // result at the end.
                        Log.e(LogEntry, "First Exception coz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        Log.e(LogEntry, "First Exception coz of HttpResponese :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    // A failure while encoding the form also ends in the empty result.
                    Log.e(LogEntry, "First Exception coz of HttpResponese :" + uee);
                    uee.printStackTrace();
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
        // Hands the task the profile id and device id in the order doInBackground reads them.
        sendPostReqAsyncTask.execute(ProfileID, DeviceID);

        try {
            // If this runs on the main thread, that thread is held for the whole wait.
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
