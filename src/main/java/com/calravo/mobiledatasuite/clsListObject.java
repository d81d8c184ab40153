/*
 * General list row with an ID, display text and optional subtext. Public fields hold photo
 * permission, display configuration, version, linked IDs, image bytes and code, integer and double
 * values. Several constructors cover different amounts of data, and toString returns the text for
 * list display.
 */
package com.calravo.mobiledatasuite;

public class clsListObject
{
    private String _id;
    private String _text;
    private String _subtext;//For tasks area
    /**
     * Numeric starts at 0.0 and no constructor sets it.
     */
    public double Numeric = 0.0;
    public Integer Version;
    public byte[] image;
    public String rid;
    public String fid;
    public Integer AllowPhoto;
    public String Notes;
    public Integer DisplayConfiguration;
    public String Code;
    public int iVal;
    public double dVal;

    public String GetID() {
        return _id;
    }
    public String GetText()
    {
        return _text;
    }
    public String GetSubText() {return _subtext;}

    public void SetText(String sText) {
        _text = sText;
    }
    public void SetSubText(String sSub) {
        _subtext = sSub;
    }

    /**
     * Sets Version to 0 and rid, fid and Code to empty strings; DisplayConfiguration stays null.
     */
    public clsListObject(String sID, String sText, Integer nAllowPhoto)
    {
        Version = 0;
        rid = "";
        fid = "";
        _id = sID;
        _text  = sText;
        AllowPhoto = nAllowPhoto;
        iVal = 0;
        dVal = 0;
        Code = "";

    }

    public clsListObject(String sID, String sText, Integer nAllowPhoto, Integer nDisplayConfiguration)
    {
        Version = 0;
        rid = "";
        fid = "";
        _id = sID;
        _text  = sText;
        AllowPhoto = nAllowPhoto;
        DisplayConfiguration = nDisplayConfiguration;
        iVal = 0;
        dVal = 0;
        Code = "";
    }

    /**
     * Full form that takes the code and numeric values instead of defaulting them.
     */
    public clsListObject(String sID, String sText, Integer nAllowPhoto, Integer nDisplayConfiguration, String sCode, int nIVal, double dDval)
    {
        Version = 0;
        rid = "";
        fid = "";
        _id = sID;
        _text  = sText;
        AllowPhoto = nAllowPhoto;
        DisplayConfiguration = nDisplayConfiguration;
        iVal = nIVal;
        dVal = dDval;
        Code = sCode;
    }

    /**
     * This constructor leaves Version, rid and fid unset, so they are null, and
     * DisplayConfiguration is also null. The subtext is set here.
     */
    public clsListObject(String sID, String sText, String sSubText, Integer nAllowPhoto)
    {
        _id = sID;
        _text  = sText;
        AllowPhoto = nAllowPhoto;
        _subtext = sSubText;
        iVal = 0;
        dVal = 0;
        Code = "";
    }

    public String toString()
    {
        return _text;
    }
}
