package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_Remember_Note extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;

    /**
     * Only the table name differs from DB_Remember, so keys saved here do not collide with keys
     * saved there.
     */
    private String REMEMBER_DB = "Remember_Note";
    private String REMEMBER_FIELD = "Field_ID";
    private String REMEMBER_VALUE = "Value";
    private static final String LogEntry = "DB_Remember_note";

    // Database creation SQL statement
    private final String DATABASE_CREATE_PROFILE_TABLE = "create table if not exists "
            + REMEMBER_DB + "("+ REMEMBER_FIELD + " varchar, "   + REMEMBER_VALUE + " varchar"   + ");";


    //constructor
    public DB_Remember_Note(Context context) {
        // This shares the database file named by R.string.DBName, so when another helper created
        // the file, this table exists only after Create() is called.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> DBFields = new ArrayList<>();
        DBFields.add(new clsDBFieldHandler(REMEMBER_FIELD,REMEMBER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        DBFields.add(new clsDBFieldHandler(REMEMBER_VALUE,REMEMBER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        PRAGMATABLE(DBFields, REMEMBER_DB, db);
        DBFields.clear();
    }

    /**
     * Example: if Remember_Note holds only Field_ID, that row matches (case is ignored) and the
     * Value field gets its GenerateScript run. An absent table gives an empty cursor and no
     * scripts.
     */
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
     * Drops Remember_Note with its data; this throws if the table is already gone, and Create()
     * must run before the store is used again.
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
        // Re-running Create keeps existing rows because of "if not exists" and only adds missing
        // columns.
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
     * Returns true for any row holding this key, including duplicates.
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
     * Upsert keyed on Field_ID; a key that is saved twice keeps only the later value. Both
     * arguments must be non-null for bindString.
     */
    public void SaveRemember(String rembr_field,String rembr_value){
        if (CheckIfRecordExists(rembr_field))
            Update(rembr_field,rembr_value);
        else
            Insert(rembr_field,rembr_value);
    }

    /**
     * Reads the first matching row only. An absent key or a NULL value yields "", so callers
     * cannot tell an empty saved value from no entry.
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

    /**
     * Binds the key and then the value, in the order of the column list.
     */
    private void Insert(String rembr_field,String rembr_value){
        SQLiteDatabase db = getWritableDatabase();

        //INSERT RECORD
        SQLiteStatement insertStmt;
        String insertQuery = "INSERT INTO " + REMEMBER_DB + " (" + REMEMBER_FIELD + "," + REMEMBER_VALUE  + ") VALUES (?,?);";
        insertStmt = db.compileStatement(insertQuery);
        insertStmt.clearBindings();
        insertStmt.bindString(1,rembr_field);
        insertStmt.bindString(2,rembr_value);
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * Rewrites Value on every row with this key; the key is bound second because it fills the
     * WHERE placeholder.
     */
    private void Update(String rembr_field,String rembr_value){
        SQLiteDatabase db = getWritableDatabase();

        //UPDATE RECORD
        SQLiteStatement insertStmt;
        String updateQuery = "UPDATE " + REMEMBER_DB + " SET " + REMEMBER_VALUE + "=? WHERE " + REMEMBER_FIELD + "= ?";
        insertStmt = db.compileStatement(updateQuery);
        insertStmt.clearBindings();
        insertStmt.bindString(1,rembr_value);
        insertStmt.bindString(2,String.valueOf(rembr_field));
        insertStmt.execute();
        insertStmt.close();
    }
}
