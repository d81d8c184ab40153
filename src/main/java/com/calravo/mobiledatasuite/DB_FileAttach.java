/*
 * Keeps file references, each with an ID, the ID of the record it belongs to, a display name and a
 * URI, in the Files table of the shared app database. Create builds the table and then
 * VerifyIntegrity adds any missing varchar columns. SaveFileReference updates a row when its ID
 * already exists and inserts one otherwise. GetFilesByRecordID maps every row for a record into
 * clsFiles objects. Both delete methods are keyed by a bound parameter, either the file ID or the
 * owning record ID.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_FileAttach extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public DB_FileAttach(Context context) {
        super(context,  context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase database)
    {
        ArrayList<clsDBFieldHandler> CheckList = new ArrayList<clsDBFieldHandler>();
        //Check that every column of the table is available
        CheckList.add(new clsDBFieldHandler(FILE_ID,FILE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(FILE_RECORD,FILE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(FILE_FRIEDNLYNAME,FILE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(FILE_URI,FILE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        PRAGMATABLE(CheckList, FILE_DB, database);
        CheckList.clear();
    }
    /**
     * For each handler it rewinds the table_info cursor and compares every existing column name
     * case-insensitively. When no match is found, it executes the handler's generated script. If
     * the table is absent, table_info returns no rows and no checks run.
     */
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> CheckList, String sTable, SQLiteDatabase database)
    {
        Log.v("pragma table", sTable);
        String TableCheck = "PRAGMA table_info(" + sTable + ")";
        Cursor cursor = database.rawQuery(TableCheck, null);
        boolean ColumnExist=false;

        if (cursor.getCount() > 0) {
            for (clsDBFieldHandler FieldCheck: CheckList) {
                ColumnExist = false;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String value = cursor.getString(cursor.getColumnIndex("name"));
                    if (FieldCheck.FieldName.toLowerCase().equals(value.toLowerCase())) {
                        ColumnExist = true;
                    }
                    cursor.moveToNext();
                }
                if (!ColumnExist) {
                    String script = FieldCheck.GenerateScript();
                    database.execSQL(script);
                }
            }
            cursor.close();
        }

    }
    //String Constant Deceleration
    private String FILE_DB = "Files";
    private String FILE_ID = "ID";
    private String FILE_RECORD = "Record_ID";
    private String FILE_FRIEDNLYNAME = "FriendlyName";
    private String FILE_URI = "Uri";

    private static final String LogEntry="DB_Files";

    //Declaration of the files table
    private final String DATABASE_CREATE_PROFILE_TABLE =
            "create table if not exists " + FILE_DB + "("
                    + FILE_ID + " varchar, "
                    + FILE_RECORD + " varchar, "
                    + FILE_FRIEDNLYNAME + " varchar, "
                    + FILE_URI + " varchar"
                    + ");";
    @Override
    public void onCreate(SQLiteDatabase database) {

        Create(database);
    }
    /**
     * Runs the "if not exists" create and then the column check, so it can be called repeatedly
     * without losing rows.
     */
    public void Create(SQLiteDatabase db) {
        Log.v(LogEntry, "Create Profile Table");
        db.execSQL(DATABASE_CREATE_PROFILE_TABLE);
        VerifyIntegrity(db);
    }
    /**
     * Removes only the rows whose ID equals the argument. The value is bound rather than
     * concatenated into the SQL.
     */
    public void DeleteFileByID(String ID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String Qry="DELETE FROM "+FILE_DB+" WHERE "+FILE_ID +" = ?";
        db.execSQL(Qry, new Object[]{ID});
    }
    /**
     * Removes every file row attached to the given record, which can be any number of rows,
     * including none.
     */
    public void DeleteFileByMainRecordID(String RecordID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String Qry="DELETE FROM "+FILE_DB+" WHERE "+FILE_RECORD +" = ?";
        db.execSQL(Qry, new Object[]{RecordID});
    }
    public void ClearRegData(SQLiteDatabase db)
    {
        db.execSQL("DELETE FROM "+FILE_DB);
    }
    public void ClearRegData()
    {
        ClearRegData(this.getReadableDatabase());
    }
    /**
     * Needed because onCreate runs only when the shared database file is first created, possibly
     * by another helper.
     */
    public void Create()
    {
        Create(this.getWritableDatabase());
    }
    /**
     * Returns true when at least one row has the given ID. This is the test SaveFileReference uses
     * to choose between update and insert.
     */
    private boolean CheckIfRecordExistByID(String sID)
    {
        boolean boRet=true;
        SQLiteDatabase db=this.getReadableDatabase();
        String[] columns=new String[]{FILE_ID};
        String Filter=FILE_ID+" = ?";
        Cursor cursor = db.query(FILE_DB, columns, Filter, new String[]{sID}, null, null, null);
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            boRet=false;
        }
        cursor.close();
        return boRet;
    }
    /**
     * The row is keyed by ID. For example, saving ID "a" twice with the same RecordID leaves one
     * row holding the latest name and URI.
     */
    public void SaveFileReference(String ID, String RecordID, String FriendlyName, String URI)
    {
        if (CheckIfRecordExistByID(ID))
        {
            Update(ID, RecordID, FriendlyName, URI);
        }
        else
        {
            Insert(ID, RecordID, FriendlyName, URI);
        }
    }
    /**
     * Returns an empty list, not null, when no rows match. Otherwise the list follows the order in
     * which the query returns the rows.
     */
    public ArrayList<clsFiles> GetFilesByRecordID(String RecordID)
    {
        ArrayList<clsFiles> files=new ArrayList<clsFiles>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{FILE_ID,FILE_RECORD,FILE_FRIEDNLYNAME,FILE_URI};
        String FILTER = FILE_RECORD+" = ?";
        String[] arg=new String[]{RecordID};
        Cursor cursor = db.query(FILE_DB, columns, FILTER, arg, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
        }
        else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                clsFiles file = GetFile(cursor);
                files.add(file);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return files;
    }
    /**
     * Copies each non-null column into the clsFiles. A NULL column leaves that field at whatever
     * value clsFiles starts with.
     */
    private clsFiles GetFile(Cursor cursor)
    {
        clsFiles file=new clsFiles();
        if (!cursor.isNull(cursor.getColumnIndex(FILE_FRIEDNLYNAME)))
        {
            file.FileName=cursor.getString(cursor.getColumnIndex(FILE_FRIEDNLYNAME));
        }
        if (!cursor.isNull(cursor.getColumnIndex(FILE_URI)))
        {
            file.UriPath=cursor.getString(cursor.getColumnIndex(FILE_URI));
        }
        if (!cursor.isNull(cursor.getColumnIndex(FILE_ID)))
        {
            file.ID=cursor.getString(cursor.getColumnIndex(FILE_ID));
        }
        if (!cursor.isNull(cursor.getColumnIndex(FILE_RECORD)))
        {
            file.RecordID=cursor.getString(cursor.getColumnIndex(FILE_RECORD));
        }
        return file;
    }

    /**
     * Binds all four values as strings in the same order as the column list. Unlike the other
     * helpers, it has no try/catch, so a failure reaches the caller.
     */
    private void Insert(String ID, String RecordID, String FriendlyName, String URI)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String SQL ="INSERT INTO "+FILE_DB+" ("+FILE_ID+","+FILE_RECORD+","+FILE_FRIEDNLYNAME+","+FILE_URI+") VALUES (?,?,?,?);";
        SQLiteStatement MyQry = db.compileStatement(SQL);
        MyQry.clearBindings();
        MyQry.bindString(1, ID);
        MyQry.bindString(2, RecordID);
        MyQry.bindString(3, FriendlyName);
        MyQry.bindString(4, URI);
        MyQry.execute();
        MyQry.close();
    }
    private void Update(String ID, String RecordID, String FriendlyName, String URI)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The WHERE clause matches both ID and Record_ID. If the stored Record_ID differs from the
        // one passed in, no row changes and SaveFileReference does not fall back to an insert.
        String SQL ="UPDATE "+FILE_DB+" SET "+FILE_FRIEDNLYNAME+"=?, "+FILE_URI+"=? WHERE "+FILE_ID+"= ? AND "+FILE_RECORD+"= ?";
        SQLiteStatement MyQry = db.compileStatement(SQL);
        MyQry.clearBindings();
        MyQry.bindString(1, FriendlyName);
        MyQry.bindString(2, URI);
        MyQry.bindString(3, ID);
        MyQry.bindString(4, RecordID);
        MyQry.execute();
        MyQry.close();
    }

    /**
     * Logs a warning and reruns the non-destructive create path, so existing file rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase base, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        onCreate(base);
    }

}
