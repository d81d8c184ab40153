/*
 * Header of a data record: its ids, creation details, completion and upload status, task and
 * action ids, and a list of clsDataLines. Values are set by one of two constructors and read
 * through getters; afterwards only the state flag, QuickName, DataLines and Server_Id can change.
 */
package com.calravo.mobiledatasuite;

import java.util.ArrayList;

public class clsDataHeader {
    private String _RecordID = "";
    private String _CreatedOn = "";
    private String _TEMPLATEID = "";
    private String _COMPANYID = "";
    private String _DSID = "";
    private String _createdBy;
    private boolean _state;
    private String _name;
    private Integer _uploadStatus;
    public String QuickName;
    private Integer _IsComplete;
    private String task_id = "";
    private String action_id = "";
    public ArrayList<clsDataLines> DataLines;
    public String Server_Id = "";

    /**
     * This constructor has no name argument, so the display name copies CreatedOn; it also creates
     * an empty DataLines list.
     */
    public clsDataHeader(String RecordID, String CreatedOn, String TemplateID, String CompanyID, String DSID,Integer complete,Integer upStat, String task,String action_id, String CreatedBy, String quickName, String serverID){
        this.QuickName = quickName;
        this.DataLines = new ArrayList<clsDataLines>();
        this._createdBy = CreatedBy;
        this._RecordID = RecordID;
        this._CreatedOn = CreatedOn;
        this._TEMPLATEID = TemplateID;
        this._COMPANYID = CompanyID;
        this._DSID = DSID;
        this._uploadStatus = upStat;
        this._IsComplete = complete;
        this._name = CreatedOn;
        // State always starts true; only SetState changes it.
        this._state = true;
        this.task_id = task;
        this.action_id = action_id;
        this.Server_Id = serverID;
    }
    /**
     * Takes an explicit name. It does not create DataLines, so that list stays null until a caller
     * assigns it.
     */
    public clsDataHeader(String RecordID, String CreatedOn, String TemplateID, String CompanyID, String DSID, Integer complete,Integer upStat, String name,String task,String action_id, String CreatedBy, String quickName, String serverID){
        this.QuickName = quickName;
        this._createdBy = CreatedBy;
        this._RecordID = RecordID;
        this._CreatedOn = CreatedOn;
        this._TEMPLATEID = TemplateID;
        this._COMPANYID = CompanyID;
        this._DSID = DSID;
        this._uploadStatus = upStat;
        this._IsComplete = complete;
        this._name = name;
        this._state = true;
        this.task_id = task;
        this.action_id = action_id;
        this.Server_Id = serverID;
    }
    public String GetTaskID(){
        return task_id;
    }
    public String GetActionID(){return  action_id;}
    public String GetName(){
        return this._name;
    }
    /**
     * The primitive field is boxed to a Boolean here, so the result is never null.
     */
    public Boolean GetState(){return this._state;}
    public void SetState(boolean state){
        this._state = state;
    }
    public String GetCreatedBy(){
        return this._createdBy;
    }
    public String GetRecordID(){
        return this._RecordID;
    }
    public String GetCreatedOn(){
        return this._CreatedOn;
    }
    public String GetTEMPLATEID(){
        return this._TEMPLATEID;
    }
    public String GetCOMPANYID(){
        return this._COMPANYID;
    }
    public String GetDSID(){
        return this._DSID;
    }
    public Integer GetComplete(){ return this._IsComplete;}
    public Integer GetUploadStatus(){return this._uploadStatus;}
}
