/*
 * Screen that drives device synchronisation: downloading registration and template data, uploading
 * captured records, uploading the raw database file, and clearing upload history. Public methods
 * taking a View start each action. The download and upload paths first disable the three Synch
 * buttons and check the current network against the allowed communication setting. They then hand
 * the buttons and progress views to a communicator object. LastSyncTime throttles repeated upload
 * clicks, bsynching guards the download click, and the screen orientation comes from stored
 * settings on creation.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity_Synch extends AppCompatActivity {
    //callback for when a task has finished
    public interface OnTaskCompleted{
        void onTaskCompleted();
    }

    /**
     * Reads the stored orientation code and applies it: 0 portrait, 1 landscape, 2 reverse
     * portrait, 3 reverse landscape. Any other value leaves the requested orientation unchanged,
     * and the settings database is closed afterwards either way.
     */
    protected void SetOrientation(){
        DB_Settings mySettings = new DB_Settings(this);
        int Orientation = mySettings.GetOrientation();
        switch(Orientation){
            case 0: //Portrait
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1: //Landscape
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        mySettings.close();
    }
    /**
     * Time in milliseconds of the last accepted click in OnSaveDBClick. The value 0 means no click
     * yet, so the first click always passes the 5-second throttle.
     */
    long LastSyncTime =0;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__synch);
        SetOrientation();
        // Clears the three progress labels so the screen starts blank before any download or
        // upload writes to them.
        TextView tvDevice = (TextView)findViewById(R.id.tvProgress);
        TextView tvTemplate = (TextView)findViewById(R.id.tvTemplateHeaders);
        TextView tvfield = (TextView)findViewById(R.id.tvTemplateField);
        tvDevice.setText("");
        tvTemplate.setText("");
        tvfield.setText("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__synch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not acted on; every selection falls through to the base class.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when a network permitted by the stored communication setting is connected: 1
     * allows Wi-Fi, 2 allows mobile, 3 allows either, and any other value yields false. For
     * example, setting 3 with Wi-Fi off and mobile connected fails the first block and passes the
     * second.
     */
    private boolean CheckNetworkAgainstAllowedNetwork(){
        DB_Settings localSettings = new DB_Settings(this);
        Integer Allowed_Connectivity = localSettings.GetCommunicationMethod();
        localSettings.close();

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null when the device has no such network type, so the null checks
        // below treat a missing type as disconnected.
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

    /*
    Get a few elements of the view defined in function, to allow enable/disable
    */
    private void DoSynch(){
        // Buttons are disabled up front so the user cannot start another action or leave
        // mid-request. The early exits below re-enable them, while the success path passes them to
        // the downloader instead.
        final Button btnT = (Button)findViewById(R.id.btnSynchTemplates);
        final Button btnD = (Button)findViewById(R.id.btnSynchData);
        final Button btnB = (Button)findViewById(R.id.btnSynchBack);

        btnT.setEnabled(false);
        btnD.setEnabled(false);
        btnB.setEnabled(false);

        try {
            //double check connection is still active
            boolean IsConnOK = CheckNetworkAgainstAllowedNetwork();
            // On a disallowed network the user is told and the buttons are restored, and no
            // database is touched.
            if (IsConnOK == false)
            {
                Toast toast = Toast.makeText(Activity_Synch.this, "You are not connected to the allowed comms network",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 105, 50);
                toast.show();
                btnT.setEnabled(true);
                btnD.setEnabled(true);
                btnB.setEnabled(true);
            }
            else
            {
                //set provisioner sync status to 'incomplete'
                DB_Provisioner localProvisioner = new DB_Provisioner(Activity_Synch.this);
                // The state is set to Incomplete before registration data is cleared, so an
                // interrupted run leaves the incomplete status in place.
                localProvisioner.UpdateSyncState("Incomplete");
                localProvisioner.close();
                //initialise
                ArrayList<String> arrIDs = new ArrayList<String>();
                String sDevice = "";
                String sProf = "";

                arrIDs = new ArrayList<String>();
                DB_Company localDBInstance = new DB_Company(Activity_Synch.this);
                // Create is called before ClearRegData, so registration data is wiped before the
                // downloader is started.
                localDBInstance.Create();
                localDBInstance.ClearRegData();
                localDBInstance.close();

                DB_Provisioner localProv = new DB_Provisioner(Activity_Synch.this);
                // Device and profile IDs are read after the clear. The downloader call below takes
                // profile first, then device.
                sDevice = localProv.SelectDeviceID();
                sProf = localProv.SelectProfileID();
                localProv.close();
                TextView tvDevice = (TextView) findViewById(R.id.tvProgress);
                TextView tvTemplate = (TextView) findViewById(R.id.tvTemplateHeaders);
                TextView tvfield = (TextView) findViewById(R.id.tvTemplateField);

                // The downloader is given the three labels and all three buttons. On this path the
                // method itself does not re-enable the buttons.
                Communicator_DataDownloader myCommunicator_DataDownloader = new Communicator_DataDownloader(Activity_Synch.this, tvDevice, tvTemplate, tvfield, new Button[]{btnT, btnD, btnB});
                myCommunicator_DataDownloader.SendSynchRequest(sProf, sDevice);

                Log.v("Synch Task", "Complete");
            }

        }

        catch (Exception e)
        {
            // Any exception restores the buttons and reports the message to the server as Base64
            // of its UTF-8 bytes. String.valueOf turns a null message into the text null, so
            // encoding still has a string to work on.
            btnT.setEnabled(true);
            btnD.setEnabled(true);
            btnB.setEnabled(true);
            try {
                String bytes = Base64.encodeToString(String.valueOf(e.getMessage()).getBytes("UTF-8"), Base64.DEFAULT);
                Communicator_Errors myCommunicator_Errors = new Communicator_Errors(Activity_Synch.this);
                myCommunicator_Errors.SendSynchRequest(bytes);
            } catch (UnsupportedEncodingException uee) {
            }
        }
    }


    /**
     * Guard flag for OnSynchClick; while it is true, a second click only shows a toast.
     */
    boolean bsynching = false;
    /*
       This is where the function is tied to the button on the activity.  This will make a call to refresh the templates
   and data objects during the sync process.
   */
    public void OnSynchClick(View view)
    {
        //hide the back button while synching
        if (bsynching==false) {
            // The Back button is hidden for the duration of DoSynch and shown again when it
            // returns, and the flag is cleared at the same point.
            bsynching = true;
            Button btnBack = (Button) findViewById(R.id.btnSynchBack);
            btnBack.setVisibility(View.INVISIBLE);
            DoSynch();


            btnBack.setVisibility(View.VISIBLE);
            bsynching = false;
        }
        else
        {
            Toast toast = Toast.makeText(getBaseContext(), "Already Synching", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    /*
    This is where the function is tied to the back button, that returns the user to the previous form
    */
    public void OnBackClick(View view)
    {
        // Returns RESULT_OK with an empty intent, so the calling screen gets a success result
        // carrying no extras.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * SynchLookups, SynchTemplates and SynchDataObjectsForCapture each build one communicator and
     * log before and after the send. They send device ID then profile ID, the reverse of the
     * argument order in the downloader call in DoSynch.
     */
    private void SynchLookups(String DeviceID, String ProfileID){
        Log.v("Lookup Synch", "Started");
        Communicator_Lookups myCommunicator_Lookups = new Communicator_Lookups(Activity_Synch.this);
        myCommunicator_Lookups.SendSynchRequest(DeviceID, ProfileID);
        Log.v("Lookup Synch", "Complete");
    }
    private void SynchTemplates(String DeviceID, String ProfileID){
        Log.v("Lookup Templates", "Started");
        Communicator_Templates myCommunicator_Templates = new Communicator_Templates(Activity_Synch.this);
        myCommunicator_Templates.SendSynchRequest(DeviceID, ProfileID);
        Log.v("Lookup Templates", "Complete");
    }
    private void SynchDataObjectsForCapture(String DeviceID, String ProfileID){
        Log.v("Data Subject", "Started");
        Communicator_DataSubject myCommunicator_DataSubject = new Communicator_DataSubject(Activity_Synch.this);
        myCommunicator_DataSubject.SendSynchRequest(DeviceID, ProfileID);
        Log.v("Data Subject", "Complete");
    }

    /**
     * Deletes, by record ID, each data entry whose header is fully uploaded, then clears the whole
     * history table. Entries not yet fully uploaded stay in place. An empty list deletes no
     * entries, but the history table is still cleared.
     */
    public void btn_btnHistoryClear_Click(View view)
    {
        DB_Data myData = new DB_Data(Activity_Synch.this);
        ArrayList<clsDataHeader>  HeaderEntries = myData.GetListOfFullyUploadedHeaders();
        for (clsDataHeader instance : HeaderEntries) {
            Log.v("Deleting","Fully Deleting " + String.valueOf(instance.GetRecordID()) );
            myData.DeleteDataEntry(instance.GetRecordID());
        }
        myData.close();
        DB_Data_History localdbins = new DB_Data_History(this);
        Log.v("Deleting", "Clearing Data");
        localdbins.Create();
        localdbins.ClearTable();

        localdbins.close();

    }

    /**
     * Sends the raw database file rather than individual records.
     */
    public void OnUploadDBClick(View view)
    {
        DoSaveDB();
    }

    /**
     * Upload path for captured records. It checks the 5-second throttle on LastSyncTime first,
     * then the allowed network, then the shared CommonUtils.IsUploadingData flag.
     */
    public void OnSaveDBClick(View view)
    {
        final Button btnT = (Button)findViewById(R.id.btnSynchTemplates);
        final Button btnD = (Button)findViewById(R.id.btnSynchData);
        final Button btnB = (Button)findViewById(R.id.btnSynchBack);
        btnT.setEnabled(false);
        btnD.setEnabled(false);
        btnB.setEnabled(false);
        Calendar c = Calendar.getInstance();
        Log.v("Difference-init", Long.toString(c.getTimeInMillis()));

        // Throttle example: a first click at time t stores t. A click at t+3000 ms gives a
        // difference of 3000, not above 5000, so it is rejected and the stored time is kept. A
        // click at t+6000 ms is accepted and becomes the new reference. The time is stored before
        // the network check, so a click rejected for the network still restarts the window.
        if ( LastSyncTime==0){
            LastSyncTime = c.getTimeInMillis();
        }
        else
        {
            long DiffInTime =  c.getTimeInMillis() - LastSyncTime;
            Log.v("Difference-val", Long.toString(DiffInTime));
            if ( DiffInTime> 5000L) {
                LastSyncTime = c.getTimeInMillis();
            }
            else
            {
                //less than 5 seconds
                Toast toast = Toast.makeText(Activity_Synch.this, "Please wait for current sync process to complete.",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 105, 50);
                toast.show();
                btnT.setEnabled(true);
                btnD.setEnabled(true);
                btnB.setEnabled(true);
                return;
            }
        }
        //check connectivity
        boolean IsConnOK = CheckNetworkAgainstAllowedNetwork();
        if (IsConnOK==false){
            Toast toast = Toast.makeText(Activity_Synch.this, "You are not connected to the allowed comms network",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 105, 200);
            toast.show();
            btnT.setEnabled(true);
            btnD.setEnabled(true);
            btnB.setEnabled(true);
            return;
        }
        else
        {
            // Past this point on the upload path the buttons stay disabled here and are handed to
            // the header uploader.
            btnT.setEnabled(false);
            btnD.setEnabled(false);
            btnB.setEnabled(false);
            //connection is available.  Do upload process
            if (CommonUtils.IsUploadingData==false) {
                //all data objects
                Communicator_UploadDataSubject myCommunicator_UploadDataSubject = new Communicator_UploadDataSubject(Activity_Synch.this);
                // Data objects are sent first with empty arguments, then the header upload starts
                // with the progress bar, the first label and the buttons.
                myCommunicator_UploadDataSubject.SendSynchRequest("","");
                //data header
                final ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);
                TextView tvDevice = (TextView)findViewById(R.id.tvProgress);
                TextView tvTemplate = (TextView)findViewById(R.id.tvTemplateHeaders);
                TextView tvfield = (TextView)findViewById(R.id.tvTemplateField);
                tvDevice.setText("");
                tvTemplate.setText("");
                tvfield.setText("");
                Communicator_UploadDataHeader myCommunicator_UploadDataHeader = new Communicator_UploadDataHeader(Activity_Synch.this, pb, tvDevice, new Button[]{btnT, btnD, btnB});
                myCommunicator_UploadDataHeader.SendSynchRequest();
            }
            else
            {
                // Reports the running upload in the progress label instead of starting another.
                TextView tvDevice = (TextView)findViewById(R.id.tvProgress);
                tvDevice.setText("Upload already in progress");
            }

        }

    }

    /**
     * Builds a timestamp shaped like year_MM_dd HH_mm_ss from the current local time.
     * Calendar.MONTH is zero-based, so 1 is added. Every part except the year is zero-padded to
     * two digits: hour 9 becomes 09 and month index 0 becomes 01.
     */
    public String GenerateDate(){
        String formattedDate = "";
        Calendar cCurrentDate=Calendar.getInstance();
        int Year = cCurrentDate.get(cCurrentDate.YEAR);
        int Month = cCurrentDate.get(cCurrentDate.MONTH);
        int  Day = cCurrentDate.get(cCurrentDate.DATE);
        int  Hour = cCurrentDate.get(cCurrentDate.HOUR_OF_DAY);
        int  Minute = cCurrentDate.get(cCurrentDate.MINUTE);
        int  Second  = cCurrentDate.get(cCurrentDate.SECOND);
        formattedDate = String.valueOf(Year)
                + "_" + String.format("%02d", Month + 1)
                + "_" + String.format("%02d", Day)
                + " " + String.format("%02d", Hour)
                + "_" + String.format("%02d", Minute)
                + "_" + String.format("%02d", Second);
        return formattedDate;
    }


    /**
     * Reads the whole application database file into memory, disables the upload button, then
     * hands the bytes and the button to the blob writer. Any failure, such as a missing file, is
     * shown as a toast with the exception text, and in that case the button is left enabled.
     */
    private void DoSaveDB(){
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();


            Log.v("Writing Data", "start");
            // The database location comes from the name in the string resources, resolved through
            // getDatabasePath.
            File currentDB = getDatabasePath(getString(R.string.DBName));


            FileInputStream fs =  new FileInputStream(currentDB);
            byte[] b = IOUtils.toByteArray(fs);
            fs.close();

            Button btnUpl = (Button)findViewById(R.id.btnUploadDatabase);
            btnUpl.setEnabled(false);

            AzureBlobWriter myAzureBlobWriter = new AzureBlobWriter(this);
            myAzureBlobWriter.UploadData(b, btnUpl);
        }
        catch (Exception ee)
        {
            Toast.makeText(getBaseContext(),ee.toString(),Toast.LENGTH_LONG).show();
        }
    }

}
