/*
 * Fetches the form templates for one company from the server, parses the XML reply and rewrites
 * the local template tables from it. SendSynchRequest starts a local AsyncTask with the company
 * and device IDs, then blocks the caller until the task ends or 100 seconds pass. In the
 * background the task posts the two IDs, reads the whole reply as text and hands it to
 * XMLTemplatesParser. It then writes each header, followed by that header's fields, through
 * DB_Templates. A listener can be registered through setHandlerListener and is held in myHandler.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;
import com.google.android.gms.common.util.IOUtils;

public class Communicator_Templates {

    Context x;
    final String LogEntry = "Comms_Sync_Template";
    /**
     * Optional listener; it stays null until setHandlerListener is called.
     */
    public MyHandlerInterface myHandler;

    public Communicator_Templates(Context context){

        Log.v(LogEntry, "Setting Context");
        x = context;
    }

    public interface MyHandlerInterface {
        void onHandleEvent(String strID, String deviceID);
    }

    public void setHandlerListener(MyHandlerInterface callback) {
        myHandler = callback;
    }


    /**
     * The two arguments are passed to execute in this order, so doInBackground reads the company
     * ID from params[0] and the device ID from params[1].
     */
    public void SendSynchRequest(String CompanyID, String DeviceID){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            public String Uri = UriGetter.GetUri(x);

            /**
             * Does nothing when no listener has been registered, so callers need not check
             * myHandler themselves.
             */
            public void FireCallBack(String key, String val) {
             if (myHandler != null) {
                     myHandler.onHandleEvent(key, val);
             }
            }

            /**
             * Runs off the UI thread. It returns the raw reply text after the templates are
             * stored, or "" when sending, reading or parsing fails.
             */
            @Override
            protected String doInBackground(String... params){

                Log.v(LogEntry, "Thread Initiated");
                DB_Company db_company = new DB_Company(x);

                String companyID= params[0];
                String deviceID = params[1];

                HttpClient httpClient = new DefaultHttpClient();

                // Templates are always fetched from this fixed endpoint, not from Uri
                HttpPost httpPost = new HttpPost(HostSettings.Get("templates", "http://templates.example/AndroidHandlers/Templates.ashx"));
                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

                BasicNameValuePair companyId_BNVP = new BasicNameValuePair("companyid", companyID );
                BasicNameValuePair deviceId_BNVP = new BasicNameValuePair("deviceid", deviceID );


                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(companyId_BNVP);
                nameValuePairList.add(deviceId_BNVP);

                InputStream inputStream = null;
                Log.v(LogEntry,"Talking to server");

                String s = null;
                try {

                    // Building the form entity can throw UnsupportedEncodingException, which is
                    // caught by the outermost catch and ends in the final return "".
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        HttpEntity httpEntity = httpResponse.getEntity();

                        inputStream = httpEntity.getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String bufferedStrChunk = null;

                        // readLine drops line terminators, so a two-line reply such as "<a>" and
                        // "<b>" is joined into "<a><b>". That is harmless for XML but changes the
                        // logged and returned text.
                        while((bufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(bufferedStrChunk);
                        }

                        Log.v(LogEntry, "Result from server: " + stringBuilder.toString());

                        //handle recieved data
                        s = stringBuilder.toString();

                        Log.v("XML_lookup_Handler", "start");

                        DB_Templates db_templates;
                        List<clsTemplateHeader> templates = null;
                        XMLTemplatesParser XMLparser = new XMLTemplatesParser("XML_Template_Handler",x);

                        // getBytes() with no argument uses the platform default charset, and the
                        // InputStreamReader above also decodes with it. Non-ASCII text survives
                        // only if both ends agree on that charset.
                        InputStream is = new ByteArrayInputStream(s.getBytes());
                        db_templates = new DB_Templates(x);
                        // Create runs before parsing. If the parse fails, the tables exist but
                        // receive nothing from this call.
                        db_templates.Create();
                        try {
                            // The parser returns the full list before any row is written, so a
                            // parse error leaves every stored template untouched.
                            templates = XMLparser.parse(is);

                            Log.v("Handler", Integer.valueOf(templates.size()).toString());
                            //start populating local DB

                            for (clsTemplateHeader dh : templates){
                                Log.v("Template", dh.GetID());


                                // Marks this template's existing fields inactive before the new
                                // header and fields are captured. Fields that are missing from the
                                // reply stay inactive.
                                db_templates.MarkFieldsAsInactive(dh.GetID());
                                // The company ID comes from the outer method argument, which is
                                // the same value passed in as params[0].
                                db_templates.CaptureTEMPLATEHeader(dh.GetID(),dh.GetName(),dh.GetActiveI(),CompanyID,dh.GetType(),dh.GetSubjectHeaderID(),
                                        dh.AllowAdHoc,dh.AutoFinalize,dh.EnableFlow);

                                for (clsTemplateFields tf : dh.fields){

                                    // Each field row is linked to its parent through dh.GetID(),
                                    // so the header must be written first (done just above).
                                    db_templates.CaptureTEMPLATEDetail(tf.GetID(),tf.GetName(),tf.GetActiveI(),tf.GetIsMandatoryI(),
                                            tf.GetHasNotesI(),tf.GetFieldType(),tf.GetFieldSize(),dh.GetID(),tf.GetLookupID(),tf.GetSequence(),
                                            tf.GetAllowMultiple(),tf.GetHasCondition(),tf.GetConditionOperand(),tf.GetConditionValue(),
                                            tf.GetImageDimensionX(),tf.GetImageDimensionY(),tf.GetFieldVersion(),tf.GetAllowNumericQuestion(),
                                            tf.GetNumericQuestion(),tf.GetRememberAnswer(),tf.AllowOCR,tf.TextFormat,tf.TextRules,tf.NoteQuestion,
                                            tf.DefaultDisplay,tf.GetRememberNoteAnswer());

                                }
                            }
                        } catch (IOException e) {
                            Log.v("XML_Template_ERROR", e.getMessage() + e.getStackTrace());
                            // On a parse failure the finally block below still closes the stream
                            // and shuts down the connection manager before the method returns.
                            return "";
                        } catch (XmlPullParserException e) {
                            Log.v("XML_Template_ERROR", e.getMessage() + e.getStackTrace());
                            return "";
                        }
                        Log.v("XML_Template_Handler", "end");

                        //end of handling received data

                        Log.v(LogEntry, "Completed");
                        // A successful run returns the reply text. onPostExecute receives it, but
                        // nothing in this class reads it.
                        return stringBuilder.toString();

                    } catch (ClientProtocolException e) {
                        Log.v("XML_Template_ERROR", "First Exception coz of HttpResponese :" +e);
                        e.printStackTrace();
                        return "";
                    } catch (IOException e) {
                        Log.v("XML_Template_ERROR", "First Exception coz of HttpResponese :" +e);
                        e.printStackTrace();
                        return "";
                    } finally {
                        // Runs on every exit from the inner try, including the early parse-error
                        // returns. This releases the stream and the client's connections.
                        IOUtils.closeQuietly(inputStream);
                        httpClient.getConnectionManager().shutdown();
                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v("XML_Template_ERROR", "First Exception coz of HttpResponese :" +e);
                    e.printStackTrace();
                }
                // Reached only when the form entity could not be encoded.
                return "";
            }

            @Override
            protected void onPostExecute(String strID) {
                super.onPostExecute(strID);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        Log.v(LogEntry, "Starting Async Call");
        sendPostReqAsyncTask.execute(CompanyID,DeviceID);
        try {
            // Blocks the calling thread for up to 100 seconds. A timeout, interruption or task
            // exception is only printed; a timeout does not cancel the task, which keeps running
            // in the background.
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
