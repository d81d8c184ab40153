/*
 * Runs the app's start-up and main company screen. onCreate installs a crash handler and requests
 * six permissions, then ContinueLoad builds the local database tables and branches on the
 * registration status stored by DB_Provisioner. An unregistered device shows PIN and name entry,
 * handled by OnBtnPINClick. A device awaiting authorisation shows a verify button, handled by
 * VerifyAuth. A registered device checks its version, starts the background and GPS services, and
 * swaps to the company list once sign-in passes. dbh and the view fields are set only in
 * ContinueLoad, so the click handlers depend on it having run first.
 */
package com.calravo.mobiledatasuite;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Created lazily, either in ContinueLoad for a registered device or on first use in
     * PushNavToTOMTOM, and then reused for every navigation request from this activity instance.
     */
    TOMTOMNavigationService mTOMTOMService = null;

    /**
     * Holds the ID of the company last tapped in the company list; the template, data subject and
     * capture record strings keep their empty initial values in this class.
     */
    private String CompanyToCapture = "";
    private String TemplateToCapture = "";
    private String DataSubjectToCapture = "";
    private String CaptureRecordToCapture = "";
    DB_Provisioner dbh;
    /**
     * Only logs when the registration-complete local broadcast arrives; it is registered through
     * registerReceiver and released in onDestroy.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("RegIntentService", "Registration complete");
        }
    };
    /**
     * Guards against registering mRegistrationBroadcastReceiver twice and tells onDestroy whether
     * there is anything to unregister.
     */
    private boolean isReceiverRegistered;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    Button btnPIN;
    Button btnAUTH;
    TextView lblPIN;
    EditText txbPIN;
    TextView lblFriendly;
    EditText txbFriendly;
    Handler serviceHandler;

    /**
     * Writes only exceptions that carry a non-empty message, tagged with the caller's label, and
     * swallows any failure while logging so error reporting cannot itself throw.
     */
    private void LogError(String method, Exception e)
    {
        try {
            if (e != null && e.getMessage() != null && !e.getMessage().isEmpty())
                Log.e(method, e.getMessage());
        }
        catch (Exception ex)
        {

        }
    }
    Intent iCommunicationService;
    Intent iGPSTrackerService;


    public void OnSyncBtnClick(View v)
    {
        startActivity(new Intent(this, Activity_Synch.class));
    }
    /**
     * Needs dbh and btnAUTH from ContinueLoad. The button stays hidden unless the status read
     * after the request is AwaitingAuth.
     */
    private void VerifyAuth() {
        btnAUTH.setVisibility(View.INVISIBLE); //Hide the button.

        String DeviceID = dbh.SelectDeviceID();
        Communicator_ProfileAuth _comms = new Communicator_ProfileAuth(this);
        // With an empty device ID, no request is sent and the screen stays as it is, apart from
        // the hidden button.
        if (DeviceID.length() > 0) {
            _comms.SendRegistrationRequest(DeviceID);
            // The status is read from the local database right after the request call, and the
            // branch taken depends on what the database holds at that moment.
            DB_Provisioner.RegistrationStatus reg = dbh.IsDeviceRegistered();
            if (reg == DB_Provisioner.RegistrationStatus.AwaitingAuth)
                btnAUTH.setVisibility(View.VISIBLE); //Show the button.
            if (reg == DB_Provisioner.RegistrationStatus.Registered) {
                // If no view has focus, the exception this throws is caught, and only the
                // keyboard-hiding step is skipped.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    IBinder binder = (MainActivity.this.getCurrentFocus()).getWindowToken();
                    inputManager.hideSoftInputFromWindow(binder, 0);
                } catch (Exception ex) {
                    ;
                }
                Log.v("App","C");
                // Replacing the layout drops the PIN and auth views, so the company list must be
                // filled after this call, against the new layout.
                setContentView(R.layout.tmplmain1); //Move to the Company screen.
                PopulateCompaniesToList();
            }
        }
    }

    public void OnBtnVerifyAuthClick(View v)
    {
        VerifyAuth();
    }

    public void OnBtnPINClick(View v)
    {
        // All registration inputs are hidden while the request runs. They reappear only if the
        // stored status comes back as NotRegistered.
        Log.v("SDK VERSION", "SDK VERSION: " + Build.VERSION.SDK_INT);
        btnPIN.setVisibility(View.INVISIBLE); //Hide the button.
        lblPIN.setVisibility(View.INVISIBLE);
        txbPIN.setVisibility(View.INVISIBLE);

        // ANDROID_ID identifies the device; if reading it is denied, DeviceID keeps its empty
        // value, and a null result is replaced by the fixed fallback text below.
        String DeviceID = "";
        try {
            DeviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch(SecurityException se)
        {
            LogError("Telephony",se);
        }
        if (DeviceID == null)
            DeviceID = "Not a 3G Device";
        if (DeviceID != null)
            Log.v("Registration Step:", DeviceID);

        Log.v("Registration Step:", "Thread starting: ");

        Communicator_ProfileCheck _comms = new Communicator_ProfileCheck(this);
        // Sends the device ID together with the typed PIN and friendly name; the outcome is judged
        // only through IsDeviceRegistered on the next line.
        _comms.SendRegistrationRequest(DeviceID, txbPIN.getText().toString(), txbFriendly.getText().toString());

        DB_Provisioner.RegistrationStatus reg = dbh.IsDeviceRegistered();

        //IF AUTHENTICATED
        //SWAP OUT THE SCREEN FOR THE MAIN SCREEN.
        lblFriendly.setVisibility(View.INVISIBLE);
        txbFriendly.setVisibility(View.INVISIBLE);
        Log.v("CommunicationStep", "Checking Registration Step");
        // A rejected PIN restores every entry field and changes the prompt text, so the user can
        // retry with another PIN.
        if (reg == DB_Provisioner.RegistrationStatus.NotRegistered) {
            lblPIN.setText("YOUR PIN DID NOT WORK");
            lblFriendly.setVisibility(View.VISIBLE);
            btnPIN.setVisibility(View.VISIBLE); //Show the button.
            lblPIN.setVisibility(View.VISIBLE);
            txbPIN.setVisibility(View.VISIBLE);
            txbFriendly.setVisibility(View.VISIBLE);
        }
        Log.v("CommunicationStep", "Checking AwaitingAuth Step");
        // Awaiting authorisation keeps the entry fields hidden and offers only the verify button,
        // which calls VerifyAuth.
        if (reg == DB_Provisioner.RegistrationStatus.AwaitingAuth) {
            try {
                MainActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception ex) {
                ;
            }
            btnAUTH.setVisibility(View.VISIBLE);

        }
        Log.v("CommunicationStep", "Checking screen Step");
        // Unlike VerifyAuth, this swaps the layout before hiding the keyboard, so the focus lookup
        // runs against the new company screen.
        if (reg == DB_Provisioner.RegistrationStatus.Registered)
        {
            setContentView(R.layout.tmplmain1); //Move to the Company screen.
            PopulateCompaniesToList();
            try
            {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                IBinder binder = (MainActivity.this.getCurrentFocus()).getWindowToken();
                inputManager.hideSoftInputFromWindow(binder, 0);
            }
            catch(Exception ex)
            {
                ;
            }
        }
    }
    /**
     * Maps the stored setting to a screen orientation: 0 portrait, 1 landscape, 2 reverse
     * portrait, 3 reverse landscape; any other value leaves the current orientation request
     * unchanged.
     */
    protected void SetOrientation()
    {
        DB_Settings _dbSettings = new DB_Settings(this);
        int iOrientation = _dbSettings.GetOrientation();
        switch(iOrientation)
        {
            case 0: //PORTRAIT
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1: //LANDSCAPE
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2: //REVERSE PORTRAIT
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3: //REVERSE LANDSCAPE
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        _dbSettings.close();
    }
    /**
     * Handles the start-up request code 1 from onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 &&   grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ;

                // ContinueLoad runs whatever the grant results were.
                ContinueLoad();

                return;
        }
    }
    /**
     * Sets the provisioning layout first, because ContinueLoad looks up its views, either directly
     * here or later from onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check keeps a recreated activity from stacking a second
        // CustomExceptionHandler on top of an existing one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }

        try {
            setContentView(R.layout.activity_main);
            Log.v("SignIn", "OnCreate");
            if (thisContext == null)
                thisContext = this;

            try {
                SetOrientation();
            }
            catch(Exception ex)
            {

            }
            int MY_PERMISSIONS_REQUEST_STARTUP = 1;

            // Loading continues at once only when all six permissions are already granted; if any
            // one is missing, all six are requested and loading resumes in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_PHONE_STATE")==PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    "android.permission.CAMERA")==PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE")==PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")==PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_COARSE_LOCATION")==PackageManager.PERMISSION_GRANTED) {
                // All permissions already granted
                ContinueLoad();

                return;
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_PHONE_STATE",
                            "android.permission.CAMERA",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION"},
                    MY_PERMISSIONS_REQUEST_STARTUP);
        } catch (Exception e) {
            // Any exception during start-up is passed to AzureBlobWriter instead of the log,
            // tagged OnStartError.
            AzureBlobWriter _blobWriter = new AzureBlobWriter("OnStartError");
            _blobWriter.writeErrorMessage(e);
        }
    }
    protected void ContinueLoad()
    {
        //AT THIS POINT, THE PLATFORM HAS LOADED, AND ENOUGH PERMISSIONS HAVE *HOPEFULLY* BEEN GRANTED TO UTILISE IT.
        try
        {
            String DeviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception ex)
        {

        }
        //Set up a basic settings database
        DB_Settings _settings = new DB_Settings(this);
        // Each Create call is paired with close, so no helper stays open between steps.
        _settings.Create();
        _settings.close();


        clsGlobals.SetUploadingDataStatus(false);
        // These lookups rely on activity_main still being the content view; all registration
        // controls start hidden until the status decides which ones to show.
        btnPIN = (Button) findViewById(R.id.btnPIN);
        btnAUTH = (Button) findViewById(R.id.btnVerifyAuth);
        lblPIN = (TextView) findViewById(R.id.lblPleaseEnterPIN);
        txbPIN = (EditText) findViewById(R.id.txbPIN);
        lblFriendly = (TextView) findViewById(R.id.lblPleaseEnterFriendlyName);
        txbFriendly = (EditText) findViewById(R.id.txbFriendlyName);
        TextView txt = (TextView) findViewById(R.id.lblPleaseWaitProvision);


        btnPIN.setVisibility(View.INVISIBLE); //Hide the button.
        btnAUTH.setVisibility(View.INVISIBLE); //Hide the button.
        lblPIN.setVisibility(View.INVISIBLE);
        txbPIN.setVisibility(View.INVISIBLE);
        lblFriendly.setVisibility(View.INVISIBLE);
        txbFriendly.setVisibility(View.INVISIBLE);

        //Initialise the DB connection, check if DB exists, if not create.
        dbh = new DB_Provisioner(this);
        // The provisioner stays open in dbh for later status checks, unlike the table helpers
        // below, which are closed at once.
        dbh.Create();
        Log.v("DB_Profiler", "Found the url at:" + dbh.GetServerURL());
        // A failing URL check is only logged, so start-up goes on with whatever URL is stored.
        try {
            dbh.VerifyServerURL();
        } catch (Exception e) {
            LogError("SERVER URL",e);
        }
        //Create the tables need for the company / template etc.. display

        DB_Preload _preload = new DB_Preload(this);
        // Creates each feature table in turn, so later screens find them present whether this is a
        // first launch or a repeat.
        _preload.Create();
        _preload.close();

        DB_Company _company = new DB_Company(this);
        _company.Create();
        _company.close();


        DB_DataSubjects _datasubjects = new DB_DataSubjects(this);
        _datasubjects.Create();
        _datasubjects.close();


        DB_Lookup _lookup = new DB_Lookup(this);
        _lookup.Create();
        _lookup.close();

        DB_Templates _template = new DB_Templates(this);
        _template.Create();
        _template.close();

        DB_Data _data = new DB_Data(this);
        _data.Create();
        _data.close();


        DB_QuestionFlow _questionflow = new DB_QuestionFlow(this);
        _questionflow.Create();
        _questionflow.close();

        DB_QuestionAnswerImages _questionanswerimages = new DB_QuestionAnswerImages(this);
        _questionanswerimages.Create();
        _questionanswerimages.close();


        DB_GPS _gps = new DB_GPS(this);
        _gps.Create();
        // Stored GPS points are cleared on every load, so tracking data does not carry over
        // between launches.
        _gps.DeleteItems();
        _gps.close();

        DB_TaskGroup _taskgroup = new DB_TaskGroup(this);
        _taskgroup.Create();
        _taskgroup.close();

        DB_TasksContainers _taskcontainers = new DB_TasksContainers(this);
        _taskcontainers.Create();
        _taskcontainers.close();

        DB_Tasks _tasks = new DB_Tasks(this);
        _tasks.Create();
        _tasks.close();

        DB_Customers _customers = new DB_Customers(this);
        _customers.Create();
        _customers.close();


        DB_People _people = new DB_People(this);
        _people.Create();
        _people.close();


        DB_ImageList _imagelist = new DB_ImageList(this);
        _imagelist.Create();
        _imagelist.close();



        DB_Remember_Note _remembernote = new DB_Remember_Note(this);
        _remembernote.Create();
        _remembernote.close();

        DB_Remember _remember = new DB_Remember(this);
        _remember.Create();
        _remember.close();


        DB_FileAttach _fileattach = new DB_FileAttach(this);
        _fileattach.Create();
        _fileattach.close();


        DB_DeviceGroupSetup _groupsetup = new DB_DeviceGroupSetup(this);
        _groupsetup.Create();
        clsDeviceGroupSetup _deviceGroupSetup = _groupsetup.GetData();
        _groupsetup.close();

        DB_Data_History _datahistory = new DB_Data_History(this);
        _datahistory.Create();
        _datahistory.close();

        txt.setText("");

        // Exactly one of the three branches below runs for a given status, deciding between PIN
        // entry, authorisation and the main screen.
        DB_Provisioner.RegistrationStatus reg = dbh.IsDeviceRegistered();
        if (reg == DB_Provisioner.RegistrationStatus.NotRegistered) {
            btnPIN.setVisibility(View.VISIBLE); //Show the button.
            lblPIN.setVisibility(View.VISIBLE);
            txbPIN.setVisibility(View.VISIBLE);
            lblFriendly.setVisibility(View.VISIBLE);
            txbFriendly.setVisibility(View.VISIBLE);
        }
        if (reg == DB_Provisioner.RegistrationStatus.AwaitingAuth) {

            btnAUTH.setVisibility(View.VISIBLE); //Show the button.
            // VerifyAuth resends the authorisation request straight away instead of waiting for a
            // tap.
            VerifyAuth();
        }
        if (reg == DB_Provisioner.RegistrationStatus.Registered) {
            //In this case, a test can be done to see if the app needs to be upgraded.


            try {
                PackageInfo pInfo = null;

                int iVersionCode = 0;

                // Reads the installed versionName and versionCode. NameNotFoundException for the
                // app's own package is caught and skips the version check.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String sVersionName = pInfo.versionName;
                iVersionCode = pInfo.versionCode;

                int iCurrentDeviceVersionCodeOnServer = dbh.GetVersionCode();

                //TEST FOR A VERSION MISMATCH.
                //IF THERE IS A MISMATCH, THEN SYNCH NEEDS TO OCCUR.
                //AND THE DB UPDATED WITH THE NEW VALUE
                if (iVersionCode != iCurrentDeviceVersionCodeOnServer) {
                    String
                            sDeviceID = dbh.SelectDeviceID();
                    // Example: installed code 12 against a stored 11 stores "12" with the name,
                    // then sends both to the server; equal codes send nothing.
                    dbh.UpdateVersionCode(Integer.toString(iVersionCode), sVersionName);
                    Communicator_DeviceVersioning _comms = new Communicator_DeviceVersioning(this.thisContext);
                    _comms.SendSynchRequest(sDeviceID, Integer.toString(iVersionCode), sVersionName);
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            }


            //Start the services.
            StartServices();
            // The navigation service is built only once per activity, so the running-state log on
            // the else branch shows a reuse.
            try {
                // Created once per activity instance. PushNavToTOMTOM creates it too if it is
                // still missing.
                if (this.mTOMTOMService == null) {
                    Log.v("TOMTOM", "Starting TOMTOMTOM");
                    this.mTOMTOMService = new TOMTOMNavigationService(getApplicationContext());

                } else {
                    Log.v("TOMTOM","TOM TOM running");
                }
            } catch (Exception e) {
                LogError("Service",e);
            }
            //Check the play services.
            try {
                // The receiver and the registration service start only when Play services report
                // SUCCESS; otherwise registration is skipped without error.
                if (checkPlayServices()) {
                    registerReceiver();
                    startService(new Intent(this, RegistrationIntentService.class));

                }
            } catch (Exception e) {
                LogError("Service",e);
            }

            // The company list is filled only if SignInCheck returns true; otherwise the sign-in
            // screen opens and the list stays empty until a refresh.
            setContentView(R.layout.tmplmain1); //Move to the Company screen.
            boolean SignedIn = SignInCheck(false);
            if (SignedIn) {
                PopulateCompaniesToList();
            }
        }
    }
    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            // Both error kinds only log and return false; no resolution dialog is shown.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    Log.i("PLAYSERVICE", "This device does not have play services.");
                } else {
                    Log.i("PLAYSERVICE", "This device is not supported.");
                }
                return false;
            }
            return true;
        } catch (Exception ex1) {
            return false;
        }

    }

    private void registerReceiver() {
        Log.v("RegIntentService", "Starting Receiver__0");
        Log.v("RegIntentService", "Starting Receiver");
        // Repeat calls only log, so the receiver is never registered twice.
        if (!isReceiverRegistered) {
            Log.v("RegIntentService", "Starting Receiver B");
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(TokenRegistration.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        } else {
            Log.v("RegIntentService", "Already Started");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back always signs the user out before finishing, so the next launch has to pass SignInCheck
     * again.
     */
    @Override
    public void onBackPressed() {
        //Always force a sign out before exiting. This will force the user to re-authenticate at all times.
        SignUserOut();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("SignIn", "onpause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("SignIn", "onstart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("SignIn", "onstop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only what registerReceiver added, then clears the flag so a second
        // unregister is not attempted.
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }


    /**
     * Request code 1, like every code below 100, is ignored by onActivityResult.
     */
    public void SynchButtonPres(View v) {
        startActivityForResult(new Intent(this, Activity_Synch.class), 1);
    }

    public void btn_SettingButtonPressFromMainWindow(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * Request code 200 is the one case onActivityResult acts on, turning a chosen task into a
     * navigation plan.
     */
    public void ViewTaskButtonPressed(View v) {
        startActivityForResult(new Intent(this, ExpandableListMain.class), 200);
    }

    public void CompanyRefreshButton(View v) {
        boolean SignedIn = SignInCheck(false);
        if (SignedIn)
            PopulateCompaniesToList();

    }

    /**
     * Marks the stored sign-in record as signed out; Create runs first so the table exists even on
     * a fresh install.
     */
    public void SignUserOut() {
        DB_SignIn _signin = new DB_SignIn(this);
        _signin.Create();
        _signin.SetUserSignOut();
        _signin.close();
    }

    /**
     * Returns true when the user is signed in, or when sign-in is not required. Otherwise it opens
     * activity_SignIn and returns false. A forced call always takes the sign-in path.
     */
    public boolean SignInCheck(boolean ForceSignIn) {
        DB_SignIn _signin = new DB_SignIn(this);
        _signin.Create();
        boolean IsPopulated = _signin.IsSignInPopulated();
        if (!IsPopulated) {
            Log.v("SignInNotPopulated", "Creating");
            // An empty sign-in table gets a default row, so the two checks below have data to
            // read.
            _signin.CreateEmptyDataSet();
        }
        boolean IsSignedIn = _signin.CheckIfUserSignedIn();
        boolean RequiresSignIn = _signin.CheckIfSignInRequired();
        _signin.close();
        // Example: ForceSignIn true sets signed-in false and required true, so the sign-in screen
        // opens and false is returned even for a user already signed in.
        if (ForceSignIn) {
            IsSignedIn = false;
            RequiresSignIn = true;
        }
        if (IsSignedIn) {
            return true;
        } else {
            if (RequiresSignIn) {
                Intent sign_in = new Intent(this, activity_SignIn.class);
                startActivityForResult(sign_in, 1);
                return false;
            } else
                return true;
        }
    }

    public void OnDataBtnClick(View v)
    {
    }


    /**
     * Needs the tmplmain1 layout, because it looks up lvItems; any failure while binding the list
     * is swallowed, leaving the list empty.
     */
    public void PopulateCompaniesToList()
    {


        DB_Provisioner _dbProv = new DB_Provisioner(this);

        try {
            String _lastSync = _dbProv.SelectLastSyncState();

            if (_lastSync != null) {
                Log.v("SyncState", _lastSync);
                // A null sync state shows nothing; any value other than Complete warns that
                // template data may be partial.
                if (!_lastSync.equals("Complete")) {

                    Toast.makeText(getBaseContext(), "Last synchronization is incomplete\r\nThe Template information may be incomplete",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        catch(Exception ex1)
        {
            LogError("SyncState",ex1);
        }
        _dbProv.close();

        DB_Company _company = new DB_Company(this);

        // Each company appears once; the list is read and the helper closed before the adapter is
        // built.
        ArrayList<clsCompanies> _companylist = _company.GetDistinctCompaniesList();
        _company.close();

        //Populate the list view with the companies that need to be captured.
        try {
            CompanyAdapter  adapter = new CompanyAdapter(this, _companylist, R.layout.layout_companylist);
            ListView listView1 = (ListView)findViewById(R.id.lvItems);
            listView1.setAdapter(adapter);

            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView1Params, View view, int position, long id) {
                    // The tapped row's clsCompanies supplies both the label text and the ID and
                    // name extras passed to the template chooser.
                    clsCompanies Item = (clsCompanies) listView1.getItemAtPosition(position);
                    TextView txtListChild = (TextView) findViewById(R.id.textView3);
                    txtListChild.setText("Capture data for: " + Item.GetName());
                    CompanyToCapture = Item.GetID();
                    Intent i = new Intent(view.getContext(), Activity_Choose_Template.class);
                    i.putExtra("companyid",Item.GetID());
                    i.putExtra("companyname",Item.GetName());

                    startActivity(i);
                }
            });
        }
        catch(Exception e)
        {
        }

    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			int id = item.getItemId();

            if (id == R.id.action_synch)
			{

				Intent i = new Intent(this, Activity_Synch.class);
				startActivity(i);
				return true;
			}


			return super.onOptionsItemSelected(item);
		}



	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent returnVal) {

		// Codes below 100 are left to the activities that use them. Only code 200 with result 1 is
		// acted on here.
		if (requestCode < 100)
		{
			//To Be handled in the native classes.
		}
		else
		{
			switch (requestCode) {
			case 200:					//Returned from the task list
				if (resultCode == 1)
				{
					Log.v("TOMTOM","REturned");
					Bundle b1 = returnVal.getExtras();

					// Latitude and longitude come back as Float objects and are widened to double
					// when passed to PushNavToTOMTOM.
					float latDestination = (Float)b1.get("Latitude");

					float longDestination = (Float)b1.get("Longitude");
					String sTaskID = b1.getString("TaskId");

					String sActionId = b1.getString("ActionId");
					// The waypoint list arrives as a Serializable extra and is passed on with the
					// task and action IDs unchanged.
					ArrayList<clsWaypoint> _listWaypoints = (ArrayList<clsWaypoint>) b1.getSerializable("Waypoints");
					PushNavToTOMTOM(latDestination, longDestination, _listWaypoints,sTaskID, sActionId);
				}
				break;
			}
		}
	}
	/**
	 * Matches by fully qualified class name against every running service the ActivityManager
	 * reports, logging the outcome either way.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
        Context mContext = this;
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				Log.v("Service",serviceClass.toString() + " Is Running already");
				return true;
			}
		}
		Log.v("Service",serviceClass.toString() + " Is NOT Running");
		return false;
	}
	protected void StartServices()
	{
		//Check if the service is running


		try {
			// The service is started only when it is not already running and this activity has not
			// started it before, which the iCommunicationService intent records.
			if (!isMyServiceRunning(MyService.class)) {
				if (iCommunicationService == null ) {
					Log.v("Service","Calling iCommunicationService Start");
					iCommunicationService = new Intent(this, MyService.class);
					// From Android 8 (API 26), a background start needs startForegroundService;
					// older versions use a plain startService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						this.startForegroundService(iCommunicationService);
					} else {
						startService(iCommunicationService);
					}
				}
			}
		}
		catch(Exception ex1)
		{
            LogError("Service",ex1);
		}

		try {

			DB_DeviceGroupSetup _odb = new DB_DeviceGroupSetup(this);
			_odb.Create();
			clsDeviceGroupSetup _odbGroupSetup = _odb.GetData();
			_odb.close();

			// The tracker starts only when group setup asks for GPS and this activity has not
			// started it yet.
			if (_odbGroupSetup.RecordGPS && iGPSTrackerService == null) {
				boolean _serviceRunning = this.isServiceRunning(GlobalGPSTracker.class.getCanonicalName());
				// A tracker left running from earlier is stopped first, so the new start begins
				// from a fresh instance.
				if (_serviceRunning) {
					Log.v("ServiceHandler","Stopping GPSTracker");
					thisContext.stopService(new Intent(this, GlobalGPSTracker.class));
				}
					Log.v("Service","Calling iGPSTrackerService Start");
					iGPSTrackerService = new Intent(this, GlobalGPSTracker.class);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						this.startForegroundService(iGPSTrackerService);
					} else {
						startService(iGPSTrackerService);
					}
			}
		}
		catch(Exception ex1)
		{
            LogError("Service",ex1);
		}
	}

	/**
	 * Creates the navigation service on demand if ContinueLoad has not already, then hands it the
	 * destination, waypoints and task IDs.
	 */
	protected void PushNavToTOMTOM(double lat, double longitude, ArrayList<clsWaypoint> WP, String sTaskID, String sActionID)
	{
		if (mTOMTOMService == null)
			mTOMTOMService = new TOMTOMNavigationService(getApplicationContext());
		mTOMTOMService.PlanTripToTomTOM(lat, longitude, WP, sTaskID, sActionID);
	}

	/**
	 * Like isMyServiceRunning, but takes a class-name string and queries through the application
	 * context without logging.
	 */
	protected boolean isServiceRunning(String serviceClassName){
		Context mContext = getApplicationContext();
		final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Set to this activity in onCreate. The timer and the version communicator use it as their
	 * context.
	 */
	Context thisContext;

	/**
	 * Checks the GPS tracker and the comms service, then reposts itself on serviceHandler every
	 * 300000 ms, which is five minutes.
	 */
	class timer implements Runnable {
		@Override
		public void run() {
			Log.v("ServiceHandler","Checking Services");

			// Reads the group setup without calling Create first, unlike StartServices.
			DB_DeviceGroupSetup _odb = new DB_DeviceGroupSetup(thisContext);
			clsDeviceGroupSetup _odbGroupSetup = _odb.GetData();
			_odb.close();

			if (_odbGroupSetup.RecordGPS)
			{
				try {
					// The tracker is only restarted using the intent StartServices created;
					// without that intent nothing is started here.
					if (iGPSTrackerService != null) {
						boolean _serviceRunning = isServiceRunning("com.calravo.mobiledatasuite.GlobalGPSTracker");
						if (!_serviceRunning) {
							Log.v("ServiceHandler","Starting GPSTracker");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								thisContext.startForegroundService(iGPSTrackerService);
							} else {
								thisContext.startService(iGPSTrackerService);
							}
						}
					}
				}
				catch(Exception ex1)
				{
                    LogError("Service",ex1);
				}
			}

			else
			{
				//Determine if service must be stopped
				try
				{
					// With GPS recording off, a running tracker is stopped using the stored
					// intent.
					boolean _serviceRunning = isServiceRunning("com.calravo.mobiledatasuite.GlobalGPSTracker");
					if (_serviceRunning)
					{
						Log.v("ServiceHandler","Stopping GPSTracker");
						thisContext.stopService(iGPSTrackerService);
					}
				}
				catch(Exception ex1)
				{
                    LogError("Service",ex1);
				}
			}
			try {
				// A stopped comms service is only logged here; it is not restarted.
				if (!isServiceRunning("com.calravo.mobiledatasuite.MyService")) {
					Log.v("Service", "Background Comms Service is not running");
				}
			}
			catch(Exception ex1)
			{
                LogError("Service",ex1);
			}
			// The next check is scheduled even if the steps above failed, because each of them
			// catches its own exceptions.
			serviceHandler.postDelayed(this, 300000);
		}
	};


	public boolean CheckIfDeviceHasBeenProvisioned() {
		boolean bHasBeenProvisioned=false;

		return bHasBeenProvisioned;
	}


    /**
     * Signs out explicitly, then forces the sign-in path, so pressing this always shows the
     * sign-in screen.
     */
    public void OnSignInBtnClick(View v) {
        //If a sign in has occurred, sign the user out
        DB_SignIn _signin = new DB_SignIn(this);
        _signin.Create();
        boolean IsPopulated = _signin.IsSignInPopulated();
        if (!IsPopulated) {
            Log.v("SignInNotPopulated", "Creating");
            _signin.CreateEmptyDataSet();
        }
        _signin.SetUserSignOut();
        _signin.close();

        Log.v("SignIn", "Sign In Btn");
        // With ForceSignIn true, SignInCheck returns false, so the company list is filled later,
        // by a refresh.
        boolean SignedIn = SignInCheck(true);
        if (SignedIn)
            PopulateCompaniesToList();
    }
}
