/*
 * List item that pairs display text with an optional bitmap and three identifiers. toString
 * returns the text, so list adapters that call toString show it.
 */
package com.calravo.mobiledatasuite;

import android.graphics.Bitmap;

public class clsImageListObject
{
    private Bitmap _image;
    private String _text;
    private String _fid;
    private String _rid;
    private String _version;
    /**
     * _state is true when the bitmap constructor is used and false for the text-only one, until
     * SetSate changes it.
     */
    private boolean _state;

    public boolean GetState()
    {
        return _state;
    }
    public void SetSate(boolean sState)
    {
        _state = sState;
    }

    public String GetVersion()
    {
        return _version;
    }

    public String GetRID()
    {
        return _rid;
    }

    public String GetFID()
    {
        return _fid;
    }

    public String GetText() {
        return _text;
    }

    public Bitmap GetImage()
    {
        return _image;
    }

    public String toString()
    {
        return _text;
    }

    /**
     * sID is stored as the version, and GetVersion returns it.
     */
    public clsImageListObject(String sID, String sText, Bitmap bImage, String sRID, String sFID) {
        _version = sID;
        _text = sText;
        _image  = bImage;
        _rid = sRID;
        _fid = sFID;

        _state = true;
    }
    /**
     * Text-only form: GetImage returns null and the state starts false.
     */
    public clsImageListObject(String sID, String sText, String sRID, String sFID) {
        _version = sID;
        _text = sText;
        _image  = null;
        _rid = sRID;
        _fid = sFID;
        _state = false;
    }

}
