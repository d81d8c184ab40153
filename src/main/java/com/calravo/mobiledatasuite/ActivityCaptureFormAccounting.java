/*
 * Shows a question that takes several answers, for one record and one field. Each answer is a
 * lookup option picked in a dialog, with an optional note and an optional number, and it is stored
 * as a new version of the field. onCreate reads the intent extras and calls CreateDropDownBox,
 * which lists the stored answers and shows a total: the sum of each answer's number times its
 * lookup's decimal value. The More button asks DB_Data for the last version and opens
 * GenerateAllowMultipleSectionDropdown with the next one. That dialog's Save writes the entry and
 * calls LoadAdapterList to refresh the list and the total. The spinner's choice reaches Save
 * through the SelectedValue and SelectedText fields, and the buttons that finish the activity
 * report RESULT_OK, -99, -55 or -66 to the caller.
 */
package com.calravo.mobiledatasuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ActivityCaptureFormAccounting extends AppCompatActivity {
    Context thisContext;
    /**
     * Rows shown in the answers ListView. LoadAdapterList clears and refills it on every load, and
     * each adapter it builds wraps this same instance.
     */
    final ArrayList<clsListObject> MultipleAnswerList = new ArrayList<clsListObject>();
    /**
     * Cleared just before each finish call in the button handlers.
     */
    final ArrayList<clsImageListObject> MultipleImageAnswerList = new ArrayList<clsImageListObject>();
    /**
     * Starts true, so if the extras are missing it stays true and onBackPressed will refuse to
     * close the activity.
     */
    boolean IsMandatory = true;
    /**
     * Written by the spinner's selection listener and read by the dialog's Save handler. Because
     * they are activity fields, they keep the last choice from one dialog to the next.
     */
    String SelectedValue = "";
    String SelectedText = "";
    String TextFormat = "";
    String NoteQuestion = "";
    boolean tisnumeric = false;
    /**
     * Total label. It is created in CreateDropDownBox and rewritten by the dialog's Save handler,
     * so CreateDropDownBox must run before any dialog can save.
     */
    TextView acc;
    /**
     * Set once in onCreate from DB_Templates. When off, GetRememberedAnswer and
     * GetRememberedNoteAnswer return "" without reading the database.
     */
    private boolean ThisFormCanRememberPreviousAnswers = false;
    private boolean ThisFormCanRememberPreviousNoteAnswers = false;
    /**
     * Used by CreateDropDownBox to decide whether the Back button is shown.
     */
    private String TemplateID = "";
    /**
     * Copies of the record and field IDs taken from the intent extras.
     */
    String srid="";
    String sfid="";
    /**
     * Holds the summed row height from the latest calculateHeight call, without the divider space.
     */
    int Itemheight = 0;
    /**
     * Verbose log under one fixed tag, used by the extra readers below to report missing keys.
     */
    private void Log(String txt) {
        Log.v("Data Capture", txt);
    }

    /**
     * Reads an optional boolean extra. A missing key is logged and gives false, the same value
     * getBoolean would fall back to.
     */
    private Boolean GetBooleanValueFromKey(Bundle extras, String key) {
        Boolean result = false;
        if (extras.containsKey(key)) {
            result = extras.getBoolean(key, false);
        } else {
            Log(key + " not found");
        }
        return result;
    }

    /**
     * A missing key is logged and gives "". A key that is present but holds null returns null,
     * which is why onCreate tests DISPLAYTEXT against null.
     */
    private String GetStrValueFromKey(Bundle extras, String key) {
        String result = "";
        if (extras.containsKey(key)) {
            result = extras.getString(key);
        } else {
            Log(key + " not found");
        }
        return result;
    }

    /**
     * Same as the two-argument form but falls back to defaultvalue. For example, a missing
     * NOTEQUESTION gives "Notes".
     */
    private String GetStrValueFromKey(Bundle extras, String key, String defaultvalue) {
        String result = defaultvalue;
        if (extras.containsKey(key)) {
            result = extras.getString(key);
        } else {
            Log(key + " not found");
        }
        return result;
    }

    /**
     * A missing int extra is logged and gives 0.
     */
    private Integer GetIntValueFromKey(Bundle extras, String key) {
        Integer result = 0;
        if (extras.containsKey(key)) {
            result = extras.getInt(key, 0);
        } else {
            Log(key + " not found");
        }
        return result;
    }

    /**
     * Maps the stored setting 0, 1, 2 or 3 to portrait, landscape, reverse portrait or reverse
     * landscape. Any other value leaves the requested orientation unchanged.
     */
    protected void SetOrientation() {
        DB_Settings dbSettings = new DB_Settings(this);
        switch (dbSettings.GetOrientation()) {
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
        dbSettings.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The instanceof check keeps an already installed CustomExceptionHandler instead of
        // replacing it each time the activity is created.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

        if(!(currentHandler instanceof CustomExceptionHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler( new CustomExceptionHandler(this));
        }

        super.onCreate(savedInstanceState);
        thisContext = this;
        setContentView(R.layout.activity_activity_capture_form);
        SetOrientation();
        // With no extras the activity shows only the bare layout and builds no form.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String stRecID = this.GetStrValueFromKey(extras, "RecordID");
        String stFieldID = this.GetStrValueFromKey(extras, "FieldID");
        srid=stRecID;
        sfid=stFieldID;
        TemplateID = this.GetStrValueFromKey(extras, "TemplateID");
        String txtDisplay = this.GetStrValueFromKey(extras, "DISPLAYTEXT");
        // IsMandatory governs onBackPressed. The local Mandatory is also passed to
        // CreateDropDownBox, where it drives the check on the Next button.
        Boolean Mandatory = this.GetBooleanValueFromKey(extras, "ISMANDATORY");
        IsMandatory = Mandatory;
        Boolean HasNotes = this.GetBooleanValueFromKey(extras, "HASNOTES");
        Integer iFieldSize = this.GetIntValueFromKey(extras, "FIELDSIZE");
        this.GetStrValueFromKey(extras, "HEADERID");
        String stLookupID = this.GetStrValueFromKey(extras, "LOOKUPID");
        NoteQuestion = this.GetStrValueFromKey(extras, "NOTEQUESTION", "Notes");
        Log.v("NoteQuestion", NoteQuestion);
        Boolean IsNew = this.GetBooleanValueFromKey(extras, "ISNEW");
        // The ALLOWMULTIPLE value is passed on as the Version argument of CreateDropDownBox.
        int Allownotes = this.GetIntValueFromKey(extras, "ALLOWMULTIPLE");
        TextFormat = this.GetStrValueFromKey(extras, "TEXTFORMAT");
        String NumericQuestion = this.GetStrValueFromKey(extras, "NUMERICQUESTION");
        // GetStrValueFromKey returns "" for a missing key, so this branch is skipped only when
        // DISPLAYTEXT is present and null.
        if (txtDisplay != null) {
            TextView lblDisplay = (TextView) findViewById(R.id.lblCaptureFieldDisplayName);
            lblDisplay.setText(txtDisplay);
            // Both remember flags are loaded before the form is built.
            ThisFormCanRememberPreviousAnswers = IsRememberEnabled(stFieldID);
            ThisFormCanRememberPreviousNoteAnswers = IsRememberNoteEnabled(stFieldID);
            Log.v("Remember Note", Boolean.toString(ThisFormCanRememberPreviousNoteAnswers));
            // The display text is also passed in as the NoteQuestion parameter, and from here the
            // numeric box is always switched on.
            CreateDropDownBox(iFieldSize, HasNotes, Mandatory, stRecID, stFieldID, stLookupID, "", IsNew, Allownotes,txtDisplay,true,NumericQuestion);
        }
    }

    @Override
    public void onBackPressed()

    {

        // Back is refused while the field is mandatory. Otherwise the activity finishes without
        // setting a result.
        if (IsMandatory || tisnumeric) {
            Toast toast = Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG);
            toast.show();
        } else {
            finish();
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
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }
    /**
     * Icon button that saves nothing: it reports -66 to the caller and closes the activity.
     */
    public void AddQuestionaireButton(RelativeLayout theLayout) {
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_LEFT);
        ImageButton Question = new ImageButton(this);
        Question.setBackgroundColor(Color.TRANSPARENT);
        Question.setImageResource(R.drawable.ic_list);
        theLayout.addView(Question, buttonParams);

        Question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent resultIntent = new Intent();
                setResult(-66, resultIntent);
                MultipleImageAnswerList.clear();
                finish();
            }
        });

    }

    /**
     * Variant that writes an answer before closing. The text of val, plus the note and the number
     * when their flags are set, goes to DB_Data.CaptureDataEntry with an empty lookup argument and
     * the given version. Then -66 is returned to the caller.
     */
    public void AddQuestionaireButton(RelativeLayout theLayout, final String rid, final String fid, final TextView val, final boolean vHasNote, final EditText notes, final String headerid, final Integer ver, final Context cx,final EditText eNumerical,final boolean bAllowNumerical) {
        //The save button to save the selected answers
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_LEFT);
        ImageButton Question = new ImageButton(this);
        Question.setBackgroundColor(Color.TRANSPARENT);
        Question.setImageResource(R.drawable.ic_list);
        theLayout.addView(Question, buttonParams);

        Question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noteText = "";
                if (vHasNote) {
                    noteText = notes.getText().toString();

                }

                String value = val.getText().toString();

                DB_Data db = new DB_Data(cx);
                double dNumber = 0;
                // Empty or non-numeric text in the numeric box is stored as 0.
                if (bAllowNumerical)
                    dNumber = CommonUtils.ReadNumber(eNumerical);
                db.CaptureDataEntry(rid, fid, value, noteText, "", ver,dNumber);
                DB_Templates dbt = new DB_Templates(thisContext);
                // When the template marks this field as the one that names the record, the answer
                // text also becomes the record's quick name.
                Boolean QuickSave = dbt.CheckIfThisFieldSavesMainDisplayRecord(fid);
                dbt.close();
                if (QuickSave) {
                    DB_Data dbData = new DB_Data(thisContext);
                    dbData.UpdateQuickName(rid, value);
                    dbData.close();
                }
                // The data helper stays open through the template lookup and the quick-name update
                // and is closed last.
                db.close();

                Intent resultIntent = new Intent();
                setResult(-66, resultIntent);
                MultipleImageAnswerList.clear();
                finish();
            }
        });

    }
    /**
     * Red Exit button, centred in the row. It returns -55 without writing any answer.
     */
    public void AddExitButton(RelativeLayout theLayout) {
        //The exit button
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button Question = new Button(this);
        Question.setBackgroundColor(Color.RED);
        Question.setText("Exit");
        theLayout.addView(Question, buttonParams);
        Question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent resultIntent = new Intent();
                setResult(-55, resultIntent);
                MultipleImageAnswerList.clear();
                finish();
            }
        });

    }

    /**
     * Each call opens its own DB_Templates helper, calls Create on it, reads the note flag for
     * FieldID and closes the helper before returning.
     */
    public Boolean IsRememberNoteEnabled(String FieldID) {
        DB_Templates TMS = new DB_Templates(this);
        TMS.Create();
        Boolean Enabled = TMS.CheckIfRememberNoteEnabled(FieldID);
        TMS.close();
        return Enabled;

    }

    /**
     * Same pattern as IsRememberNoteEnabled, but reads the answer flag instead of the note flag.
     */
    public Boolean IsRememberEnabled(String FieldID) {
        DB_Templates TMS = new DB_Templates(this);
        TMS.Create();
        Boolean Enabled = TMS.CheckIfRememberEnabled(FieldID);
        TMS.close();
        return Enabled;

    }

    /**
     * Returns "" without touching the database when note remembering is off. Otherwise it returns
     * the note stored for FieldID in DB_Remember_Note.
     */
    public String GetRememberedNoteAnswer(String FieldID) {
        String theReturn = "";
        if (ThisFormCanRememberPreviousNoteAnswers) {
            Log.v("Remember", "Remembering Note: " + FieldID);
            DB_Remember_Note dbRem = new DB_Remember_Note(this);
            theReturn = dbRem.GetRemember(FieldID);
            Log.v("Remember", "Answer Note: " + theReturn);
            dbRem.close();
        }
        return theReturn;

    }

    /**
     * Same as GetRememberedNoteAnswer, but gated on ThisFormCanRememberPreviousAnswers and read
     * from DB_Remember.
     */
    public String GetRememberedAnswer(String FieldID) {
        String theReturn = "";
        if (ThisFormCanRememberPreviousAnswers) {
            Log.v("Remember", "Remembering : " + FieldID);
            DB_Remember dbRem = new DB_Remember(this);
            theReturn = dbRem.GetRemember(FieldID);
            Log.v("Remember", "Answer: " + theReturn);
            dbRem.close();
        }
        return theReturn;

    }
    /**
     * Each of these three readers opens a DB_Data helper, does one lookup by record, field and
     * version, and closes the helper before returning.
     */
    public double GetDataNumeric(String RecID, String FieldID, Integer Version) {
        DB_Data dbData = new DB_Data(this);
        double theReturn = dbData.GetRecordedDataNumeric(RecID, FieldID, Version);
        dbData.close();
        return theReturn;
    }

    public String GetData(String RecID, String FieldID, Integer Version) {
        DB_Data dbData = new DB_Data(this);
        String theReturn = dbData.GetRecordedData(RecID, FieldID, Version);
        dbData.close();
        return theReturn;
    }

    public String GetDataNote(String RecID, String FieldID, Integer Version) {
        DB_Data dbData = new DB_Data(this);
        String theReturn = dbData.GetRecordedDataNote(RecID, FieldID, Version);
        dbData.close();
        return theReturn;
    }
    /**
     * Builds and shows the add or update dialog for one answer version. It holds a spinner of the
     * lookup options under lid, an optional note box and an optional numeric box. Save writes the
     * entry under Version, then refreshes theSpinner (the answers ListView) and the total. Cancel
     * only dismisses the dialog.
     */
    public void GenerateAllowMultipleSectionDropdown(final boolean vHasNotes,final String rid, final String fid,
                                                     final String lid, Boolean IsNew, String NoteQuestion,
                                                     final Integer Version, final ListView theSpinner,
                                                     final boolean bAllowNumerical, String NumericQuestion
                                                    ) {

        // The options are copied into a local list, and the adapter and the selection listener
        // both index that same list by position.
        final ArrayList<clsListObject> list = new ArrayList<clsListObject>();
        DB_Lookup dbLookups = new DB_Lookup(this);
        ArrayList<clsListObject> tlist = dbLookups.GetLookupOptionsFilteredOnParent(lid);
        for (clsListObject lkp : tlist) {
            list.add(lkp);
        }
        dbLookups.close();
        ArrayAdapter<clsListObject> adapter;
        FrameLayout fl = new FrameLayout(this);
        LinearLayout theLayout = new LinearLayout(this);
        theLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams theLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        theLayout.setLayoutParams(theLayoutParams);
        fl.setLayoutParams(theLayoutParams);
        TextView Question = new TextView(this);
        Question.setLayoutParams(theLayoutParams);
        Question.setText(NoteQuestion);

        final Spinner spinner = new Spinner(this);
        spinner.setLayoutParams(theLayoutParams);
        // Both branches use the same item layout. From SDK 14 the adapter gets the activity
        // context; below that it gets the application context.
        if (Build.VERSION.SDK_INT >= 14) {
            spinner.setBackgroundResource(R.drawable.spinnerbg);
            Log.v("SDK", "SDK:" + Integer.toString(Build.VERSION.SDK_INT));
            try {
                // The popup background is only set above SDK 15. If setting it fails, the failure
                // is logged and the spinner still gets its adapter.
                if (Build.VERSION.SDK_INT > 15) {
                    spinner.setPopupBackgroundResource(R.drawable.myspinner);
                }
            } catch (Exception es) {
                Log.v("Method not supported", es.getMessage() + " -> SDK:" + Integer.toString(Build.VERSION.SDK_INT));
            }
            adapter = new ArrayAdapter<clsListObject>(this, android.R.layout.simple_dropdown_item_1line, list);
            spinner.setAdapter(adapter);
        } else {
            spinner.setBackgroundResource(R.drawable.spinnerbg);
            adapter = new ArrayAdapter<clsListObject>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, list);
            spinner.setAdapter(adapter);
        }
        // For an existing version, the spinner is preselected from the value stored for that
        // version.
        if (!IsNew) {
            String PreviousValue = GetData(rid, fid, Version);
            for (int x = 0; x < list.size(); x++) {
                if (list.get(x).GetID().contains(PreviousValue))
                    spinner.setSelection(adapter.getPosition(list.get(x)));
            }
        }
        // pos indexes list directly, which matches the adapter because both use the same list.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                clsListObject selected = list.get(pos);
                SelectedValue = selected.GetID();
                SelectedText = selected.GetText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        theLayout.addView(spinner);
        // The note and numeric views are always created so the Save handler can read them. They
        // are added to the dialog only when their flag is set, and Save reads them only under the
        // same flags.
        TextView Notes = new TextView(this);
        EditText NewNotes = new EditText(this);

        if (vHasNotes) {
            Notes.setLayoutParams(theLayoutParams);
            Notes.setText(this.NoteQuestion);
            NewNotes.setLayoutParams(theLayoutParams);
            // The note box is prefilled with the note stored for this version.
            String previous = GetDataNote(rid, fid, Version);
            NewNotes.setText(previous);
            theLayout.addView(Notes);
            theLayout.addView(NewNotes);
        }

        TextView nNumerical = new TextView(this);
        EditText eNumerical = new EditText(this);

        if (bAllowNumerical) {
            nNumerical.setText(NumericQuestion);
            nNumerical.setLayoutParams(theLayoutParams);
            // The numeric box starts with Double.toString of the stored number, so 2.5 shows as
            // "2.5" and 3 as "3.0". The input type accepts signed decimals such as -12.5.
            eNumerical.setText(Double.toString(GetDataNumeric(rid, fid, Version)));
            eNumerical.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

            theLayout.addView(nNumerical);
            theLayout.addView(eNumerical);
        }

        fl.addView(theLayout);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (IsNew) {
            builder.setTitle("Add Record");
        } else {
            builder.setTitle("Update Record");
        }
        //The save button to save the item and refresh the list
        final EditText finalNewNotes = NewNotes;
        final EditText fNumerical = eNumerical;
        builder.setPositiveButton("Save"
                , new DialogInterface.OnClickListener() {
                    // RESULT_OK is set here, but the activity is not finished. A later button's
                    // setResult replaces this result.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String NotesText = "";
                        if (vHasNotes)
                            NotesText = finalNewNotes.getText().toString();

                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        DB_Data db = new DB_Data(thisContext);
                        double dNumber = 0;
                        // Empty or non-numeric text in the numeric box is stored as 0.
                        if (bAllowNumerical)
                            dNumber = CommonUtils.ReadNumber(fNumerical);
                        // SelectedValue, the ID last reported by the spinner listener, is stored
                        // with the lookup ID lid under this dialog's Version. Each Save in a newly
                        // opened dialog therefore adds one version.
                        db.CaptureDataEntryWithVersion(rid, fid, SelectedValue, NotesText, lid, Version,dNumber);
                        DB_Templates dbt = new DB_Templates(thisContext);
                        Boolean QuickSave = dbt.CheckIfThisFieldSavesMainDisplayRecord(fid);
                        dbt.close();
                        // The quick name uses the option's text rather than its ID.
                        if (QuickSave) {
                            DB_Data dbData = new DB_Data(thisContext);
                            dbData.UpdateQuickName(rid, SelectedText);
                            dbData.close();
                        }
                        db.close();
                        // The list is rebuilt from the database and acc shows the new total. acc
                        // already exists here because CreateDropDownBox creates it before the More
                        // button can open this dialog.
                        double t = LoadAdapterList(theSpinner, thisContext, rid, fid);
                        // The pattern ###.## keeps at most two fraction digits and drops trailing
                        // zeros. For example, 15.0 shows as "Total:  15" and 1234.567 as "Total:
                        // 1234.57", with two spaces after the colon.
                        DecimalFormat format = new DecimalFormat("###.##");
                        acc.setText(String.format("Total: "+" "+format.format(t)));
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();

            }


        });


        // The FrameLayout that wraps the form becomes the dialog body.
        builder.setView(fl);
        AlertDialog alertMe = builder.create();

        alertMe.show();


    }
    /**
     * Rebuilds MultipleAnswerList from the answers stored for the record and field, and returns
     * the running total. Each stored answer carries a lookup ID in its text; that ID is swapped
     * for the lookup's label, and dVal takes the lookup's decimal value.
     */
    private double LoadAdapterList(ListView theList, Context cntext, String srid, String sfid) {
        DB_Data db = new DB_Data(cntext);
        double  total=0;
        MultipleAnswerList.clear();
        ArrayList<clsListObject> listQA = db.GetListOfAnswers(srid, sfid);
        db.close();
        // A fixed first row with ID -1 heads the list. It is added before the answers and is
        // included in the total loop.
        MultipleAnswerList.add(new clsListObject("-1", "Please select an Item", 0));
        DB_Lookup dbLookup = new DB_Lookup(cntext);
        for (clsListObject item : listQA) {
            String stID = item.GetText();
            item.SetText(dbLookup.GetLookupByID(stID));
            item.dVal = dbLookup.GetLookupDecimalValueByID(stID);
            Log.v("options:",item.GetText()+"-->double val:"+Double.toString(item.dVal));
            MultipleAnswerList.add(item);
        }
        // The total is the sum of Numeric times dVal over the rows. For example, answers with
        // Numeric 2 and dVal 1.5 and with Numeric 3 and dVal 4 add 3 and 12, giving 15 plus the
        // heading row's product.
        for (clsListObject items : MultipleAnswerList) {
            Log.v("dec","Numerical: "+ Double.toString(items.Numeric));
            Log.v("dec","Decimal: "+ Double.toString(items.dVal));
            double t1=items.Numeric*items.dVal;
            Log.v("dec","total: "+ Double.toString(t1));
            total +=t1;
        }
        dbLookup.close();
        listQA.clear();
        // A new adapter over the shared list is set on each load, so the ListView always shows the
        // freshly rebuilt rows.
        DataAdapter_AccountList adapter = new DataAdapter_AccountList(this, MultipleAnswerList,R.layout.layout_accounting_list_item);
        theList.setAdapter(adapter);
        // The list is given a fixed height that covers every row. If measuring throws, the
        // previous layout params stay in place.
        try {
            Integer HL = this.calculateHeight(theList);
            theList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HL));
        } catch (Exception ex) {
        }
        return total;
    }

    /**
     * Measures each row with an unspecified spec to get its natural height and sums those heights.
     * It then adds one divider per row, counting at least three rows. For example, two rows of 48
     * px with a 2 px divider give 96 + 2 × 3 = 102.
     */
    private int calculateHeight(ListView list) {
        int height = 0;

        for (int listItem = 0; listItem < list.getCount(); listItem++) {
            View listitem = list.getAdapter().getView(listItem, null, list);
            listitem.measure(View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += listitem.getMeasuredHeight();

        }
        // Itemheight keeps only the row sum, without dividers.
        Itemheight = height;
        int NumberOfitems = list.getCount();
        if (list.getCount() <= 2) {
            NumberOfitems = 3;
        }
        int theheight = height + (list.getDividerHeight() * (NumberOfitems));
        return theheight;
    }

    /**
     * Builds the whole screen in captureformlinearlayout: the question view, a tooltip, the More
     * button, the answers list with its total, and a row with Back, Exit and Next. A separate
     * questionnaire icon goes into lvQuestionaire. FieldSize, HeaderFieldID and Version are
     * accepted but not read here.
     */
    public void CreateDropDownBox(Integer FieldSize, boolean vHasNotes, final boolean vMandatory, final String rid, final String fid, final String lid, String HeaderFieldID, Boolean IsNew, Integer Version, final String NoteQuestion, final boolean bAllowNumerical, String NumericQuestion) {

        final ViewGroup.LayoutParams theLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout theLayout = (LinearLayout) findViewById(R.id.captureformlinearlayout);
        CommonUtils.CreateQuestionView(theLayout, fid, this);

        // Captured so the click listeners can pass the activity as the database context.
        final ActivityCaptureFormAccounting thisActivity;
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams buttonParamsRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The same ListView is handed to every dialog that More opens, so each dialog's Save can
        // refresh it.
        final ListView tv = new ListView(this);

        TextView Tooltip = new TextView(this);
        Tooltip.setLayoutParams(theLayoutParams);
        Tooltip.setText("This question allows for multiple answers. Tap 'more' to Add an answer");
        theLayout.addView(Tooltip);

        Button Question = new Button(this);
        Question.setLayoutParams(theLayoutParams);
        Question.setText("More");
        theLayout.addView(Question);
        thisActivity=this;
        Question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DB_Data db = new DB_Data(thisActivity);
                // GetLastVersionOfRecord returns 0 when no answer is stored yet (the mandatory
                // check relies on this), so the first answer gets version 1. After version 3 the
                // next one is 4. The initial 1 is always overwritten.
                int NextVersion = 1;
                NextVersion = db.GetLastVersionOfRecord(rid, fid);
                db.close();
                NextVersion++;
                Log.v("Version", Integer.toString(NextVersion));
                // Each More tap opens the dialog in new-record mode for the next version.
                GenerateAllowMultipleSectionDropdown(vHasNotes, rid, fid, lid, true, NoteQuestion,NextVersion,tv,bAllowNumerical,NumericQuestion);
            }


        });

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(theLayoutParams);
        ListView ll = tv;
        ll.setLayoutParams(theLayoutParams);

        // The first load fills the list and the total. The height is then set again with plain
        // ViewGroup params before the list is added to theLayout.
        double t = LoadAdapterList(ll, this, rid, fid);
        try {
            Integer HL = this.calculateHeight(ll);
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HL));
        } catch (Exception ex) {
        }
        theLayout.addView(ll);
        // acc is created only after the first load, and the dialog's Save handler updates it
        // later.
        acc=new TextView(this);
        DecimalFormat format = new DecimalFormat("###.##");
        acc.setText(String.format("Total: "+" "+format.format(t)));
        acc.setLayoutParams(theLayoutParams);
        acc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
        theLayout.addView(acc);

        if (CommonUtils.IsPastFirstQuestionInSequence(this, TemplateID, fid)) {
            Button buttonback = new Button(this);

            buttonback.setText("Back");
            relativeLayout.addView(buttonback, buttonParams);
            buttonback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent resultIntent = new Intent();
                    // -99 tells the caller to go back. This button is only added when
                    // CommonUtils.IsPastFirstQuestionInSequence is true.
                    setResult(-99, resultIntent);
                    finish();
                }
            });
        }


        // Exit sits centred in the same row, with Back aligned left and Next aligned right.
        AddExitButton(relativeLayout);
        Button More = new Button(this);

        More.setText("Next");


        relativeLayout.addView(More, buttonParamsRight);
        theLayout.addView(relativeLayout);

        // The questionnaire icon uses the variant that returns -66 without saving.
        LinearLayout ansslayout = (LinearLayout) findViewById(R.id.lvQuestionaire);
        RelativeLayout relativeLayout2 = new RelativeLayout(this);
        relativeLayout2.setLayoutParams(theLayoutParams);
        AddQuestionaireButton(relativeLayout2);

        ansslayout.addView(relativeLayout2);

        // Next does not save anything itself, because each dialog Save has already stored its
        // answer.
        More.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A mandatory field can only move on once at least one answer version exists; 0
                // means nothing is stored yet.
                if (vMandatory) {
                    DB_Data db = new DB_Data(thisActivity);
                    // The initial 1 is always replaced by the stored last version.
                    int Version = 1;
                    Version = db.GetLastVersionOfRecord(rid, fid);
                    db.close();
                    boolean DataExists = Version != 0;
                    if (!DataExists) {

                        Toast toast = Toast.makeText(getBaseContext(), "This field is mandatory. It requires at least one answer", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }

                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

    }
}
