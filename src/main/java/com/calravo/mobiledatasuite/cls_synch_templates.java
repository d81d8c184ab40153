/*
 * Holds one template record decoded from a JSON object, together with the detail records built
 * from each element of its "Details" array. The JSON constructor first runs the no-arg constructor
 * so that every field starts with a default before any key is read. TransformType maps the stored
 * type string to a small code that callers can branch on.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cls_synch_templates {
    public String TemplateHeader_ID;
    public String TemplateName;
    public String type;
    public String subjectheaderid;
    public boolean isactive;
    public Integer autofinalize;
    public Integer allowadhoc;
    public Integer enableflow;
    public ArrayList<cls_synch_templatedetails> Details;

    public int TransformType() {
        // Only these two exact strings give 0 and 1. Any other value gives 2, including the
        // default set by the no-arg constructor.
        if (type.equals("00000000-0000-0000-0000-000000000000")) {
            return 0;
        } else if (type.equals("00000000-0000-0000-0000-000000000001")) {
            return 1;
        } else {
            return 2;
        }
    }

    //<editor-fold desc="*** Constructor ***">
    public cls_synch_templates() {
        TemplateHeader_ID = "";
        TemplateName = "";
        type = "";
        subjectheaderid = "";
        isactive = true;
        autofinalize = 0;
        allowadhoc = 0;
        enableflow = 0;
        Details = new ArrayList<>();
    }

    public cls_synch_templates(JSONObject cur_obj) {
        this();
        try {
            TemplateHeader_ID = cur_obj.getString("TemplateHeader_ID");
            TemplateName = cur_obj.getString("TemplateName");
            // The JSON key is "Type" with a capital letter, while the field is lower case.
            type = cur_obj.getString("Type");
            subjectheaderid = cur_obj.getString("subjectheaderid");
            isactive = cur_obj.getBoolean("isactive");
            autofinalize = cur_obj.getInt("autofinalize");
            allowadhoc = cur_obj.getInt("allowadhoc");
            enableflow = cur_obj.getInt("enableflow");

            // The list is replaced before the array is read. If a detail element fails to parse
            // part way through, the details already added stay in the list.
            Details = new ArrayList<cls_synch_templatedetails>();
            // Getting JSON Templatedetail array
            JSONArray json_templatedetail_array = cur_obj.getJSONArray("Details");
            for (int j = 0; j < json_templatedetail_array.length(); j++) {
                cls_synch_templatedetails tmpSynch_templatedetail = new cls_synch_templatedetails(json_templatedetail_array.getJSONObject(j));
                Details.add(tmpSynch_templatedetail);
            }
        } catch (JSONException e) {
            // The error is only logged. Fields after the failing key keep the no-arg
            // constructor's values, and Details stays a list.
            Log.e("JSON Decoding", "Template:" + e.getMessage());
        }
    }
    //</editor-fold>
}
