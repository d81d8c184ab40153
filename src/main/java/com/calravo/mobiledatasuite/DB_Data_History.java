/*
 * Keeps a history table in the shared SQLite database; each row links a record ID and a template
 * ID to a display text and a creation time, all stored as text. Creation makes the table if it is
 * absent and adds any missing expected column, taking the database handle as an argument so it can
 * run inside onCreate. AddItem appends rows through a compiled statement, and
 * GetDataValueFromTemplateID reads a template's rows back, newest first, as clsDataHistory
 * entries.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DB_Data_History extends SQLiteOpenHelper {

	public DB_Data_History(Context c){
		super(c,c.getString(R.string.DBName),null,DATABASE_VERSION);
		theContext = c;

	}

	
	String LogEntry = "DB_History";
	Context theContext;
	private static final int DATABASE_VERSION = 1;
	
	//history table
	String DB_DATA = "DB_History";

	String DB_DATA_RECORDID = "RecordID";
	String DB_DATA_TEMPLATEID = "TemplateID";
	String DB_DATA_TEXT = "QuickDisplay";
	String DB_DATA_CREATEDON = "CreatedOn";






	final String DATABASE_CREATE_DATA_TABLE = "create table if not exists " + DB_DATA +
			"( " + DB_DATA_RECORDID + " varchar ," +
			DB_DATA_TEMPLATEID + " varchar ," +
			DB_DATA_TEXT + " varchar ," +
			DB_DATA_CREATEDON + " varchar );";

	
	/**
	 * Works on the handle it is given rather than asking the helper for one, so it can run from
	 * onCreate while the database is still opening.
	 */
	public void VerifyIntegrity(SQLiteDatabase db)
	{
		ArrayList<clsDBFieldHandler> lstFields = new ArrayList<clsDBFieldHandler>();
		lstFields.add(new clsDBFieldHandler(DB_DATA_RECORDID,DB_DATA,"varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		lstFields.add(new clsDBFieldHandler(DB_DATA_TEMPLATEID,DB_DATA,"varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		lstFields.add(new clsDBFieldHandler(DB_DATA_TEXT,DB_DATA,"varchar",clsDBFieldHandler.eDBFunc.ADD,1));
		lstFields.add(new clsDBFieldHandler(DB_DATA_CREATEDON,DB_DATA,"varchar",clsDBFieldHandler.eDBFunc.ADD,1));

		PRAGMATABLE(lstFields,DB_DATA,db);

		lstFields.clear();

	}
	public void PRAGMATABLE(ArrayList<clsDBFieldHandler> lstDBF, String tablename,SQLiteDatabase db)
	{
		Log.v("pragma table", tablename);
		Cursor c = db.rawQuery("PRAGMA table_info(" + tablename + ")", null);
		boolean ValueTrue = false;
		if (c.getCount() > 0)
		{
			for (clsDBFieldHandler dbf : lstDBF)
			{
				ValueTrue = false;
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
				if (ValueTrue == false)
				{
					db.execSQL(dbf.GenerateScript());
				}
			}
			c.close();
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		Create(db);
	}

	public void Create(SQLiteDatabase db){

		Log("Create Data Tables");
		db.execSQL(DATABASE_CREATE_DATA_TABLE);

		VerifyIntegrity(db);
	}

	public void ClearRegData(SQLiteDatabase db){
		String sql = "DELETE FROM " + DB_DATA;
		db.execSQL(sql);
		// The create-if-not-exists statement leaves the existing table alone, so after the delete
		// the table is empty but still present.
		db.execSQL(DATABASE_CREATE_DATA_TABLE);

	}

	public void ClearRegData(){
		SQLiteDatabase db = getReadableDatabase();
		ClearRegData(db);
	}

	public void Create()
	{
		SQLiteDatabase db = getReadableDatabase();
		Create(db);
	}		
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.w(DB_Provisioner.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");

		onCreate(db);
	}	
	
	
	
	///Functional items
	
	public void Log(String strLog)
	{
		// Log.v here still resolves to android.util.Log, since a method named Log and the imported
		// class Log live in separate namespaces.
		Log.v(LogEntry,strLog);
	}

	public void ClearTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String sql="DELETE FROM " + DB_DATA ;
		db.execSQL(sql);

	}

	/**
	 * The insert lists RecordID before TemplateID, so recordid is bound to placeholder 1 and
	 * templateid to placeholder 2, the reverse of the parameter order. bindString rejects null
	 * with an IllegalArgumentException, so every argument must be non-null. The statement is
	 * closed in finally either way.
	 */
	public void AddItem(String templateid, String recordid, String text, String createdon)
	{
		String sql_insert = "INSERT INTO " + DB_DATA +
				"( " +
				DB_DATA_RECORDID +
				", " +
				DB_DATA_TEMPLATEID +
				", " +
				DB_DATA_TEXT +
				", " +
				DB_DATA_CREATEDON +
				"  ) VALUES ( ?,?,?,?);";

		SQLiteStatement statement = this.getWritableDatabase().compileStatement(sql_insert);
		try {
		statement.clearBindings();
		int intItem = 0;
		intItem ++;
		statement.bindString(intItem,recordid);
		intItem++;
		statement.bindString(intItem,templateid);
		intItem++;
		statement.bindString(intItem,text);
		intItem++;
		statement.bindString(intItem,createdon);
		statement.execute();
		} finally {
			statement.close();
		}
	}


	/**
	 * Returns the display text and creation time of every row for the template, with SQL NULL
	 * values turned into empty strings; no match gives an empty list. CreatedOn is sorted as text
	 * in descending order, so the newest row comes first only if the stored strings sort
	 * chronologically, as zero-padded year-month-day text does.
	 */
	public ArrayList<clsDataHistory> GetDataValueFromTemplateID(String TemplateID)
	{

		ArrayList<clsDataHistory> dataResult = new ArrayList<clsDataHistory>();

		String[] allCols = { DB_DATA_RECORDID,
				DB_DATA_TEXT,
				DB_DATA_CREATEDON};
		String where = DB_DATA_TEMPLATEID + " = ?"  ;

		SQLiteDatabase db = getReadableDatabase();
		Cursor opc=db.query(DB_DATA, allCols, where, new String[] { String.valueOf(TemplateID) }, null, null, DB_DATA_CREATEDON + " DESC");
		if (opc.getCount()>0)
		{
			opc.moveToFirst();
			while (!opc.isAfterLast())
			{
				String text = "";
				String CreatedOn = "";
				if (!opc.isNull(opc.getColumnIndex(DB_DATA_TEXT)))
				{
					text = opc.getString(opc.getColumnIndex(DB_DATA_TEXT));
				}

				if (!opc.isNull(opc.getColumnIndex(DB_DATA_CREATEDON)))
				{
					CreatedOn = opc.getString(opc.getColumnIndex(DB_DATA_CREATEDON));
				}
				clsDataHistory dh = new clsDataHistory(text,CreatedOn);
				dataResult.add(dh);
				opc.moveToNext();
			}
		}
		opc.close();

		return dataResult;
	}
}
