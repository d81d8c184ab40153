/*
 * Customer record of id, name, company id and an integer active flag, set by a constructor and
 * read through getters.
 */
package com.calravo.mobiledatasuite;

public class clsCustomer {
    private String _id = "";
    private String _name = "";
    private String _CompanyID = "";
    private Integer _IsActive = 1;

    public String GetID(){
        return this._id;
    }
    public String GetName(){
        return this._name;
    }
    public String GetCompanyID(){return this._CompanyID;}
    public Integer GetIsActive(){return this._IsActive;}
    public clsCustomer(String ID, String name, String CompanyID, Integer Active){
        this._id = ID;
        this._name = name;
        this._CompanyID = CompanyID;
        this._IsActive = Active;
    }
    /**
     * This variant takes no company, storing an empty string so GetCompanyID returns "" rather
     * than null for customers built this way.
     */
    public clsCustomer(String ID, String name, Integer Active){
        this._id = ID;
        this._name = name;
        this._CompanyID = "";
        this._IsActive = Active;
    }
}
