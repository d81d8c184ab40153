/*
 * Fetches the data subjects for a company from the server as XML and stores each one locally.
 * SendSynchRequest runs a background task and then blocks the caller for up to 100 seconds. The
 * task posts companyid and deviceid as a form to the DataSubjects handler under the base URI and
 * reads the whole body. It parses the body with XMLParserDataSubject and writes each parsed entry
 * through DB_DataSubjects. Parse errors are logged, and the raw body is still returned.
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

public class Communicator_DataSubject {

    /**
     * Tag for normal log lines. Failures log under this tag with "_Error" appended.
     */
    final String LogEntry = "Comms_Sync_DataSubjects";
    Context x;
    /**
     * Set through setHandlerListener and reached through FireCallBack, which checks it for null
     * first.
     */
    public MyHandlerInterface myHandler;

    public Communicator_DataSubject(Context c) {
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
     * Blocks the calling thread until the task ends, fails, or 100 seconds pass.
     */
    public void SendSynchRequest(String CompanyID, String DeviceID) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            public String Uri;

            /**
             * Base URI captured on the calling thread when the task is constructed.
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
                new DB_Company(x);

                // Arguments arrive in execute order: company id first, then device id.
                String companyid = Req[0];
                String deviceid = Req[1];

                HttpClient httpClient = new DefaultHttpClient();
                //      Specify the Uri
                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/DataSubjects.ashx");
                //      Set header attributes

                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

                HttpResponse httpResponse = null;
                List<NameValuePair> nameValuePairs;
                // Sent as URL-encoded form fields companyid and deviceid.
                NameValuePair nvpCompany = new BasicNameValuePair("companyid", companyid);
                NameValuePair nvpDevice = new BasicNameValuePair("deviceid", deviceid);
                nameValuePairs = new ArrayList<>();
                nameValuePairs.add(nvpCompany);
                nameValuePairs.add(nvpDevice);

                Log.v(LogEntry, "Talking to server");

                try {

                    //urlencoded http identification
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    try {
                        // The body is read whatever the HTTP status, so any reply text reaches the
                        // XML parser.
                        httpResponse = httpClient.execute(httpPost);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk;

                        // readLine strips line breaks, so the XML is parsed as one joined line.
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        Log.v(LogEntry, "Result from server: " + stringBuilder.toString());
                        String Result = stringBuilder.toString();
                        XMLParserDataSubject DataSubjectParser = new XMLParserDataSubject("XML_DataSubject_Handler", x);
                        // getBytes uses the platform default charset, the same default the
                        // InputStreamReader above decoded with.
                        ByteArrayInputStream in = new ByteArrayInputStream(Result.getBytes());
                        DB_DataSubjects dbds1 = new DB_DataSubjects(x);
                        // Create runs before parsing, so it takes place even when the XML turns
                        // out to be invalid.
                        dbds1.Create();
                        try {

                            // parse returns the full list before any write, so a parse error
                            // leaves nothing from this reply in the database.
                            List<clsDataSubject> vDS = DataSubjectParser.parse(in);
                            for (clsDataSubject ds1 : vDS) {
                                // Stores each entry's id, company id, name, description, active
                                // flag and parent id, in that order.
                                dbds1.CaptureDataSubjectData(ds1.GetID(), ds1.GetCompanyID(), ds1.GetName(), ds1.GetDescription(), ds1.GetActiveb(), ds1.GetParentID());

                            }
                        } catch (IOException e) {
                            // Parse failures are logged only, and the method goes on to return the
                            // body as if it had succeeded.
                            Log.v("XML_DS_Handler", e.getMessage() + e.getStackTrace());
                        } catch (XmlPullParserException e) {
                            Log.v("XML_DS_Handler", e.getMessage() + e.getStackTrace());
                        }
                        Log.v("XML_DS_Handler", "end");
                        Log.v(LogEntry, "Completed");
                        Log.v(LogEntry, "Completed");
                        // Returned to get() in SendSynchRequest. The finally block below still
                        // runs after this return.
                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        // Request and read failures are logged and fall through to the empty
                        // result.
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + cpe);
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    Log.v(LogEntry + "_Error", "First Exception coz of HttpResponese :" + uee);
                    uee.printStackTrace();
                } finally {
                    // Runs on every exit, including the return inside the try, and shuts down the
                    // client's connection manager.
                    httpClient.getConnectionManager().shutdown();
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

        // The result is discarded. A timeout cancels the task.
        try {
            sendPostReqAsyncTask.get(100, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so code further up
            // can still see the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            // cancel(true) marks the task cancelled and interrupts its worker thread, so AsyncTask
            // calls onCancelled instead of onPostExecute.
            sendPostReqAsyncTask.cancel(true);
            e.printStackTrace();
        }

    }
}
