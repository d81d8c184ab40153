/*
 * Decodes a lookup header from JSON and takes imagecount as the total of an integer array.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cls_synch_lookupheaders
{
    public String id;
    public String pid;
    public String lookupname;
    public Boolean isactive;
    public Integer itemcount;
    public Integer imagecount;
    public cls_synch_lookupheaders(JSONObject record)
    {
        try
        {
            this.id = record.getString("id");
            this.pid = record.getString("pid");
            this.lookupname = record.getString("lookupname");
            this.isactive = record.getBoolean("isactive");
            this.itemcount = record.getInt("itemcount");
            // Set to 0 before the array is read, so a missing "imagecount" key leaves it at 0
            // rather than null.
            this.imagecount=0;
            JSONArray jArr = record.getJSONArray("imagecount");
            for (int i=0; i< jArr.length(); i++)
            {
                Integer j = jArr.getInt(i);
                // Sums the array: [3, 0, 2] gives 5, an empty array gives 0, and a sum beyond the
                // int range wraps around.
                this.imagecount = this.imagecount + j;
            }
        }
        catch (JSONException e)
        {
            Log.v("JSON Decoding", "Lookup Headers: " + e.getMessage());
        }
    }
}
