/*
 * Stores form answers in two SQLite tables: DB_DATA holds one row per record, field and version,
 * with its value, note, number, image path and thumbnail, and DB_HEADER_DATA holds the header row
 * for each record, with its template, company, task and action, completion flag, upload status,
 * display name and server ids. onCreate and onUpgrade both go through Create, which runs "create
 * table if not exists" and then VerifyIntegrity, so columns missing from an older table are added
 * without losing rows. Writers compile or execute SQL on the writable database and mostly log
 * failures instead of throwing. Readers open a cursor, turn rows into clsListObject, clsDataHeader
 * or clsDataLines objects and close it. Image files named by ImagePath under
 * clsFileLocator.GetImageLocation() are deleted before their rows, and are read back as base64
 * when data lines are loaded.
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class DB_Data extends SQLiteOpenHelper {

    /**
     * Used only to build the key for CryptoStuff when stored image files that are not .jpg are
     * read back.
     */
    Context theContext;

    //holds a DataEntry for a particular Template
    String DB_DATA = "DB_DATA";
    /**
     * Column names for DB_DATA. Rows are told apart only by RecordID, FieldID and Version, and no
     * key or constraint is declared, so several versions of one field can exist side by side, each
     * with its own IsActive flag.
     */
    String DB_DATA_RECORDID = "RecordID";
    String DB_DATA_FIELDID = "FieldID";
    String DB_DATA_LOOKUPID = "LookupID";
    String DB_DATA_VALUE = "Value";
    String DB_DATA_NOTE = "Notes";
    String DB_DATA_IMG = "Image";
    String DB_DATA_CreatedOn = "CreatedOn";
    String DB_DATA_ModifiedOn = "ModifiedOn";
    String DB_DATA_IsActive = "IsActive";
    String DB_DATA_Version = "Version";
    String DB_DATA_IMG_THUMB = "ImageThumb";
    String DB_Data_IMG_PATH = "ImagePath";
    String DB_DATA_NUMERIC = "Numeric";

    //Contains the header details for a Data Entry point
    String DB_Header = "DB_HEADER_DATA";

    /**
     * Column names for DB_HEADER_DATA. Rows are inserted by the CreateHeader variants, and every
     * update and lookup on this table finds them by RecordID.
     */
    String DB_Header_RecordID = "RecordID";
    String DB_Header_CreatedOn = "CreatedOn";
    /**
     * Every reader in this class treats UploadStatus below 2 as still to upload and exactly 2 as
     * fully uploaded. New headers start at 0.
     */
    String DB_Header_UploadStatus = "UploadStatus";
    String DB_Header_IsActive = "IsActive";
    String DB_Header_TEMPLATEID = "TemplateID";
    String DB_Header_COMPANYID = "CompanyID";

    /**
     * When this id is non-empty, ReadClsDataHeaderFromCusrsor gets the record's display name from
     * DataSubjects. Otherwise it uses the record's first text field.
     */
    String DB_Header_DSID = "DataSubjectID";
    String DB_Header_Complete = "Complete";

    String DB_Header_TASK_ID = "TaskID";
    String DB_Header_ACTION_ID = "ActionID";
    String DB_Header_CreatedBy = "CreatedBy";
    String DB_Header_QuickName = "QuickName";

    /**
     * ServerID and ServerIndex stay NULL until SetUploadId fills them.
     */
    String DB_Header_Server_Id = "ServerID";
    String DB_Header_Server_Index = "ServerIndex";

    String LogEntry = "DB_Data";

    /**
     * Handed to SQLiteOpenHelper. onUpgrade runs only when this number is raised above the version
     * stored in the database file.
     */
    private static final int DATABASE_VERSION =1;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passes on the database object it is given. Calling Create() instead would reopen the
        // database through getReadableDatabase while the helper is still opening it, and
        // SQLiteOpenHelper rejects that recursive call.
        Create(db);
    }


    public void VerifyIntegrity(SQLiteDatabase _db) {

        ArrayList<clsDBFieldHandler> fields= new ArrayList<>();

        ArrayList<clsDBFieldHandler> headerfields= new ArrayList<>();

        fields.add(new clsDBFieldHandler(DB_DATA_RECORDID, DB_DATA, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_FIELDID, DB_DATA, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_LOOKUPID, DB_DATA, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_VALUE, DB_DATA, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_NOTE, DB_DATA, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_IMG, DB_DATA, "BLOB", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_CreatedOn, DB_DATA, "TEXT", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_ModifiedOn, DB_DATA, "TEXT", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_IsActive, DB_DATA, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_Version, DB_DATA, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_IMG_THUMB, DB_DATA, "BLOB", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_Data_IMG_PATH, DB_DATA, "TEXT", clsDBFieldHandler.eDBFunc.ADD, 1));
        fields.add(new clsDBFieldHandler(DB_DATA_NUMERIC, DB_DATA, "REAL", clsDBFieldHandler.eDBFunc.ADD, 1));

        // The names in the list are compared with the live table case-insensitively, so a column
        // created as "recordid" counts as present.
        PRAGMATABLE(fields,DB_DATA,_db);

        fields.clear();

        // The header list holds the same fourteen columns that DATABASE_CREATE_HEADER_TABLE
        // declares. A new header column must be added to both places, or databases created before
        // the change will never get it.
        headerfields.add(new clsDBFieldHandler(DB_Header_RecordID , DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_TEMPLATEID , DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_COMPANYID , DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_DSID , DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_CreatedOn, DB_Header, "TEXT", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_UploadStatus, DB_Header, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_Complete, DB_Header, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_IsActive, DB_Header, "int", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_TASK_ID, DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_ACTION_ID, DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_CreatedBy, DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_QuickName, DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_Server_Id, DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        headerfields.add(new clsDBFieldHandler(DB_Header_Server_Index, DB_Header, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));


        PRAGMATABLE(headerfields,DB_Header,_db);

        headerfields.clear();
    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> fields,String string, SQLiteDatabase _db) {
        Log.v("pragma table",string);
        Cursor curs = _db.rawQuery("PRAGMA table_info("+string+")",null);
        boolean found = false;
        if( curs.getCount()>0) {
            for (clsDBFieldHandler field : fields) {
                // Reset for each field so that a match found for the previous field does not carry
                // over.
                found=false;
                // The cursor is rewound for every expected field, so the cost is fields times
                // columns. For DB_DATA that is 13 times however many columns exist.
                for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()){
                    String columnName =  curs.getString(curs.getColumnIndex("name"));
                    if(field.FieldName.toLowerCase().equals(columnName.toLowerCase())){
                        found = true;
                    }
                }
                if(found == false){
                    // The added column does not appear in the cursor already open, which does no
                    // harm because each expected name is checked only once.
                    _db.execSQL(field.GenerateScript());
                }
            }
            curs.close();
        }
    }

    public DB_Data(Context context) {
        // The database file name comes from the R.string.DBName resource, and the schema version
        // from DATABASE_VERSION.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);

        this.theContext = context;
    }

    /**
     * Because of "if not exists", running this against an existing table leaves that table and its
     * rows alone. The column order here differs from VerifyIntegrity, which is harmless because
     * every read looks columns up by name.
     */
    final String DATABASE_CREATE_DATA_TABLE = "create table if not exists "+DB_DATA+"( "+DB_DATA_RECORDID+" varchar ," +
            " "+DB_DATA_FIELDID+" varchar ,"+DB_DATA_LOOKUPID+" varchar ,"+DB_DATA_VALUE+" varchar ,"+DB_DATA_NOTE+" varchar ,"+DB_DATA_IMG+" BLOB ," +
            " "+DB_DATA_IMG_THUMB+" BLOB ,"+DB_DATA_CreatedOn+" TEXT ,"+DB_DATA_ModifiedOn+" TEXT ,"+DB_DATA_IsActive+" int ," +
            " "+DB_DATA_Version+" int ,"+DB_Data_IMG_PATH+" TEXT, "+DB_DATA_NUMERIC +" REAL);";

    /**
     * Header table schema. QuickName and the server ids are plain varchar with no default, so
     * inserts that skip them leave NULL.
     */
    final String DATABASE_CREATE_HEADER_TABLE = "create table if not exists "+DB_Header+ "( "+DB_Header_RecordID+" varchar ," +
            " "+DB_Header_TASK_ID+" varchar ,"+DB_Header_ACTION_ID+" varchar ,"+DB_Header_TEMPLATEID+" varchar ,"+DB_Header_COMPANYID+" varchar ," +
            " "+DB_Header_DSID+" varchar ,"+DB_Header_CreatedOn+" TEXT ,"+DB_Header_UploadStatus+" int ,"+DB_Header_Complete+" int ,"+DB_Header_IsActive+" int, " +
            " "+DB_Header_CreatedBy+" varchar, " +
            " "+DB_Header_QuickName+" varchar, "+ " "+DB_Header_Server_Id+" varchar, "+" "+DB_Header_Server_Index+" varchar )";

    /**
     * Empties both tables but keeps their structure. Unlike DeleteDataEntry, it deletes no image
     * files. The create statements after the deletes only matter if a table was missing, and in
     * that case the DELETE before them would already have thrown.
     */
    public void ClearRegData(SQLiteDatabase _db){
        _db.execSQL("DELETE FROM "+ DB_DATA);
        _db.execSQL("DELETE FROM "+ DB_Header);
        _db.execSQL(DATABASE_CREATE_DATA_TABLE);
        _db.execSQL(DATABASE_CREATE_HEADER_TABLE);
    }

    public void ClearRegData(){
        ClearRegData( this.getReadableDatabase());
    }

    /**
     * Entry point for callers outside the helper's lifecycle. It opens the database itself and
     * then runs the same create-and-verify sequence as onCreate.
     */
    public void Create() {
        Create(this.getReadableDatabase());
    }

    /**
     * The order matters: the create statements make sure both tables exist, and only then can
     * VerifyIntegrity read their columns and add the missing ones.
     */
    public void Create(SQLiteDatabase _db) {
        Log.v(LogEntry, "Create Data Tables");

        _db.execSQL(DATABASE_CREATE_DATA_TABLE);
        _db.execSQL(DATABASE_CREATE_HEADER_TABLE);

        VerifyIntegrity(_db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The log tag is DB_Provisioner's class name, not LogEntry. The upgrade itself is just
        // onCreate, which creates missing tables and adds missing columns, so existing rows stay
        // in place.
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    public void Log(String message){
        Log.v(LogEntry, message);
    }

    /**
     * Counts active rows for this record, field and exact version. Only the row count is used, so
     * the selected columns do not matter. The version is put into the SQL text with toString, so a
     * null version throws NullPointerException before any query runs.
     */
    public boolean HasDataValueForRFID(String _rid, String _fid,Integer version) {

        String[] columns = {DB_DATA_RECORDID, DB_DATA_FIELDID, DB_DATA_VALUE};


        String cconditions = DB_DATA_RECORDID  + " = ? AND "+DB_DATA_FIELDID + " = ? AND "+DB_DATA_IsActive + " = 1" +
                " AND "+DB_DATA_Version + " = " +version.toString();

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{_rid, _fid}, null, null, null);

        if (curs.getCount() <= 0) {
            curs.close();
            Log.v(LogEntry, "Data EntryField Not Found");
            return false;
        }
        Log.v(LogEntry, "Data EntryField Found");
        curs.close();
        return true;
    }

    /**
     * Same check for any version: true when at least one active row exists for the record and
     * field, whatever its version. CaptureDataEntry with forcecreate relies on this.
     */
    public boolean HasDataValueForRFID(String _rid, String _fid) {


        String[] columns = {DB_DATA_RECORDID, DB_DATA_FIELDID, DB_DATA_VALUE};

        String cconditions = DB_DATA_RECORDID + " = ? AND " + DB_DATA_FIELDID + " = ? AND " + DB_DATA_IsActive + " = 1";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{_rid, _fid}, null, null, null);

        if (curs.getCount() <= 0) {
            curs.close();
            Log.v(LogEntry, "Data EntryField Not Found");
            return false;
        }
        Log.v(LogEntry, "Data EntryField Found");
        curs.close();
        return true;
    }

    /**
     * Builds one entry per active row of the record and field: the version text as the title,
     * CreatedOn as the subtext, and the thumbnail when ImageThumb is not NULL. With no ORDER BY,
     * the order is whatever SQLite returns. An empty list means there is no active row.
     */
    public ArrayList<clsImageListObject> GetListOfImageAnswers(String rid, String fid){

        String[] columns = {DB_DATA_VALUE, DB_DATA_IMG_THUMB,DB_DATA_CreatedOn,DB_DATA_Version};


        String cconditions = DB_DATA_RECORDID + " = ? AND " + DB_DATA_FIELDID + " = ? AND " + DB_DATA_IsActive + " = 1";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{rid, fid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data Images Version sets Not Found");
            curs.close();
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data Images Version Set Answers Found:");

        ArrayList<clsImageListObject> lists = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {
            Log.v(LogEntry, "Data Images Version Answers Found:" + curs.getString(curs.getColumnIndex(DB_DATA_Version)));

            clsImageListObject tempobject;

            String subtext = curs.getString(curs.getColumnIndex(DB_DATA_CreatedOn));

            byte[] imgbyte = curs.getBlob(curs.getColumnIndex(DB_DATA_IMG_THUMB));

            if(imgbyte != null){
                // decodeByteArray returns null for bytes it cannot decode, so an entry can be
                // built through the image constructor and still have no bitmap.
                Bitmap image = BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length);

                tempobject = new clsImageListObject(curs.getString(curs.getColumnIndex(DB_DATA_Version)), subtext,image,rid,fid);
            }else{
                tempobject = new clsImageListObject(curs.getString(curs.getColumnIndex(DB_DATA_Version)), subtext,rid,fid);
            }

            lists.add(tempobject);
        }

        curs.close();

        return lists;
    }

    /**
     * Unlike the image list, this reads inactive rows too, so it also returns soft-deleted
     * versions and the note-only rows written by InsertNote. SaveNote depends on this to decide
     * between updating and inserting.
     */
    public ArrayList<clsListObject> GetListOfAnswers(String rid, String fid){

        String[] columns = {DB_DATA_VALUE, DB_DATA_NOTE,DB_DATA_CreatedOn,DB_DATA_Version,DB_DATA_NUMERIC};


        String cconditions = DB_DATA_RECORDID + " = ? AND " + DB_DATA_FIELDID + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{rid, fid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data Version sets Not Found");
            curs.close();
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data Version Answers Found:");

        ArrayList<clsListObject> lists = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            String tempstring = curs.getString(curs.getColumnIndex(DB_DATA_VALUE));

            Log.v(LogEntry, "Answer:"+tempstring);

            // Rows created by SaveNote have no value
            if(tempstring == null || tempstring.length()<=0){
                // InsertNote also leaves CreatedOn NULL, so for a note-only row this fallback
                // still gives null as the display text.
                tempstring = curs.getString(curs.getColumnIndex(DB_DATA_CreatedOn));
            }

            // The version column is read as a string for the title here and as an int a few lines
            // below. For a note-only row both give the 0 that InsertNote wrote.
            clsListObject object = new clsListObject(curs.getString(curs.getColumnIndex(DB_DATA_Version)), tempstring, 0);

            // Any exception while filling these extra fields is swallowed, and the object is still
            // added with whatever had been set before the failure.
            try {

                object.fid = fid;
                object.rid = rid;

                object.Version = curs.getInt(curs.getColumnIndex(DB_DATA_Version));
                object.SetSubText(curs.getString(curs.getColumnIndex(DB_DATA_CreatedOn)));

                // Notes and Numeric are only set when the column is not NULL, so for NULL columns
                // the object keeps the defaults that clsListObject gives them.
                if( !curs.isNull(curs.getColumnIndex(DB_DATA_NOTE))){
                    object.Notes = curs.getString(curs.getColumnIndex(DB_DATA_NOTE));
                }

                if( !curs.isNull(curs.getColumnIndex(DB_DATA_NUMERIC))){
                    object.Numeric = curs.getDouble(curs.getColumnIndex(DB_DATA_NUMERIC));
                }

            }catch(Exception ex){

            }

            lists.add(object);

        }

        curs.close();


        return lists;
    }

    /**
     * MAX over the matching rows, inactive ones included. For versions 1, 2 and 5 it returns 5. An
     * aggregate without GROUP BY always yields exactly one row, so when nothing matches the cursor
     * holds one row with a NULL value rather than no rows.
     */
    public int GetLastVersionOfRecord(String rid, String fid ){

        String[] colmns = {"MAX("+ DB_DATA_Version +")"};

        String conditions = DB_DATA_RECORDID + " = ? AND " + DB_DATA_FIELDID + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, colmns, conditions, new String[]{rid, fid}, null,null,null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data Version Not Found");
            curs.close();
            return -1;
        }
        curs.moveToFirst();

        // SQLite names the result column after the expression text, so the index is looked up with
        // the same "MAX(Version)" string used in the select.
        int value  = curs.getInt(curs.getColumnIndex("MAX("+ DB_DATA_Version +")"));

        Log.v(LogEntry, "Data Version Found: "+Integer.toString(value));
        curs.close();

        return value;
    }

    /**
     * The logic is the same as the seven-argument CaptureDataEntry: it updates when an active row
     * with this exact version exists, and inserts otherwise.
     */
    public void CaptureDataEntryWithVersion(String rid, String fid, String value, String note, String lid,int version, double numeric){

        //Capture Data Entry
        if(HasDataValueForRFID(rid, fid, version)) {
            //Update
            UpdateDataEntry(rid, fid, value,note,version,numeric);
        }else{
            // This branch is also taken when a row with this version exists but is inactive. The
            // table then holds two rows for the same record, field and version, and later updates
            // for that version change both.
            CreateDataEntry(rid,fid,value,note,lid,version,numeric);
        }
    }

    /**
     * The existence check and the update both look only at rows carrying the given version. When
     * the active row has a different version, a new row with the given version is inserted.
     */
    public void CaptureDataEntry(String rid, String fid, String value, String note, String lid, int version, double numeric){

        //Capture Data Entry
        if(HasDataValueForRFID(rid, fid, version)) {
            //Update
            UpdateDataEntry(rid, fid, value,note,version,numeric);
        }else{
            CreateDataEntry(rid,fid,value,note,lid,version,numeric);
        }
    }

    /**
     * Checks for an active row of any version. An existing one is only overwritten, for the given
     * version, when forcecreate is true. A missing row is created whatever the flag says.
     */
    public void CaptureDataEntry(String rid, String fid, String value, String note, String lid, int version, double numeric, boolean forcecreate){

        //Capture Data Entry
        if(HasDataValueForRFID(rid, fid)) {
            //Update
            if(forcecreate) {
                // UpdateDataEntry only touches rows with this version. If the active row found
                // belongs to another version, the update changes nothing and no row is inserted
                // either.
                UpdateDataEntry(rid, fid, value, note, version, numeric);
            }
        }else{
            CreateDataEntry(rid,fid,value,note,lid,version,numeric);
        }
    }

    /**
     * Existence is judged on any row of rid and fid, active or not. When one exists, the note goes
     * to every row of rid and fid regardless of version or IsActive; otherwise a note-only row is
     * inserted.
     */
    public void SaveNote(String _rid, String _fid, String value){

        //Capture Data Entry
        if(!GetListOfAnswers(_rid, _fid).isEmpty()) {
            //Update
            UpdateNote(_rid, _fid, value);
        }else{
            //Create
            InsertNote(_rid,_fid,value);
        }
    }

    /**
     * The inserted row has Version 0 and leaves Value, CreatedOn, ModifiedOn and IsActive NULL.
     * Because IsActive stays NULL, active-only checks such as HasDataValueForRFID skip the row,
     * but SaveNote also looks at inactive rows, so a later SaveNote for the same rid and fid
     * updates this one. A null value makes bindString throw, and the catch only logs it.
     */
    private void InsertNote (String rid,String fid,String value ) {

        try {


            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            GenerateDate();

            String data = "INSERT INTO " + DB_DATA + "( " +
                    "" + DB_DATA_RECORDID + ", " +
                    "" + DB_DATA_FIELDID + ", " +
                    "" + DB_DATA_NOTE + ", " +
                    "" + DB_DATA_Version + " " +
                    " ) VALUES ( " +
                    "?, " +
                    "?, " +
                    "?," +
                    "0" +
                    " );";

            SQLiteStatement stmt = db.compileStatement(data);


            stmt.clearBindings();

            stmt.bindString(1, rid);
            stmt.bindString(2, fid);
            // Bind positions follow the placeholders in order: record, field and note. Version is
            // a literal in the SQL text.
            stmt.bindString(3, value);

            stmt.execute();
            stmt.close();

            Log("Create Data Entry");

        } catch (Exception ex) {
            Log("Failed to Create Data Entry: " + ex.getMessage() + ex.getStackTrace());
        }
    }

    /**
     * Overwrites Notes on every row of the record and field, whatever its version or IsActive
     * flag, and leaves ModifiedOn unchanged. A null note makes bindString throw, and the catch
     * logs only a fixed message without the exception.
     */
    private void UpdateNote(String rid,String fid,String value ) {

        try {


            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            GenerateDate();

            String data = "UPDATE " + DB_DATA + " SET " +
                    "" + DB_DATA_NOTE + " = ? " +
                    " WHERE " + DB_DATA_RECORDID + " = ? AND " + DB_DATA_FIELDID+ " = ?";


            SQLiteStatement stmt = db.compileStatement(data);

            stmt.clearBindings();

            stmt.bindString(1, value);
            stmt.bindString(2, rid);
            stmt.bindString(3, fid);

            stmt.execute();
            stmt.close();

            Log("Data Entry Updated");

        } catch (Exception ex) {
            Log("Failed to Update Data Entry: ");
        }

    }

    /**
     * Sets Value, Notes, Numeric and ModifiedOn on every row with this record, field and version,
     * active or not. CreatedOn, LookupID and IsActive are left as they are. If nothing matches, no
     * row is changed and no error is raised.
     */
    public void UpdateDataEntry(String rid,String fid,String value, String note, int version, double numeric ) {

        try {


            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            String currentDateandTime = GenerateDate();

            // The timestamp and version go into the SQL text as literals. The version is an int
            // and GenerateDate produces only digits and separators, so neither can break the
            // quoting.
            String data = "UPDATE " + DB_DATA + " SET " +
                    "" + DB_DATA_VALUE + " = ?, " +
                    "" + DB_DATA_NOTE + " = ?, " +
                    "" + DB_DATA_NUMERIC + " = ?, " +
                    "" + DB_DATA_ModifiedOn  + " = '" +
                    "" + currentDateandTime + "' " +
                    " WHERE " + DB_DATA_RECORDID + " = ? AND " + DB_DATA_FIELDID+ " = ? AND "+DB_DATA_Version+" = "+Integer.toString(version);


            SQLiteStatement stmt = db.compileStatement(data);

            stmt.clearBindings();

            // The bind order must follow the placeholders: value, note, numeric, then record and
            // field in the WHERE clause. A null value or note makes bindString throw
            // IllegalArgumentException, so the catch runs and nothing is updated.
            stmt.bindString(1, value);
            stmt.bindString(2, note);
            stmt.bindDouble(3, numeric);
            stmt.bindString(4, rid);
            stmt.bindString(5, fid);

            stmt.execute();
            stmt.close();

            Log("Data Entry Updated");

        } catch (Exception ex) {
            Log("Failed to Update Data Entry: ");
        }

    }

    /**
     * Inserts an active text answer with CreatedOn and ModifiedOn both set to the current time. It
     * writes no image path and no thumbnail. The version and number go into the SQL as literals,
     * so 12 becomes "12.0" through Double.toString.
     */
    public void CreateDataEntry(String rid,String fid,String value, String note,String lid, int version, double numeric){

        try{

            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            String currentDateandTime = GenerateDate();

            String data = "INSERT INTO "+DB_DATA+"( " +
                    ""+DB_DATA_RECORDID+", " +
                    ""+DB_DATA_FIELDID+", " +
                    ""+DB_DATA_LOOKUPID+", " +
                    ""+DB_DATA_VALUE+", " +
                    ""+DB_DATA_NOTE+", " +
                    ""+DB_DATA_CreatedOn+", " +
                    ""+DB_DATA_ModifiedOn+", " +
                    ""+DB_DATA_IsActive+", " +
                    ""+DB_DATA_Version+", " +
                    ""+DB_DATA_NUMERIC+" " +
                    " ) VALUES ( " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "'"+currentDateandTime+"', " +
                    "'"+currentDateandTime+"', " +
                    "1," +
                    ""+Integer.toString(version)+ ", " +
                    ""+Double.toString(numeric)+
                    ");";

            SQLiteStatement stmt = db.compileStatement(data);


            stmt.clearBindings();
            stmt.bindString(1, rid);
            stmt.bindString(2, fid);
            // LookupID, value and note go through bindString, so a null in any of them throws. The
            // catch then logs the failure and no row is inserted.
            stmt.bindString(3, lid);
            stmt.bindString(4,value);
            stmt.bindString(5, note);



            stmt.execute();
            stmt.close();

            Log("Create Data Entry");

        }catch (Exception ex){
            Log("Failed to Create Data Entry: " + ex.getMessage() + ex.getStackTrace());
        }


    }

    /**
     * The image files are deleted first because their paths are read from the very rows this
     * method then removes. Done the other way round, the files would be left on disk with nothing
     * pointing to them. Both active and inactive rows of that version are deleted.
     */
    public void DeleteDataEntry(String rid, String fid, int version){

        DeleteImagePath(rid,fid,version);

        SQLiteDatabase db = this.getWritableDatabase();

        String delete = "DELETE FROM "+DB_DATA+" WHERE "+ DB_DATA_RECORDID +" = ? AND "+ DB_DATA_Version +" = "+Integer.toString(version)
                +" AND " + DB_DATA_FIELDID +" = ?";

        try
        {
            db.execSQL(delete, new Object[]{rid, fid});

            Log("Data Entry Deleted");

        }

        catch (Exception ex)
        {
            Log("Failed to Delete Data Entry: " + delete);
        }

    }

    /**
     * Returns ImagePath from the first row with this record, field and version, or "" when there
     * is none. With no ORDER BY, which of several matching rows comes first is not defined.
     */
    public String getImage2(String rid, String fid,Integer version) {


        String countQuery = "SELECT "+DB_Data_IMG_PATH+" FROM " + DB_DATA + " WHERE  "+DB_DATA_RECORDID+" = ? AND " + DB_DATA_Version + " = " + Integer.toString(version)+ " AND " + DB_DATA_FIELDID +" = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{rid, fid});

        if (cursor.moveToFirst()) {
            String temppath = cursor.getString(0);
            cursor.close();
            return temppath;
        }else {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }

            return "";
        }
    }

    /**
     * Same lookup across all versions, inactive ones included. When several versions carry paths,
     * the one returned is whichever row SQLite yields first.
     */
    public String getImage2(String rid, String fid) {


        String countQuery = "SELECT "+DB_Data_IMG_PATH+" FROM " + DB_DATA + " WHERE  "+DB_DATA_RECORDID+" = ? AND "+DB_DATA_FIELDID +" = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{rid, fid});

        if (cursor.moveToFirst()) {
            String temppath = cursor.getString(0);
            cursor.close();
            return temppath;
        }else {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }

            return "";
        }
    }

    /**
     * Deletes from the image folder each file named by a non-empty ImagePath on the matching rows,
     * skipping files that no longer exist. The result of File.delete is ignored, and the rows
     * themselves are not changed.
     */
    public void DeleteImagePath(String rid, String fid, int version){

        String cconditions = DB_DATA_RECORDID  + " = ? AND "+DB_DATA_FIELDID + " = ? AND "+
                DB_DATA_Version + " = " +Integer.toString(version);

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, new String[] {DB_Data_IMG_PATH}, cconditions, new String[]{rid, fid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "No Data to Delete");
            curs.close();
            return;
        }

        Log.v(LogEntry, "Data EntryField Found:"+Integer.toString(curs.getCount()));

        curs.moveToFirst();

        ArrayList<String> paths = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            String path = curs.getString(0);

            if(path!=null && path.length()>0){

                // Stored paths are file names relative to clsFileLocator.GetImageLocation(), not
                // absolute paths.
                File imgFile = new File(clsFileLocator.GetImageLocation(),curs.getString(0));

                if(imgFile.exists()){

                    imgFile.delete();
                }
            }
        }

        curs.close();



    }
    /**
     * Same cleanup for every row of the record, whatever its field, version or IsActive flag.
     */
    public void DeleteImagePath(String rid){

        String cconditions = DB_DATA_RECORDID  + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, new String[] {DB_Data_IMG_PATH}, cconditions, new String[]{rid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "No Data to Delete");
            curs.close();
            return;
        }

        Log.v(LogEntry, "Data EntryField Found:"+Integer.toString(curs.getCount()));
        //Delete the files

        curs.moveToFirst();

        ArrayList<String> paths = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            String path = curs.getString(0);

            if(path!=null &&path.length()>0){
                Log.v("Deleting","Deleting Files");
                File imgFile = new File(clsFileLocator.GetImageLocation(),curs.getString(0));

                if(imgFile.exists()){

                    imgFile.delete();
                }
            }
        }

        curs.close();



    }

    /**
     * Removes the record entirely: its image files, all of its data lines, and then its header.
     * There is no try/catch, so an SQL failure here reaches the caller, possibly after the files
     * and data lines are already gone.
     */
    public void DeleteDataEntry(String rid){

        DeleteImagePath(rid);

        SQLiteDatabase db = this.getWritableDatabase();

        String delete = "DELETE FROM "+DB_DATA+" WHERE "+ DB_DATA_RECORDID +"=?";

        String delete2 = "DELETE FROM "+DB_Header +" WHERE "+ DB_Header_RecordID+"=?";

        Log.v("Deleting","Deleting Data Lines");
        db.execSQL(delete, new Object[]{rid});
        Log.v("Deleting","Deleting Data Header");
        db.execSQL(delete2, new Object[]{rid});

    }

    /**
     * Inserts an active row that records an image by path only. The Bitmap argument is not read,
     * and no thumbnail is stored. LookupID is bound as an empty string rather than NULL.
     */
    public void CreateDataEntry(String rid, String fid, String value, Bitmap image, String note, String path,Integer Version, double numeric){



        String currentDateandTime = GenerateDate();

        SQLiteDatabase db = this.getWritableDatabase();

        String Data = "INSERT INTO "+DB_DATA+"( " +
                ""+DB_DATA_RECORDID+", " +
                ""+DB_DATA_FIELDID+", " +
                ""+DB_DATA_LOOKUPID+", " +
                ""+DB_Data_IMG_PATH+", " +
                ""+DB_DATA_VALUE+", " +
                ""+DB_DATA_NOTE+", " +
                ""+DB_DATA_CreatedOn+", " +
                ""+DB_DATA_ModifiedOn+", " +
                ""+DB_DATA_Version+", " +
                ""+DB_DATA_IsActive+", " +
                ""+DB_DATA_NUMERIC+" " +
                " ) VALUES ( " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "1, " +
                "?" +
                ");";

        SQLiteStatement stmt = db.compileStatement(Data);
        stmt.clearBindings();
        stmt.bindString(1,rid);
        stmt.bindString(2,fid);
        stmt.bindString(3,"");
        stmt.bindString(4, path);
        stmt.bindString(5, value);
        stmt.bindString(6, note);
        stmt.bindString(7,currentDateandTime);
        stmt.bindString(8, currentDateandTime);
        // The version is bound as text. Because the column is declared int, SQLite's INTEGER
        // affinity stores "3" as the integer 3, so version comparisons elsewhere still match.
        stmt.bindString(9, Integer.toString(Version));
        stmt.bindDouble(10, numeric);
        stmt.executeInsert();
        stmt.close();

        Log.v(LogEntry, "Image data created");

        // Closes the helper's shared connection. The next getWritableDatabase or
        // getReadableDatabase call opens it again, but any cursor a caller still holds from it
        // becomes unusable.
        db.close();

    }

    /**
     * Stores a small thumbnail of the bitmap in ImageThumb next to the file path, with Value set
     * to "". A null image inserts nothing. Failures while scaling, compressing or inserting are
     * caught and logged.
     */
    public void CreateDataEntry(String rid, String fid, Bitmap image,String note, int version,String path, double numeric){


        if(image == null){
            Log.v(LogEntry, "Image data NOT Created. Image is null");
            return;
        }


        try {


            // Downsizes to fewer than 10000 pixels before JPEG encoding. A 4000×3000 photo is
            // halved six times, to 62×46 (2852 pixels), so the BLOB stays small.
            Bitmap timg = getSamplingImage(image,10000);
            byte[] imgbyte = getBitmapAsByteArray(timg);

            String currentDateandTime = GenerateDate();

            SQLiteDatabase db = this.getWritableDatabase();

            String Data = "INSERT INTO " + DB_DATA + "( " +
                    "" + DB_DATA_RECORDID + ", " +
                    "" + DB_DATA_FIELDID + ", " +
                    "" + DB_DATA_LOOKUPID + ", " +
                    "" + DB_Data_IMG_PATH + ", " +
                    "" + DB_DATA_VALUE + ", " +
                    "" + DB_DATA_NOTE + ", " +
                    "" + DB_DATA_CreatedOn + ", " +
                    "" + DB_DATA_ModifiedOn + ", " +
                    "" + DB_DATA_Version + ", " +
                    "" + DB_DATA_IsActive + ", " +
                    "" + DB_DATA_IMG_THUMB + ", " +
                    "" + DB_DATA_NUMERIC + " " +
                    " ) VALUES ( " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?" +
                    ");";

            SQLiteStatement stmt = db.compileStatement(Data);
            stmt.clearBindings();
            stmt.bindString(1, rid);
            stmt.bindString(2, fid);
            stmt.bindString(3, "");
            stmt.bindString(4, path);
            stmt.bindString(5, "");
            stmt.bindString(6, note);
            stmt.bindString(7, currentDateandTime);
            stmt.bindString(8, currentDateandTime);
            stmt.bindString(9, Integer.toString(version));
            // IsActive is bound as the text "1", which INTEGER affinity stores as 1. That keeps
            // the row visible to the active-only readers such as GetListOfImageAnswers.
            stmt.bindString(10, "1");
            stmt.bindBlob(11, imgbyte);
            stmt.bindDouble(12, numeric);
            stmt.executeInsert();
            stmt.close();

            Log.v(LogEntry, "Image data created");

            db.close();
        }catch(Exception ex){
            Log.v(LogEntry, "Image data Not created. "+ex.getMessage());
        }

    }

    /**
     * Produces local time as "yyyy/MM/dd HH:mm:ss", zero-padded. Calendar.MONTH counts from 0, so
     * index 2 becomes "03", and 14:07:09 stays "14:07:09". The fixed width makes string order
     * match time order, so CreatedOn text sorts chronologically.
     */
    public String GenerateDate(){
        Calendar instance = Calendar.getInstance();

        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) ;
        int day = instance.get(Calendar.DATE);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int min = instance.get(Calendar.MINUTE);
        int sec = instance.get(Calendar.SECOND);

        return Integer.toString(year)+"/"+String.format("%02d",month+1)+"/"+String.format("%02d",day)+" "+String.format("%02d",hour)
                +":"+String.format("%02d",min)+":"+String.format("%02d",sec);
    }

    /**
     * Same fields as GenerateDate, but every separator except the middle space is an underscore,
     * so 14:07:09 becomes "14_07_09". The result has no '/' or ':' in it.
     */
    public String GenerateDate2(){
        Calendar instance = Calendar.getInstance();

        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) ;
        int day = instance.get(Calendar.DATE);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int min = instance.get(Calendar.MINUTE);
        int sec = instance.get(Calendar.SECOND);

        return Integer.toString(year)+"_"+String.format("%02d",month+1)+"_"+String.format("%02d",day)+" "+String.format("%02d",hour)
                +"_"+String.format("%02d",min)+"_"+String.format("%02d",sec);
    }

    /**
     * Inserts a header with UploadStatus 0, IsActive 1, Complete 0 and QuickName 'New Record'. The
     * five bound values follow the order of the placeholders: record, template, company, subject
     * id, then creator. Failures are logged with the SQL text and not rethrown.
     */
    public void CreateHeader(String rid, String templateid, String companyid,String dsid, String createdby){

        SQLiteDatabase db = this.getWritableDatabase();

        //// Generate Date
        String currentDateandTime = GenerateDate();

        ///// Insert Entry
        String data = "INSERT INTO "+DB_Header+"("+ DB_Header_RecordID+", "+DB_Header_TEMPLATEID+", "+DB_Header_COMPANYID+"," +
                " "+DB_Header_DSID+", "+DB_Header_CreatedOn+", "+DB_Header_UploadStatus+", "+DB_Header_IsActive+", " +
                ""+DB_Header_Complete+", "+DB_Header_CreatedBy+", "+DB_Header_QuickName+")" +
                " VALUES " +
                "(? ,? ,? ,? ," +
                "'"+currentDateandTime+"' ,0 ,1 ,0 ,? ,'New Record'" +
                " );";


        try
        {
            db.execSQL(data, new Object[]{rid, templateid, companyid, dsid, createdby});

            Log("Data Header Created");

        }

        catch (Exception ex)
        {
            Log("Failed to Create Data Header: " + data);
        }

    }

    /**
     * Rebuilds the header's QuickName from the record's fields that the TemplateField join marks
     * as DefaultDisplayField = 1, in Template_Sequence order, joining the non-null parts with
     * single spaces. For parts "Smith" and "Red" the name is "Smith Red". When no part is found it
     * falls back to "New Record". The createdby argument is not read.
     */
    public void UpdateQuickName(String rid, String createdby){

        try {

            //loop through all fields

            String query = "select Value,Template_Sequence, TemplateField_Types, Lookup_Name from DB_DATA \n" +
                    "left outer join TemplateField on TemplateField.TemplateField_ID = DB_DATA.FieldID \n" +
                    "left outer join LookupDetail on LookupDetail.LookupDetail_ID = Value \n" +
                    "WHERE DB_DATA.RecordID = ? \n" +
                    "AND TemplateField.DefaultDisplayField = 1\n" +
                    "ORDER BY Template_Sequence";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor curs = db.rawQuery(query, new String[]{rid});

            curs.moveToFirst();
            Integer type = 0;
            String tempstring = "";
            String combinedtext = "";

            Log.v("QuickNess","Count:"+Integer.toString(curs.getCount()));

            if (curs.getCount() <= 0) {
                curs.close();
            }else{
                curs.moveToFirst();

                ArrayList<Double> numbers = new ArrayList<>();

                for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()){

                    type = 0;

                    //get field value;

                    if( !curs.isNull(curs.getColumnIndex("TemplateField_Types"))){
                        type = curs.getInt(curs.getColumnIndex("TemplateField_Types"));
                    }

                    Log.v("QuickNess","FieldType:"+Integer.toString(type));

                    // For field types 4 and 16, the joined Lookup_Name (matched on LookupDetail_ID
                    // = Value) is used, and a NULL name adds nothing. For every other type, the
                    // raw Value is used.
                    if(type == 4 || type  == 16){
                        //is lookup
                        Log.v("QuickNess","Looking up");

                        if(!curs.isNull(curs.getColumnIndex("Lookup_Name"))){
                            tempstring = curs.getString(curs.getColumnIndex("Lookup_Name"));

                            Log.v("QuickNess","Lookup:"+tempstring);
                            //generate text
                            if(combinedtext.length()>0){
                                combinedtext = combinedtext + " ";
                            }

                            combinedtext += tempstring;
                        }else{
                            Log.v("QuickNess","Lookup: is null");
                        }
                    }else {
                        if( !curs.isNull(curs.getColumnIndex("Value"))){
                            tempstring = curs.getString(curs.getColumnIndex("Value"));

                            Log.v("QuickNess","Text:"+tempstring);

                            //generate text
                            if(combinedtext.length()>0){
                                combinedtext = combinedtext + " ";
                            }

                            combinedtext += tempstring;
                        }
                    }

                }

                curs.close();
            }


            // When the cursor had rows it was closed inside the loop branch, so this check keeps
            // it from being closed a second time.
            if(!curs.isClosed()){
                curs.close();
            }

            if(combinedtext.equals("")){
                combinedtext = "New Record";
            }


            SQLiteDatabase _db = this.getWritableDatabase();

            String data = "UPDATE " + DB_Header + " SET " +
                    "" + DB_Header_QuickName + " = ? " +
                    " WHERE " + DB_Header_RecordID + " = ?";


            SQLiteStatement stmt = _db.compileStatement(data);

            stmt.clearBindings();

            stmt.bindString(1, combinedtext);
            stmt.bindString(2, rid);

            stmt.execute();
            stmt.close();

            Log("Data Entry Updated");

        } catch (Exception ex) {
            Log("Failed to Update Data Entry: ");
        }
    }


    /**
     * Sets Complete to 1 for the record's header. Matching no row is not treated as an error.
     */
    public void MarkHeaderAsComplete(String rid){

        SQLiteDatabase db = this.getWritableDatabase();

        //// Generate Date
        GenerateDate();

        String data = "UPDATE "+DB_Header+" SET "+ DB_Header_Complete+" =  1 " +
                " WHERE "+ DB_Header_RecordID+"  = ?";

        try
        {
            db.execSQL(data, new Object[]{rid});

            Log("Data Header Created");

        }

        catch (Exception ex)
        {
            Log("Failed to Create Data Header: " + data);
        }

    }

    /**
     * Returns true whenever the UPDATE executes, even when no header matched, and false only when
     * it throws.
     */
    public boolean MarkHeaderAsInComplete(String rid){

        SQLiteDatabase db = this.getWritableDatabase();

        //// Generate Date
        GenerateDate();

        String data = "UPDATE "+DB_Header+" SET "+ DB_Header_Complete+" = 0 WHERE "+ DB_Header_RecordID+"  = ?";

        try
        {
            db.execSQL(data, new Object[]{rid});

            Log("RecordId:"+rid);
            Log("Data header marked as incomplete");
            return true;
        }

        catch (Exception ex)
        {
            Log("Failed to mark data header  as incomplete: " + data);
            Log(ex.getMessage());
            return false;
        }

    }

    /**
     * A header tied to a task and an action instead of a data subject, so DataSubjectID stays
     * NULL. The six bound values follow the column order: record, task, action, template, company,
     * creator.
     */
    public void CreateHeaderWithTask(String rid, String templateid, String companyid,String taskid, String actionid, String createdby){

        SQLiteDatabase db = this.getWritableDatabase();

        //// Generate Date
        String currentDateandTime = GenerateDate();

        ///// Insert Entry
        String data = "INSERT INTO "+DB_Header+"("+ DB_Header_RecordID+", "+DB_Header_TASK_ID+", "+ DB_Header_ACTION_ID+", "
                +DB_Header_TEMPLATEID+", "+DB_Header_COMPANYID+"," +
                " "+DB_Header_CreatedOn+", "+DB_Header_UploadStatus+", "+DB_Header_IsActive+", " +
                " "+DB_Header_Complete+", "+DB_Header_CreatedBy+","+DB_Header_QuickName+")" +
                " VALUES " +
                "(? ,? ,? ,? ,? ," +
                "'"+currentDateandTime+"' ,0 ,1 ,0 ,? ,'New Record'" +
                " );";


        try
        {
            db.execSQL(data, new Object[]{rid, taskid, actionid, templateid, companyid, createdby});
            Log("Data Header Created");

        }

        catch (Exception ex)
        {
            Log("Failed to Create Data Header: " + data);
            Log("Failed to Create Data Header: " + ex.getMessage());
        }

    }

    /**
     * A header with neither a subject nor a task. The NULL DataSubjectID later makes
     * ReadClsDataHeaderFromCusrsor fall back to the record's first text field for its display
     * name.
     */
    public void CreateHeader(String rid, String templateid, String companyid, String createdby){

        SQLiteDatabase db = this.getWritableDatabase();

        //// Generate Date
        String currentDateandTime = GenerateDate();

        ///// Insert Entry
        String data = "INSERT INTO "+DB_Header+"("+ DB_Header_RecordID+", "+DB_Header_TEMPLATEID+", "+DB_Header_COMPANYID+"," +
                " "+DB_Header_CreatedOn+", "+DB_Header_UploadStatus+", "+DB_Header_IsActive+", " +
                " "+DB_Header_Complete+", "+DB_Header_CreatedBy+","+DB_Header_QuickName+")" +
                " VALUES " +
                "(? ,? ,? ," +
                "'"+currentDateandTime+"' ,0 ,1 ,0 ,? ,'New Record'" +
                " );";


        try
        {
            db.execSQL(data, new Object[]{rid, templateid, companyid, createdby});
            Log("Data Header Created");

        }

        catch (Exception ex)
        {
            Log("Failed to Create Data Header: " + data);
            Log("Failed to Create Data Header: " + ex.getMessage());
        }

    }

    /**
     * Returns Value from the first row of the record with this LookupID, in any version and active
     * or not, or "" when none exists.
     */
    public String GetDataValueFromRIDLID(String _rid, String _lid) {


        String[] columns = {DB_DATA_RECORDID, DB_DATA_FIELDID, DB_DATA_VALUE};


        String cconditions = DB_DATA_RECORDID  + " = ? AND "+DB_DATA_LOOKUPID + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{_rid, _lid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data EntryField Not Found");
            curs.close();
            return "";
        }

        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        String value  = curs.getString(curs.getColumnIndex(DB_DATA_VALUE));

        curs.close();

        return value;
    }

    /**
     * Lossless-quality JPEG, 100. Callers get the whole compressed image in memory at once.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Base64 of the Image BLOB from the first row for the record and field, or "" when there is no
     * row or the column is NULL. No insert in this class writes Image, only ImageThumb or
     * ImagePath. Base64.DEFAULT wraps lines with newlines.
     */
    public String GetImageAsString64(String _rid, String _fid) {


        String[] columns = {DB_DATA_RECORDID, DB_DATA_FIELDID, DB_DATA_IMG};


        String cconditions = DB_DATA_RECORDID  + " = ? AND "+DB_DATA_FIELDID + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{_rid, _fid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data EntryField Not Found");
            curs.close();
            return "";
        }

        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        String encodedImage = curs.isNull(curs.getColumnIndex(DB_DATA_IMG)) ? "" : Base64.encodeToString(curs.getBlob(curs.getColumnIndex(DB_DATA_IMG)), Base64.DEFAULT);

        curs.close();

        return encodedImage;
    }

    /**
     * Has no WHERE clause, so every header row gets the status. A null status throws
     * NullPointerException at toString, before the try block.
     */
    public void DebugMarkAllItemUploadingStatus(Integer status){

        SQLiteDatabase db = this.getReadableDatabase();

        String data = "UPDATE "+DB_Header+" SET "+ DB_Header_UploadStatus+" = "+status.toString();


        try
        {
            db.execSQL(data);

            Log("Data UPload Status Set");

        }

        catch (Exception ex)
        {
            Log("Failed to SET DB Upload Status: " + data);
            Log("Failed to SET DB Upload Status: " + ex.getMessage());
        }

    }

    /**
     * Points the header at a different data subject. This changes the display name that
     * ReadClsDataHeaderFromCusrsor looks up from DataSubjects.
     */
    public void SetRelatedItemID(String rid, String newrid){

        SQLiteDatabase db = this.getReadableDatabase();

        String data = "UPDATE "+DB_Header+" SET "+ DB_Header_DSID+" = ?  WHERE "+ DB_Header_RecordID+" = ?";


        try
        {
            db.execSQL(data, new Object[]{newrid, rid});

            Log("Data Update DSID");

        }

        catch (Exception ex)
        {
            Log("Failed to SET DSID: " + data);
            Log("Failed to SET DSID: " + ex.getMessage());
        }


    }

    /**
     * Returns the header's Complete flag, or 1 when no header exists, so a record without a header
     * reads as finished. DB_DATA_RECORDID holds the same "RecordID" text as the header key column,
     * so the condition fits this table.
     */
    public Integer GetFinaliseStatus(String rid ) {

        String[] columns = {DB_Header_Complete};

        String cconditions = DB_DATA_RECORDID + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_Header, columns, cconditions, new String[]{rid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data EntryField Not Found");
            curs.close();
            return 1;
        }

        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        Integer value = curs.getInt(curs.getColumnIndex(DB_Header_Complete));

        curs.close();

        return value;
    }

    /**
     * Returns the header's UploadStatus, or 1 when no header exists.
     */
    public Integer GetUploadStatus(String rid ) {

        String[] columns = {DB_Header_UploadStatus};

        String cconditions = DB_DATA_RECORDID + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_Header, columns, cconditions, new String[]{rid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "Data EntryField Not Found");
            curs.close();
            return 1;
        }

        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        Integer value = curs.getInt(curs.getColumnIndex(DB_Header_UploadStatus));

        curs.close();

        return value;
    }

    public void MarkItemUploadingStatus(String rid, Integer status){

        SQLiteDatabase db = this.getReadableDatabase();

        // The status goes into the SQL text as an integer literal. A null status throws
        // NullPointerException while unboxing, outside the try, so it reaches the caller.
        String query = "UPDATE "+DB_Header+" SET "+ DB_Header_UploadStatus+" = "+Integer.toString(status);
        String data = query+ " WHERE "+ DB_Header_RecordID+" = ?";



        try
        {
            db.execSQL(data, new Object[]{rid});

            Log("Data UPload Status Set" + Integer.toString(status));

        }

        catch (Exception ex)
        {
            Log("Failed to SET DB Upload Status: " + data);
            Log("Failed to SET DB Upload Status: " + ex.getMessage());
        }

    }

    /**
     * Active headers of a task that are not fully uploaded. A NULL UploadStatus fails "< 2" in SQL
     * and is left out. Each row costs an extra query, because the header reader looks up the
     * record's display name.
     */
    public ArrayList<clsDataHeader> GetListOfHeadersBelongingToTaskID(String taskid){


        String[] columns = {DB_Header_RecordID, DB_Header_CreatedOn, DB_Header_UploadStatus,
                DB_Header_IsActive, DB_Header_TEMPLATEID, DB_Header_COMPANYID,
                DB_Header_DSID, DB_Header_Complete, DB_Header_TASK_ID, DB_Header_ACTION_ID,
                DB_Header_CreatedBy,DB_Header_QuickName, DB_Header_Server_Id};

        String cconditions = DB_Header_TASK_ID  + " = ? AND "+DB_Header_IsActive + " = 1" +
                " AND "+DB_Header_UploadStatus + " <2";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_Header, columns, cconditions, new String[]{taskid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "No Data Headers were found");
            curs.close();
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        ArrayList<clsDataHeader> headers = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            clsDataHeader temp = ReadClsDataHeaderFromCusrsor(curs);

            headers.add(temp);

        }



        curs.close();

        return headers;
    }

    /**
     * Same selection as the task version, filtered by ActionID instead.
     */
    public ArrayList<clsDataHeader> GetListOfHeadersBelongingToActionID(String actionid){


        String[] columns = {DB_Header_RecordID, DB_Header_CreatedOn, DB_Header_UploadStatus,
                DB_Header_IsActive, DB_Header_TEMPLATEID, DB_Header_COMPANYID,
                DB_Header_DSID, DB_Header_Complete, DB_Header_TASK_ID, DB_Header_ACTION_ID,
                DB_Header_CreatedBy,DB_Header_QuickName, DB_Header_Server_Id};

        String cconditions = DB_Header_ACTION_ID  + " = ? AND "+DB_Header_IsActive + " = 1" +
                " AND "+DB_Header_UploadStatus + " <2";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_Header, columns, cconditions, new String[]{actionid}, null, null, null);

        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "No Data Headers were found");
            curs.close();
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        ArrayList<clsDataHeader> headers = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            clsDataHeader temp = ReadClsDataHeaderFromCusrsor(curs);

            headers.add(temp);

        }



        curs.close();

        return headers;
    }

    public ArrayList<clsDataHeader> GetListOfFullyUploadedHeaders(){

        String[] columns = {DB_Header_RecordID, DB_Header_CreatedOn, DB_Header_UploadStatus,
                DB_Header_IsActive, DB_Header_TEMPLATEID, DB_Header_COMPANYID,
                DB_Header_DSID, DB_Header_Complete, DB_Header_TASK_ID, DB_Header_ACTION_ID,
                DB_Header_CreatedBy,DB_Header_QuickName, DB_Header_Server_Id};

        String cconditions = DB_Header_Complete  + " = 1" +
                " AND "+DB_Header_UploadStatus + " =2";

        SQLiteDatabase _db = this.getReadableDatabase();

        // The query is raw, so the column list and condition built above are not used. It needs
        // Complete = 1 and UploadStatus = 2 but does not check IsActive. The left join adds
        // taskactions columns, and a header is still returned when no action matches.
        Cursor curs = _db.rawQuery("select * from db_header_data\n" +
                " left outer join taskactions on taskactions.action_ID = db_header_data.ActionID\n" +
                " WHERE Complete= 1\n" +
                " AND UploadStatus=2",null);


        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "No Data Headers were found");
            curs.close();
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        ArrayList<clsDataHeader> headers = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            clsDataHeader temp = ReadClsDataHeaderFromCusrsor(curs);

            headers.add(temp);

        }



        curs.close();

        return headers;
    }

    public ArrayList<clsDataHeader> GetListOfUnUploadedHeaders(){

        String[] columns = {DB_Header_RecordID, DB_Header_CreatedOn, DB_Header_UploadStatus,
                DB_Header_IsActive, DB_Header_TEMPLATEID, DB_Header_COMPANYID,
                DB_Header_DSID, DB_Header_Complete, DB_Header_TASK_ID, DB_Header_ACTION_ID,
                DB_Header_CreatedBy,DB_Header_QuickName, DB_Header_Server_Id};

        SQLiteDatabase _db = this.getReadableDatabase();

        // Complete and active headers not yet fully uploaded. Headers still being filled in
        // (Complete 0) are left out, unlike in the template-and-company overload.
        Cursor curs = _db.rawQuery("select * from db_header_data\n" +
                " left outer join taskactions on taskactions.action_ID = db_header_data.ActionID\n" +
                " WHERE Complete= 1 \n" +
                " AND IsActive=1 \n" +
                " AND UploadStatus<2",null);


        if (curs.getCount() <= 0) {
            Log.v(LogEntry, "No Data Headers were found");
            curs.close();
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        ArrayList<clsDataHeader> headers = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            clsDataHeader temp = ReadClsDataHeaderFromCusrsor(curs);

            headers.add(temp);

        }



        curs.close();

        return headers;
    }

    /**
     * Returns Value of the record's type-0 field with the lowest Template_Sequence under this
     * template header, or "" when there is none. The bind order is header first, then record.
     * SQLite identifiers ignore case, so the mixed-case table names all refer to the same tables.
     * LIMIT 0,1 means offset 0, one row.
     */
    public String GetFirstTextFieldForRecordAndHeader(String record, String header) {


        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.rawQuery("SELECT Value FROM DB_DATA LEFT OUTER JOIN TEMPLAteField on DB_DATA.FieldID = TEmplateField.TemplateField_ID WHERE TemplateField.TemplateField_Types= 0 AND TemplateField.TemplateHeader_ID = ? And DB_Data.RecordID= ? ORDER BY templateField.Template_Sequence LIMIT 0,1",new String []{header, record});

        if (curs.getCount() <= 0) {
            curs.close();
            return "";
        }

        curs.moveToFirst();

        String value = curs.getString(0);

        curs.close();


        return value;
    }

    public String GetRecordedData(String record, String field, Integer Version) {


        SQLiteDatabase _db = this.getReadableDatabase();

        // The version is bound as text and compared with an int column. SQLite gives the bound
        // value numeric affinity for the comparison, so "3" matches a stored 3.
        Cursor curs = _db.rawQuery("SELECT Value FROM DB_DATA WHERE  DB_DATA.FieldID = ? And DB_Data.RecordID = ? And DB_Data.Version = ? ",new String []{field, record, Integer.toString(Version)});

        if (curs.getCount() <= 0) {
            curs.close();
            return "";
        }

        curs.moveToFirst();

        String value = curs.getString(0);

        curs.close();


        return value;
    }

    public String GetRecordedDataNote(String record, String field, Integer Version) {


        SQLiteDatabase _db = this.getReadableDatabase();

        // Returns the note of the first row for this field, record and version, inactive rows
        // included, or "" when no row matches.
        Cursor curs = _db.rawQuery("SELECT "+DB_DATA_NOTE+" FROM "+DB_DATA+" WHERE  DB_DATA.FieldID = ? And DB_Data.RecordID= ? And DB_Data.Version= ? ",new String []{field, record, Integer.toString(Version)});

        if (curs.getCount() <= 0) {
            curs.close();
            return "";
        }

        curs.moveToFirst();

        String value = curs.getString(0);

        curs.close();


        return value;
    }

    public String GetRecordedData(String record, String field) {


        SQLiteDatabase _db = this.getReadableDatabase();

        // Without a version, the first matching row in SQLite's order wins, and it may be an
        // inactive or older version.
        Cursor curs = _db.rawQuery("SELECT Value FROM DB_DATA WHERE  DB_DATA.FieldID = ? And DB_Data.RecordID= ? ",new String []{field, record});

        if (curs.getCount() <= 0) {
            curs.close();
            return "";
        }

        curs.moveToFirst();

        String value = curs.getString(0);

        curs.close();


        return value;
    }

    public String GetRecordedDataNote(String record, String field) {


        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.rawQuery("SELECT "+DB_DATA_NOTE+" FROM "+DB_DATA+" WHERE  DB_DATA.FieldID = ? And DB_Data.RecordID= ? ",new String []{field, record});

        if (curs.getCount() <= 0) {
            curs.close();
            return "";
        }

        curs.moveToFirst();

        String value = curs.getString(0);

        curs.close();


        return value;
    }

    /**
     * Returns 0 both when no row exists and when Numeric is NULL, so callers cannot tell either
     * case from a stored 0.
     */
    public double GetRecordedDataNumeric(String record, String field) {


        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.rawQuery("SELECT "+DB_DATA_NUMERIC+" FROM "+DB_DATA+" WHERE  DB_DATA.FieldID = ? And DB_Data.RecordID= ? ",new String []{field, record});

        if (curs.getCount() <= 0) {
            curs.close();
            return 0;
        }

        curs.moveToFirst();

        double value;

        if( !curs.isNull(0) ){
            value = curs.getDouble(0);
        }else{
            value = 0;
        }

        curs.close();


        return value;
    }

    public double GetRecordedDataNumeric(String record, String field, Integer Version) {


        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.rawQuery("SELECT "+DB_DATA_NUMERIC+" FROM "+DB_DATA+" WHERE  DB_DATA.FieldID = ? And DB_Data.RecordID= ? And DB_Data.Version= ? ",new String []{field, record, Integer.toString(Version)});

        if (curs.getCount() <= 0) {
            curs.close();
            return 0;
        }

        curs.moveToFirst();

        double value;

        if( !curs.isNull(0) ){
            value = curs.getDouble(0);
        }else{
            value = 0;
        }

        curs.close();


        return value;
    }

    /**
     * Unlike the no-argument overload, this one does not require Complete = 1, so it also returns
     * headers still being filled in, as long as they are active and not fully uploaded.
     */
    public ArrayList<clsDataHeader> GetListOfUnUploadedHeaders(String templateid, String companyID ) {

        String[] columns = {DB_Header_RecordID, DB_Header_CreatedOn, DB_Header_UploadStatus,
                DB_Header_IsActive, DB_Header_TEMPLATEID, DB_Header_COMPANYID,
                DB_Header_DSID, DB_Header_Complete, DB_Header_TASK_ID, DB_Header_ACTION_ID,
                DB_Header_CreatedBy,DB_Header_QuickName, DB_Header_Server_Id};

         String cconditions = DB_Header_TEMPLATEID + " = ? AND " +
                DB_Header_COMPANYID + " = ? AND " +
                 DB_Header_IsActive + " = 1 AND " +DB_Header_UploadStatus + " < 2";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_Header, columns, cconditions, new String[]{templateid, companyID}, null, null, null);

        if (curs.getCount() <= 0) {
            curs.close();
            Log.v(LogEntry, "No Data Headers were found");
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data EntryField Found");

        curs.moveToFirst();

        ArrayList<clsDataHeader> headers = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            clsDataHeader temp = ReadClsDataHeaderFromCusrsor(curs);

            headers.add(temp);

        }



        curs.close();

        return headers;
    }

    /**
     * The reverse of MarkDataLineInactive. The version comes as a string and is compared through
     * SQLite's numeric affinity. The rid, version and fid bind order follows the WHERE clause.
     */
    public void MarkDataLineActive(String rid, String fid, String version){
        try {


            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            GenerateDate();

            String data = "UPDATE " + DB_DATA + " SET " +
                    "" + DB_DATA_IsActive+ " = 1 " +
                    " WHERE " + DB_DATA_RECORDID + " = ? AND " + DB_DATA_Version + " = ? AND " + DB_DATA_FIELDID+ " = ?";


            SQLiteStatement stmt = db.compileStatement(data);

            stmt.clearBindings();

            stmt.bindString(1, rid);
            stmt.bindString(2, version);
            stmt.bindString(3, fid);

            stmt.execute();
            stmt.close();

            Log("Data Entry Updated");

        } catch (Exception ex) {
            Log("Failed to Update Data Entry: ");
        }

    }

    /**
     * Binds SQL NULL instead of letting bindString throw on a null value.
     */
    private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Stores the server id and index on the header, or clears them when given null. A null rid
     * binds NULL, and "= NULL" matches no row, so nothing is updated.
     */
    public void SetUploadId(String rid, String if_upload_id, String if_index_record) {
        try {


            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            GenerateDate();

            String data = "UPDATE " + DB_Header + " SET " +
                    "" + DB_Header_Server_Id + " = ?, "+DB_Header_Server_Index+" = ? "+
                    " WHERE " + DB_DATA_RECORDID + " = ?";


            SQLiteStatement stmt = db.compileStatement(data);

            stmt.clearBindings();

            bindStringOrNull(stmt, 1, if_upload_id);
            bindStringOrNull(stmt, 2, if_index_record);
            bindStringOrNull(stmt, 3, rid);

            stmt.execute();
            stmt.close();

            Log("Data Entry Updated");

        } catch (Exception ex) {
            Log("Failed to Update Data Entry: ");
        }

    }

    /**
     * Soft delete: the row stays. Active-only readers such as HasDataValueForRFID,
     * GetListOfImageAnswers and the CaptureDataEntry checks skip it. GetListOfAnswers,
     * GetRecordedData and GetDataLinesForRecordID still return it.
     */
    public void MarkDataLineInactive(String rid, String fid, String version){
        try {


            SQLiteDatabase db = this.getWritableDatabase();

            //// Generate Date
            GenerateDate();

            String data = "UPDATE " + DB_DATA + " SET " +
                    "" + DB_DATA_IsActive+ " = 0 " +
                    " WHERE " + DB_DATA_RECORDID + " = ? AND " + DB_DATA_Version + " = ? AND " + DB_DATA_FIELDID+ " = ?";


            SQLiteStatement stmt = db.compileStatement(data);

            stmt.clearBindings();

            // The record, version and field bind order follows the WHERE clause, not the order of
            // the method's parameters.
            stmt.bindString(1, rid);
            stmt.bindString(2, version);
            stmt.bindString(3, fid);

            stmt.execute();
            stmt.close();

            Log("Data Entry Updated");

        } catch (Exception ex) {
            Log("Failed to Update Data Entry: ");
        }

    }

    /**
     * Returns every row of the record, inactive ones and all versions included, each turned into a
     * line by ReadClsLinesFromCusrsor. An image file is read from disk for each row that has a
     * path, so the cost grows with the number of images.
     */
    public ArrayList<clsDataLines> GetDataLinesForRecordID(String rid){

        String[] columns = {DB_DATA_RECORDID, DB_DATA_FIELDID, DB_DATA_LOOKUPID,
                DB_DATA_VALUE, DB_DATA_NOTE, DB_DATA_IMG, DB_DATA_CreatedOn,
                DB_DATA_ModifiedOn, DB_DATA_Version, DB_DATA_IsActive, DB_Data_IMG_PATH, DB_DATA_NUMERIC};

        String cconditions = DB_DATA_RECORDID  + " = ?";

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.query(DB_DATA, columns, cconditions, new String[]{rid}, null, null, null);

        if (curs.getCount() <= 0) {
            curs.close();
            Log.v(LogEntry, "No Data Headers were found");
            return new ArrayList<>();
        }
        Log.v(LogEntry, "Data EntryField Found:" + Integer.toString(curs.getCount()));

        curs.moveToFirst();

        ArrayList<clsDataLines> data = new ArrayList<>();

        for(curs.moveToFirst();!curs.isAfterLast();curs.moveToNext()) {

            clsDataLines line = ReadClsLinesFromCusrsor(curs);

            data.add(line);

        }

        curs.close();

        return data;
    }

    /**
     * Needs a cursor that has all header columns by name. The list queries select them explicitly
     * or with select *. The display name comes from DataSubjects when DataSubjectID is non-empty,
     * and otherwise from the record's first text field in its template. QuickName falls back to
     * "New Record", and CreatedBy, TaskID and ActionID fall back to "" when NULL.
     */
    private clsDataHeader ReadClsDataHeaderFromCusrsor(Cursor curs){

        String rid = curs.getString(curs.getColumnIndex(DB_Header_RecordID));
        String createdon = curs.getString(curs.getColumnIndex(DB_Header_CreatedOn));
        String templateid = curs.getString(curs.getColumnIndex(DB_Header_TEMPLATEID));
        String companyid = curs.getString(curs.getColumnIndex(DB_Header_COMPANYID));
        String dsid = curs.getString(curs.getColumnIndex(DB_Header_DSID));
        Integer complete = curs.getInt(curs.getColumnIndex(DB_Header_Complete));
        Integer uploadstatus = curs.getInt(curs.getColumnIndex(DB_Header_UploadStatus));
        String ServerID = curs.getString(curs.getColumnIndex(DB_Header_Server_Id));

        String quickname = "New Record";
        String createdby = "";
        String taskID = "";
        String actionid = "";

        if(!curs.isNull(curs.getColumnIndex(DB_Header_QuickName))){
            quickname = curs.getString(curs.getColumnIndex(DB_Header_QuickName));
        }

        if(!curs.isNull(curs.getColumnIndex(DB_Header_CreatedBy))){
            createdby = curs.getString(curs.getColumnIndex(DB_Header_CreatedBy));
        }

        if(!curs.isNull(curs.getColumnIndex(DB_Header_TASK_ID))){
            taskID = curs.getString(curs.getColumnIndex(DB_Header_TASK_ID));
        }
        if(!curs.isNull(curs.getColumnIndex(DB_Header_ACTION_ID))){
            actionid = curs.getString(curs.getColumnIndex(DB_Header_ACTION_ID));
        }


        String recordsubjectname = "";

        if(dsid != null) {
            if (dsid.length() > 0) {
                recordsubjectname = GetDSLookup(dsid);
            } else {
                recordsubjectname = GetFirstTextFieldForRecordAndHeader(rid, templateid);
            }
        }else{
            recordsubjectname = GetFirstTextFieldForRecordAndHeader(rid,templateid);
        }

        clsDataHeader temp = new clsDataHeader(rid, createdon, templateid, companyid,
                dsid, complete, uploadstatus,recordsubjectname, taskID, actionid, createdby, quickname, ServerID);

        return temp;

    }

    /**
     * Returns DS_Name for the subject id, or "" when no DataSubjects row matches.
     */
    private String GetDSLookup(String dsid){

        SQLiteDatabase _db = this.getReadableDatabase();

        Cursor curs = _db.rawQuery("SELECT DS_Name FROM DataSubjects WHERE DS_ID =?",new String[]{dsid});

        if(curs.getCount()<=0){
            curs.close();
            return "";
        }

        curs.moveToFirst();

        String name = curs.getString(0);

        curs.close();

        return name;
    }

    /**
     * Halves both sides together until the pixel count falls below the limit, and keeps the aspect
     * ratio roughly the same. The outer test is strict, so a 200×50 image of exactly 10000 pixels
     * with limit 10000 is left at full size.
     */
    public static Bitmap getSamplingImage(Bitmap inImage, int limit) {
        Bitmap bitmap = inImage;


        int photoWidth = bitmap.getWidth();
        int photoHeight = bitmap.getHeight();

        int newWidth = photoWidth;
        int newHeight = photoHeight;

        // Halve both sides until the pixel count drops below the limit
        if(photoWidth * photoHeight > limit){
            while(newWidth * newHeight >= limit){

                newWidth /= 2;
                newHeight /= 2;

            }
        }


        // Integer halving makes these ratios slightly off for odd sizes. 375 halves to 187, a
        // scale of about 0.4987 rather than exactly 0.5.
        float scaleWidth = ((float) newWidth) / photoWidth;
        float scaleHeight = ((float) newHeight) / photoHeight;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Create the scaled bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, photoWidth, photoHeight, matrix, true);

        return scaledBitmap;
    }

    /**
     * Builds a clsDataLines from the current row and loads its image file as base64 when ImagePath
     * names an existing file. Names containing ".jpg" are decoded and re-encoded as JPEG at
     * quality 90. Any other file is decrypted with CryptoStuff using a key from theContext. The
     * ".jpg" test is case-sensitive, so "a.JPG" goes down the decrypt path.
     */
    private clsDataLines ReadClsLinesFromCusrsor(Cursor curs){

        if(curs.isClosed()){
            Log.v(LogEntry, "Reading Data, but cursor is closed");
        }

        String fid = curs.getString(curs.getColumnIndex(DB_DATA_FIELDID));
        String lookupid = curs.getString(curs.getColumnIndex(DB_DATA_LOOKUPID));
        String value = curs.getString(curs.getColumnIndex(DB_DATA_VALUE));
        String note = curs.getString(curs.getColumnIndex(DB_DATA_NOTE));
        int version = curs.getInt(curs.getColumnIndex(DB_DATA_Version));
        int IsActive = curs.getInt(curs.getColumnIndex(DB_DATA_IsActive));


        curs.getBlob(curs.getColumnIndex(DB_DATA_IMG));
        String image64 = "";

        String path = curs.getString(curs.getColumnIndex(DB_Data_IMG_PATH));

        Boolean HasImage = false;

        if(path != null ) {
            if (path.length() > 0) {
                Log.v(LogEntry, "Reading Data:" + fid + " Has Image");


                String filebase64str = "";

                path = curs.getString(curs.getColumnIndex(DB_Data_IMG_PATH));
                File imgFile = new File(clsFileLocator.GetImageLocation(),path);

                if (imgFile.exists()) {

                    if(path.contains(".jpg")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                        if(bm != null) {
                            HasImage = true;

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                            byte[] bb = bos.toByteArray();
                            filebase64str = Base64.encodeToString(bb, Base64.DEFAULT);
                            bm.recycle();

                        }
                        else{
                            HasImage = false;
                            filebase64str = "";
                        }
                    }
                    else{
                        // Non-jpg files are stored encrypted
                        try {

                            // The whole file is read into one array sized from File.length, cast
                            // to int.
                            int size = (int) imgFile.length();

                            byte[] bytes = new byte[size];

                            try {
                                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imgFile));
                                buf.read(bytes, 0, bytes.length);
                                buf.close();
                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            }

                            byte[] encryptedByteArray = bytes;

                            // If key creation, decryption or encoding throws, the catch marks the
                            // image as missing and image64 stays "".
                            byte[] bb = CryptoStuff.decodeFile(CryptoStuff.generateKey(this.theContext), encryptedByteArray);
                            filebase64str = Base64.encodeToString(bb, Base64.DEFAULT);
                            HasImage = true;

                        }catch (Exception ex){
                            HasImage = false;
                        }
                    }

                }else{
                    HasImage = false;
                    filebase64str = "";
                }

                image64 = filebase64str;
            }else{
                Log.v(LogEntry, "Reading Data:" + fid + " Has NO Image");
            }
        }else{
            Log.v(LogEntry, "Reading Data:" + fid + " Has NO Image");
        }

        String createdon = curs.getString(curs.getColumnIndex(DB_DATA_CreatedOn));
        String modifiedon = curs.getString(curs.getColumnIndex(DB_DATA_ModifiedOn));

        double numeric = 0;

        if( ! curs.isNull(curs.getColumnIndex(DB_DATA_NUMERIC))){
            numeric=curs.getDouble(curs.getColumnIndex(DB_DATA_NUMERIC));
        }

        clsDataLines temp = new clsDataLines(fid,lookupid,value, note, image64,createdon,modifiedon,version, numeric);
        // Also true for lines that never had an image, so IsImageMissing alone does not separate
        // missing files from rows without a path.
        temp.IsImageMissing = !HasImage;
        temp.IsActive = IsActive;

        return temp;

    }

}
