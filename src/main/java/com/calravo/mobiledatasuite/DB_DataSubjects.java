/*
 * Stores data subject records in two SQLite tables with the same layout, DataSubjects and
 * DataSubjects_New, and each row holds an ID, name, description, company ID, parent ID and an
 * active flag. Creation runs create-if-not-exists for both tables, then checks each expected
 * column and adds any that are missing, so it can be repeated on an existing database. Writes go
 * through a capture step that looks for an existing ID and then inserts or updates; the methods
 * ending in 2 do the same against DataSubjects_New. Reads return lists of clsDataSubject built row
 * by row from cursors, and the dbInCreate field lets the column check reuse the database handed to
 * onCreate.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DB_DataSubjects extends SQLiteOpenHelper {

    public DB_DataSubjects(Context c){
        // The database name comes from R.string.DBName, which DB_Data_History also uses, so both
        // helpers open the same file. Android runs onCreate only for the helper that creates the
        // file, so the public Create() methods are how these tables get built when the file
        // already exists.
        super(c,c.getString(R.string.DBName),null,DATABASE_VERSION);
    }

    //table def
        private String DS_DB2 = "DataSubjects_New";
        private String DS_DB = "DataSubjects";
        private String  DS_ID = "DS_ID";
        private String  DS_NAME = "DS_Name";
        private String DS_DESCRIPTION = "DS_Description";
        private String DS_COMPANYID = "DS_CompanyID";
        private String DS_ISACTIVE = "DS_Active";
        private String DS_ParentID = "DS_ParentID";
        private SQLiteDatabase dbInCreate = null;

        /**
         * The active flag is declared bool and holds the integers 1 or 0 that the insert and
         * update methods write.
         */
        private final String DATABASE_CREATE_DS_TABLE = "create table if not exists " + DS_DB +
                "(" +  DS_ID + " varchar, "
                + DS_NAME + " varchar, "
                + DS_DESCRIPTION + " varchar, "
                + DS_COMPANYID + " varchar, "
                + DS_ParentID + " varchar, "
                + DS_ISACTIVE + " bool);"
                ;

    /**
     * Same column layout as DataSubjects, so every query and write built from these column
     * constants works on either table.
     */
    private final String DATABASE_CREATE_DS2_TABLE = "create table if not exists " + DS_DB2 +
            "(" +  DS_ID + " varchar, "
            + DS_NAME + " varchar, "
            + DS_DESCRIPTION + " varchar, "
            + DS_COMPANYID + " varchar, "
            + DS_ParentID + " varchar, "
            + DS_ISACTIVE + " bool);"
            ;

    public void VerifyIntegrity()
    {
        ArrayList<clsDBFieldHandler> lstFields = new ArrayList<clsDBFieldHandler>();

        ArrayList<clsDBFieldHandler> lstFields2 = new ArrayList<clsDBFieldHandler>();

        lstFields.add(new clsDBFieldHandler(DS_NAME,DS_DB," varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        lstFields.add(new clsDBFieldHandler(DS_DESCRIPTION,DS_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        lstFields.add(new clsDBFieldHandler(DS_COMPANYID,DS_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        lstFields.add(new clsDBFieldHandler(DS_ParentID,DS_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        lstFields.add(new clsDBFieldHandler(DS_ISACTIVE,DS_DB,"bool", clsDBFieldHandler.eDBFunc.ADD, 1));

        PRAGMATABLE(lstFields, DS_DB);
        lstFields.clear();

        lstFields2.add(new clsDBFieldHandler(DS_NAME,DS_DB2," varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        lstFields2.add(new clsDBFieldHandler(DS_DESCRIPTION,DS_DB2,"varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        lstFields2.add(new clsDBFieldHandler(DS_COMPANYID,DS_DB2,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        lstFields2.add(new clsDBFieldHandler(DS_ParentID,DS_DB2,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
        lstFields2.add(new clsDBFieldHandler(DS_ISACTIVE,DS_DB2,"bool", clsDBFieldHandler.eDBFunc.ADD, 1));

        PRAGMATABLE(lstFields2, DS_DB2);
        lstFields2.clear();
    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> lstDBF, String tablename)
    {
        Log.v("pragma table", tablename);
        // The table name is concatenated rather than bound, so it must be one of this class's own
        // table names.
        Cursor c = (dbInCreate != null ? dbInCreate : getReadableDatabase()).rawQuery("PRAGMA table_info(" + tablename + ")", null);
        boolean ValueTrue = false;
        if (c.getCount() > 0)
        {
            for (clsDBFieldHandler dbf : lstDBF)
            {
                ValueTrue = false;
                // Rewinds for every expected field, so the same result set is scanned once per
                // field: five fields over six columns makes thirty name comparisons.
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    String value = c.getString(c.getColumnIndex("name"));

                    if (dbf.FieldName.toLowerCase().equals(value.toLowerCase()))
                    {
                        ValueTrue = true;
                    }
                    c.moveToNext();
                }
                // Reuses dbInCreate when it is set, so the added column goes onto the handle that
                // is being created.
                if (ValueTrue == false)
                {
                    (dbInCreate != null ? dbInCreate : getWritableDatabase()).execSQL(dbf.GenerateScript());
                }
            }
            c.close();
        }
    }

    /**
     * Android calls this only when the database file is first created; it delegates to Create so
     * the same steps can also be run by hand.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Create(db);
    }

    public boolean Create(SQLiteDatabase db){

        android.util.Log.v(LogEntry,"Create DataSubjects Table");
        db.execSQL(DATABASE_CREATE_DS_TABLE);
        db.execSQL(DATABASE_CREATE_DS2_TABLE);

        dbInCreate = db;
        try {
            VerifyIntegrity();
        } finally {
            dbInCreate = null;
        }

        return true;
    }

    /**
     * Empties both tables but keeps their structure.
     */
    public void ClearRegData(SQLiteDatabase db){
        String table1 = "DELETE FROM " + DS_DB;
        String table2 = "DELETE FROM " + DS_DB2;
        db.execSQL(table1);
        db.execSQL(table2);

    }

    /**
     * getReadableDatabase normally hands back the same writable handle as getWritableDatabase, so
     * the DELETE statements run on it.
     */
    public void ClearRegData(){
        SQLiteDatabase db = getReadableDatabase();
        ClearRegData(db);
    }

    /**
     * If opening the database triggers onCreate, the create-and-check steps run twice. The
     * create-if-not-exists statements and the column check tolerate this.
     */
    public boolean Create()
    {
        SQLiteDatabase db = getReadableDatabase();
        return Create(db);
    }

    /**
     * Re-runs onCreate, whose create-if-not-exists statements and column additions leave existing
     * tables and their rows in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(DB_Provisioner.class.getName(),
            "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");

        onCreate(db);
    }

    //region Misc methods
        private static final String LogEntry = "DB_DataSubject";
        private static final int DATABASE_VERSION = 1;

        /**
         * Maps the flag to 1 or 0; the insert and update methods write this number straight into
         * the SQL text instead of binding it.
         */
        public Integer ConvertBoolToInt(boolean a){
            return (a) ? 1 : 0;
        }

        /**
         * Only exactly 1 counts as true; 0 and any other stored number read back as false.
         */
        private boolean ConvertIntToBool(Integer a){
            return (a == 1);
        }

    //endregion Misc methods

    //region DB Methods
        public boolean CheckIfRecordExists(String DS_ID_Value)
        {
            // Only the row count is used; the selected columns are never read. For a null ID,
            // String.valueOf returns the text "null", so the query looks for an ID equal to that
            // text.
            String[] allCols = { DS_ID, DS_NAME, DS_DESCRIPTION};
            String where = DS_ID + " = ?"  ;
            Log.v(this.LogEntry, "Checking if Data Subject Exists: "  + DS_ID_Value);
            SQLiteDatabase db = getReadableDatabase();
            Cursor opc=db.query(DS_DB, allCols, where, new String[] { String.valueOf(DS_ID_Value) }, null, null, null);
            if (opc.getCount()>0)
            {
                Log.v(this.LogEntry, "Data Subject entry found");
                opc.close();
                return true;
            }
            else
            {
                Log.v(this.LogEntry, "Data Subject entry not found");
                opc.close();
                return false;
            }
        }

    /**
     * Same existence check as CheckIfRecordExists, run against DataSubjects_New.
     */
    public boolean CheckIfRecordExists2(String DS_ID_Value)
    {
        String[] allCols = { DS_ID, DS_NAME, DS_DESCRIPTION};
        String where = DS_ID + " = ?"  ;
        Log.v(this.LogEntry, "Checking if Data Subject Exists: "  + DS_ID_Value);
        SQLiteDatabase db = getReadableDatabase();
        Cursor opc=db.query(DS_DB2, allCols, where, new String[] { String.valueOf(DS_ID_Value) }, null, null, null);
        if (opc.getCount()>0)
        {
            Log.v(this.LogEntry, "Data Subject entry found");
            opc.close();
            return true;
        }
        else
        {
            Log.v(this.LogEntry, "Data Subject entry not found");
            opc.close();
            return false;
        }
    }


        /**
         * Upserts by DS_ID: an ID with no row is inserted; otherwise the existing row has all its
         * other fields overwritten. The company ID comes before the name here, which matches the
         * Create and Update signatures.
         */
        public void CaptureDataSubjectData(String DS_ID_Value,String DS_Company_ID_Value, String DS_Name_Value,String DS_Description_Value,boolean DS_Active_Value,String DS_ParentID_Value)
        {
            if (CheckIfRecordExists(DS_ID_Value)==false)
            {
                CreateDataSubjectData(DS_ID_Value,DS_Company_ID_Value,DS_Name_Value,DS_Description_Value,DS_Active_Value, DS_ParentID_Value);
            }
            else
            {
                UpdateDataSubjectData(DS_ID_Value,DS_Company_ID_Value,DS_Name_Value,DS_Description_Value,DS_Active_Value, DS_ParentID_Value);
            }

        }

    /**
     * Same upsert as CaptureDataSubjectData, checking and writing DataSubjects_New only.
     */
    public void CaptureDataSubjectData2(String DS_ID_Value,String DS_Company_ID_Value, String DS_Name_Value,String DS_Description_Value,boolean DS_Active_Value,String DS_ParentID_Value)
    {
        if (CheckIfRecordExists2(DS_ID_Value)==false)
        {
            CreateDataSubjectData2(DS_ID_Value,DS_Company_ID_Value,DS_Name_Value,DS_Description_Value,DS_Active_Value, DS_ParentID_Value);
        }
        else
        {
            UpdateDataSubjectData2(DS_ID_Value,DS_Company_ID_Value,DS_Name_Value,DS_Description_Value,DS_Active_Value, DS_ParentID_Value);
        }

    }

        /**
         * Binds the ID, name, description, company ID and parent ID to the five placeholders in
         * that column order, while the active flag is appended as a literal 1 or 0. Each value
         * passes through String.valueOf, so a null argument is stored as the text "null", not SQL
         * NULL. Any exception is caught and only logged, so the caller gets no sign of whether the
         * row was written.
         */
        public void CreateDataSubjectData(String DS_ID_Value,String DS_Company_ID, String DS_ID_Name,String DS_ID_Description,boolean DS_ID_Active, String DS_ID_ParentID)
        {
            SQLiteDatabase db = this.getWritableDatabase();

            Log.v(this.LogEntry, "Company Data Inserted");
            String sql_insert= "INSERT INTO " + DS_DB + " (" +  DS_ID + ", " + DS_NAME + ", "
                    + DS_DESCRIPTION + ", " + DS_COMPANYID + ", " + DS_ParentID + "," + DS_ISACTIVE + ") VALUES ("
                    + "?,?, ?, ?, ?, "
                    + ConvertBoolToInt(DS_ID_Active).toString()
                    + ")";
            try
            {
                // This array must follow the column list above; swapping name and description here
                // would store each in the other's column.
                db.execSQL(sql_insert, new Object[] { String.valueOf(DS_ID_Value), String.valueOf(DS_ID_Name),
                        String.valueOf(DS_ID_Description), String.valueOf(DS_Company_ID), String.valueOf(DS_ID_ParentID) });
            }
            catch (Exception e)
            {
                Log.v(this.LogEntry, "error inserting data: " + sql_insert);
            }

        }


    /**
     * Same insert as CreateDataSubjectData, targeting DataSubjects_New.
     */
    public void CreateDataSubjectData2(String DS_ID_Value,String DS_Company_ID, String DS_ID_Name,String DS_ID_Description,boolean DS_ID_Active, String DS_ID_ParentID)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Log.v(this.LogEntry, "Company Data Inserted");
        String sql_insert= "INSERT INTO " + DS_DB2 + " (" +  DS_ID + ", " + DS_NAME + ", "
                + DS_DESCRIPTION + ", " + DS_COMPANYID + ", " + DS_ParentID + "," + DS_ISACTIVE + ") VALUES ("
                + "?,?, ?, ?, ?, "
                + ConvertBoolToInt(DS_ID_Active).toString()
                + ")";
        try
        {
            db.execSQL(sql_insert, new Object[] { String.valueOf(DS_ID_Value), String.valueOf(DS_ID_Name),
                    String.valueOf(DS_ID_Description), String.valueOf(DS_Company_ID), String.valueOf(DS_ID_ParentID) });
        }
        catch (Exception e)
        {
            Log.v(this.LogEntry, "error inserting data: " + sql_insert);
        }

    }

        /**
         * Overwrites the name, description, company ID, active flag and parent ID of every row
         * whose DS_ID matches; the ID itself never changes. Errors are logged and swallowed, as in
         * the insert.
         */
        public void UpdateDataSubjectData(String DS_ID_Value,String DS_Company_ID, String DS_ID_Name,String DS_ID_Description,boolean DS_ID_Active, String DS_ID_ParentID)
        {
            SQLiteDatabase db = this.getWritableDatabase();

            String sql_update = "UPDATE " + DS_DB + " SET "
                            + DS_NAME + " = ?, "
                            + DS_DESCRIPTION + " = ?, "
                            + DS_COMPANYID + " = ?, "
                            + DS_ISACTIVE + " = " + ConvertBoolToInt(DS_ID_Active).toString() + ", "
                            + DS_ParentID + " = ?  "
                            + "WHERE " + DS_ID + " = ?"
                            ;

            try {
                // The four SET placeholders take the name, description, company ID and parent ID,
                // skipping the active flag that is already in the text. The last value fills the
                // WHERE placeholder with the ID.
                db.execSQL(sql_update, new Object[] { String.valueOf(DS_ID_Name), String.valueOf(DS_ID_Description),
                        String.valueOf(DS_Company_ID), String.valueOf(DS_ID_ParentID), String.valueOf(DS_ID_Value) });
                Log.v(this.LogEntry, "Data Subject updated");
            }
            catch (Exception e)
            {
                Log.v(this.LogEntry, "Could not update record: " + sql_update);
            }
        }

    /**
     * Same update as UpdateDataSubjectData, against DataSubjects_New.
     */
    public void UpdateDataSubjectData2(String DS_ID_Value,String DS_Company_ID, String DS_ID_Name,String DS_ID_Description,boolean DS_ID_Active, String DS_ID_ParentID)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql_update = "UPDATE " + DS_DB2 + " SET "
                + DS_NAME + " = ?, "
                + DS_DESCRIPTION + " = ?, "
                + DS_COMPANYID + " = ?, "
                + DS_ISACTIVE + " = " + ConvertBoolToInt(DS_ID_Active).toString() + ", "
                + DS_ParentID + " = ?  "
                + "WHERE " + DS_ID + " = ?"
                ;

        try {
            db.execSQL(sql_update, new Object[] { String.valueOf(DS_ID_Name), String.valueOf(DS_ID_Description),
                    String.valueOf(DS_Company_ID), String.valueOf(DS_ID_ParentID), String.valueOf(DS_ID_Value) });
            Log.v(this.LogEntry, "Data Subject updated");
        }
        catch (Exception e)
        {
            Log.v(this.LogEntry, "Could not update record: " + sql_update);
        }
    }

        /**
         * Returns the active subjects of one company under one parent, sorted by name, as a new
         * list; the list is empty, never null, when nothing matches.
         */
        public ArrayList<clsDataSubject>GetListOfSubjects(String CompanyID, String ParentID){

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor opc = null;
            String[] columns = { DS_ID, DS_NAME, DS_DESCRIPTION, DS_COMPANYID, DS_ISACTIVE, DS_ParentID };
            // Rows whose parent ID is SQL NULL never satisfy "= ?". A subject captured with a null
            // parent is stored with the text "null", and passing null here looks up that same
            // text, so the two line up.
            String where = DS_ISACTIVE + " = 1 AND "
                    + DS_COMPANYID + " = ? AND "
                    + DS_ParentID + " = ?";

            opc = db.query(DS_DB, columns, where, new String[] { String.valueOf(CompanyID), String.valueOf(ParentID) }, null, null, DS_NAME);
            if (opc.getCount() > 0)
            {
                ArrayList<clsDataSubject> lstDS = new ArrayList<clsDataSubject>();

                opc.moveToFirst();
                while (!opc.isAfterLast())
                {
                    lstDS.add(GetDataSubjectFromCursor(opc));
                    opc.moveToNext();
                }
                opc.close();
                return lstDS;
            }
            else
            {
                if (!opc.isClosed())
                {
                    opc.close();
                }
                return new ArrayList<clsDataSubject>();
            }
        }

    /**
     * Empties DataSubjects_New only and leaves DataSubjects untouched; failures are logged and
     * ignored.
     */
    public void DeleteNewEntries()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql_update = "DELETE FROM " + DS_DB2
                ;

        try {
            db.execSQL(sql_update);
            Log.v(this.LogEntry, "Data Subject updated");
        }
        catch (Exception e)
        {
            Log.v(this.LogEntry, "Could not update record: " + sql_update);
        }
    }

    /**
     * Returns every row of DataSubjects_New, active or not, with no filter or sort order; an empty
     * table gives an empty list.
     */
    public ArrayList<clsDataSubject>GetListOfSubjects2(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor opc = null;
        String[] columns = { DS_ID, DS_NAME, DS_DESCRIPTION, DS_COMPANYID, DS_ISACTIVE, DS_ParentID };


        opc = db.query(DS_DB2, columns, null, null, null, null, null);
        if (opc.getCount() > 0)
        {
            ArrayList<clsDataSubject> lstDS = new ArrayList<clsDataSubject>();

            opc.moveToFirst();
            while (!opc.isAfterLast())
            {
                lstDS.add(GetDataSubjectFromCursor(opc));
                opc.moveToNext();
            }
            opc.close();
            return lstDS;
        }
        else
        {
            ArrayList<clsDataSubject> lstDS1 = new ArrayList<clsDataSubject>();
            if (!opc.isClosed())
            {
                opc.close();
            }
            return lstDS1;
        }
    }

        /**
         * Reads each field by column name, so the projection must include all six columns but
         * their order does not matter. The cursor must already sit on a row.
         */
        private clsDataSubject GetDataSubjectFromCursor(Cursor c)
        {
            String strID = c.getString(c.getColumnIndex(DS_ID));
            String strName = c.getString(c.getColumnIndex(DS_NAME));
            String strDescription = c.getString(c.getColumnIndex(DS_DESCRIPTION));
            String strCompanyID = c.getString(c.getColumnIndex(DS_COMPANYID));
            // The stored 1 or 0 becomes the boolean flag through ConvertIntToBool.
            Integer intIsActive = c.getInt(c.getColumnIndex(DS_ISACTIVE));
            String strParentID = c.getString(c.getColumnIndex(DS_ParentID));
            clsDataSubject DS = new clsDataSubject(strID, strName, strDescription, strCompanyID,ConvertIntToBool(intIsActive),strParentID);
            return DS;
        }

    //endregion DB methods
}
