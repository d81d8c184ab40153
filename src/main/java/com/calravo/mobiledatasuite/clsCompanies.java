/*
 * Holds a company's id and name, set once by the constructor and read through getters.
 */
package com.calravo.mobiledatasuite;

public class clsCompanies {
    private String _id = "";
    private String _name = "";

    public String GetID(){
        return this._id;
    }
    public String GetName(){
        return this._name;
    }

    public clsCompanies(String ID, String name){
        this._id = ID;
        this._name = name;
    }
}
