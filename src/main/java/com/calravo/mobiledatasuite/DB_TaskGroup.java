package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * Task groups keyed by the ID column, in the shared database file. The table has no primary key or
 * unique constraint, so there is one row per ID only because SaveGroup checks before it
 * inserts.
 */
public class DB_TaskGroup extends SQLiteOpenHelper {

    private static final String LogEntry = "DB_TaskGroup";
    private Context thiscx;
    private static final int DATABASE_VERSION = 1;

    private final String DB_TASK_Group = "TaskGroup";
    private final String DB_TaskGroup_ID = "ID";
    private final String DB_TaskGroup_Container = "ContainerID";
    private final String DB_TaskGroup_Name = "ContainerName";
    private final String DB_TaskGroup_Index = "Idx";
    private final String DB_TaskGroup_RequiresPreviousToBeComplete = "PreviousComplete";

    private String DATABASE_CREATE_TASK_TABLE = "create table if not exists "+ DB_TASK_Group + " ("
            + DB_TaskGroup_ID + " varchar, "
            + DB_TaskGroup_Container + " varchar, "
            + DB_TaskGroup_Name + " varchar, "
            + DB_TaskGroup_Index + " int, "
            + DB_TaskGroup_RequiresPreviousToBeComplete + " int );";

    public DB_TaskGroup(Context cx) {
        //CREATE OR OPEN BASE ONCE
        super(cx, cx.getString(R.string.DBName), null, DATABASE_VERSION);
        thiscx = cx;
    }

    public void ClearRegData(SQLiteDatabase db){
        db.execSQL("DELETE FROM " + DB_TASK_Group);
    }
    public void ClearRegData() {
        SQLiteDatabase db = this.getReadableDatabase();
        this.ClearRegData(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.Create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log("Upgrading database from version "	+ oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        onCreate(db);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> FillList= new ArrayList<clsDBFieldHandler>();
        FillList.add(new clsDBFieldHandler(DB_TaskGroup_ID, DB_TASK_Group, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FillList.add(new clsDBFieldHandler(DB_TaskGroup_Name, DB_TASK_Group, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FillList.add(new clsDBFieldHandler(DB_TaskGroup_Container, DB_TASK_Group, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        FillList.add(new clsDBFieldHandler(DB_TaskGroup_Index, DB_TASK_Group, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        FillList.add(new clsDBFieldHandler(DB_TaskGroup_RequiresPreviousToBeComplete, DB_TASK_Group, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        PRAGMATABLE(FillList, DB_TASK_Group, db);
        FillList.clear();
    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> FillList,String tablename, SQLiteDatabase db)
    {
        String SQLquery = "PRAGMA table_info(" + tablename + ")";
        Cursor c = db.rawQuery(SQLquery, null);
        boolean m_FieldExists = false;
        if (c.getCount()>0)
        {
            for(clsDBFieldHandler thisobj : FillList )
            {
                m_FieldExists = false;
                c.moveToFirst();
                while (c.isAfterLast() == false){
                    String Str = c.getString(c.getColumnIndex("name"));
                    if (thisobj.FieldName.toLowerCase().equals(Str.toLowerCase())) m_FieldExists = true;
                    c.moveToNext();
                }
                if (m_FieldExists == false) {
                    String mSQL = thisobj.GenerateScript();
                    db.execSQL(mSQL);
                }
            }
            c.close();
        }
    }

    private void Log(String _Text){
        Log.v(LogEntry, _Text);
    }

    public void Create(SQLiteDatabase db){
        Log("Create Task Containers Tables");
        db.execSQL(DATABASE_CREATE_TASK_TABLE);
        //NOW CHECK IF COLUMNS EXIST - ADDS THEM IF THEY DO NOT!
        VerifyIntegrity(db);
    }

    public void Create(){
        SQLiteDatabase db = this.getReadableDatabase();
        this.Create(db);
    }

    /**
     * Bind positions follow this statement's column list, not the table's column order: Name is 2
     * and ContainerID is 5. Index and CompletionClause use bindDouble; the int column's affinity
     * stores a whole value such as 3.0 as the integer 3. A null ID, Name or ContainerID makes
     * bindString throw IllegalArgumentException, which is not caught here.
     */
    private void InsertRecord(String ID, String Name, int Index, int CompletionClause, String ContainerID){
        // on below line creating an insert statement.
        String sb = "INSERT INTO " + DB_TASK_Group
                + "(" + DB_TaskGroup_ID + ", "
                + DB_TaskGroup_Name + ", "
                + DB_TaskGroup_Index + ", "
                + DB_TaskGroup_RequiresPreviousToBeComplete + ", "
                + DB_TaskGroup_Container + ")"
                + " VALUES " + "(?,?,?,?,?)";
        // on below line creating a SQLite database and writing string to it.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sb);
        try {
            statement.clearBindings();
            statement.bindString(1, ID);
            statement.bindString(2, Name);
            statement.bindDouble(3, Index);
            statement.bindDouble(4, CompletionClause);
            statement.bindString(5, ContainerID);
            statement.execute();
        } finally {
            statement.close();
        }
    }

    /**
     * ID is bound last because it fills the WHERE placeholder. Every row with this ID is changed,
     * so any duplicates stay in step.
     */
    private void UpdateRecord(String ID, String Name, int Index, int CompletionClause, String ContainerID){
        // on below line creating an update statement.
        String sb = "UPDATE " + DB_TASK_Group
                + " SET  "
                + DB_TaskGroup_Name + "=?, "
                + DB_TaskGroup_Index + "=?, "
                + DB_TaskGroup_RequiresPreviousToBeComplete + "=?, "
                + DB_TaskGroup_Container + "=?"
                + " WHERE " + DB_TaskGroup_ID + "=?";
        // on below line creating a SQLite database and writing string to it.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sb);
        try {
            statement.clearBindings();
            statement.bindString(1, Name);
            statement.bindDouble(2, Index);
            statement.bindDouble(3, CompletionClause);
            statement.bindString(4, ContainerID);
            statement.bindString(5, String.valueOf(ID));
            statement.execute();
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the IDs of groups whose ContainerID matches, in no fixed order since no ORDER BY is
     * given, or an empty list when none match. String.valueOf turns a null ContainerID into the
     * text "null", and that text is what gets searched for.
     */
    public ArrayList<String> GetGroupsForContainer(String ContainerID){
        // Columns to return
        String[] Columns = new String[]{
                DB_TaskGroup_ID
        };

        // Specify the where clause that will limit our results.
        String selection = DB_TaskGroup_Container + " = ?";
        String[] selectionArgs = new String[]{ String.valueOf(ContainerID) };

        // A filter declaring how to group rows, or null.
        String groupBy = null;

        // A filter declaring which row groups to include, or null.
        String having = null;

        // How to order the rows, if we want the rows in a sorted order.
        String orderBy = null;

        // Open Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Database
        Cursor cursor = db.query(
                DB_TASK_Group,     // The table to query
                Columns,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        if (cursor.getCount()<=0) {
            cursor.close();
            return new ArrayList<String>();
        }
        ArrayList<String> Response = new ArrayList<>();
        //ITERATE THROUGH EACH PROPERTY
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            Response.add(cursor.getString(cursor.getColumnIndex(DB_TaskGroup_ID)));
            cursor.moveToNext();
        }
        //FINISH USING CURSOR
        cursor.close();
        return Response;
    }

    /**
     * Matches on the group's own ID column, not on ContainerID. A null value is searched for as the
     * text "null".
     */
    private boolean CheckIfGroupExists(String GroupID){
        // Columns to return
        String[] Columns = new String[]{
                DB_TaskGroup_ID
        };

        // Specify the where clause that will limit our results.
        String selection = DB_TaskGroup_ID + " = ?";
        String[] selectionArgs = new String[]{ String.valueOf(GroupID) };

        // A filter declaring how to group rows, or null.
        String groupBy = null;

        // A filter declaring which row groups to include, or null.
        String having = null;

        // How to order the rows, if we want the rows in a sorted order.
        String orderBy = null;

        Log( "Checking if TASK Container Exists: " + GroupID);

        // Open Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Database
        Cursor cursor = db.query(
                DB_TASK_Group,     // The table to query
                Columns,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        if (cursor.getCount()<=0) {
            Log("TASK Group entry not found");
            cursor.close();
            return false;
        }
        Log("TASK Group entry found");
        //FINISH USING CURSOR
        cursor.close();
        return true;
    }

    /**
     * Updates in place when a row with this ID exists and inserts otherwise, so saving the same ID
     * again changes that row instead of adding one.
     */
    public void SaveGroup(String ID, String Name, int Index, int ReqPreviousToBeComplete, String Container){
        Log(ID + ", " + Name + " " + Index + " -> " + ReqPreviousToBeComplete);

        if (CheckIfGroupExists(ID)){
            UpdateRecord(ID, Name, Index, ReqPreviousToBeComplete, Container);
        }
        else{
            InsertRecord(ID, Name, Index, ReqPreviousToBeComplete, Container);
        }
    }
}
