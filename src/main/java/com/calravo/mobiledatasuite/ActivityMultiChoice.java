/*
 * Shows one multiple-choice question of a capture form for a given record and field, and saves the
 * state of every option when the user moves on. onCreate reads the intent extras into fields and
 * locals, then uses the TEXTRULES text to pick one of three builders: a yes/no list, a
 * single-choice radio list, or a checklist. Each builder loads the lookup options, filtering them
 * by the record's value for a parent lookup when one exists, and copies saved answers onto the
 * options' subtext. It then adds the list, a row with Back, Exit and Next buttons, and a
 * questionnaire button. Each button finishes the activity with its own result code: RESULT_OK
 * after saving, -99 for back, -55 for exit and -66 for the questionnaire.
 */
package com.calravo.mobiledatasuite;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class ActivityMultiChoice extends AppCompatActivity {

    final ArrayList<clsListObject> MultipleAnswerList = new ArrayList<clsListObject>();
    /**
     * The Exit and questionnaire buttons clear this list before they finish the activity.
     */
    final ArrayList<clsImageListObject> MultipleImageAnswerList = new ArrayList<clsImageListObject>();
    /**
     * Starts true, so when the intent has no extras at all the back key only shows the mandatory
     * toast; when the extras lack ISMANDATORY, the helper returns false and back is allowed.
     */
    boolean IsMandatory = true;
    String SelectedValue = "";
    boolean PhotoOptionsEnabled = false;
    boolean tisnumeric = false;
    /**
     * Set in onCreate to a random UUID plus ".jpg", so each opening of the screen gets a different
     * name.
     */
    private String ThisFileName = "";

    /**
     * onCreate fills these from the extras; its locals of the same names shadow them until they
     * are copied over.
     */
    String srid = "";
    String sfid = "";
    String TemplateId = "";

    static final int REQUEST_IMAGE_CAPTURE = 1;

    ImageView mImageView;
    Bitmap Img;
    ImageView imxview;
    private void Log(String message)
    {
        Log.v("Data Capture", message);
    }
    /**
     * Returns false and logs the key name when the key is missing; a present key that does not
     * hold a boolean also yields false through getBoolean's default.
     */
    private Boolean GetBooleanValueFromKey(Bundle extras, String Key)
    {
        Boolean returnval = false;
        if (extras.containsKey(Key)) {
            returnval = extras.getBoolean(Key, false);
        } else {
            Log(Key + " not found");
        }
        return returnval;
    }

    /**
     * Returns "" and logs when the key is missing, but a key that is present and maps to null or
     * to a non-String value yields null.
     */
    private String GetStrValueFromKey(Bundle extras, String Key)
    {
        String returnval = "";
        if (extras.containsKey(Key)) {
            returnval = extras.getString(Key);
        } else {
            Log(Key + " not found");
        }
        return returnval;
    }

    /**
     * Returns 0 and logs when the key is missing, so callers cannot tell an absent key from a
     * stored 0.
     */
    private Integer GetIntValueFromKey(Bundle extras, String Key)
    {
        Integer returnval = 0;
        if (extras.containsKey(Key)) {
            returnval = extras.getInt(Key, 0);
        } else {
            Log(Key + " not found");
        }
        return returnval;
    }

    /**
     * Same mapping as elsewhere: 0 to 3 select portrait, landscape, reverse portrait and reverse
     * landscape, and any other value leaves the orientation as it is.
     */
    protected void SetOrientation() {
        DB_Settings db = new DB_Settings(this);
        switch (db.GetOrientation()) {
            case 0: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 1: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            case 2: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            }
            case 3: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is generated before the extras are checked, so it exists even when
        // onCreate returns early.
        ThisFileName = UUID.randomUUID().toString() + ".jpg";
        imxview = new ImageView(this);
        setContentView(R.layout.activity_activity_capture_form);
        SetOrientation();
        Bundle extras = getIntent().getExtras();

        // Without extras the layout is shown with no question, list or buttons, and IsMandatory
        // stays true.
        if (extras == null) {
            return;
        }
        String sdisp;
        String srid = GetStrValueFromKey(extras, "RecordID");
        String sfid = GetStrValueFromKey(extras, "FieldID");
        TemplateId = GetStrValueFromKey(extras, "TemplateID");
        this.srid = srid;
        this.sfid = sfid;
        sdisp = GetStrValueFromKey(extras, "DISPLAYTEXT");
        IsMandatory = GetBooleanValueFromKey(extras, "ISMANDATORY");
        Boolean shasnotes  = GetBooleanValueFromKey(extras, "HASNOTES");
        // The returned values for TYPE and HEADERID are discarded; these calls only log if the key
        // is missing.
        GetIntValueFromKey(extras, "TYPE");
        Integer sfsize  = GetIntValueFromKey(extras, "FIELDSIZE");
        GetStrValueFromKey(extras, "HEADERID");
        String slookupref = GetStrValueFromKey(extras, "LOOKUPID");
        Boolean isnew = GetBooleanValueFromKey(extras, "ISNEW");
        Integer allowmultiple = GetIntValueFromKey(extras, "ALLOWMULTIPLE");
        // Only an int value of 1 enables numeric answers; a missing key reads as 0 and so gives
        // false.
        boolean allownumericanswer = (GetIntValueFromKey(extras, "ALLOWNUMERICANSWER") == 1 ? true : false);
        String numericquestion = GetStrValueFromKey(extras, "NUMERICQUESTION");
        String texturerules = GetStrValueFromKey(extras, "TEXTRULES");

        // A missing DISPLAYTEXT key gives "" rather than null, so the question is still built,
        // just with an empty label.
        if (sdisp != null) {
            ((TextView) findViewById(R.id.lblCaptureFieldDisplayName)).setText(sdisp);

            // The match is case-insensitive and checks substrings: for example "Radio;YesNo"
            // builds the yes/no list, "radio" alone builds the radio list, and anything without
            // "radio", including "" from a missing key, builds the checklist.
            if (texturerules.toLowerCase().contains("radio")) {
                if (texturerules.toLowerCase().contains("yesno")) {
                    CreateYesNoBox(sfsize, shasnotes, IsMandatory, srid, sfid, slookupref, "", isnew, allowmultiple, sdisp, allownumericanswer, numericquestion);
                } else {
                    CreateRadioBox(sfsize, shasnotes, IsMandatory, srid, sfid, slookupref, "", isnew, allowmultiple, sdisp, allownumericanswer, numericquestion);
                }
            } else {
                CreateDropDownBox(sfsize, shasnotes, IsMandatory, srid, sfid, slookupref, "", isnew, allowmultiple, sdisp, allownumericanswer, numericquestion);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only for a field that is neither mandatory nor numeric. Because
        // it finishes without calling setResult, the caller receives Android's default
        // RESULT_CANCELED.
        if (!IsMandatory && !tisnumeric) {
            finish();
        } else {
            Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_capture_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds an icon button that finishes with result code -66 and saves nothing, leaving the caller
     * to act on that code.
     */
    public void AddQuestionaireButton(RelativeLayout nRL) {
        RelativeLayout.LayoutParams nQuestionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nQuestionParams.addRule(RelativeLayout.ALIGN_LEFT);
        ImageButton nQuestion = new ImageButton(this);
        nQuestion.setBackgroundColor(Color.TRANSPARENT);
        nQuestion.setImageResource(R.drawable.ic_list);
        nRL.addView(nQuestion, nQuestionParams);
        nQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(-66, intent);
                MultipleImageAnswerList.clear();
                ActivityMultiChoice.this.finish();
            }
        });
    }

    /**
     * Adds a red Exit button, centred in the row, that finishes with result code -55 without
     * saving any option state.
     */
    public void AddExitButton(RelativeLayout nRL) {
        RelativeLayout.LayoutParams nExitParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nExitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button nExitButton = new Button(this);
        nExitButton.setBackgroundColor(Color.RED);
        nExitButton.setText("Exit");
        nRL.addView(nExitButton, nExitParams);
        nExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(-55, intent);
                MultipleImageAnswerList.clear();
                ActivityMultiChoice.this.finish();
            }
        });
    }

    /**
     * Builds the yes/no variant. It loads options, overlays saved answers onto each option's
     * subtext, and shows the options through DataAdapter_YesNo in a list sized to fit all rows. It
     * then adds the navigation row and the questionnaire button. Next writes every option's
     * subtext back for this record and field.
     */
    public void CreateYesNoBox(Integer fsize,
                               boolean Notes,
                               boolean Mandatory,
                               String rid,
                               String fid,
                               String LookupID,
                               String notes,
                               Boolean isnew,
                               final Integer allowmultiple,
                               String sdisp,
                               boolean allownumericanswer,
                               String numericquestion) {
        final ArrayList<clsListObject> nList = new ArrayList<clsListObject>();
        DB_Lookup db = new DB_Lookup(this);
        // A non-empty result names a parent lookup. The record's stored value for that parent then
        // restricts the options, so if the record holds V for the parent, only options filed under
        // V are offered.
        String parentlook = db.CheckIfLookupHasParent(LookupID);
        if (parentlook.length() > 0) {
            DB_Data dat = new DB_Data(this);
            String val = dat.GetDataValueFromRIDLID(rid,parentlook);
            dat.close();
            ArrayList<clsListObject> listOfUServers = db.GetLookupOptionsFilteredOnParent(val,LookupID);
            for (clsListObject server : listOfUServers) {
                nList.add(server);
            }
        } else {
            ArrayList<clsListObject> listOfUServers = db.GetLookupOptionsFilteredOnParent(LookupID);
            for (clsListObject server : listOfUServers) {
                nList.add(server);
            }
        }
        db.close();

        //Fill Values
        DB_Data dat = new DB_Data(this);
        // Saved answers are matched by option ID equal to the answer's text, and the answer's
        // Notes become the option's subtext. For example, a saved answer with text "A1" and notes
        // "true" sets the subtext of option "A1" to "true"; options with no match keep whatever
        // subtext they already had.
        ArrayList<clsListObject> listofans = dat.GetListOfAnswers(rid,fid);
        for (clsListObject an : listofans) {
            Log.v("Item","Loaded" + an.GetText());
            for (clsListObject cls : nList) {
                if (cls.GetID().equals(an.GetText())) {
                    Log.v("Item","Item Found: " + an.Notes);
                    cls.SetSubText(an.Notes);
                }
            }
        }
        dat.close();
        ViewGroup.LayoutParams mainParams;
        RelativeLayout.LayoutParams nLeftParams;
        RelativeLayout.LayoutParams nRightParams;

        mainParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        nLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        nRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //ListView
        LinearLayout llay;
        llay = (LinearLayout) findViewById(R.id.captureformlinearlayout);

        // Called before the list is added, so whatever it places in llay appears above the
        // options.
        CommonUtils.CreateQuestionView(llay,fid,this);

        final ListView tv = new ListView(this);
        tv.setAdapter(new DataAdapter_YesNo(this, nList, R.layout.layout_yesno));

        // The list gets a fixed height equal to all its rows plus dividers, so every option is
        // shown without the list scrolling on its own. If measuring throws, the list keeps its
        // default layout parameters.
        try {
            Integer height = calculateHeight(tv);
            tv.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
        } catch (Exception e) {
        }

        FrameLayout.LayoutParams framlayparam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        llay.setLayoutParams(framlayparam);

        llay.addView(tv);

        RelativeLayout nRL = new RelativeLayout(this);

        nRL.setLayoutParams(mainParams);

        //Back Button
        if (CommonUtils.IsPastFirstQuestionInSequence(this,TemplateId,fid)) {
            Button nBackButton = new Button(this);
            nBackButton.setLayoutParams(nLeftParams);
            nBackButton.setText("Back");
            nRL.addView(nBackButton, nLeftParams);
            // Perform action on click
            nBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(-99, intent);
                    ActivityMultiChoice.this.finish();
                }
            });
        }

        AddExitButton(nRL);

        //Next Button
        Button nBackButton = new Button(this);
        nBackButton.setText("Next");
        nRL.addView(nBackButton, nRightParams);
        llay.addView(nRL);

        db.close();

        // The questionnaire button goes into a separate container, not the navigation row under
        // the list.
        LinearLayout nGL = (LinearLayout) findViewById(R.id.lvQuestionaire);

        RelativeLayout nQuestionRL = new RelativeLayout(this);

        nQuestionRL.setLayoutParams(mainParams);

        AddQuestionaireButton(nQuestionRL);

        nGL.addView(nQuestionRL);

        // Sets RESULT_OK and then writes one entry per option, using the option's position as its
        // order and version 0.0. An option with no subtext is saved as "false", so three options
        // produce three entries with orders 0, 1 and 2.
        nBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Log.v("value", "true");
                setResult(RESULT_OK, intent);
                DataAdapter_YesNo ad = (DataAdapter_YesNo) tv.getAdapter();
                // ddat stays open from here until every option is written.
                DB_Data ddat = new DB_Data(ActivityMultiChoice.this);
                Integer i = ad.getCount();
                for (int j = 0; j < i; j++) {
                    clsListObject sho;
                    sho = ad.getItem(j);
                    String notes = "false";
                    if (sho.GetSubText() != null) {
                        notes = sho.GetSubText();
                    }
                    Log.v("Item",sho.GetID() + " " + sho.GetText() + "->" + notes);
                    ddat.CaptureDataEntryWithVersion(rid, fid, sho.GetID(), notes, LookupID, j, 0.0);
                    Log.v("Item","Saved");
                }
                Log.v("Dropdown", "Saving " + SelectedValue);
                ddat.close();
                ActivityMultiChoice.this.finish();
            }
        });
    }

    /**
     * Builds the checklist variant through DataAdapter_MultiChoice, which also receives the lookup
     * ID. Loading and overlay work the same way as in the yes/no builder. Unlike that builder,
     * Back is always shown here, and height measuring has no catch, so an exception there
     * propagates out of onCreate.
     */
    public void CreateDropDownBox(Integer fsize,
                                  boolean Notes,
                                  boolean Mandatory,
                                  String rid,
                                  String fid,
                                  String LookupID,
                                  String notes,
                                  Boolean isnew,
                                  final Integer allowmultiple,
                                  String sdisp,
                                  boolean allownumericanswer,
                                  String numericquestion) {

        final ArrayList<clsListObject> nList = new ArrayList<clsListObject>();
        DB_Lookup db = new DB_Lookup(this);
        // If a parent lookup exists, the options shown depend on the value the record already
        // stores for that parent.
        String parentlook = db.CheckIfLookupHasParent(LookupID);
        if (parentlook.length() > 0) {
            DB_Data dat = new DB_Data(this);
            String val = dat.GetDataValueFromRIDLID(rid,parentlook);
            dat.close();
            ArrayList<clsListObject> listOfUServers = db.GetLookupOptionsFilteredOnParent(val,LookupID);
            for (clsListObject server : listOfUServers) {
                nList.add(server);
            }
        } else {
            ArrayList<clsListObject> listOfUServers = db.GetLookupOptionsFilteredOnParent(LookupID);
            for (clsListObject server : listOfUServers) {
                nList.add(server);
            }
        }
        db.close();

        //Fill Values
        DB_Data dat = new DB_Data(this);
        // An option's subtext holds its checked state: it is loaded here from saved answers
        // matched by ID and written back on Next.
        ArrayList<clsListObject> listofans = dat.GetListOfAnswers(rid,fid);
        for (clsListObject an : listofans) {
            Log.v("Item","Loaded" + an.GetText());
            for (clsListObject cls : nList) {
                if (cls.GetID().equals(an.GetText())) {
                    Log.v("Item","Item Found: " + an.Notes);
                    cls.SetSubText(an.Notes);
                }
            }
        }
        dat.close();
        ViewGroup.LayoutParams mainParams;
        RelativeLayout.LayoutParams nLeftParams;
        RelativeLayout.LayoutParams nRightParams;

        mainParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        nLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        nRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //ListView
        LinearLayout llay;
        llay = (LinearLayout) findViewById(R.id.captureformlinearlayout);

        CommonUtils.CreateQuestionView(llay,fid,this);

        final ListView tv = new ListView(this);
        tv.setAdapter(new DataAdapter_MultiChoice(this, nList, R.layout.layout_checklist,LookupID));

        Integer height = calculateHeight(tv);
        tv.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));

        FrameLayout.LayoutParams framlayparam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        llay.setLayoutParams(framlayparam);

        llay.addView(tv);

        RelativeLayout nRL = new RelativeLayout(this);

        nRL.setLayoutParams(mainParams);

        //Back Button
        Button nBackButton = new Button(this);
        nBackButton.setLayoutParams(nLeftParams);
        nBackButton.setText("Back");
        nRL.addView(nBackButton, nLeftParams);

        AddExitButton(nRL);

        //Next Button
        Button nNextButton = new Button(this);
        nNextButton.setText("Next");
        nRL.addView(nNextButton, nRightParams);
        llay.addView(nRL);

        db.close();

        LinearLayout nGL = (LinearLayout) findViewById(R.id.lvQuestionaire);

        RelativeLayout nQuestionRL = new RelativeLayout(this);

        nQuestionRL.setLayoutParams(mainParams);

        AddQuestionaireButton(nQuestionRL);

        nGL.addView(nQuestionRL);

        nBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(-99, intent);
                ActivityMultiChoice.this.finish();
            }
        });

        // Writes every option, checked or not, in list order; an option with no subtext is saved
        // as "False".
        nNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Log.v("value", "True");
                setResult(RESULT_OK, intent);
                DataAdapter_MultiChoice ad = (DataAdapter_MultiChoice) tv.getAdapter();
                // ddat stays open from here until every option is written.
                DB_Data ddat = new DB_Data(ActivityMultiChoice.this);
                Integer i = ad.getCount();
                for (int j = 0; j < i; j++) {
                    clsListObject sho;
                    sho = ad.getItem(j);
                    String notes = "False";
                    if (sho.GetSubText() != null) {
                        notes = sho.GetSubText();
                    }
                    Log.v("Item",sho.GetID() + " " + sho.GetText() + "->" + notes);
                    ddat.CaptureDataEntryWithVersion(rid, fid, sho.GetID(), notes, LookupID, j, 0.0);
                    Log.v("Item","Saved");
                }
                Log.v("Dropdown", "Saving " + SelectedValue);
                ddat.close();
                ActivityMultiChoice.this.finish();
            }
        });
    }

    /**
     * Builds the single-choice variant through DataAdapter_RadioList. Options load and filter as
     * in the other builders, and when no answers have been saved yet the first option is preset
     * before the overlay runs.
     */
    public void CreateRadioBox(Integer fsize,
                               boolean Notes,
                               boolean Mandatory,
                               String rid,
                               String fid,
                               String LookupID,

                               String notes,
                               Boolean isnew,
                               final Integer allowmultiple,
                               String sdisp,
                               boolean allownumericanswer,
                               String numericquestion) {

        final ArrayList<clsListObject> nList = new ArrayList<clsListObject>();
        DB_Lookup db = new DB_Lookup(this);

        String parentlook = db.CheckIfLookupHasParent(LookupID);
        if (parentlook.length() > 0) {
            DB_Data dat = new DB_Data(this);
            String val = dat.GetDataValueFromRIDLID(rid,parentlook);
            dat.close();
            ArrayList<clsListObject> listOfUServers = db.GetLookupOptionsFilteredOnParent(val,LookupID);
            for (clsListObject server : listOfUServers) {
                nList.add(server);
            }
        } else {
            ArrayList<clsListObject> listOfUServers = db.GetLookupOptionsFilteredOnParent(LookupID);
            for (clsListObject server : listOfUServers) {
                nList.add(server);
            }
        }
        db.close();

        //Fill Values
        DB_Data dat = new DB_Data(this);
        ArrayList<clsListObject> listofans = dat.GetListOfAnswers(rid,fid);
        Log.v("Item",Integer.toString(listofans.size()));

        // With no saved answers, the first option is selected by default
        if (listofans.size() == 0) {
            Integer cnt = 0;
            for (clsListObject c : nList) {
                if (cnt == 0) {
                    // For example, with three options and no saved answers the subtexts become
                    // "true", "false", "false", and the overlay loop below then runs zero times.
                    c.SetSubText("true");
                } else {
                    c.SetSubText("false");
                }
                cnt++;
            }
        }

        // With saved answers present, only options whose ID matches an answer get a subtext; the
        // others keep null and are saved as "False".
        for (clsListObject an : listofans) {
            Log.v("Item","Loaded" + an.GetText());
            for (clsListObject cls : nList) {
                if (cls.GetID().equals(an.GetText())) {
                    Log.v("Item","Item Found: " + an.Notes);
                    cls.SetSubText(an.Notes);
                }
            }
        }
        dat.close();
        ViewGroup.LayoutParams mainParams;
        RelativeLayout.LayoutParams nLeftParams;
        RelativeLayout.LayoutParams nRightParams;

        mainParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        nLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        nRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //ListView
        LinearLayout llay;
        llay = (LinearLayout) findViewById(R.id.captureformlinearlayout);

        CommonUtils.CreateQuestionView(llay,fid,this);

        final ListView tv = new ListView(this);
        tv.setAdapter(new DataAdapter_RadioList(this, nList, R.layout.layout_radiolist));
        // The ListView tracks one checked position, but Next saves each option's subtext, not this
        // checked position.
        tv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Integer height = calculateHeight(tv);
        tv.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));

        FrameLayout.LayoutParams framlayparam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        llay.setLayoutParams(framlayparam);

        llay.addView(tv);

        RelativeLayout nRL = new RelativeLayout(this);

        nRL.setLayoutParams(mainParams);

        //Back Button
        Button nBackButton = new Button(this);
        nBackButton.setLayoutParams(nLeftParams);
        nBackButton.setText("Back");
        nRL.addView(nBackButton, nLeftParams);

        AddExitButton(nRL);

        //Next Button
        Button nNextButton = new Button(this);
        nNextButton.setText("Next");
        nRL.addView(nNextButton, nRightParams);
        llay.addView(nRL);

        db.close();

        LinearLayout nGL = (LinearLayout) findViewById(R.id.lvQuestionaire);

        RelativeLayout nQuestionRL = new RelativeLayout(this);

        nQuestionRL.setLayoutParams(mainParams);

        AddQuestionaireButton(nQuestionRL);

        nGL.addView(nQuestionRL);

        // Finishes with -99 without saving, so any change made on this screen is dropped.
        nBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(-99, intent);
                ActivityMultiChoice.this.finish();
            }
        });

        // Writes every option's subtext with its position as order and version 0.0, then finishes
        // with RESULT_OK.
        nNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Log.v("value", "True");
                setResult(RESULT_OK, intent);
                DataAdapter_RadioList ad = (DataAdapter_RadioList) tv.getAdapter();
                // ddat stays open from here until every option is written.
                DB_Data ddat = new DB_Data(ActivityMultiChoice.this);
                Integer i = ad.getCount();
                for (int j = 0; j < i; j++) {
                    clsListObject sho;
                    sho = ad.getItem(j);
                    String notes = "False";
                    if (sho.GetSubText() != null) {
                        notes = sho.GetSubText();
                    }
                    Log.v("Item",sho.GetID() + " " + sho.GetText() + "->" + notes);
                    ddat.CaptureDataEntryWithVersion(rid, fid, sho.GetID(), notes, LookupID, j, 0.0);
                    Log.v("Item","Saved");
                }
                Log.v("Dropdown", "Saving " + SelectedValue);
                ddat.close();
                ActivityMultiChoice.this.finish();
            }
        });
    }

    /**
     * Builds each row fresh through the adapter (convertView null) and measures it with an
     * unspecified spec, adds the measured heights, then adds one divider height per row. For
     * example, three 48-pixel rows with a 1-pixel divider give 144 + 3 = 147. An empty list gives
     * 0.
     */
    private int calculateHeight(ListView list) {
        int height = 0;
        for (int i = 0; i < (list.getCount()); i++) {
            View temp = list.getAdapter().getView(i, null, list);
            temp.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            height = height + temp.getMeasuredHeight();
        }
        height = height + (list.getDividerHeight() * list.getCount());
        return height;
    }

    enum edatetype{
        date,
        time,
        datetime;
    }

}
