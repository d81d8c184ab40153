/*
 * Buffers GPS readings in the GPS table of the shared app database until they are uploaded. Insert
 * gives each reading a random UUID and marks it uploaded=0. GetUnUploadedData returns up to 20
 * such rows as clsGPSData. Callers mark rows as sent through the free-form UpdateItems, and
 * DeleteUploadedData removes rows with uploaded=1. Create builds the table and VerifyIntegrity
 * adds any columns an older table lacks. All SQL and cursor lookups use the column-name constants.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class DB_GPS extends SQLiteOpenHelper {
    String LogEntry="DB_GPS";
    private final void Log(String sMsg)
    {
        Log.v(LogEntry, sMsg);
    }
    private static final int DATABASE_VERSION = 1;
    public DB_GPS(Context context) {
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    //String Constant Deceleration
    final String GPS_DB="GPS";
    final String GPS_ID="id";
    final String GPS_LONG="longitude";
    final String GPS_LAT="latitude";
    final String GPS_DTS="dts";
    final String GPS_DTS_READING="dtsReading";
    final String GPS_BEARING="bearing";
    final String GPS_ALTITUDE="altitude";
    final String GPS_SPEED="speed";
    final String GPS_UPLOADED="uploaded";
    final String GPS_SIGNEDINUSER="signedinuser";

    public void VerifyIntegrity(SQLiteDatabase database)
    {
        ArrayList<clsDBFieldHandler> CheckList = new ArrayList<clsDBFieldHandler>();
        CheckList.add(new clsDBFieldHandler(GPS_ID,GPS_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_LONG,GPS_DB, "real", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_LAT,GPS_DB, "real", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_DTS,GPS_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_DTS_READING,GPS_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_BEARING,GPS_DB, "real", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_ALTITUDE,GPS_DB, "real", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_SPEED,GPS_DB, "real", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_UPLOADED,GPS_DB, "int", clsDBFieldHandler.eDBFunc.ADD,1));
        CheckList.add(new clsDBFieldHandler(GPS_SIGNEDINUSER,GPS_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        PRAGMATABLE(CheckList, GPS_DB, database);
        CheckList.clear();
    }
    /**
     * Checks each needed column by rescanning table_info from the first row and comparing names
     * case-insensitively. It runs the handler's script only for columns that are not found. No
     * checks run if the table does not exist yet.
     */
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> CheckList, String sTable, SQLiteDatabase database)
    {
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

    /**
     * Deletes every reading, whether uploaded or not, and keeps the table.
     */
    public void ClearRegData(SQLiteDatabase db)
    {
        db.execSQL("DELETE FROM "+GPS_DB);
    }
    public void ClearRegData()
    {
        ClearRegData(this.getReadableDatabase());
    }

    //Declaration of the GPS table
    private final String DATABASE_CREATE_TABLE =
            "create table if not exists " + GPS_DB + "("
                    + GPS_ID + " varchar, "
                    + GPS_LONG + " real, "
                    + GPS_LAT + " real, "
                    + GPS_DTS + " varchar, "
                    + GPS_DTS_READING + " varchar, "
                    + GPS_BEARING + " real, "
                    + GPS_ALTITUDE + " real, "
                    + GPS_SPEED + " real, "
                    + GPS_UPLOADED + " int, "
                    + GPS_SIGNEDINUSER + " varchar "
                    + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {

        Create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log("Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The create statement is "if not exists" and the column check only adds columns, so
        // buffered readings survive this path.
        onCreate(db);
    }

    public void Create(SQLiteDatabase db) {
        Log ("Create GPS Tables");
        db.execSQL(DATABASE_CREATE_TABLE);
        VerifyIntegrity(db);
    }
    /**
     * onCreate fires only when the shared file is first created, so callers use this overload to
     * make sure the GPS table exists.
     */
    public void Create()
    {
        Create(this.getReadableDatabase());
    }
    public void Insert (
            double dAltitude, float fBearing,
            double dLatitude, double dLongitude,
            float fSpeed, String sDTSRatified, String sDTSReading, String sSignedInUser)  {

        try {
            // A fresh UUID per call gives each reading a distinct ID. It is written straight into
            // the SQL text, while the other values are bound.
            String sID= UUID.randomUUID().toString();

            SQLiteDatabase db = this.getWritableDatabase();

            SQLiteStatement SQL = db.compileStatement("INSERT INTO " + GPS_DB + " ("
                    + GPS_ID + ", "
                    + GPS_LONG + ", "
                    + GPS_LAT + ", "
                    + GPS_DTS + ", "
                    + GPS_BEARING + ", "
                    + GPS_ALTITUDE + ", "
                    + GPS_SPEED + ", "
                    + GPS_DTS_READING + ", "
                    + GPS_SIGNEDINUSER + ", "
                    + GPS_UPLOADED
                    + ") values ('"+sID+"', ?, ?, ?, ?, ?, ?, ?, ?, 0)");
            try {
            SQL.clearBindings();
            // The bind positions follow the column list after ID: longitude, latitude, dts,
            // bearing, altitude, speed, dtsReading, signedinuser. The float bearing and speed are
            // widened to double.
            SQL.bindDouble(1, dLongitude);
            SQL.bindDouble(2, dLatitude);
            SQL.bindString(3, sDTSRatified);
            SQL.bindDouble(4, fBearing);
            SQL.bindDouble(5, dAltitude);
            SQL.bindDouble(6, fSpeed);
            SQL.bindString(7, sDTSReading);
            SQL.bindString(8, sSignedInUser);
            SQL.executeInsert();
            } finally {
                SQL.close();
            }
        } catch (Exception ex) {
            // Any failure, including one from opening the database, is logged here instead of
            // being thrown.
            Log("People Record could not be created: " + ex.getMessage());
        }
    }
    public ArrayList<clsGPSData>   GetUnUploadedData(){
        SQLiteDatabase db = this.getReadableDatabase();
        // This string becomes the WHERE clause, and its trailing LIMIT caps each batch at 20 rows.
        // The int column's affinity lets uploaded = '0' match rows stored as 0.
        String uploaded=GPS_UPLOADED  + " = '0' LIMIT 20";
        String[] columns = new String[]{
                GPS_ID,GPS_LONG,GPS_LAT,GPS_DTS
                ,GPS_BEARING,GPS_ALTITUDE,GPS_SPEED,GPS_UPLOADED,GPS_DTS_READING,GPS_SIGNEDINUSER
        };
        Cursor cursor = db.query(GPS_DB, columns, uploaded, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();

            Log.v(LogEntry, "No Data Headers were found");
            // Returns an empty list, not null, when nothing is waiting to be uploaded.
            return new ArrayList<clsGPSData>();
        }

        Log.v(LogEntry, "Data EntryField Found:" + Integer.toString(cursor.getCount()));
        cursor.moveToFirst();
        ArrayList<clsGPSData> gpsDatas =new ArrayList<clsGPSData>();
        // Loop over the found rows
        while (!cursor.isAfterLast()) {
            gpsDatas.add(ReadClsGPSFromCusrsor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return  gpsDatas;
    }
    /**
     * Runs whatever SQL the caller passes on the writable database. A failure is logged together
     * with the statement text and is not rethrown.
     */
    public void UpdateItems (String SQL)
    {

        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            db.execSQL(SQL);
        } catch (Exception ex) {
            Log("Failed to update GPS Entry: "+SQL);
        }
    }
    public void DeleteItems ()
    {
        SQLiteDatabase db;
        // SQLite matches column names case-insensitively, so DTS refers to the dts column. Every
        // reading whose dts text contains a T is removed, whatever its uploaded flag.
        String SQL="DELETE FROM "+GPS_DB+" WHERE DTS like '%T%'";
        try {
            db = this.getWritableDatabase();
            db.execSQL(SQL);
        } catch (Exception ex) {
            Log("Failed to Delete GPS Entry: " + SQL);
        }
    }
    public void DeleteUploadedData ()
    {
        SQLiteDatabase db;
        // Only rows whose uploaded value is exactly 1 are removed, so rows still at 0 stay queued.
        String SQL="DELETE FROM "+GPS_DB+" where UPLOADED=1";
        try {
            db = this.getWritableDatabase();
            db.execSQL(SQL);
        } catch (Exception ex) {
            Log("Failed to Delete GPS Entry: " + SQL);
        }
    }
    private clsGPSData ReadClsGPSFromCusrsor(Cursor cursor)
    {
        String sID=cursor.getString(cursor.getColumnIndex(GPS_ID));
        // Longitude, latitude, bearing, altitude and speed are read back as float even though they
        // are stored as real.
        float dLong=cursor.getFloat(cursor.getColumnIndex(GPS_LONG));
        float dLat=cursor.getFloat(cursor.getColumnIndex(GPS_LAT));
        String  sDtsRatified=cursor.getString(cursor.getColumnIndex(GPS_DTS));
        float dBearing=cursor.getFloat(cursor.getColumnIndex(GPS_BEARING));
        float dAltitude=cursor.getFloat(cursor.getColumnIndex(GPS_ALTITUDE));
        float dSpeed=cursor.getFloat(cursor.getColumnIndex(GPS_SPEED));
        String signedinuser=cursor.getString(cursor.getColumnIndex(GPS_SIGNEDINUSER));
        String sDTSReading ="";
        // When dtsReading is NULL, the reading time falls back to the dts value. For example, a
        // row with dts set and dtsReading NULL returns the same string for both.
        if (!cursor.isNull(cursor.getColumnIndex(GPS_DTS_READING)))
        {
            sDTSReading =cursor.getString(cursor.getColumnIndex(GPS_DTS_READING));
        }
        else
        {
            sDTSReading=sDtsRatified;
        }
        clsGPSData aGPSData=new clsGPSData(sID, sDtsRatified, sDTSReading, dLong,dLat,dBearing,dAltitude,dSpeed,signedinuser);
        return aGPSData;
    }
}
