/*
 * One branching rule for a question. For a template and a question it records an answer, where
 * that answer leads, and whether it is the default action; it can be parsed from JSON.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsQuestionFlow
{
    public String FLOW_ID;
    public String FLOW_TEMPLATE;
    public String FLOW_QUESTION;
    public String FLOW_ANSWER;
    public String FLOW_ANSWERGOTO;
    public Integer FLOW_IsDefault;



    public clsQuestionFlow()
    {
    }

    public clsQuestionFlow(JSONObject jsonObject)
    {
        try
        {
            FLOW_ID = jsonObject.getString("ID");
            FLOW_TEMPLATE= jsonObject.getString("TemplateID");
            FLOW_QUESTION = jsonObject.getString("QuestionID");
            FLOW_ANSWER = jsonObject.getString("Answer");
            FLOW_ANSWERGOTO = jsonObject.getString("ActionTo");
            // The JSON boolean is stored as 1 or 0. If an earlier key is missing, the throw skips
            // this line and FLOW_IsDefault stays null.
            FLOW_IsDefault = jsonObject.getBoolean("IsDefaultAction") ? 1 : 0;
        }
        catch(JSONException ex)
        {
            Log.v("JSON Preload", ex.getMessage());
        }

    }

}
