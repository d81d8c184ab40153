/*
 * Stores field tasks, their ordered actions and each action's route waypoints in three local
 * SQLite tables, and rebuilds them as task objects for the app. Creation runs fixed table scripts
 * and then VerifyIntegrity, which compares each table's live columns with a list of expected
 * columns and runs a generated script for each one that is missing. Writes go through "capture"
 * methods that check whether a row with the given ID exists and then update it or insert it. Reads
 * build a task from each header row, and each task pulls in its actions. Each action pulls in its
 * waypoints, its data headers and its template details through other helpers, using the Context
 * kept at construction.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_Tasks extends SQLiteOpenHelper {
    /**
     * Tag under which the private Log helper writes verbose log lines.
     */
    private static final String LogEntry = "DB_Tasks";
    private void Log(String line) {
        Log.v(LogEntry,line);
    }
    /* Database Version */
    private static final int DATABASE_VERSION = 1;
    /* Database Tables */

    private final String DB_TASK = "Tasks";
    /**
     * Column names for the Tasks table. The same strings are used in the create script, the
     * integrity list, the SQL builders and the cursor readers, so a rename must be made in all of
     * those places.
     */
    private final String DB_TASK_ID = "Task_ID";
    private final String DB_Task_Customer_ID = "Customer_ID";
    private final String DB_Task_Company_ID = "Company_ID";
    private final String DB_Task_TaskDate = "TaskDate";
    private final String DB_Task_Completed = "Completed";
    private final String DB_Task_Notes = "Notes";
    private final String DB_Task_HasGPS = "hasGPS";
    private final String DB_Task_GPSCoord = "GPSCoord";
    private final String DB_Task_IsActive = "IsActive";
    private final String DB_Task_Group = "GroupID";
    private final String DB_Task_AdditionalRef1s = "AddRef1";
    private final String DB_Task_AdditionalRef2s = "AddRef2";
    private final String DB_Task_AdditionalRef3s = "AddRef3";
    private final String DB_Task_AdditionalRef4s = "AddRef4";
    private final String DB_Task_AdditionalRef5s = "AddRef5";
    private final String DB_Task_AdditionalRef6s = "AddRef6";
    private final String DB_Task_AdditionalRef7s = "AddRef7";
    private final String DB_Task_ExecutionSequence = "ExecutionSequence";
    private final String DB_Task_ExecutesInSequence = "ExecutesInSequence";
    private final String DB_Task_L1 = "L1";
    private final String DB_Task_L2 = "L2";
    private final String DB_Task_L3 = "L3";

    //Create Script
    private String DATABASE_CREATE_TASK_TABLE =
    "create table if not exists Tasks (Task_ID varchar, Customer_ID varchar, Company_ID varchar, TaskDate varchar, Notes varchar, hasGPS bool, GPSCoord varchar, Completed bool, IsActive bool, GroupID varchar, AddRef1 varchar, AddRef2 varchar, AddRef3 varchar, AddRef4 varchar, AddRef5 varchar, AddRef6 varchar, AddRef7 varchar, L1 varchar, L2 varchar, L3 varchar, ExecutionSequence int, ExecutesInSequence int );";

    private final String DB_TASKACTION = "TaskActions";

    /**
     * Column names for the TaskActions table. ChildSaved is left out of the create script below,
     * so on a fresh database only the VerifyIntegrity pass in Create gives that table the column.
     */
    private final String DB_TASKACTION_Action_ID = "Action_ID";
    private final String DB_TASKACTION_Task_ID = "Task_ID";
    private final String DB_TASKACTION_Template_ID = "Template_ID";
    private final String DB_TASKACTION_Description = "Description";
    private final String DB_TASKACTION_Finalise = "Finalise";
    private final String DB_TASKACTION_Sequence = "Sequence";
    private final String DB_TASKACTION_Longitude = "DestinationLongitude";
    private final String DB_TASKACTION_Latitude = "DestinationLatitude";
    private final String DB_TASKACTION_Routable = "Routable";
    private final String DB_TASKACTION_AutoPostBack = "AutoPostBack";

    private final String DB_TASKACTION_ChildSaved = "ChildSaved";


    //Create Script
    private String DATABASE_CREATE_TASKACTION_TABLE =
            "create table if not exists " + DB_TASKACTION + " (" +
                    DB_TASKACTION_Action_ID + " varchar, " +
                    DB_TASKACTION_Task_ID + " varchar, " +
                    DB_TASKACTION_Template_ID + " varchar, " +
                    DB_TASKACTION_Description + " varchar, " +
                    DB_TASKACTION_Finalise + " bool, " +
                    DB_TASKACTION_Sequence + " int, " +
                    DB_TASKACTION_Longitude + " real, " +
                    DB_TASKACTION_Latitude + " real, " +
                    DB_TASKACTION_Routable + " bool, "+
                    DB_TASKACTION_AutoPostBack + " bool " +
            ");";


            /* Waypoints */
    private final String DB_WAYPOINTS = "TaskActionsWaypoints";
    /**
     * Column names for the waypoint table. Action_ID links each waypoint to a TaskActions row, and
     * Sequence orders the waypoints within that action.
     */
    private final String DB_WAYPOINTS_ID = "ID";
    private final String DB_WAYPOINTS_Action_ID = "Action_ID";
    private final String DB_WAYPOINTS_Longitude = "DestinationLongitude";
    private final String DB_WAYPOINTS_Latitude = "DestinationLatitude";
    private final String DB_WAYPOINTS_Sequence = "Sequence";

    //Create Script
    private String DATABASE_CREATE_WAYPOINT_TABLE =
            "create table if not exists " + DB_WAYPOINTS + " (" +
                    DB_WAYPOINTS_ID + " varchar, " +
                    DB_WAYPOINTS_Action_ID + " varchar, " +
                    DB_WAYPOINTS_Longitude + " real, " +
                    DB_WAYPOINTS_Latitude + " real, " +
                    DB_WAYPOINTS_Sequence + " int" +
                    ");";


    /**
     * Context kept from construction. The row readers use it to open the customer, data and
     * template helpers for each row they build.
     */
    private Context thiscx;

    public DB_Tasks(Context context) {
        // The database file name comes from a string resource. Version 1 is the current schema
        // version that SQLiteOpenHelper compares against the installed one.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
        thiscx = context;

    }

    /**
     * Runs on first open of a database file with no schema version yet, and builds all three
     * tables together with any columns the integrity pass adds.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Create(database);
    }

    /**
     * Every create script uses "if not exists", so rerunning onCreate keeps existing tables and
     * their rows, and only columns the integrity pass finds missing are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        onCreate(database);
    }

    public void VerifyIntegrity(SQLiteDatabase db){

        ArrayList<clsDBFieldHandler> FieldHandlers = new ArrayList<clsDBFieldHandler>();

        FieldHandlers.add(new clsDBFieldHandler(DB_TASK_ID , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_Customer_ID , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_Company_ID , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_TaskDate , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_Completed , DB_TASK , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_Notes , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_HasGPS , DB_TASK , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_GPSCoord , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_IsActive , DB_TASK , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef1s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef2s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef3s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef4s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef5s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef6s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_AdditionalRef7s , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_Group , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_L1 , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_L2 , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_L3 , DB_TASK , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_ExecutionSequence , DB_TASK , "int", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_Task_ExecutesInSequence , DB_TASK , "int", clsDBFieldHandler.eDBFunc.ADD,1 ));

        // The Tasks list holds 22 columns, matching the create script, so on a database built from
        // that script this pass finds nothing missing.
        PRAGMATABLE(FieldHandlers,DB_TASK,db);

        FieldHandlers.clear();

        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Action_ID , DB_TASKACTION , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Task_ID , DB_TASKACTION , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Template_ID , DB_TASKACTION , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Description , DB_TASKACTION , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Finalise , DB_TASKACTION , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Sequence , DB_TASKACTION , "int", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Longitude , DB_TASKACTION , "real", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Latitude , DB_TASKACTION , "real", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_Routable , DB_TASKACTION , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_AutoPostBack , DB_TASKACTION , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));
        // This is the one expected column that the TaskActions create script does not define, so
        // on a new database this entry is the one that causes a script to run.
        FieldHandlers.add(new clsDBFieldHandler(DB_TASKACTION_ChildSaved , DB_TASKACTION , "bool", clsDBFieldHandler.eDBFunc.ADD,1 ));

        PRAGMATABLE(FieldHandlers,DB_TASKACTION,db);

        FieldHandlers.clear();

        FieldHandlers.add(new clsDBFieldHandler(DB_WAYPOINTS_ID , DB_WAYPOINTS , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_WAYPOINTS_Action_ID , DB_WAYPOINTS , "varchar", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_WAYPOINTS_Longitude , DB_WAYPOINTS , "real", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_WAYPOINTS_Latitude , DB_WAYPOINTS , "real", clsDBFieldHandler.eDBFunc.ADD,1 ));
        FieldHandlers.add(new clsDBFieldHandler(DB_WAYPOINTS_Sequence, DB_WAYPOINTS , "int", clsDBFieldHandler.eDBFunc.ADD,1 ));

        PRAGMATABLE(FieldHandlers,DB_WAYPOINTS,db);

        FieldHandlers.clear();

    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> FieldHandlers, String tableName, SQLiteDatabase db){

        String query = "";
        Cursor cursor = null;
        query = "PRAGMA table_info(" + tableName + ")";
        cursor = db.rawQuery(query, null);

        Boolean bExists;
        String reader = "";
        while (cursor.getCount() > 0) {
            for (clsDBFieldHandler Field: FieldHandlers){
                // loop through the results until we find the record we're looking for
                cursor.moveToFirst();
                bExists = false;
                while (!cursor.isAfterLast()) {
                    reader = cursor.getString(cursor.getColumnIndex("name"));
                    if (Field.FieldName.toLowerCase().equals(reader.toLowerCase())) {
                        bExists = true;
                    }
                    cursor.moveToNext();
                }

                if (!bExists) {
                    db.execSQL(Field.GenerateScript());
                }
            }

            break;
        }
        // The cursor is closed whether or not any columns were checked.
        cursor.close();

    }

    /**
     * The three create scripts must run before VerifyIntegrity, because the integrity pass does
     * nothing for tables that have no columns yet.
     */
    public void Create(SQLiteDatabase database) {
        Log("Create TEMPLATE Tables");

        database.execSQL(DATABASE_CREATE_TASK_TABLE);
        database.execSQL(DATABASE_CREATE_TASKACTION_TABLE);
        database.execSQL(DATABASE_CREATE_WAYPOINT_TABLE);
        VerifyIntegrity(database);
    }
    public void Create() {
        Create(this.getReadableDatabase());
    }
    /**
     * Plain DROP TABLE without "if exists" makes execSQL throw if any of the three tables is
     * missing, and in that case Create is not reached. When all drops succeed, every row is lost
     * and the tables are rebuilt empty through Create.
     */
    public void RecreateDatabase(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DROP TABLE " + "TaskActions");
        db.execSQL("DROP TABLE " + "Tasks");
        db.execSQL("DROP TABLE " + "TaskActionsWaypoints");
        Create(db);
    }
    /**
     * Empties all three tables but keeps their structure. Each DELETE is a separate statement, so
     * a failure part way leaves the earlier tables already emptied.
     */
    public void ClearRegData(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + DB_TASKACTION);
        db.execSQL("DELETE FROM " + DB_TASK);
        db.execSQL("DELETE FROM " + DB_WAYPOINTS);
        Log("CLEAR TASK data");
    }
    public void ClearRegData() {
        ClearRegData(this.getReadableDatabase());
    }

    /**
     * Waypoints are insert-only: if the ID is already stored the call returns without changing
     * anything, so a waypoint's new coordinates or sequence are never written back over an
     * existing row.
     */
    public void InsertWaypointRecord(String WayPointID,String ActionID, double Longitude, double Latitude, int Sequence ){
        if (CheckIfWaypointExists(WayPointID)){
            return;
        }
        String strSql = "INSERT INTO " + DB_WAYPOINTS + "(";
        strSql += DB_WAYPOINTS_ID + ", ";
        strSql += DB_WAYPOINTS_Action_ID + ", ";
        // The column list names Latitude before Longitude, which is why binding 3 takes Latitude
        // and binding 4 takes Longitude below.
        strSql += DB_WAYPOINTS_Latitude + ", ";
        strSql += DB_WAYPOINTS_Longitude + ", ";
        strSql += DB_WAYPOINTS_Sequence;
        strSql += ") VALUES ";
        strSql += "(";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        // Sequence is an int, so it is appended to the SQL as a literal rather than bound. For
        // example, 4 produces "...,?,4)".
        strSql += Sequence;
        strSql += ")";

        // insert into table
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement sqs;
        sqs = db.compileStatement(strSql);
        sqs.clearBindings();
        sqs.bindString(1, String.valueOf(WayPointID));
        sqs.bindString(2, String.valueOf(ActionID));
        sqs.bindDouble(3, Latitude);
        sqs.bindDouble(4, Longitude);

        sqs.execute();
        sqs.close();


    }

    /**
     * Builds an insert that fills all 22 Tasks columns. Completed is fixed at 0 and GPSCoord at
     * the text "0,0", and both boolean flags are written as literal 1 or 0. The remaining 18
     * values are bound by position. The Integer arguments are unboxed when bound, so they must not
     * be null.
     */
    private void InsertTaskRecord(String TaskID,String CustomerID, String CompanyID, String TaskDate, String Notes, boolean hasGPS , boolean IsActive, String AddRef1, String AddRef2,String AddRef3, String AddRef4, String AddRef5, String AddRef6, String AddRef7, String L1, String L2, String L3, String Group, Integer ExecutesInSequence, Integer ExecutionSequence){
        String strSql = "INSERT INTO " + DB_TASK + "(";

        strSql += DB_TASK_ID + ", ";
        strSql += DB_Task_Customer_ID + ", ";
        strSql += DB_Task_Company_ID + ", ";
        strSql += DB_Task_TaskDate + ", ";
        strSql += DB_Task_Completed + ", ";
        strSql += DB_Task_Notes + ", ";
        strSql += DB_Task_HasGPS + ", ";
        strSql += DB_Task_GPSCoord + ", ";
        strSql += DB_Task_IsActive + ", ";
        strSql += DB_Task_AdditionalRef1s + ", ";
        strSql += DB_Task_AdditionalRef2s + ", ";
        strSql += DB_Task_AdditionalRef3s + ", ";
        strSql += DB_Task_AdditionalRef4s + ", ";
        strSql += DB_Task_AdditionalRef5s + ", ";
        strSql += DB_Task_AdditionalRef6s + ", ";
        strSql += DB_Task_AdditionalRef7s + ", ";
        strSql += DB_Task_L1 + ", ";
        strSql += DB_Task_L2 + ", ";
        strSql += DB_Task_L3 + ", ";
        strSql += DB_Task_Group + ", ";
        strSql += DB_Task_ExecutesInSequence + ", ";
        strSql += DB_Task_ExecutionSequence;

        strSql += ") VALUES ";
        strSql += "(";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        // Completed starts at 0 for every new task, and only MarkItemCompleted or MarkTaskComplete
        // set it to 1 later.
        strSql += 0 + ", ";
        strSql += "?,";
        strSql += hasGPS ? "1" : "0";
        // Quoted text literal that gives GPSCoord its starting value. RecordGPSCoord replaces it
        // later.
        strSql += ",'0,0',";
        strSql += IsActive ? "1" : "0";
        strSql += ",?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?,";
        strSql += "?";


        strSql += ")";

        // insert into table
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement sqs;
        sqs = db.compileStatement(strSql);
        sqs.clearBindings();
        // The bind indexes count only the question marks, skipping the literal values. Index 5 is
        // Notes, indexes 6 to 12 are AddRef1 to AddRef7, 13 to 15 are L1 to L3, and 16 is Group.
        // Index 17 is ExecutesInSequence, matching its place in the column list ahead of
        // ExecutionSequence.
        sqs.bindString(1, String.valueOf(TaskID));
        sqs.bindString(2, String.valueOf(CustomerID));
        sqs.bindString(3, String.valueOf(CompanyID));
        sqs.bindString(4, String.valueOf(TaskDate));
        // bindString rejects a null value, so Notes, the references, the L values and Group must
        // be non-null. The ID fields avoid this because String.valueOf turns a null into the text
        // "null".
        sqs.bindString(5, Notes);
        sqs.bindString(6, AddRef1);
        sqs.bindString(7, AddRef2);
        sqs.bindString(8, AddRef3);
        sqs.bindString(9, AddRef4);
        sqs.bindString(10, AddRef5);
        sqs.bindString(11, AddRef6);
        sqs.bindString(12, AddRef7);
        sqs.bindString(13, L1);
        sqs.bindString(14, L2);
        sqs.bindString(15, L3);
        sqs.bindString(16, Group);
        sqs.bindDouble(17,ExecutesInSequence);
        sqs.bindDouble(18,ExecutionSequence);
        sqs.execute();
        sqs.close();

    }

    /**
     * Changes IsActive on every task that shares the company ID, not on a single task. A company
     * ID that matches no row changes nothing and raises no error.
     */
    public void UpdateTaskRecordActiveState(boolean IsActive, String CompanyID){
        String strSql = "UPDATE " + DB_TASK + " SET ";
        strSql += DB_Task_IsActive + " = ";
        strSql += IsActive ? "1":"0";
        strSql +=" WHERE ";
        strSql += DB_Task_Company_ID + " = ";
        strSql += "?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(CompanyID)});
    }

    /**
     * Rewrites every column of an existing task except Task_ID, Completed and GPSCoord. A
     * re-captured task therefore keeps its completion state and any recorded coordinate.
     */
    private void UpdateTaskRecord(String TaskID,String CustomerID, String CompanyID, String TaskDate, String Notes, boolean hasGPS , boolean IsActive, String AddRef1, String AddRef2,String AddRef3, String AddRef4, String AddRef5, String AddRef6, String AddRef7, String L1, String L2, String L3, String Group, Integer ExecutesInSequence, Integer ExecutionSequence){
        String strSql = "UPDATE " + DB_TASK + " SET ";
        strSql += DB_Task_Customer_ID + " = ?,";
        strSql += DB_Task_Company_ID + " = ?,";
        strSql += DB_Task_TaskDate + " = ?, ";
        strSql += DB_Task_Notes + " = ?, ";
        strSql += DB_Task_IsActive + " = ";
        strSql += IsActive ? "1":"0";
        strSql += ", ";
        strSql += DB_Task_HasGPS + "=";
        strSql += hasGPS == true ? "1":"0";
        strSql += ", ";
        strSql += DB_Task_AdditionalRef1s + "=?, ";
        strSql += DB_Task_AdditionalRef2s + "=?, ";
        strSql += DB_Task_AdditionalRef3s + "=?, ";
        strSql += DB_Task_AdditionalRef4s + "=?, ";
        strSql += DB_Task_AdditionalRef5s + "=?, ";
        strSql += DB_Task_AdditionalRef6s + "=?, ";
        strSql += DB_Task_AdditionalRef7s + "=?, ";
        strSql += DB_Task_L1 + "=?, ";
        strSql += DB_Task_L2 + "=?, ";
        strSql += DB_Task_L3 + "=?, ";
        strSql += DB_Task_Group + "=?, ";
        strSql += DB_Task_ExecutesInSequence + "=?, ";
        strSql += DB_Task_ExecutionSequence + "=? ";
        strSql +=" WHERE ";
        strSql += DB_TASK_ID + " = ";
        strSql += "?";


        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement sqs;
        sqs = db.compileStatement(strSql);
        sqs.clearBindings();
        // Eighteen bindings in the order of the question marks in the SET list, with TaskID last
        // to fill the WHERE clause.
        sqs.bindString(1, String.valueOf(CustomerID));
        sqs.bindString(2, String.valueOf(CompanyID));
        sqs.bindString(3, String.valueOf(TaskDate));
        sqs.bindString(4, Notes);
        sqs.bindString(5, AddRef1);
        sqs.bindString(6, AddRef2);
        sqs.bindString(7, AddRef3);
        sqs.bindString(8, AddRef4);
        sqs.bindString(9, AddRef5);
        sqs.bindString(10, AddRef6);
        sqs.bindString(11, AddRef7);
        sqs.bindString(12, L1);
        sqs.bindString(13, L2);
        sqs.bindString(14, L3);
        sqs.bindString(15, Group);
        sqs.bindDouble(16,ExecutesInSequence);
        sqs.bindDouble(17,ExecutionSequence);
        sqs.bindString(18, String.valueOf(TaskID));
        sqs.execute();
        sqs.close();
    }

    /**
     * Returns true when at least one waypoint row has this ID. The log text says TASK even though
     * the lookup is on the waypoint table.
     */
    private boolean CheckIfWaypointExists(String WayPointID ){
        String[] args = {String.valueOf(WayPointID)};
        String column = DB_WAYPOINTS_ID;
        Cursor dbCursor;
        String[] columns = { DB_WAYPOINTS_ID };
        String selection = column + " = ?";
        Log( "Checking if TASK Exists: " + WayPointID);
        dbCursor = this.getReadableDatabase().query(DB_WAYPOINTS, columns, selection, args, null, null, null);
        if (dbCursor.getCount() > 0) {
            dbCursor.close();
            Log("Waypoint entry found");
            return true;
        }
        dbCursor.close();
        Log("Waypoint entry not found");
        return false;
    }

    /**
     * A duplicate Task_ID still counts as existing, and in that case UpdateTaskRecord rewrites
     * every row that has the ID.
     */
    private boolean CheckIfTaskExists(String TaskID ){
        String[] args = {String.valueOf(TaskID)};
        String column = DB_TASK_ID;
        Cursor dbCursor;
        String[] columns = { DB_TASK_ID };
        String selection = column + " = ?";
        Log( "Checking if TASK Exists: " + TaskID);
        dbCursor = this.getReadableDatabase().query(DB_TASK, columns, selection, args, null, null, null);
        if (dbCursor.getCount() > 0) {
            dbCursor.close();
            Log("TASK Header entry found");
            return true;
        }
        dbCursor.close();
        Log("TASK Header entry not found");
        return false;
    }
    private boolean CheckIfActionExists(String ActionID ){
        String[] args = {String.valueOf(ActionID)};
        String column = DB_TASKACTION_Action_ID;

        Cursor dbCursor;
        String[] columns = { DB_TASKACTION_Action_ID };
        String selection = column + " = ?";
        Log("Checking if TASK ACTION Record Exists: " + ActionID);
        dbCursor = this.getReadableDatabase().query(DB_TASKACTION, columns, selection, args, null, null, null);
        if (dbCursor.getCount() > 0) {
            dbCursor.close();
            Log( "TASK ACTION entry found");
            return true;
        }
        dbCursor.close();
        Log( "TASK ACTION entry not found");
        return false;
    }

    /**
     * ChildSaved is always stored as 0 for a new action. The first four values are bound. The
     * flags and the sequence are inserted as literals, and the two floats go into the SQL through
     * Java's float-to-text conversion, so 28.5f becomes "28.5". Any exception is caught and
     * logged, and false is returned.
     */
    private boolean InsertActionRecord(String strActionID, String strTaskID, String strTemplateID, String strDescription, boolean bFinalise, Integer iSequence,float fDestLongitude, float fDestLatitiude, boolean bRoutable , boolean bAutoPostBack ){
        try {
            String val1 = bFinalise ? "1" : "0";
            String val2 = bRoutable ? "1" : "0";
            String strSql = "INSERT INTO " + DB_TASKACTION + " ( " + DB_TASKACTION_Action_ID + ", " + DB_TASKACTION_Task_ID + ", " + DB_TASKACTION_Template_ID + ", " + DB_TASKACTION_Description + ", " + DB_TASKACTION_Finalise + ", " + DB_TASKACTION_Sequence + ", " + DB_TASKACTION_Longitude + ", " + DB_TASKACTION_Latitude + ", " + DB_TASKACTION_Routable + ", " + DB_TASKACTION_AutoPostBack + ", " + DB_TASKACTION_ChildSaved + ") VALUES(";

            strSql += "?";
            strSql += " , ";
            strSql += "?";
            strSql += " , ";
            strSql += "?";
            strSql += " , ";
            strSql += "?";
            strSql += " , ";
            strSql += val1;
            strSql += " , ";
            // An Integer sequence is concatenated, so a null sequence is written as the text null
            // and the column becomes NULL. GetActionsFromCursor later reads that NULL back as 0.
            strSql += iSequence;
            strSql += " , ";
            strSql += fDestLongitude;
            strSql += " , ";
            strSql += fDestLatitiude;
            strSql += " , ";
            strSql += val2;
            strSql += " , ";
            strSql += bAutoPostBack ? "1":"0";
            strSql += " , ";
            strSql += "0"; //ChildSaved
            strSql += ")";
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteStatement sqs;
            sqs = db.compileStatement(strSql);
            sqs.clearBindings();
            sqs.bindString(1, String.valueOf(strActionID));
            sqs.bindString(2, String.valueOf(strTaskID));
            sqs.bindString(3, String.valueOf(strTemplateID));
            sqs.bindString(4, strDescription);
            sqs.execute();
            sqs.close();
        }
        catch (Exception ex){
            Log(ex.getMessage());
            return false;
        }
        return true;
    }
    /**
     * Updates by Action_ID and leaves ChildSaved untouched, so a re-captured action keeps its
     * saved flag. It returns false only when an exception is caught, so it also returns true when
     * no row matches.
     */
    private boolean UpdateActionRecord(String strActionID, String strTaskID, String strTemplateID, String strDescription, boolean bFinalise, Integer iSequence,float fDestLongitude, float fDestLatitiude, boolean bRoutable , boolean bAutoPostBack){
        try {
            String val1 = bFinalise ? "1" : "0";
            String val2 = bRoutable ? "1" : "0";
            String strSql = "UPDATE " + DB_TASKACTION + " SET ";
            strSql += DB_TASKACTION_Task_ID + " = ?, ";
            strSql += DB_TASKACTION_Template_ID + " = ?, ";
            strSql += DB_TASKACTION_Description + " = ?, ";
            strSql += DB_TASKACTION_Finalise + " = ";
            strSql += val1;
            strSql += ", ";
            strSql += DB_TASKACTION_Sequence + " = ";
            strSql += iSequence;
            strSql += ",";
            strSql += DB_TASKACTION_Longitude + " = ";
            strSql += fDestLongitude;
            strSql += ",";
            strSql += DB_TASKACTION_Latitude + " = ";
            strSql += fDestLatitiude;
            strSql += ",";
            strSql += DB_TASKACTION_Routable + " = ";
            strSql += val2;
            strSql += ",";
            strSql += DB_TASKACTION_AutoPostBack + " = ";
            strSql += bAutoPostBack ? "1":"0";
            strSql += " WHERE " + DB_TASKACTION_Action_ID + " = ";
            strSql += "?";
            SQLiteDatabase db = this.getWritableDatabase();
            SQLiteStatement sqs;
            sqs = db.compileStatement(strSql);
            sqs.clearBindings();
            sqs.bindString(1, String.valueOf(strTaskID));
            sqs.bindString(2, String.valueOf(strTemplateID));
            sqs.bindString(3, strDescription);
            sqs.bindString(4, String.valueOf(strActionID));
            sqs.execute();
            sqs.close();
        }
        catch (Exception ex){
            Log(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Upserts an action: it updates when a row with the ID exists and inserts otherwise. The
     * result is the boolean from whichever path ran.
     */
    public boolean CaptureTaskActionRecord(String strActionID, String strTaskID, String strTemplateID, String strDescription, boolean bFinalise, Integer iSequence,float fDestLongitude, float fDestLatitiude, boolean bRoutable , boolean bAutoPostBack) {
        if (CheckIfActionExists(strActionID)) {
            return UpdateActionRecord(strActionID, strTaskID, strTemplateID, strDescription, bFinalise, iSequence,fDestLongitude,fDestLatitiude,bRoutable,bAutoPostBack);
        } else {
            return InsertActionRecord(strActionID, strTaskID, strTemplateID, strDescription, bFinalise, iSequence,fDestLongitude,fDestLatitiude,bRoutable,bAutoPostBack);
        }
    }

    /**
     * Returns 0 when an existing task was updated and 1 when a new one was inserted, which tells
     * callers which path was taken.
     */
    public Integer CaptureTaskRecord(String TaskID,String CustomerID, String CompanyID, String TaskDate, String Notes, boolean hasGPS , boolean IsActive, String AddRef1, String AddRef2,String AddRef3, String AddRef4, String AddRef5, String AddRef6, String AddRef7, String L1, String L2, String L3, String Group, Integer ExecutesInSequence, Integer ExecutionSequence){
        if (CheckIfTaskExists(TaskID) == true) {
            UpdateTaskRecord(TaskID,CustomerID, CompanyID, TaskDate, Notes, hasGPS , IsActive, AddRef1, AddRef2,AddRef3, AddRef4, AddRef5, AddRef6, AddRef7, L1, L2, L3, Group, ExecutesInSequence, ExecutionSequence);
            return 0;
        } else {
            InsertTaskRecord(TaskID,CustomerID, CompanyID, TaskDate, Notes, hasGPS , IsActive, AddRef1, AddRef2,AddRef3, AddRef4, AddRef5, AddRef6, AddRef7, L1, L2, L3, Group, ExecutesInSequence, ExecutionSequence);
            return 1;
        }

    }



    /**
     * Stores the coordinate text as given. String.valueOf turns a null coordinate into the text
     * "null" instead of NULL.
     */
    public void RecordGPSCoord(String TaskID,String Coord){
        String strSql = "UPDATE " + DB_TASK + " SET ";
        strSql += DB_Task_GPSCoord + " = ?";
        strSql += " WHERE " + DB_TASK_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(Coord), String.valueOf(TaskID)});
    }
    /**
     * Sets Completed to 1 for the given task. LoadTasksActiveFinishedTasks selects tasks on that
     * value.
     */
    public void MarkItemCompleted(String TaskID){
        String strSql = "UPDATE " + DB_TASK + " SET ";
        strSql += DB_Task_Completed + " = " + 1;
        strSql += " WHERE " + DB_TASK_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(TaskID)});
    }

    /**
     * Finds the waypoint ID for an action at one sequence position. The int is written into the
     * SQL as a decimal, so 3 becomes "Sequence = 3.0", which SQLite compares numerically with the
     * stored 3. If several rows match, the loop keeps the last one, and if none match it returns
     * an empty string.
     */
    public String GetWaypoint(String ActionID,int Sequence){
        String retVal = "";
        Cursor dbCursor;
        String[] columns = { DB_WAYPOINTS_ID};
        String Clause = DB_WAYPOINTS_Action_ID + " = ?";

        String selection = Clause + " AND " ;
        selection += DB_WAYPOINTS_Sequence + " = " + Double.toString(Sequence);

        dbCursor = this.getReadableDatabase().query(DB_WAYPOINTS, columns, selection, new String[]{String.valueOf(ActionID)}, null, null, DB_WAYPOINTS_Sequence);
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            while ( !dbCursor.isAfterLast() ) {
                retVal = dbCursor.getString(0);
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }
        else{
            dbCursor.close();
        }
        return retVal;

    }

    /**
     * Returns the action's waypoints ordered by Sequence, or an empty list when there are none.
     * The list is never null.
     */
    public ArrayList<clsWaypoint> LoadWaypointsByActionID(String ActionID){
        ArrayList<clsWaypoint> arl = new ArrayList<clsWaypoint>();
        Cursor dbCursor;
        String[] columns = {DB_WAYPOINTS_ID,DB_WAYPOINTS_Action_ID, DB_WAYPOINTS_Longitude, DB_WAYPOINTS_Latitude, DB_WAYPOINTS_Sequence  };
        String selection = DB_WAYPOINTS_Action_ID + " = ?";
        dbCursor = this.getReadableDatabase().query(DB_WAYPOINTS, columns, selection, new String[]{String.valueOf(ActionID)}, null, null, DB_WAYPOINTS_Sequence);
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            while ( !dbCursor.isAfterLast() ) {
                arl.add(this.GetWaypointsFromAction(dbCursor));
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }
        else{
            dbCursor.close();
        }
        return arl;
    }

    /**
     * Actions are ordered by Description text, not by their Sequence column. Each row is fully
     * built by GetActionsFromCursor, which opens further helpers, so the cost grows with the
     * number of actions.
     */
    public ArrayList<clsTaskAction> LoadTaskActionsByID(String TaskID) {
        ArrayList<clsTaskAction> arl = new ArrayList<clsTaskAction>();
        Cursor dbCursor;
        String[] columns = {DB_TASKACTION_Action_ID, DB_TASKACTION_Description, DB_TASKACTION_Finalise, DB_TASKACTION_Sequence, DB_TASKACTION_Template_ID, DB_TASKACTION_Task_ID,DB_TASKACTION_Longitude,DB_TASKACTION_Latitude,DB_TASKACTION_Routable,DB_TASKACTION_AutoPostBack,DB_TASKACTION_ChildSaved };
        String selection = DB_TASKACTION_Task_ID  + " = ?";
        dbCursor = this.getReadableDatabase().query(DB_TASKACTION, columns, selection, new String[]{String.valueOf(TaskID)}, null, null, DB_TASKACTION_Description);
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            while ( !dbCursor.isAfterLast() ) {
                arl.add(this.GetActionsFromCursor(dbCursor));
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }
        else{
            dbCursor.close();
        }
        return arl;
    }

    /**
     * Despite the name, the only filter is Completed = 1, so completed tasks are returned whatever
     * their IsActive value. Rows are sorted by the TaskDate text.
     */
    public ArrayList<clsTask> LoadTasksActiveFinishedTasks(boolean fBuildActions){
        ArrayList<clsTask> arlTasks = new ArrayList<clsTask>();
        String[] columns = { DB_TASK_ID, DB_Task_Customer_ID, DB_Task_Company_ID, DB_Task_TaskDate, DB_Task_Completed, DB_Task_Notes, DB_Task_HasGPS, DB_Task_GPSCoord, DB_Task_AdditionalRef1s, DB_Task_AdditionalRef2s,DB_Task_AdditionalRef3s, DB_Task_AdditionalRef4s, DB_Task_AdditionalRef5s, DB_Task_AdditionalRef6s, DB_Task_AdditionalRef7s, DB_Task_L1, DB_Task_L2, DB_Task_L3, DB_Task_Group, DB_Task_ExecutionSequence, DB_Task_ExecutesInSequence };

        Cursor dbCursor = this.getReadableDatabase().query(DB_TASK, columns, DB_Task_Completed + " = 1", null, null, null, DB_Task_TaskDate);
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            while (!dbCursor.isAfterLast()) {
                arlTasks.add(GetHeaderFromCursor(dbCursor,fBuildActions));
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }
        else{
            dbCursor.close();
        }
        return arlTasks;
    }
    /**
     * Returns active tasks in one group, sorted by the TaskDate text and then by ExecutionSequence
     * within each date. Completion is not filtered here.
     */
    public ArrayList<clsTask> LoadTasksActiveUnFinishedTasks(boolean fBuildActions,String GroupID){
        ArrayList<clsTask> arlTasks = new ArrayList<clsTask>();
        String[] columns = { DB_TASK_ID, DB_Task_Customer_ID, DB_Task_Company_ID, DB_Task_TaskDate, DB_Task_Completed, DB_Task_Notes, DB_Task_HasGPS, DB_Task_GPSCoord, DB_Task_AdditionalRef1s, DB_Task_AdditionalRef2s,DB_Task_AdditionalRef3s, DB_Task_AdditionalRef4s, DB_Task_AdditionalRef5s, DB_Task_AdditionalRef6s, DB_Task_AdditionalRef7s, DB_Task_L1, DB_Task_L2, DB_Task_L3, DB_Task_Group, DB_Task_ExecutionSequence, DB_Task_ExecutesInSequence };
        String selection = DB_Task_IsActive + " = 1 AND " + DB_Task_Group + " = ?";
        Cursor dbCursor = this.getReadableDatabase().query(DB_TASK, columns, selection, new String[]{String.valueOf(GroupID)}, null, null, DB_Task_TaskDate + ", " + DB_Task_ExecutionSequence);
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            while (!dbCursor.isAfterLast()) {
                arlTasks.add(GetHeaderFromCursor(dbCursor,fBuildActions));
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }
        else{
            dbCursor.close();
        }
        return arlTasks;
    }
    /**
     * Same as the grouped overload but without the group filter, and sorted by TaskDate only, so
     * tasks sharing a date come back in no fixed order.
     */
    public ArrayList<clsTask> LoadTasksActiveUnFinishedTasks(boolean fBuildActions){
        ArrayList<clsTask> arlTasks = new ArrayList<clsTask>();
        String[] columns = { DB_TASK_ID, DB_Task_Customer_ID, DB_Task_Company_ID, DB_Task_TaskDate, DB_Task_Completed, DB_Task_Notes, DB_Task_HasGPS, DB_Task_GPSCoord, DB_Task_AdditionalRef1s, DB_Task_AdditionalRef2s,DB_Task_AdditionalRef3s, DB_Task_AdditionalRef4s, DB_Task_AdditionalRef5s, DB_Task_AdditionalRef6s, DB_Task_AdditionalRef7s, DB_Task_L1, DB_Task_L2, DB_Task_L3, DB_Task_Group, DB_Task_ExecutionSequence, DB_Task_ExecutesInSequence };
        String selection = DB_Task_IsActive + " = 1 ";
        Cursor dbCursor = this.getReadableDatabase().query(DB_TASK, columns, selection, null, null, null, DB_Task_TaskDate);
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            while (!dbCursor.isAfterLast()) {
                arlTasks.add(GetHeaderFromCursor(dbCursor,fBuildActions));
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }
        else{
            dbCursor.close();
        }
        return arlTasks;
    }



    /**
     * Writes ChildSaved as 1 or 0 for the action. This is the only shown method that changes that
     * column after insert.
     */
    public void SetActionChildSaved(String ActionID, boolean ChildSaved){
        String strSql = "";
        if (ChildSaved == true) {
            strSql = "UPDATE " + DB_TASKACTION + " SET " + DB_TASKACTION_ChildSaved + " = 1  WHERE " + DB_TASKACTION_Action_ID + "=";
            strSql += "?";
        }
        else{
            strSql = "UPDATE " + DB_TASKACTION + " SET " + DB_TASKACTION_ChildSaved + " = 0  WHERE " + DB_TASKACTION_Action_ID + "=";
            strSql += "?";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(ActionID)});
    }
    /**
     * Same update as MarkItemCompleted, but callable only from inside this helper.
     */
    private void MarkTaskComplete(String TaskID){
        String strSql = "UPDATE " + DB_TASK + " SET " + DB_Task_Completed + " = 1  WHERE " + DB_TASK_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(TaskID)});
    }


    /**
     * Removes every task, action and waypoint row. The only difference from ClearRegData is the
     * order of the deletes and the missing log line.
     */
    public void DeleteTasks(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + DB_TASK);
        db.execSQL("DELETE FROM " + DB_TASKACTION);
        db.execSQL("DELETE FROM " + DB_WAYPOINTS);
    }

    /**
     * Deletes only the task header. Its actions stay until DeleteActionByTaskID is called, and the
     * waypoints of those actions are not deleted by either method.
     */
    public void DeleteTask(String TaskID){
        String strSql = "DELETE FROM " + DB_TASK + " WHERE " + DB_TASK_ID + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(TaskID)});
    }
    public void DeleteActionByTaskID(String TaskID){
        String strSql = "DELETE FROM " + DB_TASKACTION + " WHERE " + DB_TASKACTION_Task_ID + "=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(TaskID)});

    }

    /**
     * Reads columns by name, so the cursor must include all five waypoint columns.
     * LoadWaypointsByActionID selects exactly those five.
     */
    private clsWaypoint GetWaypointsFromAction(Cursor dbCursor){
        String ActionID =  dbCursor.getString( dbCursor.getColumnIndex(DB_WAYPOINTS_Action_ID));
        String WayPointID =  dbCursor.getString( dbCursor.getColumnIndex(DB_WAYPOINTS_ID));

        double Latitude =  dbCursor.getDouble( dbCursor.getColumnIndex(DB_WAYPOINTS_Latitude));
        double Longitude =  dbCursor.getDouble( dbCursor.getColumnIndex(DB_WAYPOINTS_Longitude));
        int Sequence = dbCursor.getInt( dbCursor.getColumnIndex(DB_WAYPOINTS_Sequence) );

        clsWaypoint cpy = new clsWaypoint(Sequence,Longitude,Latitude,WayPointID,ActionID);

        return cpy;
    }
    private clsTaskAction GetActionsFromCursor(Cursor dbCursor){
        // Each flag is read as true only when it is non-null and equal to 1. A NULL or any other
        // number, such as 2, gives false.
        boolean AutoPostBack = dbCursor.isNull( dbCursor.getColumnIndex(DB_TASKACTION_AutoPostBack)) ? false : ( dbCursor.getInt( dbCursor.getColumnIndex(DB_TASKACTION_AutoPostBack)) == 1 ?  true : false  );
        boolean ChildSaved = dbCursor.isNull( dbCursor.getColumnIndex(DB_TASKACTION_ChildSaved)) ? false : ( dbCursor.getInt( dbCursor.getColumnIndex(DB_TASKACTION_ChildSaved)) == 1 ?  true : false  );

        String ActionID =  dbCursor.getString( dbCursor.getColumnIndex(DB_TASKACTION_Action_ID));
        String Description = dbCursor.getString( dbCursor.getColumnIndex(DB_TASKACTION_Description));
        boolean Finalise = dbCursor.isNull( dbCursor.getColumnIndex(DB_TASKACTION_Finalise)) ? false : ( dbCursor.getInt( dbCursor.getColumnIndex(DB_TASKACTION_Finalise)) == 1 ?  true : false  );
        Integer Sequence = dbCursor.getInt( dbCursor.getColumnIndex(DB_TASKACTION_Sequence) );
        String TemplateID = dbCursor.getString( dbCursor.getColumnIndex(DB_TASKACTION_Template_ID));
        String TaskID = dbCursor.getString( dbCursor.getColumnIndex(DB_TASKACTION_Task_ID));

        float DestLongitude =  dbCursor.getFloat( dbCursor.getColumnIndex(DB_TASKACTION_Longitude) );
        float DestLatitude =  dbCursor.getFloat( dbCursor.getColumnIndex(DB_TASKACTION_Latitude) );
        boolean Routable = dbCursor.isNull( dbCursor.getColumnIndex(DB_TASKACTION_Routable)) ? false : ( dbCursor.getInt( dbCursor.getColumnIndex(DB_TASKACTION_Routable)) == 1 ?  true : false  );

        // A separate helper is opened and closed for every action row to fetch its data headers.
        // The template helper is then opened to fetch the field list and the header for the
        // template ID.
        DB_Data db = new DB_Data(thiscx);
        ArrayList<clsDataHeader> arlDataHeader = db.GetListOfHeadersBelongingToActionID(ActionID);
        db.close();
        DB_Templates dbT = new DB_Templates(thiscx);
        ArrayList<clsTemplateFields> arlTemplateFields = dbT.GetTemplateDetail(TemplateID);
        clsTemplateHeader Header = dbT.GetTemplateHeaderFromID(TemplateID);
        dbT.close();

        clsTaskAction action = new clsTaskAction(ActionID, TaskID, TemplateID, Description, Finalise, Sequence,DestLongitude,DestLatitude,Routable,arlDataHeader,Header,arlTemplateFields,AutoPostBack,ChildSaved);
        // Waypoints are attached after construction through the public field, so each action comes
        // back carrying its ordered route points.
        action.wayPoints = LoadWaypointsByActionID(ActionID);

        return action;
    }

    /**
     * A NULL column gives 0, so an unset sequence reads the same as an explicit 0.
     */
    private Integer GetIntegerFromCursor(Cursor dbCursor, String ColumnName ){
        return ( !dbCursor.isNull( dbCursor.getColumnIndex(ColumnName)) ? dbCursor.getInt( dbCursor.getColumnIndex(ColumnName)) : 0 );
    }

    /**
     * A NULL column gives an empty string, so the text fields of a built task are never null.
     */
    private String GetStringFromCursor(Cursor dbCursor, String ColumnName ){
        return ( !dbCursor.isNull( dbCursor.getColumnIndex(ColumnName)) ? dbCursor.getString( dbCursor.getColumnIndex(ColumnName)) : "" );
    }

    /**
     * Only a stored 1 gives true. A NULL column gives the caller's default, and any other number
     * gives false.
     */
    private boolean GetBooleanFromCursor(Cursor dbCursor, String ColumnName, boolean Default ){
        return ( !dbCursor.isNull( dbCursor.getColumnIndex(ColumnName)) ? ( dbCursor.getInt( dbCursor.getColumnIndex(ColumnName)) == 1 ?  true : false  ) : Default );
    }


    /**
     * Builds one task from the current cursor row, so the cursor must hold every column named in
     * the load methods' column arrays. It looks up the customer name through its own helper and
     * always loads the task's actions with LoadTaskActionsByID, which in turn loads templates,
     * data headers and waypoints for each action.
     */
    private clsTask GetHeaderFromCursor(Cursor dbCursor, boolean fBuildActions){

        String TaskID = GetStringFromCursor(dbCursor,DB_TASK_ID);
        String CustomerID = GetStringFromCursor(dbCursor,DB_Task_Customer_ID);
        String CompanyID = GetStringFromCursor(dbCursor,DB_Task_Company_ID);
        String TaskDate = GetStringFromCursor(dbCursor,DB_Task_TaskDate);
        boolean Completed = GetBooleanFromCursor(dbCursor,DB_Task_Completed,false);
        String Notes = GetStringFromCursor(dbCursor,DB_Task_Notes);
        boolean HasGPS = GetBooleanFromCursor(dbCursor,DB_Task_HasGPS,false);
        // A NULL coordinate reads back as "0,0", the same text InsertTaskRecord stores for a new
        // task.
        String GPSCoord = !dbCursor.isNull( dbCursor.getColumnIndex(DB_Task_GPSCoord)) ? ( dbCursor.getString( dbCursor.getColumnIndex(DB_Task_GPSCoord)) ) : "0,0";
        DB_Customers db = new DB_Customers(thiscx);
        String CustomerName = db.GetCustomerName(CustomerID);
        db.close();
        ArrayList<clsTaskAction> arlActions = LoadTaskActionsByID(TaskID);

        String strAdditionalRef1 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef1s);
        String strAdditionalRef2 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef2s);
        String strAdditionalRef3 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef3s);
        String strAdditionalRef4 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef4s);
        String strAdditionalRef5 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef5s);
        String strAdditionalRef6 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef6s);
        String strAdditionalRef7 = GetStringFromCursor(dbCursor,DB_Task_AdditionalRef7s);

        String strL1 = GetStringFromCursor(dbCursor,DB_Task_L1);
        String strL2 = GetStringFromCursor(dbCursor,DB_Task_L2);
        String strL3 = GetStringFromCursor(dbCursor,DB_Task_L3);

        String strGroup = GetStringFromCursor(dbCursor,DB_Task_Group);

        // Sequence1 holds ExecutionSequence and Sequence2 holds ExecutesInSequence, and they are
        // passed to the clsTask constructor in that order.
        Integer Sequence1 = GetIntegerFromCursor(dbCursor,DB_Task_ExecutionSequence);
        Integer Sequence2 = GetIntegerFromCursor(dbCursor,DB_Task_ExecutesInSequence);

        clsTask hdr = new clsTask(TaskID, TaskDate, CompanyID, CustomerID, Notes, Completed, arlActions, CustomerName,HasGPS,GPSCoord, strAdditionalRef1,strAdditionalRef2,strAdditionalRef3,strAdditionalRef4,strAdditionalRef5,strAdditionalRef6,strAdditionalRef7,strL1,strL2,strL3,strGroup, Sequence1,Sequence2);
        return hdr;
    }
}
