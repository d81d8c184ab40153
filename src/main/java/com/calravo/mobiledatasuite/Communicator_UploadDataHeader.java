/*
 * Uploads every locally stored data header, with a digest built from its data lines, to the server
 * one record at a time. SendSynchRequest is guarded by CommonUtils.IsUploadingData. It creates a
 * local AsyncTask whose constructor disables the given buttons. The background step loops over the
 * header IDs from DB_DataHeader, marks each one completed or pending by the server's reply, and
 * publishes progress as a percentage. The UI callbacks show the progress bar and text, update
 * them, then hide them and re-enable the buttons. The optional bar, text and buttons are fields
 * shared between the outer object and the task.
 */
package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class Communicator_UploadDataHeader extends Activity {

    public boolean isbusy;
    Context x;
    final String LogEntry = "Upload";
     /**
      * Context-only form: the progress bar, text and buttons are null, so every UI update in the
      * task is skipped.
      */
     public Communicator_UploadDataHeader(Context context){
        updatescreen = true;
        isbusy = false;
        Log.v(LogEntry, "Setting Context");
        x = context;
        pb = null;
        pt = null;
        btns = null;
         // Overrides the true set at the top of this constructor, so this form ends with
         // updatescreen false.
         updatescreen = false;
    }

    /**
     * Any of these may be null; each use below checks first, except the busy-message branch, which
     * relies on a catch.
     */
    ProgressBar pb;
    TextView pt;
    Button[] btns;

    boolean updatescreen;

    /**
     * The progress text, bar and buttons passed here are updated on the UI thread while the upload
     * runs.
     */
    public Communicator_UploadDataHeader(Context context, ProgressBar progressbar, TextView progresstext, Button[] btns) {
        updatescreen = true;
        isbusy = false;
        Log.v(LogEntry, "Setting Context");
        x = context;
        pb = progressbar;
        pt = progresstext;
        this.btns = btns;
    }

    public void SendSynchRequest() {

        // The flag is set here on the calling thread, before the task exists, and is cleared both
        // at the end of doInBackground and in onPostExecute.
        if (CommonUtils.IsUploadingData == false) {
            CommonUtils.IsUploadingData = true;
            // It takes one ignored string parameter, reports integer progress and returns a status
            // string.
            final class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

                private String Uri = UriGetter.GetUri(x);

                DataHeader dh;

                /**
                 * The buttons are disabled when the task is constructed, before execute.
                 * onPostExecute enables them again.
                 */
                public SendPostReqAsyncTask()
                {

                    if (btns != null)
                    {
                        for (int btncount = 0;btncount<btns.length;btncount ++)
                        {
                            btns[btncount].setEnabled(false);
                            Log.v("Btn count", Integer.valueOf(btncount).toString());
                        }
                    }


                }

                /**
                 * Posts one header as a form and returns true only when the reply contains
                 * "success". Every failure path returns false.
                 */
                Boolean UploadDataHeader(String va_Digest, DataHeader va_Header, String vDeviceId) {

                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/DataHeaderCreate.ashx");

                    httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");

                    BasicNameValuePair companyId_BNVP = new BasicNameValuePair("companyid", va_Header.GetCompanyID());
                    BasicNameValuePair deviceId_BNVP = new BasicNameValuePair("deviceid", vDeviceId);

                    // The header's own ID is sent as the token field.
                    BasicNameValuePair token_BNVP = new BasicNameValuePair("token", va_Header.GetID());
                    BasicNameValuePair userId_BNVP = new BasicNameValuePair("userid", va_Header.GetUserID());
                    // templateid, gpsx and gpsy are always sent as the constant "0" rather than
                    // taken from the header.
                    BasicNameValuePair templateId_BNVP = new BasicNameValuePair("templateid", "0");

                    BasicNameValuePair dataSubjectId_BNVP = new BasicNameValuePair("datasubjectid", va_Header.GetDataSubjectID());
                    BasicNameValuePair dsLat_BNVP = new BasicNameValuePair("gpsx", "0");
                    BasicNameValuePair dsLon_BNVP = new BasicNameValuePair("gpsy", "0");
                    BasicNameValuePair datetime_BNVP = new BasicNameValuePair("date", va_Header.GetDateTime());

                    // The digest carries the header's data lines as built by PrepareDataForOutput
                    // in doInBackground.
                    BasicNameValuePair digest_BNVP = new BasicNameValuePair("digest", va_Digest);

                    List<NameValuePair> nameValuePairList = new ArrayList<>();
                    nameValuePairList.add(companyId_BNVP);
                    nameValuePairList.add(deviceId_BNVP);
                    nameValuePairList.add(token_BNVP);
                    nameValuePairList.add(userId_BNVP);
                    nameValuePairList.add(templateId_BNVP);
                    nameValuePairList.add(dataSubjectId_BNVP);
                    nameValuePairList.add(dsLat_BNVP);
                    nameValuePairList.add(dsLon_BNVP);
                    nameValuePairList.add(datetime_BNVP);
                    nameValuePairList.add(digest_BNVP);


                    InputStream inputStream = null;
                    Log.v(LogEntry, "Talking to server");

                    try {
                        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);

                        httpPost.setEntity(urlEncodedFormEntity);


                        try {
                            HttpResponse httpResponse = httpClient.execute(httpPost);

                            HttpEntity httpEntity = httpResponse.getEntity();

                            inputStream = httpEntity.getContent();

                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                            StringBuilder stringBuilder = new StringBuilder();

                            String strBufferedStrChunk = null;

                            while ((strBufferedStrChunk = bufferedReader.readLine()) != null) {
                                stringBuilder.append(strBufferedStrChunk);
                            }

                            Log.v(LogEntry, "Result from server: " + stringBuilder.toString());
                            // This is a substring test, so any reply that contains "success" is
                            // treated as accepted.
                            if (stringBuilder.toString().contains("success")) {

                                Log.v("Data Header", "Data Header Uploaded");
                                return true;
                            } else {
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
                        }

                    } catch (UnsupportedEncodingException e) {
                        Log.v("Comms_Uploader_Error", "First Exception coz of HttpResponese :" + e);
                        e.printStackTrace();
                        return false;
                    } finally {
                        // This outer finally runs on every path, including an encoding failure
                        // before the request is sent. The stream may still be null at that point.
                        IOUtils.closeQuietly(inputStream);
                        httpClient.getConnectionManager().shutdown();
                    }
                }

                @Override
                protected String doInBackground(String... params) {

                    Log.v("Data Uploading", "started");

                    // The device ID is read once and reused for every header in the loop.
                    DB_DataHeader db_dataHeader = new DB_DataHeader(x);
                    DB_Provisioner db_Provisioner = new DB_Provisioner(x);
                    String DeviceID = db_Provisioner.SelectDeviceID();
                    db_Provisioner.close();

                    String strDigest = "";
                    Boolean Result = false;

                    // When the list is empty, no progress is published, and the bar and text are
                    // shown and then hidden without changing.
                    List<Integer> dataHeaderIDs = db_dataHeader.GetListOfHeaderIDs();

                    if (dataHeaderIDs.size() > 0) {
                        // An initial 0 makes onProgressUpdate set the "please wait" text before
                        // the first upload.
                        publishProgress(0);
                        int i = 0;
                        for (Integer base : dataHeaderIDs) {

                            //upload header here
                            dh = db_dataHeader.GetHeaderByID(base);
                            // The header is reloaded by ID, and its data lines are fetched with
                            // dh.GetID() to build the digest.
                            strDigest = new PrepareDataForOutput().CreateDataObject(DeviceID, dh, db_dataHeader.GetDataLinesForRecordID(dh.GetID()));
                            Result = UploadDataHeader(strDigest, dh, DeviceID);
                            // Failed headers are marked pending rather than completed. Only
                            // completed ones are meant to be treated as sent.
                            if (Result == true) {
                                db_dataHeader.MarkHeaderAsCompleted(base);
                            } else {
                                db_dataHeader.MarkHeaderAsPending(base);
                            }

                            // The percentage uses i before it is incremented. With 4 headers the
                            // values published after each upload are 0, 25, 50 and 75, and with 3
                            // headers they are 0, 33 and 66, because the int cast truncates. The
                            // loop never publishes 100.
                            double tmp_i =  (double)i/dataHeaderIDs.size();

                            publishProgress((int) (tmp_i *  100));
                            Log.v("Header", String.valueOf(tmp_i));
                            i=i+1;
                        }
                        db_dataHeader.close();

                    } else {
                        Result = false;
                        db_dataHeader.close();
                    }
                    // Cleared here as well as in onPostExecute, so the flag is released even if
                    // the task is cancelled and onPostExecute never runs.
                    CommonUtils.IsUploadingData = false;
                    return "Completed";
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);

                    // Runs on the UI thread. A value of 0, from the initial call or the first
                    // header, also sets the "please wait" text.
                    if ((pb != null) && (pt != null) )
                    {
                        pb.setProgress(values[0]);
                        if (values[0] == 0)
                        {
                            pt.setText("Uploading Data Please Wait");
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The bar and text are shown only when both were supplied.
                    if ((pb != null) && (pt != null) )
                {

                     pb.setVisibility(View.VISIBLE);
                     pt.setVisibility(View.VISIBLE);
                }
                }

                @Override
                protected void onPostExecute(String strID) {
                    super.onPostExecute(strID);

                    if ((pb !=null)&& (pt != null) )
                     {
                        pb.setVisibility(View.INVISIBLE);
                        pt.setVisibility(View.INVISIBLE);
                    }

                    // This undoes the disabling done in the task constructor.
                    if (btns != null)
                    {
                        for (int btncount = 0;btncount<btns.length;btncount ++)
                        {
                            btns[btncount].setEnabled(true);
                            Log.v("Btn count", Integer.valueOf(btncount).toString());
                        }
                    }

                    // This second reset is harmless, since doInBackground has already cleared the
                    // flag on its normal path.
                    CommonUtils.IsUploadingData = false;

                }
            }

            SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
            Log.v(LogEntry, "Starting Async Call");
            // The single empty string is never read by doInBackground.
            sendPostReqAsyncTask.execute("");
        }
        else
        {
            try{
                // With the context-only constructor pt is null. The resulting exception is
                // swallowed, so a busy call simply returns.
                pt.setText("Upload is in progress. please be patient");
            }
            catch (Exception ex){}

        }
    }

}
