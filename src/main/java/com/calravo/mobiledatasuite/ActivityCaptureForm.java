package com.calravo.mobiledatasuite;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Captures one keyboard-style field: text (types 0-2 and any type without its own screen), lookup
 * (4), date/time/datetime (6-8), checkbox (9) or location (10-11). One answer is stored as
 * version 1; with ALLOWMULTIPLE each Add stores a new version. Result codes: RESULT_OK next, -99
 * back, -55 exit, -66 question list.
 */
public class ActivityCaptureForm extends AppCompatActivity {
    boolean IsMandatory = true;
    String srid = "";
    String sfid = "";
    String TemplateID = "";
    String LookupID = "";
    String NoteQuestion = "";
    String TextFormat = "";
    Integer FieldType = 0;
    boolean AllowMultipleAnswers = false;
    private boolean ThisFormCanRememberPreviousAnswers = false;
    private boolean ThisFormCanRememberPreviousNoteAnswers = false;

    // Only the control matching FieldType is created.
    EditText etAnswer;
    Spinner spAnswer;
    CheckBox cbAnswer;
    final ArrayList<clsListObject> LookupOptions = new ArrayList<clsListObject>();
    final ArrayList<clsListObject> MultipleAnswerList = new ArrayList<clsListObject>();
    ListView lvAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_capture_form);
        CommonActivityItems.SetOrientation(this);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        srid = CommonActivityItems.GetStrValueFromKey(extras, "RecordID");
        sfid = CommonActivityItems.GetStrValueFromKey(extras, "FieldID");
        TemplateID = CommonActivityItems.GetStrValueFromKey(extras, "TemplateID");
        String txtDisplay = CommonActivityItems.GetStrValueFromKey(extras, "DISPLAYTEXT");
        IsMandatory = CommonActivityItems.GetBooleanValueFromKey(extras, "ISMANDATORY");
        Boolean HasNotes = CommonActivityItems.GetBooleanValueFromKey(extras, "HASNOTES");
        FieldType = CommonActivityItems.GetIntValueFromKey(extras, "TYPE");
        LookupID = CommonActivityItems.GetStrValueFromKey(extras, "LOOKUPID");
        NoteQuestion = extras.containsKey("NOTEQUESTION") ? extras.getString("NOTEQUESTION") : "Notes";
        int AllowMultiple = CommonActivityItems.GetIntValueFromKey(extras, "ALLOWMULTIPLE");
        boolean AllowNumeric = CommonActivityItems.GetIntValueFromKey(extras, "ALLOWNUMERICANSWER") == 1;
        String NumericQuestion = CommonActivityItems.GetStrValueFromKey(extras, "NUMERICQUESTION");
        String TextRules = CommonActivityItems.GetStrValueFromKey(extras, "TEXTRULES");
        TextFormat = CommonActivityItems.GetStrValueFromKey(extras, "TEXTFORMAT");

        if (txtDisplay != null) {
            ((TextView) findViewById(R.id.lblCaptureFieldDisplayName)).setText(txtDisplay);
            DB_Templates dbt = new DB_Templates(this);
            ThisFormCanRememberPreviousAnswers = dbt.CheckIfRememberEnabled(sfid);
            ThisFormCanRememberPreviousNoteAnswers = dbt.CheckIfRememberNoteEnabled(sfid);
            dbt.close();
            CreateForm(HasNotes, AllowMultiple == 1, AllowNumeric, NumericQuestion, TextRules);
        }
    }

    @Override
    public void onBackPressed() {
        if (IsMandatory) {
            Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_capture_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    boolean IsTextType() {
        return FieldType != 4 && !(FieldType >= 6 && FieldType <= 11);
    }

    /**
     * Builds the answer control, the optional numeric and note boxes, the answer list when several
     * answers are allowed, and the Back/Exit/Next row plus the list icon.
     */
    public void CreateForm(final boolean HasNotes, final boolean AllowMultiple, final boolean AllowNumeric, String NumericQuestion, String TextRules) {
        AllowMultipleAnswers = AllowMultiple;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = (LinearLayout) findViewById(R.id.captureformlinearlayout);
        CommonUtils.CreateQuestionView(layout, sfid, this);

        if (FieldType == 4) {
            DB_Lookup db = new DB_Lookup(this);
            // Options of a child lookup are filtered by the value this record holds for the parent
            // lookup, as in ActivityMultiChoice.
            String parentlook = db.CheckIfLookupHasParent(LookupID);
            if (parentlook.length() > 0) {
                DB_Data dat = new DB_Data(this);
                String val = dat.GetDataValueFromRIDLID(srid, parentlook);
                dat.close();
                LookupOptions.addAll(db.GetLookupOptionsFilteredOnParent(val, LookupID));
            } else {
                LookupOptions.addAll(db.GetLookupOptionsFilteredOnParent(LookupID));
            }
            db.close();
            // The empty first entry stands for "nothing chosen", so a mandatory lookup needs a pick.
            LookupOptions.add(0, new clsListObject("", "Please select an Item", 0));
            spAnswer = new Spinner(this);
            spAnswer.setLayoutParams(lp);
            spAnswer.setAdapter(new ArrayAdapter<clsListObject>(this, android.R.layout.simple_dropdown_item_1line, LookupOptions));
            layout.addView(spAnswer);
        } else if (FieldType == 9) {
            cbAnswer = new CheckBox(this);
            cbAnswer.setLayoutParams(lp);
            layout.addView(cbAnswer);
        } else {
            etAnswer = new EditText(this);
            etAnswer.setLayoutParams(lp);
            layout.addView(etAnswer);
            if (FieldType >= 6 && FieldType <= 8) {
                // Date and time come from the pickers only.
                etAnswer.setFocusable(false);
                etAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickDate();
                    }
                });
            } else if (FieldType == 10 || FieldType == 11) {
                Button btnLocation = new Button(this);
                btnLocation.setText("Get Location");
                btnLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etAnswer.setText(GetLastKnownLocation());
                    }
                });
                layout.addView(btnLocation);
            } else {
                final String allowed = new JSON_TextRules().JSON_TextRules(TextRules).AllowedChars;
                if (allowed.length() > 0) {
                    etAnswer.setFilters(new InputFilter[]{new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            StringBuilder kept = new StringBuilder();
                            for (int i = start; i < end; i++) {
                                if (allowed.indexOf(source.charAt(i)) >= 0) kept.append(source.charAt(i));
                            }
                            return kept.length() == end - start ? null : kept.toString();
                        }
                    }});
                }
            }
        }

        final EditText etNumeric = new EditText(this);
        if (AllowNumeric) {
            TextView tvNumeric = new TextView(this);
            tvNumeric.setText(NumericQuestion);
            layout.addView(tvNumeric);
            etNumeric.setLayoutParams(lp);
            etNumeric.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            layout.addView(etNumeric);
        }

        final EditText etNotes = new EditText(this);
        if (HasNotes) {
            TextView tvNotes = new TextView(this);
            tvNotes.setText(NoteQuestion);
            layout.addView(tvNotes);
            etNotes.setLayoutParams(lp);
            layout.addView(etNotes);
        }

        DB_Data dat = new DB_Data(this);
        if (AllowMultiple) {
            Button btnAdd = new Button(this);
            btnAdd.setText("Add");
            layout.addView(btnAdd);
            lvAnswers = new ListView(this);
            lvAnswers.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
            layout.addView(lvAnswers);
            ReloadList();
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DB_Data db = new DB_Data(ActivityCaptureForm.this);
                    int version = db.GetLastVersionOfRecord(srid, sfid) + 1;
                    db.close();
                    if (SaveAnswer(version, etNotes.getText().toString(), CommonUtils.ReadNumber(etNumeric))) {
                        SetAnswerValue("");
                        etNotes.setText("");
                        ReloadList();
                    }
                }
            });
        } else {
            String value = dat.GetRecordedData(srid, sfid);
            String note = dat.GetRecordedDataNote(srid, sfid);
            if ((value == null || value.length() == 0) && ThisFormCanRememberPreviousAnswers) {
                DB_Remember dbRem = new DB_Remember(this);
                value = dbRem.GetRemember(sfid);
                dbRem.close();
            }
            if ((note == null || note.length() == 0) && ThisFormCanRememberPreviousNoteAnswers) {
                DB_Remember_Note dbRem = new DB_Remember_Note(this);
                note = dbRem.GetRemember(sfid);
                dbRem.close();
            }
            SetAnswerValue(value);
            etNotes.setText(note);
            if ((value == null || value.length() == 0) && (FieldType == 10 || FieldType == 11)) {
                etAnswer.setText(GetLastKnownLocation());
            }
            if (AllowNumeric) etNumeric.setText(Double.toString(dat.GetRecordedDataNumeric(srid, sfid)));
        }
        dat.close();

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(lp);
        Button btnBack = CommonUtils.CreateBackButton(this, rl, TemplateID, sfid);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(-99, new Intent());
                    finish();
                }
            });
        }
        RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button btnExit = new Button(this);
        btnExit.setBackgroundColor(Color.RED);
        btnExit.setText("Exit");
        rl.addView(btnExit, mp);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(-55, new Intent());
                finish();
            }
        });
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Button btnNext = new Button(this);
        btnNext.setText("Next");
        rl.addView(btnNext, rp);
        layout.addView(rl);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AllowMultiple) {
                    DB_Data db = new DB_Data(ActivityCaptureForm.this);
                    boolean HasAnswer = db.HasDataValueForRFID(srid, sfid);
                    db.close();
                    if (IsMandatory && !HasAnswer) {
                        Toast.makeText(getBaseContext(), "This field is mandatory. It requires at least one answer", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (!SaveAnswer(1, etNotes.getText().toString(), CommonUtils.ReadNumber(etNumeric))) {
                    return;
                }
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        LinearLayout ql = (LinearLayout) findViewById(R.id.lvQuestionaire);
        RelativeLayout qrl = new RelativeLayout(this);
        qrl.setLayoutParams(lp);
        ImageButton btnList = new ImageButton(this);
        btnList.setBackgroundColor(Color.TRANSPARENT);
        btnList.setImageResource(R.drawable.ic_list);
        qrl.addView(btnList);
        ql.addView(qrl);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(-66, new Intent());
                finish();
            }
        });
    }

    String GetAnswerValue() {
        if (spAnswer != null) return LookupOptions.get(spAnswer.getSelectedItemPosition()).GetID();
        if (cbAnswer != null) return Boolean.toString(cbAnswer.isChecked());
        String value = etAnswer.getText().toString();
        if (IsTextType() && TextFormat != null && TextFormat.length() > 0) value = CommonUtils.FormatText(TextFormat, value);
        return value;
    }

    void SetAnswerValue(String value) {
        if (value == null) value = "";
        if (spAnswer != null) {
            spAnswer.setSelection(0);
            for (int x = 0; x < LookupOptions.size(); x++) {
                if (LookupOptions.get(x).GetID().equals(value)) spAnswer.setSelection(x);
            }
        } else if (cbAnswer != null) {
            cbAnswer.setChecked(value.equalsIgnoreCase("true"));
        } else {
            etAnswer.setText(value);
        }
    }

    /**
     * Stores the answer under the given version: lookups keep the option ID as Value and LOOKUPID
     * as LookupID. Returns false, with the mandatory toast, when a mandatory answer is empty.
     */
    boolean SaveAnswer(int version, String note, double number) {
        String value = GetAnswerValue();
        if (IsMandatory && value.length() == 0) {
            Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
            return false;
        }
        String lid = FieldType == 4 ? LookupID : "";
        DB_Data db = new DB_Data(this);
        if (AllowMultipleAnswers) {
            db.CaptureDataEntryWithVersion(srid, sfid, value, note, lid, version, number);
        } else {
            db.CaptureDataEntry(srid, sfid, value, note, lid, version, number);
        }
        db.close();
        if (ThisFormCanRememberPreviousAnswers) {
            DB_Remember dbRem = new DB_Remember(this);
            dbRem.SaveRemember(sfid, value);
            dbRem.close();
        }
        if (ThisFormCanRememberPreviousNoteAnswers) {
            DB_Remember_Note dbRem = new DB_Remember_Note(this);
            dbRem.SaveRemember(sfid, note);
            dbRem.close();
        }
        DB_Templates dbt = new DB_Templates(this);
        boolean QuickSave = dbt.CheckIfThisFieldSavesMainDisplayRecord(sfid);
        dbt.close();
        if (QuickSave) {
            DB_Data dbData = new DB_Data(this);
            dbData.UpdateQuickName(srid, value);
            dbData.close();
        }
        return true;
    }

    private void ReloadList() {
        DB_Data db = new DB_Data(this);
        MultipleAnswerList.clear();
        MultipleAnswerList.addAll(db.GetListOfAnswers(srid, sfid));
        db.close();
        if (FieldType == 4) {
            DB_Lookup dbLookup = new DB_Lookup(this);
            for (clsListObject item : MultipleAnswerList) item.SetText(dbLookup.GetLookupByID(item.GetText()));
            dbLookup.close();
        }
        lvAnswers.setAdapter(new DataAdapter_MultiAnswer(this, MultipleAnswerList, R.layout.layoutdata));
    }

    /**
     * Types 6 and 8 ask for a date (yyyy/MM/dd, as CommonUtils.GenerateDate writes it); types 7
     * and 8 then ask for a 24-hour time (HH:mm).
     */
    void PickDate() {
        Calendar c = Calendar.getInstance();
        if (FieldType == 7) {
            PickTime("");
            return;
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String date = year + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", day);
                if (FieldType == 8) PickTime(date + " ");
                else etAnswer.setText(date);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    void PickTime(final String date) {
        Calendar c = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                etAnswer.setText(date + String.format("%02d", hour) + ":" + String.format("%02d", minute));
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
    }

    /**
     * The last known fix of the GPS provider, else of the network provider, as "lat, lng" (the
     * form ExpandableListMain.GenerateGPS stores). "" when there is none.
     */
    String GetLastKnownLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Location loc = null;
            if (gps_enabled) loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null && network_enabled) loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (!gps_enabled && !network_enabled) {
                Toast.makeText(getBaseContext(), "GPS is not enabled", Toast.LENGTH_LONG).show();
            }
            if (loc != null) return loc.getLatitude() + ", " + loc.getLongitude();
        } catch (Exception e) {
            Log.v("GPS LOG", "Error reading location " + e.getMessage());
        }
        return "";
    }
}
