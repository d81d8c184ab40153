/*
 * Decodes a subject detail's ID, name, description and active flag from a JSON record.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_synch_subjectdatadetails
{
    public String id;
    public String name;
    public String descr;
    public boolean isactive;

    public cls_synch_subjectdatadetails(JSONObject record)
    {
        // A missing key ends parsing there: later strings stay null, isactive stays false, and the
        // error is only logged.
        try
        {
            this.id= record.getString("id");
            this.name = record.getString("name");
            this.descr = record.getString("descr");
            this.isactive = record.getBoolean("isactive");
        }
        catch (JSONException e)
        {
            Log.v("JSON Decoding", "Subject Details: " + e.getMessage());
        }
    }
}
