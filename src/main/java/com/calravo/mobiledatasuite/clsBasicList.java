package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsBasicList {
    public String Item;

    public clsBasicList() {
        Item = "";
    }

    /**
     * A missing Item key is logged and leaves Item null, since this constructor never assigns the
     * empty default.
     */
    public clsBasicList(JSONObject jsonelem) {
        //now grab the value of the actual JSON object and stick it to the global object
        try {
            Item = jsonelem.getString("Item");//this is straight forward, the data type is the object so I can grab the string straight up.
        } catch (JSONException e) {
            Log.v("JSON BasicList", e.getMessage());
        }


    }
}
