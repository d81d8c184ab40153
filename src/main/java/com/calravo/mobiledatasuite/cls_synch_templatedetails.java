/*
 * Decodes one template detail record from JSON into public fields, reading each key in a fixed
 * order with no fallback values. Flags are boxed Booleans and numbers are boxed Integers, so any
 * field the parsing does not reach stays null, except version, which stays 1.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_synch_templatedetails
{
    public String detailid;
    public String displaytext;
    public Boolean isactive;
    public Integer type;
    public String lookupid;
    public Boolean hasnote;
    public Boolean ismandatory;
    public Integer fieldsize;
    public Integer sequence;
    public Boolean allowmultiple;
    public Boolean hascondition;
    public String conditionoperand;
    public String conditionvalue;
    public Integer dimx;
    public Integer dimy;
    public Boolean remember;
    public Boolean remembernote;
    /**
     * Never read from the record; both this initialiser and the constructor set it to 1.
     */
    public Integer version = 1;
    public Boolean bAllowAdditionalNumeric;
    public String AdditionalNumericQuestion;
    public Boolean allowocr;
    public String tf;
    public String tr;
    public Integer displayconfiguration;
    public String nt;
    public Boolean mrd;
    public Integer imagecount;
    public cls_synch_templatedetails(JSONObject record)
    {
        // The first missing or mistyped key ends parsing. For example, if "fieldsize" is absent,
        // fieldsize and every later field stay null (version stays 1), the fields before it keep
        // their values, and the error is only logged.
        try
        {
            this.detailid = record.getString("detailid");
            this.displaytext = record.getString("displaytext");
            this.isactive = record.getBoolean("isactive");
            this.type = record.getInt("type");
            this.lookupid = record.getString("lookupid");
            this.hasnote = record.getBoolean("hasnote");
            this.ismandatory = record.getBoolean("ismandatory");
            this.fieldsize = record.getInt("fieldsize");
            this.sequence = record.getInt("sequence");
            this.allowmultiple = record.getBoolean("allowmultiple");
            this.hascondition = record.getBoolean("hascondition");
            this.conditionoperand = record.getString("conditionoperand");
            this.conditionvalue = record.getString("conditionvalue");
            this.dimx = record.getInt("dimx");
            this.dimy = record.getInt("dimy");
            this.remember = record.getBoolean("remember");
            this.remembernote = record.getBoolean("remembernote");
            this.version = 1;
            this.bAllowAdditionalNumeric = record.getBoolean("bAllowAdditionalNumeric");
            this.AdditionalNumericQuestion = record.getString("AdditionalNumericQuestion");
            this.allowocr = record.getBoolean("allowocr");
            this.tf = record.getString("tf");
            this.tr = record.getString("tr");
            this.displayconfiguration = record.getInt("displayconfiguration");
            this.nt = record.getString("nt");
            this.mrd = record.getBoolean("mrd");
            // Read last, so it is set only when every other key has parsed.
            this.imagecount = record.getInt("imagecount");
        }
        catch (JSONException e)
        {
            Log.v("JSON Decoding", "Details: " + e.getMessage());
        }
    }
}
