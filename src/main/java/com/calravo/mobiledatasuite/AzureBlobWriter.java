/*
 * Uploads device data to an Azure blob storage container in the background: database backups as
 * byte arrays, and log or crash text as UTF-8 blobs. Each constructor fixes the device id, and
 * optionally a log type, and both become parts of the blob name; the Context constructor takes the
 * id from DB_Provisioner. UploadData starts a pushAzureData task, while writeTextMessage and
 * writeErrorMessage start a pushAzureMessage task. Every upload names its blob with GenerateDate's
 * timestamp, and upload failures are only logged, never passed back to the caller.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class AzureBlobWriter {

    /**
     * Device id used as both the top folder and the file-name prefix of every blob; it stays empty
     * until a constructor sets it.
     */
    String Device = "";
    /**
     * Folder under Logs for text messages; it stays empty with the one-argument constructors,
     * which leaves an empty segment in the log blob path.
     */
    String LogType = "";

    public  AzureBlobWriter(Context x) {
        DB_Provisioner prov = new DB_Provisioner(x);
        Device = prov.SelectDeviceID();
        // The provisioner is closed right after the id is read, so the writer holds no database
        // handle.
        prov.close();
    }


    public  AzureBlobWriter(String dev) {
        Device = dev;
    }

    public  AzureBlobWriter(String dev, String ltype) {
        Device = dev;
        LogType = ltype;
    }

    private String GenerateDate()
    {
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);

        // Builds a 14-digit local-time stamp yyyyMMddHHmmss; Calendar.MONTH counts from 0, hence
        // month + 1, so month index 0 is written as 01. Two uploads in the same second get the
        // same stamp and therefore the same blob name.
        return year + (String.format("%02d", month +1  )) + String.format("%02d", day) + String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", second);
    }

    protected void UploadData(byte[] data, Button _btn)
    {
        pushAzureData b = new pushAzureData();
        // The task keeps the button so it can enable it again once the upload finishes.
        b._btn = _btn;
        b.execute(data);
    }

    protected void writeTextMessage(String message) {
        pushAzureMessage p = new pushAzureMessage() ;
        // The message is the single task argument; doInBackground reads only msgs[0].
        String[] str_arr = { message,};
        p.execute(str_arr);
    }

    protected void writeErrorMessage(Throwable e) {
        String crash = "";

        StringWriter errors = new StringWriter();
        PrintWriter printer = new PrintWriter(errors);

        e.printStackTrace(printer);

        crash = errors.toString();
        printer.close();

        Log.e("CRASH", crash);
        Log.e("CRASH", e.toString());

        // The full stack trace is followed by the throwable's own toString on a new line, so the
        // uploaded crash text carries both.
        crash = crash +  "\r\n" +  e.toString();

        pushAzureMessage p = new pushAzureMessage() ;
        String[] str_arr = { crash,};
        p.execute(str_arr);
    }

    class pushAzureData extends AsyncTask<byte[] , Integer, Long> {

        private static final String storageConnectionString = "DefaultEndpointsProtocol=https;AccountName=exampleaccount;AccountKey=YOUR_STORAGE_ACCOUNT_KEY;EndpointSuffix=core.windows.net";
        private static final String storageContainer = "deviceerrors";
        private static final String storageURL = "https://exampleaccount.storage.example/";
        Button _btn;
        private Exception exception;

        protected Long doInBackground(byte[] ... msgs) {

            try {

                // The account is parsed from HostSettings.Get for the key "storage", which is
                // given the class constant as its second argument.
                CloudStorageAccount storageAccount = CloudStorageAccount.parse(HostSettings.Get("storage", storageConnectionString));
                CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
                CloudBlobContainer container = blobClient.getContainerReference(storageContainer);


                long millisec = Calendar.getInstance().getTime().getTime();

                // The blob name is Device/DatabaseBackup/Device__stamp.db; for example, device
                // "D1" gives D1/DatabaseBackup/D1__ followed by the 14-digit stamp and .db.
                CloudBlockBlob blob = container.getBlockBlobReference(Device + "/" + "DatabaseBackup" + "/" + Device + "__" + GenerateDate() + ".db");

                // Only the first byte array is uploaded; any further arguments to execute are
                // ignored.
                byte[] Data = msgs[0];
                int length = Data.length;

                blob.uploadFromByteArray(Data,0,length);
                // onPostExecute takes a String while the task's result type is Long, so the
                // framework does not call it. This explicit call and the progress update below are
                // what re-enable the button. If the upload throws, both are skipped and the button
                // stays disabled.
                onPostExecute("");
                publishProgress(0);

            }
            catch (Exception e)
            {
                Log.e("AZURE", e.toString());
                e.printStackTrace();

            }

            return null;
        }


        /**
         * Runs on the UI thread after publishProgress, logs completion and enables the button.
         */
        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);

            try {
                Log.d("AZURE", "Done Uploading");

                _btn.setEnabled(true);
            }
            catch (Exception e)
            {
                Log.e("AZURE", e.toString());
            }
        }

        protected void onPostExecute(String result){
            try {
                Log.d("AZURE", "Done Uploading");

                _btn.setEnabled(true);
            }
            catch (Exception e)
            {
                Log.e("AZURE", e.toString());
            }
        }
    }

    class pushAzureMessage extends AsyncTask<String, String, Long> {

        private static final String storageConnectionString = "DefaultEndpointsProtocol=https;AccountName=exampleaccount;AccountKey=YOUR_STORAGE_ACCOUNT_KEY;EndpointSuffix=core.windows.net";
        private static final String storageContainer = "deviceerrors";
        private static final String storageURL           = "https://exampleaccount.storage.example/";
        private Exception exception;

        protected Long doInBackground(String ... msgs) {

            try {

                CloudStorageAccount storageAccount = CloudStorageAccount.parse(HostSettings.Get("storage", storageConnectionString));
                CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
                CloudBlobContainer container = blobClient.getContainerReference(storageContainer);


                long millisec = Calendar.getInstance().getTime().getTime();

                // Text blobs go to Device/Logs/LogType/Device__stamp.txt, in the same container as
                // the database backups.
                CloudBlockBlob blob = container.getBlockBlobReference(Device + "/" + "Logs" + "/" + LogType + "/" + Device + "__" + GenerateDate() + ".txt");

                String Data = msgs[0];

                // The whole message is also written to the device log at error level before the
                // upload.
                Log.e("AZURE", Data);
                blob.uploadText(Data, "UTF-8", null,null, null);
            }
            catch (Exception e)
            {
                Log.e("AZURE", e.toString());
                e.printStackTrace();

            }

            return null;
        }


        protected void onPostExecute(String result){
        }
    }
}
