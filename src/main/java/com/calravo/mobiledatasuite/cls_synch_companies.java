/*
 * Decodes a company record from JSON: first its ID and name, then each "Templates" entry into a
 * cls_synch_templates, then each "Lookups" entry into a cls_synch_lookupheaders.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cls_synch_companies
{
    public String Company_ID;
    public String CompanyName;
    public ArrayList<cls_synch_templates> Templates;
    public ArrayList<cls_synch_lookupheaders> Lookups;
    public cls_synch_companies ()
    {
        this.Company_ID = "";
        this.CompanyName = "";
        this.Templates = new ArrayList<cls_synch_templates>();
    }
    public cls_synch_companies(JSONObject record)
    {
        try
        {
            this.Company_ID = record.getString("Company_ID");
            this.CompanyName = record.getString("CompanyName");
            this.Templates = new ArrayList<cls_synch_templates>();
            // Both lists exist before any array is read, so if the Templates array fails, Lookups
            // is empty rather than null.
            this.Lookups = new ArrayList<cls_synch_lookupheaders>();
            JSONArray templateArray = record.getJSONArray("Templates");
            for (int i=0; i<templateArray.length(); i++)
            {
                cls_synch_templates template = new cls_synch_templates(templateArray.getJSONObject(i));
                this.Templates.add(template);
            }
            JSONArray lookupArray = record.getJSONArray("Lookups");
            for (int i=0; i<lookupArray.length(); i++)
            {
                // The lookup constructor catches its own JSON errors, so a malformed lookup entry
                // is still added with partial fields; only a non-object element stops this loop.
                cls_synch_lookupheaders lookup = new cls_synch_lookupheaders(lookupArray.getJSONObject(i));
                this.Lookups.add(lookup);
            }
        }
        catch (JSONException e)
        {
            Log.v("JSON Decoding", "Companies: " + e.getMessage());
        }
    }
}
