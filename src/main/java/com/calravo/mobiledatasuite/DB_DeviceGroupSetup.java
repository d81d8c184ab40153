/*
 * Stores one set of device group settings (a GPS-recording flag, a minimum time and a minimum
 * distance) in the DeviceGroupSetup table of the shared app database. Create builds the table and
 * then calls VerifyIntegrity, which adds any missing columns. SaveData decides between update and
 * insert by checking whether any row exists, and GetData reads the rows back into a
 * clsDeviceGroupSetup. All column names come from the constants, so the SQL text and the cursor
 * lookups must stay in step with them.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_DeviceGroupSetup extends SQLiteOpenHelper {
    String LogEntry="DB_DEVICEGROUPSETUP";
    private final void Log(String sMsg)
    {
        Log.v(LogEntry, sMsg);
    }
    /**
     * Every helper in this package opens the same database file named by R.string.DBName at
     * version 1, so a version bump here only reruns table creation through onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    public DB_DeviceGroupSetup(Context context) {
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase database)
    {
        ArrayList<clsDBFieldHandler> CheckList = new ArrayList<clsDBFieldHandler>();
        CheckList.add(new clsDBFieldHandler(DGS_RecordGPS,DGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(DGS_MinTime,DGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(DGS_MinDist,DGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD,1));
        PRAGMATABLE(CheckList, DGS_DB, database);
        CheckList.clear();
    }
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> CheckList, String sTable, SQLiteDatabase database)
    {
        String TableCheck = "PRAGMA table_info(" + sTable + ")";
        Cursor cursor = database.rawQuery(TableCheck, null);
        boolean ColumnExist=false;

        // If the table does not exist, table_info returns no rows and nothing is checked or added.
        if (cursor.getCount() > 0) {
            for (clsDBFieldHandler FieldCheck: CheckList) {
                ColumnExist = false;
                // The cursor is rewound for every needed column because each check scans all
                // existing columns from the start.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String value = cursor.getString(cursor.getColumnIndex("name"));
                    // The names are compared case-insensitively, so MinTime and mintime count as
                    // the same column.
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
    final String DGS_DB="DeviceGroupSetup";
    /**
     * The stored column is named RecprdGPS, and every statement and cursor lookup goes through
     * this constant, so changing the text would point all queries at a different column.
     */
    final String DGS_RecordGPS="RecprdGPS";
    final String DGS_MinTime="MinTime";
    final String DGS_MinDist="MinDist";

    public void ClearRegData(SQLiteDatabase db)
    {
        // Removes every row but keeps the table, so a later SaveData will insert again.
        db.execSQL("DELETE FROM "+DGS_DB);
    }
    public void ClearRegData()
    {
        ClearRegData(this.getReadableDatabase());
    }

    //Declaration of the device group setup table
    private final String DATABASE_CREATE_TABLE =
            "create table if not exists " + DGS_DB + "("
                    + DGS_RecordGPS + " int, "
                    + DGS_MinTime + " int, "
                    + DGS_MinDist + " int "
                    + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {

        Create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log("Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The create statement uses "if not exists" and VerifyIntegrity only adds columns, so
        // existing rows survive this path.
        onCreate(db);
    }

    public void Create(SQLiteDatabase db) {
        Log ("Create GPS Tables");
        db.execSQL(DATABASE_CREATE_TABLE);
        VerifyIntegrity(db);
    }
    public void Create()
    {
        // SQLiteOpenHelper runs onCreate only when the shared file is first created, so this
        // public overload lets callers make sure this helper's own table exists.
        Create(this.getReadableDatabase());
    }
    private boolean CheckIfExists()
    {
        // The result is true when the table holds at least one row, whatever its values.
        boolean boRet=true;
        SQLiteDatabase db=this.getReadableDatabase();
        String[]columns=new String[]{DGS_RecordGPS};
        Cursor cursor = db.query(DGS_DB, columns, null, null, null, null, null);
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            boRet=false;
        }
        cursor.close();
        return boRet;
    }
    /**
     * Works as an upsert for a single settings record. For example, SaveData(true, 30, 100) on an
     * empty table inserts RecprdGPS=1, MinDist=100 and MinTime=30.
     */
    public void SaveData(boolean boRecordGPS, Integer oMinTime, Integer oMinDist)
    {
        if (CheckIfExists())
        {
            UpdateItems(boRecordGPS,oMinTime,oMinDist);
        }
        else
        {
            Insert(boRecordGPS,oMinTime,oMinDist);
        }
    }
    private void UpdateItems (boolean boRecordGPS, Integer oMinTime, Integer oMinDist)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // There is no WHERE clause, so every row in the table receives the new values.
            SQLiteStatement SQL = db.compileStatement("UPDATE "+DGS_DB+" SET "+DGS_RecordGPS+"=?, "+DGS_MinDist+"=?, "+DGS_MinTime+"=?");
            try {
            SQL.clearBindings();
            // The flag is stored as 1 or 0, and the int column affinity keeps the bound 1.0 or 0.0
            // as an integer.
            if (boRecordGPS) {
                SQL.bindDouble(1, 1);
            }
            else {
                SQL.bindDouble(1, 0);
            }
            // The bind positions follow the SET order (flag, MinDist, MinTime), not the order of
            // the method's parameters.
            SQL.bindDouble(2, oMinDist.intValue());
            SQL.bindDouble(3, oMinTime.intValue());
            // A null oMinDist or oMinTime throws when unboxed, and the catch below turns that into
            // a log entry, so no row is written.
            SQL.executeInsert();
            } finally {
                SQL.close();
            }
        } catch (Exception ex) {
            Log("People Record could not be created: " + ex.getMessage());
        }
    }
    private void Insert(boolean boRecordGPS, Integer oMinTime, Integer oMinDist)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

        // The column list puts MinDist before MinTime, and the bindings below follow that order.
        SQLiteStatement SQL = db.compileStatement("INSERT INTO " + DGS_DB + " ("
                + DGS_RecordGPS + ", "
                + DGS_MinDist + ", "
                + DGS_MinTime + ""
                + ") values ( ?, ?, ?)");
        try {
        SQL.clearBindings();
            if (boRecordGPS) {
                SQL.bindDouble(1, 1);
            }
            else {
                SQL.bindDouble(1, 0);
            }
        SQL.bindDouble(2, oMinDist.intValue());
        SQL.bindDouble(3, oMinTime.intValue());
        SQL.executeInsert();
        } finally {
            SQL.close();
        }
    } catch (Exception ex) {
        Log("People Record could not be created: " + ex.getMessage());
    }
    }
    /**
     * Returns a default clsDeviceGroupSetup when the table is empty; otherwise it returns the
     * values from the last row the cursor yields.
     */
    public clsDeviceGroupSetup GetData()  {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{DGS_RecordGPS, DGS_MinDist, DGS_MinTime};
        Cursor cursor = db.query(DGS_DB, columns, null, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            Log.v(LogEntry, "No Data Headers were found");
            return new clsDeviceGroupSetup();
        }

        Log.v(LogEntry, "Data EntryField Found:" + Integer.toString(cursor.getCount()));
        cursor.moveToFirst();
        clsDeviceGroupSetup oDeviceGroupSetup=new clsDeviceGroupSetup();
        // The last row read wins
        while (!cursor.isAfterLast()) {
            oDeviceGroupSetup=ReadClsDeviceGroupSetupCusrsor(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return oDeviceGroupSetup;
    }
    private clsDeviceGroupSetup ReadClsDeviceGroupSetupCusrsor(Cursor cursor)
    {
        // Only a stored value of exactly 1 reads back as true, and any other number gives false.
        boolean boRecordGPS=Integer.valueOf(cursor.getInt(cursor.getColumnIndex(DGS_RecordGPS)))==1;
        Integer oMinDist=cursor.getInt(cursor.getColumnIndex(DGS_MinDist));
        Integer oMinTime=cursor.getInt(cursor.getColumnIndex(DGS_MinTime));

        return new clsDeviceGroupSetup(boRecordGPS,oMinTime,oMinDist);
    }

}
