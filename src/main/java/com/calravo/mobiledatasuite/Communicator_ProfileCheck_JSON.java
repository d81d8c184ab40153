/*
 * Registers a device profile with JSON instead of form fields. SendRegistrationRequest starts an
 * AsyncTask that builds the request with JSON_DeviceRegistrationRequest.toJSON and posts it as
 * UTF-8 JSON to the RegistrationAPI endpoint under UriGetter's base address. The reply is parsed
 * into a JSON_DeviceRegistrationResponse. Its subscription flag and trimmed IDs are stored through
 * DB_Provisioner.CreateDeviceProfile with an empty server address. The caller blocks for up to 100
 * seconds; the task always returns an empty string, so the stored profile is the only sign of the
 * outcome.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class Communicator_ProfileCheck_JSON {

    Context x;
    final String LogEntry = "Comms_Profile";

    public Communicator_ProfileCheck_JSON(Context c){
        Log.v(LogEntry, "Setting Context");
        x = c;
    }

    public void SendRegistrationRequest(String IMEI_no, String ProfilePIN, String FriendlyName) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            public String  Uri = UriGetter.GetUri(x);



            @Override
            protected String doInBackground(String... strings) {



                Log.v(LogEntry, "Thread Initiated");

                // The arguments arrive in execute order: IMEI, PIN, friendly name. toJSON below
                // receives them as PIN, IMEI, name.
                String TheIMEI_NO = strings[0];

                //request to json
                String jsonStringToSend_DeviceRegistrationRequest = JSON_DeviceRegistrationRequest.toJSON(strings[1], TheIMEI_NO, strings[2]);


                HttpPost httpPost = new HttpPost(Uri + "api/RegistrationAPI/GetDeviceRegistration");


                StringEntity entity = null;
                try {

                    // Encodes the JSON text as UTF-8, matching the charset declared in the content
                    // type on the next lines.
                    entity = new StringEntity(jsonStringToSend_DeviceRegistrationRequest, "UTF-8");

                    entity.setContentType("application/json;charset=UTF-8");
                    entity.setContentEncoding(new BasicHeader("Content-Type","application/json;charset=UTF-8"));
                    httpPost.setEntity(entity);

                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(httpPost);
                    // Reading and parsing the reply sits in this inner try, so its finally shuts
                    // down the client's connections whether parsing succeeds or throws.
                    try {

                        String jsonResponseString = EntityUtils.toString(response.getEntity());
                        JSON_DeviceRegistrationResponse ObjDevResp = new JSON_DeviceRegistrationResponse();

                        // Fills the response object's fields from the reply text;
                        // SubscriptionActive, ProfileID and DeviceID are read from it next.
                        ObjDevResp.fromJSONString(jsonResponseString);

                        //Intialise the Provisioner
                        DB_Provisioner DB_Prov = new DB_Provisioner(x);

                        boolean p1 = ObjDevResp.SubscriptionActive;
                        // The IDs are trimmed before storage, the same way the pipe-delimited
                        // registration trims them.
                        String p2 = ObjDevResp.ProfileID.trim();
                        String p3 = ObjDevResp.DeviceID.trim();


                        // The last argument is empty, so no server address is stored here, unlike
                        // Communicator_ProfileCheck, which stores the address it resolved.
                        DB_Prov.CreateDeviceProfile(p1, p2, p3, 0, "", "");
                        DB_Prov.close();

                        Log.v(LogEntry, "New server address is:" + Uri);

                    }catch (ParseException e) {
                        e.printStackTrace();
                        Log.i("Parse Exception" , e+ "" );
                    }
                    catch (IOException e){
                        e.printStackTrace();
                        Log.i("IO Exception 2" , e+ "" );
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                } catch (IOException e){
                    e.printStackTrace();
                    Log.i("IO Exception 1" , e+ "" );
                }






                // Returns an empty string whether registration succeeded or failed.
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

            // Blocks for up to 100 seconds. Exceptions from the wait are only printed, and the
            // task is not cancelled.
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
