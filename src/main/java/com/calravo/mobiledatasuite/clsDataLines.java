package com.calravo.mobiledatasuite;

/**
 * One stored value of a data record: field and lookup ids, value, note, image, timestamps, a
 * version number and a numeric amount, all set by the constructor.
 */
public class clsDataLines {
    private String _FIELDID;
    private String _LOOKUPID;
    private String _VALUE;
    private String _NOTE;
    private String _IMG;
    private String _CreatedOn;
    private String _ModifiedOn;
    private int _VERSION;
    /**
     * IsActive and IsImageMissing are public and not set by the constructor, so they start as 0
     * and null.
     */
    public int IsActive;
    public Boolean IsImageMissing;
    private double _numerics;

    public clsDataLines(String FIELDID,String LOOKUPID, String VALUE,String NOTE, String IMG,String CreatedOn, String ModifiedOn,int version, double numerics) {
        this._FIELDID = FIELDID;
        this._LOOKUPID = LOOKUPID;
        this._VALUE = VALUE;
        this._NOTE = NOTE;
        this._IMG = IMG;
        this._CreatedOn = CreatedOn;
        this._ModifiedOn = ModifiedOn;
        this._VERSION = version;
        this._numerics = numerics;
    }

    public double GetNumerics (){
        return this._numerics;
    }
    public String GetFIELDID(){return this._FIELDID;}
    public String GetLOOKUPID(){return this._LOOKUPID;}
    public String GetVALUE(){return this._VALUE;}
    public String GetNOTE(){return this._NOTE;}
    public String GetIMG(){return this._IMG;}
    public String GetCreatedOn(){return this._CreatedOn;}
    public String GetModifiedOn(){return this._ModifiedOn;}
    /**
     * The version is offered both as an int and as its decimal string; for example 3 and "3".
     */
    public int GetVersioni() {return this._VERSION;}
    public String GetVersion() {return Integer.toString(this._VERSION);}
}
