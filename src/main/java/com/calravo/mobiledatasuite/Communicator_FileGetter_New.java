package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches download files from the server. Every call blocks, so it is used from a background
 * thread (the downloader's AsyncTask, the document thread).
 */
public class Communicator_FileGetter_New {

    final String LogEntry = "Comms_FileGetter";
    Context x;
    String Uri;
    byte[] FileData;

    public Communicator_FileGetter_New(Context c) {
        Log.v(LogEntry, "Setting Context");
        x = c;
        Uri = UriGetter.GetUri(x);
    }

    /**
     * Refreshes this device's people, the users whose files the downloader fetches next. When the
     * reply cannot be read, the people already stored stay as they are.
     */
    public void connect() {
        DB_Provisioner prov = new DB_Provisioner(x);
        String DeviceID = prov.SelectDeviceID();
        prov.close();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("deviceid", DeviceID));
        try {
            JSONArray people = new JSONArray(EntityUtils.toString(Post("People", nameValuePairs).getEntity(), "UTF-8"));
            DB_People db = new DB_People(x);
            db.ClearRegData(); // not DeActivateAll: SavePeopleRecord finds active rows only and would add each person again
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                db.SavePeopleRecord(p.getString("ID"), p.getString("Name"), p.getString("Surname"), p.getString("Username"), p.getString("Password"));
            }
            db.close();
        } catch (Exception e) {
            Log.e(LogEntry, "People not fetched: " + e);
        }
    }

    /**
     * Returns "0" when the file came back (ReturnFileInputStream then gives it), "1" when the
     * server reports a sync already in progress, otherwise the HTTP status or "-1".
     */
    public String getFile(String Kind, String UserID, String DeviceID) {
        return Fetch("FileGetter", Kind, UserID, DeviceID);
    }

    String Fetch(String Handler, String Kind, String UserID, String DeviceID) {
        FileData = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("kind", Kind));
        nameValuePairs.add(new BasicNameValuePair("userid", UserID));
        nameValuePairs.add(new BasicNameValuePair("deviceid", DeviceID));
        try {
            HttpResponse httpResponse = Post(Handler, nameValuePairs);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status != 200) {
                Log.v(LogEntry, Handler + " " + Kind + " answered " + status);
                return status == 409 ? "1" : String.valueOf(status);
            }
            FileData = EntityUtils.toByteArray(httpResponse.getEntity());
            return "0";
        } catch (IOException e) {
            Log.e(LogEntry, "First Exception coz of HttpResponese :" + e);
            return "-1";
        }
    }

    public InputStream ReturnFileInputStream() {
        return FileData == null ? null : new ByteArrayInputStream(FileData);
    }

    private HttpResponse Post(String Handler, List<NameValuePair> nameValuePairs) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Uri + "AndroidHandlers/" + Handler + ".ashx");
        httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        Log.v(LogEntry, "Talking to server: " + Handler);
        return httpClient.execute(httpPost);
    }
}
