/*
 * Downloads the lookup definitions for a company and device and writes them to the local database.
 * SendSynchRequest starts an AsyncTask that posts companyid and deviceid to the LookupHeader
 * handler under UriGetter's base address. XMLParser turns the reply into clsLookup entries. Each
 * entry's header and its options are then written through DB_Lookup, with the options linked to
 * their header's ID. The calling thread blocks until the task finishes or 100 seconds pass.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
import org.xmlpull.v1.XmlPullParserException;

public class Communicator_Lookups {

    Context x;
    final String LogEntry = "Comms_Sync_Lookup";

    public interface MyHandlerInterface {
        void onHandleEvent(String mas,String subject);
    }

    /**
     * Optional listener; while it is null, FireCallBack does nothing.
     */
    public MyHandlerInterface myHandler ;

    public void setHandlerListener(MyHandlerInterface mylistener){
        myHandler = mylistener;
    }

    public Communicator_Lookups(Context c){
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    public void SendSynchRequest(String CompanyID, String DeviceID) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            public String  Uri = UriGetter.GetUri(x);

            /**
             * Passes subject as the listener's first argument and text as its second.
             */
            public void FireCallBack(String subject, String text){
                if (myHandler != null)
                    myHandler.onHandleEvent(subject,text);
            }

            @Override
            protected String doInBackground(String... strings) {

                Log.v(LogEntry, "Thread Initiated");

                DB_Company DB_x = new DB_Company(x);



                // Read in the same order the values were given to execute: company ID first, then
                // device ID.
                String CompanyID = strings[0];
                String DeviceID = strings[1];

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/LookupHeader.ashx");
                httpPost.addHeader("Content-type","application/x-www-form-urlencoded");
                //POST data
                NameValuePair nvp = new BasicNameValuePair("companyid", CompanyID);
                NameValuePair nvp2 = new BasicNameValuePair("deviceid", DeviceID);

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                nameValuePairList.add(nvp);
                nameValuePairList.add(nvp2);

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

                        // Logs the whole reply, joined into one string with the line breaks
                        // dropped.
                        Log.v(LogEntry, "Result from server: " + sb.toString());


                        //Lets add this to the DB then when done
                        String mystream = sb.toString();



                        Log.v("XML_lookup_Handler", "start");

                        XMLParser parser = new XMLParser("XML_lookup_Handler",x);

                        // Rebuilds a byte stream from the text already read, so XMLParser parses
                        // the joined single-line body. getBytes uses the platform's default
                        // charset.
                        ByteArrayInputStream s = new ByteArrayInputStream(mystream.getBytes());

                        DB_Lookup DB_lku = new DB_Lookup(x);
                        // Called once per sync, before any header or detail row is written.
                        DB_lku.Create();
                        try {
                            // The parser's result is cast to List<clsLookup>, so its elements must
                            // be clsLookup for the loop below to run.
                            List<clsLookup> entries = (List<clsLookup>) parser.parse(s);
                            for (clsLookup entry : entries) {

                                // Every header row is tagged with the CompanyID that was sent in
                                // the request, not with a value taken from the XML.
                                DB_lku.CaptureLookupHeader(entry.GetID(), entry.GetName(), entry.GetParentID(), entry.GetActivei(), CompanyID);

                                // Each option is stored with its parent entry's ID as the second
                                // argument, which links detail rows to their header.
                                for (clsLookupOptions op : entry.LookupOptions) {
                                    DB_lku.CaptureLookupDetail(op.GetID(), entry.GetID(), op.GetName(), op.GetParentID(), op.GetActivei(), op.GetPhotoOptioni(), op.DisplayConfiguration, op.Code, op.iVal, op.dVal);
                                }
                            }
                        } catch (IOException e) {
                            // Parse errors are only logged. Rows captured before the error stay
                            // written, and the method still returns the raw body.
                            Log.v("XML_lookup_Handler", e.getMessage() + e.getStackTrace());
                        } catch (XmlPullParserException e) {
                            Log.v("XML_lookup_Handler", e.getMessage() + e.getStackTrace());
                        }

                        Log.v("XML_lookup_Handler", "end");
                        Log.v(LogEntry, "Completed");

                        // Returns the raw server text. Any HTTP or encoding failure falls through
                        // to the empty-string return at the end.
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
        sendPostReqAsyncTask.execute(CompanyID, DeviceID);

        try {

            // Waits at most 100 seconds. Timeout, interruption and task failure are only printed,
            // and the task is not cancelled, so it may still finish and write rows after this
            // method returns.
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
