/*
 * Collects a name and description for a new data entity and stores it under the company and
 * subject header IDs passed in the starting intent. onCreate installs the process-wide crash
 * handler, shows the layout, applies the saved screen orientation and copies the intent extras
 * into two fields. The save button handler then reads both text boxes, writes the entity under a
 * fresh UUID through DB_DataSubjects, and finishes with RESULT_OK so the caller knows a record was
 * added.
 */
package com.calravo.mobiledatasuite;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;

public class ActivityCreateDataEntity extends AppCompatActivity {

    /**
     * Both IDs stay "" unless the intent supplies them, and that empty value is what gets saved
     * with the entity.
     */
    String CompanyID = "";
    String SubjectHeaderID = "";

    /**
     * Maps the stored setting 0 to 3 onto portrait, landscape, reverse portrait and reverse
     * landscape; any other value leaves the requested orientation unchanged.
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

        // The default handler is shared by the whole process, so the instanceof check keeps each
        // new activity from replacing a handler that is already installed.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_create_data_entity);
        // Runs after setContentView, so the orientation request applies to the screen that has
        // already been built.
        SetOrientation();

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            return;
        }
        String scomp = extras.getString("CompanyID");
        String ssh = extras.getString("SubjectHeaderID");

        // SubjectHeaderID is read only when CompanyID is present, so an intent carrying a header
        // but no company leaves both fields "".
        if (scomp != null) {
            CompanyID = scomp;
            if (ssh != null) {
                SubjectHeaderID = ssh;
            }
        }
    }

    public void OnBtnClickSaveCreateDataEntity(View v) {

        EditText textControl = (EditText) findViewById(R.id.etEntityName);
        EditText noteControl = (EditText) findViewById(R.id.etEntityDescr);

        // Every tap generates a new ID, so saving twice creates two separate entities rather than
        // updating one.
        String selectedID = UUID.randomUUID().toString();

        DB_DataSubjects db = new DB_DataSubjects(this);
        String displayText = "";
        String noteText = "";
        if (textControl.getText() != null) {
            displayText = textControl.getText().toString();
        }
        if (noteControl.getText() != null) {
            noteText = noteControl.getText().toString();
        }
        // Both capture calls receive the same ID and values.
        db.CaptureDataSubjectData2(selectedID, CompanyID, displayText, noteText, true, SubjectHeaderID);
        db.CaptureDataSubjectData(selectedID, CompanyID, displayText, noteText, true, SubjectHeaderID);
        db.close();
        Log.v("ZXC","CREATING");
        Intent intent = new Intent();
        // The empty intent carries no data back; the caller only learns from RESULT_OK that a save
        // happened.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_create_data_entity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item ID is read but not acted on, so every menu item falls through to the base class
        // handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
