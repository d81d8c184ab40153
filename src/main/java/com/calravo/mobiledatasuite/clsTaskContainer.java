/*
 * Reads one task container's ID, name and from/to dates from a JSON record as strings.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsTaskContainer
{
    public String ID;
    public String Name;
    public String From;
    public String To;
    public clsTaskContainer (JSONObject record)
    {
        // A missing key stops reading there; the fields after it stay null and the exception is
        // only logged.
        try
        {
            this.ID = record.getString("ID");
            this.Name = record.getString("ContainerName");
            this.From = record.getString("FromDate");
            this.To = record.getString("ToDate");
        }
        catch (JSONException e)
        {
            Log.v("JSON Preload", e.getMessage());
        }
    }
}
