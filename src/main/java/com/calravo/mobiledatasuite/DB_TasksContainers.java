package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_TasksContainers extends SQLiteOpenHelper {

	private static final String LogEntry = "DB_TasksContainer";
	private static final int DATABASE_VERSION = 1;
	private Context thiscx;

	
    /**
     * Table and column names; every SQL string and the integrity check are built from these, so
     * renaming one changes both the schema and all queries.
     */
    private final String  DB_TASK_CONTAINER  ="TasksContainer";
    private final String  DB_TaskContainer_ID  ="ID";
    private final String  DB_TaskContainer_Name  ="ContainerName";
    private final String  DB_TaskContainer_From =	"FromDate";
    private final String  DB_TaskContainer_To ="ToDate";
	
	/**
	 * Removes every row but keeps the table and its columns; the overload below opens the database
	 * itself.
	 */
	public void ClearRegData(SQLiteDatabase db) {
		db.execSQL("DELETE FROM "+DB_TASK_CONTAINER+";");
		Log("CLEAR TASK data");
	}

	public void ClearRegData() {
		SQLiteDatabase db = this.getReadableDatabase();
		ClearRegData(db);
	}
	
	
    /**
     * All columns are varchar and there is no key, so duplicate IDs are kept out only by
     * SaveContainer's check; IF NOT EXISTS lets Create run again on a file that already has the
     * table.
     */
    private String DATABASE_CREATE_TASK_TABLE = "create table if not exists "+DB_TASK_CONTAINER+" ("
    		+ DB_TaskContainer_ID + " varchar, "
			+ DB_TaskContainer_Name + " varchar, " + DB_TaskContainer_From + " varchar, "
			+ DB_TaskContainer_To +" varchar"+" );";
	
	/**
	 * The file name comes from the DBName string resource, and the schema version is fixed at 1,
	 * so onUpgrade runs only if that number rises.
	 */
	public DB_TasksContainers(Context context) {
		super(context, context.getString(R.string.DBName) , null, DATABASE_VERSION);
		thiscx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Create(db);
	}

	/**
	 * Calls onCreate, so an upgrade creates the table if it is absent and adds missing columns,
	 * while existing rows stay in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log("Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		onCreate(db);
	}
	
	public void VerifyIntegrity(SQLiteDatabase db) {
		ArrayList<clsDBFieldHandler> FieldAttributes = new ArrayList<clsDBFieldHandler>();
		FieldAttributes.add(new clsDBFieldHandler(DB_TaskContainer_ID , DB_TASK_CONTAINER, "varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		FieldAttributes.add(new clsDBFieldHandler(DB_TaskContainer_Name, DB_TASK_CONTAINER, "varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		FieldAttributes.add(new clsDBFieldHandler(DB_TaskContainer_From, DB_TASK_CONTAINER, "varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		FieldAttributes.add(new clsDBFieldHandler(DB_TaskContainer_To	, DB_TASK_CONTAINER, "varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		PRAGMATABLE(FieldAttributes, DB_TASK_CONTAINER, db);
		FieldAttributes.clear();			
	}
	
	/**
	 * For each wanted field the cursor is rewound and every table_info row's name is compared
	 * case-insensitively, so 4 fields against 4 columns make 16 comparisons. A missing table
	 * yields zero rows and nothing is run; otherwise a field with no matching name has its
	 * GenerateScript() SQL executed.
	 */
	public void PRAGMATABLE(ArrayList<clsDBFieldHandler> AllFields, String tbName, SQLiteDatabase db) {
		Cursor efoo = db.rawQuery("PRAGMA table_info("+tbName+")", null);
		if(efoo.getCount() > 0){
			for (clsDBFieldHandler Field : AllFields){	
				Boolean fFieldExists = false;		
				// Rewound for every field, since the previous field's scan left the cursor after
				// the last row.
				efoo.moveToFirst();
				while (efoo.isAfterLast() == false) {
					String col =efoo.getString(efoo.getColumnIndex("name"));
					if (Field.FieldName.toLowerCase().equals(col.toLowerCase())) {
						fFieldExists=true;				
					}
					efoo.moveToNext();	
				}					
				if (fFieldExists == false) {
					db.execSQL(Field.GenerateScript());
				}
			}
			efoo.close();
		}
	}
	
	
	private void Log(String msg) {
		Log.v(LogEntry, msg);
	}

	/**
	 * onCreate runs only when the database file is first made, so this public form lets callers
	 * ensure the table and its columns on a file that already exists.
	 */
	public void Create(SQLiteDatabase db) {
		Log("Create Task Containers Tables");
		db.execSQL(DATABASE_CREATE_TASK_TABLE);
		VerifyIntegrity(db);
	}

	public void Create() {
		SQLiteDatabase db = this.getReadableDatabase();
		Create(db);
	}
	
	/**
	 * Parameterised insert; bindString throws IllegalArgumentException on a null value, so all
	 * four arguments must be non-null.
	 */
	private void InsertRecord(String ID,String ContainerName, String From,String To) {
		SQLiteDatabase db = this.getWritableDatabase();
		String StrSQL =
				  "INSERT INTO "+ DB_TASK_CONTAINER+"("
		 				+ DB_TaskContainer_ID+ ", " 
						+ DB_TaskContainer_Name+ ", "
						+ DB_TaskContainer_From + ", "
						+ DB_TaskContainer_To
						+ ") VALUES (?,?,?,?)";

		SQLiteStatement stmt = db.compileStatement(StrSQL);
		stmt.clearBindings();
		stmt.bindString(1, ID);
		stmt.bindString(2, ContainerName);
		stmt.bindString(3, From);
		stmt.bindString(4, To);
		stmt.execute();
		stmt.close();
		
	}	
	
	/**
	 * Updates every row with the given ID, since ID is not unique in the schema; values are bound
	 * in SET order, with the ID fourth for the WHERE clause.
	 */
	private void UpdateRecord(String ID,String ContainerName, String From,String To) {
		SQLiteDatabase db = this.getWritableDatabase();		
		String StrSQL =
				  "UPDATE " + DB_TASK_CONTAINER+" SET "
		 				+ DB_TaskContainer_Name+ "=?, "
						+ DB_TaskContainer_From+ "=?, "
						+ DB_TaskContainer_To+ "=? ";
		StrSQL+="WHERE ID=?";				
		SQLiteStatement stmt = db.compileStatement(StrSQL);
		stmt.clearBindings();		
		stmt.bindString(1, ContainerName);
		stmt.bindString(2, From);
		stmt.bindString(3, To);		
		stmt.bindString(4, String.valueOf(ID));
		stmt.execute();
		stmt.close();
	}
	
	/**
	 * Dates are stored and compared as text, so FromDate <= Today <= ToDate follows calendar order
	 * only when all values share a fixed-width year-month-day style format. Both bounds are
	 * inclusive, and no match gives an empty list rather than null.
	 */
	public ArrayList<String> GetContainersForToday(String Today)
	{
		String[] Columns = {DB_TaskContainer_ID};
		String WhereStatement = DB_TaskContainer_From +" <= ? AND "+DB_TaskContainer_To+ " >= ?";
		String[] WhereArgs = {String.valueOf(Today), String.valueOf(Today)};
		Log.v("task", "container:  "+WhereStatement);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DB_TASK_CONTAINER, Columns, WhereStatement, WhereArgs, null, null, null);
		if (cursor.getCount() <= 0) {
			cursor.close();
			Log.v("task", "container:  Nothing Found");
			return new ArrayList<String>();
		} else {
			Log.v("task", "container:  Found");
			ArrayList<String> RetContainers = new ArrayList<String>();
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Read columns data
				RetContainers.add(cursor.getString(cursor.getColumnIndex(DB_TaskContainer_ID)));	
				cursor.moveToNext();
			}
			cursor.close();
			return RetContainers;
		}
	}
	
	
	/**
	 * String.valueOf turns a null ID into the text "null", and that text is what gets searched
	 * for.
	 */
	private boolean CheckIfContainerExists(String ContainerID) {
	 	String[] Columns = {DB_TaskContainer_ID};
		String WhereStatement = DB_TaskContainer_ID +" = ?";
		String[] WhereArgs = {String.valueOf(ContainerID)};
		Log("Checking if TASK Container Exists: "+ContainerID);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DB_TASK_CONTAINER, Columns, WhereStatement, WhereArgs, null, null, null);
		if (cursor.getCount() <= 0) {
			cursor.close();	
			Log("TASK Container entry not found");						
			return false;			
		} else {
			cursor.close();
			Log("TASK Container entry found");			
			return true;			
		}

	}
	
	/**
	 * Upsert by ID: an existing ID has its name and range overwritten, and a new ID gets a fresh
	 * row.
	 */
	public void SaveContainer(String ContainerID, String ContainerName,String FromDt, String ToDt)
	{
		Log(ContainerID +", "+ContainerName+" "+FromDt+" -> "+ToDt);
		if (CheckIfContainerExists(ContainerID))
		{
			UpdateRecord(ContainerID, ContainerName, FromDt, ToDt);
		}
		else
		{
			InsertRecord(ContainerID, ContainerName, FromDt, ToDt);
		}
	}
	
	

}
