package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Keeps a single settings row in the database file named by R.string.DBName, the same file
 * DB_SignIn and DB_TaskGroup open, all at version 1. onCreate runs only for whichever helper first
 * creates that file, so the other helpers' tables come only from their own Create() calls.
 */
public class DB_Settings extends SQLiteOpenHelper {

	String LogEntry = "DB_Settings";
	private static final int DATABASE_VERSION = 1;

	final String SETTINGS_DB = "Settings";
	final String SETTING_COMMSMETHOD = "CommsMethod";
	final String SETTING_COMMSTATUS = "CommStatus";
	final String SETTING_ORIENT = "Orientation";
	final String SETTING_AUTOSYNCH = "AutoSynch";
	final String SETTING_KEEPHISTORY = "KeepHistory";

	/**
	 * IF NOT EXISTS lets this run on every Create call; an existing table keeps its rows.
	 */
	private final String DATABASE_CREATE_HEADER_TABLE = "create table if not exists Settings("
			+ SETTING_COMMSMETHOD + " int, "
			+ SETTING_COMMSTATUS + " int, "
			+ SETTING_ORIENT + " int, "
			+ SETTING_AUTOSYNCH + " int, "
			+ SETTING_KEEPHISTORY + " int );";

	public DB_Settings(Context cx) {
		//CREATE OR OPEN BASE ONCE - IS CREATED AT FIRST RUN
		super(cx, cx.getString(R.string.DBName), null, DATABASE_VERSION);
	}

	public void VerifyIntegrity(SQLiteDatabase db){
		ArrayList<clsDBFieldHandler> FillList= new ArrayList<clsDBFieldHandler>();
		FillList.add(new clsDBFieldHandler("CommsMethod", SETTINGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
		FillList.add(new clsDBFieldHandler("CommStatus", SETTINGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
		FillList.add(new clsDBFieldHandler("Orientation", SETTINGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
		FillList.add(new clsDBFieldHandler("AutoSynch", SETTINGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
		FillList.add(new clsDBFieldHandler("KeepHistory", SETTINGS_DB, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
		PRAGMATABLE(FillList, SETTINGS_DB, db);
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
					// Both sides are lower-cased because SQLite column names ignore case, so
					// "autosynch" counts as AutoSynch and no duplicate ADD is attempted.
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

	public void ClearRegData(SQLiteDatabase db){
		db.execSQL("DELETE FROM " + SETTINGS_DB);
	}
	public void ClearRegData() {
		SQLiteDatabase db = this.getReadableDatabase();
		this.ClearRegData(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.Create(db);
	}

	/**
	 * Re-runs Create. The table uses IF NOT EXISTS and the default row is inserted only into an
	 * empty table, so rows already present are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DB_Provisioner.class.getName(), "Upgrading database from version "	+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		onCreate(db);
	}

	/**
	 * The order is required: the table must exist before table_info can list its columns, and the
	 * columns must exist before the default insert names them.
	 */
	public void Create(SQLiteDatabase db){
		Log.v(LogEntry, "Create Lookup Tables");
		db.execSQL(DATABASE_CREATE_HEADER_TABLE);
		VerifyIntegrity(db);
		// Seeds the row only when the table is empty, so repeated Create calls never add a second
		// settings row.
		if (CheckIfAnyRecordsExist(db) == false)
		{
			// Defaults in column order: CommsMethod 3, CommStatus 0, Orientation 0, AutoSynch 0,
			// KeepHistory 1.
			db.execSQL("INSERT INTO " + SETTINGS_DB + "(" + SETTING_COMMSMETHOD + ","
					+ SETTING_COMMSTATUS + ","
					+ SETTING_ORIENT + ","
					+ SETTING_AUTOSYNCH + ","
					+ SETTING_KEEPHISTORY + ") VALUES (3,0,0,0,1);");
		}
	}

	public void Create() {
		SQLiteDatabase db = this.getReadableDatabase();
		this.Create(db);
	}

	/**
	 * Switches off/on History being kept
     */
	public void UpdateKeepHistory(Integer KeepState) {
		//UPDATE KEEP HISTORY STATE
		String sQuery = "UPDATE " + SETTINGS_DB + " SET " + SETTING_KEEPHISTORY + " = " + Integer.toString(KeepState);
		// The UPDATE has no WHERE, so it sets every row; with the single seeded row that is the
		// setting itself. On an empty table nothing is stored. A null argument throws
		// NullPointerException when Integer.toString unboxes it.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sQuery);
	}

	/**
	 * Switches off/on AutoSynch State
     */
	public void UpdateAutoSynch(Integer AutoState) {
		// Same no-WHERE, every-row update as above; a null argument throws on unboxing.
		String sQuery = "UPDATE " + SETTINGS_DB + " SET " + SETTING_AUTOSYNCH + " = " + Integer.toString(AutoState);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sQuery);
	}

	/**
	 * Sets the devices orientation
     */
	public void UpdateOrientation(Integer state){
		// Same every-row update; nothing is stored if the table is empty.
		String sQuery = "UPDATE " + SETTINGS_DB + " SET " + SETTING_ORIENT + " = " + Integer.toString(state);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sQuery);
	}

	/**
	 * Sets the communication method used for sending uploads
     */
	public void UpdateSettings(Integer Value) {
		// Sets the CommsMethod column. It is the same every-row update as the others.
		String sQuery = "UPDATE " + SETTINGS_DB + " SET " + SETTING_COMMSMETHOD +" = " + Integer.toString(Value);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sQuery);
	}

    /**
     * Method for setting the upload status
     */
    public void UpdateUploadStatus(Integer Status){
            // Same every-row update, applied to CommStatus.
            String sQuery = "UPDATE " + SETTINGS_DB + " SET " + SETTING_COMMSTATUS + " = " + Integer.toString(Status);
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sQuery);
    }

    /**
     * Method to retrieve the communication state
     */
    public Integer GetCommunicationStatus(){

        // Only the first row is read. With no ORDER BY, which row comes first is not fixed if more
        // than one exists.
        String[] columns = new String[]{
                SETTING_COMMSTATUS
        };
        Integer result = 0;
        // Specify the where clause that will limit our results.
        String selection = null;

        // Specify the arguments in the placeholder order.
        String[] selectionArgs = null;

        // The table to query
        String tableName = SETTINGS_DB;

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
                tableName,     // The table to query
                columns,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );

        // With no row, 1 is returned and logged as unable to upload, so a missing row reads the
        // same as a stored status of 1.
        if (cursor.getCount()>0)
        {
            //SOMETHING FOUND
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex(SETTING_COMMSTATUS));
            cursor.close();
            return result;
        }
        else
        {
            //FINISH USING CURSOR
            cursor.close();
            //NOT FOUND SO CANNOT UPLOAD
            Log.v("Upload Communication", "Could not find the field, cannot upload");
            return 1;
        }
    }

	/**
	 * Returns the first row's AutoSynch value, or 0 when the table has no row.
	 */
	public Integer GetAutoSynchState(){
		String[] columns = new String[]{
				SETTING_AUTOSYNCH
		};
		Integer result = 0;
		// Specify the where clause that will limit our results.
		String selection = null;
		// Specify the arguments in the placeholder order.
		String[] selectionArgs = null;
		// The table to query
		String tableName = SETTINGS_DB;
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
				tableName,     // The table to query
				columns,               // The array of columns to return (pass null to get all)
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				groupBy,                 // don't group the rows
				having,                  // don't filter by row groups
				orderBy                 // The sort order
		);
		if (cursor.getCount()>0)
		{
			//SOMETHING FOUND
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(SETTING_AUTOSYNCH));
			cursor.close();
			return result;
		}
		else
		{
			//FINISH USING CURSOR
			cursor.close();
			// This is an UPDATE, so on an empty table it stores nothing. The table stays empty and
			// later calls come back to this branch.
			UpdateAutoSynch(0);
			//AUTO SYNCH OFF
			return 0;
		}
	}

	/**
	 * Returns the first row's KeepHistory value, or 1 when the table has no row.
	 */
	public Integer GetKeepHistoryState(){
		String[] columns = new String[]{
				SETTING_KEEPHISTORY
		};
		Integer result = 0;
		// Specify the where clause that will limit our results.
		String selection = null;
		// Specify the arguments in the placeholder order.
		String[] selectionArgs = null;
		// The table to query
		String tableName = SETTINGS_DB;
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
				tableName,     // The table to query
				columns,               // The array of columns to return (pass null to get all)
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				groupBy,                 // don't group the rows
				having,                  // don't filter by row groups
				orderBy                 // The sort order
		);
		if (cursor.getCount()>0)
		{
			//SOMETHING FOUND
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(SETTING_KEEPHISTORY));
			cursor.close();
			return result;
		}
		else
		{
			//FINISH USING CURSOR
			cursor.close();
			UpdateKeepHistory(1);
			return 1;
		}
	}

	/**
	 * Returns 1 when no row exists; the seeded row holds 0.
	 */
	public Integer GetOrientation(){
		String[] columns = new String[]{
				SETTING_ORIENT
		};
		Integer result = 0;
		// Specify the where clause that will limit our results.
		String selection = null;
		// Specify the arguments in the placeholder order.
		String[] selectionArgs = null;
		// The table to query
		String tableName = SETTINGS_DB;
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
				tableName,     // The table to query
				columns,               // The array of columns to return (pass null to get all)
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				groupBy,                 // don't group the rows
				having,                  // don't filter by row groups
				orderBy                 // The sort order
		);
		if (cursor.getCount()>0)
		{
			//SOMETHING FOUND
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex(SETTING_ORIENT));
			cursor.close();
			return result;
		}
		else
		{
			//FINISH USING CURSOR
			cursor.close();
            return 1;
		}
	}

    /**
     * Returns 1 when no row exists; the seeded row holds 3.
     */
    public Integer GetCommunicationMethod(){
        String[] columns = new String[]{
                SETTING_COMMSMETHOD
        };
        Integer result = 0;
        // Specify the where clause that will limit our results.
        String selection = null;
        // Specify the arguments in the placeholder order.
        String[] selectionArgs = null;
        // The table to query
        String tableName = SETTINGS_DB;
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
                tableName,     // The table to query
                columns,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                groupBy,                 // don't group the rows
                having,                  // don't filter by row groups
                orderBy                 // The sort order
        );
        if (cursor.getCount()>0)
        {
            //SOMETHING FOUND
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex(SETTING_COMMSMETHOD));

            cursor.close();
            return result;
        }
        else
        {
            //FINISH USING CURSOR
            cursor.close();
            return 1;
        }
    }

	/**
	 * True when at least one row exists, whatever its values. It takes the database passed in
	 * because Create runs inside onCreate, where calling getReadableDatabase again would throw for
	 * a recursive open.
	 */
	public boolean CheckIfAnyRecordsExist(SQLiteDatabase db) {
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
				SETTING_COMMSMETHOD
		};

		String selection = null;
		String[] selectionArgs = null;

		// How you want the results sorted in the resulting Cursor
		String sortOrder = null;

		Cursor cursor = db.query(
				SETTINGS_DB,  // The table to query
				projection,               // The columns to return
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				sortOrder                 // The sort order
		);

		if (cursor.getCount() <= 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * The same check run on the helper's own connection, for use outside onCreate.
	 */
	public boolean CheckIfAnyRecordsExist() {
		String[] columns = new String[]{
				SETTING_COMMSMETHOD
		};
		// Specify the where clause that will limit our results.
		String selection = null;
		// Specify the arguments in the placeholder order.
		String[] selectionArgs = null;
		// The table to query
		String tableName = SETTINGS_DB;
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
				tableName,     // The table to query
				columns,               // The array of columns to return (pass null to get all)
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				groupBy,                 // don't group the rows
				having,                  // don't filter by row groups
				orderBy                 // The sort order
		);
		if (cursor.getCount()<=0)
		{
			//FINISH USING CURSOR
			cursor.close();
			return false;
		}
		//FINISH USING CURSOR
		cursor.close();
		return true;
	}
}
