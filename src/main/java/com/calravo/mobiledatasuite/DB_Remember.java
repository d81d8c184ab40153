package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_Remember extends SQLiteOpenHelper {

    private static final String LogEntry = "DB_Remember";

    private static final int DATABASE_VERSION = 1;

    /**
     * Table and column names shared by the creation script, VerifyIntegrity and every query.
     */
    private String REMEMBER_DB = "Remember";
    private String REMEMBER_FIELD = "Field_ID";
    private String REMEMBER_VALUE = "Value";

    // Database creation SQL statement
    private final String DATABASE_CREATE_PROFILE_TABLE = "create table if not exists "
            + REMEMBER_DB + "("+ REMEMBER_FIELD + " varchar, "   + REMEMBER_VALUE + " varchar"   + ");";


    //constructor
    public DB_Remember(Context context) {
        // This uses the same file name as the other helpers built on R.string.DBName. If the file
        // already existed when this helper first opened it, onCreate does not run, and this table
        // needs an explicit Create().
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> DBFields = new ArrayList<>();
        DBFields.add(new clsDBFieldHandler(REMEMBER_FIELD,REMEMBER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(REMEMBER_VALUE,REMEMBER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        PRAGMATABLE(DBFields, REMEMBER_DB, db);
        DBFields.clear();
    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> DBFields, String TableName, SQLiteDatabase db){
        Boolean FLAG_FIELD_FOUND = false;
        Log.v("pragma table",TableName);
        Cursor c = db.rawQuery("PRAGMA table_info(" + TableName + ")", null);
        if (c.getCount() > 0) {
            for (clsDBFieldHandler f : DBFields) {
                FLAG_FIELD_FOUND = false;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String columnName = c.getString(c.getColumnIndex("name"));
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

    /**
     * Drops the table along with its data. Without "if exists", this throws when the table is
     * missing, and later reads or writes need Create() first.
     */
    public void DropTable(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE " + REMEMBER_DB);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Create(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Re-runs Create on the given database. The script uses "if not exists", so an existing
        // table keeps its rows and only gains missing columns.
        onCreate(db);
    }

    public void Create(SQLiteDatabase db){
        Log.v(LogEntry,"Create Remember Table");
        db.execSQL(DATABASE_CREATE_PROFILE_TABLE);
        VerifyIntegrity(db);
    }

    public void ClearRegData(SQLiteDatabase db){
        db.execSQL("DELETE FROM " + REMEMBER_DB);
    }

    public void ClearRegData(){
        SQLiteDatabase db = getReadableDatabase();
        ClearRegData(db);
    }

    public void Create(){
        Create(getWritableDatabase());
    }

    /**
     * Any row with this Field_ID, duplicates included, makes this return true.
     */
    private boolean CheckIfRecordExists(String id){
        //return true if id already exists
        //Helps us decide: update or insert
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {REMEMBER_VALUE};
        String selection = REMEMBER_FIELD + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        Cursor cursor = db.query(REMEMBER_DB, columns, selection, selectionArgs, null, null, null);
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
     * Upsert keyed on Field_ID: saving ("site","A") and then ("site","B") leaves
     * GetRemember("site") returning "B". Both arguments must be non-null, since bindString rejects
     * null.
     */
    public void SaveRemember(String rembr_field,String rembr_value){
        if (CheckIfRecordExists(rembr_field))
            Update(rembr_field,rembr_value);
        else
            Insert(rembr_field,rembr_value);
    }

    /**
     * With no ORDER BY, only the first returned row is read if a key occurs more than once. A
     * missing key and a NULL value both give "".
     */
    public String GetRemember(String rembr_field){
        String result = "";
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {REMEMBER_VALUE};
        String selection = REMEMBER_FIELD + " = ?";
        String[] selectionArgs = { rembr_field };
        Cursor cursor = db.query(REMEMBER_DB, columns, selection, selectionArgs, null, null, null);

        if (cursor.getCount()<=0){
            Log.v("Remember","nothing to remember for: " + rembr_field);
        }
        else{
            cursor.moveToFirst();
            if(!cursor.isNull(cursor.getColumnIndex(REMEMBER_VALUE)))
                result = cursor.getString(cursor.getColumnIndex(REMEMBER_VALUE));
        }
        cursor.close();

        return result;
    }

    private void Insert(String rembr_field,String rembr_value){
        SQLiteDatabase db = getWritableDatabase();

        //INSERT RECORD
        SQLiteStatement insertStmt;
        String insertQuery = "INSERT INTO " + REMEMBER_DB + " (" + REMEMBER_FIELD + "," + REMEMBER_VALUE  + ") VALUES (?,?);";
        insertStmt = db.compileStatement(insertQuery);
        // The finally block closes the statement even when binding or execute throws.
        try {
            insertStmt.clearBindings();
            insertStmt.bindString(1,rembr_field);
            insertStmt.bindString(2,rembr_value);
            insertStmt.execute();
        } finally {
            insertStmt.close();
        }
    }

    /**
     * Changes Value on every row with this key; the value is bound first because its placeholder
     * comes before the WHERE clause.
     */
    private void Update(String rembr_field,String rembr_value){
        SQLiteDatabase db = getWritableDatabase();

        //UPDATE RECORD
        SQLiteStatement insertStmt;
        String updateQuery = "UPDATE " + REMEMBER_DB + " SET " + REMEMBER_VALUE + "=? WHERE " + REMEMBER_FIELD + "= ?";
        insertStmt = db.compileStatement(updateQuery);
        try {
            insertStmt.clearBindings();
            insertStmt.bindString(1,rembr_value);
            insertStmt.bindString(2,String.valueOf(rembr_field));
            insertStmt.execute();
        } finally {
            insertStmt.close();
        }
    }
}
