/*
 * One selectable option under a lookup, with an ID, name, parent ID, active and photo-enabling
 * flags, a display configuration, and code, integer and double values. It can be built from
 * arguments or from JSON. Both flags are exposed as string, Boolean and 0/1 Integer forms.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsLookupOptions
{
    private String _id;
    private String _name;
    private String _parentid;
    private boolean _active;
    private boolean _photoOption;
    /**
     * Field initialisers run before every constructor body. These defaults therefore hold unless a
     * constructor or the JSON keys replace them.
     */
    public String Code = "";
    public int iVal  = 0;
    public double dVal = 0;

    public String GetID() {
        return _id;
    }
    public String GetName() {
        return _name;
    }
    public String GetParentID() {
        return _parentid;
    }

    /**
     * This form leaves _photoOption at false and DisplayConfiguration null.
     */
    public clsLookupOptions(String sID, String sName)
    {
        _id = sID;
        _name = sName;
        _parentid = "";
        _active = true;
    }

    /**
     * Null unless the six-argument or nine-argument constructor or the JSON constructor sets it.
     */
    public Integer DisplayConfiguration;

    public clsLookupOptions(String sID, String sName, String sParentID)
    {
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = true;
        _photoOption = false;
    }

    public clsLookupOptions(String sID, String sName, String sParentID, boolean bActive, boolean bPhotoOption, Integer sDisplayConfiguration)
    {
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = bActive;
        _photoOption = bPhotoOption;
        DisplayConfiguration = sDisplayConfiguration;
    }

    public clsLookupOptions(String sID, String sName, String sParentID, boolean bActive, boolean bPhotoOption, Integer sDisplayConfiguration, String sCode, int nIVal, double dDval)
    {
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = bActive;
        _photoOption = bPhotoOption;
        DisplayConfiguration = sDisplayConfiguration;
        Code = sCode;
        iVal = nIVal;
        dVal = dDval;
    }


    public clsLookupOptions(String sID, String sName, boolean bActive)
    {
        _id = sID;
        _name = sName;
        _parentid = "";
        _active = bActive;
        _photoOption = false;
    }

    /**
     * The keys differ from clsLookup's: oid, optionName, isActive with a lower-case i,
     * OptionEnablesPhoto and displayconfiguration. A missing required key throws and is logged,
     * and the remaining fields keep their defaults. code, ival and dval are optional.
     */
    public clsLookupOptions(JSONObject jsonObject)
    {
        try
        {
            _id = jsonObject.getString("oid");
            _name = jsonObject.getString("optionName");
            _parentid = jsonObject.getString("pid");
            _active = jsonObject.getBoolean("isActive");
            _photoOption = jsonObject.getBoolean("OptionEnablesPhoto");
            DisplayConfiguration = jsonObject.getInt("displayconfiguration");
            if(jsonObject.has("code"))
                Code = jsonObject.getString("code");

            if(jsonObject.has("ival"))
                iVal = jsonObject.getInt("ival");

            if(jsonObject.has("dval"))
                dVal = jsonObject.getDouble("dval");
        }
        catch(JSONException ex)
        {
            Log.v("JSON clsLookup", ex.getMessage());
        }

    }

    public String GetActive()
    {
        if(_active) {
            return "true";
        }
        else {
            return "false";
        }
    }
    public Boolean GetActiveb()
    {
        return _active;
    }
    public Integer GetActivei() {
        if (_active) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * String form of the photo flag, "true" or "false"; the b and i variants return a Boolean and
     * 1 or 0.
     */
    public String GetPhotoOption()
    {
        if(_photoOption) {
            return "true";
        }
        else {
            return "false";
        }
    }
    public Boolean GetPhotoOptionb()
    {
        return _photoOption;
    }
    public Integer GetPhotoOptioni() {
        if (_photoOption) {
            return 1;
        } else {
            return 0;
        }
    }
}
