package com.calravo.mobiledatasuite;

/**
 * A data header as sent by Communicator_UploadDataHeader, with the names the upload uses.
 */
public class DataHeader extends clsDataHeader {

    public DataHeader(String RecordID, String CreatedOn, String TemplateID, String CompanyID, String DSID, String TaskID, String ActionID, String CreatedBy){
        super(RecordID, CreatedOn, TemplateID, CompanyID, DSID, null, null, TaskID, ActionID, CreatedBy, "", "");
    }
    public String GetCompanyID(){
        return GetCOMPANYID();
    }
    public String GetID(){
        return GetRecordID();
    }
    public String GetUserID(){
        return GetCreatedBy();
    }
    public String GetDataSubjectID(){
        return GetDSID();
    }
    public String GetDateTime(){
        return GetCreatedOn();
    }
}
