/*
 * Stores image attachments in an SQLite table keyed by record and field IDs. Each row holds a
 * small JPEG thumbnail blob, the image file name and a creation timestamp. Insert shrinks the
 * bitmap with getSamplingImage, encodes it with getBitmapAsByteArray and writes a row under a
 * fresh UUID. Reads either decode the stored thumbnails or reload the full image file from
 * clsFileLocator.GetImageLocation() as Base64. Deletes remove the image files first, finding their
 * names in the rows, and only then delete the rows. Create and onUpgrade run the
 * create-if-not-exists statement and then VerifyIntegrity, which adds any column an older table
 * lacks.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class DB_ImageList extends SQLiteOpenHelper 
{
/**
 * Passed to the superclass; raising it makes the platform call onUpgrade, which here reruns the
 * create-and-add-columns path rather than dropping anything.
 */
private static final int DATABASE_VERSION = 1;
	
	String LogEntry = "DB_GPS";
	
	final String IL_DB = "ImageList";
	
	/**
	 * Column names; VerifyIntegrity compares them case-insensitively with the existing columns, so
	 * they must stay in step with DATABASE_CREATE_TABLE and the field list there.
	 */
	final String IL_ID = "id";
	final String IL_IMGID = "IMGID";
	final String IL_RID = "RID";
	final String IL_FID = "FID";
	final String IL_THUMB = "Thumb";
	final String IL_CREATEDON = "CreatedOn";
		
	/**
	 * "if not exists" lets Create run on every create or upgrade without failing when the table is
	 * already there.
	 */
	private final String DATABASE_CREATE_TABLE =  
		"create table if not exists "+IL_DB+"("+
		IL_ID +" varchar, "+
		IL_IMGID +" varchar, "+
		IL_RID +" varchar, "+
		IL_FID +" varchar, "+
		IL_THUMB +" BLOB, "+
		IL_CREATEDON +" TEXT );";
	
	
	public DB_ImageList(Context context) {
		// The database file name is read from the R.string.DBName resource, and the helper opens
		// that file at version 1.
		super(context,context.getString(R.string.DBName), null, DATABASE_VERSION);
	}
	
	private final void Log(String LogData)
    {
    	android.util.Log.v(LogEntry,LogData);
    }
	
	public void VerifyIntegrity(SQLiteDatabase db)
    {
		// The list mirrors the columns in DATABASE_CREATE_TABLE, so a table created with fewer
		// columns gains the missing ones.
		ArrayList<clsDBFieldHandler> Fields = new ArrayList<clsDBFieldHandler>();
		
		Fields.add(new clsDBFieldHandler(IL_ID, IL_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
		Fields.add(new clsDBFieldHandler(IL_IMGID, IL_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
		Fields.add(new clsDBFieldHandler(IL_RID, IL_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
		Fields.add(new clsDBFieldHandler(IL_FID, IL_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
		Fields.add(new clsDBFieldHandler(IL_THUMB, IL_DB, "blob", clsDBFieldHandler.eDBFunc.ADD, 1));
		Fields.add(new clsDBFieldHandler(IL_CREATEDON, IL_DB, "TEXT", clsDBFieldHandler.eDBFunc.ADD, 1));
		
		PRAGMATABLE(Fields,IL_DB,db);
		Fields.clear();
    }
	
	public void PRAGMATABLE(ArrayList<clsDBFieldHandler> Fields ,String TableName,SQLiteDatabase db)
    {
    	// table_info returns one row per existing column, with the column's name in the "name"
    	// column; a table that does not exist yields no rows, and then nothing is added.
    	Cursor REG_TableCursor = db.rawQuery("PRAGMA table_info("+TableName+")",null);
    	
    	if(REG_TableCursor.getCount()>0)
    		
    	{
    		// Add every field that is not yet a column of the table
    		for(clsDBFieldHandler TheField : Fields )
    		{
    			boolean FieldExists = false;
    			// The same cursor is rewound for each field, so every field is checked against the
    			// full column list; e.g. a field "thumb" matches an existing column "Thumb".
    			REG_TableCursor.moveToFirst();
    			while(!REG_TableCursor.isAfterLast())
    			{
    				String ColName = REG_TableCursor.getString(REG_TableCursor.getColumnIndex("name"));
    				if(TheField.FieldName.toLowerCase().equals(ColName.toLowerCase()))
    					FieldExists = true;
    				REG_TableCursor.moveToNext();
    			}
    			
    			if(FieldExists == false)
    			{
    				// Runs the field's own generated statement; only fields with no matching
    				// column reach here, so an existing column is never touched.
    				db.execSQL(TheField.GenerateScript());
    			}
    		}
    		REG_TableCursor.close();
    	}
    	else
    	{
    		REG_TableCursor.close();
    	}
    }
	
	public void ClearRegData(SQLiteDatabase db)
    {
		// Removes every row but leaves the image files on disk, unlike DeleteEntry.
		db.execSQL("DELETE FROM "+ IL_DB);
    }
	public void ClearRegData()
    {
    	ClearRegData(getReadableDatabase());
    }

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		 Create(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// The table is not dropped here: onCreate reruns Create, whose create-if-not-exists and
		// column checks keep existing rows.
		Log("Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
		onCreate(db);
	}
	
	public void Create(SQLiteDatabase db)
    {
    	Log("Create GPS Tables");
		db.execSQL(DATABASE_CREATE_TABLE);
		
		 VerifyIntegrity(db);
    }
	
	public void Create()
    {
		Create(getReadableDatabase());
    }
	 public static byte[] getBitmapAsByteArray(Bitmap bitmap) 
	 {
		 // Quality 100 keeps the thumbnail as sharp as JPEG allows; its size is set by
		 // getSamplingImage beforehand, not here.
		 int quality = 100;
		 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		 bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		 return  outputStream.toByteArray();
	}
	 
	 /**
	  * Example with threshold 10000: a 200x150 bitmap has 30000 pixels, and one halving gives
	  * 100x75 = 7500, which is below the threshold, so both scale factors are 0.5. A bitmap of
	  * exactly 10000 pixels is not scaled, because the outer test is a strict greater-than.
	  */
	 public static Bitmap getSamplingImage(Bitmap bitmap, int threshold){
	 int width = bitmap.getWidth();
	 int height = bitmap.getHeight();
	 int pixelCount = width * height;
	 
	 int scaledWidth = width;
	 int scaledHeight = height;
	 
	 if(pixelCount > threshold)
	 {
	   scaledWidth = width;
	   scaledHeight = height;
	   
	   // Halve both sides until the pixel count drops below the threshold
	   while(scaledWidth * scaledHeight >= threshold)
	   {
	     // Integer division rounds down, e.g. 75/2 gives 37, so the aspect ratio can drift
	     // slightly.
	     scaledWidth = scaledWidth/2;
	     scaledHeight = scaledHeight/2;
	   }
	 }
	 // Ratios of new to old size feed the matrix; with no scaling they are 1, and createBitmap
	 // draws the source at its own size.
	 float scaleWidth = ((float) scaledWidth) / width;
	 float scaleHeight = ((float) scaledHeight) / height;
	 Matrix matrix = new Matrix();
	 matrix.postScale(scaleWidth, scaleHeight);
	 // Filtering is on, so the downscaled pixels are smoothed.
	 Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	 return resizedBitmap;

	}
	

	 
	/**
	 * Builds local time as yyyy/MM/dd HH:mm:ss with zero padding. Calendar.MONTH counts from 0,
	 * hence the +1, so month index 2 is written as "03". The result is stored as CreatedOn.
	 */
	public String GenerateDate()
	{
		String DateTimeString;
		Calendar c = Calendar.getInstance(); 
		int DayofMonth = c.get(Calendar.DAY_OF_MONTH);
		int Month = c.get(Calendar.MONTH);
		int Year = c.get(Calendar.YEAR);
		int Hour = c.get(Calendar.HOUR_OF_DAY);
		int Minute = c.get(Calendar.MINUTE);
		int Second = c.get(Calendar.SECOND);
		int patch = Month+1;
		DateTimeString = Year+"/"+String.format("%02d",patch)+"/"+String.format("%02d",DayofMonth)+" "+String.format("%02d",Hour)+":"+String.format("%02d",Minute)
				+":"+String.format("%02d",Second);
		return DateTimeString;
	}
	
	
	public void Insert(String Record, String Field,String ImageName, Bitmap Image)
	{
		try
		{
		 String DateTime = GenerateDate();
		 
		 // The image is shrunk below 10000 pixels before JPEG encoding, so only a small thumbnail
		 // is stored; the full image is referenced by ImageName, which is saved in IMGID.
		 byte[] Bitmap = getBitmapAsByteArray(getSamplingImage(Image, 10000));
		 
		 // The row id is a random UUID written as a literal. All other values are bound in the
		 // order IMGID, RID, FID, Thumb, CreatedOn, matching placeholders 1 to 5.
		 UUID Line = UUID.randomUUID();
		 SQLiteDatabase db = getWritableDatabase();
		 SQLiteStatement insertStmt;
		 insertStmt = db.compileStatement("INSERT INTO "+IL_DB+" ("+IL_ID+", "+IL_IMGID+", "+IL_RID+", "+IL_FID+", "+IL_THUMB+", "+IL_CREATEDON+
				  ") values ('"+Line.toString()+"', ?, ?, ?, ?, ?)");
		 insertStmt.clearBindings();
		 
		 insertStmt.bindString(1, ImageName);
		 insertStmt.bindString(2, Record);
		 insertStmt.bindString(3, Field);
		 insertStmt.bindBlob(4, Bitmap);
		 insertStmt.bindString(5, DateTime);
		 insertStmt.executeInsert();
		 insertStmt.close();
		}
		 catch(Exception ex)
		 {
			 // Any failure, including a null Image or a database error, is only logged; the caller
			 // gets no signal that the row was not written.
			 Log("Error saving Image data: "  + ex.getMessage());
		 }
	}
	/**
	 * Deletes the image file of the row matched by record, field and row id. The row itself
	 * remains, so DeleteEntry calls this before removing it.
	 */
	public void DeleteImagePath(String RID, String FID,String PictureID)
    {
		 String[] columns = new String[1];
	       columns[0] = this.IL_IMGID;
	      
	       // PictureID is compared with the id column, which holds the UUID from Insert, not with
	       // IMGID.
	       String WhereClause = IL_RID+" = ? AND "+IL_FID+" = ? AND "+
	               IL_ID+" = ?";
	       String[] WhereArgs = {String.valueOf(RID), String.valueOf(FID), String.valueOf(PictureID)};
	       
	       Cursor DataLineCursor = getReadableDatabase().query(IL_DB, columns, WhereClause, WhereArgs, null, null, null);
	       if(DataLineCursor.getCount()>0)
	       {
	       Log.v(LogEntry,"Data EntryField Found:"+Integer.toString(DataLineCursor.getCount()));
	       DataLineCursor.moveToFirst();
	       ArrayList<clsDataLines> DataLines = new ArrayList<clsDataLines>();
	       while(!DataLineCursor.isAfterLast())
	       {
	    	   
	    	  
	    	   String ImagePath = DataLineCursor.getString(0);
	    	   if(ImagePath != null && ImagePath.length()>0  )
	    	   {
	    		   // The stored IMGID is a file name resolved under the image folder; rows with a
	    		   // null or empty name have no file and are skipped.
	    		   File LoadImage = new File(clsFileLocator.GetImageLocation(),DataLineCursor.getString(0));  
	    		   if(LoadImage.exists())
	    		   {
	    			   LoadImage.delete();
	    		   }
	    		   
	    	   }
	    	   
					DataLineCursor.moveToNext();
					
					
				
	       }
	      
		       DataLineCursor.close();
	       }
	       else
	       {
	    	   
	    	   Log.v(LogEntry, "No Data to Delete");
	    	   DataLineCursor.close();
	       }
	      
    }
	
	/**
	 * Same as the overload above, but covers every image row of a record and field.
	 */
	public void DeleteImagePath(String RID, String FID)
    {
		 String[] columns = new String[1];
	       columns[0] = this.IL_IMGID;
	      
	       String WhereClause = IL_RID+" = ? AND "+IL_FID+" = ?";
	       String[] WhereArgs = {String.valueOf(RID), String.valueOf(FID)};
	       
	       Cursor DataLineCursor = getReadableDatabase().query(IL_DB, columns, WhereClause, WhereArgs, null, null, null);
	       if(DataLineCursor.getCount()>0)
	       {
	       Log.v(LogEntry,"Data EntryField Found:"+Integer.toString(DataLineCursor.getCount()));
	       DataLineCursor.moveToFirst();
	       while(!DataLineCursor.isAfterLast())
	       {
	    	   
	    	  
	    	   String ImagePath = DataLineCursor.getString(0);
	    	   if(ImagePath != null && ImagePath.length()>0  )
	    	   {
	    		   File LoadImage = new File(clsFileLocator.GetImageLocation(),DataLineCursor.getString(0));  
	    		   if(LoadImage.exists())
	    		   {
	    			   LoadImage.delete();
	    		   }
	    	   }
	    	   
					DataLineCursor.moveToNext();
					
					
				
	       }
	      
		       DataLineCursor.close();
	       }
	       else
	       {
	    	   
	    	   Log.v(LogEntry, "No Data to Delete");
	    	   DataLineCursor.close();
	       }
	      
    }
	
	
	public void DeleteEntry(String RID, String FID)
    {
		// Files must go first: the file names live in the rows, so deleting the rows first would
		// leave the files with nothing naming them.
		DeleteImagePath(RID, FID);
		SQLiteDatabase dbase = getWritableDatabase();
		String DelScript="DELETE FROM "+IL_DB+" WHERE "+IL_RID+" = ? AND "+
                IL_FID+" = ?";
		 
		try
		{
			// Every bound value passes through String.valueOf, so a null RID or FID becomes the
			// text "null" rather than SQL NULL.
			dbase.execSQL(DelScript, new Object[]{String.valueOf(RID), String.valueOf(FID)}); 
			
			Log("Data Entry Deleted");
		}
		catch(Exception e)
		{
			Log("Failed to Delete Data Entry: "+DelScript);
		}
    }
	
	public void DeleteEntry(String RID, String FID,String ImageID)
    {
		DeleteImagePath(RID, FID,ImageID);
		SQLiteDatabase dbase = getWritableDatabase();
		String DelScript="DELETE FROM "+IL_DB+" WHERE "+IL_RID+" = ? AND "+
                IL_ID+" = ? AND "+IL_FID+" = ?";
		 
		try
		{
			// Arguments follow the placeholder order RID, id, FID, which differs from the
			// parameter order RID, FID, ImageID.
			dbase.execSQL(DelScript, new Object[]{String.valueOf(RID), String.valueOf(ImageID), String.valueOf(FID)}); 
			
			Log("Data Entry Deleted");
		}
		catch(Exception e)
		{
			Log("Failed to Delete Data Entry: "+DelScript);
		}
    }
	
	/**
	 * Returns one object per row of the record and field, and never null: an empty list when
	 * nothing matches.
	 */
	public ArrayList<clsImageListObject> GetListOfImageAnswers(String RID, String FID)
	{
		 String[] columns = new String[3];
	      
	       columns[0] = this.IL_ID;
	       columns[1] = this.IL_THUMB;
	       columns[2] = this.IL_CREATEDON;
	       String WhereClause = IL_RID+" = ? AND "+IL_FID+" = ?";
	       String[] WhereArgs = {String.valueOf(RID), String.valueOf(FID)};
	      
	       
	       Cursor DataLinesCursor = getReadableDatabase().query(IL_DB, columns, WhereClause, WhereArgs, null, null, null);
	       if(DataLinesCursor.getCount()>0)
	       {
	       Log.v(LogEntry,"Data Images Version Set Answers Found:");
	       DataLinesCursor.moveToFirst();
	       ArrayList<clsImageListObject> ReturnImageListObjects = new ArrayList<clsImageListObject>();
	       while(!DataLinesCursor.isAfterLast())
	       {
	    	   
	    	   String CreatedOn = DataLinesCursor.getString(DataLinesCursor.getColumnIndex(IL_CREATEDON));
	    	   byte[] BitMapData = DataLinesCursor.getBlob(DataLinesCursor.getColumnIndex(IL_THUMB));
	    	   // Rows with a thumbnail get the decoded bitmap, and rows without one use the
	    	   // constructor that takes no image. BitmapFactory returns null for undecodable
	    	   // bytes, and that null is passed on as the image.
	    	   if(BitMapData != null)
	    	   {
	    		   Bitmap ThumnImage = BitmapFactory.decodeByteArray(BitMapData, 0, BitMapData.length);
	    		   ReturnImageListObjects.add(new clsImageListObject(DataLinesCursor.getString(DataLinesCursor.getColumnIndex(IL_ID)), CreatedOn, ThumnImage,
	    				   RID, FID));
	    	   }
	    	   else{
	    		   ReturnImageListObjects.add(new clsImageListObject(DataLinesCursor.getString(DataLinesCursor.getColumnIndex(IL_ID)), CreatedOn,
	    				  RID,FID));
	    	   }
	    	   
					DataLinesCursor.moveToNext();
					
					
				
	       }
	      
		       DataLinesCursor.close();
		       return ReturnImageListObjects;
	       }
	       else
	       {
	    	   
	    	   Log.v(LogEntry, "Data Images Version sets Not Found");
	    	   DataLinesCursor.close();
	    	   return new ArrayList<clsImageListObject>();
	    	   
	       }
	}
	
	/**
	 * Returns every image row of a record across all fields. Each is built by
	 * ReadClsLinesFromCusrsor, which reads the full image file rather than the stored thumbnail.
	 */
	public ArrayList<clsDropDownImageObject> GetDataLinesForRecordID(String RecordID)
	{
		 String[] columns = new String[6];
	      
	       columns[0] = this.IL_ID;
	       columns[1] = this.IL_CREATEDON;
	       columns[2] = this.IL_FID;
	       columns[3] = this.IL_IMGID;
	       columns[4] = this.IL_RID;
	       columns[5] = this.IL_THUMB;
	       String WhereClause = IL_RID+" = ?";
	       String[] WhereArgs = {String.valueOf(RecordID)};
	      
	       
	       Cursor DataLinesCursor = getReadableDatabase().query(IL_DB, columns, WhereClause, WhereArgs, null, null, null);
	       if(DataLinesCursor.getCount()>0)
	       {
	       Log.v(LogEntry,"Data EntryField Found:"+Integer.toString(DataLinesCursor.getCount()));
	       DataLinesCursor.moveToFirst();
	       ArrayList<clsDropDownImageObject> DataLines = new ArrayList<clsDropDownImageObject>();
	       while(!DataLinesCursor.isAfterLast())
	       {
	    	   
	    	   clsDropDownImageObject DataLine =  ReadClsLinesFromCusrsor(DataLinesCursor);
			
			
			DataLines.add(DataLine);
			DataLinesCursor.moveToNext();
			
			
				
	       }
	      
		       DataLinesCursor.close();
		       return DataLines;
	       }
	       else
	       {    DataLinesCursor.close();
	    	   Log.v(LogEntry, "No Data Headers were found");
	    	   return new ArrayList<clsDropDownImageObject>();
	       }
	}
	
	/**
	 * Reads the row the cursor is on, so the caller must have positioned it and selected id, FID,
	 * RID, IMGID and CreatedOn, since each is looked up by getColumnIndex. A closed cursor is only
	 * logged, and the reads that follow still run.
	 */
	private clsDropDownImageObject ReadClsLinesFromCusrsor(Cursor cursor)
	{
		if(cursor.isClosed())
			Log.v(LogEntry, "Reading Data, but cursor is closed");
		String Line = cursor.getString(cursor.getColumnIndex(this.IL_ID));
		String FID = cursor.getString(cursor.getColumnIndex(this.IL_FID));
		String RID = cursor.getString(cursor.getColumnIndex(this.IL_RID));
		String ImageID = cursor.getString(cursor.getColumnIndex(this.IL_IMGID));
		
		
		// Stays empty when there is no file name, the file is missing or it cannot be decoded, so
		// callers get "" rather than null.
		String Base64Image="";
		
		if(ImageID!=null )
		{
			if(ImageID.length()>0)
			{
				Log.v(LogEntry, "Reading Data:"+FID+" Has Image");
				
				String ImageID1= cursor.getString(cursor.getColumnIndex(this.IL_IMGID));
				File LoadImage = new File(clsFileLocator.GetImageLocation(),ImageID1);
				
			
		    
				if(LoadImage.exists())
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap myBitmap = BitmapFactory.decodeFile(LoadImage.getAbsolutePath(),options);
					if(myBitmap != null)
					{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The full-size file is re-encoded as JPEG at quality 90 and then as Base64
					// with flag 0, the default mode, which wraps lines. The bitmap is recycled
					// right after, since only the string is kept.
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream); 
					byte[] byte_arr = stream.toByteArray();
					Base64Image = Base64.encodeToString(byte_arr, 0);
					myBitmap.recycle();
					}
					
				}
			}
			else
			{
				Log.v(LogEntry, "Reading Data:"+FID+" Has NO Image");
			}
		}
		else
		{
			Log.v(LogEntry, "Reading Data:"+FID+" Has NO Image");
		}
		
		String CreatedOn = cursor.getString(cursor.getColumnIndex(this.IL_CREATEDON));
		
		return new clsDropDownImageObject(Line, CreatedOn, Base64Image, FID, RID);
	}
}
