/*
 * Background service that downloads an application package and launches the system installer for
 * it. Each start command reads the update URL from host settings, with a fallback default, and
 * queues a DownloadManager request into the app's external downloads folder. A broadcast receiver
 * registered for download completion builds a URI suited to the platform version, starts the
 * install screen, and then unregisters itself. The service cannot be bound.
 */
package com.calravo.mobiledatasuite;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class AutoUpdate extends Service {
    public AutoUpdate() {
    }

    @Override
    public void onCreate() {


        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("AutoSynch","Service Started");
        // Every start triggers a fresh download. START_STICKY asks the system to recreate the
        // service after it is killed, which calls onStartCommand again.
        Update2(HostSettings.Get("update", "https://updates.example/publicreleases/app-release.apk"));

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
    }

    /**
     * Binding always throws, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {


    }


    /**
     * Downloads the package at path to a fixed file name and installs it once the download manager
     * reports completion.
     */
    public void Update2(String path) {

        final String fileTempName = "AppName.apk";
        // The app's own folder, so that no other app can replace the package before it is installed
        String fileName =  getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/"+fileTempName;
        Uri apkuri = Uri.parse("file://"+fileName);
        String directoryPath = Environment.getExternalStorageDirectory() + "/download/";
        final File file = new File(fileName);
        // An earlier download with the same name is deleted first, so the installer never picks up
        // a previous package.
        if(file.exists()){
            file.delete();}


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        request.setDescription("APK Update");
        request.setTitle("APK Update");
        // The destination is given as a file URI built from the app's external files path.
        request.setDestinationUri(apkuri);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

        BroadcastReceiver onComplete=new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {


                Log.v("Package",getBaseContext().getApplicationContext().getPackageName());

                Uri apkUri = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".fileprovider", file);


                // From API 24 on, file URIs may not be passed to other apps, so a FileProvider
                // content URI with a read grant is used. Older versions accept the plain file URI
                // with the package MIME type.
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri apkUri2 = FileProvider.getUriForFile(getBaseContext(), "com.calravo.mobiledatasuite.fileprovider", file);
                    Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    install.setData(apkUri2);
                    // NEW_TASK is required because the install screen is started from a service
                    // rather than from an activity.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } else {
                    Uri apkUri2 = Uri.fromFile(file);
                    Intent installa = new Intent(Intent.ACTION_VIEW);
                    installa.setDataAndType(apkUri2, "application/vnd.android.package-archive");
                    installa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installa);
                }
                // The receiver removes itself after the first completion broadcast it receives, so
                // each Update2 call launches at most one install.
                unregisterReceiver(this);
            }
        };

        registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Same rule as the sync screen: setting 1 allows Wi-Fi, 2 allows mobile and 3 allows either,
     * and anything else returns false. Network types the device lacks come back null and count as
     * disconnected.
     */
    private boolean CheckNetworkAgainstAllowedNetwork(){
        DB_Settings localSettings = new DB_Settings(this);
        Integer Allowed_Connectivity = localSettings.GetCommunicationMethod();
        localSettings.close();

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (Allowed_Connectivity==1 || Allowed_Connectivity==3){
            if (mWifi != null && mWifi.isConnected()){
                return  true;
            }
        }
        if (Allowed_Connectivity==2 || Allowed_Connectivity==3){
            if (mMobile != null && mMobile.isConnected()){
                return true;
            }
        }
        return false;
    }

}
