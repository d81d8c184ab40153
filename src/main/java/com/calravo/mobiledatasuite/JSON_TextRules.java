package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads allowedchars from either a single JSON object or an array of objects.
 */
public class JSON_TextRules {

    public clsTextRules JSON_TextRules(String jsonString){

        clsTextRules jsonClass = new clsTextRules();

        String AllowedCharacters = "";
        try {
            Object json = new JSONTokener(jsonString).nextValue();

            if (json instanceof JSONObject) {
                JSONObject joIn = new JSONObject(jsonString);
                Log.v("OCR",joIn.toString());

                if(AllowedCharacters == "" && !joIn.isNull("allowedchars") ) AllowedCharacters = joIn.getString("allowedchars");

            } else if (json instanceof JSONArray) {
                JSONArray jca = new JSONArray(jsonString);

                for(int x=0; x < jca.length(); x++ ) {
                    JSONObject joIn = jca.getJSONObject(x);
                    Log.v("OCR", joIn.toString());

                    // The first non-null allowedchars wins; later array entries are ignored once
                    // one is found.
                    if(AllowedCharacters == "" && !joIn.isNull("allowedchars") ) AllowedCharacters = joIn.getString("allowedchars");
                }
            }
        } catch (Exception e) {
        }

        // Malformed input leaves this empty, or holding whatever was found before the error.
        jsonClass.AllowedChars = AllowedCharacters;

        return jsonClass;
    }

}
