/*
 * Uploads one data record to the "DataUpload" blob container, with blobs grouped by profile,
 * device and record id. UploadDataImages stores a JPEG as filename_index.jpg and UploadDataLines
 * stores XML text as DataInput.xml, both under Profile/Device/RecordId. UploadDataRecord starts
 * the UploadData task, whose doInBackground returns 1 without calling either upload method.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

public class AzureDataWriter {

    /**
     * Path segments set by the constructor; every blob name starts with Profile/Device/RecordId.
     */
    String Device = "", Profile = "", RecordId = "";
    private Exception exception;
    Context cx;

    private static final String storageConnectionString =
            "DefaultEndpointsProtocol=https;AccountName=exampleaccount;AccountKey=YOUR_STORAGE_ACCOUNT_KEY;EndpointSuffix=core.windows.net";
    private static final String storageContainer = "DataUpload";
    private static final String storageURL           = "https://exampleaccount.storage.example/";

    public AzureDataWriter(Context x, String dev, String profile, String recordid) {
        // The provisioner is opened and closed without being read; the device id comes from the
        // dev argument.
        DB_Provisioner prov = new DB_Provisioner(x);

        Device = dev;
        RecordId = recordid;
        Profile = profile;

        prov.close();
    }

    private boolean UploadDataImages(byte[] data, String filename, String index)
    {
        try {

            CloudStorageAccount storageAccount = CloudStorageAccount.parse(HostSettings.Get("storage", storageConnectionString));
            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
            CloudBlobContainer container = blobClient.getContainerReference(storageContainer);

            // For profile P, device D, record R, filename "photo" and index "2", the blob is
            // P/D/R/photo_2.jpg.
            CloudBlockBlob blob = container.getBlockBlobReference(Profile + "/" + Device + "/" + RecordId + "/" + filename +  "_"+ index + ".jpg");

            int length = data.length;

            blob.uploadFromByteArray(data,0,length);
        }
        catch (Exception e)
        {
            Log.e("AZURE", e.toString());
            e.printStackTrace();
        }

        // Returns true whether or not the upload succeeded; failures are only logged.
        return true;
    }

    private boolean UploadDataLines(String data) {
        try {

            CloudStorageAccount storageAccount = CloudStorageAccount.parse(HostSettings.Get("storage", storageConnectionString));
            CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
            CloudBlobContainer container = blobClient.getContainerReference(storageContainer);

            // Each call for a record writes the same blob name, so a later upload replaces the
            // earlier XML.
            CloudBlockBlob blob = container.getBlockBlobReference(Profile + "/" + Device + "/" + RecordId + "/" + "DataInput.xml");

            Log.e("AZURE", "Uploading XML Data");
            blob.uploadText(data, "UTF-8", null, null, null);
        }
        catch (Exception e)
        {
            Log.e("AZURE", e.toString());
            e.printStackTrace();

        }
        return  true;
    }

    class UploadData extends AsyncTask<String, String, Integer> {

        protected Integer doInBackground(String... params) {
            return 1;
        }

        protected void onPostExecute(String result){
        }
    }


    protected void UploadDataRecord() {
        UploadData up = new UploadData();
        // A single empty string is passed; doInBackground does not read its parameters.
        String[] str_arr = { "",};
        up.execute(str_arr);
    }


}
