package com.calravo.mobiledatasuite;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON_DeviceRegistrationResponse {

    public String DeviceID = "";
    public String ProfileID = "";
    public boolean SubscriptionActive;
    public boolean Success;

    public void JSON_DeviceRegistrationResponse(){
        DeviceID = "";
        ProfileID = "";
        SubscriptionActive = false;
        Success = false;
    }

    /**
     * Fields are set in order. A missing or mistyped key stops parsing, so earlier fields are
     * updated and later ones keep their values. Invalid JSON changes nothing.
     */
    public void fromJSONString(String json){

        try {
            JSONObject jsonObj = new JSONObject(json);

            this.DeviceID = jsonObj.getString("DeviceID");
            this.ProfileID = jsonObj.getString("ProfileID");
            this.SubscriptionActive = jsonObj.getBoolean("SubscriptionActive");
            this.Success = jsonObj.getBoolean("Success");

        } catch (JSONException e) {
        }

    }

}
