/*
 * Registers a device profile in two dependent steps. GetServerURL first posts the PIN and an auth
 * value to the registration host and gets back the server base address. doInBackground then
 * replaces Uri with that address and posts the IMEI, PIN and friendly name to its ProfileRegister
 * handler. A "ProfileID|DeviceID" reply is stored through DB_Provisioner.CreateDeviceProfile,
 * together with the resolved address. If the first step fails, no registration is sent and
 * MajorErrorMessage holds the reason, which the caller can read once SendRegistrationRequest
 * returns after waiting up to 100 seconds.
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

public class Communicator_ProfileCheck {

    Context x;
    final String LogEntry = "Comms_Profile";
    /**
     * Written only by GetServerURL's exception handlers, on the worker thread. The caller reads it
     * after the blocking get in SendRegistrationRequest returns.
     */
    public String MajorErrorMessage = "";

    public Communicator_ProfileCheck(Context c){
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    public void SendRegistrationRequest(String IMEI_no, String ProfilePIN, String FriendlyName) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            /**
             * This starting value from UriGetter is replaced by GetServerURL's result before any
             * request uses it.
             */
            public String  Uri = UriGetter.GetUri(x);

            /**
             * Returns the whole reply body, with its lines joined, as the new base address, or
             * null after any exception. An empty body comes back as "" rather than null, so the
             * null check in doInBackground does not stop it.
             */
            protected String GetServerURL(String pin)
            {

                HttpClient httpClient = new DefaultHttpClient();



                HttpPost httpPost = new HttpPost(HostSettings.Get("registration", "https://registrations.example/" + "uriset.ashx"));
                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");
                //POST data - send pin over
                NameValuePair nvp2 = new BasicNameValuePair("pin", pin);
                NameValuePair nvp4 = new BasicNameValuePair("auth", "YOUR_AUTH_KEY");
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                nameValuePairList.add(nvp2);
                nameValuePairList.add(nvp4);

                Log.v(LogEntry, "Requesting Registration URL");
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

                    try {

                        // The catch-all handler below means runtime exceptions from execute also
                        // end in a null return, with their message kept in MajorErrorMessage.
                        HttpResponse response = httpClient.execute(httpPost);
                        InputStream is = response.getEntity().getContent();

                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader rd = new BufferedReader(isr);
                        String line = "";
                        StringBuilder sb = new StringBuilder();
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }

                        Log.v(LogEntry, "Completed");
                        Log.v(LogEntry, "New Server Location is:" + sb.toString());
                        return  sb.toString();

                    } catch (ClientProtocolException e) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                        MajorErrorMessage = "Client Protocol Exception has occured " + e.getMessage();
                        e.printStackTrace();

                    } catch (IOException e) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                        MajorErrorMessage = "IO Exception has occured " + e.getMessage();
                        e.printStackTrace();

                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                    MajorErrorMessage = "Unsupported Encoding " + e.getMessage();
                    e.printStackTrace();

                }
                catch (Exception ex)
                {
                    Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + ex);
                    MajorErrorMessage = ex.getMessage();
                    ex.printStackTrace();
                }

                return null;

            }

            @Override
            protected String doInBackground(String... strings) {


                //Get Server Address
                Uri = GetServerURL(strings[1]);

                if (Uri == null)
                {
                    // A null address stops the task before the registration post;
                    // MajorErrorMessage then explains why.
                    return null;
                }

                Log.v(LogEntry, "Thread Initiated");



                DB_Provisioner DB_Prov = new DB_Provisioner(x);

                String TheIMEI_NO = strings[0];
                String TheProfilePIN = strings[1];
                String TheFriendlyName = strings[2];

                HttpClient httpClient = new DefaultHttpClient();

                // The address from GetServerURL is joined directly to the handler path, so it must
                // already end with a path separator.
                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/ProfileRegister.ashx");
                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");
                //POST data
                NameValuePair nvp = new BasicNameValuePair("imei", TheIMEI_NO);
                NameValuePair nvp2 = new BasicNameValuePair("profilepin", TheProfilePIN);
                NameValuePair nvp3 = new BasicNameValuePair("friendlyname", TheFriendlyName);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                nameValuePairList.add(nvp);
                nameValuePairList.add(nvp2);
                nameValuePairList.add(nvp3);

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
                        // A reply without "|" stores nothing and is only returned.
                        if (Result.length() > 0 && Result.contains("|") == true)
                        {
                            //Profile ID | DeviceID

                            String DeviceID = Result.substring(Result.indexOf("|")+1, Result.length());

                            // Handles a third field: for "P12|D34|X", the text after the first "|"
                            // is "D34|X", and cutting it at its own "|" gives "D34". For
                            // "P12|D34", the device ID stays "D34".
                            if (DeviceID.contains("|") == true)//There is a third sep
                            {
                                DeviceID = DeviceID.substring(0,DeviceID.indexOf("|"));
                            }

                            // The profile ID is everything before the first "|", which gives "P12"
                            // in both examples.
                            String ProfileID = Result.substring(0, Result.indexOf("|"));

                            String[] ArrayOfValues = Result.split("|");

                            Log.v(LogEntry, "Profile: " + ProfileID.trim());
                            Log.v(LogEntry, "Device: " + DeviceID.trim());

                            // Stores the profile as active, using the trimmed IDs and the address
                            // obtained from GetServerURL.
                            DB_Prov.CreateDeviceProfile(true,ProfileID.trim(),DeviceID.trim(),0,"",Uri);
                            DB_Prov.close();
                        }

                        //End to Processing

                        Log.v(LogEntry, "Completed");
                        // Returns the raw reply whether or not it held a "|"; an empty string is
                        // returned when the request or the read fails.
                        return sb.toString();

                    } catch (ClientProtocolException e) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();

                    } catch (IOException e) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();

                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + e);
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
        sendPostReqAsyncTask.execute(IMEI_no, ProfilePIN, FriendlyName);

        try {

            // Blocks for up to 100 seconds. On a timeout, registration may still finish in the
            // background after this method returns.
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
