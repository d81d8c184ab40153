/*
 * Presents a single barcode question of a data-capture form, showing the field's stored answer in
 * an editable box fed by a continuous camera scanner, plus an optional numeric answer and note.
 * Launch extras name the record, field and template and switch the optional parts on or off. Next
 * checks the mandatory rule, writes text, note and number through DB_Data and, when the template
 * marks the field as a display-name field, also updates the record's quick name. Back, Exit and
 * Next end the activity with result codes -99, -55 and RESULT_OK. The CaptureManager created at
 * the end of onCreate receives the activity's lifecycle calls.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ActivityBarCodeScan extends AppCompatActivity {
    private CompoundBarcodeView barcodeScannerView;
    private CaptureManager capture;
    /**
     * Tracks the torch state locally so switchFlashlight knows which way to toggle; it starts
     * false, so the first press turns the torch on.
     */
    boolean flashState = false;
    /**
     * Text of the last accepted scan. Because it starts empty, an empty decode result is also
     * ignored as a duplicate.
     */
    String lastText = "";
    String NoteQuestion = "";
    boolean IsMandatory = true;
    String SelectedValue = "";
    boolean PhotoOptionsEnabled = false;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private String TemplateID = "";

    /**
     * Copies of the RecordID and FieldID extras, used when preloading the numeric answer.
     */
    String srid = "";
    String sfid = "";
    private BeepManager beepManager;
    EditText tv;
    Context thisContext;

    private void Log(String Message)
    {
        android.util.Log.v("Data Capture", Message);
    }
      Bitmap Img;
      ImageView mImageView;
      ImageView imxview;
    /**
     * Looks up the stored image for the field and, if the bytes decode to a bitmap with non-zero
     * width, appends an ImageView sized to the bitmap's own pixel width and height. The database
     * is closed in both branches before any decoding is done.
     */
    public void CreateQuestionView(LinearLayout linearLayout, String FieldID) {


        DB_QuestionAnswerImages db = new DB_QuestionAnswerImages(this);

        byte[] imgData = db.GetTemplateQuestionImage(FieldID);

        if(imgData != null)
        {
            Log.v("imgdata","exists");
            db.close();
            Bitmap bmp = BitmapFactory.decodeByteArray(imgData,0,imgData.length );

            if(bmp.getWidth() > 0) {

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));

                Log.v("imgdata","Width: "+Integer.toString(bmp.getWidth()));
                Log.v("imgdata","Height: "+Integer.toString(bmp.getHeight()));

                imageView.setImageBitmap(Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false));
                linearLayout.addView(imageView);
            }
            else
            {
                Log.v("imgdata","width is zero");
            }
        }
        else
        {
            Log.v("imgdata","is null");
            db.close();
        }
    }

    /**
     * Returns the Boolean extra for the key, or false when the key is absent, logging the missing
     * key so absent extras can be traced.
     */
    private Boolean GetBooleanValueFromKey(Bundle e, String Key)
    {
        Boolean DefaultValue = false;
        if(e.containsKey(Key)){
            DefaultValue= e.getBoolean(Key, false);
        }
        else
        {
            Log(Key + " not found");
        }

        return DefaultValue;
    }



    /**
     * Returns the String extra or the given default when the key is absent. A key that is present
     * but holds null or a non-String value yields null, not the default.
     */
    private  String GetStrValueFromKey(Bundle e, String Key, String DefaultValue)
    {
        if(e.containsKey(Key)){
            DefaultValue = e.getString(Key);
        }
        else
        {
            Log(Key + " not found");
        }

        return DefaultValue;
    }

    /**
     * Same lookup with an empty-string default, so callers see "" for a missing key and null only
     * for a key mapped to null.
     */
    private  String GetStrValueFromKey(Bundle e, String Key)
    {
        String DefaultValue = "";
        if(e.containsKey(Key)){
            DefaultValue = e.getString(Key);
        }
        else
        {
            Log(Key + " not found");
        }

        return DefaultValue;
    }

    /**
     * Returns the int extra, or 0 when absent. Callers compare the result with 1 to detect enabled
     * options.
     */
    private Integer GetIntValueFromKey(Bundle e, String Key)
    {
        Integer DefaultValue = 0;
        if(e.containsKey(Key)){
            DefaultValue= e.getInt(Key,0);
        }
        else
        {
            Log(Key + " not found");
        }

        return DefaultValue;
    }

    /**
     * Adds a red Exit button centred horizontally in the given row. Pressing it finishes with
     * result code -55, which lets the caller tell an exit apart from Back (-99) and Next
     * (RESULT_OK).
     */
    public void AddExitButton(RelativeLayout rl)
    {
        RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rly.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button btnExit = new Button(this);
        btnExit.setBackgroundColor(Color.RED);
        btnExit.setText("Exit");
        rl.addView(btnExit, rly);
        btnExit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent();
                setResult(-55,in );
                finish();
            }
        });
    }

    /**
     * Each of these helpers opens its own DB_Data, reads one value for the record and field, and
     * closes it before returning, so no connection outlives the call.
     */
    public String GetData(String recordID, String FieldID)
    {
        DB_Data db = new DB_Data(this);
        String result = db.GetRecordedData(recordID, FieldID);
        db.close();

        return result;
    }

    public double GetDataNumeric(String recordID, String FieldID)
    {
        DB_Data db = new DB_Data(this);
        double result = db.GetRecordedDataNumeric(recordID, FieldID);
        db.close();

        return result;
    }

    public double GetDataNumeric(String recordID, String FieldID, Integer Version)
    {
        DB_Data db = new DB_Data(this);
        double result = db.GetRecordedDataNumeric(recordID, FieldID,Version);
        db.close();

        return result;
    }

    public String GetDataNote(String recordID, String FieldID)
    {
        DB_Data db = new DB_Data(this);
        String result = db.GetRecordedDataNote(recordID, FieldID);
        db.close();

        return result;
    }

    /**
     * Handles each frame decoded by the continuous scanner. A null text or a repeat of lastText is
     * dropped, so holding a code in view fires once. Only the immediately previous value is
     * compared: scanning A, then B, then A writes A again.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if(result.getText() == null || result.getText().equals(lastText)) {
                // Prevent duplicate scans
                return;
            }

            // Overwrites whatever the user typed or what was preloaded from the database; the user
            // can still edit the box afterwards.
            tv.setText(result.getText());
            lastText = result.getText();
            Log.v("barcode s", lastText);
            beepManager.playBeepSoundAndVibrate();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Maps the stored orientation setting to a requested screen orientation: 0 portrait, 1
     * landscape, 2 reverse portrait, 3 reverse landscape. Any other value leaves the orientation
     * unchanged.
     */
    protected void SetOrientation()
    {
        DB_Settings settings = new DB_Settings(this);
        int VertAlignment = settings.GetOrientation();

        switch(VertAlignment)
        {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                break;

        }

        settings.close();
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setTitle("2Data: Barcode Scan");
        Log.v("SingleBarcode","Created");
        // The instanceof check keeps the handler from being installed again each time the activity
        // is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CustomExceptionHandler(this));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_capture_form);

        SetOrientation();

        thisContext = this;



        beepManager = new BeepManager(this);

        // Without extras the screen keeps only the inflated layout. capture stays null, which is
        // why every lifecycle override checks it.
        Bundle e = this.getIntent().getExtras();

        if(e == null)
        {

            return;
        }



        final String vRecordID = GetStrValueFromKey(e, "RecordID");
        final String vFieldID = GetStrValueFromKey(e, "FieldID");
        srid = vRecordID;
        sfid = vFieldID;
        TemplateID = GetStrValueFromKey(e, "TemplateID");
        String vDisplayText = GetStrValueFromKey(e, "DISPLAYTEXT");

        Boolean vMandatory = GetBooleanValueFromKey(e, "ISMANDATORY");
        IsMandatory = vMandatory;
        final Boolean vHasNotes = GetBooleanValueFromKey(e, "HASNOTES");
        int vFieldType = GetIntValueFromKey(e, "TYPE");
        int vFieldSize = GetIntValueFromKey(e, "FIELDSIZE");
        String vHeaderID =  GetStrValueFromKey(e, "HEADERID");
        String vLookupID =    GetStrValueFromKey(e, "LOOKUPID");
        Boolean vIsNew =  GetBooleanValueFromKey(e, "ISNEW");
        int vAllowMultiple =  GetIntValueFromKey(e, "ALLOWMULTIPLE");
        // The note label falls back to "Notes" when the extra is missing.
        NoteQuestion =  GetStrValueFromKey(e, "NOTEQUESTION","Notes");
        int vAllowNumericAnswer =  GetIntValueFromKey(e, "ALLOWNUMERICANSWER");
        String vNumericQuestion =  GetStrValueFromKey(e, "NUMERICQUESTION");




        // The question UI and the CaptureManager are built only inside this block.
        // GetStrValueFromKey returns "" for a missing key, so the block is skipped only when
        // DISPLAYTEXT is present but maps to null.
        if(vDisplayText != null) {
            TextView txt = (TextView) findViewById(R.id.lblCaptureFieldDisplayName);
            txt.setText(vDisplayText);

            ViewGroup.LayoutParams lyp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams barl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,600);
            RelativeLayout.LayoutParams barl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout llyout = (LinearLayout)findViewById(R.id.captureformlinearlayout);


            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout.LayoutParams np = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            np.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


            tv = new EditText(this);
            tv.setLayoutParams(lyp);
            // Preloads any answer already stored for this record and field, so returning to the
            // question shows the earlier value.
            tv.setText(GetData(vRecordID, vFieldID));
            barcodeScannerView = new CompoundBarcodeView(this);

            barcodeScannerView.setLayoutParams(barl);
            barcodeScannerView.setMinimumHeight(200);

           llyout.addView(tv);
           llyout.addView(barcodeScannerView,barl2);

            RelativeLayout lp = new RelativeLayout(this);
            lp.setLayoutParams(lyp);

            TextView NumQNB = new TextView(this);
            final EditText etNum = new EditText(this);
            // The numeric box is created either way so the Next handler can reference it, but it
            // is only added to the layout when the option equals 1.
            if(vAllowNumericAnswer == 1)
            {

                NumQNB.setText(vNumericQuestion);
                NumQNB.setLayoutParams(lyp);
                // The stored number is shown via Double.toString, so a stored zero appears as
                // "0.0".
                etNum.setText(Double.toString(GetDataNumeric(srid, sfid)));
                etNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                llyout.addView(NumQNB);
                llyout.addView(etNum);
                Log.v("Allow Numeric","true");

            }

            TextView NB = new TextView(this);
            final EditText tNote = new EditText(this);

            if(vHasNotes == true)
            {
                NB.setLayoutParams(lyp);
                NB.setText(this.NoteQuestion);
                tNote.setLayoutParams(lyp);
                tNote.setText(GetDataNote(vRecordID, vFieldID));
                llyout.addView(NB);
                llyout.addView(tNote);
            }

            // Back is offered only when the field is past the first question of the template
            // sequence.
            if(CommonUtils.IsPastFirstQuestionInSequence(this , TemplateID, vFieldID) == true) {
                Button btnprevious = new Button(this);
                btnprevious.setText("Back");

                btnprevious.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();


                    }
                });

                lp.addView(btnprevious, pp);
                // This listener is the one in effect: Back finishes with result code -99.
                btnprevious.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        Intent in = new Intent();
                        setResult(-99, in);

                        finish();
                    }
                });

            }



            AddExitButton(lp);


            Button btnNext = new Button(this);
            btnNext.setText("Next");
            lp.addView(btnNext, np);
            final Boolean vMandatory1 = vMandatory;
            final int vAllowNumericAnswer1 = vAllowNumericAnswer;
            btnNext.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(View view)
                {


                    // Accepts when the field is neither mandatory nor numeric-enabled, or when the
                    // barcode text is non-empty. Example: not mandatory but numeric option 1 with
                    // an empty box fails the check and shows the toast. Mandatory with text "123"
                    // passes.
                    if(((vMandatory1 == false && vAllowNumericAnswer1 != 1) || tv.getText().toString().length() > 0)  ) {
                        String tnote ="";

                        if(vHasNotes == true)
                        {
                            tnote = tNote.getText().toString();
                        }
                        double dblcap = 0;


                        // Parses the numeric answer only when that option is on. Otherwise dblcap
                        // stays 0 and is still passed to CaptureDataEntry.
                        if(vAllowNumericAnswer1 == 1)
                        {
                            try {
                                double num = Double.parseDouble(etNum.getText().toString());
                                dblcap = num;
                            }

                            catch(NumberFormatException e)
                            {
                                // An empty or unparsable numeric answer is saved as 0
                            }
                        }

                        Intent in = new Intent();

                        Log.v("value", tv.getText().toString());

                        // The result is set before the writes, but it is only delivered on finish,
                        // which runs after them.
                        setResult(RESULT_OK, in);

                        DB_Data db = new DB_Data(thisContext);
                        db.CaptureDataEntry(vRecordID, vFieldID, tv.getText().toString(), tnote, "", 1, dblcap);
                        db.close();

                        DB_Templates dbt = new DB_Templates(thisContext);
                        // Asks the template whether this field supplies the record's display name.
                        // If so, the same barcode text is written as the quick name.
                        Boolean UpdateName = dbt.CheckIfThisFieldSavesMainDisplayRecord(vFieldID);
                        dbt.close();

                        if(UpdateName)
                        {
                            DB_Data ddata = new DB_Data(thisContext);
                            ddata.UpdateQuickName(vRecordID,tv.getText().toString());

                            ddata.close();
                        }

                        finish();
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            Button SetFlash = new Button(this);
            SetFlash.setText("Set Flash");
            SetFlash.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(View view) {
                    switchFlashlight(view);
                }
            });


           llyout.addView(lp);
            // The flash button is added only on devices reporting a camera flash, so
            // switchFlashlight is never reachable without one.
            if (hasFlash()) {
                llyout.addView(SetFlash);
            }
            // Starts delivering decoded results to callback repeatedly rather than stopping after
            // the first hit.
            barcodeScannerView.decodeContinuous(callback);

        // Created after decodeContinuous and inside the DISPLAYTEXT block, so it exists only when
        // the scanner view does. It reads its settings from the launch intent and any saved state.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        }
    }

    /**
     * Each lifecycle override forwards to CaptureManager only when it was created, because
     * onCreate can return before building it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(capture != null)
            capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(capture != null)
            capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(capture != null)
            capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(capture != null)
            capture.onSaveInstanceState(outState);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Toggles the torch on the scanner view and flips flashState to match.
     */
    public void switchFlashlight(View view) {
        if (!flashState) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }
        flashState = !flashState;
    }

    enum edatetype
    {
        date,
        time,
        datetime
    }
}
