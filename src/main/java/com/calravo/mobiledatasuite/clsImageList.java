/*
 * Holds one image record parsed from JSON, keeping both the Base64 text and its decoded bytes.
 */
package com.calravo.mobiledatasuite;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class clsImageList
{
    public String id;
    public String itemid;
    public String imgdataB64;
    public byte[] Image;

    /**
     * Reads id, itemid and imgdata, and decodes the image with flag 0, which is Base64.DEFAULT. A
     * missing key is logged, and the fields after it stay null.
     */
    public clsImageList(JSONObject jsonObject)
    {
        try
        {
            id = jsonObject.getString("id");
            itemid = jsonObject.getString("itemid");
            imgdataB64 = jsonObject.getString("imgdata");
            Image = Base64.decode(imgdataB64,0);

        }
        catch(JSONException ex)
        {
            Log.v("JSON BasicList", ex.getMessage());
        }

    }

    /**
     * Empty strings and a null Image mark a record with no image data.
     */
    public clsImageList()
    {
        id = "";
        itemid = "";
        imgdataB64 = "";
        Image = null;
    }


}
