package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_Company extends SQLiteOpenHelper {
    /**
     * onUpgrade runs only when this number is raised above the version stored in the database
     * file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String LogEntry = "DB_Company";

    private String COMPANY_DB = "Companies";
    private String COMPANY_ID = "Company_ID";
    private String COMPANY_NAME = "Company_Name";
    private String COMPANY_ISACTIVE = "Profile_Active";


    /**
     * Instance initializers run in textual order, so this string must stay below the name fields
     * it concatenates.
     */
    private final String DATABASE_CREATE_PROFILE_TABLE = "create table if not exists "
            + COMPANY_DB + "("
            + COMPANY_ID + " varchar, "
            + COMPANY_NAME + " varchar, "
            + COMPANY_ISACTIVE +" bool);";

    public DB_Company(Context context){
        // DB_Customers opens the same string resource, so both helpers work on one database file.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public String SelectCompanyID(String strCompanyName){
        String strCompanyID="";
        String[] projection = {
                COMPANY_ID,
                COMPANY_NAME,
                COMPANY_ISACTIVE
        };
        Log.v(LogEntry, "Checking if Profile Registered");

        SQLiteDatabase db = this.getReadableDatabase();
        // Distinct query with no filter, so it reads every row of the table.
        Cursor c = db.query(true,COMPANY_DB, projection, null, null, null , null, null, null);

        // An empty table gives the empty string rather than null.
        if(c.getCount() <= 0){
            c.close();
            return "";
        }
        else
        {
            Log.v(LogEntry, "Company entry found");
            // Only the first row the query returns is read; with no ordering, which row that is
            // rests on SQLite.
            c.moveToFirst();
            strCompanyID = c.getString(
                    c.getColumnIndexOrThrow(COMPANY_ID)
            );
            Log.v(LogEntry, "Company ID: "+ strCompanyID);
            c.close();

        }
        return strCompanyID;
    }

    public boolean CheckIfRecordExists(String strCompanyID){
        String[] projection = {
                COMPANY_ID,
                COMPANY_NAME,
                COMPANY_ISACTIVE
        };
        String Criteria = COMPANY_ID + " = ?";
        Log.v(LogEntry, "Checking if Company: "+strCompanyID);

        SQLiteDatabase db = this.getReadableDatabase();
        // The ID is passed as a bound argument, so quotes in it cannot alter the statement.
        Cursor c = db.query(true,COMPANY_DB, projection, Criteria, new String[]{String.valueOf(strCompanyID)}, null , null, null, null);

        if(c.getCount() <= 0){
            Log.v(LogEntry, "Company entry not found");
            c.close();
            return false;
        }
        else
            Log.v(LogEntry, "Company entry found");
        c.close();
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Create(db);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> FieldsInspectionArray = new ArrayList<clsDBFieldHandler>();

        // Each entry carries the field name, table, SQL type, the ADD action and the value 1 for
        // clsDBFieldHandler to build its script.
        FieldsInspectionArray.add(new clsDBFieldHandler(this.COMPANY_ID, COMPANY_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FieldsInspectionArray.add(new clsDBFieldHandler(this.COMPANY_NAME, COMPANY_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FieldsInspectionArray.add(new clsDBFieldHandler(this.COMPANY_ISACTIVE, COMPANY_DB, "bool", clsDBFieldHandler.eDBFunc.ADD, 1));

        PRAGMATABLE(FieldsInspectionArray, COMPANY_DB, db);
        FieldsInspectionArray.clear();
    }

    // Runs the script of every listed field that the table does not have yet
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> DBFieldArray, String DB_Tablename, SQLiteDatabase db){
        Boolean bFieldFound = false;
        Log.v("pragma table", DB_Tablename);

        Cursor cursor = db.rawQuery("PRAGMA table_info(" + DB_Tablename + ")", null);
        if (cursor.getCount() > 0) {
            for (clsDBFieldHandler iterate_list_of_field : DBFieldArray) {
                bFieldFound = false;
                // The inner loop leaves the cursor after the last row, so it is rewound for each
                // listed field.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String DB_FieldName = cursor.getString(cursor.getColumnIndex("name"));
                    // The match ignores case: a stored column "company_id" counts as found for the
                    // field "Company_ID", so no script runs.
                    if (iterate_list_of_field.FieldName.toLowerCase().equals(DB_FieldName.toLowerCase()))
                        bFieldFound = true;

                    cursor.moveToNext();

                }
                if (!bFieldFound) {
                    db.execSQL(iterate_list_of_field.GenerateScript());
                }
            }
            cursor.close();
        }

    }


    public void Create(SQLiteDatabase db){
        Log.v(LogEntry, "Create Company Table");
        // With "if not exists" an existing table is left as it is, and VerifyIntegrity then adds
        // only the columns it lacks.
        db.execSQL(DATABASE_CREATE_PROFILE_TABLE);
        VerifyIntegrity(db);
    }

    public void ClearRegData(SQLiteDatabase db){
        db.execSQL("DELETE FROM "+ COMPANY_DB);
    }

    public void ClearRegData(){
        SQLiteDatabase db = this.getReadableDatabase();
        ClearRegData(db);
    }

    public void Create(){
        SQLiteDatabase db = this.getReadableDatabase();
        Create(db);
    }
    public void CreateCompanyData(String strCompanyID, String strCompanyName){
        SQLiteDatabase db =  this.getWritableDatabase();
        Log.v(LogEntry, "Company Data Inserted");
        String strSQL  = "INSERT INTO " + COMPANY_DB +
                "( " + COMPANY_ID + ", " + COMPANY_NAME + ", " +  COMPANY_ISACTIVE + "  ) " +
                "VALUES " +
                "( ?, ?, ? );";
        SQLiteStatement stmt = db.compileStatement(strSQL);
        stmt.clearBindings();
        stmt.bindString(1, strCompanyID);
        stmt.bindString(2, strCompanyName);
        // The column is declared bool, which gets NUMERIC affinity in SQLite, so the text "1" is
        // stored as integer 1 and matches the "= 1" filters used by the list methods.
        stmt.bindString(3, "1");
        stmt.executeInsert();
        stmt.close();

    }

    public void UpdateCompanyData(String ComapnyID, String CompanyName, Integer isActive){
        SQLiteDatabase db =  this.getWritableDatabase();
        String strSQL  = "UPDATE "+ COMPANY_DB+
                " SET "+ COMPANY_NAME+" =?, "+ COMPANY_ISACTIVE+ " = ? "+
                "WHERE "+COMPANY_ID +" = ?";
        SQLiteStatement stmt = db.compileStatement(strSQL);
        stmt.clearBindings();
        stmt.bindString(1, CompanyName);
        // isActive is unboxed through toString, so a null value throws NullPointerException before
        // anything is written.
        stmt.bindString(2, isActive.toString());
        stmt.bindString(3, ComapnyID);
        stmt.execute();
        stmt.close();
        Log.v(LogEntry, "Company data updated");
    }

    public void MarkAllCompaniesInActive(){
        SQLiteDatabase db =  this.getWritableDatabase();
        String strSQL  = "UPDATE "+ COMPANY_DB+
                " SET "+ COMPANY_ISACTIVE+" = 0";
        // After this, both list methods return empty lists until a row is set back to 1 or a new
        // company is inserted.
        db.execSQL(strSQL);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Re-runs creation: the table is created only if absent, and missing columns are added.
        onCreate(db);
    }

    public ArrayList<clsCompanies> GetDistinctCompaniesList(){
        String[] projection = {
                COMPANY_ID,
                COMPANY_NAME,
                COMPANY_ISACTIVE
        };
        String Criteria = COMPANY_ISACTIVE+" = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        // Grouping by ID collapses rows that share an ID: rows ("A","Acme",1) and ("A","Acme
        // Ltd",1) give one company here, but two in GetCompaniesList.
        Cursor c = db.query(true,COMPANY_DB, projection, Criteria , null , COMPANY_ID, null, null, null);

        if (c.getCount()> 0){
            ArrayList<clsCompanies> Companies = new ArrayList<clsCompanies>();
            c.moveToFirst();
            while(!c.isAfterLast()){
                Companies.add(GetCompanyFromCursor(c));
                c.moveToNext();
            }

            c.close();
            return Companies;

        }
        else
        {
            c.close();
            return  new ArrayList<clsCompanies>();
        }

    }


    public ArrayList<clsCompanies> GetCompaniesList(){
        String[] projection = {
                COMPANY_ID,
                COMPANY_NAME,
                COMPANY_ISACTIVE
        };
        String Criteria = COMPANY_ISACTIVE+" = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        // Distinct applies to all three columns, so only rows that are identical in ID, name and
        // flag merge into one.
        Cursor c = db.query(true,COMPANY_DB, projection, Criteria , null , null, null, null, null);

        if (c.getCount()> 0){
            ArrayList<clsCompanies> Companies = new ArrayList<clsCompanies>();
            c.moveToFirst();
            while(!c.isAfterLast()){
                Companies.add(GetCompanyFromCursor(c));
                c.moveToNext();
            }

            c.close();
            return Companies;

        }
        else
        {
            c.close();
            return  new ArrayList<clsCompanies>();
        }

    }

    /**
     * Reads ID and name from the cursor's current row; the active flag is not carried into the
     * result.
     */
    private clsCompanies GetCompanyFromCursor(Cursor c){
        String CompanyID = c.getString(c.getColumnIndex(COMPANY_ID));
        String CompanyName = c.getString(c.getColumnIndex(COMPANY_NAME));

        return new clsCompanies(CompanyID, CompanyName);
    }


}
