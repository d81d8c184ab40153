package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for the device registration request and for GPS payloads.
 */
public class JSON_DeviceRegistrationRequest {

    /**
     * A put failure is only logged, and the returned JSON then lacks the keys after it.
     */
    public static String toJSON(String ProfilePin, String IMEI, String FriendlyName)
    {
        JSONObject jo = new JSONObject();

        try {
            jo.put("profilepin",ProfilePin);
            jo.put("imei",IMEI);
            jo.put("friendlyname",FriendlyName);

        } catch (JSONException e) {
            Log.v("JSON Error",e.getMessage());
        }

        return jo.toString();
    }

    /**
     * Uses the same keys as the list overload below; keep both in step.
     */
    public static String toJSON(clsGPSData gps){
        JSONObject jo = new JSONObject();

        try {
            jo.put("Date",gps.FixGPSDate);
            jo.put("Longitude",gps.Longitude);
            jo.put("Latitude",gps.Latitude);
            jo.put("Bearing",gps.Bearing);
            jo.put("Altitude",gps.Altitude);
            jo.put("Speed",gps.Speed);
            jo.put("NowDate",gps.NowDate);

        } catch (JSONException e) {
            Log.v("JSON GPS Error",e.getMessage());
        }

        return jo.toString();
    }

    /**
     * An empty list gives "[]". On a put failure the array holds only the entries built so far. A
     * null list throws NullPointerException.
     */
    public static String toJSON(ArrayList<clsGPSData> gps){
        JSONArray jsonArray = new JSONArray();

        try {

            for (clsGPSData gpsdata : gps) {
                JSONObject jo = new JSONObject();
                jo.put("Date",gpsdata.FixGPSDate);
                jo.put("Longitude",gpsdata.Longitude);
                jo.put("Latitude",gpsdata.Latitude);
                jo.put("Bearing",gpsdata.Bearing);
                jo.put("Altitude",gpsdata.Altitude);
                jo.put("Speed",gpsdata.Speed);
                jo.put("NowDate",gpsdata.NowDate);
                jsonArray.put(jo);
            }

        } catch (JSONException e) {
            Log.v("JSON GPS Error",e.getMessage());
        }

        return jsonArray.toString();
    }
}
