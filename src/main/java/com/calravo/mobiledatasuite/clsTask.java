/*
 * Task row holding task, company and customer identifiers, a date, notes, completion and check
 * state, and GPS data. It also holds seven extra reference strings, grouping and sequencing
 * numbers, and a list of clsTaskAction children. Each constructor sets the fields in one call; the
 * two long forms differ in whether they take children and a customer name. isExpanded and checked
 * start false in every constructor.
 */
package com.calravo.mobiledatasuite;

import java.util.ArrayList;

public class clsTask
{
    private String Task_ID;
    private String TaskDate;
    private String CompanyID;
    private String CustomerID;
    private  String CustomerName;
    private String Notes;
    private boolean IsComplete;
    public String GroupID;
    /**
     * Starts as a new empty list in the default constructor and the first long constructor. The
     * children-taking constructor replaces it with the caller's own list.
     */
    private ArrayList<clsTaskAction> children;

    /**
     * Supplied by the long constructors; both stay 0 in the default one.
     */
    public int ExecutionSequence;
    public int ExecutesInSequence;

    private String _AdditionalRef1s;
    private String _AdditionalRef2s;
    private String _AdditionalRef3s;
    private String _AdditionalRef4s;
    private String _AdditionalRef5s;
    private String _AdditionalRef6s;
    private String _AdditionalRef7s;

    /**
     * _L1 to _L3 come from the s1, s2 and s3 arguments; the default constructor leaves them null.
     */
    public String _L1;//GPS Latitude Display
    public String _L2;
    public String _L3;

    public void SetComplete(boolean sComplete)
    {
        IsComplete = sComplete;
    }

    private boolean checked;
    private String GPSCoord;
    private boolean HasGPS;
    public boolean _SystemIsReadyToCapture;

    /**
     * When HasGPS is false, the stored coordinate is ignored and the text 0,0 is returned. The
     * default constructor sets HasGPS true with GPSCoord 0,0, so both paths give 0,0 until a long
     * constructor supplies real values.
     */
    public String GetGPSCoord()
    {
        if(HasGPS)
        {
            return GPSCoord;
        }
        else
        {
            return "0,0";
        }
    }

    public boolean GetHasGPS()
    {
        return HasGPS;
    }

    public String GetTaskID()
    {
        return Task_ID;
    }

    public String GetTaskDate()
    {
        return TaskDate;
    }

    public String GetCompanyID()
    {
        return CompanyID;
    }

    public String GetCustomerID()
    {
        return CustomerID;
    }

    public String GetCustomerName()
    {
        return CustomerName;
    }

    public boolean GetCompleteState()
    {
        return IsComplete;
    }

    public String GetNotes()
    {
        return Notes;
    }

    public String GetAdditionalRef1s(){ return _AdditionalRef1s; }
    public String GetAdditionalRef2s(){ return _AdditionalRef2s; }
    public String GetAdditionalRef3s(){ return _AdditionalRef3s; }
    public String GetAdditionalRef4s(){ return _AdditionalRef4s; }
    public String GetAdditionalRef5s(){ return _AdditionalRef5s; }
    public String GetAdditionalRef6s(){ return _AdditionalRef6s; }
    public String GetAdditionalRef7s(){ return _AdditionalRef7s; }

    /**
     * Default instance: empty IDs and references, not complete, GPS flag true with coordinate 0,0.
     * Notes, CustomerName, _L1 to _L3 and _SystemIsReadyToCapture keep their Java defaults of null
     * or false.
     */
    public clsTask()
    {
        IsComplete = false;
        Task_ID = "";
        TaskDate = "";
        CompanyID = "";
        CustomerID = "";
        isExpanded = false;
        checked = false;
        HasGPS = true;
        GPSCoord = "0,0";
        children  = new ArrayList<clsTaskAction>();
        _AdditionalRef1s = "";
        _AdditionalRef2s = "";
        _AdditionalRef3s = "";
        _AdditionalRef4s = "";
        _AdditionalRef5s = "";
        _AdditionalRef6s = "";
        _AdditionalRef7s = "";
        GroupID = "";
    }

    /**
     * Takes everything except children and a customer name, so CustomerName stays null and
     * children is a new empty list.
     */
    public clsTask(String sTaskID, String sTaskDate, String sCompanyID, String sCustomerID, String sNotes, boolean sIsComplete, boolean sHasGPS, String sGPSCoord, String sAdditionalRef1s, String sAdditionalRef2s, String sAdditionalRef3s,String sAdditionalRef4s, String sAdditionalRef5s, String sAdditionalRef6s, String sAdditionalRef7s,String s1,String s2,String s3, String sGroupID,int nExecutionSequence, int nExecutesInSequence)
    {

        ExecutionSequence = nExecutionSequence;
        ExecutesInSequence = nExecutesInSequence;

        isExpanded = false;
        IsComplete = sIsComplete;
        Task_ID = sTaskID;
        TaskDate = sTaskDate;
        CompanyID = sCompanyID;
        CustomerID = sCustomerID;
        Notes = sNotes;
        checked = false;
        HasGPS = sHasGPS;
        children  = new ArrayList<clsTaskAction>();
        GPSCoord = sGPSCoord;
        _AdditionalRef1s = sAdditionalRef1s;
        _AdditionalRef2s = sAdditionalRef2s;
        _AdditionalRef3s = sAdditionalRef3s;
        _AdditionalRef4s = sAdditionalRef4s;
        _AdditionalRef5s = sAdditionalRef5s;
        _AdditionalRef6s = sAdditionalRef6s;
        _AdditionalRef7s = sAdditionalRef7s;

        //GPS From last entry on subject
        _L1 = s1;
        _L2 = s2;
        _L3 = s3;
        GroupID = sGroupID;
    }

    /**
     * Same as the previous form, plus sCustomerName and sChildren. The list is stored by reference
     * through setChildren, so later edits to the caller's list show in getChildren, and a null
     * argument leaves children null.
     */
    public clsTask(String sTaskID, String sTaskDate, String sCompanyID, String sCustomerID, String sNotes, boolean sIsComplete, ArrayList<clsTaskAction> sChildren, String sCustomerName, boolean sHasGPS, String sGPSCoord, String sAdditionalRef1s, String sAdditionalRef2s, String sAdditionalRef3s,String sAdditionalRef4s, String sAdditionalRef5s, String sAdditionalRef6s, String sAdditionalRef7s, String s1, String s2,String s3, String sGroupID, int nExecutionSequence, int nExecutesInSequence)
    {
        ExecutionSequence = nExecutionSequence;
        ExecutesInSequence = nExecutesInSequence;

        CustomerName = sCustomerName;
        isExpanded = false;
        IsComplete = sIsComplete;
        Task_ID = sTaskID;
        TaskDate = sTaskDate;
        CompanyID = sCompanyID;
        CustomerID = sCustomerID;
        Notes = sNotes;
        checked = false;
        HasGPS = sHasGPS;
        GPSCoord = sGPSCoord;
        children  = new ArrayList<clsTaskAction>();
        setChildren(sChildren);
        _AdditionalRef1s = sAdditionalRef1s;
        _AdditionalRef2s = sAdditionalRef2s;
        _AdditionalRef3s = sAdditionalRef3s;
        _AdditionalRef4s = sAdditionalRef4s;
        _AdditionalRef5s = sAdditionalRef5s;
        _AdditionalRef6s = sAdditionalRef6s;
        _AdditionalRef7s = sAdditionalRef7s;
        GroupID = sGroupID;

        //GPS From last entry on subject
        _L1 = s1;
        _L2 = s2;
        _L3 = s3;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the stored list itself, so adding to it changes this task's children.
     */
    public ArrayList<clsTaskAction> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<clsTaskAction> children) {
        this.children = children;
    }

    /**
     * Public flag, set to false by each constructor.
     */
    public boolean isExpanded;
}
