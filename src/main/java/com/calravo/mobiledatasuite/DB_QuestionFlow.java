package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_QuestionFlow extends SQLiteOpenHelper {

    private static final String LogEntry = "DB_QFLOW";

    private static final int DATABASE_VERSION = 1;
    /**
     * Table and column names. The creation script, VerifyIntegrity, every query and GetInfo all
     * build on these strings, so renaming one here changes the SQL everywhere but does not rename
     * a column already stored on a device.
     */
    private String FLOW_DB = "QuestionFlow";
    private String FLOW_ID = "Flow_ID";
    private String FLOW_TEMPLATE = "Flow_Template";
    private String FLOW_QUESTION = "Flow_Question";
    private String FLOW_ANSWER = "Flow_Answer";
    private String FLOW_ANSWERGOTO = "Flow_AnswerGoTo";
    private String FLOW_IsDefault = "Flow_IsDefault";

    // Database creation SQL statement
    private final String DATABASE_CREATE_PROFILE_TABLE = "create table if not exists "
            + FLOW_DB + "("+ FLOW_ID + " varchar, "
            + FLOW_TEMPLATE + " varchar, "
            + FLOW_QUESTION + " varchar,"
            + FLOW_ANSWER +" varchar,"
            + FLOW_ANSWERGOTO + " varchar,"
            + FLOW_IsDefault + " int );";

    //constructor
    public DB_QuestionFlow(Context context) {
        // The file name comes from R.string.DBName, which DB_Remember and DB_Remember_Note also
        // use, so all three helpers open one database file. onCreate runs only when that file is
        // first made, and only for the helper that made it, so the other tables depend on an
        // explicit Create() call.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> DBFields = new ArrayList<>();
        DBFields.add(new clsDBFieldHandler(FLOW_ID,FLOW_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(FLOW_TEMPLATE,FLOW_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(FLOW_QUESTION,FLOW_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(FLOW_ANSWER,FLOW_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(FLOW_ANSWERGOTO,FLOW_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(FLOW_IsDefault,FLOW_DB,"int", clsDBFieldHandler.eDBFunc.ADD,1));
        PRAGMATABLE(DBFields, FLOW_DB, db);
        DBFields.clear();
    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> DBFields, String TableName, SQLiteDatabase db){
        Boolean FLAG_FIELD_FOUND = false;
        Log.v("pragma table",TableName);
        Cursor c = db.rawQuery("PRAGMA table_info(" + TableName + ")", null);
        // An empty result means the table does not exist, so nothing is added; VerifyIntegrity
        // only has an effect after the create script has run.
        if (c.getCount() > 0) {
            for (clsDBFieldHandler f : DBFields) {
                FLAG_FIELD_FOUND = false;
                // All fields share one cursor, so it is moved back to the first column before each
                // field is checked.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String columnName = c.getString(c.getColumnIndex("name"));
                    // Names match ignoring case, so flow_id counts as Flow_ID. The scan keeps
                    // going after a match, which only costs time.
                    if (f.FieldName.toLowerCase().equals(columnName.toLowerCase())) {
                        FLAG_FIELD_FOUND = true;;
                    }
                    c.moveToNext();
                }
                if (!FLAG_FIELD_FOUND) {
                    db.execSQL(f.GenerateScript());
                }
            }
            c.close();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        Create(database);
    }

    /**
     * Empty, so a version change makes no schema change here; missing columns are added only
     * through Create.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    /**
     * This can run on an existing table: the script uses "if not exists", and VerifyIntegrity then
     * adds any column the table lacks.
     */
    public void Create(SQLiteDatabase db){
        Log.v(LogEntry,"Create Flow Table");
        db.execSQL(DATABASE_CREATE_PROFILE_TABLE);
        VerifyIntegrity(db);
    }

    public void ClearRegData(SQLiteDatabase db){
        db.execSQL("DELETE FROM " + FLOW_DB);
    }

    public void DeleteByTemplate(String templateID){
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row of the given template. The id is bound as a parameter, and a null id
        // becomes the text "null" through String.valueOf.
        db.execSQL("DELETE FROM " + FLOW_DB + " WHERE " + FLOW_TEMPLATE + "=?", new Object[]{String.valueOf(templateID)});
    }

    public void ClearRegData(){
        SQLiteDatabase db = getReadableDatabase();
        ClearRegData(db);
    }

    public void Create(){
        Create(getWritableDatabase());
    }

    /**
     * Queries rows carrying this Flow_ID; any count above zero, duplicates included, gives true.
     */
    private boolean CheckIfRecordExists(String id){
        //return true if id already exists
        //Helps us decide: update or insert
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {FLOW_ID};
        String selection = FLOW_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        Cursor cursor = db.query(FLOW_DB, columns, selection, selectionArgs, null, null, null);
        if (cursor.getCount()<=0){
            cursor.close();
            return false;
        }
        else{
            cursor.close();
            return true;
        }

    }

    /**
     * Upsert keyed on Flow_ID. If Q1 is already stored, passing Q1 again rewrites template,
     * question, answer, go-to and default on every Q1 row; a new id adds a row. The check and the
     * write are separate statements with no transaction around them.
     */
    public void CaptureFlow(clsQuestionFlow question){
        if (CheckIfRecordExists(question.FLOW_ID))
            UpdateFlowRecord(question.FLOW_ID,question.FLOW_TEMPLATE,question.FLOW_QUESTION,question.FLOW_ANSWER,question.FLOW_ANSWERGOTO,question.FLOW_IsDefault);
        else
            InsertFlowRecord(question.FLOW_ID,question.FLOW_TEMPLATE,question.FLOW_QUESTION,question.FLOW_ANSWER,question.FLOW_ANSWERGOTO,question.FLOW_IsDefault);
    }

    /**
     * Same upsert as above, but taking the six values directly instead of from a clsQuestionFlow.
     */
    public void CaptureFlow(String FLOW_ID, String FLOW_TEMPLATE,String FLOW_QUESTION,String FLOW_ANSWER,String FLOW_ANSWERGOTO,Integer FLOW_IsDefault){
        if (CheckIfRecordExists(FLOW_ID))
            UpdateFlowRecord(FLOW_ID,FLOW_TEMPLATE,FLOW_QUESTION,FLOW_ANSWER,FLOW_ANSWERGOTO,FLOW_IsDefault);
        else
            InsertFlowRecord(FLOW_ID,FLOW_TEMPLATE,FLOW_QUESTION,FLOW_ANSWER,FLOW_ANSWERGOTO,FLOW_IsDefault);
    }

    /**
     * Binds the six values in the order of the column list. bindString rejects null, so every
     * string must be non-null, and a null isDefault fails when it is unboxed for bindDouble.
     */
    private void InsertFlowRecord(String flowId, String template,String question,String answer,String answerGoTo,Integer isDefault){
        SQLiteDatabase db = getWritableDatabase();
        //INSERT RECORD
        SQLiteStatement insertStmt;
        String insertQuery = "INSERT INTO " + FLOW_DB + "("+ FLOW_ID + "," + FLOW_TEMPLATE + "," + FLOW_QUESTION +"," + FLOW_ANSWER + "," + FLOW_ANSWERGOTO + "," + FLOW_IsDefault + ") VALUES (?,?,?,?,?,?)";
        insertStmt = db.compileStatement(insertQuery);
        insertStmt.clearBindings();
        insertStmt.bindString(1,flowId);
        insertStmt.bindString(2,template);
        insertStmt.bindString(3,question);
        insertStmt.bindString(4,answer);
        insertStmt.bindString(5,answerGoTo);
        // The default flag is bound as a double into the int column.
        insertStmt.bindDouble(6,isDefault);

        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * Sets every column except Flow_ID on all rows whose Flow_ID matches. The id is bound sixth
     * because its placeholder in the WHERE clause follows the five SET placeholders.
     */
    private void UpdateFlowRecord(String flowId, String template,String question,String answer,String answerGoTo,Integer isDefault){
        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement insertStmt;
        String updateQuery = "UPDATE "+ FLOW_DB + " SET " + FLOW_TEMPLATE + "= ? ," + FLOW_QUESTION + "= ? ," + FLOW_ANSWER + "= ? ," + FLOW_ANSWERGOTO + "= ? ," + FLOW_IsDefault + "= ?" +  " WHERE " + FLOW_ID + " = ?";
        insertStmt = db.compileStatement(updateQuery);
        insertStmt.clearBindings();

        insertStmt.bindString(1,template);
        insertStmt.bindString(2,question);
        insertStmt.bindString(3,answer);
        insertStmt.bindString(4,answerGoTo);
        insertStmt.bindDouble(5,isDefault);
        insertStmt.bindString(6,flowId);

        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * Returns one clsQuestionFlow per row with this template, in SQLite's row order since no ORDER
     * BY is given. No match gives an empty list, never null.
     */
    public ArrayList<clsQuestionFlow> GetFlowByTemplate(String FLOW_TEMPLATEID){
        //get all question flow information related to the template
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {FLOW_ID,FLOW_TEMPLATE,FLOW_ANSWER,FLOW_ANSWERGOTO,FLOW_IsDefault,FLOW_QUESTION};
        String selection = FLOW_TEMPLATE + " = ?";
        String[] selectionArgs = { String.valueOf(FLOW_TEMPLATEID) };
        Cursor cursor = db.query(FLOW_DB, columns, selection, selectionArgs, null, null, null);
        ArrayList<clsQuestionFlow> FlowList = new ArrayList<clsQuestionFlow>();

        if(cursor.getCount()<=0){
            cursor.close();
        }
        else{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                FlowList.add(GetInfo(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return FlowList;
    }

    /**
     * Works like GetFlowByTemplate but filters on Flow_Question, returning every answer and go-to
     * row recorded for one question.
     */
    public ArrayList<clsQuestionFlow> GetFlow(String QuestionID){
        //get all question flow information related to questionID
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {FLOW_ID,FLOW_TEMPLATE,FLOW_ANSWER,FLOW_ANSWERGOTO,FLOW_IsDefault,FLOW_QUESTION};
        String selection = FLOW_QUESTION + " = ?";
        String[] selectionArgs = { String.valueOf(QuestionID) };
        Cursor cursor = db.query(FLOW_DB, columns, selection, selectionArgs, null, null, null);
        ArrayList<clsQuestionFlow> FlowList = new ArrayList<clsQuestionFlow>();

        if(cursor.getCount()<=0){
            cursor.close();
        }
        else{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                FlowList.add(GetInfo(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return FlowList;
    }

    /**
     * Reads a column by name from the current row and returns 0 for NULL, so callers never get a
     * null Integer. GetStringFromCursor below does the same with "" for strings.
     */
    private Integer GetIntegerFromCursor(Cursor c,String fieldname){
        if(!c.isNull(c.getColumnIndex(fieldname)))
            return c.getInt(c.getColumnIndex(fieldname));
        else
            return 0;
    }

    private String GetStringFromCursor(Cursor c,String fieldname){
        if(!c.isNull(c.getColumnIndex(fieldname)))
            return c.getString(c.getColumnIndex(fieldname));
        else
            return "";
    }

    /**
     * Reads each column by name, so the projection order in the two getters does not matter. Every
     * column read here must be in that projection, because getColumnIndex returns -1 for a missing
     * one.
     */
    private clsQuestionFlow GetInfo(Cursor cursor){
        clsQuestionFlow question = new clsQuestionFlow();
        question.FLOW_ID = GetStringFromCursor(cursor,FLOW_ID);
        question.FLOW_ANSWER = GetStringFromCursor(cursor,FLOW_ANSWER);
        question.FLOW_ANSWERGOTO = GetStringFromCursor(cursor,FLOW_ANSWERGOTO);
        question.FLOW_IsDefault = GetIntegerFromCursor(cursor,FLOW_IsDefault);
        question.FLOW_QUESTION = GetStringFromCursor(cursor,FLOW_QUESTION);
        question.FLOW_TEMPLATE = GetStringFromCursor(cursor,FLOW_TEMPLATE);
        return question;
    }
}
