package com.calravo.mobiledatasuite;

/**
 * Subject record with id, name, description, company id, active flag and parent id, all fixed at
 * construction.
 */
public class clsDataSubject {
    private String _id;
    private String _name;
    private String _description;
    private String _companyid;
    private boolean _isactive;
    private String _parentid;

    public clsDataSubject(String ID, String Name, String Description, String CompanyID, boolean Active, String ParentID){

        _id = ID;
        _name = Name;
        _description = Description;
        _companyid = CompanyID;
        _isactive = Active;
        _parentid = ParentID;
    }
    public String GetParentID(){
        return this._parentid;
    }
    public String GetID(){
        return this._id;
    }
    public String GetName(){
        return this._name;
    }
    public String GetDescription(){
        return this._description;
    }

    public String GetCompanyID(){
        return this._companyid;
    }

    /**
     * The active flag is exposed in three forms: the text "true" or "false" here, a Boolean from
     * GetActiveb, and 1 or 0 from GetActivei.
     */
    public String GetActive(){
        return _isactive==true?"true":"false";
    }
    public Boolean GetActiveb(){
        return _isactive;
    }
    public Integer GetActivei(){
        return _isactive==true?1:0;
    }
}
