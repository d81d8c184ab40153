/*
 * Shows a question that allows several answers, built in code from the intent extras, with a list
 * of the answers already stored for the record and field. The More button asks DB_Data for the
 * last stored version, then opens ActivityBarCodeScan_MultipleB with the next version number.
 * onActivityResult reloads the list from DB_Data whatever comes back. srid and sfid, set in
 * onCreate, are shared by ReloadList and the More handler, and ReloadList needs the ListView tv
 * that CreateTextInput creates. The screen finishes with result code RESULT_OK for Next, -99 for
 * Back, -55 for Exit and -66 for the questionnaire list button.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityBarCodeScan_MultipleA extends AppCompatActivity{
    /**
     * Request code passed when opening the answer screen; onActivityResult does not compare it.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Bitmap Img;
    ImageView mImageView;
    ImageView imxview;
    Context thisContext;

    ListView tv;

    /**
     * Filled by ReloadList and read by position in the item-selected listener; the same instance
     * is handed to the adapter, so it must be cleared and refilled, not replaced.
     */
    final ArrayList<clsListObject> MultipleAnswerList = new ArrayList<clsListObject>();
    /**
     * Cleared by the Exit and questionnaire list handlers just before the activity finishes.
     */
    final ArrayList<clsImageListObject> MultipleImageAnswerList = new ArrayList<clsImageListObject>();
    boolean IsMandatory = true;
    String SelectedValue = "";
    /**
     * Read with the default "Notes" in onCreate and forwarded unchanged to the answer screen.
     */
    String NoteQuestion = "";
    boolean PhotoOptionsEnabled = false;

    boolean tisnumeric = false;

    private String ThisFileName = "";
    /**
     * Forwarded as HEADERID and passed to CommonUtils to decide whether a Back button is shown.
     */
    private String TemplateID = "";


    /**
     * Record and field IDs copied from the extras so that ReloadList and the More handler can
     * reach them outside onCreate.
     */
    String srid = "";
    String sfid = "";


    enum edatetype{
        date,
        time,
        datetime
    };

    //******* Logging **************************************
    //******************************************************
    private void Log(String sString) {
        // Writes at verbose level under the tag "Data Capture"; the extra getters use it to report
        // keys that are missing.
        Log.v("Data Capture", sString);
    }

    //******* Reading Values **************************************
    //**************************************************************
    private Boolean GetBooleanValueFromKey(Bundle InIntentdata, String QueryString) {
        Boolean Value = false;

        if (InIntentdata.containsKey(QueryString) == true) {
            Value = InIntentdata.getBoolean(QueryString, false);
        } else {
            Log(QueryString + " not found");
        }
        return Value;
    }

    /**
     * Returns "" when the key is absent; if the key is present, getString gives null when the
     * stored value is null or not a String.
     */
    private String GetStrValueFromKey(Bundle InIntentdata, String QueryString) {
        String Value = "";

        if (InIntentdata.containsKey(QueryString) == true) {
            Value = InIntentdata.getString(QueryString);
        } else {
            Log(QueryString + " not found");
        }
        return Value;
    }

    /**
     * Like the two-argument form but with a caller default, so a missing NOTEQUESTION yields
     * "Notes".
     */
    private String GetStrValueFromKey(Bundle InIntentdata, String QueryString, String DefaultValue) {
        String Value = DefaultValue;

        if (InIntentdata.containsKey(QueryString) == true) {
            Value = InIntentdata.getString(QueryString);
        } else {
            Log(QueryString + " not found");
        }
        return Value;
    }

    /**
     * Same as GetBooleanValueFromKey except that a missing key, or a non-boolean value, gives
     * true.
     */
    private Boolean GetboolValueFromKey(Bundle InIntentdata, String QueryString) {
        Boolean Value = true;

        if (InIntentdata.containsKey(QueryString) == true) {
            Value = InIntentdata.getBoolean(QueryString, true);
        } else {
            Log(QueryString + " not found");
        }
        return Value;
    }

    /**
     * Returns 0 when absent, so a missing ALLOWNUMERICANSWER compares unequal to 1 and becomes
     * false.
     */
    private Integer GetIntValueFromKey(Bundle InIntentdata, String QueryString) {
        Integer Value = 0;

        if (InIntentdata.containsKey(QueryString) == true) {
            Value = InIntentdata.getInt(QueryString, 0);
        } else {
            Log(QueryString + " not found");
        }
        return Value;
    }

    /**
     * Maps the stored setting 0 to 3 onto portrait, landscape, reverse portrait and reverse
     * landscape; any other value leaves the requested orientation as it is. The settings DB is
     * closed after the read.
     */
    protected void SetOrientation(){
        DB_Settings S = new DB_Settings(this);
        switch (S.GetOrientation()){
            case 0:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        S.close();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The instanceof test installs CustomExceptionHandler only once, so recreating the
        // activity does not replace an already installed handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }

        super.onCreate(savedInstanceState);
        thisContext = this;
        setContentView(R.layout.activity_activity_capture_form);

        SetOrientation();

        Bundle extras = getIntent().getExtras();
        // Without extras the layout is shown but no question is built, so tv stays unset.
        if (extras == null) {
            return;
        }

        String RecordID = this.GetStrValueFromKey(extras, "RecordID");
        String FieldID = this.GetStrValueFromKey(extras, "FieldID");
        srid = RecordID;
        sfid = FieldID;

        TemplateID = this.GetStrValueFromKey(extras, "TemplateID");

        String DisplayText = this.GetStrValueFromKey(extras, "DISPLAYTEXT");
        Boolean IsMandatory = this.GetBooleanValueFromKey(extras, "ISMANDATORY");
        this.IsMandatory = IsMandatory;
        Boolean HasNotes = this.GetBooleanValueFromKey(extras, "HASNOTES");
        // The returned values of this call and the HEADERID and LOOKUPID reads are discarded; only
        // the logging of a missing key takes effect.
        this.GetIntValueFromKey(extras, "TYPE");
        Integer FieldSize = this.GetIntValueFromKey(extras, "FIELDSIZE");
        this.GetStrValueFromKey(extras, "HEADERID");
        this.GetStrValueFromKey(extras, "LOOKUPID");
        NoteQuestion = this.GetStrValueFromKey(extras, "NOTEQUESTION", "Notes");
        Boolean isNew = this.GetBooleanValueFromKey(extras, "ISNEW");
        // Read as an int where 1 means true; for example 0 or a missing key gives false.
        boolean AllowAnumericQuestion = this.GetIntValueFromKey(extras, "ALLOWNUMERICANSWER") == 1;
        String NumericQuestion = this.GetStrValueFromKey(extras, "NUMERICQUESTION");

        // An absent key gives "" and still builds the question; only a key present with a null
        // value skips it.
        if(DisplayText != null) {

            TextView tv = (TextView) findViewById(R.id.lblCaptureFieldDisplayName);
            tv.setText(DisplayText);
            // AllowMultipleAnswers is fixed at 1 here, so the branch in CreateTextInput runs.
            CreateTextInput(FieldSize, HasNotes, IsMandatory, RecordID, FieldID, false, false, isNew, 1, DisplayText, AllowAnumericQuestion, NumericQuestion);
        }
    }

    /**
     * Copies the answers for srid and sfid into MultipleAnswerList, closes the DB, then sets a
     * fresh adapter on tv so the list redraws.
     */
    private void ReloadList(){

        DB_Data myDB = new DB_Data(thisContext);

        MultipleAnswerList.clear();

        ArrayList<clsListObject> AList = myDB.GetListOfAnswers(srid, sfid);

        for (clsListObject cls : AList) {
            MultipleAnswerList.add(cls);
        }

        // Only the temporary list is emptied; its elements stay referenced by MultipleAnswerList.
        AList.clear();
        myDB.close();


        final DataAdapter_MultiAnswer adapter = new DataAdapter_MultiAnswer(this,  MultipleAnswerList, R.layout.layoutdata);
        tv.setAdapter(adapter);
    }

    /**
     * Reloads on every return, including a cancelled answer screen, since neither code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ReloadList();

    }

    /**
     * Builds everything only when AllowMultipleAnswers is 1: question view, hint text, More
     * button, answer list, then the Back, Exit and Next row, and the list button in a separate
     * layout. The parameters are captured by the click handlers.
     */
    public void CreateTextInput(Integer FieldSize, boolean HasNotes, boolean IsMandatory, String RecordID, String FieldID, boolean TextOnly, boolean Email, Boolean isnew, Integer AllowMultipleAnswers, String DisplayText, boolean AllowAnumericQuestion, String NumericQuestion) {

        if(AllowMultipleAnswers == 1) {
            ViewGroup.LayoutParams mParam = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout l = (LinearLayout) findViewById(R.id.captureformlinearlayout);

            CommonUtils.CreateQuestionView(l, FieldID, this);


            // The answer list gets a fixed height of 600 pixels.
            ViewGroup.LayoutParams Param = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600);

            final RelativeLayout.LayoutParams paramsLeftXY  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsLeftXY.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            final RelativeLayout.LayoutParams paramsRightXY  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsRightXY.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            TextView tvHeader = new TextView(this);
            tvHeader.setLayoutParams(mParam);

            String str = "This question allows for multiple answers. Tap 'more' to Add an answer";
            tvHeader.setText(str);
            l.addView(tvHeader);

            //***********************************************************************
            final Button btnDate = new Button(this);
            btnDate.setLayoutParams(mParam);
            btnDate.setText("More");
            l.addView(btnDate);

            // Must be assigned before ReloadList below, which sets the adapter on tv.
            tv = new ListView(this);
            tv.setMinimumHeight(Param.height);
            tv.setLayoutParams(Param);

            ReloadList();



            l.addView(tv);

            tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    int s;

                    // Entries whose ID is "-1" are skipped; any other ID is parsed as an int and
                    // only logged, and a non-numeric ID makes parseInt throw.
                    if(!"-1".equals(MultipleAnswerList.get(position).GetID())) {
                        s = Integer.valueOf(Integer.parseInt(MultipleAnswerList.get(position).GetID()));
                        Log.v("Edit Multiple Answer:", Integer.toString(s));
                    }



                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            //-------------------------------------------------------------------------------------
            //Create and Set event handlers for more button
            btnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DB_Data myDB = new DB_Data(ActivityBarCodeScan_MultipleA.this);



                    // A result of 0 means no answer is stored yet, so the first answer gets
                    // version 1; after version 2 the new one is 3.
                    int version = myDB.GetLastVersionOfRecord(RecordID, FieldID);
                    // The DB is closed before the answer screen starts.
                    myDB.close();
                    Intent i;
                    version++;

                    Log.v("Version",Integer.toString(version));


                    // The extras follow the keys onCreate reads, with TYPE 15, FIELDSIZE 500,
                    // ISNEW true and the next VERSION; IsMandatory is the parameter value, not the
                    // field.
                    i = new Intent(ActivityBarCodeScan_MultipleA.this, ActivityBarCodeScan_MultipleB.class);

                    i.putExtra("RecordID", srid);
                    i.putExtra("FieldID", sfid);
                    i.putExtra("DISPLAYTEXT", DisplayText);
                    i.putExtra("ISMANDATORY", IsMandatory);
                    i.putExtra("HASNOTES", HasNotes);
                    i.putExtra("NOTEQUESTION", NoteQuestion);
                    i.putExtra("TYPE", 15);
                    i.putExtra("VERSION", version);
                    i.putExtra("FIELDSIZE", 500);
                    i.putExtra("HEADERID", TemplateID);
                    i.putExtra("LOOKUPID", "");
                    i.putExtra("ALLOWMULTIPLE", AllowMultipleAnswers);
                    i.putExtra("ALLOWNUMERICANSWER", AllowAnumericQuestion);
                    i.putExtra("NUMERICQUESTION", NumericQuestion);
                    i.putExtra("ISNEW", true);

                    // When the answer screen returns, onActivityResult reloads the list so the new
                    // answer appears.
                    startActivityForResult(i, REQUEST_IMAGE_CAPTURE);

                }
            });


            RelativeLayout rlButtons = new RelativeLayout(this);
            rlButtons.setLayoutParams(mParam);


            // Back is added only when this field comes after the first question of the template
            // sequence.
            if (CommonUtils.IsPastFirstQuestionInSequence(this, this.TemplateID, FieldID)) {
                //Create a Back Button to go Back to Previous Question
                final Button btnBack = new Button(this);
                btnBack.setText("Back");
                rlButtons.addView(btnBack, paramsLeftXY);


                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent();
                        // -99 marks a Back exit, apart from Next, Exit and the list button.
                        setResult(-99, i);
                        finish();


                    }
                });


            }

            // Exit sits centred between the left-aligned Back and the right-aligned Next.
            AddExitButton(rlButtons);

            final Button btnNext = new Button(this);
            btnNext.setText("Next");
            rlButtons.addView(btnNext, paramsRightXY);
            l.addView(rlButtons);


            // The list button goes into lvQuestionaire, outside the question's own layout.
            LinearLayout lButtons = (LinearLayout) findViewById(R.id.lvQuestionaire);
            RelativeLayout rlquestBtn = new RelativeLayout(this);
            rlquestBtn.setLayoutParams(mParam);
            AddQuestionaireButton(rlquestBtn);
            lButtons.addView(rlquestBtn);

            //-------------------------------------------------------------------------------------
            //Create and Set event handlers for next button
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * We need to check that mandatory fields have inputs before Moving onto the next Question
                     */

                    if(IsMandatory == true) {

                        DB_Data myDB = new DB_Data(ActivityBarCodeScan_MultipleA.this);
                        // 0 from GetLastVersionOfRecord means no answer has been stored for this
                        // record and field. A mandatory field needs at least one before Next can
                        // finish.
                        int lastVersion = myDB.GetLastVersionOfRecord(RecordID, FieldID);
                        myDB.close();
                        if(lastVersion == 0){
                            Toast.makeText(getBaseContext(), "This field is mandatory. It requires at least one answer", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Answers are already stored by the answer screen, so RESULT_OK carries an
                    // empty intent.
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

        }
    }

    /**
     * Adds a red, centred Exit button that finishes with result -55 after clearing
     * MultipleImageAnswerList.
     */
    public void AddExitButton(RelativeLayout rlButtons){
        RelativeLayout.LayoutParams paramsMiddleXY  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsMiddleXY.addRule(RelativeLayout.CENTER_HORIZONTAL);

        //Create an Exit Button to leave the form
        final Button btnBack = new Button(this);
        btnBack.setBackgroundColor(Color.RED);
        btnBack.setText("Exit");


        rlButtons.addView(btnBack, paramsMiddleXY);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                setResult(-55, i);
                MultipleImageAnswerList.clear();
                finish();

            }
        });

    }

    /**
     * Adds a transparent image button with the list icon that finishes with result -66 after
     * clearing MultipleImageAnswerList.
     */
    public void AddQuestionaireButton(RelativeLayout rlButtons){
        RelativeLayout.LayoutParams paramsLeftXY  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLeftXY.addRule(RelativeLayout.ALIGN_LEFT);

        //Create a Button to go back to the Questionaire list
        final ImageButton btnBack = new ImageButton(this);
        btnBack.setBackgroundColor(Color.TRANSPARENT);
        btnBack.setImageResource(R.drawable.ic_list);


        rlButtons.addView(btnBack, paramsLeftXY);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                setResult(-66, i);
                MultipleImageAnswerList.clear();
                finish();

            }
        });

    }


}
