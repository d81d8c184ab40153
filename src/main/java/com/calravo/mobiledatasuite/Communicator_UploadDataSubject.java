/*
 * Sends locally created data subjects to the server and clears them once all have been accepted.
 * SendSynchRequest queues a local AsyncTask without waiting. Its background step takes the global
 * uploading flag in clsGlobals, shared with Communicator_TripInfo. It then posts each subject from
 * DB_DataSubjects one by one and deletes the new entries only if every post succeeded.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.google.android.gms.common.util.IOUtils;

public class Communicator_UploadDataSubject {

    Context x;
    final String LogEntry = "Comms_Uploader";

    public Communicator_UploadDataSubject(Context context){

        Log.v(LogEntry, "Setting Context");
        x = context;
    }

    public interface MyHandlerInterface {
        void onHandleEvent(String strID, String deviceID);
    }

    /**
     * AccountID and DeviceID are passed to the task, but doInBackground takes the device ID from
     * DB_Provisioner and does not read its params.
     */
    public void SendSynchRequest(String AccountID, String DeviceID){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {


            private String Uri = UriGetter.GetUri(x);

            /**
             * Posts one subject as a form and returns true only when the reply contains "success".
             */
            Boolean UploadDataNewSubjects(clsDataSubject vDataSubject, String vDeviceId) {

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/DataSubjectCreate.ashx");

                httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");


                // The company, ID, name, description and parent ID all come from the subject
                // itself. Only the device ID comes from the caller.
                BasicNameValuePair companyId_BNVP = new BasicNameValuePair("companyid", vDataSubject.GetCompanyID());
                BasicNameValuePair deviceId_BNVP = new BasicNameValuePair("deviceid", vDeviceId);

                BasicNameValuePair Id_BNVP = new BasicNameValuePair("id", vDataSubject.GetID());
                BasicNameValuePair Name_BNVP = new BasicNameValuePair("name", vDataSubject.GetName());
                BasicNameValuePair Description_BNVP = new BasicNameValuePair("description", vDataSubject.GetDescription());
                BasicNameValuePair Parent_BNVP = new BasicNameValuePair("parent", vDataSubject.GetParentID());

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(companyId_BNVP);
                nameValuePairList.add(deviceId_BNVP);
                nameValuePairList.add(Id_BNVP);
                nameValuePairList.add(Name_BNVP);
                nameValuePairList.add(Description_BNVP);
                nameValuePairList.add(Parent_BNVP);

                Log.v(LogEntry, "Talking to server");

                try {
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);

                    httpPost.setEntity(urlEncodedFormEntity);

                    InputStream inputStream = null;

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        HttpEntity httpEntity = httpResponse.getEntity();

                        inputStream = httpEntity.getContent();

                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder stringBuilder = new StringBuilder();

                        String strBufferedStrChunk = null;

                        while((strBufferedStrChunk = bufferedReader.readLine()) != null){
                            stringBuilder.append(strBufferedStrChunk);
                        }

                        Log.v(LogEntry, "Result from server: " + stringBuilder.toString());
                        // This is a substring test on the joined reply text.
                        if (stringBuilder.toString().contains("success"))
                        {

                            Log.v("Data Header", "Data Header Uploaded");
                            return true;
                        }
                        else
                        {
                            return false;
                        }

                    } catch (ClientProtocolException e) {
                        Log.v("Comms_Uploader_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        Log.v("Comms_Uploader_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    } finally {
                        // This closes the response stream. The outer finally below then shuts down
                        // the connection manager, so both run on every path.
                        IOUtils.closeQuietly(inputStream);
                    }

                } catch (UnsupportedEncodingException e) {
                    Log.v("Comms_Uploader_Error", "First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();
                    return false;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            @Override
            protected String doInBackground(String... params){

                // When Communicator_TripInfo or another run of this task holds the flag, nothing
                // is sent and the subjects remain for a later call.
                if (clsGlobals.GetUploadingDataStatus() == false) {

                    Log.v("Data Uploading", "started");
                    clsGlobals.SetUploadingDataStatus(true);
                    try {
                        DB_Provisioner db_Provisioner = new DB_Provisioner(x);
                        String DeviceID = db_Provisioner.SelectDeviceID();
                        db_Provisioner.close();
                        DB_DataSubjects db_dataSubjects = new DB_DataSubjects(x);
                        List<clsDataSubject> dataSubjects = null;
                        // Each subject gets its own POST, made one after another on this thread.
                        dataSubjects = db_dataSubjects.GetListOfSubjects2();

                        boolean AllSent = true;
                        for (clsDataSubject ds : dataSubjects) {
                            // The upload call is placed before && so that it runs for every
                            // subject even after an earlier failure. For example, with results
                            // true, false, true every subject is still attempted, and AllSent ends
                            // false.
                            AllSent = UploadDataNewSubjects(ds, DeviceID) && AllSent;
                        }
                        // A single failure keeps all new entries, including those that were
                        // accepted, so they are all sent again next time. An empty list leaves
                        // AllSent true, and DeleteNewEntries still runs.
                        if (AllSent) db_dataSubjects.DeleteNewEntries();
                        db_dataSubjects.close();
                    } finally {
                        // Releases the shared flag even if a database call or an upload throws.
                        clsGlobals.SetUploadingDataStatus(false);
                    }

                    return "Completed";
                }
                else
                {
                    return "Uploader is busy";
                }

            }
            @Override
            protected void onPreExecute(){
                super.onPreExecute();


            }
            @Override
            protected void onPostExecute(String strID) {
                super.onPostExecute(strID);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        Log.v(LogEntry, "Starting Async Call");
        // Fire-and-forget: the caller never learns whether the subjects were sent.
        sendPostReqAsyncTask.execute(AccountID,DeviceID);
    }
}
