/*
 * Holds a template header: ID, name, type, active flag, company ID, subject header ID, ad-hoc and
 * auto-finalise settings, and a list of template fields. It is built from a JSON record, whose
 * "field" entries become placeholder fields with only a detail ID and version, or from explicit
 * values, which start with an empty field list.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clsTemplateHeader
{
    private String _id;
    private String _name;
    private boolean _isactive;
    private Integer _type;
    public ArrayList<clsTemplateFields> fields;
    private String _companyid;
    private String _subjectheaderid;
    public Integer AutoFinalize;
    public Integer AllowAdHoc;
    /**
     * Package-private with no getter; only the explicit-value constructor assigns it.
     */
    Integer EnableFlow;

    public String GetSubjectHeaderID()
    {
        return _subjectheaderid;
    }
    public String GetID()
    {
        return _id;
    }
    public String GetName()
    {
        return _name;
    }
    public String GetActive()
    {
        if (_isactive == true)
        {
            return "true";
        }
        return "false";
    }
    public Boolean GetActiveB() { return _isactive; }
    public Integer GetActiveI()
    {
        if (_isactive == true)
        {
            return 1;
        }
        return 0;
    }
    public String GetCompany()
    {
        return _companyid;
    }
    public Integer GetType()
    {
        return this._type;
    }
    /**
     * Defaults to empty ID and name, inactive, type 0, no fields, and 0 for both AutoFinalize and
     * AllowAdHoc.
     */
    public clsTemplateHeader()
    {
        this._id = "";
        this._name = "";
        this._isactive = false;
        this._type = 0;
        this.fields = new ArrayList<clsTemplateFields> ();
        this.AutoFinalize = 0;
        this.AllowAdHoc = 0;
    }
    public clsTemplateHeader(JSONObject th)
    {
        try
        {
            this._id = th.getString("id");
            this._name = th.getString("name");
            this._type = th.getInt("type");
            this._isactive = th.getBoolean("isactive");
            // The company ID comes from the upper-case "ID" key, separate from the lower-case "id"
            // used for the header's own ID.
            this._companyid = th.getString("ID");
            this.AutoFinalize = th.getInt("autofinalize");
            this.AllowAdHoc = th.getInt("allowadhoc");
            // Created after seven scalar reads, so a missing earlier key leaves fields null rather
            // than empty.
            this.fields = new ArrayList<clsTemplateFields>();
            JSONArray tf = th.getJSONArray("field");

            for (int x = 0; x<tf.length(); x++)
            {
                JSONObject field = tf.getJSONObject(x);
                // Each entry supplies only "detailid" and "version"; display text, flags and type
                // keep the placeholder defaults.
                clsTemplateFields t = new clsTemplateFields(field.getString("detailid"), field.getInt("version"));
                this.fields.add(t);
            }
            // Read last, so a failing field entry leaves the subject header ID null while the
            // fields added before the failure stay in the list.
            this._subjectheaderid = th.getString("subjectheaderid");
        }
        catch (JSONException e)
        {
            Log.v("JSON TemplateHeader", e.getMessage());
        }
    }
    public clsTemplateHeader(String sID, String sName, Integer iType, String sCompanyID, boolean bIsActive, String sSubjectHeaderID, Integer iAllowAdHoc, Integer iAutoFinalize, Integer iEnableFlow)
    {
        this._id = sID;
        this._name = sName;
        this._type = iType;
        this._isactive = bIsActive;
        this._companyid = sCompanyID;
        this.fields = new ArrayList<clsTemplateFields> ();
        this._subjectheaderid = sSubjectHeaderID;
        this.AutoFinalize = iAutoFinalize;
        this.AllowAdHoc = iAllowAdHoc;
        this.EnableFlow = iEnableFlow;
    }
}
