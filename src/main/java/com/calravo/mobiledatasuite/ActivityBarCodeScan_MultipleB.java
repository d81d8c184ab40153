/*
 * Shows one form question as an editable answer field, loaded from stored data, with a live camera
 * barcode scanner under it that writes each new decoded value into that field. Intent extras pick
 * the record, field, template and version, and decide whether a numeric answer and a note input
 * also appear. Missing extras are logged and replaced by defaults. Next checks the answer, saves
 * text, note and number through DB_Data and returns RESULT_OK, while Back returns -99 and Exit
 * returns -55. The CaptureManager built at the end of onCreate is passed the activity's resume,
 * pause, destroy and save-state calls, each behind a null check because onCreate can return before
 * creating it.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class ActivityBarCodeScan_MultipleB extends AppCompatActivity {
    private CaptureManager capture;
    private CompoundBarcodeView barcodeScannerView;
    /**
     * Starts false and changes only in switchFlashlight, so it matches the torch only while
     * nothing else turns the torch on or off.
     */
    boolean flashState = false;
    private BeepManager beepManager;
    /**
     * The last scan text that was accepted. Each new result is compared against it, so a code held
     * steady in front of the camera is written and beeped only once.
     */
    String lastText = "";
    /**
     * The answer field, filled from the database, overwritten by each accepted scan, and read and
     * saved by Next. It exists only when onCreate builds the full view.
     */
    EditText tv;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Bitmap Img;
    ImageView mImageView;
    ImageView imxview;
    /**
     * Replaced in onCreate by the ISMANDATORY extra, which falls back to false when the key is
     * absent.
     */
    boolean IsMandatory = true;
    String SelectedValue = "";
    boolean PhotoOptionsEnabled = false;
    String NoteQuestion = "";
    private String TemplateID = "";
    String srid = "";
    String sfid = "";
    /**
     * Stays -1 only if onCreate returns before reading VERSION; a missing VERSION key gives 0.
     */
    Integer Version = -1;

    /**
     * Called by the scanner for each decode once decodeContinuous has been started in onCreate.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Only the immediately previous text counts as a duplicate: scanning A, A, B, A writes
            // A, B, A.
            if(result.getText() == null || result.getText().equals(lastText)) {
                // Prevent duplicate scans
                return;
            }
            // Replaces anything the user typed in the answer field.
            tv.setText(result.getText());
            lastText = result.getText();
            Log.v("barcode s", lastText);
            beepManager.playBeepSoundAndVibrate();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void Log(String message) {
        Log.v("Data Capture", message);
    }

    /**
     * Bundle.getBoolean also returns the false default when the key holds a value of another type.
     * In that case nothing is logged, because the key is present.
     */
    private Boolean GetBooleanValueFromKey(Bundle ExtrasBundle, String key) {
        Boolean ReturnVal = false;
        if (ExtrasBundle.containsKey(key)) {
            ReturnVal = ExtrasBundle.getBoolean(key, false);
        }
        else {
            ReturnVal = false;
            Log(key + " not found");
        }
        return ReturnVal;
    }

    /**
     * When the key is present but maps to null or to a non-string, getString returns null rather
     * than the empty fallback. That is why onCreate checks DisplayText for null.
     */
    private String GetStrValueFromKey(Bundle ExtrasBundle, String key) {
        String ReturnVal = "";
        if (ExtrasBundle.containsKey(key)) {
            ReturnVal = ExtrasBundle.getString(key);
        }
        else {
            ReturnVal = "";
            Log(key + " not found");
        }
        return ReturnVal;
    }

    /**
     * The caller's default is used only when the key is absent, not when the key maps to null.
     */
    private String GetStrValueFromKey(Bundle ExtrasBundle, String key, String DefaultValue) {
        String ReturnVal = DefaultValue;
        if (ExtrasBundle.containsKey(key)) {
            ReturnVal = ExtrasBundle.getString(key);
        }
        else {
            ReturnVal = DefaultValue;
            Log(key + " not found");
        }
        return ReturnVal;
    }

    /**
     * Gives 0 both for an absent key and for a key holding a non-int value.
     */
    private Integer GetIntValueFromKey(Bundle ExtrasBundle, String key) {
        Integer ReturnVal = 0;
        if (ExtrasBundle.containsKey(key)) {
            ReturnVal = ExtrasBundle.getInt(key, 0);
        }
        else {
            ReturnVal = 0;
            Log(key + " not found");
        }
        return ReturnVal;
    }
    /**
     * Maps the stored setting 0 to 3 onto portrait, landscape, reverse portrait and reverse
     * landscape. Any other value leaves the requested orientation unchanged.
     */
    protected void SetOrientation() {
        DB_Settings settings = new DB_Settings(this);
        int val = settings.GetOrientation();
        switch (val) {
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        settings.close();
    }
    Context thisContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is installed only when the current default is not already one, so recreating
        // the activity does not replace it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler( new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_capture_form);
        SetOrientation();
        thisContext = this;
        beepManager = new BeepManager(this);
        Bundle ExtrasBundle = getIntent().getExtras();
        // With no extras the layout is shown but no scanner is built, and capture stays null.
        if (ExtrasBundle == null) {
            return;
        }
        String RecordID =  GetStrValueFromKey(ExtrasBundle,"RecordID");
        String FieldID =   GetStrValueFromKey(ExtrasBundle,"FieldID");
        srid = RecordID;
        sfid = FieldID;
        TemplateID = GetStrValueFromKey(ExtrasBundle,"TemplateID");
        String DisplayText = GetStrValueFromKey(ExtrasBundle,"DISPLAYTEXT");
        Boolean IsMandatory = GetBooleanValueFromKey(ExtrasBundle, "ISMANDATORY");
        this.IsMandatory = IsMandatory;
        Boolean HasNotes =   GetBooleanValueFromKey(ExtrasBundle,"HASNOTES");
        Integer AnswerType =  GetIntValueFromKey(ExtrasBundle,"TYPE");
        Integer FieldSize =  GetIntValueFromKey(ExtrasBundle,"FIELDSIZE");
        String HeaderID  = GetStrValueFromKey(ExtrasBundle,"HEADERID");
        String OptionsCSV = GetStrValueFromKey(ExtrasBundle,"LOOKUPID");
        NoteQuestion  = GetStrValueFromKey(ExtrasBundle,"NOTEQUESTION","");
        Boolean IsNew  = GetBooleanValueFromKey(ExtrasBundle,"ISNEW");
        Integer AllowMultiple =  GetIntValueFromKey(ExtrasBundle,"ALLOWMULTIPLE");
        Version = GetIntValueFromKey(ExtrasBundle,"VERSION");
        Log.v("Version B:" ,Integer.toString(Version));
        Integer AllowNumericAnswer =  GetIntValueFromKey(ExtrasBundle,"ALLOWNUMERICANSWER");
        String NumericQuestion =  GetStrValueFromKey(ExtrasBundle,"NUMERICQUESTION");

        // The whole question view, scanner and buttons are built only when DISPLAYTEXT is
        // non-null.
        if (DisplayText != null) {
            ((TextView) findViewById(R.id.lblCaptureFieldDisplayName)).setText(DisplayText);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams lpContent= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
            RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        /* Create the layouts (vertical: controls on top, with then next, back button at the bottom. */
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.captureformlinearlayout);
            CommonUtils.CreateQuestionView(linearLayout,  sfid, this);
        /* Next/Back button bar */
            RelativeLayout.LayoutParams prm0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            prm0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams prm2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            prm2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        /* 1, Conntrols. */
            tv = new EditText(this);
            tv.setLayoutParams(lp);
            // Prefills the answer stored for this record, field and version.
            tv.setText(GetData(RecordID, FieldID, Version));

            barcodeScannerView = new CompoundBarcodeView(this);
            barcodeScannerView.setLayoutParams(lpContent);
            barcodeScannerView.setMinimumHeight(400);
            linearLayout.addView(tv);
            linearLayout.addView(barcodeScannerView, rl2);
        /* 2, Next and Back buttons. */
            final RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(lp);

            final TextView tNums = new TextView(this);
            final EditText tNum = new EditText(this);
            if (AllowNumericAnswer == 1)
            {
                tNums.setText(NumericQuestion);
                tNums.setLayoutParams(lp);
                // The stored number is shown through Double.toString, so a stored 5 appears as
                // "5.0".
                tNum.setText(Double.toString(GetDataNumeric(srid,sfid,Version)));
                tNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                linearLayout.addView(tNums);
                linearLayout.addView(tNum);
                Log.v("Allow Numeric", "true");
            }
            TextView tNotes = new TextView(this);
            final EditText tNote = new EditText(this);
            if (HasNotes) {
                tNotes.setLayoutParams(lp);
                tNotes.setText(NoteQuestion);
                tNote.setLayoutParams(lp);
                tNote.setText(GetDataNote(RecordID, FieldID, Version));
                linearLayout.addView(tNotes);
                linearLayout.addView(tNote);
            }
            // Final copies so the anonymous click listeners below can read these values.
            final Boolean vMandatory = IsMandatory;
            final int AllowNumericAnswer2 = AllowNumericAnswer;
        /* if this is the first field shown, then allow escape. */
            if (CommonUtils.IsPastFirstQuestionInSequence(this, TemplateID, FieldID)) {
                Button bNext = new Button(this);
                bNext.setText("Back");
                bNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
                rl.addView(bNext, prm0);
                // This listener replaces the one set just above, so pressing Back returns result
                // code -99.
                bNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();
                        setResult(-99, returnIntent);
                        finish();
                    }
                });
            }
            AddExitButton(rl);
            Button bNext = new Button(this);
            bNext.setText("Next");
            rl.addView(bNext, prm2);
            bNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the scanned or typed text is checked. For example, with mandatory false
                    // and the numeric answer enabled, an empty answer field still shows the toast.
                    if ((vMandatory || AllowNumericAnswer2 == 1) && tv.getText().toString().length() <= 0) {
                        Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
                    } else {
                        String note = "";
                        if (HasNotes)
                            note = tNote.getText().toString();
                        // Stays 0 when no numeric answer is asked for, and is saved as 0.
                        double NumberValue = 0;
                        if (AllowNumericAnswer2 == 1)
                            NumberValue =  CommonUtils.ReadNumber(tNum);
                        Intent returnIntent = new Intent();
                        Log.v("Version C", "Value:" + tv.getText().toString());
                        DB_Data tempDB = new DB_Data(thisContext);
                        // Saves the answer text, the note (empty when notes are off), an empty
                        // string, the version and the number in one call. The database is closed
                        // before the result is set.
                        tempDB.CaptureDataEntryWithVersion(RecordID, FieldID, tv.getText().toString(), note, "", Version, NumberValue);
                        Log.v("Version C", "Version: " + Integer.toString(Version));
                        tempDB.close();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }

                }

            });

            Button bflash = new Button(this);
            bflash.setText("Set Flash");
            bflash.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                  switchFlashlight(v);
                }
            });

            linearLayout.addView(rl);
            // The flash toggle is added only when the device reports a camera flash.
            if (hasFlash()) {
                linearLayout.addView(bflash);
            }

            // Starts continuous decoding, so the callback keeps firing for every frame that
            // decodes, not just the first.
            barcodeScannerView.decodeContinuous(callback);

            // The manager is built last, after the scanner view exists. The lifecycle overrides
            // below only reach it when this line has run.
            capture = new CaptureManager(this, barcodeScannerView);
            capture.initializeFromIntent(getIntent(), savedInstanceState);
        }
    }

    /**
     * Adds a red button centred in the button bar that ends the activity with result code -55,
     * separate from the Back and Next results.
     */
    public void AddExitButton(RelativeLayout rl){
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prm1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button bExit = new Button(this);
        bExit.setBackgroundColor(Color.RED);

        bExit.setText("Exit");
        rl.addView(bExit, prm1);
        bExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(-55, returnIntent);
                finish();
            }
        });
    }
    /**
     * Each call opens its own DB_Data, reads the answer for this record, field and version, and
     * closes it before returning. The numeric and note readers below follow the same pattern.
     */
    public String GetData(String RecordID, String FieldID, Integer Version) {
        DB_Data tempDB = new DB_Data(this);
        String result = tempDB.GetRecordedData(RecordID, FieldID,Version);
        tempDB.close();
        return result;
    }
    public double GetDataNumeric(String RecordID, String FieldID, Integer Version) {
        DB_Data tempDB = new DB_Data(this);
        double result = tempDB.GetRecordedDataNumeric(RecordID, FieldID,Version);
        tempDB.close();
        return result;
    }
    public String GetDataNote(String RecordID, String FieldID, Integer Version) {
        DB_Data tempDB = new DB_Data(this);
        String result = tempDB.GetRecordedDataNote(RecordID, FieldID, Version);
        tempDB.close();
        return result;
    }
    @Override
    protected void onResume() {
        super.onResume();

        // capture is null when onCreate returned early, so every forwarding method checks for it
        // first.
        if(capture != null) {
            capture.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(capture != null) {
            capture.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(capture != null) {
            capture.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(capture != null) {
            capture.onSaveInstanceState(outState);
        }
    }

    enum edatetype {date, time, datetime};

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Flips the torch to the opposite of flashState and then records the new state.
     */
    public void switchFlashlight(View view) {
        if(!flashState){
            barcodeScannerView.setTorchOn();
        }else {
            barcodeScannerView.setTorchOff();
        }
        flashState = !flashState;

    }


}
