/*
 * Holds one action of a task: its identifiers, flags, sequence and coordinates, plus lists of data
 * headers, template setup and waypoints. One constructor takes the template setup and data headers
 * and starts with no waypoints. The other takes waypoints and starts with no data headers and no
 * template setup. UpdateFields can later replace the data-header list with the rows stored for
 * this action's ID.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;

import java.util.ArrayList;

public class clsTaskAction
{
    private String _Action_ID;
    private String _Task_ID;
    private String _Template_ID;
    private String _Description;
    private boolean _Finalise;
    private boolean _Routable;
    private boolean _AutoPostBack;
    /**
     * Whether a child record has been saved; set at construction from childComplete and changeable
     * through SetChildSaved.
     */
    private boolean _childSaved;
    private float _longitude;
    private float _latitude;
    private Integer _Sequence;
    /**
     * Left null by the waypoint constructor; only the first constructor assigns it and
     * TemplateFieldSetup.
     */
    public clsTemplateHeader TemplateHeaderSetup;
    public ArrayList<clsTemplateFields> TemplateFieldSetup;
    public ArrayList<clsDataHeader> children;
    public ArrayList<clsWaypoint> wayPoints;
    public void SetChildSaved(boolean childSaved)
    {
        _childSaved = childSaved;
    }
    public boolean GetChildSaved()
    {
        return _childSaved;
    }
    public String GetAction_ID()
    {
        return _Action_ID;
    }
    public String GetTask_ID()
    {
        return _Task_ID;
    }
    public String GetTemplate_ID()
    {
        return _Template_ID;
    }
    public String GetDescription()
    {
        return _Description;
    }
    public boolean GetFinalise()
    {
        return _Finalise;
    }
    public boolean GetRoutable() { return _Routable; }
    public boolean GetAutPostBack()
    {
        return _AutoPostBack;
    }
    public Integer GetSequence()
    {
        return _Sequence;
    }
    public float GetLongitude() {return _longitude;}
    public float GetLatitude() {return _latitude;}

    public clsTaskAction(String sAction_ID, String sTask_ID, String sTemplate_ID, String sDescription, boolean bFinalise, Integer iSequence, float longitude, float latitude, boolean routable, ArrayList<clsDataHeader> aDataHeader, clsTemplateHeader aTemplateHeader, ArrayList<clsTemplateFields>aTemplateFields, boolean autoPostBack, boolean childComplete)
    {
        this._childSaved = childComplete;
        this._AutoPostBack = autoPostBack;
        this._Action_ID = sAction_ID;
        this._Task_ID = sTask_ID;
        this._Template_ID = sTemplate_ID;
        this._Description = sDescription;
        this._Finalise = bFinalise;
        this._Sequence = iSequence;
        // The caller's list is stored as given, so later changes made through either reference are
        // seen by both.
        this.children = aDataHeader;
        this.TemplateHeaderSetup = aTemplateHeader;
        this.TemplateFieldSetup = aTemplateFields;
        this._longitude = longitude;
        this._latitude = latitude;
        this._Routable = routable;
        // Starts empty so callers can add waypoints without a null check.
        this.wayPoints = new ArrayList<clsWaypoint>();
    }
    /**
     * Reloads children from the database for this action ID, replacing the whole list rather than
     * merging into it, and closes the database helper once the query returns.
     */
    public void UpdateFields(Context context)
    {
        DB_Data dbCnt = new DB_Data(context);
        this.children = dbCnt.GetListOfHeadersBelongingToActionID(this._Action_ID);
        dbCnt.close();
    }
    public clsTaskAction(String sAction_ID, String sTask_ID, String sTemplate_ID, String sDescription, boolean bFinalise, Integer iSequence, float longitude, float latitude, boolean routable, ArrayList<clsWaypoint> wPoints, boolean autoPostBack, boolean childComplete)
    {
        this._childSaved = childComplete;
        this._AutoPostBack = autoPostBack;
        this._Routable = routable;
        this._Action_ID = sAction_ID;
        this._Task_ID = sTask_ID;
        this._Template_ID = sTemplate_ID;
        this._Description = sDescription;
        this._Finalise = bFinalise;
        this._Sequence = iSequence;
        // Starts empty; UpdateFields can fill it from the database later.
        this.children = new ArrayList<clsDataHeader> ();
        this._longitude = longitude;
        this._latitude = latitude;
        this.wayPoints = wPoints;
    }
}
