package com.calravo.mobiledatasuite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the upload JSON for one data header and its data lines.
 */
public class JSON_DataHeaderLineEncoder {

    clsDataHeader TheDataStructure;

    public JSON_DataHeaderLineEncoder(clsDataHeader Data) {
        TheDataStructure = Data;
    }

    /**
     * Returns "" if any put fails, never partial JSON. A getter returning null drops its key
     * rather than writing JSON null.
     */
    public String GenerateJSON(){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("recordid", TheDataStructure.GetRecordID());
            jsonObject.put("templateid", TheDataStructure.GetTEMPLATEID());
            jsonObject.put("createdby", TheDataStructure.GetCreatedBy());
            jsonObject.put("createdon", TheDataStructure.GetCreatedOn());
            jsonObject.put("taskid", TheDataStructure.GetTaskID());
            jsonObject.put("actionid", TheDataStructure.GetActionID());
            jsonObject.put("dsid", TheDataStructure.GetDSID());
            jsonObject.put("copmanyid",TheDataStructure.GetCOMPANYID());

            // A null DataLines omits the clsdataline key entirely. An empty list gives an empty
            // array.
            if(TheDataStructure.DataLines!=null) {
                JSONArray dataLines = new JSONArray();
                for (clsDataLines dl : TheDataStructure.DataLines) {
                    JSONObject jsonDl = new JSONObject();
                    jsonDl.put("numeric", dl.GetNumerics());
                    jsonDl.put("createdon", dl.GetCreatedOn());
                    jsonDl.put("version", dl.GetVersion());
                    jsonDl.put("note", dl.GetNOTE());
                    jsonDl.put("value", dl.GetVALUE());
                    jsonDl.put("fieldid", dl.GetFIELDID());
                    jsonDl.put("lookupid", dl.GetLOOKUPID());
                    dataLines.put(jsonDl);
                }
                jsonObject.put("clsdataline",dataLines);
            }

            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  "";
    }
}
