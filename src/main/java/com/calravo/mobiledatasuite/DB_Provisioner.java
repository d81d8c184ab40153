package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Holds the device's profile in the "Profile" table. Reads take the first row and updates have no
 * WHERE clause, so the table is treated as a single profile row.
 */
public class DB_Provisioner extends SQLiteOpenHelper
{
    private String PROFILE_DB = "Profile";
    private String PROFILE_ID = "Profile_ID";
    private String DEVICE_ID = "Device_ID";
    private String URL = "URL";
    private String PROFILE_ACTIVE = "Profile_Active";
    private String PROFILE_AUTH = "Profile_Auth";

    private String PROFILE_VERSIONCODE = "Profile_VersionCode";
    private String PROFILE_VERSIONNAME = "Profile_VersionName";

    private String PROFILE_REGKEY = "Profile_RegKey";

    private String LastSyncResult = "Profile_LastSyncResult";
    private String LastAutoSyncDate = "Profile_LastAutoSyncDate";

    /**
     * AwaitingAuth and Registered come from the Profile_Auth value; NotRegistered is used when no
     * row exists or when that value holds neither 0 nor 1.
     */
    public enum RegistrationStatus
    {
        Registered,
        NotRegistered,
        AwaitingAuth,
    }

    private static final String LogEntry = "DB_Profiler";

    //region STATIC TABLE GENERATION
    private final String DATABASE_CREATE_PROFILE_TABLE =
            "create table if not exists "
                    + PROFILE_DB + "("
                    + PROFILE_ID + " varchar, "
                    + DEVICE_ID + " varchar, "
                    + PROFILE_ACTIVE + " bool, "
                    + PROFILE_AUTH + " bool,"
                    + PROFILE_VERSIONCODE + " int," + PROFILE_VERSIONNAME + " varchar,"
                    + PROFILE_REGKEY + " varchar, "
                    + URL + " varchar,"
                    + LastSyncResult + " varchar,"
                    + LastAutoSyncDate + " varchar);";
    //endregion


    private static final int DATABASE_VERSION = 1;

    public DB_Provisioner(Context context)
    {
        // Both helpers open the same database file at version 1. onCreate runs only for whichever
        // helper opens the file first, so Create() also exists to build this table on a file that
        // already exists.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }


    /**
     * This list must match the create statement. "create table if not exists" leaves an existing
     * table as it is, so a new column reaches older installs only when it is listed here as well.
     */
    public void VerifyIntegrity(SQLiteDatabase database)
    {

        ArrayList<clsDBFieldHandler> fields = new ArrayList();

        fields.add(new clsDBFieldHandler(PROFILE_ID,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(DEVICE_ID,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(PROFILE_ACTIVE,
                PROFILE_DB,
                "bool",
                clsDBFieldHandler.eDBFunc.ADD,1));


        fields.add(new clsDBFieldHandler(PROFILE_AUTH,
                PROFILE_DB,
                "bool",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(PROFILE_VERSIONCODE,
                PROFILE_DB,
                "int",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(PROFILE_VERSIONNAME,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));


        fields.add(new clsDBFieldHandler(PROFILE_REGKEY,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));


        fields.add(new clsDBFieldHandler(URL,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(LastSyncResult,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));



        fields.add(new clsDBFieldHandler(LastAutoSyncDate,
                PROFILE_DB,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        PRAGMATABLE(fields,PROFILE_DB, database);
        fields.clear();
    }

    /**
     * Runs each field's script only for fields whose name is not among the table's columns, so
     * repeated calls leave a complete table unchanged. For example, a table with 8 of the 10
     * listed columns gets two scripts run.
     */
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> fields, String TABLENAME, SQLiteDatabase database)
    {
        boolean FoundFieldName;
        Log.v("pragma table",TABLENAME);
        Cursor mCursor = database.rawQuery("PRAGMA table_info("+TABLENAME+")", null);
        if (mCursor.getCount() > 0 )
        {
            for (Iterator<clsDBFieldHandler> x = fields.iterator(); x.hasNext(); )
            {
                FoundFieldName=false;
                clsDBFieldHandler T = x.next();

                // The cursor is rewound for every field, so each field is compared against every
                // column.
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast())
                {

                    String nameSRC = mCursor.getString(mCursor.getColumnIndex("name"));
                    String newelementName = T.FieldName;

                    // The comparison ignores case to match SQLite, where column names are
                    // case-insensitive.
                    if (newelementName.toLowerCase().equals(nameSRC.toLowerCase()))
                    {
                        FoundFieldName =true;
                    }

                    mCursor.moveToNext();
                }

                // Add any column missing from the existing table
                if (FoundFieldName==false)
                {
                    database.execSQL(T.GenerateScript());
                }

            }
            mCursor.close();
        }
    }

    public void CreateTemplateHeader() {

        UUID tmpid = UUID.randomUUID();
        String TemplateID = tmpid.toString();


    }

    /**
     * Returns Profile_ID from the first row, or "" when the table is empty. The query has no sort
     * order, so the profile is expected to be one row.
     */
    public String SelectProfileID()
    {

        String result = "";

        String[] Profile_fields = { PROFILE_ID, DEVICE_ID, PROFILE_ACTIVE, PROFILE_AUTH};
        String VersionSection = null;


        Log.v(LogEntry, "Checking if Profile Registered");

        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            Log.v(LogEntry, "Profile entry found");
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_ID));
            Log.v(LogEntry,"Profile ID: "+ result);
        }
        else
        {
            cursor.close();
            return "";
        }
        cursor.close();
        return result;
    }

    /**
     * Returns "" both when the table is empty and when the stored date is "", which a fresh insert
     * writes.
     */
    public String SelectLastAutoSyncState()
    {
        String result = "";
        String[] Profile_fields = { LastAutoSyncDate};
        String VersionSection = null;

        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndexOrThrow(LastAutoSyncDate));
        }
        else
        {
            cursor.close();
            return "";
        }
        cursor.close();
        return result;
    }
    /**
     * Returns "Pending" after a fresh insert and "" when there is no profile row.
     */
    public String SelectLastSyncState()
    {
        String result = "";

        String[] Profile_fields = { LastSyncResult};
        String VersionSection = null;

        Log.v(LogEntry, "Checking if Profile Registered");

        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            Log.v(LogEntry, "Profile entry found");
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndexOrThrow(LastSyncResult));
            Log.v(LogEntry,"Device ID: "+ result +" SyncResult");
        }
        else
        {
            cursor.close();
            return "";
        }
        cursor.close();
        return result;
    }
    /**
     * Same query as SelectProfileID, but returns Device_ID from the first row, or "" when the
     * table is empty.
     */
    public String SelectDeviceID()
    {

        String result = "";

        String[] Profile_fields = { PROFILE_ID, DEVICE_ID, PROFILE_ACTIVE, PROFILE_AUTH};
        String VersionSection = null;


        Log.v(LogEntry, "Checking if Profile Registered");

        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            Log.v(LogEntry, "Profile entry found");
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_ID));
            Log.v(LogEntry,"Device ID: "+ result);
        }
        else
        {
          cursor.close();
            return "";
        }
        cursor.close();
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Create(db);
    }

    /**
     * IF NOT EXISTS lets this run on an existing table without error. The integrity check then
     * adds any columns that the table is missing.
     */
    public void Create(SQLiteDatabase db) {
        Log.v(LogEntry, "Create Profile Table");
        db.execSQL(DATABASE_CREATE_PROFILE_TABLE);
        VerifyIntegrity(db);
    }


    /**
     * Removes every profile row, so IsDeviceRegistered reports NotRegistered afterwards.
     */
    public void ClearRegData(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + PROFILE_DB );
    }
    public void ClearRegData() {
        ClearRegData(this.getReadableDatabase());
    }


    /**
     * Can run after onCreate has already built the table, because both steps only create or add
     * what is missing.
     */
    public void Create() {
       this.Create( this.getReadableDatabase());
    }

    /**
     * Matches on Device_ID only, so a row stored under a different device ID counts as absent.
     */
    private boolean CheckIfRecordExists(String fieldvalue)
    {

        boolean result = false;

        String[] Profile_fields = { DEVICE_ID };
        String VersionSection = DEVICE_ID + " = ?";

        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                new String[] { String.valueOf(fieldvalue) },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.close();
            result = true;
        }
        else
        {
            cursor.close();
            return  false;
        }
        return  result;
    }

    /**
     * Writes nothing when isSuccess is false; only the log line differs.
     */
    public void CreateDeviceProfile
            ( boolean isSuccess, String profileID, String deviceID,
              Integer versionCode, String versionName,
            String serverUrl) {

        if (isSuccess==true)
        {
            Log.v(LogEntry, "Setting Device in DB as registered");
        }
        else
        {
            Log.v(LogEntry, "Setting Device in DB as NOT registered");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        String query2 = null;
        if (isSuccess==true)
        {

            // A new row starts with Profile_Active and Profile_Auth set to 0, which
            // IsDeviceRegistered reports as AwaitingAuth. LastSyncResult starts as "Pending" and
            // LastAutoSyncDate as "".
            if (DatabaseUtils.queryNumEntries(db, PROFILE_DB) == 0)
            {
                //This must be a first run! Create a new record
                query2 =
                        "INSERT INTO " + PROFILE_DB
                                + "(" + PROFILE_ID
                                + ","
                                + DEVICE_ID
                                + ","
                                + PROFILE_ACTIVE
                                + ","
                                + PROFILE_AUTH
                                + ","
                                + PROFILE_VERSIONCODE
                                + "," + PROFILE_VERSIONNAME
                                + ","
                                + URL
                                + ","
                                + LastSyncResult
                                + ","
                                + LastAutoSyncDate
                                +") VALUES "
                                + "(?,?, 0, 0,?,?,?,'"+"Pending"+"','')";
                db.execSQL(query2, new Object[] { profileID, deviceID, versionCode, versionName, serverUrl });
            }
            else
            {
                // There is no WHERE clause, so Profile_ID, Device_ID and URL change on every row. Version,
                // auth and sync columns keep their values.
                query2 =
                        "UPDATE " + PROFILE_DB  +
                        " SET "
                                + PROFILE_ID + "=?, "
                                + DEVICE_ID + "=?, "
                                +  URL  + "=?";
                db.execSQL(query2, new Object[] { profileID, deviceID, serverUrl });
            }

        }
    }

    public String GetVersionName()
    {
        String result = "";
        String[] Profile_fields = { PROFILE_VERSIONNAME };
        String VersionSection = null;

        Log.v(LogEntry, "Checking VersionName regkey");
        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_VERSIONNAME));
        }
        else
        {
            Log.v(LogEntry, "No VersionName Entries found");
            cursor.close();
            return "";
        }

        cursor.close();
        return result;

    }

    /**
     * Returns 0 when there is no profile row.
     */
    public Integer GetVersionCode()
    {
        Integer result = 0;
        String[] Profile_fields = { PROFILE_VERSIONCODE };
        String VersionSection = null;

        Log.v(LogEntry, "Checking GCM regkey");
        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndexOrThrow(PROFILE_VERSIONCODE));

        }
        else
        {
            Log.v(LogEntry, "No GCM Key Entries found");
            cursor.close();
            return 0;
        }

        cursor.close();
        return result;
    }

    /**
     * Returns "notoken" when a row exists but no key has been stored, and "" when there is no row,
     * so callers can tell the two apart.
     */
    public String GetGCMRegistrationKey()
    {
        String result = "";
        String[] Profile_fields = { PROFILE_REGKEY };
        String VersionSection = null;

        Log.v(LogEntry, "Checking GCM regkey");
        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_REGKEY));
            if (result==null)
            {
                result = "notoken";
            }
        }
        else
        {
            Log.v(LogEntry, "No GCM Key Entries found");
            cursor.close();
            return "";
        }

        cursor.close();
        return result;

    }

    /**
     * Like the other Update methods, this has no WHERE clause and changes every row. It does
     * nothing when the table is empty.
     */
    public void UpdateLastAutoSyncDate(String value)
    {
        String LastAuthSyncDate =" UPDATE " + PROFILE_DB  + " SET "
                + LastAutoSyncDate + " = ?";
        this.getWritableDatabase().execSQL(LastAuthSyncDate, new Object[] { value });
    }

    public void UpdateSyncState(String value)
    {
        String Query =" UPDATE " + PROFILE_DB  + " SET "
                + LastSyncResult + " = ?";
        this.getWritableDatabase().execSQL(Query, new Object[] { value });
    }

    /**
     * Profile_VersionCode is declared int, so SQLite's integer affinity stores numeric text such
     * as "12" as the integer 12.
     */
    public void UpdateVersionCode(String value,String version)
    {
        String Query =" UPDATE " + PROFILE_DB  + " SET "
                + PROFILE_VERSIONCODE + " = ?"
                +" , "
                +PROFILE_VERSIONNAME+"=?";

        this.getWritableDatabase().execSQL(Query, new Object[] { value, version });
    }

    public void UpdatGCMRegistration(String value)
    {
        String Query =" UPDATE " + PROFILE_DB  + " SET "
                + PROFILE_REGKEY + " = ?";
        this.getWritableDatabase().execSQL(Query, new Object[] { value });
    }

    /**
     * The value is joined into the SQL text rather than bound. IsDeviceRegistered reads the result
     * back by looking for "0" or "1".
     */
    public void UpdateAuthentication(String value)
    {
        String Query =" UPDATE " + PROFILE_DB  + " SET "
                + PROFILE_AUTH + " = "+value;
        this.getWritableDatabase().execSQL(Query);

    }

    public void UpdateServerURL(String value)
    {
        String Query =" UPDATE " + PROFILE_DB  + " SET "
                + URL + " = ?";
        this.getWritableDatabase().execSQL(Query, new Object[] { value });
    }

    /**
     * GetServerURL already returns the default for a NULL or empty stored URL, so "" here only
     * comes from a table with no row.
     */
    public void VerifyServerURL()
    {
        Log.v(LogEntry,"STEP 1");
        String ServerURL = GetServerURL();
        Log.v(LogEntry,ServerURL);
        if (ServerURL == null)
        {
            UpdateServerURL(HostSettings.Get("server", "http://www.server.example/"));
        }
        else
        {
            if (ServerURL.isEmpty())
            {
                UpdateServerURL(HostSettings.Get("server", "http://www.server.example/"));
            }
            else
            {
                if (ServerURL.equals(""))
                {
                    UpdateServerURL(HostSettings.Get("server", "http://www.server.example/"));
                }
            }
        }
    }

    /**
     * Substitutes the default address for a NULL or empty stored URL. It returns "" only when
     * there is no profile row.
     */
    public String GetServerURL()
    {
        String result = "";
        String[] Profile_fields = { URL };
        String VersionSection = null;

        Log.v(LogEntry, "Checking Server URL");
        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.moveToFirst();

            Log.v(LogEntry, "Checking NULL");
            if (cursor.isNull(cursor.getColumnIndex(URL))) {
                Log.v(LogEntry, "Server Location Empty");
                result = HostSettings.Get("server", "http://www.server.example/");
                cursor.close();
            }
            else
            {
                Log.v(LogEntry, "Server Location set");
                result = cursor.getString(cursor.getColumnIndexOrThrow(URL));
                Log.v(LogEntry,result);
                if (result.isEmpty())
                {
                    result = HostSettings.Get("server", "http://www.server.example/");
                }
                if (result==null)
                {
                    result = HostSettings.Get("server", "http://www.server.example/");
                }
                cursor.close();
            }
        }
        else
        {
            Log.v(LogEntry, "No URL Entries found");
            cursor.close();
            return "";
        }
        return result;
    }

    /**
     * The result depends only on Profile_Auth in the first row.
     */
    public RegistrationStatus IsDeviceRegistered() {
        RegistrationStatus result = RegistrationStatus.NotRegistered;

        String[] Profile_fields = {  PROFILE_ID, DEVICE_ID, PROFILE_ACTIVE, PROFILE_AUTH};
        String VersionSection = null;

        Log.v(LogEntry, "Checking if Profile Registered");
        Cursor cursor = this.getReadableDatabase().query(
                PROFILE_DB,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            Log.v(LogEntry, "Profile entry found");
            cursor.moveToFirst();

            String authString = cursor.getString(cursor.getColumnIndexOrThrow(PROFILE_AUTH));
            result = RegistrationStatus.NotRegistered;
            // "1" is checked second, so it wins. A value containing both digits, such as "10",
            // gives Registered.
            if (authString.contains("0")) {
                Log.v(LogEntry, "Awaiting Auth");
                result = RegistrationStatus.AwaitingAuth;
            }
            if (authString.contains("1")) {
                Log.v(LogEntry, "Device Authorised");
                result = RegistrationStatus.Registered;
            }
        }
        else
        {
            Log.v(LogEntry, "No profile entries found");
            cursor.close();
            return result;
        }
        cursor.close();
        return result;
    }

    /**
     * Runs only when DATABASE_VERSION is raised above the stored version. onCreate uses
     * create-if-not-exists plus the column check, so existing rows stay and only missing columns
     * are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

}
