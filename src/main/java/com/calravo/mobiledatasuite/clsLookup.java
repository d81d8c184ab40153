/*
 * Lookup definition with an ID, name, parent ID, active flag, item count, code, integer and double
 * values, and a list of clsLookupOptions. Constructors build it from arguments or from a JSON
 * object. The active flag is exposed as a string, a Boolean or a 0/1 Integer.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class clsLookup
{
    private String _id;
    private String _name;
    private String _parentid;
    public String Code;
    public int iVal;
    public double dVal;
    private boolean _active;
    public Integer ItemCount;
    public  ArrayList<clsLookupOptions> LookupOptions;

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
     * Returns the text "true" or "false" rather than a boolean.
     */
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
    /**
     * Maps active to 1 or 0.
     */
    public Integer GetActivei() {
        if (_active) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Defaults: empty parent ID, active, zero item count, empty code, zero values and a new empty
     * options list.
     */
    public clsLookup(String sID, String sName)
    {
        LookupOptions = new ArrayList<clsLookupOptions>();
        _id = sID;
        _name = sName;
        _parentid = "";
        _active = true;
        ItemCount = 0;
        Code = "";
        iVal = 0;
        dVal = 0.0;
    }
    public clsLookup(String sID, String sName, boolean bActive)
    {
        LookupOptions = new ArrayList<clsLookupOptions>();
        _id = sID;
        _name = sName;
        _parentid = "";
        _active = bActive;
        ItemCount = 0;
        Code = "";
        iVal = 0;
        dVal = 0.0;
    }
    public clsLookup(String sID, String sName, String sParentID)
    {
        LookupOptions = new ArrayList<clsLookupOptions>();
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = true;
        ItemCount = 0;
        Code = "";
        iVal = 0;
        dVal = 0.0;
    }
    /**
     * The new list is replaced by sLookupOptions, so the instance shares the caller's list. A null
     * argument leaves LookupOptions null.
     */
    public clsLookup(String sID, String sName, String sParentID, boolean bActive, ArrayList<clsLookupOptions> sLookupOptions)
    {
        LookupOptions = new ArrayList<clsLookupOptions>();
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = bActive;
        LookupOptions = sLookupOptions;
        ItemCount = 0;
        Code = "";
        iVal = 0;
        dVal = 0.0;
    }

    /**
     * Same as the previous form, but it also takes the code and numeric values.
     */
    public clsLookup(String sID, String sName, String sParentID, boolean bActive, ArrayList<clsLookupOptions> sLookupOptions, String sCode, int nIVal, double dDval)
    {
        LookupOptions = new ArrayList<clsLookupOptions>();
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = bActive;
        LookupOptions = sLookupOptions;
        ItemCount = 0;
        Code = sCode;
        iVal = nIVal;
        dVal = dDval;
    }

    public clsLookup(String sID, String sName, String sParentID, boolean bActive)
    {
        LookupOptions = new ArrayList<clsLookupOptions>();
        _id = sID;
        _name = sName;
        _parentid = sParentID;
        _active = bActive;
        ItemCount = 0;
        Code = "";
        iVal = 0;
        dVal = 0.0;
    }

    /**
     * Reads id, lookupname, pid, IsActive and ItemCount as required keys. A missing or mistyped
     * key throws and is logged, and later fields keep their defaults; LookupOptions is null if the
     * failure comes before it is created. code, ival and dval are read only when present, so
     * absent ones leave Code null and iVal and dVal at 0. Options are not read from the JSON, and
     * the list starts empty.
     */
    public clsLookup(JSONObject jsonObject)
    {
        try
        {
            _id = jsonObject.getString("id");
            _name = jsonObject.getString("lookupname");
            _parentid = jsonObject.getString("pid");
            _active = jsonObject.getBoolean("IsActive");
            ItemCount = jsonObject.getInt("ItemCount");
            LookupOptions = new ArrayList<clsLookupOptions>();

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

}
