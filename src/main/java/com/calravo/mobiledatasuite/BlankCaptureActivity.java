/*
 * Runs a guided capture of one template's fields against a single record, opening a separate
 * capture screen for each field and waiting for its result. onCreate reads the template, company,
 * task and action IDs from the launching intent and loads the template header, plus its
 * question-flow rules when flow is enabled. It then either restores a record from saved state or
 * calls StartQuestioning, which loads and sorts the fields, creates a header row for new captures,
 * and asks the first field or first asks for a data entity. AskQuestion chooses a capture activity
 * by field type and starts it for a result. onActivityResult then moves QuestionIndex according to
 * the result code and any flow rules, asks the next field, marks the header complete, or shows the
 * tappable question list built by ListQuestions. The fields list, QuestionIndex, newid and
 * SaveType are shared across these steps, and the last three survive recreation through
 * onSaveInstanceState.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class BlankCaptureActivity extends AppCompatActivity {

    /**
     * Request code for every field capture screen, including the signature, image, file, barcode,
     * multiple-choice, OCR and form screens; its results drive moving between questions in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_A = 1;
    /**
     * Request code for the data-entity chooser opened by AskDataEntity; its result only stores the
     * chosen entity and then starts at the first field.
     */
    public static final int REQUEST_CODE_B = 2;

    /**
     * Set to this activity in onCreate and used as the Context for database helpers and intents,
     * including inside the list click listener.
     */
    Context thiscontext;
    /**
     * Template fields in TemplateFieldOrder order, and the list that QuestionIndex points into. It
     * stays null until StartQuestioning runs or saved state is restored, and onActivityResult
     * checks for that.
     */
    ArrayList<clsTemplateFields> fields;
    /**
     * ID of the record being captured. It is sent as RecordID to every capture screen and is used
     * to create, complete and link the data header. New captures get a random value; updates take
     * it from the "recordid" extra.
     */
    UUID newid;
    private String TaskID = "";
    private String ActionID  = "";

    private String TemplateID = "";
    private String CompanyID = "";
    String TemplateName = "";
    /**
     * When this is 1, questioning starts directly with the first field. Any other value, including
     * the default 0, first opens the data-entity chooser.
     */
    private Integer TemplateType = 0;
    /**
     * Read from the "subjectid" extra without a null check, and passed unchanged to the
     * data-entity chooser.
     */
    private String SubjectHeaderID = "";

    /**
     * Replaced in onCreate by the stored header for TemplateID. Its EnableFlow value decides
     * whether RESULT_OK answers follow the question-flow rules or simply move to the next field.
     */
    private clsTemplateHeader TheTemplateHeader = new clsTemplateHeader();
    /**
     * Stays empty unless the header has EnableFlow set to 1. onActivityResult scans it for rules
     * whose question matches the one just answered.
     */
    private ArrayList<clsQuestionFlow> TheQuestionFlow = new ArrayList<clsQuestionFlow>();

    /**
     * New means a header row is created in StartQuestioning and capture screens get ISNEW true.
     * Update reuses an existing record and sends ISNEW false to the screens that honour it. None
     * is set once the header has been marked complete.
     */
    enum eSaveType {
        None,
        New,
        Update
    }

    eSaveType SaveType = eSaveType.None;

    /**
     * Position in fields of the question currently being asked. A value equal to fields.size()
     * means the questions are exhausted, and onActivityResult then completes the record unless it
     * is exiting early.
     */
    Integer QuestionIndex = 0;

    /**
     * Maps the stored orientation setting to a requested screen orientation: 0 is portrait, 1
     * landscape, 2 reverse portrait and 3 reverse landscape. Any other value leaves the requested
     * orientation unchanged.
     */
    protected void SetOrientation()
    {
        DB_Settings db = new DB_Settings(this);

        Integer iOrientation = db.GetOrientation();

        switch(iOrientation)
        {
            case 0:
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }

        db.close();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thiscontext = this;
        // The layout is set before any extras are checked, so an early return below still leaves a
        // visible screen, although no question is asked.
        setContentView(R.layout.activity_blank_capture);

        // Runs before the first capture screen is launched, so that orientation is already
        // requested when the first screen opens.
        this.SetOrientation();

        // If the activity was started without extras, setup stops here, fields and newid stay
        // null, and nothing is asked.
        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            return;
        }

        // The template, template name, company, task and action extras are each required in turn.
        // A missing one returns before StartQuestioning, so no header is created and no capture
        // screen opens.
        String _templateid = extras.getString("templateid");
        if (_templateid != null)
        {
            TemplateID = _templateid;
        }
        else
        {
            return;
        }

        // If the "templatetype" extra is missing, the default 0 applies and the data-entity
        // chooser runs first.
        TemplateType = extras.getInt("templatetype", 0);

        SubjectHeaderID =  extras.getString("subjectid");

        String _templatename = extras.getString("templatename");
        if (_templatename != null)
        {
            TemplateName = _templatename;
        }
        else
        {
            return;
        }

        String _companyid = extras.getString("companyid");

        if (_companyid != null)
        {
            CompanyID = _companyid;
        }
        else
        {
            return;
        }

        String _taskid = extras.getString("taskid");
        if (_taskid != null)
        {
            this.TaskID = _taskid;
        }
        else
        {
            return;
        }

        String _actionid = extras.getString("actionid");
        if (_actionid != null)
        {
            this.ActionID = _actionid;
        }
        else
        {
            return;
        }

        // The comparison with "new" is case-sensitive, so only that exact value gives New. Any
        // other non-null value, "New" included, gives Update. A missing extra also gives New.
        String _savetype = extras.getString("savetype");
        if (_savetype != null)
        {
            if (_savetype.equals("new")) SaveType = eSaveType.New;
            else SaveType = eSaveType.Update;
        }
        else
        {
            SaveType = eSaveType.New;
        }


        // Only the Update path uses this value. It must be a valid UUID string, because
        // UUID.fromString rejects other formats with an IllegalArgumentException.
        final String RecordID = extras.getString("recordid");

        DB_Templates db = new DB_Templates(thiscontext);

        // The header is loaded before the saved-state branch. This keeps EnableFlow and the flow
        // rules available after recreation, when StartQuestioning does not run.
        TheTemplateHeader = db.GetTemplateHeaderFromID(this.TemplateID);
        // Flow rules are fetched only for headers with EnableFlow set to 1. Otherwise
        // TheQuestionFlow stays empty and onActivityResult steps through fields in order.
        if (TheTemplateHeader.EnableFlow == 1)
        {
            Log.v("QuestionFlow", "ListQuestions QuestionFlowEnabled");
            DB_QuestionFlow db2 = new DB_QuestionFlow(thiscontext);
            this.TheQuestionFlow = db2.GetFlowByTemplate(TemplateID);
            db2.close();


        }
        db.close();


        // When the activity is recreated, the record, position and save type already in use are
        // kept and the fields are reloaded without creating another header.
        if (savedInstanceState != null && savedInstanceState.getString("newid") != null)
        {
            // Restoring newid here replaces the random or extra-supplied ID, and no header is
            // created. No question is re-launched from this branch, so the next step comes from
            // the capture screen result.
            newid = UUID.fromString(savedInstanceState.getString("newid"));
            QuestionIndex = savedInstanceState.getInt("questionindex", 0);
            // The saved string comes from SaveType.name() in onSaveInstanceState, so valueOf gets
            // back the same constant. The None default applies only when the key is absent.
            SaveType = eSaveType.valueOf(savedInstanceState.getString("savetypestate", eSaveType.None.name()));
            DB_Templates dbf = new DB_Templates(thiscontext);
            fields = dbf.GetTemplateDetail(TemplateID);
            // The fields use the same sort as in StartQuestioning, so the restored QuestionIndex
            // refers to the same field as before recreation.
            Collections.sort(fields, new TemplateFieldOrder());
            dbf.close();
            return;
        }

        // A new capture always gets a fresh random record ID. An update proceeds only when
        // "recordid" was supplied; otherwise fields stays null and nothing is asked.
        if (SaveType == eSaveType.New)
        {
            this.StartQuestioning(UUID.randomUUID());
        }
        else
        {
            if (RecordID != null) this.StartQuestioning(UUID.fromString(RecordID));
        }
    }

    /**
     * Starts questioning for the given record: it resets the position, loads and sorts the fields,
     * adopts the record ID, creates the header for new captures, and then launches the first field
     * or the data-entity chooser. Callers must set TemplateID, CompanyID, TaskID, ActionID,
     * TemplateType and SaveType first, as onCreate does.
     */
    public void StartQuestioning(UUID RecordID)
    {
        // Questioning always starts at the first sorted field. Any earlier position is discarded.
        QuestionIndex = 0;

        fields = null;
        newid = null;

        DB_Templates db = new DB_Templates(this);
        fields = db.GetTemplateDetail(TemplateID);
        // The field order defined by TemplateFieldOrder is what QuestionIndex counts through. Both
        // the "next question" step and the completion test at fields.size() depend on it.
        Collections.sort(fields, new TemplateFieldOrder());
        db.close();

        // The ID is assigned before the header is created and before any capture screen is
        // launched, because both need newid.toString().
        newid = RecordID;

        // Only a new capture inserts a header row. In Update mode the record is assumed to exist
        // already under the given ID.
        if (SaveType == eSaveType.New)
        {
            DB_SignIn _si = new DB_SignIn(this);
            String SignInID = "";
            // If no user is signed in, SignInID stays an empty string and the header is created
            // with it.
            if (_si.CheckIfUserSignedIn() == true) SignInID = _si.GetUserSignInID();
            _si.close();

            DB_Data _db = new DB_Data(this);
            _db.CreateHeaderWithTask(newid.toString(), TemplateID, CompanyID, TaskID, ActionID, SignInID);
            _db.close();
        }

        // With type 1 the first sorted field is asked immediately. Otherwise the chooser result in
        // onActivityResult (REQUEST_CODE_B) resets QuestionIndex to 0 and asks from there.
        if (TemplateType == 1)
        {
            AskQuestion(fields.get(QuestionIndex));
        }
        else
        {
            this.AskDataEntity(CompanyID);
        }
    }






    /**
     * Opens the data-entity chooser for the given company and the subject header from the extras.
     * The chosen ID comes back in onActivityResult under REQUEST_CODE_B as the "ENTITYID" extra.
     */
    protected void AskDataEntity(String companyID)
    {
        Intent intent = new Intent(thiscontext, Activity_Choose_DataEntity.class);
        intent.putExtra("CompanyID", companyID);
        intent.putExtra("SubjectHeaderID", SubjectHeaderID);
        startActivityForResult(intent, REQUEST_CODE_B);
    }

    /**
     * Launches a signature capture for the field. A field with AllowMultiple set to 1 opens the
     * multi-signature list instead of the single signature screen. Results come back under
     * REQUEST_CODE_A like any other field.
     */
    protected void AskSignatoryQuestion(clsTemplateFields thisField)
    {
        Class classType = SignActivity.class;

        if (thisField.GetAllowMultiple()== 1)
        {
            classType = ActivityMultiSignatureList.class;
        }

        Intent intent = new Intent(this, classType);

        intent.putExtra("RecordID", newid.toString());
        intent.putExtra("FieldID", thisField.GetID());
        intent.putExtra("DISPLAYTEXT", thisField.GetName());
        intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
        intent.putExtra("HASNOTES", thisField.GetHasNotesB());
        intent.putExtra("TYPE", thisField.GetType());
        intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
        intent.putExtra("HEADERID", TemplateID);
        intent.putExtra("LOOKUPID", thisField.GetLookupID());

        // Only signature, image, file and multiple-choice screens receive ISNEW false in Update
        // mode. The barcode and form branches in AskQuestion always send true.
        if (SaveType == eSaveType.Update)
        {
            intent.putExtra("ISNEW", false);
        }
        else
        {
            intent.putExtra("ISNEW", true);
        }
        startActivityForResult(intent, REQUEST_CODE_A);
    }

    /**
     * Chooses a capture screen from the field type and starts it for a result. Type 5 is
     * signature, 3 image, -99 completes the record in place, -98 attaches a file, 16 is multiple
     * choice and 15 is barcode. Any other type is text: it opens OCR when AllowOCR is 1, otherwise
     * the accounting or plain form. Every launched screen reports back under REQUEST_CODE_A.
     */
    protected void AskQuestion(clsTemplateFields thisField)
    {
        if (thisField.GetType() == 5)
        {
            //signature
            AskSignatoryQuestion(thisField);
        }
        else {
            // Any exception while building or starting the intent is only logged. The user then
            // stays on this screen with no capture screen open.
            try
            {
                Log.v("fieldtype", Integer.toString(thisField.GetType()));
                if (thisField.GetType() == 3)
                {
                    // multi-media
                    Intent intent = new Intent(thiscontext, ActivityCaptureImage.class);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", thisField.GetID());
                    intent.putExtra("TemplateID", TemplateID);
                    intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                    intent.putExtra("DialogOpen", false);
                    intent.putExtra("DISPLAYTEXT", thisField.GetName());
                    intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", thisField.GetHasNotesB());
                    intent.putExtra("TYPE", thisField.GetType());
                    intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                    intent.putExtra("HEADERID", TemplateID);
                    intent.putExtra("LOOKUPID", thisField.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());

                    // Image dimensions have a floor of 500 on each axis, and only larger
                    // configured values replace it. Example: a configured X of 300 sends 500,
                    // while 1200 sends 1200.
                    Integer x = 500;
                    Integer y = 500;
                    if (thisField.GetImageDimensionX() > 500) x = thisField.GetImageDimensionX();
                    if (thisField.GetImageDimensionY() > 500) y = thisField.GetImageDimensionY();

                    intent.putExtra("IMAGE_DIMENSION_X", x);
                    intent.putExtra("IMAGE_DIMENSION_Y", y);
                    if (SaveType == eSaveType.Update)
                    {
                        intent.putExtra("ISNEW", false);
                    }
                    else
                    {
                        intent.putExtra("ISNEW", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_A);
                }
                else if (thisField.GetType() == 5)
                {
                    AskSignatoryQuestion(thisField);
                }
                else if (thisField.GetType() == -99)
                {
                    // save
                    DB_Data db = new DB_Data(thiscontext);
                    db.MarkHeaderAsComplete(newid.toString());
                    db.close();
                    SaveType = eSaveType.None;
                }
                else if (thisField.GetType() == -98)
                {
                    //attach file
                    Intent intent = new Intent(thiscontext, Activity_Choose_File.class);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", thisField.GetID());
                    intent.putExtra("TemplateID", TemplateID);
                    intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                    intent.putExtra("DialogOpen", false);
                    intent.putExtra("DISPLAYTEXT", thisField.GetName());
                    intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", thisField.GetHasNotesB());
                    intent.putExtra("TYPE", thisField.GetType());
                    intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                    intent.putExtra("HEADERID", TemplateID);
                    intent.putExtra("LOOKUPID", thisField.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());

                    // The file chooser always gets fixed 50 by 50 dimensions, whatever the field's
                    // image settings are.
                    Integer x = 50;
                    Integer y = 50;

                    intent.putExtra("IMAGE_DIMENSION_X", x);
                    intent.putExtra("IMAGE_DIMENSION_Y", y);
                    if (SaveType == eSaveType.Update)
                    {
                        intent.putExtra("ISNEW", false);
                    }
                    else
                    {
                        intent.putExtra("ISNEW", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_A);
                } else if (thisField.GetType() == 16) {

                    // multiple choice; "scale" in the rules, in any letter case, opens the scale screen
                    Class actClass = ActivityMultiChoice.class;
                    if (thisField.TextRules != null && thisField.TextRules.toLowerCase().contains("scale")) actClass = ActivityMultiChoiceScaleSelect.class;
                    Intent intent = new Intent(thiscontext, actClass);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", thisField.GetID());
                    intent.putExtra("TemplateID", TemplateID);
                    intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                    intent.putExtra("DialogOpen", false);
                    intent.putExtra("DISPLAYTEXT", thisField.GetName());
                    intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());

                    intent.putExtra("HASNOTES", thisField.GetHasNotesB());
                    // NOTEQUESTION is sent only by this multiple-choice branch and by the plain
                    // form branch below.
                    intent.putExtra("NOTEQUESTION", thisField.NoteQuestion);


                    intent.putExtra("TYPE", thisField.GetType());
                    intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                    intent.putExtra("HEADERID", TemplateID);
                    intent.putExtra("LOOKUPID", thisField.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());

                    // Unlike the OCR and form branches, this passes TextRules as-is, so the
                    // multiple-choice screen may receive a null value here.
                    intent.putExtra("TEXTRULES", thisField.TextRules);


                    Integer x = 500;
                    Integer y = 500;
                    if (thisField.GetImageDimensionX() > 500) x = thisField.GetImageDimensionX();
                    if (thisField.GetImageDimensionY() > 500) y = thisField.GetImageDimensionY();

                    intent.putExtra("IMAGE_DIMENSION_X", x);
                    intent.putExtra("IMAGE_DIMENSION_Y", y);

                    if (SaveType == eSaveType.Update)
                    {
                        intent.putExtra("ISNEW", false);
                    }
                    else
                    {
                        intent.putExtra("ISNEW", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_A);


                }
                else if (thisField.GetType() == 15)
                {
                    // barcode
                    Intent intent;

                    // AllowMultiple set to 1 selects the multi-scan screen. Both barcode screens
                    // receive the same extras and always ISNEW true.
                    if(thisField.GetAllowMultiple() == 1)
                    {
                        intent = new Intent(thiscontext, ActivityBarCodeScan_MultipleA.class);
                    }
                    else {

                        intent = new Intent(thiscontext, ActivityBarCodeScan.class);
                    }

                    intent.putExtra("TemplateID", TemplateID);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", thisField.GetID());
                    intent.putExtra("DISPLAYTEXT", thisField.GetName());
                    intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", thisField.GetHasNotesB());
                    intent.putExtra("TYPE", thisField.GetType());
                    intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                    intent.putExtra("HEADERID", TemplateID);
                    intent.putExtra("LOOKUPID", thisField.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());
                    intent.putExtra("ISNEW", true);

                    startActivityForResult(intent, REQUEST_CODE_A);
                } else {

                    //this is a text type. Check if OCR enabled

                    Log.v("OCR", Integer.toString(thisField.AllowOCR));

                    // The OCR check comes before the type 4 test, so a field with AllowOCR set to
                    // 1 opens the OCR screen even when its type is 4.
                    if (thisField.AllowOCR == 1) {
                        // ocr
                        Intent intent = new Intent(thiscontext, AcitivityCaptureOCR.class);
                        intent.putExtra("RecordID", newid.toString());
                        intent.putExtra("FieldID", thisField.GetID());
                        intent.putExtra("TemplateID", TemplateID);
                        intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                        intent.putExtra("DialogOpen", false);
                        intent.putExtra("DISPLAYTEXT", thisField.GetName());
                        intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
                        intent.putExtra("HASNOTES", thisField.GetHasNotesB());
                        intent.putExtra("TYPE", thisField.GetType());
                        intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                        intent.putExtra("HEADERID", TemplateID);
                        intent.putExtra("LOOKUPID", thisField.GetLookupID());
                        intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                        intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                        intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());


                        // A null TextRules or TextFormat is sent as an empty string, so the OCR
                        // screen always gets a non-null value for both extras.
                        if (thisField.TextRules != null)
                        {
                            intent.putExtra("TEXTRULES", thisField.TextRules);
                        }
                        else{
                            intent.putExtra("TEXTRULES", "");
                        }

                        if (thisField.TextFormat != null)
                        {
                            intent.putExtra("TEXTFORMAT", thisField.TextFormat);
                        }
                        else{
                            intent.putExtra("TEXTFORMAT", "");
                        }

                        Integer x = 500;
                        Integer y = 500;
                        if (thisField.GetImageDimensionX() > 500) x = thisField.GetImageDimensionX();
                        if (thisField.GetImageDimensionY() > 500) y = thisField.GetImageDimensionY();
                        intent.putExtra("IMAGE_DIMENSION_X", x);
                        intent.putExtra("IMAGE_DIMENSION_Y", y);
                        if (SaveType == eSaveType.Update)
                        {
                            intent.putExtra("ISNEW", false);
                        }
                        else
                        {
                            intent.putExtra("ISNEW", true);
                        }
                        startActivityForResult(intent, REQUEST_CODE_A);
                    } else {
                        // standard keyboard

                        if (thisField.GetType() == 4)
                        {
                            //accounting

                            Class actClass = ActivityCaptureForm.class;
                            // TextFormat is lowercased before the comparison, so "Accounting" or
                            // "ACCOUNTING" also selects the accounting screen. Any other format
                            // uses the plain form.
                            if(thisField.TextFormat.toLowerCase().equals("accounting")){
                                actClass = ActivityCaptureFormAccounting.class;
                            }

                            Intent intent = new Intent(thiscontext, actClass);
                            intent.putExtra("RecordID", newid.toString());
                            intent.putExtra("FieldID", thisField.GetID());
                            intent.putExtra("TemplateID", TemplateID);
                            intent.putExtra("DISPLAYTEXT", thisField.GetName());
                            intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
                            intent.putExtra("HASNOTES", thisField.GetHasNotesB());
                            intent.putExtra("TYPE", thisField.GetType());
                            intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                            intent.putExtra("HEADERID", TemplateID);
                            intent.putExtra("LOOKUPID", thisField.GetLookupID());
                            intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                            intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                            intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());
                            intent.putExtra("ISNEW", true);



                            if (thisField.TextRules != null)
                            {
                                intent.putExtra("TEXTRULES", thisField.TextRules);
                            }
                            else{
                                intent.putExtra("TEXTRULES", "");
                            }

                            if (thisField.TextFormat != null)
                            {
                                intent.putExtra("TEXTFORMAT", thisField.TextFormat);
                            }
                            else{
                                intent.putExtra("TEXTFORMAT", "");
                            }

                            startActivityForResult(intent, REQUEST_CODE_A);

                        }
                        else {
                            // Type 4 fields without the accounting format, and all remaining types
                            // without OCR, end up on this plain form.
                            Intent intent = new Intent(thiscontext, ActivityCaptureForm.class);
                            intent.putExtra("RecordID", newid.toString());
                            intent.putExtra("FieldID", thisField.GetID());
                            intent.putExtra("TemplateID", TemplateID);
                            intent.putExtra("DISPLAYTEXT", thisField.GetName());
                            intent.putExtra("ISMANDATORY", thisField.GetIsMandatoryB());
                            intent.putExtra("HASNOTES", thisField.GetHasNotesB());

                            intent.putExtra("NOTEQUESTION", thisField.NoteQuestion);

                            intent.putExtra("TYPE", thisField.GetType());
                            intent.putExtra("FIELDSIZE", thisField.GetFieldSize());
                            intent.putExtra("HEADERID", TemplateID);
                            intent.putExtra("LOOKUPID", thisField.GetLookupID());
                            intent.putExtra("ALLOWMULTIPLE", thisField.GetAllowMultiple());
                            intent.putExtra("ALLOWNUMERICANSWER", thisField.GetAllowNumericQuestion());
                            intent.putExtra("NUMERICQUESTION", thisField.GetNumericQuestion());
                            intent.putExtra("ISNEW", true);



                            if (thisField.TextRules != null)
                            {
                                intent.putExtra("TEXTRULES", thisField.TextRules);
                            }
                            else{
                                intent.putExtra("TEXTRULES", "");
                            }

                            if (thisField.TextFormat != null)
                            {
                                intent.putExtra("TEXTFORMAT", thisField.TextFormat);
                            }
                            else{
                                intent.putExtra("TEXTFORMAT", "");
                            }

                            startActivityForResult(intent, REQUEST_CODE_A);
                        }

                    }
                }
        }
        catch (Exception ex){
            // The exception's message is logged under the "Error" tag. Execution continues, and no
            // question is asked for this field.
            Log.v("Error", ex.getMessage());
        }
    }
    }

    /**
     * Handles the results of the capture screens and the data-entity chooser. For REQUEST_CODE_A,
     * -66 shows the question list, -99 steps back one field, -55 abandons the record, and
     * RESULT_OK moves forward. A result of -7, or any other code such as RESULT_CANCELED, leaves
     * QuestionIndex unchanged, so the same field is asked again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_A:

                // ExitEarly keeps the completion block from running after finish() has already
                // been called on an abandon path. ShowQuestionaire suppresses both the automatic
                // next question and completion, so the list can be shown instead.
                boolean ExitEarly = false;
                boolean ShowQuestionaire = false;

                Log.v("ResultCodeA", "A2:" + Integer.toString(resultCode));
                switch (resultCode) {
                    case -66:
                        ShowQuestionaire = true;
                        //enable picking of questions
                        Log.v("ResultCodeA", "Show questionaire: " + Boolean.toString(ShowQuestionaire));
                        break;
                    case -99:
                        // The index never goes below 0. Example: from index 3 a -99 result asks
                        // field 2 again, and from index 0 it asks field 0 again.
                        if (QuestionIndex > 0) QuestionIndex--;
                        if (QuestionIndex < 0) QuestionIndex = 0;
                        break;
                    case -55:
                        // finish without completing
                        QuestionIndex = fields.size();
                        Intent returnIntent = new Intent();
                        setResult(0, returnIntent);
                        finish();
                        ExitEarly = true;
                        break;
                    case -7:
                        break;
                    case RESULT_OK:

                        if (TheTemplateHeader.EnableFlow == 1)
                        {
                            //question flow
                            Log.v("QuestionFlow", "looking for next question");
                            // Flow rules are matched to the answered field by case-insensitive
                            // question ID. A default rule sets the target only if no target has
                            // been found yet. A rule whose answer text matches always overrides,
                            // and the last matching rule wins. Example: rules for Q1 are a default
                            // to Q5 and "yes" to Q3. With "Yes please" stored, the target becomes
                            // Q3.
                            String CurrentQuestionID = fields.get(QuestionIndex).GetID();
                            String NextQuestionID = "";
                            boolean FoundFlow = false;

                            for(clsQuestionFlow f2 : TheQuestionFlow)
                            {
                                Log.v("QuestionFlow", "--------");
                                Log.v("QuestionFlow", "Template:" + f2.FLOW_TEMPLATE);
                                Log.v("QuestionFlow", "Question:" + f2.FLOW_QUESTION);
                                Log.v("QuestionFlow", "Answer:" + f2.FLOW_ANSWER);
                                Log.v("QuestionFlow", "GOTO:" + f2.FLOW_ANSWERGOTO);
                                Log.v("QuestionFlow", "Default:" + Integer.toString(f2.FLOW_IsDefault));

                                if (f2.FLOW_QUESTION.toLowerCase().equals(CurrentQuestionID.toLowerCase()))
                                {
                                    Log.v("QuestionFlow", "matched");
                                    if (f2.FLOW_IsDefault == 1 && FoundFlow == false)
                                    {
                                        NextQuestionID = f2.FLOW_ANSWERGOTO;
                                        FoundFlow = true;
                                    }

                                    //check answers
                                    DB_Data db = new DB_Data(this);
                                    ArrayList<clsListObject> answers = db.GetListOfAnswers(newid.toString(), CurrentQuestionID);
                                    db.close();

                                    if (answers.size() > 0)
                                    {
                                        //get first answer match
                                        String TheAnswerText = answers.get(0).GetText();
                                        if (TheAnswerText.toLowerCase().contains(f2.FLOW_ANSWER.toLowerCase()))
                                        {
                                            //match
                                            NextQuestionID = f2.FLOW_ANSWERGOTO;
                                            FoundFlow = true;
                                        }
                                    }
                                }
                            }

                            // Without any matching rule, the flow behaves like a template with no
                            // flow and moves to the next field in order.
                            if (FoundFlow == false){
                                //proceed to next question in line
                                Log.v("QuestionFlow", "not found");
                                QuestionIndex++;
                            }
                            else{

                                //go to next question
                                Log.v("QuestionFlow", "found");
                                // Any target containing "end" in any letter case finishes with
                                // result 0. The record is not marked complete, because ExitEarly
                                // skips the completion block.
                                if (NextQuestionID.toLowerCase().contains("end"))
                                {
                                    //finish
                                    QuestionIndex = fields.size();
                                    Intent returnIntent2 = new Intent();
                                    setResult(0, returnIntent2);
                                    finish();
                                    ExitEarly = true;

                                }else {

                                    // Every field is scanned, and the last one whose ID equals the
                                    // target exactly wins; this comparison is case-sensitive,
                                    // unlike the rule match. If no field matches, QuestionIndex
                                    // keeps its value and the same field is asked again.
                                    Integer QuestionLoop = 0;
                                    while(QuestionLoop < fields.size())
                                    {
                                        //find field/question by ID and advance to this question
                                        clsTemplateFields tf = fields.get(QuestionLoop);
                                        if (tf.GetID().equals(NextQuestionID))
                                        {
                                            QuestionIndex = QuestionLoop;
                                            Log.v("QuestionFlow", "Next Question" + NextQuestionID + ". id:" + Integer.toString(QuestionLoop));
                                        }
                                        QuestionLoop++;
                                    }
                                }
                            }
                        }
                        else {
                            // Without flow, a successful answer always advances to the next field
                            // in sorted order.
                            QuestionIndex++;
                        }


                        break;
                }
                // fields is assigned by StartQuestioning or when saved state is restored. If neither
                // ran in this instance, the user is shown a message and no further question is asked.
                if (fields == null)
                {
                    Toast.makeText(getBaseContext(), "A rotational error has occured", Toast.LENGTH_LONG).show();
                    return;
                }

                // A field is asked only while the index is inside the list, so the -55 path and
                // the end of the list skip this step.
                if (QuestionIndex < fields.size() && ShowQuestionaire == false) AskQuestion(fields.get(QuestionIndex));


                // The record completes only when the index lands exactly on fields.size().
                // Example: with 4 fields, RESULT_OK on index 3 gives 4, so the header is marked
                // complete and the caller receives RESULT_OK.
                if (QuestionIndex == fields.size() && ExitEarly == false && ShowQuestionaire == false)
                {
                    // save
                    DB_Data db = new DB_Data(thiscontext);
                    db.MarkHeaderAsComplete(newid.toString());
                    db.close();
                    SaveType = eSaveType.None;

                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

                if (ShowQuestionaire == true)
                {
                    Log.v("Showing", "Questionaire");
                    // The list is built for the current template and record, so list taps save
                    // into the same record as the guided questions.
                    ListQuestions(this.TemplateID, newid.toString());
                }
                break;

            case REQUEST_CODE_B:
                // The position is reset to 0 even if the chooser was cancelled. In that case
                // nothing is asked and the activity keeps showing its layout.
                QuestionIndex = 0;
                if (resultCode == RESULT_OK && intent != null) {

                    String RelatedDataEntityID = intent.getStringExtra("ENTITYID");

                    // save entity id
                    DB_Data db = new DB_Data(this);
                    // Links the chosen data entity to the record header before the first field is
                    // asked.
                    db.SetRelatedItemID(newid.toString(), RelatedDataEntityID);
                    db.close();

                    if(QuestionIndex < fields.size()) AskQuestion(fields.get(QuestionIndex));
                }
                break;

        }
    }

    /**
     * Turns the screen into a question picker for the given template and record. It retitles the
     * layout, marks which fields already have a value, adds an Attach File row, and adds a
     * FINALISE row only when every mandatory field has a value. Tapping a row launches the same
     * capture screens as AskQuestion, reporting back under REQUEST_CODE_A.
     */
    public void ListQuestions(final String tID, final String rID)
    {
        //lets show the questions

        TextView lblTemplateName = (TextView) findViewById(R.id.lblCaptureDataIndependantTitle1);
        lblTemplateName.setText("View Questions");

        // hide the right button, as we dont need it.
        Button btnRightButton = (Button) findViewById(R.id.btnCaptureDataIndependantNew1);
        // The right-hand button is hidden while the question list is shown.
        btnRightButton.setVisibility(View.INVISIBLE);

        TextView lblTaskDescription = (TextView) findViewById(R.id.textView2_1);
        lblTaskDescription.setText("Tap a question from the list");

        DB_Templates dbt = new DB_Templates(thiscontext);

        // The field list is loaded fresh from the database and is separate from the fields list.
        // Rows appended below change only this list.
        final ArrayList<clsTemplateFields> field = dbt.GetTemplateDetail(tID.toString());

        boolean MandatoryQuestionsRemain = false;

        //Check if we are missing any mandatory data
        DB_Data db = new DB_Data(thiscontext);
        for(clsTemplateFields c : field)
        {
            // _bHasValue is stored on each row for the adapter. A mandatory field without a value
            // blocks the FINALISE row from being added.
            c._bHasValue = db.HasDataValueForRFID(rID, c.GetID());
            if (c._bHasValue == false && c.GetIsMandatoryB() == true) MandatoryQuestionsRemain = true;
        }
        db.close();
        //End mandatory check

        dbt.close();

        //Add attach file option
        field.add(new clsTemplateFields("-2", "Attach File", -98));

        //Add Save option
        if (MandatoryQuestionsRemain == false) field.add(new clsTemplateFields("-1", "FINALISE QUESTION"));

        QuestionaireAdapter proj = new QuestionaireAdapter(this, field, R.layout.layout_questionaire);

        final ListView listView1 = (ListView)findViewById(R.id.lvUnUploadedData1);
        listView1.setAdapter(proj);

        // The listener's branches mirror AskQuestion's type dispatch. The difference is that the
        // -99 row completes the record and closes the activity immediately.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id)
            {
                // The row object comes from the adapter at the tapped position, so the appended
                // attach and finalise rows are handled like fields.
                clsTemplateFields template = (clsTemplateFields)listView1.getItemAtPosition(i);

                // For a question row, the tapped position becomes QuestionIndex. The next
                // REQUEST_CODE_A result then continues from this position.
                if (i < fields.size()) QuestionIndex = i;

                // Appended rows sit past the end of fields, so tapping them leaves QuestionIndex
                // at its previous value.
                Log.v("fieldtype", Integer.toString(template.GetType()));
                if (template.GetType() == 3) {
                    // multi-media
                    Intent intent = new Intent(thiscontext, ActivityCaptureImage.class);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", template.GetID());
                    intent.putExtra("TemplateID", tID);
                    intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                    intent.putExtra("DialogOpen", false);
                    intent.putExtra("DISPLAYTEXT", template.GetName());
                    intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", template.GetHasNotesB());
                    intent.putExtra("TYPE", template.GetType());
                    intent.putExtra("FIELDSIZE", template.GetFieldSize());
                    intent.putExtra("HEADERID", tID);
                    intent.putExtra("LOOKUPID", template.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());

                    Integer x = 500;
                    Integer y = 500;
                    if (template.GetImageDimensionX() > 500) x = template.GetImageDimensionX();
                    if (template.GetImageDimensionY() > 500) y = template.GetImageDimensionY();

                    intent.putExtra("IMAGE_DIMENSION_X", x);
                    intent.putExtra("IMAGE_DIMENSION_Y", y);
                    if (SaveType == eSaveType.Update)
                    {
                        intent.putExtra("ISNEW", false);
                    }
                    else
                    {
                        intent.putExtra("ISNEW", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_A);
                } else if (template.GetType() == 5)
                {
                    AskSignatoryQuestion(template);
                }
                else if (template.GetType() == -99)
                {
                    // save
                    DB_Data db = new DB_Data(thiscontext);
                    // Finalising from the list marks the header complete, returns RESULT_OK and
                    // finishes, without going through onActivityResult.
                    db.MarkHeaderAsComplete(newid.toString());
                    db.close();
                    SaveType = eSaveType.None;
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                else if (template.GetType() == -98)
                {
                    //attach file
                    Intent intent = new Intent(thiscontext, Activity_Choose_File.class);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", template.GetID());
                    intent.putExtra("TemplateID", tID);
                    intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                    intent.putExtra("DialogOpen", false);
                    intent.putExtra("DISPLAYTEXT", template.GetName());
                    intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", template.GetHasNotesB());
                    intent.putExtra("TYPE", template.GetType());
                    intent.putExtra("FIELDSIZE", template.GetFieldSize());
                    intent.putExtra("HEADERID", tID);
                    intent.putExtra("LOOKUPID", template.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());

                    // As in AskQuestion, the file chooser gets fixed 50 by 50 dimensions.
                    Integer x = 50;
                    Integer y = 50;

                    intent.putExtra("IMAGE_DIMENSION_X", x);
                    intent.putExtra("IMAGE_DIMENSION_Y", y);
                    if (SaveType == eSaveType.Update)
                    {
                        intent.putExtra("ISNEW", false);
                    }
                    else
                    {
                        intent.putExtra("ISNEW", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_A);
                }  else if (template.GetType() == 16){

                    // multiple choice; "scale" in the rules, in any letter case, opens the scale screen
                    Class actClass = ActivityMultiChoice.class;
                    if (template.TextRules != null && template.TextRules.toLowerCase().contains("scale")) actClass = ActivityMultiChoiceScaleSelect.class;
                    Intent intent = new Intent(thiscontext, actClass);
                    intent.putExtra("RecordID", newid.toString());
                    intent.putExtra("FieldID", template.GetID());
                    intent.putExtra("TemplateID", tID);
                    intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                    intent.putExtra("DialogOpen", false);
                    intent.putExtra("DISPLAYTEXT", template.GetName());
                    intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", template.GetHasNotesB());
                    intent.putExtra("TYPE", template.GetType());
                    intent.putExtra("FIELDSIZE", template.GetFieldSize());
                    intent.putExtra("HEADERID", tID);
                    intent.putExtra("LOOKUPID", template.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());
                    // TextRules is passed as-is here, so a null value reaches the multiple-choice
                    // screen, unlike the empty-string handling in the OCR and form branches.
                    intent.putExtra("TEXTRULES", template.TextRules);


                    Integer x = 500;
                    Integer y = 500;
                    if (template.GetImageDimensionX() > 500) x = template.GetImageDimensionX();
                    if (template.GetImageDimensionY() > 500) y = template.GetImageDimensionY();

                    intent.putExtra("IMAGE_DIMENSION_X", x);
                    intent.putExtra("IMAGE_DIMENSION_Y", y);
                    if (SaveType == eSaveType.Update)
                    {
                        intent.putExtra("ISNEW", false);
                    }
                    else
                    {
                        intent.putExtra("ISNEW", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_A);


                }
                else if (template.GetType() == 15)
                {
                    // barcode
                    Intent intent;

                    if(template.GetAllowMultiple() == 1)
                    {
                        intent = new Intent(thiscontext, ActivityBarCodeScan_MultipleA.class);
                    }
                    else {

                        intent = new Intent(thiscontext, ActivityBarCodeScan.class);
                    }

                    intent.putExtra("TemplateID", tID);
                    // The barcode, OCR and form branches pass rID, while the others pass newid.
                    // Both refer to the same record, because ListQuestions is called with
                    // newid.toString().
                    intent.putExtra("RecordID", rID);
                    intent.putExtra("FieldID", template.GetID());
                    intent.putExtra("DISPLAYTEXT", template.GetName());
                    intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", template.GetHasNotesB());
                    intent.putExtra("TYPE", template.GetType());
                    intent.putExtra("FIELDSIZE", template.GetFieldSize());
                    intent.putExtra("HEADERID", tID);
                    intent.putExtra("LOOKUPID", template.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());
                    intent.putExtra("ISNEW", true);

                    startActivityForResult(intent, REQUEST_CODE_A);
                } else {

                    // text - standard or OCR?

                    Log.v("OCR", Integer.toString(template.AllowOCR));

                    // As in AskQuestion, AllowOCR set to 1 sends any remaining type to the OCR
                    // screen before the type 4 check.
                    if (template.AllowOCR == 1)
                    {
                        // ocr
                        Intent intent = new Intent(thiscontext, AcitivityCaptureOCR.class);
                        intent.putExtra("RecordID", rID);
                        intent.putExtra("FieldID", template.GetID());
                        intent.putExtra("TemplateID", tID);
                        intent.putExtra("ThisFileName", UUID.randomUUID().toString() + ".enc");
                        intent.putExtra("DialogOpen", false);
                        intent.putExtra("DISPLAYTEXT", template.GetName());
                        intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                        intent.putExtra("HASNOTES", template.GetHasNotesB());
                        intent.putExtra("TYPE", template.GetType());
                        intent.putExtra("FIELDSIZE", template.GetFieldSize());
                        intent.putExtra("HEADERID", tID);
                        intent.putExtra("LOOKUPID", template.GetLookupID());
                        intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                        intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                        intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());

                        if (template.TextRules != null)
                        {
                            intent.putExtra("TEXTRULES", template.TextRules);
                        }
                        else{
                            intent.putExtra("TEXTRULES", "");
                        }

                        if (template.TextFormat != null)
                        {
                            intent.putExtra("TEXTFORMAT", template.TextFormat);
                        }
                        else{
                            intent.putExtra("TEXTFORMAT", "");
                        }

                        Integer x = 500;
                        Integer y = 500;
                        if (template.GetImageDimensionX() > 500) x = template.GetImageDimensionX();
                        if (template.GetImageDimensionY() > 500) y = template.GetImageDimensionY();
                        intent.putExtra("IMAGE_DIMENSION_X", x);
                        intent.putExtra("IMAGE_DIMENSION_Y", y);
                        if (SaveType == eSaveType.Update)
                        {
                            intent.putExtra("ISNEW", false);
                        }
                        else
                        {
                            intent.putExtra("ISNEW", true);
                        }
                        startActivityForResult(intent, REQUEST_CODE_A);
                    } else {
                        // standard keyboard

                        if (template.GetType() == 4)
                        {
                            //accounting


                            Class actClass = ActivityCaptureForm.class;
                            // The case-insensitive "accounting" match selects the accounting form,
                            // exactly as in AskQuestion.
                            if(template.TextFormat.toLowerCase().equals("accounting")){
                                actClass = ActivityCaptureFormAccounting.class;
                            }

                            // The intent is built from the tapped row's view context rather than
                            // thiscontext, and the result still comes back to this activity under
                            // REQUEST_CODE_A.
                            Intent intent = new Intent(v.getContext(), actClass);
                            intent.putExtra("RecordID", rID);
                            intent.putExtra("FieldID", template.GetID());
                            intent.putExtra("TemplateID", tID);
                            intent.putExtra("DISPLAYTEXT", template.GetName());
                            intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                            intent.putExtra("HASNOTES", template.GetHasNotesB());
                            intent.putExtra("TYPE", template.GetType());
                            intent.putExtra("FIELDSIZE", template.GetFieldSize());
                            intent.putExtra("HEADERID", tID);
                            intent.putExtra("LOOKUPID", template.GetLookupID());
                            intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                            intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                            intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());
                            intent.putExtra("ISNEW", true);

                            if (template.TextRules != null)
                            {
                                intent.putExtra("TEXTRULES", template.TextRules);
                            }
                            else{
                                intent.putExtra("TEXTRULES", "");
                            }

                            if (template.TextFormat != null)
                            {
                                intent.putExtra("TEXTFORMAT", template.TextFormat);
                            }
                            else{
                                intent.putExtra("TEXTFORMAT", "");
                            }

                            startActivityForResult(intent, REQUEST_CODE_A);

                        }
                        else {
                            Intent intent = new Intent(v.getContext(), ActivityCaptureForm.class);
                            intent.putExtra("RecordID", rID);
                            intent.putExtra("FieldID", template.GetID());
                            intent.putExtra("TemplateID", tID);
                            intent.putExtra("DISPLAYTEXT", template.GetName());
                            intent.putExtra("ISMANDATORY", template.GetIsMandatoryB());
                            intent.putExtra("HASNOTES", template.GetHasNotesB());
                            intent.putExtra("TYPE", template.GetType());
                            intent.putExtra("FIELDSIZE", template.GetFieldSize());
                            intent.putExtra("HEADERID", tID);
                            intent.putExtra("LOOKUPID", template.GetLookupID());
                            intent.putExtra("ALLOWMULTIPLE", template.GetAllowMultiple());
                            intent.putExtra("ALLOWNUMERICANSWER", template.GetAllowNumericQuestion());
                            intent.putExtra("NUMERICQUESTION", template.GetNumericQuestion());
                            intent.putExtra("ISNEW", true);

                            if (template.TextRules != null)
                            {
                                intent.putExtra("TEXTRULES", template.TextRules);
                            }
                            else{
                                intent.putExtra("TEXTRULES", "");
                            }

                            if (template.TextFormat != null)
                            {
                                intent.putExtra("TEXTFORMAT", template.TextFormat);
                            }
                            else{
                                intent.putExtra("TEXTFORMAT", "");
                            }

                            startActivityForResult(intent, REQUEST_CODE_A);
                        }


                    }
                }
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // newid is written only once it has been set. Without the "newid" key, onCreate ignores
        // saved state and starts a fresh StartQuestioning run.
        if (newid != null) outState.putString("newid", newid.toString());
        // The index is saved even when newid is null, but onCreate reads it back only when "newid"
        // is present.
        outState.putInt("questionindex", QuestionIndex);
        // The enum's name is stored so that onCreate can rebuild the constant with
        // eSaveType.valueOf.
        outState.putString("savetypestate", SaveType.name());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank_capture, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here, and no action is taken for it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
