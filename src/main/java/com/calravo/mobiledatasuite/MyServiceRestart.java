/*
 * Broadcast receiver that, on any broadcast it receives, starts MyService again; any exception
 * from startService is caught and dropped.
 */
package com.calravo.mobiledatasuite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyServiceRestart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Log.i(MyService.class.getSimpleName(),  "Service Stops! Trying to restart!!!!");
            context.startService(new Intent(context, MyService.class));
        }catch(Exception ex){
        }
    }
}
