package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS recording settings for a device group: whether to record, plus minimum time and distance
 * intervals that default to 5 and 10.
 */
public class clsDeviceGroupSetup {
    public boolean RecordGPS = false;
    public Integer MinGPSTimeBetweenIntervals = 5;
    public Integer MinGPSDistanceBetweenIntervals = 10;
    public clsDeviceGroupSetup(){}
    public clsDeviceGroupSetup(boolean recordGPS, Integer mintime, Integer mindist ){
        this.RecordGPS = recordGPS;
        this.MinGPSTimeBetweenIntervals = mintime;
        this.MinGPSDistanceBetweenIntervals = mindist;
    }
    //add a facility to construct from Json obj
    public void fromJSON(String json){
        try {
            JSONObject jobj = new JSONObject(json);
            RecordGPS = jobj.getBoolean("RecordGPS");
            MinGPSTimeBetweenIntervals = jobj.getInt("GPSMinTimeInterval");
            MinGPSDistanceBetweenIntervals = jobj.getInt("GPSMinDistanceInterval");
        }catch (JSONException e){
            Log.v("ERROR", e.toString());
        }
    }
}
