/*
 * Carries one location reading, with its fix time, the current time and the signed-in user, and
 * turns it into a JSON string for sending.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsGPSData
{

    public String ID;
    public String FixGPSDate;
    public String NowDate;
    public double Longitude;
    public double Latitude;
    public float Bearing;
    public double Altitude;
    public float Speed;
    public String SignedInUser;

    public clsGPSData(String sID, String sFixGPSDate, String sNowDate, double dLong, double dLat, float fBearing, double dAlt, float fSpeed, String sSignedInUser )
    {

        ID = sID;
        FixGPSDate = sFixGPSDate;
        NowDate = sNowDate;
        Longitude = dLong;
        Latitude = dLat;
        Bearing = fBearing;
        Altitude = dAlt;
        Speed = fSpeed;
        SignedInUser = sSignedInUser;

    }

    /**
     * Builds JSON keyed Date, NowDate, Longitude, Latitude, Bearing, Altitude, Speed and
     * SignedInUser. ID is left out, and FixGPSDate goes out under the key Date. A null string
     * field is omitted. A NaN coordinate makes put throw; the error is logged and the keys put
     * before it are still serialised.
     */
    public String toJson()
    {
        JSONObject fSend = new JSONObject();
        try
        {

            fSend.put("Date", FixGPSDate);
            fSend.put("NowDate", NowDate);
            fSend.put("Longitude", Longitude);
            fSend.put("Latitude", Latitude);
            fSend.put("Bearing", Bearing);
            fSend.put("Altitude", Altitude);
            fSend.put("Speed", Speed);
            fSend.put("SignedInUser", SignedInUser);
        }
        catch(JSONException ect)
        {
            Log.v("GPS JSON Error", ect.getMessage());
        }
        return  fSend.toString();
    }
}
