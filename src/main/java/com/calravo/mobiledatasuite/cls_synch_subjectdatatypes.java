/*
 * Decodes a subject data type and its "SubjectContents" array into a list of
 * cls_synch_subjectdatadetails.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cls_synch_subjectdatatypes
{
    public String id;
    public String name;
    public String descr;
    public boolean isactive;
    public ArrayList<cls_synch_subjectdatadetails> SubjectContents;

    public cls_synch_subjectdatatypes(JSONObject record)
    {
        try
        {
            this.id= record.getString("id");
            this.name = record.getString("name");
            this.descr = record.getString("descr");
            this.isactive = record.getBoolean("isactive");
            // Created before the array is read, so a missing "SubjectContents" key leaves an empty
            // list, not null.
            this.SubjectContents = new ArrayList<cls_synch_subjectdatadetails>();
            JSONArray subjectDetailArray = record.getJSONArray("SubjectContents");
            for (int x=0; x<subjectDetailArray.length(); x++)
            {
                // Each detail constructor logs its own JSON errors, so a bad detail is still added
                // with partial fields; only a non-object element ends the loop, and the entries
                // before it are kept.
                cls_synch_subjectdatadetails sd = new cls_synch_subjectdatadetails(subjectDetailArray.getJSONObject(x));
                this.SubjectContents.add(sd);
            }
        }
        catch (JSONException e)
        {
            Log.v("JSON Decoding", "Subject Details: " + e.getMessage());
        }
    }
}
