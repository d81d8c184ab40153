package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON__MainDownloader {

    /**
     * Returns "0" for an empty string, unparseable JSON or a missing Version key. A null argument
     * throws NullPointerException.
     */
    public String Decode_ServerVersion(String json)
    {

        try {

            if(json.isEmpty()){
                return "0";
            }

            JSONObject JSON = new JSONObject(json);
            return JSON.getString("Version");
        } catch (JSONException e) {
            Log.e("JSON Main",e.getMessage());
            return "0";
        }

    }

    /**
     * Never returns null. On a parse error it returns the companies decoded before the failure.
     */
    public ArrayList<cls_synch_companies> Decode_Company(String json)
    {

        ArrayList<cls_synch_companies> comps = new ArrayList<>();

        try {

            JSONArray JSON = new JSONArray(json);
            for (int x=0; x<JSON.length(); x++ ) {
                comps.add(new cls_synch_companies(JSON.getJSONObject(x)));
            }

        } catch (JSONException e) {
            Log.e("JSON Main",e.getMessage());
        }

        return comps;
    }

}
