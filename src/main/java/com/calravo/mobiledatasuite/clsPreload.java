/*
 * Describes data to preload into a field: a time window given as two longs, the entity that
 * receives it, the target field and the value. It can be parsed from JSON.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsPreload
{
    public String ID;
    public long FromDT;
    public long ToDT;
    public String EntityID;//Who gets the preloads
    public String FieldID;//Sub Template Field ID to preload the data on
    public String FieldValue;
    public String TemplateID;
    public boolean IsActive;

    public clsPreload()
    {
    }

    /**
     * Reads ID, FromDT, ToDT, FieldID, FieldValue and EntityID. TemplateID is set to empty and
     * IsActive to true only after all of these parse, so a missing key leaves IsActive false and
     * TemplateID null.
     */
    public clsPreload(JSONObject jsonObject)
    {
        try
        {
            ID = jsonObject.getString("ID");
            FromDT= jsonObject.getLong("FromDT");
            ToDT = jsonObject.getLong("ToDT");
            FieldID = jsonObject.getString("FieldID");
            FieldValue = jsonObject.getString("FieldValue");
            EntityID = jsonObject.getString("EntityID");
            TemplateID = "";
            IsActive = true;
        }
        catch(JSONException ex)
        {
            Log.v("JSON Preload", ex.getMessage());
        }

    }

}
