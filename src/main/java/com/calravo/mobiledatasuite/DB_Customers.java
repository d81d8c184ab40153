package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_Customers extends SQLiteOpenHelper {
    /**
     * onUpgrade runs only when this number is raised above the version stored in the database
     * file.
     */
    private static final int DATABASE_VERSION=1;
    String LogEntry = "DB_Customers";
    String DB_CustomerTABLE = "Customers";
    String DB_ID = "CustomerID";
    String DB_COMPANY_ID = "CompanyID";
    String DB_NAME = "Name";
    String DB_IsActive = "IsActive";

    /**
     * Built during construction from the name fields above it, which instance initializers have
     * already set; it must stay below them.
     */
    final String DATABASE_CREATE_CUSTOMER_TABLE = "create table if not exists " +
            DB_CustomerTABLE + "( " +
            DB_ID + " varchar ," +
            DB_COMPANY_ID + " varchar ," +
            DB_NAME + " varchar ," +
            DB_IsActive + " int );";

    public DB_Customers(Context mContent){
        super(mContent, mContent.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> FieldsInspectionArray = new ArrayList<clsDBFieldHandler>();

        // Each entry carries the field name, table, SQL type, the ADD action and the value 1 for
        // clsDBFieldHandler to build its script.
        FieldsInspectionArray.add(new clsDBFieldHandler(this.DB_ID, this.DB_CustomerTABLE, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FieldsInspectionArray.add(new clsDBFieldHandler(this.DB_COMPANY_ID, this.DB_CustomerTABLE, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FieldsInspectionArray.add(new clsDBFieldHandler(this.DB_NAME, this.DB_CustomerTABLE, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FieldsInspectionArray.add(new clsDBFieldHandler(this.DB_IsActive, this.DB_CustomerTABLE, "int", clsDBFieldHandler.eDBFunc.ADD, 1));

        PRAGMATABLE(FieldsInspectionArray, DB_CustomerTABLE, db);
        FieldsInspectionArray.clear();
    }

    // Runs the script of every listed field that the table does not have yet
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> DBFieldArray, String DB_Tablename, SQLiteDatabase db){
        Boolean bFieldFound = false;
        Log.v("pragma table", DB_Tablename);

        Cursor cursor = db.rawQuery("PRAGMA table_info(" + DB_Tablename + ")", null);
        if(cursor.getCount() > 0 ) {
            for (clsDBFieldHandler iterate_list_of_field : DBFieldArray) {
                bFieldFound = false;
                // The inner loop leaves the cursor after the last row, so it is rewound for each
                // listed field.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String DB_FieldName = cursor.getString(cursor.getColumnIndex("name"));
                    // Names are compared case-insensitively, so "customerid" in the table matches
                    // the field "CustomerID".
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



    @Override
    public void onCreate(SQLiteDatabase db) {
        Create(db);
    }

    public void Create(SQLiteDatabase db){
        Log("Create Data Tables");
        // "if not exists" leaves an existing table and its rows in place.
        db.execSQL(DATABASE_CREATE_CUSTOMER_TABLE);
        VerifyIntegrity(db);


    }

    public void ClearRegData(SQLiteDatabase db){
        db.execSQL("DELETE FROM "+ DB_CustomerTABLE);
        // The table still exists after the delete, so this create statement changes nothing in
        // that case.
        db.execSQL(DATABASE_CREATE_CUSTOMER_TABLE);
    }

    public void ClearRegData(){
        SQLiteDatabase db = this.getReadableDatabase();
        ClearRegData(db);
    }
    public void Create(){
        SQLiteDatabase db = this.getReadableDatabase();
        Create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Re-runs creation: the table is created only if absent, and missing columns are added.
        onCreate(db);
    }

    public void Log(String strMessage){
        Log.v(LogEntry, strMessage);
    }

    private void InsertCustomerRecord(String UUID, String CompanyUUID, String CustomerName, Integer IsActive){
        String strSql = "INSERT INTO "+ DB_CustomerTABLE+"("+DB_ID+", "+DB_COMPANY_ID+", "+DB_NAME+", "+DB_IsActive+") "+
        "VALUES (?,?,?,?)";

        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(strSql);

        stmt.clearBindings();
        stmt.bindString(1, UUID);
        stmt.bindString(2, CompanyUUID);
        stmt.bindString(3, CustomerName);
        // Unboxing a null IsActive throws NullPointerException before the insert; the int column's
        // INTEGER affinity stores "1" as integer 1.
        stmt.bindString(4, Integer.toString(IsActive));
        stmt.executeInsert();
        stmt.close();
    }

    private void UpdateCustomerRecord(String UUID, String CompanyUUID, String CustomerName, Integer IsActive) {

        // Bind order follows the placeholders: company ID, name and flag, then the customer ID in
        // the WHERE clause.
        String strSql = "UPDATE " + DB_CustomerTABLE + " SET "+
                DB_COMPANY_ID +" = ?,"+
                DB_NAME +" = ?, "+
                DB_IsActive +" = ?  "+
                " WHERE " + DB_ID + " = ?";


        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(strSql);

        stmt.clearBindings();

        stmt.bindString(1, CompanyUUID);
        stmt.bindString(2, CustomerName);
        stmt.bindString(3, Integer.toString(IsActive));
        stmt.bindString(4, String.valueOf(UUID));
        stmt.executeInsert();
        stmt.close();
    }

    private boolean CheckIfCustomerExists(String CustomerUUID){
        String[] projection = {
                DB_ID
        };

        String Criteria = DB_ID+" = ?";
        Log("Checking if TASK Exists: "+CustomerUUID);

        SQLiteDatabase db = this.getReadableDatabase();
        // The ID is bound as an argument rather than concatenated into the criteria.
        Cursor c = db.query(DB_CustomerTABLE, projection, Criteria, new String[]{String.valueOf(CustomerUUID)}, null, null, null);

        if(c.getCount() <= 0){
            c.close();
            Log("TASK Header entry not found");
            return false;
        }
        else
        {
            c.close();
            Log("TASK Header entry found");
        }

        return true;
    }

    public String GetCustomerName(String CustomerUUID){
        String strCustomerName = "";
        String[] projection = {
                DB_NAME
        };

        String Criteria = DB_ID+" = ?";
        Log("Checking if TASK Exists: "+CustomerUUID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(DB_CustomerTABLE, projection, Criteria, new String[]{String.valueOf(CustomerUUID)}, null, null, null);

        if(c.getCount() <= 0){
            c.close();
            // A missing customer yields the text "Not Found" rather than null or an empty string.
            strCustomerName = "Not Found";
        }
        else
        {
            // If several rows share the ID, only the first returned row's name is read.
            c.moveToFirst();
            strCustomerName = c.getString(c.getColumnIndex(DB_NAME));
            c.close();
        }
        return strCustomerName;
    }

    public void CaptureCustomerRecord(String UUID, String CompanyUUID, String CustomerName, Integer IsActive){
        // Existence is checked by customer ID alone, so a call with a known ID overwrites its
        // company, name and flag.
        if(CheckIfCustomerExists(UUID))
            UpdateCustomerRecord(UUID, CompanyUUID, CustomerName, IsActive);
        else
            InsertCustomerRecord(UUID, CompanyUUID, CustomerName, IsActive);
    }
}
