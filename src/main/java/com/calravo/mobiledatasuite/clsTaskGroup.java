/*
 * Reads a task group's ID, name, index, container ID and previous-completion setting from a JSON
 * record.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsTaskGroup
{
    public String ID;
    public String Name;
    public int Index;
    public String ContainerID;
    public int RequiresPreviousToBeComplete;

    public clsTaskGroup (JSONObject record)
    {
        // Keys are read in order, so a missing one leaves that field and every later field at its
        // default (null or 0), and the error is only logged.
        try
        {
            this.ID = record.getString("ID");
            this.Name = record.getString("Group");
            this.Index = record.getInt("Index");
            this.ContainerID = record.getString("ContainerID");
            this.RequiresPreviousToBeComplete = record.getInt("RequiresPrevComplete");
        }
        catch (JSONException e)
        {
            Log.v("JSON Task Group", e.getMessage());
        }
    }
}
