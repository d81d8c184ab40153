/*
 * Reads the server URL from DB_Provisioner, closes it after the read, then logs and returns the
 * URL.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Log;

public class UriGetter {


    public static String GetUri(Context cx){
        String retval = "";

        DB_Provisioner dbProvisioner = new DB_Provisioner(cx);
        retval = dbProvisioner.GetServerURL();
        dbProvisioner.close();

        Log.d("URL", retval);

        return retval;
    }

}
