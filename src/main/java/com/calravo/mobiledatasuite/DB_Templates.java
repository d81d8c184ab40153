package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Owns the database opened under the name from R.string.DBName at schema version 1, and the
 * TemplateHeader and TemplateField tables inside it; methods without a database parameter open one
 * themselves through the helper.
 */
public class DB_Templates extends SQLiteOpenHelper {

    /**
     * Tag for the verbose lines written by the private Log helper.
     */
    private static final String LogEntry = "DB_Template";
    private String TEMPLATEHEADER_DB = "TemplateHeader";
    private String TEMPLATEHEADER_ID = "Template_ID";
    private String TEMPLATEHEADER_NAME = "Template_Name";
    private String TEMPLATEHEADER_ISACTIVE = "Template_IsActive";
    private String TEMPLATEHEADER_COMPANYID = "Template_CompanyID";
    private String TEMPLATEHEADER_TYPE = "Template_Type";
    private String TemplateHEADER_ENABLEFLOW = "Template_Enable_Flow";
    private String TEMPLATESUBJECT_TYPE = "Template_SubjectType_ID";
    private String TEMPLATEHEADER_AUTOFINALIZE = "Template_AutoFinalize";
    private String TEMPLATEHEADER_ALLOWADHOC = "Template_AllowAdhoc";

    /**
     * Names for the field table, which holds one row per template field; TemplateHeader_ID stores
     * the owning header's Template_ID, and every list query selects a template's fields by it.
     */
    private String TEMPLATEDETAIL_DB = "TemplateField";
    private String TEMPLATEDETAIL_ID = "TemplateField_ID";
    private String TEMPLATEDETAIL_DISPLAYTEXT = "TemplateField_DisplayText";
    private String TEMPLATEDETAIL_ISACTIVE = "TemplateField_IsActive";
    private String TEMPLATEDETAIL_ISMANDATORY = "TemplateField_IsMandatory";
    private String TEMPLATEDETAIL_HASNOTES = "TemplateField_HasNotes";
    private String TEMPLATEDETAIL_TYPE = "TemplateField_Types";
    private String TEMPLATEDETAIL_FIELDSIZE = "TemplateField_FieldSize";
    private String TEMPLATEDETAIL_HEADERID = "TemplateHeader_ID";
    private String TEMPLATEDETAIL_LOOKUPID = "TemplateLookup_ID";
    private String TEMPLATEDETAIL_SEQ = "Template_Sequence";
    private String TEMPLATEDETAIL_IMG_X = "Template_Image_X";
    private String TEMPLATEDETAIL_IMG_Y = "Template_Image_Y";
    private String TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS = "TemplateField_AllowMultiple";
    private String TEMPLATEDETAIL_HASCONDITION = "TemplateField_HasCondition";
    private String TEMPLATEDETAIL_CONDITIONOPERAND = "TemplateField_ConditionOperand";
    private String TEMPLATEDETAIL_CONDITIONVALUE = "TemplateField_ConditionValue";
    private String TEMPLATEDETAIL_FIELDVERSION = "TemplateField_FieldVersion";
    private String TEMPLATEDETAIL_ALLOWNUMERICANSWER = "TemplateField_AllowNumericAnswer";
    private String TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER = "RememberAnswer";
    private String TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER = "RememberNoteAnswer";
    private String TEMPLATEDETAIL_ALLOWOCR = "AllowOCR";
    private String TEMPLATEDETAIL_TEXTFORMAT = "TextFormat";
    private String TEMPLATEDETAIL_TEXTRULES = "TextRules";
    private String TEMPLATEDETAIL_NOTEQUESTION = "NoteQuestion";
    private String TEMPLATEDETAIL_DEFAULTDISPLAYFIELD = "DefaultDisplayField";
    private String TEMPLATEDETAIL_NUMERICQUESTION = "TemplateField_NumericQuestion";

    /**
     * Passed to SQLiteOpenHelper; onUpgrade runs only when this number is raised above the version
     * stored in the database file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Column types use SQLite type names, so varchar columns get text affinity, int columns get
     * integer affinity, and bool, which SQLite does not recognise, gets numeric affinity. The
     * if-not-exists form lets Create run on every call without failing when the table is already
     * there.
     */
    private final String DATABASE_CREATE_HEADER_TABLE =
            "create table if not exists " + TEMPLATEHEADER_DB + "(" +
                    TEMPLATEHEADER_ID + " varchar, " +
                    TEMPLATEHEADER_NAME + " varchar, " +
                    TEMPLATEHEADER_ISACTIVE + " bool, " +
                    TEMPLATEHEADER_COMPANYID + " varchar, " +
                    TEMPLATEHEADER_TYPE + " int, " +
                    TEMPLATESUBJECT_TYPE + " varchar, " +
                    TEMPLATEHEADER_AUTOFINALIZE + " int, " +
                    TEMPLATEHEADER_ALLOWADHOC + " int, " +
                    TemplateHEADER_ENABLEFLOW + " int " +
                    ");";

    /**
     * Same pattern for the field table. TemplateField_Types is declared varchar while the writers
     * put an unquoted integer there; text affinity stores such a value as text, so 3 is kept as
     * "3", and getInt in GetDetailFromCursor reads it back as 3.
     */
    private final String DATABASE_CREATE_DETAIL_TABLE =
            "create table if not exists " + TEMPLATEDETAIL_DB + "(" +
                    TEMPLATEDETAIL_ID + " varchar," +
                    TEMPLATEDETAIL_DISPLAYTEXT + " varchar," +
                    TEMPLATEDETAIL_ISACTIVE + " bool," +
                    TEMPLATEDETAIL_ISMANDATORY + " bool," +
                    TEMPLATEDETAIL_HASNOTES + " bool," +
                    TEMPLATEDETAIL_TYPE + " varchar," +
                    TEMPLATEDETAIL_FIELDSIZE + " int," +
                    TEMPLATEDETAIL_HEADERID + " varchar," +
                    TEMPLATEDETAIL_LOOKUPID + " varchar, " +
                    TEMPLATEDETAIL_SEQ + " int, " +
                    TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS + " int, " +
                    TEMPLATEDETAIL_HASCONDITION + " int, " +
                    TEMPLATEDETAIL_CONDITIONOPERAND + " varchar, " +
                    TEMPLATEDETAIL_CONDITIONVALUE + " varchar, " +
                    TEMPLATEDETAIL_IMG_X + " int, " +
                    TEMPLATEDETAIL_IMG_Y + " int, " +
                    TEMPLATEDETAIL_FIELDVERSION + " int, " +
                    TEMPLATEDETAIL_ALLOWNUMERICANSWER + " int, " +
                    TEMPLATEDETAIL_NUMERICQUESTION +" varchar, "+
                    TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER + " int, " +
                    TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER + " int, " +
                    TEMPLATEDETAIL_ALLOWOCR + " int, " +
                    TEMPLATEDETAIL_TEXTFORMAT + " varchar, " +
                    TEMPLATEDETAIL_TEXTRULES + " varchar, " +
                    TEMPLATEDETAIL_NOTEQUESTION +" varchar, "+
                    TEMPLATEDETAIL_DEFAULTDISPLAYFIELD +" int "+
                    ");";

    /**
     * Opens no database yet: SQLiteOpenHelper waits for the first getReadableDatabase or
     * getWritableDatabase call, which also triggers onCreate when the file has no schema version.
     * The context is kept so that CaptureTemplateData can build DB_Company and DB_Lookup with it.
     */
    public DB_Templates(Context context) {
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Set once in the constructor and read only in CaptureTemplateData to construct the sibling
     * helpers.
     */
    private Context mContext;

    /**
     * Uses the full android.util.Log name because the short name Log is this method when called
     * with parentheses; followed by a dot, as in onUpgrade, it still means the imported class.
     */
    private void Log(String LogMessage) {
        android.util.Log.v(LogEntry, LogMessage);
    }

    public void VerifyIntegrity (SQLiteDatabase db) {
        ArrayList<clsDBFieldHandler> oDBFields = new ArrayList<clsDBFieldHandler>();

        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_ID, TEMPLATEHEADER_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_NAME, TEMPLATEHEADER_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_ISACTIVE, TEMPLATEHEADER_DB, "bool",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_COMPANYID, TEMPLATEHEADER_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_TYPE, TEMPLATEHEADER_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATESUBJECT_TYPE, TEMPLATEHEADER_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_AUTOFINALIZE, TEMPLATEHEADER_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEHEADER_ALLOWADHOC, TEMPLATEHEADER_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TemplateHEADER_ENABLEFLOW, TEMPLATEHEADER_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));

        // The header columns are checked first; the list is then cleared and reused, so the detail
        // pass below sees only detail entries.
        PRAGMATABLE(oDBFields, TEMPLATEHEADER_DB, db);
        oDBFields.clear();

        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_ID, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_DISPLAYTEXT, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_ISACTIVE, TEMPLATEDETAIL_DB, "bool",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_ISMANDATORY, TEMPLATEDETAIL_DB, "bool",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_HASNOTES, TEMPLATEDETAIL_DB, "bool",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_TYPE, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_FIELDSIZE, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_HEADERID, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_LOOKUPID, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_SEQ, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_HASCONDITION, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_CONDITIONOPERAND, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_CONDITIONVALUE, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_IMG_X, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_IMG_Y, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_FIELDVERSION, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_ALLOWNUMERICANSWER, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_NUMERICQUESTION, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_ALLOWOCR, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_TEXTFORMAT, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_TEXTRULES, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_NOTEQUESTION, TEMPLATEDETAIL_DB, "varchar",
                clsDBFieldHandler.eDBFunc.ADD, 1));
        oDBFields.add(new clsDBFieldHandler(TEMPLATEDETAIL_DEFAULTDISPLAYFIELD, TEMPLATEDETAIL_DB, "int",
                clsDBFieldHandler.eDBFunc.ADD, 1));

        // Same check for TemplateField with the detail list built just above.
        PRAGMATABLE(oDBFields, TEMPLATEDETAIL_DB, db);
        oDBFields.clear();

    }

    // Adds every listed field that the table does not have yet
    public void PRAGMATABLE (ArrayList<clsDBFieldHandler> oDBFields ,String _TableName, SQLiteDatabase db) {
        String query = "PRAGMA table_info(" + _TableName + ")";
        Boolean bFound;

        // One cursor serves the whole list: for each wanted field it is moved back to the first
        // row and scanned again.
        Cursor c = db.rawQuery(query, null);
        if (c.getCount() > 0) {
            // The cost is fields times columns; for example, 9 header fields checked against 9
            // existing columns make 81 name comparisons.
            for (clsDBFieldHandler oField : oDBFields) {
                bFound = false;
                c.moveToFirst();
                int columnIdx;
                while (c.isAfterLast() == false) {
                    columnIdx = c.getColumnIndex("name");
                    String CurrentField = c.getString(columnIdx);
                    // Names are compared in lower case because SQLite column names are
                    // case-insensitive, so Template_ID and template_id count as the same column
                    // and no second add is attempted.
                    if (oField.FieldName.toLowerCase().equals(CurrentField.toLowerCase())) {
                        bFound = true;
                    }
                    c.moveToNext();
                }
                // Checked only after the full scan, so one match anywhere in the column list
                // suppresses the statement for that field.
                if (bFound == false) {
                    db.execSQL(oField.GenerateScript());
                }
            }
            c.close();
        }
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction the first time a file without a
     * schema version is opened; it delegates to Create so that the first-open path and later
     * explicit calls build the same tables and columns.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Create(database);
    }

    /**
     * Uses DB_Provisioner's class name as the log tag. Calls onCreate, so the if-not-exists
     * creation and the column check run again on the existing tables, which are kept while missing
     * columns are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    public void Create (SQLiteDatabase database) {
        Log("Create TEMPLATE Tables");
        database.execSQL(DATABASE_CREATE_HEADER_TABLE);
        database.execSQL(DATABASE_CREATE_DETAIL_TABLE);

        VerifyIntegrity(database);
    }

    /**
     * Overload that opens the database through the helper; getReadableDatabase normally returns
     * the same writable instance getWritableDatabase would, so the DDL in Create can run on it.
     */
    public void Create () {
        SQLiteDatabase database = this.getReadableDatabase();
        Create(database);
    }

    /**
     * Drops both tables and builds them again, empty and with all current columns. DROP TABLE
     * without IF EXISTS throws when a table is missing; the steps are not in a transaction, so a
     * failure on the header drop leaves the field table dropped and Create not run.
     */
    public void RecreateDatabase () {
        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL("DROP TABLE " + TEMPLATEDETAIL_DB);
        database.execSQL("DROP TABLE " + TEMPLATEHEADER_DB);
        Create(database);
    }

    /**
     * Deletes every row from both tables but keeps the tables and their columns; field rows go
     * first, then header rows.
     */
    public void ClearRegData (SQLiteDatabase database) {
        // execSQL runs a single statement, so each table is cleared separately
        String query = "DELETE FROM " + TEMPLATEDETAIL_DB + ";";
        database.execSQL(query);
        query = "DELETE FROM " + TEMPLATEHEADER_DB;

        database.execSQL(query);
        Log("CLEAR TEMPLATE data");
    }

    /**
     * Opens the database and clears both tables through the overload above.
     */
    public void ClearRegData() {
        SQLiteDatabase database = this.getReadableDatabase();
        ClearRegData (database);
    }

    /**
     * Sets Template_IsActive to 0 on every header row, which hides all templates from the header
     * Get methods until a capture writes 1 again.
     */
    public void MarkALLTemplateHeadersInActive () {
        String query;
        query = "UPDATE " + TEMPLATEHEADER_DB + " SET " + TEMPLATEHEADER_ISACTIVE + " = 0";

        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query);
    }

    /**
     * Sets the active flag on every field row with this TemplateField_ID, whatever header it
     * belongs to; String.valueOf turns a null id into the text "null", which is then matched
     * literally.
     */
    public void MarkSpecifiedFieldActive (String TemplateFieldID) {
        String query;
        query = "UPDATE " + TEMPLATEDETAIL_DB + " SET " + TEMPLATEDETAIL_ISACTIVE + " = 1 WHERE " +
                TEMPLATEDETAIL_ID + "=?";

        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query, new Object[]{String.valueOf(TemplateFieldID)});
    }

    /**
     * Clears the active flag on every field row of every template.
     */
    public void MarkALLFieldsInActive () {
        String query;
        query = "UPDATE " + TEMPLATEDETAIL_DB + " SET " + TEMPLATEDETAIL_ISACTIVE + " = 0";
        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query);
    }

    /**
     * Clears the active flag on all fields of one template; CaptureTemplateData calls it before
     * writing that template's fields, so only fields present in the download are set active again.
     */
    public void MarkFieldsAsInactive (String TemplateHeaderID) {
        String query;
        query = "UPDATE " + TEMPLATEDETAIL_DB + " SET " + TEMPLATEDETAIL_ISACTIVE + " = 0 WHERE " +
                TEMPLATEDETAIL_HEADERID + " =?";

        SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query, new Object[]{String.valueOf(TemplateHeaderID)});
    }

    /**
     * Reports whether any field row with this id exists, active or not. The query is distinct over
     * id and active flag, so two rows with the same id still count as found.
     */
    public boolean CheckIfDetailExists (String TemplateFieldID) {
        boolean bExists = false;
        String[] columns = {TEMPLATEDETAIL_ID, TEMPLATEDETAIL_ISACTIVE};
        String filter = TEMPLATEDETAIL_ID + " = ?";
        String[] filterArgs = {String.valueOf(TemplateFieldID)};

        Log("Checking if TEMPLATE Detail exists: " + TemplateFieldID);
        SQLiteDatabase database = this.getReadableDatabase();
        // The trailing nulls mean no grouping, no having clause, no ordering and no limit.
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, null, null);
        if (c.getCount() > 0){
            bExists = true;
        }
        if (bExists) {
            if (c != null) {
                c.close();
            }
            Log("TEMPLATE Detail entry found");
            return true;
        } else {
            if (c != null) {
                c.close();
            }
            Log("TEMPLATE Detail entry not found");
            return false;
        }
    }

    /**
     * Returns true only when the first matching row stores exactly 1 in DefaultDisplayField; a
     * missing row, a NULL or any other number gives false. The value is written with bindDouble,
     * and the column's integer affinity stores 1.0 as the integer 1, so the comparison with 1
     * holds.
     */
    public boolean CheckIfThisFieldSavesMainDisplayRecord (String TemplateFieldID) {
        String[] columns = {TEMPLATEDETAIL_ID, TEMPLATEDETAIL_DEFAULTDISPLAYFIELD};
        String filter = TEMPLATEDETAIL_ID + " = ?";
        String[] filterArgs = {String.valueOf(TemplateFieldID)};

        Log("Checking if TEMPLATE Detail exists: " + TemplateFieldID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, null, null);
        Boolean bVal = false;
        if (c.getCount() > 0) {
            c.moveToFirst();
            if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_DEFAULTDISPLAYFIELD))) {
                int iVal = c.getInt(c.getColumnIndex(TEMPLATEDETAIL_DEFAULTDISPLAYFIELD));
                if (iVal == 1){
                    bVal = true;
                }
            }
            c.close();
        } else {
            c.close();
        }
        return bVal;
    }

    /**
     * Returns true only when RememberNoteAnswer is stored as 1 on the first matching row. It does
     * not fall back to RememberAnswer as GetDetailFromCursor does, so a NULL note flag reads as
     * false here even when RememberAnswer is 1.
     */
    public boolean CheckIfRememberNoteEnabled (String TemplateFieldID) {
        boolean bExists = false;
        String[] columns = {TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER, TEMPLATEDETAIL_ISACTIVE};
        String filter = TEMPLATEDETAIL_ID + " = ?";
        String[] filterArgs = {String.valueOf(TemplateFieldID)};

        Log("Checking if TEMPLATE Detail exists: " + TemplateFieldID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, null, null);
        if (c.getCount() > 0){
            c.moveToFirst();
            if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER))) {
                int RememberValue = c.getInt(c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER));
                if (RememberValue == 1) {
                    bExists = true;
                } else {
                    bExists = false;
                }
            } else {
                bExists = false;
            }
        }
        c.close();
        return bExists;
    }

    /**
     * Same check for RememberAnswer: 1 gives true, while NULL, 0, any other number or no matching
     * row gives false.
     */
    public boolean CheckIfRememberEnabled (String TemplateFieldID) {
        boolean bExists = false;
        String[] columns = {TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER, TEMPLATEDETAIL_ISACTIVE};
        String filter = TEMPLATEDETAIL_ID + " = ?";
        String[] filterArgs = {String.valueOf(TemplateFieldID)};

        Log("Checking if TEMPLATE Detail exists: " + TemplateFieldID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, null, null);
        if (c.getCount() > 0){
            c.moveToFirst();
            if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER))) {
                int RememberValue = c.getInt(c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER));
                if (RememberValue == 1) {
                    bExists = true;
                } else {
                    bExists = false;
                }
            } else {
                bExists = false;
            }
        }
        c.close();
        return bExists;
    }

    /**
     * Reports whether any header row with this id exists, active or not; CaptureTEMPLATEHeader
     * uses it to choose between an update and an insert.
     */
    public boolean CheckIfHeaderExists (String TemplateHeaderID) {
        boolean bExists = false;
        String[] columns = {TEMPLATEHEADER_ID, TEMPLATEHEADER_NAME, TEMPLATEHEADER_ISACTIVE};
        String filter = TEMPLATEHEADER_ID + " = ?";
        String[] filterArgs = {String.valueOf(TemplateHeaderID)};

        Log("Checking if TEMPLATE Header: " + TemplateHeaderID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEHEADER_DB, columns, filter, filterArgs, null, null, null, null);
        if (c.getCount() > 0){
            bExists = true;
        }
        if (bExists) {
            if (c != null) {
                c.close();
            }
            Log("TEMPLATE Header entry found");
            return true;
        } else {
            if (c != null) {
                c.close();
            }
            Log("TEMPLATE Header entry not found");
            return false;
        }
    }

    /**
     * Inserts one header row. The four strings are bound to the placeholders in order (1 id, 2
     * name, 3 company id, 4 subject type id); the five Integer values go into the SQL as literals
     * through toString, so a null one throws before compiling, and the catch only logs it.
     */
    public void InsertTEMPLATEHeadersData (
            String Header_ID,
            String Header_Name,
            Integer Header_IsActive,
            String Header_CompanyID,
            Integer Header_Type,
            String Header_Subject_Type_ID,
            Integer Allow_Adhoc,
            Integer AutoFinalize,
            Integer Enable_Flow) {
        try {
            String query;
            SQLiteDatabase database = this.getWritableDatabase();

            // Column order and value order must stay aligned: AllowAdhoc comes before AutoFinalize
            // in both lists here, the reverse of the create statement.
            query = "INSERT INTO " + TEMPLATEHEADER_DB +
                    " (" +
                    TEMPLATEHEADER_ID + ", " +
                    TEMPLATEHEADER_NAME + ", " +
                    TEMPLATEHEADER_ISACTIVE + ", " +
                    TEMPLATEHEADER_COMPANYID + ", " +
                    TEMPLATEHEADER_TYPE + ", " +
                    TEMPLATESUBJECT_TYPE + ", " +
                    TEMPLATEHEADER_ALLOWADHOC + ", " +
                    TEMPLATEHEADER_AUTOFINALIZE + ", " +
                    TemplateHEADER_ENABLEFLOW + ") " +
                    "values (" +
                    "?" + ", " +
                    "?" + ", " +
                    Header_IsActive.toString() + ", " +
                    "?" + "," +
                    Header_Type.toString() + ", " +
                    "?" + "," +
                    Allow_Adhoc.toString() + "," +
                    AutoFinalize.toString() + "," +
                    Enable_Flow.toString() +
                    ")";

            SQLiteStatement s = database.compileStatement(query);
            s.clearBindings();
            // String.valueOf stores a null id, company or subject type as the text "null" instead
            // of throwing. The name is bound directly, and bindString rejects null, so a null name
            // ends in the catch with no row inserted.
            s.bindString(1, String.valueOf(Header_ID));
            s.bindString(2,Header_Name);
            s.bindString(3, String.valueOf(Header_CompanyID));
            s.bindString(4, String.valueOf(Header_Subject_Type_ID));
            // The new row id returned here is discarded. Nothing in this method checks for an
            // existing row, so duplicates are avoided only by callers that check first, as
            // CaptureTEMPLATEHeader does.
            s.executeInsert();
            s.close();
        } catch (Exception ex) {
            Log("Template Header could not be created: " +
                    ex.getMessage());
        }
    }

    /**
     * Rewrites every column of the header rows whose id matches. Name, subject type and company id
     * are bound as 1, 2 and 3 in SET order, and the id as 4 in the WHERE clause; if no row
     * matches, execute changes nothing and reports no error.
     */
    public void UpdateTEMPLATEHeaderData (
            String Header_ID,
            String Header_Name,
            Integer Header_IsActive,
            String Header_CompanyID,
            Integer Header_Type,
            String Header_Subject_Type_ID,
            Integer Allow_Adhoc,
            Integer AutoFinalize,
            Integer Enable_Flow) {
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            String query;

            query = "UPDATE " + TEMPLATEHEADER_DB +
                    " SET " + TEMPLATEHEADER_NAME + "=" + "?" + " , " +
                    TEMPLATEHEADER_ISACTIVE + "=" + Header_IsActive.toString() + ", " +
                    TEMPLATEHEADER_TYPE + "=" + Header_Type.toString() + ", " +
                    TEMPLATESUBJECT_TYPE + "=" + "?" + ", " +
                    TEMPLATEHEADER_COMPANYID + "=" + "?" + ", " +
                    TEMPLATEHEADER_ALLOWADHOC + "=" + Allow_Adhoc.toString() + ", " +
                    TEMPLATEHEADER_AUTOFINALIZE + "=" + AutoFinalize.toString() + ", " +
                    TemplateHEADER_ENABLEFLOW + "=" + Enable_Flow.toString() +
                    " WHERE " + TEMPLATEHEADER_ID + "=" + "?";
            // Logs the statement text, which shows the integer literals but only a ? for each
            // bound string.
            android.util.Log.v("SQL", query);

            SQLiteStatement s = database.compileStatement(query);
            s.clearBindings();
            s.bindString(1,Header_Name);
            s.bindString(2, String.valueOf(Header_Subject_Type_ID));
            s.bindString(3, String.valueOf(Header_CompanyID));
            s.bindString(4, String.valueOf(Header_ID));
            s.execute();
            s.close();
        } catch (Exception ex) {
            Log("Template Header could not be updated. " + ex.getMessage());
        }
    }

    /**
     * Inserts one field row and returns true on success or false when anything throws. Eleven
     * values are bound: 1 id, 2 display text, 3 header id, 4 lookup id, 5 operand, 6 condition
     * value, 7 numeric question, 8 text format, 9 text rules, 10 note question, 11 default display
     * field; the other Integers are written into the SQL text.
     */
    public boolean InsertTEMPLATEDetailData (
            String Detail_ID,
            String Detail_DisplayText,
            Integer Detail_IsActive,
            Integer Detail_IsMandatory,
            Integer Detail_HasNotes,
            Integer Detail_Type,
            Integer Detail_FieldSize,
            String Detail_HeaderID,
            String Detail_LookupID,
            Integer Detail_Sequence,
            Integer Detail_AllowMultiple,
            Integer Detail_HasCondition,
            String Detail_ConditionOperand,
            String Detail_ConditionValue,
            Integer Detail_Image_X,
            Integer Detail_Image_Y,
            Integer Detail_FieldVersion,
            Integer Detail_AllowNumericAnswer,
            String Detail_NumericQuestion,
            Integer Detail_RememberAnswer,
            Integer Detail_AllowOCR,
            String Detail_TextFormat,
            String Detail_TextRules,
            String Detail_NoteQuestion,
            Integer Detail_DefaultField,
            Integer RememberNoteAnswer) {
        try {
            String query;
            SQLiteDatabase database = this.getWritableDatabase();

            // Integers joined with a plain + turn null into the word null, which SQLite reads as
            // NULL, while those passed through toString or Integer.toString throw on null. So a
            // null IsActive is stored as NULL, but a null Sequence or Image_X makes the insert
            // fail.
            query = "INSERT INTO " + TEMPLATEDETAIL_DB +
                    " (" +
                    TEMPLATEDETAIL_ID + ", " +
                    " " + TEMPLATEDETAIL_DISPLAYTEXT + ", " +
                    " " + TEMPLATEDETAIL_ISACTIVE + ", " +
                    " " + TEMPLATEDETAIL_ISMANDATORY + ", " +
                    " " + TEMPLATEDETAIL_HASNOTES + ", " +
                    " " + TEMPLATEDETAIL_TYPE + ", " +
                    " " + TEMPLATEDETAIL_FIELDSIZE + ", " +
                    " " + TEMPLATEDETAIL_HEADERID + ", " +
                    " " + TEMPLATEDETAIL_LOOKUPID + ", " +
                    TEMPLATEDETAIL_SEQ + ", " +
                    TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS + ", " +
                    TEMPLATEDETAIL_HASCONDITION + ", " +
                    TEMPLATEDETAIL_CONDITIONOPERAND + ", " +
                    TEMPLATEDETAIL_CONDITIONVALUE + ", " +
                    TEMPLATEDETAIL_IMG_X + ", " +
                    TEMPLATEDETAIL_IMG_Y + ", " +
                    TEMPLATEDETAIL_FIELDVERSION + ", " +
                    TEMPLATEDETAIL_ALLOWNUMERICANSWER + ", "+
                    TEMPLATEDETAIL_NUMERICQUESTION + ", " +
                    TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER + ", " +
                    TEMPLATEDETAIL_ALLOWOCR + ", " +
                    TEMPLATEDETAIL_TEXTFORMAT + ", " +
                    TEMPLATEDETAIL_TEXTRULES + ", " +
                    TEMPLATEDETAIL_NOTEQUESTION + ", " +
                    TEMPLATEDETAIL_DEFAULTDISPLAYFIELD + ", " +
                    TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER + ")" +
                    " VALUES (" +
                    "?," +
                    "?," +
                    Detail_IsActive + "," +
                    Detail_IsMandatory + "," +
                    Detail_HasNotes + "," +
                    Detail_Type + "," +
                    Detail_FieldSize + "," +
                    "?," +
                    "?" + ", " +
                    Detail_Sequence.toString() + "," +
                    Detail_AllowMultiple + "," +
                    Detail_HasCondition + "," +
                    "?" + "," +
                    "?" + "," +
                    Integer.toString(Detail_Image_X) + "," +
                    Integer.toString(Detail_Image_Y) + "," +
                    Integer.toString(Detail_FieldVersion) + "," +
                    Integer.toString(Detail_AllowNumericAnswer) + "," +
                    "?," +
                    Integer.toString(Detail_RememberAnswer) + "," +
                    Integer.toString(Detail_AllowOCR) + "," +
                    "?," +
                    "?," +
                    "?," +
                    "?," +
                    Integer.toString(RememberNoteAnswer) + ")";

            SQLiteStatement s = database.compileStatement(query);
            s.clearBindings();
            // The id, header, lookup and condition strings go through String.valueOf and become
            // "null" when null. The display text and the values at 7 to 10 are bound directly, so
            // a null in any of them throws and the method returns false.
            s.bindString(1, String.valueOf(Detail_ID));
            s.bindString(2,Detail_DisplayText);
            s.bindString(3, String.valueOf(Detail_HeaderID));
            s.bindString(4, String.valueOf(Detail_LookupID));
            s.bindString(5, String.valueOf(Detail_ConditionOperand));
            s.bindString(6, String.valueOf(Detail_ConditionValue));
            s.bindString(7, Detail_NumericQuestion);
            s.bindString(8, Detail_TextFormat);
            s.bindString(9, Detail_TextRules);
            s.bindString(10, Detail_NoteQuestion);
            // bindDouble receives the Integer widened to double, so 1 becomes 1.0, which integer
            // affinity stores back as 1; a null Integer throws on unboxing.
            s.bindDouble(11, Detail_DefaultField);
            s.executeInsert();
            s.close();
            return true;
        } catch (Exception ex) {
            Log("Could not create Template Header" +
                    ex.getMessage());
            return false;
        }
    }

    /**
     * Returns the active header with this id, or a freshly constructed clsTemplateHeader when no
     * active row has it. If several rows match, the loop keeps the last one in name order.
     */
    public clsTemplateHeader GetTemplateHeaderFromID (String TEMPLATEHeaderID) {
        clsTemplateHeader oHeader = new clsTemplateHeader();
        String[] columns = {TEMPLATEHEADER_ID, TEMPLATEHEADER_NAME, TEMPLATEHEADER_ISACTIVE,
                TEMPLATEHEADER_COMPANYID, TEMPLATEHEADER_TYPE, TEMPLATESUBJECT_TYPE, TEMPLATEHEADER_ALLOWADHOC,
                TEMPLATEHEADER_AUTOFINALIZE, TemplateHEADER_ENABLEFLOW};
        // Only active headers qualify, so a template cleared by MarkALLTemplateHeadersInActive
        // comes back as the empty object.
        String filter = TEMPLATEHEADER_ID + " = ? AND " +
                TEMPLATEHEADER_ISACTIVE + "=1";
        String[] filterArgs = {String.valueOf(TEMPLATEHeaderID)};
        String sort = TEMPLATEHEADER_NAME;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEHEADER_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oHeader = GetHeaderFromCursor (c);
                c.moveToNext();
            }
            c.close();
        } else {
            c.close();
        }
        return oHeader;
    }

    /**
     * Lists the active headers of one company that also allow ad hoc use, sorted by name; returns
     * an empty list, never null, when none match.
     */
    public ArrayList<clsTemplateHeader> GetTemplateHeaderByAdhocList (String COMPANYID) {
        String[] columns = {TEMPLATEHEADER_ID, TEMPLATEHEADER_NAME, TEMPLATEHEADER_ISACTIVE,
                TEMPLATEHEADER_COMPANYID, TEMPLATEHEADER_TYPE, TEMPLATESUBJECT_TYPE, TEMPLATEHEADER_AUTOFINALIZE, TEMPLATEHEADER_ALLOWADHOC,
                TemplateHEADER_ENABLEFLOW};
        String filter = TEMPLATEHEADER_COMPANYID + " = ? AND " +
                TEMPLATEHEADER_ISACTIVE + "=1 AND "+
                TEMPLATEHEADER_ALLOWADHOC + "=1";
        String[] filterArgs = {String.valueOf(COMPANYID)};
        String sort = TEMPLATEHEADER_NAME;
        ArrayList<clsTemplateHeader> oHeaderList;
        clsTemplateHeader oHeader;
        Log("Retrieving Header Records for company: " + COMPANYID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEHEADER_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            oHeaderList = new ArrayList<clsTemplateHeader>();
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oHeader = GetHeaderFromCursor (c);
                oHeaderList.add(oHeader);
                c.moveToNext();
            }
            c.close();
            return oHeaderList;
        } else {
            oHeaderList = new ArrayList<clsTemplateHeader>();
        }

        c.close();
        return oHeaderList;
    }

    /**
     * Same as the ad hoc list without the AllowAdhoc condition: every active header of the
     * company, sorted by name.
     */
    public ArrayList<clsTemplateHeader> GetTemplateHeaderList (String COMPANYID) {
        String[] columns = {TEMPLATEHEADER_ID, TEMPLATEHEADER_NAME, TEMPLATEHEADER_ISACTIVE,
                TEMPLATEHEADER_COMPANYID, TEMPLATEHEADER_TYPE, TEMPLATESUBJECT_TYPE, TEMPLATEHEADER_AUTOFINALIZE, TEMPLATEHEADER_ALLOWADHOC,
                TemplateHEADER_ENABLEFLOW};
        String filter = TEMPLATEHEADER_COMPANYID + " = ? AND " +
                TEMPLATEHEADER_ISACTIVE + "=1";
        String[] filterArgs = {String.valueOf(COMPANYID)};
        String sort = TEMPLATEHEADER_NAME;
        ArrayList<clsTemplateHeader> oHeaderList;
        clsTemplateHeader oHeader;

        Log("Retrieving Header Records for company: " + COMPANYID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEHEADER_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            oHeaderList = new ArrayList<clsTemplateHeader>();
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oHeader = GetHeaderFromCursor (c);
                oHeaderList.add(oHeader);
                c.moveToNext();
            }
            c.close();
            return oHeaderList;
        } else {
            oHeaderList = new ArrayList<clsTemplateHeader>();
        }

        c.close();
        return oHeaderList;
    }

    /**
     * Builds a header from the cursor's current row, so callers must have positioned the cursor on
     * a row. The active flag is always passed as true, which agrees with each caller here because
     * each one filters on IsActive=1.
     */
    private clsTemplateHeader GetHeaderFromCursor (Cursor c){
        String Header_ID, Header_Name, Header_CompanyID, Header_Subject_Type_ID;
        Integer Header_Type, Allow_Adhoc, AutoFinalize, Enabled_Flow;
        clsTemplateHeader oHeader;
        boolean bHeaderActive;

        int columnIdx;
        columnIdx = c.getColumnIndex(TEMPLATEHEADER_ID);
        Header_ID = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEHEADER_NAME);
        Header_Name = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEHEADER_TYPE);
        Header_Type = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEHEADER_COMPANYID);
        Header_CompanyID = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATESUBJECT_TYPE);
        Header_Subject_Type_ID = c.getString(columnIdx);

        // A column added by VerifyIntegrity to a table that already had rows is NULL in those
        // rows, so these three flags default to 0 instead of reading NULL.
        Allow_Adhoc = 0;
        if (!c.isNull(c.getColumnIndex(TEMPLATEHEADER_ALLOWADHOC))) {
            columnIdx = c.getColumnIndex(TEMPLATEHEADER_ALLOWADHOC);
            Allow_Adhoc = c.getInt(columnIdx);
        }

        AutoFinalize = 0;
        if (!c.isNull(c.getColumnIndex(TEMPLATEHEADER_AUTOFINALIZE))) {
            columnIdx = c.getColumnIndex(TEMPLATEHEADER_AUTOFINALIZE);
            AutoFinalize = c.getInt(columnIdx);
        }

        Enabled_Flow = 0;
        if (!c.isNull(c.getColumnIndex(TemplateHEADER_ENABLEFLOW))) {
            columnIdx = c.getColumnIndex(TemplateHEADER_ENABLEFLOW);
            Enabled_Flow = c.getInt(columnIdx);
        }

        bHeaderActive = true;
        oHeader = new clsTemplateHeader (Header_ID,
                Header_Name,
                Header_Type,
                Header_CompanyID,
                bHeaderActive,
                Header_Subject_Type_ID,
                Allow_Adhoc,
                AutoFinalize,
                Enabled_Flow);
        return oHeader;
    }

    /**
     * Private; CaptureTEMPLATEDetail is its only caller. Rewrites every column except the id on
     * rows with this TemplateField_ID, and returns true, or false if building or running the
     * statement throws.
     */
    private boolean UpdateTEMPLATEDetailData (String Detail_ID,
                                           String Detail_DisplayText,
                                           Integer Detail_IsActive,
                                           Integer Detail_IsMandatory,
                                           Integer Detail_HasNotes,
                                           Integer Detail_Type,
                                           Integer Detail_FieldSize,
                                           String Detail_HeaderID,
                                           String Detail_LookupID,
                                           Integer Detail_Sequence,
                                           Integer Detail_AllowMultiple,
                                           Integer Detail_HasCondition,
                                           String Detail_ConditionOperand,
                                           String Detail_ConditionValue,
                                           Integer Detail_Image_X,
                                           Integer Detail_Image_Y,
                                           Integer Detail_FieldVersion,
                                              Integer Detail_AllowNumericAnswer,
                                           String Detail_NumericQuestion,
                                              Integer Detail_RememberAnswer,
                                              Integer Detail_AllowOCR,
                                              String Detail_TextFormat,
                                              String Detail_TextRules,
                                              String Detail_NoteQuestion,
                                              Integer Detail_DefaultDisplayField,
                                              Integer Detail_RememberNoteAnswer) {
        try {
            String query;
            SQLiteDatabase database = this.getWritableDatabase();

            // Placeholders in SET order: 1 display text, 2 header id, 3 operand, 4 condition
            // value, 5 numeric question, 6 text format, 7 text rules, 8 note question, 9 default
            // display field, 10 lookup id; the WHERE id is 11. Adding a bound column means
            // renumbering every bind after it.
            query = "UPDATE " + TEMPLATEDETAIL_DB +
                    " SET " +
                    TEMPLATEDETAIL_DISPLAYTEXT +
                    "=" +
                    "?," +
                    TEMPLATEDETAIL_ISACTIVE +
                    "=" +
                    Detail_IsActive.toString() +
                    ", " +
                    TEMPLATEDETAIL_ISMANDATORY +
                    "=" +
                    Detail_IsMandatory.toString() +
                    ", " +
                    TEMPLATEDETAIL_HASNOTES +
                    "=" +
                    Detail_HasNotes.toString() +
                    ", " +
                    TEMPLATEDETAIL_TYPE +
                    "=" +
                    Detail_Type.toString() +
                    ", " +
                    TEMPLATEDETAIL_FIELDSIZE +
                    "=" +
                    Detail_FieldSize.toString() +
                    ", " +
                    TEMPLATEDETAIL_HEADERID +
                    "=" +
                    "?, " +
                    TEMPLATEDETAIL_SEQ +
                    "=" +
                    Detail_Sequence.toString() +
                    ", " +
                    TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS +
                    " = " +
                    Detail_AllowMultiple + ", " +
                    TEMPLATEDETAIL_HASCONDITION +
                    " = " +
                    Detail_HasCondition + ", " +
                    TEMPLATEDETAIL_CONDITIONOPERAND +
                    " = " +
                    "?, " +
                    TEMPLATEDETAIL_CONDITIONVALUE +
                    " = " +
                    "?, " +
                    TEMPLATEDETAIL_IMG_X +
                    " = " +
                    Integer.toString(Detail_Image_X) + ", " +
                    TEMPLATEDETAIL_IMG_Y +
                    " = " +
                    Integer.toString(Detail_Image_Y) + ", " +
                    TEMPLATEDETAIL_FIELDVERSION +
                    " = " +
                    Integer.toString(Detail_FieldVersion) + ", " +
                    TEMPLATEDETAIL_ALLOWNUMERICANSWER +
                    " = " +
                    Integer.toString(Detail_AllowNumericAnswer) + ", " +
                    TEMPLATEDETAIL_NUMERICQUESTION +
                    " = " +
                    "?, " +
                    TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER +
                    " = " +
                    Integer.toString(Detail_RememberAnswer) + ", "+
                    TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER +
                    " = " +
                    Integer.toString(Detail_RememberNoteAnswer) + ", "+
                    TEMPLATEDETAIL_ALLOWOCR +
                    " = " +
                    Integer.toString(Detail_AllowOCR) + ", " +
                    TEMPLATEDETAIL_TEXTFORMAT +
                    "=" +
                    "?" + " , " +
                    TEMPLATEDETAIL_TEXTRULES +
                    "=" +
                    "?" + " , " +
                    TEMPLATEDETAIL_NOTEQUESTION +
                    "=" +
                    "?" + " , " +
                    TEMPLATEDETAIL_DEFAULTDISPLAYFIELD +
                    "=" +
                    "?" + " , "+
                    TEMPLATEDETAIL_LOOKUPID +
                    "=" +
                    "?" +
                    " WHERE " +
                    TEMPLATEDETAIL_ID +
                    "=" +
                    "?";

            SQLiteStatement s = database.compileStatement(query);
            s.clearBindings();
            s.bindString(1,Detail_DisplayText);
            // toString on the header id throws when it is null, so a null header id fails this
            // update instead of being stored as "null" as the insert does.
            s.bindString(2, Detail_HeaderID.toString());
            s.bindString(3, String.valueOf(Detail_ConditionOperand));
            s.bindString(4, String.valueOf(Detail_ConditionValue));
            s.bindString(5, Detail_NumericQuestion);
            s.bindString(6, Detail_TextFormat);
            s.bindString(7, Detail_TextRules);
            s.bindString(8, Detail_NoteQuestion);
            // The only bound number, passed as a double in the same way as in the insert.
            s.bindDouble(9, Detail_DefaultDisplayField);
            s.bindString(10, String.valueOf(Detail_LookupID));
            s.bindString(11, String.valueOf(Detail_ID));
            s.execute();
            s.close();
            return true;
        } catch (Exception ex) {
            Log("Could not create Template Detail Data: " +
                    ex.getMessage());
            return false;
        }
    }

    /**
     * Upsert for one header: checks whether the id exists, then updates that row or inserts a new
     * one. Failures inside the update or insert are caught and logged there; this catch covers the
     * existence check and the log line.
     */
    public void CaptureTEMPLATEHeader (String Header_Id,
                                   String Header_Name,
                                   Integer Header_IsActive,
                                   String Header_CompanyID,
                                   Integer Header_Type,
                                   String Header_Subject_Type_ID,
                                   Integer Header_AllowAdhoc,
                                   Integer Header_AutoFinalize,
                                   Integer Header_EnabledFlow) {
        try {
            Log("Header_ocx: " + Header_Name);
            if (CheckIfHeaderExists(Header_Id)) {
                // Integer.toString unboxes Header_IsActive, so a null value throws here and the
                // outer catch logs it before any write.
                Log("Header_ocx: EXISTS " + Integer.toString(Header_IsActive));
                UpdateTEMPLATEHeaderData(Header_Id,
                        Header_Name,
                        Header_IsActive,
                        Header_CompanyID,
                        Header_Type,
                        Header_Subject_Type_ID,
                        Header_AllowAdhoc,
                        Header_AutoFinalize,
                        Header_EnabledFlow);
            } else {
                Log("Header_ocx: DOES NOT EXIST");
                InsertTEMPLATEHeadersData(Header_Id,
                        Header_Name,
                        Header_IsActive,
                        Header_CompanyID,
                        Header_Type,
                        Header_Subject_Type_ID,
                        Header_AllowAdhoc,
                        Header_AutoFinalize,
                        Header_EnabledFlow);
            }
        } catch (Exception ex) {
            Log(ex.getMessage());
        }
    }

    /**
     * Upsert for one field by TemplateField_ID, with the same check-then-write pattern. The
     * boolean returned by the insert or update is not used, so a failed write shows only in the
     * log.
     */
    public void CaptureTEMPLATEDetail (String Detail_ID,
                                   String Detail_DisplayText,
                                   Integer Detail_IsActive,
                                   Integer Detail_IsMandatory,
                                   Integer Detail_HasNotes,
                                   Integer Detail_Type,
                                   Integer Detail_FieldSize,
                                   String Detail_HeaderID,
                                   String Detail_LookupID,
                                   Integer Detail_Sequence,
                                   Integer Detail_AllowMultiple,
                                   Integer Detail_HasCondition,
                                   String Detail_ConditionOperand,
                                   String Detail_ConditionValue,
                                   Integer Detail_Image_X,
                                   Integer Detail_Image_Y,
                                   Integer Detail_FieldVersion,
                                       Integer Detail_AllowNumericAnswer,
                                       String Detail_NumericQuestion,
                                       Integer Detail_RememberAnswer,
                                       Integer Detail_AllowOCR,
                                       String Detail_TextFormat,
                                       String Detail_TextRules,
                                       String Detail_NoteQuestion,
                                       Integer Detail_DefaultDisplayField,
                                       Integer Detail_RememberNoteAnswer) {
        try {
            if (CheckIfDetailExists (Detail_ID)) {
                UpdateTEMPLATEDetailData(Detail_ID,
                        Detail_DisplayText,
                        Detail_IsActive,
                        Detail_IsMandatory,
                        Detail_HasNotes,
                        Detail_Type,
                        Detail_FieldSize,
                        Detail_HeaderID,
                        Detail_LookupID,
                        Detail_Sequence,
                        Detail_AllowMultiple,
                        Detail_HasCondition,
                        Detail_ConditionOperand,
                        Detail_ConditionValue,
                        Detail_Image_X,
                        Detail_Image_Y,
                        Detail_FieldVersion,
                        Detail_AllowNumericAnswer,
                        Detail_NumericQuestion,
                        Detail_RememberAnswer,
                        Detail_AllowOCR,
                        Detail_TextFormat,
                        Detail_TextRules,
                        Detail_NoteQuestion,
                        Detail_DefaultDisplayField,
                        Detail_RememberNoteAnswer);
                    // Logged after the update call whether or not the update succeeded.
                    Log("UPDATING "+ Detail_DisplayText + " " + Detail_Sequence);
            } else {
                InsertTEMPLATEDetailData(Detail_ID,
                        Detail_DisplayText,
                        Detail_IsActive,
                        Detail_IsMandatory,
                        Detail_HasNotes,
                        Detail_Type,
                        Detail_FieldSize,
                        Detail_HeaderID,
                        Detail_LookupID,
                        Detail_Sequence,
                        Detail_AllowMultiple,
                        Detail_HasCondition,
                        Detail_ConditionOperand,
                        Detail_ConditionValue,
                        Detail_Image_X,
                        Detail_Image_Y,
                        Detail_FieldVersion,
                        Detail_AllowNumericAnswer,
                        Detail_NumericQuestion,
                        Detail_RememberAnswer,
                        Detail_AllowOCR,
                        Detail_TextFormat,
                        Detail_TextRules,
                        Detail_NoteQuestion,
                        Detail_DefaultDisplayField,
                        Detail_RememberNoteAnswer);
                    Log("CREATING "+ Detail_DisplayText + " " + Detail_Sequence);
            }
        } catch (Exception ex) {
            Log(ex.getMessage());
        }
    }

    /**
     * Returns every field of a template, active or not, in ascending sequence order. The active
     * flag is not selected, and GetDetailFromCursor marks each returned field as active.
     */
    public ArrayList<clsTemplateFields> GetTemplateDetail_ALL (String TEMPLATEHeaderID) {
        String[] columns = {TEMPLATEDETAIL_ID, TEMPLATEDETAIL_DISPLAYTEXT,
                TEMPLATEDETAIL_ISMANDATORY, TEMPLATEDETAIL_HASNOTES, TEMPLATEDETAIL_TYPE,
                TEMPLATEDETAIL_FIELDSIZE, TEMPLATEDETAIL_HEADERID, TEMPLATEDETAIL_LOOKUPID,
                TEMPLATEDETAIL_SEQ, TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS, TEMPLATEDETAIL_HASCONDITION,
                TEMPLATEDETAIL_CONDITIONOPERAND, TEMPLATEDETAIL_CONDITIONVALUE, TEMPLATEDETAIL_IMG_X,
                TEMPLATEDETAIL_IMG_Y, TEMPLATEDETAIL_FIELDVERSION, TEMPLATEDETAIL_ALLOWNUMERICANSWER,
                TEMPLATEDETAIL_NUMERICQUESTION, TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER,
                TEMPLATEDETAIL_ALLOWOCR,
                TEMPLATEDETAIL_TEXTFORMAT, TEMPLATEDETAIL_TEXTRULES, TEMPLATEDETAIL_NOTEQUESTION,
                TEMPLATEDETAIL_DEFAULTDISPLAYFIELD,
                TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER};
        String filter = TEMPLATEDETAIL_HEADERID + " = ?";
        String[] filterArgs = {String.valueOf(TEMPLATEHeaderID)};
        String sort = TEMPLATEDETAIL_SEQ + " ASC";
        ArrayList<clsTemplateFields> oFieldList;
        clsTemplateFields oField;

        Log("Retrieving Detail Records for Template: " + TEMPLATEHeaderID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            oFieldList = new ArrayList<clsTemplateFields>();
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oField = GetDetailFromCursor (c);
                oFieldList.add(oField);
                c.moveToNext();
            }
            c.close();
            return oFieldList;
        } else {
            oFieldList = new ArrayList<clsTemplateFields>();
        }

        c.close();
        return oFieldList;
    }

    /**
     * Returns only the active fields of a template, in ascending sequence order; fields
     * deactivated by MarkFieldsAsInactive and not rewritten since are left out.
     */
    public ArrayList<clsTemplateFields> GetTemplateDetail (String TEMPLATEHeaderID) {
        String[] columns = {TEMPLATEDETAIL_ID, TEMPLATEDETAIL_DISPLAYTEXT,
                TEMPLATEDETAIL_ISMANDATORY, TEMPLATEDETAIL_HASNOTES, TEMPLATEDETAIL_TYPE,
                TEMPLATEDETAIL_FIELDSIZE, TEMPLATEDETAIL_HEADERID, TEMPLATEDETAIL_LOOKUPID,
                TEMPLATEDETAIL_SEQ, TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS, TEMPLATEDETAIL_HASCONDITION,
                TEMPLATEDETAIL_CONDITIONOPERAND, TEMPLATEDETAIL_CONDITIONVALUE, TEMPLATEDETAIL_IMG_X,
                TEMPLATEDETAIL_IMG_Y, TEMPLATEDETAIL_FIELDVERSION, TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER,
                TEMPLATEDETAIL_ALLOWNUMERICANSWER,
                TEMPLATEDETAIL_NUMERICQUESTION,
                 TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER,
                TEMPLATEDETAIL_ALLOWOCR,
                TEMPLATEDETAIL_TEXTFORMAT, TEMPLATEDETAIL_TEXTRULES, TEMPLATEDETAIL_NOTEQUESTION,
                TEMPLATEDETAIL_DEFAULTDISPLAYFIELD};
        String filter = TEMPLATEDETAIL_HEADERID + " = ? AND " +
                TEMPLATEDETAIL_ISACTIVE + "=1";
        String[] filterArgs = {String.valueOf(TEMPLATEHeaderID)};
        String sort = TEMPLATEDETAIL_SEQ + " ASC";
        ArrayList<clsTemplateFields> oFieldList;
        clsTemplateFields oField;

        Log("Retrieving Detail Records for Template: " + TEMPLATEHeaderID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            oFieldList = new ArrayList<clsTemplateFields>();
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oField = GetDetailFromCursor (c);
                oFieldList.add(oField);
                c.moveToNext();
            }
            c.close();
            return oFieldList;
        } else {
            oFieldList = new ArrayList<clsTemplateFields>();
        }

        c.close();
        return oFieldList;
    }

    /**
     * Returns one active field of a template, or an empty clsTemplateFields when the header and
     * field ids match no active row. Some columns are named twice in the projection;
     * getColumnIndex resolves each name to one copy, and both copies hold the same value.
     */
    public clsTemplateFields GetTemplateDetail (String TEMPLATEHeaderID, String TEMPLATEFieldID) {
        String[] columns = {TEMPLATEDETAIL_ID, TEMPLATEDETAIL_DISPLAYTEXT,
                TEMPLATEDETAIL_ISMANDATORY, TEMPLATEDETAIL_HASNOTES, TEMPLATEDETAIL_TYPE,
                TEMPLATEDETAIL_FIELDSIZE, TEMPLATEDETAIL_HEADERID, TEMPLATEDETAIL_LOOKUPID,
                TEMPLATEDETAIL_SEQ, TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS, TEMPLATEDETAIL_HASCONDITION,
                TEMPLATEDETAIL_CONDITIONOPERAND, TEMPLATEDETAIL_CONDITIONVALUE, TEMPLATEDETAIL_IMG_X,
                TEMPLATEDETAIL_IMG_Y, TEMPLATEDETAIL_FIELDVERSION, TEMPLATEDETAIL_ALLOWNUMERICANSWER,
                TEMPLATEDETAIL_NUMERICQUESTION, TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER,
                TEMPLATEDETAIL_ALLOWNUMERICANSWER,
                TEMPLATEDETAIL_NUMERICQUESTION,
                TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER,
                TEMPLATEDETAIL_ALLOWOCR,
                TEMPLATEDETAIL_TEXTFORMAT, TEMPLATEDETAIL_TEXTRULES, TEMPLATEDETAIL_NOTEQUESTION,
                TEMPLATEDETAIL_DEFAULTDISPLAYFIELD};
        String filter = TEMPLATEDETAIL_HEADERID + " = ? AND " +
                TEMPLATEDETAIL_ISACTIVE + "=1";
        // The field id is appended as a second bound condition; filterArgs lists the header id
        // first to match placeholder order.
        filter += " AND "+TEMPLATEDETAIL_ID+" = ?";
        String[] filterArgs = {String.valueOf(TEMPLATEHeaderID), String.valueOf(TEMPLATEFieldID)};
        String sort = TEMPLATEDETAIL_SEQ + " ASC";
        // Starts as an empty object so that a miss returns it instead of null.
        clsTemplateFields oField=new clsTemplateFields();

        Log("Retrieving Detail Records for Template: " + TEMPLATEHeaderID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oField = GetDetailFromCursor (c);
                c.moveToNext();
            }
            c.close();
            return oField;
        }

        c.close();
        return oField;
    }

    /**
     * Returns the active fields of one template whose lookup id equals the given one, in ascending
     * sequence order, or an empty list when none match.
     */
    public ArrayList<clsTemplateFields> GetTemplateDetailForSelectedLookupAndHeaderID (String TEMPLATEHeaderID, String TEMPLATELookupID) {
        String[] columns = {TEMPLATEDETAIL_ID, TEMPLATEDETAIL_DISPLAYTEXT,
                TEMPLATEDETAIL_ISMANDATORY, TEMPLATEDETAIL_HASNOTES, TEMPLATEDETAIL_TYPE,
                TEMPLATEDETAIL_FIELDSIZE, TEMPLATEDETAIL_HEADERID, TEMPLATEDETAIL_LOOKUPID,
                TEMPLATEDETAIL_SEQ, TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS, TEMPLATEDETAIL_HASCONDITION,
                TEMPLATEDETAIL_CONDITIONOPERAND, TEMPLATEDETAIL_CONDITIONVALUE, TEMPLATEDETAIL_IMG_X,
                TEMPLATEDETAIL_IMG_Y, TEMPLATEDETAIL_FIELDVERSION, TEMPLATEDETAIL_ALLOWNUMERICANSWER,
                TEMPLATEDETAIL_NUMERICQUESTION,
                TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER,
                TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER,
                TEMPLATEDETAIL_ALLOWOCR,
                TEMPLATEDETAIL_TEXTFORMAT, TEMPLATEDETAIL_TEXTRULES, TEMPLATEDETAIL_NOTEQUESTION,
                TEMPLATEDETAIL_DEFAULTDISPLAYFIELD};
        String filter = TEMPLATEDETAIL_HEADERID + " = ? AND " +
                TEMPLATEDETAIL_ISACTIVE + "=1 AND " +
        TEMPLATEDETAIL_LOOKUPID + " =?";
        String[] filterArgs = {String.valueOf(TEMPLATEHeaderID), String.valueOf(TEMPLATELookupID)};
        String sort = TEMPLATEDETAIL_SEQ + " ASC";
        ArrayList<clsTemplateFields> oFieldList;
        clsTemplateFields oField;

        Log("Retrieving Detail Records for Template: " + TEMPLATEHeaderID);
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.query(true, TEMPLATEDETAIL_DB, columns, filter, filterArgs, null, null, sort, null);
        if (c.getCount() > 0) {
            oFieldList = new ArrayList<clsTemplateFields>();
            c.moveToFirst();
            while (c.isAfterLast() == false){
                oField = GetDetailFromCursor (c);
                oFieldList.add(oField);
                c.moveToNext();
            }
            c.close();
            return oFieldList;
        } else {
            oFieldList = new ArrayList<clsTemplateFields>();
        }

        c.close();
        return oFieldList;
    }

    /**
     * Maps the cursor's current row to a clsTemplateFields. Columns that may be NULL get defaults:
     * 0 for the flags, "Notes" for the note question, empty strings for text format, text rules
     * and numeric question, -1 for field version and 500 for image X. Every column read here must
     * be in the caller's projection, or getColumnIndex returns -1 and the read throws.
     */
    private clsTemplateFields GetDetailFromCursor (Cursor c){
        // Logged before any parsing, so a row that fails to map still leaves its name and header
        // id in the log.
        Log("Cursor details: Name:" + c.getString(c.getColumnIndex(TEMPLATEDETAIL_DISPLAYTEXT)));
        Log("Cursor details: Header:" + c.getString(c.getColumnIndex(TEMPLATEDETAIL_HEADERID)));
        String Detail_ID, Detail_DisplayText, Detail_HeaderID, Detail_LookupID,
                Detail_ConditionOperand, Detail_ConditionValue, Detail_NumericQuestion,
                Detail_TextFormat, Detail_TextRules, Detail_NoteQuestion;
        Integer Detail_Type, Detail_FieldSize, Detail_Image_Y, Detail_DefaultDisplayField,
                Detail_FieldVersion, Detail_AllowNumericAnswer, Detail_RememberAnswer, Detail_AllowOCR;
        clsTemplateFields oField;
        boolean bDetailActive;
        Integer Detail_HasNotes, Detail_IsMandatory, Detail_Sequence, Detail_AllowMultiple,
                Detail_RememberNoteAnswer, Detail_HasCondition, Detail_Image_X;

        int columnIdx;
        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_ID);
        Detail_ID = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_DISPLAYTEXT);
        Detail_DisplayText = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_TYPE);
        Detail_Type = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_FIELDSIZE);
        Detail_FieldSize = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_ISMANDATORY);
        Detail_IsMandatory = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_HASNOTES);
        Detail_HasNotes = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_HEADERID);
        Detail_HeaderID = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_LOOKUPID);
        Detail_LookupID = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_SEQ);
        Detail_Sequence = c.getInt(columnIdx);
        Log("Cursor details: Sequence:" + Integer.toString(Detail_Sequence));

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_ALLOWMULTIPLEANSWERS);
        Detail_AllowMultiple = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_HASCONDITION);
        Detail_HasCondition = c.getInt(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_CONDITIONOPERAND);
        Detail_ConditionOperand = c.getString(columnIdx);

        columnIdx = c.getColumnIndex(TEMPLATEDETAIL_CONDITIONVALUE);
        Detail_ConditionValue = c.getString(columnIdx);

        // Read as an int although it is written with bindDouble; a stored 1 gives 1.
        Detail_DefaultDisplayField = 0;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_DEFAULTDISPLAYFIELD))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_DEFAULTDISPLAYFIELD);
            Detail_DefaultDisplayField = c.getInt(columnIdx);
        }

        // A NULL note question yields the label "Notes" rather than an empty string.
        Detail_NoteQuestion = "Notes";
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_NOTEQUESTION))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_NOTEQUESTION);
            Detail_NoteQuestion = c.getString(columnIdx);
        }

        Detail_AllowOCR = 0;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_ALLOWOCR))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_ALLOWOCR);
            Detail_AllowOCR = c.getInt(columnIdx);
        }

        Detail_TextFormat = "";
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_TEXTFORMAT))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_TEXTFORMAT);
            Detail_TextFormat = c.getString(columnIdx);
        }

        Detail_TextRules = "";
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_TEXTRULES))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_TEXTRULES);
            Detail_TextRules = c.getString(columnIdx);
        }

        // The note-answer flag falls back to the remember-answer flag when it is not set
        Detail_RememberAnswer = 0;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSANSWER);
            Detail_RememberAnswer = c.getInt(columnIdx);
        }
        // With RememberAnswer stored as 1 and RememberNoteAnswer NULL, the note flag is 1.
        Detail_RememberNoteAnswer = Detail_RememberAnswer;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_REMEMBERPREVIOUSNOTEANSWER);
            Detail_RememberNoteAnswer = c.getInt(columnIdx);
        }

        Detail_AllowNumericAnswer = 0;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_ALLOWNUMERICANSWER))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_ALLOWNUMERICANSWER);
            Detail_AllowNumericAnswer = c.getInt(columnIdx);
        }

        Detail_NumericQuestion = "";
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_NUMERICQUESTION))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_NUMERICQUESTION);
            Detail_NumericQuestion = c.getString(columnIdx);
        }

        // -1 marks a row with no stored version, which keeps it apart from a stored version 0.
        Detail_FieldVersion = -1;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_FIELDVERSION))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_FIELDVERSION);
            Detail_FieldVersion = c.getInt(columnIdx);
        }

        Detail_Image_X = 500;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_IMG_X))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_IMG_X);
            Detail_Image_X = c.getInt(columnIdx);
        }

        // Image size defaults: when both are NULL the result is 500 by 500; with X stored as 300
        // and Y NULL it is 300 by 300, because Y falls back to X rather than to 500.
        Detail_Image_Y = 500;
        if (!c.isNull(c.getColumnIndex(TEMPLATEDETAIL_IMG_Y))) {
            columnIdx = c.getColumnIndex(TEMPLATEDETAIL_IMG_Y);
            Detail_Image_Y = c.getInt(columnIdx);
        } else {
            Detail_Image_Y = Detail_Image_X;
        }

        // Every mapped field is built as active, whatever its stored flag. The two constructor
        // calls differ only in the mandatory argument, which is true when IsMandatory is exactly
        // 1.
        bDetailActive = true;
        if (Detail_IsMandatory == 1) {
            oField = new clsTemplateFields(Detail_ID, Detail_DisplayText, Detail_LookupID,
                    bDetailActive, true, Detail_HasNotes == 1, Detail_Type, Detail_FieldSize,
                    Detail_Sequence, Detail_HeaderID, Detail_AllowMultiple, Detail_HasCondition,
                    Detail_ConditionOperand, Detail_ConditionValue, Detail_Image_X, Detail_Image_Y,
                    Detail_FieldVersion, Detail_AllowNumericAnswer, Detail_NumericQuestion, Detail_RememberAnswer, Detail_AllowOCR,
                    Detail_TextFormat, Detail_TextRules, Detail_NoteQuestion, Detail_DefaultDisplayField, Detail_RememberNoteAnswer);
        } else {
            oField = new clsTemplateFields(Detail_ID, Detail_DisplayText, Detail_LookupID,
                    bDetailActive, false, Detail_HasNotes == 1, Detail_Type, Detail_FieldSize,
                    Detail_Sequence, Detail_HeaderID, Detail_AllowMultiple, Detail_HasCondition,
                    Detail_ConditionOperand, Detail_ConditionValue, Detail_Image_X, Detail_Image_Y,
                    Detail_FieldVersion, Detail_AllowNumericAnswer, Detail_NumericQuestion, Detail_RememberAnswer, Detail_AllowOCR,
                    Detail_TextFormat, Detail_TextRules, Detail_NoteQuestion, Detail_DefaultDisplayField, Detail_RememberNoteAnswer);
        }
        return oField;
    }


    /**
     * Maps a Boolean to 1 or 0; Boolean.TRUE.equals makes null count as 0 instead of throwing on
     * unboxing.
     */
    private Integer BoolToInt(Boolean b) {
        return Boolean.TRUE.equals(b) ? 1 : 0;
    }

    /**
     * Stores the downloaded template file of a user: its companies (refilling the list that the
     * sync cleared), their lookups, templates and fields. The user id is only logged.
     */
    public void CaptureTemplateData(int UserID, InputStream RecordTemplate) {
        String json;
        try {
            // Reads the whole stream into memory before decoding, and leaves the stream open, so
            // closing it is up to the caller. The catch also covers an unsupported charset, which
            // Java reports as a subclass of IOException.
            json = new String(IOUtils.toByteArray(RecordTemplate), "UTF-8");
        } catch (IOException e) {
            Log("Template file of user " + UserID + " not read: " + e.getMessage());
            return;
        }
        // The company and lookup helpers are built from the saved context and closed only after
        // every company has been processed.
        DB_Company company = new DB_Company(mContext);
        DB_Lookup lookup = new DB_Lookup(mContext);
        // Each decoded company is upserted by id, then its lookup headers and templates are
        // written. No transaction wraps the loop, so each statement commits on its own, and an
        // exception escaping the loop leaves the rows written before it.
        for (cls_synch_companies c : new JSON__MainDownloader().Decode_Company(json)) {
            if (company.CheckIfRecordExists(c.Company_ID)) {
                company.UpdateCompanyData(c.Company_ID, c.CompanyName, 1);
            } else {
                company.CreateCompanyData(c.Company_ID, c.CompanyName);
            }
            for (cls_synch_lookupheaders l : c.Lookups) {
                // BoolToInt turns a null isactive into 0, so such a lookup header is stored as
                // inactive.
                lookup.CaptureLookupHeader(l.id, l.lookupname, l.pid, BoolToInt(l.isactive), c.Company_ID);
            }
            for (cls_synch_templates t : c.Templates) {
                // Deactivating first is how fields that the download no longer lists for this
                // template are retired. Each field in t.Details gets its own active flag written
                // back by CaptureTEMPLATEDetail, and any field not in the list stays at 0.
                MarkFieldsAsInactive(t.TemplateHeader_ID);
                // The header is stored with the enclosing company's id, which is what
                // GetTemplateHeaderList and the ad hoc list filter on.
                CaptureTEMPLATEHeader(t.TemplateHeader_ID, t.TemplateName, t.isactive ? 1 : 0, c.Company_ID, t.TransformType(),
                        t.subjectheaderid, t.allowadhoc, t.autofinalize, t.enableflow);
                for (cls_synch_templatedetails d : t.Details) {
                    // Every field is stored under the enclosing template's id, so
                    // GetTemplateDetail for that template finds it. The arguments follow
                    // CaptureTEMPLATEDetail's parameter order, with the remember-note flag last.
                    CaptureTEMPLATEDetail(d.detailid, d.displaytext, BoolToInt(d.isactive), BoolToInt(d.ismandatory), BoolToInt(d.hasnote),
                            d.type, d.fieldsize, t.TemplateHeader_ID, d.lookupid, d.sequence, BoolToInt(d.allowmultiple),
                            BoolToInt(d.hascondition), d.conditionoperand, d.conditionvalue, d.dimx, d.dimy, d.version,
                            BoolToInt(d.bAllowAdditionalNumeric), d.AdditionalNumericQuestion, BoolToInt(d.remember),
                            BoolToInt(d.allowocr), d.tf, d.tr, d.nt, BoolToInt(d.mrd), BoolToInt(d.remembernote));
                }
            }
        }
        // Closes the two helpers, which closes any database connection they opened during the
        // loop.
        lookup.close();
        company.close();
    }

}
