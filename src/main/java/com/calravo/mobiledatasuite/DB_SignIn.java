package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * Holds sign-in state in the same database file as DB_Settings. Create adds no row;
 * CreateEmptyDataSet does. The updates below change every row, and the reads take the first row.
 */
public class DB_SignIn extends SQLiteOpenHelper {

    String LogEntry = "DB_SignIn";
    private static final int DATABASE_VERSION = 1;

    final String SIGNIN_DB = "SignIn";
    final String SIGNIN_SIGNINREQUIRED = "SignInRequired";
    final String SIGNIN_USERSIGNEDIN = "UserSignedIn";
    final String SIGNIN_USERID = "PeopleID";

    /**
     * "bool" gives these columns NUMERIC affinity in SQLite, so the 1 and 0 written below are
     * stored as integers and read back with getInt.
     */
    private final String DATABASE_CREATE_HEADER_TABLE = "create table if not exists SignIn("
            + SIGNIN_SIGNINREQUIRED + " bool, "
            + SIGNIN_USERSIGNEDIN + " bool, "
            + SIGNIN_USERID + " varchar );";

    public DB_SignIn(Context cx) {
        //CREATE OR OPEN BASE ONCE - IS CREATED AT FIRST RUN
        super(cx, cx.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    private final void Log(String _Text){
        Log.v(LogEntry, _Text);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> FillList= new ArrayList<clsDBFieldHandler>();
        FillList.add(new clsDBFieldHandler(SIGNIN_SIGNINREQUIRED, SIGNIN_DB, "bool", clsDBFieldHandler.eDBFunc.ADD, 1));
        FillList.add(new clsDBFieldHandler(SIGNIN_USERSIGNEDIN, SIGNIN_DB, "bool", clsDBFieldHandler.eDBFunc.ADD, 1));
        FillList.add(new clsDBFieldHandler(SIGNIN_USERID, SIGNIN_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        PRAGMATABLE(FillList, SIGNIN_DB, db);
        FillList.clear();
    }

    /**
     * Same column check as in DB_Settings: only missing names are added, compared without case,
     * and nothing happens if the table does not exist.
     */
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> FillList,String tablename, SQLiteDatabase db)
    {
        String SQLquery = "PRAGMA table_info(" + tablename + ")";
        Cursor c = db.rawQuery(SQLquery, null);
        boolean m_FieldExists = false;
        if (c.getCount()>0)
        {
            for(clsDBFieldHandler thisobj : FillList )
            {
                m_FieldExists = false;
                c.moveToFirst();
                while (c.isAfterLast() == false){
                    String Str = c.getString(c.getColumnIndex("name"));
                    if (thisobj.FieldName.toLowerCase().equals(Str.toLowerCase())) m_FieldExists = true;
                    c.moveToNext();
                }
                if (m_FieldExists == false) {
                    String mSQL = thisobj.GenerateScript();
                    db.execSQL(mSQL);
                }
            }
            c.close();
        }

    }

    public void ClearRegData(SQLiteDatabase db){
        db.execSQL("DELETE FROM " + SIGNIN_DB);
    }
    public void ClearRegData() {
        SQLiteDatabase db = this.getReadableDatabase();
        this.ClearRegData(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.Create(db);
    }

    /**
     * Re-runs Create. IF NOT EXISTS and the add-only column check leave existing rows in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log("Upgrading database from version "    + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * The table is created first so that table_info has columns to report to the check.
     */
    public void Create(SQLiteDatabase db){
        Log( "Create SignIn Tables");
        db.execSQL(DATABASE_CREATE_HEADER_TABLE);
        //NOW CHECK IF COLUMNS EXIST - ADDS THEM IF THEY DO NOT!
        VerifyIntegrity(db);
    }

    public void Create(){
        SQLiteDatabase db = this.getReadableDatabase();
        this.Create(db);
    }

    /**
     * True when any row exists, whatever its values. This shows whether a row has been inserted,
     * not whether a user is signed in.
     */
    public boolean IsSignInPopulated(){
        // Columns to return
        String[] Column = new String[]{
                SIGNIN_USERSIGNEDIN
        };

        // Specify the where clause that will limit our results.
        String selection = null;

        // The table to query
        String tablename = SIGNIN_DB;

        // A filter declaring how to group rows, or null.
        String groupBy = null;

        // A filter declaring which row groups to include, or null.
        String having = null;

        // How to order the rows, if we want the rows in a sorted order.
        String orderBy = null;

        // Open Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Database
        Cursor cursor = db.query(
                tablename,     // The table to query
                Column,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                null,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        if (cursor.getCount()<=0){
            //FINISH USING CURSOR
            cursor.close();
            Log("Data EntryField Not Found");
            return false;
        }
        else
        {
            Log("Data EntryField Found");
            //FINISH USING CURSOR
            cursor.close();
            return true;
        }
    }

    /**
     * Writes to every row. Exceptions are logged and swallowed, so the caller cannot tell whether
     * the value was saved.
     */
    public void UpdateSignInRequirement(boolean Value){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            SQLiteStatement SQLStatement;
            if (Value){
                SQLStatement = db.compileStatement("UPDATE " + SIGNIN_DB + " SET " + SIGNIN_SIGNINREQUIRED + "=1");
            }
            else {
                SQLStatement = db.compileStatement("UPDATE " + SIGNIN_DB + " SET " + SIGNIN_SIGNINREQUIRED + "=0");
            }
            SQLStatement.clearBindings();
            SQLStatement.execute();
            SQLStatement.close();
        }
        catch (Exception failed){
            Log("People Record could not be updated. " + failed.getMessage());
        }
    }

    /**
     * Removes all rows; afterwards IsSignInPopulated and both sign-in checks return false until a
     * row is inserted again. Closing here means the next call reopens the connection.
     */
    public void ClearSignInTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + SIGNIN_DB);
        db.close();
    }

    /**
     * Each call inserts another row and nothing checks for an existing one, so two calls leave two
     * rows that every UPDATE then changes together. Failures to open the database are inside the
     * try and are only logged.
     */
    public void CreateEmptyDataSet(){
        try{
            SQLiteStatement SQLStatement;
            SQLiteDatabase db = this.getWritableDatabase();
            SQLStatement = db.compileStatement("INSERT INTO " + SIGNIN_DB + " (" + SIGNIN_SIGNINREQUIRED + ", "
                    + SIGNIN_USERSIGNEDIN + ", "
                    + SIGNIN_USERID + ") values (0, 0, '')");
            SQLStatement.clearBindings();
            SQLStatement.executeInsert();
            SQLStatement.close();
        }
        catch (Exception failed){
            Log("People Record could not be created: " + failed.getMessage());
        }
    }

    /**
     * Sets the ID to an empty string rather than NULL, which matches the row CreateEmptyDataSet
     * inserts. Every row is changed; with no row, nothing changes.
     */
    public void SetUserSignOut(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            SQLiteStatement SQLStatement;
            SQLStatement = db.compileStatement("UPDATE " + SIGNIN_DB + " SET " + SIGNIN_USERSIGNEDIN + "=0,"
                    + SIGNIN_USERID + "=''");
            SQLStatement.clearBindings();
            SQLStatement.execute();
            SQLStatement.close();
        }
        catch (Exception failed){
            Log("SignIn Record could not be updated. " + failed.getMessage());
        }
        db.close();
    }

    /**
     * The ID is bound, not spliced into the SQL, so quotes in it are stored as given. A null ID
     * makes bindString throw IllegalArgumentException, which is caught and logged and leaves the
     * row unchanged.
     */
    public void SetUserSignIn(String ID){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            SQLiteStatement SQLStatement;
            SQLStatement = db.compileStatement("UPDATE " + SIGNIN_DB + " SET " + SIGNIN_USERSIGNEDIN + "=1,"
                    + SIGNIN_USERID +"=?");
            SQLStatement.clearBindings();
            SQLStatement.bindString(1, ID);
            SQLStatement.execute();
            SQLStatement.close();
        }
        catch (Exception failed){
            Log("SignIn Record could not be updated. " + failed.getMessage());
        }
        db.close();
    }

    /**
     * Returns "" both when no row exists and when the stored ID is NULL, so those cases cannot be
     * told apart from a signed-out row.
     */
    public String GetUserSignInID(){
        // Columns to return
        String[] Column = new String[]{
                SIGNIN_USERID
        };

        // Specify the where clause that will limit our results.
        String selection = null;

        // The table to query
        String tablename = SIGNIN_DB;

        // A filter declaring how to group rows, or null.
        String groupBy = null;

        // A filter declaring which row groups to include, or null.
        String having = null;

        // How to order the rows, if we want the rows in a sorted order.
        String orderBy = null;

        // Open Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Database
        Cursor cursor = db.query(
                tablename,     // The table to query
                Column,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                null,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        if (cursor.getCount()>0){
            //goto first record...
            cursor.moveToFirst();
            String Q_FOUND = "";
            if (!cursor.isNull(0)) Q_FOUND = cursor.getString(0);
            //FINISH USING CURSOR
            cursor.close();
            return Q_FOUND;
        }
        else
        {
            //FINISH USING CURSOR
            cursor.close();
            return "";
        }
    }

    /**
     * Only a stored value of exactly 1 counts as signed in; any other value, or no row at all,
     * gives false.
     */
    public boolean CheckIfUserSignedIn() {
        // Columns to return
        String[] Column = new String[]{
                SIGNIN_USERSIGNEDIN
        };

        // Specify the where clause that will limit our results.
        String selection = null;

        // The table to query
        String tablename = SIGNIN_DB;

        // A filter declaring how to group rows, or null.
        String groupBy = null;

        // A filter declaring which row groups to include, or null.
        String having = null;

        // How to order the rows, if we want the rows in a sorted order.
        String orderBy = null;

        // Open Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Database
        Cursor cursor = db.query(
                tablename,     // The table to query
                Column,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                null,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        if (cursor.getCount()<=0){
            //FINISH USING CURSOR
            cursor.close();
            Log("Data EntryField Not Found");
            return false;
        }
        else
        {
            cursor.moveToFirst();
            Integer m_Value = cursor.getInt(0);
            Log("Data EntryField Found");
            //FINISH USING CURSOR
            cursor.close();
            return (m_Value==1);
        }
    }

    /**
     * Same rule: only a stored 1 means sign-in is required, and no row means false.
     */
    public boolean CheckIfSignInRequired(){
        // Columns to return
        String[] Column = new String[]{
                SIGNIN_SIGNINREQUIRED
        };

        // Specify the where clause that will limit our results.
        String selection = null;

        // The table to query
        String tablename = SIGNIN_DB;

        // A filter declaring how to group rows, or null.
        String groupBy = null;

        // A filter declaring which row groups to include, or null.
        String having = null;

        // How to order the rows, if we want the rows in a sorted order.
        String orderBy = null;

        // Open Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Database
        Cursor cursor = db.query(
                tablename,     // The table to query
                Column,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                null,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        if (cursor.getCount()<=0){
            //FINISH USING CURSOR
            cursor.close();
            Log("Data EntryField Not Found");
            return false;
        }
        else
        {
            cursor.moveToFirst();
            Integer m_Value = cursor.getInt(0);
            Log("Data EntryField Found");
            //FINISH USING CURSOR
            cursor.close();
            return  (m_Value== 1);
        }
    }
}
