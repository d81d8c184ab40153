/*
 * Shows one lookup question as a list of options, each with an answer held in its sub-text, and
 * saves every option's answer when Next is pressed. onCreate reads the field's settings from the
 * intent extras and, if there is a display text, calls CreateQuestionaire. That method loads the
 * lookup options, laid over with answers saved earlier, and builds the list and the navigation
 * buttons. Each button ends the screen with its own result code: RESULT_OK for Next, -99 for Back,
 * -55 for Exit, -66 for the questionnaire icon. The data handle opened for Next is also kept in
 * nextDb, so onDestroy can close it if Next is never pressed.
 */
package com.calravo.mobiledatasuite;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityMultiChoiceScaleSelect extends AppCompatActivity {
    /**
     * Filled from the intent extras in onCreate. rid and fid pick the record and field whose
     * answers are read and written, and vLookupID picks the option list.
     */
    String
            rid = "",
            fid = "",
            TemplateId = "",
            vDisplayText = "",
            vHeaderID ="",
            vLookupID = ""
            ,Rules="";
       
    Integer
             vType = 0,
            vFieldSize = 0;
    Boolean
            vMandatory = false,
            vHasNotes = false,
            IsNew = false;

    int AllowMultiple = 0;
    /**
     * Non-null while the handle given to the Next listener is still open. Both Next and onDestroy
     * close it and reset it to null, so only one of them closes it.
     */
    DB_Data nextDb = null;
    /**
     * Maps the stored setting 0 to portrait, 1 to landscape, 2 to reverse portrait and 3 to
     * reverse landscape. Any other value leaves the requested orientation unchanged. The settings
     * handle is closed once it has been read.
     */
    protected void SetOrientation()
    {
        DB_Settings settingsPrefs = new DB_Settings(this);
        int a = settingsPrefs.GetOrientation();
        switch (a) {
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
        settingsPrefs.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById call here or in CreateQuestionaire,
        // or those lookups find nothing.
        setContentView(R.layout.activity_activity_capture_form);
        SetOrientation();
        Bundle extras = getIntent().getExtras();
        // Without extras no field is set and no list is built, so the screen shows only the empty
        // layout.
        if (extras == null) {
            return;
        }


        rid = CommonActivityItems.GetStrValueFromKey(extras,"RecordID");
        fid = CommonActivityItems.GetStrValueFromKey(extras,"FieldID");
        TemplateId = CommonActivityItems.GetStrValueFromKey(extras,"TemplateID");

        vDisplayText = CommonActivityItems.GetStrValueFromKey(extras,"DISPLAYTEXT");
        vMandatory = CommonActivityItems.GetBooleanValueFromKey(extras,"ISMANDATORY");
        vHasNotes = CommonActivityItems.GetBooleanValueFromKey(extras,"HASNOTES");

        vType = CommonActivityItems.GetIntValueFromKey(extras,"TYPE");
        vFieldSize = CommonActivityItems.GetIntValueFromKey(extras,"FIELDSIZE");
        vHeaderID = CommonActivityItems.GetStrValueFromKey(extras,"HEADERID");
        vLookupID = CommonActivityItems.GetStrValueFromKey(extras,"LOOKUPID");
        IsNew = CommonActivityItems.GetBooleanValueFromKey(extras,"ISNEW");
        Rules = CommonActivityItems.GetStrValueFromKey(extras,"TEXTRULES");


        // The list and buttons are built only when a display text was returned. Otherwise nextDb
        // stays null.
        if (vDisplayText != null) {
            TextView txtDisp = (TextView) findViewById(R.id.lblCaptureFieldDisplayName);
            txtDisp.setText(vDisplayText);

            CreateQuestionaire();
        }
    }

    @Override
    protected void onDestroy() {
        if (nextDb != null) {
            nextDb.close();
            nextDb = null;
        }
        super.onDestroy();
    }

    /**
     * Adds a red Exit button, centred in the row. Pressing it ends the screen with -55 and saves
     * nothing.
     */
    public void AddExitButton(RelativeLayout lp){
        RelativeLayout.LayoutParams rp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button newButton = new Button(this);

        newButton.setBackgroundColor(Color.RED);
        newButton.setText("Exit");
        lp.addView(newButton,rp);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(-55, i);
                finish();
            }
        });
    }

    /**
     * Adds a transparent button with the list icon. Pressing it ends the screen with -66 and saves
     * nothing.
     */
    public void AddQuestionaireButton(RelativeLayout lp){
        RelativeLayout.LayoutParams rp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_LEFT);
        ImageButton newButton = new ImageButton(this);
        newButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);


        //add the desired icon
        newButton.setImageResource(R.drawable.ic_list);

        lp.addView(newButton,rp);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(-66, i);
                finish();
            }
        });
    }

    /**
     * Builds the list in four steps: collect the options, lay the saved answers over them, add the
     * list under the question view, then add the button rows.
     */
    public void CreateQuestionaire(){
        LinearLayout ll = (LinearLayout)findViewById(R.id.captureformlinearlayout);
        // If the form layout is missing, nothing is built and no data handle is opened for Next.
        if (ll==null){
            Log.e("Error", "ll is null");
            return;
        }

        final String bnext = "Next";

        final DataAdapter_YesNo adapter;
        //create the adapter to convert the array to views
        ArrayList<clsListObject> items = new ArrayList<clsListObject>();

        //Is there any lookups we can add
        DB_Lookup db = new DB_Lookup(this);


        String ParentID="";
        // A non-empty parent ID means the options depend on another lookup's answer for this
        // record. An empty one means all options are shown.
        ParentID = db.CheckIfLookupHasParent(vLookupID);
        if (ParentID.length()>0)
        {
            //we need to determine the parent value
            DB_Data dbc = new DB_Data(this);
            // The answer stored for the parent lookup in this record becomes the filter for this
            // lookup's options.
            String ParentValue= dbc.GetDataValueFromRIDLID(rid, ParentID);
            dbc.close();

            ArrayList<clsListObject> lookupItems = db.GetLookupOptionsFilteredOnParent(ParentValue, vLookupID);
            for (clsListObject li:lookupItems){
                items.add(li);
            }

        }
        else
        {
            //all items
            ArrayList<clsListObject> lookupItems = db.GetLookupOptionsFilteredOnParent(vLookupID);
            for (clsListObject li:lookupItems){
                items.add(li);
            }
        }
        db.close();

        DB_Data doubleCheck = new DB_Data(this);
        // A saved entry whose text equals an option's ID copies its Notes into that option's
        // sub-text. For example, saved text "7" with Notes "true" sets option "7" to "true". If
        // two saved entries match the same option, the later one wins.
        ArrayList<clsListObject> LoadedItems = doubleCheck.GetListOfAnswers(rid, fid);
        for (clsListObject clb:LoadedItems){
            Log.v("Item","Loaded"+ clb.GetText());

            for (clsListObject li:items){
                if (li.GetID().equals(clb.GetText())){
                    Log.v("Item","Item Found: "+ clb.Notes);
                    li.SetSubText(clb.Notes);
                }
            }

        }
        doubleCheck.close();

        // These full-width params are shared by the button row and the questionnaire icon row.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //create left button params
        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        //create right button params
        RelativeLayout.LayoutParams rightp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);



        // The question view is added to the form first, so the list added below follows it.
        CommonUtils.CreateQuestionView(ll, fid,this );
        final ListView tv =new ListView(this);
        adapter = new DataAdapter_YesNo( this, items, R.layout.layout_yesno);

        tv.setAdapter(adapter);
        Integer listHeight = 500;
        try
        {
            // The list height is set to the measured total height of its rows, so every option is
            // laid out at full height inside the form.
            listHeight = CommonActivityItems.calculateHeight(tv);
            tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,listHeight));
        }
        catch (Exception ex){
            //ignore any error, the list keeps its default height
        }
        // The form layout is stretched to fill its parent in both directions.
        ll.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ll.addView(tv);


        // The row holds Back on the left, Exit in the centre and Next on the right, using the
        // params built above.
        RelativeLayout lt = new RelativeLayout(this);
        lt.setLayoutParams(layoutParams);

        // The Back button is only added when IsPastFirstQuestionInSequence returns true for this
        // template and field.
        if (CommonUtils.IsPastFirstQuestionInSequence(this, TemplateId, fid)) {
            Button  prevbut = new Button(this);
            prevbut.setLayoutParams(lp);
            prevbut.setText("Back");
            lt.addView(prevbut, lp);
            prevbut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent();

                    // -99 ends the screen without saving anything.
                    setResult(-99, i);
                    finish();
                }
            });

        }
        AddExitButton(lt);

        final Button nextbutton = new Button(this);
        // This handle stays open after CreateQuestionaire returns, because the Next listener uses
        // it later.
        DB_Data dbc = new DB_Data(this);


        nextbutton.setText(bnext);
        lt.addView(nextbutton, rightp);
        ll.addView(lt);

        db.close();

        // The questionnaire icon goes in its own container, separate from the form.
        LinearLayout lv = (LinearLayout)findViewById(R.id.lvQuestionaire);

        //Questionnaire button here
        RelativeLayout nb = new RelativeLayout(this);
        nb.setLayoutParams(layoutParams);
        AddQuestionaireButton(nb);
        lv.addView(nb);


        // The data handle is held in a final variable so the Next listener can use it. It stays
        // open until Next is pressed and is closed there after the writes, or is closed when the
        // screen is destroyed without Next.
        final DB_Data finaldb = dbc;
        nextDb = dbc;

        nextbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();

                Log.v("value", "true");


                // The result is set before the writes, and the screen finishes only after all rows
                // have been written.
                setResult(RESULT_OK, i);
                DataAdapter_YesNo adapter = (DataAdapter_YesNo) tv.getAdapter();

                // Writes one entry per option, in list order, with the row index g as its
                // position. An option without sub-text is saved as "false". For example, with
                // three options where only the second holds "true", it writes (id1, "false", 0),
                // (id2, "true", 1) and (id3, "false", 2).
                Integer counter=adapter.getCount();
                for (int g=0;g<counter;g++){

                    clsListObject li = adapter.getItem(g);
                    String notes = "false";
                    if (li.GetSubText() !=null)
                    {
                        notes =li.GetSubText();
                    }
                    Log.v("Item", li.GetID() + " " + li.GetText() + "->" + notes);
                    finaldb.CaptureDataEntryWithVersion(rid, fid, li.GetID(), notes, vLookupID, g, 0.0);
                    Log.v("Item", "Saved");

                }
                // After the close, nextDb is cleared so onDestroy does not close the same handle
                // again.
                finaldb.close();
                nextDb = null;

                finish();
            }
        });

    }





}
