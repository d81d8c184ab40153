package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens the database named by the DBName string resource at schema version 1. No method holds a
 * database in a field: each one asks this helper for it on every call.
 */
public class DB_Lookup extends SQLiteOpenHelper {
    private static final String LogEntry = "DB_Lookup";

    /**
     * Header table and column names. The CREATE strings, the integrity lists and every query below
     * are built from these, so changing a value changes the table or column name used everywhere.
     */
    private String LOOKUPHEADER_DB = "LookupHeader";
    private String LOOKUPHEADER_ID = "Lookup_ID";
    private String LOOKUPHEADER_NAME = "Lookup_Name";
    private String LOOKUPHEADER_PARENTID = "Parent_ID";
    private String LOOKUPHEADER_COMPANYID = "Company_ID";
    private String LOOKUPHEADER_ISACTIVE = "IsActive";


    /**
     * Detail table names. LOOKUPDETAIL_HeaderID has the same text, Lookup_ID, as the header's key
     * column, and that is how a detail row points at its header.
     */
    private String LOOKUPDETAIL_DB = "LookupDetail";
    private String LOOKUPDETAIL_ID = "LookupDetail_ID";
    private String LOOKUPDETAIL_NAME = "Lookup_Name";
    private String LOOKUPDETAIL_PARENTID = "PARENT_ID";
    private String LOOKUPDETAIL_ISACTIVE = "IsActive";
    private String LOOKUPDETAIL_HeaderID = "Lookup_ID";
    private String LOOKUPDETAIL_OptionEnablesPhoto = "OptionEnablesPhoto";
    private String LOOKUPDETAIL_DisplayConfiguration = "DisplayConfiguration";
    private String LOOKUPDETAIL_Code = "lkp_Code";
    private String LOOKUPDETAIL_Int = "lkp_Int";
    private String LOOKUPDETAIL_Dec = "lkp_Dec";


    /**
     * While this stays at 1, onUpgrade is not called for a file already at version 1. New columns
     * reach existing installs only when Create or VerifyIntegrity runs.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Uses "if not exists" so that Create can run again on an existing file without failing. An
     * existing table keeps its old columns, which is why VerifyIntegrity runs afterwards. Neither
     * table declares a key or a unique constraint, so one row per id depends on the Capture
     * methods checking before they write.
     */
    private final String DATABASE_CREATE_HEADER_TABLE = "create table if not exists " + LOOKUPHEADER_DB + "("
           + LOOKUPHEADER_ID + " varchar, "
           + LOOKUPHEADER_NAME + " varchar, "
           + LOOKUPHEADER_PARENTID + " varchar, "
           + LOOKUPHEADER_ISACTIVE + " bool, "
           + LOOKUPHEADER_COMPANYID + " varchar"
           + ");";

    /**
     * The column order here only shapes the new table. The inserts below name their columns
     * explicitly, so they do not depend on this order.
     */
    private final String DATABASE_CREATE_DETAIL_TABLE = "create table if not exists " + LOOKUPDETAIL_DB + "("
            + LOOKUPDETAIL_ID + " varchar, "
            + LOOKUPDETAIL_HeaderID + " varchar, "
            + LOOKUPDETAIL_NAME + " varchar, "
            + LOOKUPDETAIL_PARENTID + " varchar, "
            + LOOKUPDETAIL_ISACTIVE + " bool, "
            + LOOKUPDETAIL_OptionEnablesPhoto + " bool,"
            + LOOKUPDETAIL_DisplayConfiguration + " int,"
            + LOOKUPDETAIL_Code + " varchar,"
            + LOOKUPDETAIL_Int + " int,"
            + LOOKUPDETAIL_Dec + " real"
            + ");";


    /**
     * Only sets up the helper. The file is opened, and onCreate runs if needed, lazily on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DB_Lookup(Context context){
        super(context, context.getString(R.string.DBName),null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase db){
        ArrayList<clsDBFieldHandler> arrFields=new ArrayList<clsDBFieldHandler>();
        ArrayList<clsDBFieldHandler> arrFieldsx1=new ArrayList<clsDBFieldHandler>();

        //HEADER TABLE BEGIN
            arrFields.add(new clsDBFieldHandler(LOOKUPHEADER_ID,LOOKUPHEADER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFields.add(new clsDBFieldHandler(LOOKUPHEADER_NAME,LOOKUPHEADER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFields.add(new clsDBFieldHandler(LOOKUPHEADER_PARENTID,LOOKUPHEADER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFields.add(new clsDBFieldHandler(LOOKUPHEADER_ISACTIVE,LOOKUPHEADER_DB,"bool", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFields.add(new clsDBFieldHandler(LOOKUPHEADER_COMPANYID,LOOKUPHEADER_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));

                PRAGMATABLE(arrFields,LOOKUPHEADER_DB,db);
                arrFields.clear();

        //HEADER TABLE END

        //DETAIL TABLE BEGIN
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_ID,LOOKUPDETAIL_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_HeaderID,LOOKUPDETAIL_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_NAME,LOOKUPDETAIL_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_PARENTID,LOOKUPDETAIL_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_ISACTIVE,LOOKUPDETAIL_DB,"bool", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_OptionEnablesPhoto,LOOKUPDETAIL_DB,"bool", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_DisplayConfiguration,LOOKUPDETAIL_DB,"int", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_Code,LOOKUPDETAIL_DB,"varchar", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_Int,LOOKUPDETAIL_DB,"int", clsDBFieldHandler.eDBFunc.ADD,1));
            arrFieldsx1.add(new clsDBFieldHandler(LOOKUPDETAIL_Dec,LOOKUPDETAIL_DB,"real", clsDBFieldHandler.eDBFunc.ADD,1));
                PRAGMATABLE(arrFieldsx1,LOOKUPDETAIL_DB,db);
                arrFieldsx1.clear();

        //DETAIL TABLE END

    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> arrFields, String TableName,SQLiteDatabase db){
        boolean booField=false;
        String strColName;
        Cursor fieldCursor=db.rawQuery("PRAGMA table_info("+TableName+")",null);

        if (fieldCursor.getCount()>0){
            for (clsDBFieldHandler IField : arrFields){
                // Reset for each field so that a match found for an earlier field does not carry
                // over.
                booField=false;
                // Rewinds for each field, because the inner loop leaves the cursor past the last
                // column row.
                fieldCursor.moveToFirst();
                for(int i=0;i<fieldCursor.getCount();i++){
                    strColName=fieldCursor.getString(fieldCursor.getColumnIndex("name"));
                    // Lowercasing both sides matches SQLite's case-insensitive column names, so a
                    // stored Parent_ID matches a field named PARENT_ID.
                    if(IField.FieldName.toLowerCase().equals(strColName.toLowerCase())){
                        booField=true;
                    }
                    fieldCursor.moveToNext();
                }
                //Adding the missing column
                if(!booField){
                    // Runs as soon as a field is found missing. The cursor still holds the column
                    // list read before any column was added.
                    db.execSQL(IField.GenerateScript());
                }
            }
            fieldCursor.close();
        }



    }

    public Boolean PRAGMATABLEINDEX(String INDEXNAME,String TableName,SQLiteDatabase db){
        boolean booIndex=false;
        String strColName;
        Cursor fieldCursor=db.rawQuery("PRAGMA index_list("+TableName+")",null);

        if (fieldCursor.getCount()>0){

                fieldCursor.moveToFirst();
                for(int i=0;i<fieldCursor.getCount();i++){
                    strColName=fieldCursor.getString(fieldCursor.getColumnIndex("name"));
                    if(INDEXNAME.toLowerCase().equals(strColName.toLowerCase())){
                        booIndex=true;
                    }
                    fieldCursor.moveToNext();
                }

        }
        fieldCursor.close();
        return booIndex;
    }

    /**
     * Opening the writable database here may itself run onCreate, which already calls CreateIndex.
     * In that case the existence check makes this second pass log "Index Exists" instead of trying
     * to create the index again.
     */
    public void CreateIndex(){
        CreateIndex(this.getWritableDatabase());
    }

    private void CreateIndex(SQLiteDatabase db){
        String strSQL="";

        // Checks first because the CREATE INDEX statement has no IF NOT EXISTS, and creating a
        // second index with the same name would throw.
        if (!PRAGMATABLEINDEX("idx_LookupID",LOOKUPDETAIL_DB,db)){
            // Indexes the detail rows' header id, which is the column both
            // GetLookupOptionsFilteredOnParent overloads filter on.
            strSQL =    "CREATE INDEX idx_LookupID\n" +
                        " ON "+LOOKUPDETAIL_DB+" ("+LOOKUPDETAIL_HeaderID+");";
            // Any failure is logged and absorbed, so Create continues even when the index cannot
            // be built.
            try {
                db.execSQL(strSQL);
                Log.v("DB", "Created Lookup Index");
            }catch(Exception Err){
                Log.v("DB",Err.getMessage());
            }
        }else{
            Log.v("DB","Index Exists");
        }
    }
    /**
     * Called by the framework only when the database file is first created. It builds the lookup
     * tables through the same path the public Create uses.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Create(database);
    }

    /**
     * Reruns onCreate and drops no table. Because the create statements use "if not exists",
     * existing rows stay and only missing tables, columns and the index are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " +
                        oldVersion + " to " + newVersion + ", which will " +
                                "destroy all old data");
        onCreate(db);
    }

    /**
     * The order matters: the tables must exist before VerifyIntegrity reads their columns and
     * before CreateIndex indexes the detail table.
     */
    public void Create(SQLiteDatabase database) {
        Log.v("DB_Lookup","Create Lookup Tables");
        database.execSQL(DATABASE_CREATE_HEADER_TABLE);
        database.execSQL(DATABASE_CREATE_DETAIL_TABLE);
        VerifyIntegrity(database);
        CreateIndex(database);
    }

    /**
     * Needed because onCreate runs only when the file is first created. Calling this makes sure
     * the lookup tables, columns and index exist in a file that was already there.
     */
    public void Create(){
        Create(this.getWritableDatabase());
    }

    /**
     * Deletes every row from both tables but keeps the tables, their columns and the index. No
     * foreign keys are declared, so the order of the two deletes does not change the result.
     */
    public void ClearRegData(SQLiteDatabase db){
        String strSql = "DELETE FROM " + LOOKUPDETAIL_DB + ";";
        // execSQL runs a single statement, so each table is cleared separately
        db.execSQL(strSql);
        db.execSQL("DELETE FROM " + LOOKUPHEADER_DB);
        Log.v("DB_Lookup","CLEAR lookup data");
    }
    public void ClearRegData(){
        ClearRegData(this.getReadableDatabase());
    }

    /**
     * Removes all options of one lookup list, matched on the detail rows' header id, and leaves
     * the header row in place. The id is bound as a parameter; String.valueOf turns a null id into
     * the text "null", which matches only an id stored as that text.
     */
    public void ClearLookupDetailDataByLookup(String LookupID){
        String strSql ="";

        strSql = "DELETE FROM " + LOOKUPDETAIL_DB +
                " WHERE " + LOOKUPDETAIL_HeaderID + "=?"+
                ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(strSql, new Object[]{String.valueOf(LookupID)});

        Log.v("DB_Lookup","CLEAR lookup detail Data For "+LookupID);
    }

    /**
     * Existence test by detail id: any matching row makes the count positive. Only the WHERE
     * clause affects the answer, not which columns are selected.
     */
    public boolean CheckIfDetailExists(String DetailID){
        boolean booExists=false;
        String[] strArrCols = {LOOKUPDETAIL_ID,LOOKUPDETAIL_NAME, LOOKUPDETAIL_ISACTIVE};
        String strWHERE="";
        strWHERE +=  LOOKUPDETAIL_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, new String[]{String.valueOf(DetailID)}, null, null, null, null);
        if (cursor.getCount()>0)
        {
            booExists = true;
        }
        cursor.close();
        return booExists;
    }
    /**
     * Same test against the header table. CaptureLookupHeader uses it to choose between UPDATE and
     * INSERT.
     */
    public boolean CheckIfHeaderExists(String HeaderID){
        boolean booExists=false;
        String[] strArrCols = {LOOKUPHEADER_ID,LOOKUPHEADER_NAME, LOOKUPHEADER_ISACTIVE};
        String strWHERE="";
        strWHERE +=  LOOKUPHEADER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPHEADER_DB, strArrCols, strWHERE, new String[]{String.valueOf(HeaderID)}, null, null, null, null);
        if (cursor.getCount()>0)
        {
            booExists = true;
        }
        cursor.close();
        return booExists;

    }

    /**
     * Returns the Parent_ID of the header with this id, or an empty string when no header matches.
     * A header stored with a null parent returns null rather than an empty string, so callers must
     * handle both. If several rows share the id, the first one returned is used.
     */
    public String CheckIfLookupHasParent(String LookupID){
        String LookupParent = "";

        String[] strArrCols = {LOOKUPHEADER_ID,LOOKUPHEADER_PARENTID};
        String strWHERE="";
        strWHERE +=  LOOKUPHEADER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPHEADER_DB, strArrCols, strWHERE, new String[]{String.valueOf(LookupID)}, null, null, null, null);
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            LookupParent = cursor.getString(cursor.getColumnIndex(LOOKUPHEADER_PARENTID));
        }
        cursor.close();

        return LookupParent;
    }


    /**
     * Inserts a new header row. IsActive is written into the SQL text, so IsActive 1 gives VALUES
     * (?,?,?,1, ?), and a null IsActive throws before anything runs. The four placeholders bind in
     * order: id, name, parent id, company id. Name is bound directly, so a null Name makes
     * bindString throw, while the other strings pass through String.valueOf first.
     */
    public void InsertLookupHeadersData(String HeaderID, String Name, String ParentID, Integer IsActive, String CompanyID){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL="";
        SQLiteStatement ConfirmStmnt;

        strSQL =    "INSERT INTO " + LOOKUPHEADER_DB +
                " (" + LOOKUPHEADER_ID + "," +
                LOOKUPHEADER_NAME + ", "+
                LOOKUPHEADER_PARENTID + ", "+
                LOOKUPHEADER_ISACTIVE + ", "+
                LOOKUPHEADER_COMPANYID + ") "+

                //VALUES
                " VALUES " +
                "(?,?,?,"+
                IsActive.toString()+ ", ?"+
                ");";

        ConfirmStmnt = db.compileStatement(strSQL);
        ConfirmStmnt.clearBindings();
        ConfirmStmnt.bindString(1, String.valueOf(HeaderID));
        ConfirmStmnt.bindString(2, Name);
        ConfirmStmnt.bindString(3, String.valueOf(ParentID));
        ConfirmStmnt.bindString(4, String.valueOf(CompanyID));

        ConfirmStmnt.execute();
        // Releases the compiled statement. Each call compiles a new one.
        ConfirmStmnt.close();
    }

    /**
     * Starts a transaction on the helper's writable database. EndTransaction must follow on the
     * same thread. The Capture, Insert and Update methods called in between join this transaction,
     * because getWritableDatabase returns the same open database.
     */
    public void BeginTransaction(){
        this.getWritableDatabase().beginTransaction();
    }

    /**
     * Marks the transaction successful only when asked, then ends it. When false is passed, every
     * write since BeginTransaction is rolled back.
     */
    public void EndTransaction(boolean booSuccess){
        SQLiteDatabase db = this.getWritableDatabase();
        if (booSuccess){
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    /**
     * Overwrites the name, parent, active flag and company of the header with this id. Binds
     * follow the SET order and then the WHERE id; IsActive 0 appears in the text as IsActive = 0.
     * No row changes when the id is absent, which is why CaptureLookupHeader checks for it first.
     */
    public void UpdateLookupHeaderData(String HeaderID, String Name, String ParentID, Integer IsActive, String CompanyID){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL="";
        SQLiteStatement ConfirmStmnt;

        strSQL =    "UPDATE "+LOOKUPHEADER_DB+
                " SET " +
                    LOOKUPHEADER_NAME + " =?, "+
                    LOOKUPHEADER_PARENTID + " =?, "+
                    LOOKUPHEADER_ISACTIVE + " = " +IsActive.toString()+ ", "+
                    LOOKUPHEADER_COMPANYID + " =? "+
                " WHERE "+LOOKUPHEADER_ID+" = ?" ;

        ConfirmStmnt = db.compileStatement(strSQL);
        ConfirmStmnt.clearBindings();
        ConfirmStmnt.bindString(1, Name);
        ConfirmStmnt.bindString(2, String.valueOf(ParentID));
        ConfirmStmnt.bindString(3, String.valueOf(CompanyID));
        ConfirmStmnt.bindString(4, String.valueOf(HeaderID));

        ConfirmStmnt.execute();
        ConfirmStmnt.close();
    }



    /**
     * Inserts one option row. IsActive, PhotoEnabled and DisplayConfigType are written into the
     * SQL text, leaving seven placeholders bound as id, header id, name, parent id, code, Int and
     * Dec. Int is bound with bindDouble, so 5 is bound as 5.0; the int column's integer affinity
     * then stores it as 5.
     */
    public void InsertLookupDetailData(String DetailID, String HeaderID, String Name, String ParentID, Integer IsActive, Integer PhotoEnabled,Integer DisplayConfigType,String Code,int Int,double Dec){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL="";
        SQLiteStatement ConfirmStmnt;

        strSQL =    "INSERT INTO " + LOOKUPDETAIL_DB +
                    " (" +LOOKUPDETAIL_ID + "," +
                            LOOKUPDETAIL_HeaderID + "," +
                            LOOKUPDETAIL_NAME + ", "+
                            LOOKUPDETAIL_PARENTID + ", "+
                            LOOKUPDETAIL_ISACTIVE + ", "+
                            LOOKUPDETAIL_OptionEnablesPhoto + ", "+
                            LOOKUPDETAIL_DisplayConfiguration + ", "+
                            LOOKUPDETAIL_Code + ", "+
                            LOOKUPDETAIL_Int + ", "+
                            LOOKUPDETAIL_Dec+
                    ") "+

                    //VALUES
                    " VALUES " +
                        "(?,?,?,?,"+
                                IsActive.toString()+ ", "+
                                PhotoEnabled.toString()+ ", "+
                                Integer.toString(DisplayConfigType)+ ",? ,? ,? "+
                        ");";

        ConfirmStmnt = db.compileStatement(strSQL);
        ConfirmStmnt.clearBindings();
        ConfirmStmnt.bindString(1, String.valueOf(DetailID));
        ConfirmStmnt.bindString(2, String.valueOf(HeaderID));
        ConfirmStmnt.bindString(3, Name);
        ConfirmStmnt.bindString(4, String.valueOf(ParentID));
        // Code is bound directly, so a null Code makes bindString throw before the insert runs.
        ConfirmStmnt.bindString(5, Code);
        ConfirmStmnt.bindDouble(6, Int);
        ConfirmStmnt.bindDouble(7, Dec);

        ConfirmStmnt.execute();
        ConfirmStmnt.close();
    }

    /**
     * Can also move the option to a different header id. Binds follow the SET list (name, header
     * id, parent id, code, Int, Dec), and the detail id goes at position 7 for the WHERE clause.
     * Reordering the SET list means renumbering these binds.
     */
    public void UpdateLookupDetailData(String DetailID, String HeaderID, String Name, String ParentID, Integer IsActive,Integer PhotoEnabled,Integer DisplayConfigType,String Code,int Int,double Dec){
        SQLiteDatabase db = this.getWritableDatabase();
                    String strSQL="";
                    SQLiteStatement ConfirmStmnt;

                    strSQL =    "UPDATE "+LOOKUPDETAIL_DB+
                                " SET " +LOOKUPDETAIL_NAME + " =?, "+
                                LOOKUPDETAIL_HeaderID + " = ?, "+
                                LOOKUPDETAIL_PARENTID + " =?, "+
                                LOOKUPDETAIL_ISACTIVE + " = " +IsActive.toString()+ ", "+
                                LOOKUPDETAIL_OptionEnablesPhoto + " = " +PhotoEnabled.toString()+ ", "+
                                LOOKUPDETAIL_DisplayConfiguration + " = " +Integer.toString(DisplayConfigType)+ ", "+
                                LOOKUPDETAIL_Code + "=?, "+
                                LOOKUPDETAIL_Int + "=?, "+
                                LOOKUPDETAIL_Dec + "=? "+
                                " WHERE "+LOOKUPDETAIL_ID+" = ?" ;

                    ConfirmStmnt = db.compileStatement(strSQL);
                    ConfirmStmnt.clearBindings();
                    ConfirmStmnt.bindString(1, Name);
                    ConfirmStmnt.bindString(2, String.valueOf(HeaderID));
                    ConfirmStmnt.bindString(3, String.valueOf(ParentID));
                    ConfirmStmnt.bindString(4, Code);
                    ConfirmStmnt.bindDouble(5, Int);
                    ConfirmStmnt.bindDouble(6, Dec);
                    ConfirmStmnt.bindString(7, String.valueOf(DetailID));

                    ConfirmStmnt.execute();
                    ConfirmStmnt.close();
    }
    /**
     * Returns the stored photo flag for the option, or 0 when the id is not found. A null stored
     * value also reads as 0 through getInt.
     */
    public Integer GetPhotoOptionByID(String DetailID){
        Integer Value=0;

        String[] strArrCols = {LOOKUPDETAIL_OptionEnablesPhoto};
        String strWHERE="";
        strWHERE +=  LOOKUPDETAIL_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, new String[]{String.valueOf(DetailID)}, null, null, null, null);
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            Value = cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_OptionEnablesPhoto));
        }
        cursor.close();

        return Value;
    }

    /**
     * Returns the option's display name, or the exact text "Entry Not Found" when no row matches.
     * Any caller that tests for that text depends on it staying as written.
     */
    public String GetLookupByID(String DetailID){
        String Value="Entry Not Found";

        String[] strArrCols = {LOOKUPDETAIL_NAME};
        String strWHERE="";
        strWHERE +=  LOOKUPDETAIL_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, new String[]{String.valueOf(DetailID)}, null, null, null, null);
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            Value = cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_NAME));
        }
        cursor.close();

        return Value;
    }

    /**
     * Returns the option's decimal value, or 0 when the id is missing, and logs which case
     * happened under the tag "dec". To a caller, a stored 0 and a missing row look the same.
     */
    public double GetLookupDecimalValueByID(String DetailID){
        double dblValue=0;

        String[] strArrCols = {LOOKUPDETAIL_Dec};
        String strWHERE="";
        strWHERE +=  LOOKUPDETAIL_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, new String[]{String.valueOf(DetailID)}, null, null, null, null);
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            Log.v("dec","found");
            dblValue = cursor.getDouble(cursor.getColumnIndex(LOOKUPDETAIL_Dec));
            Log.v("dec",Double.toString(dblValue));
        }else
        {
            Log.v("dec","not found");
        }
        cursor.close();

        return dblValue;
    }

    /**
     * Maps an option id to the id of the header it belongs to, or to an empty string when the
     * option is unknown.
     */
    public String GetLookupByOptionID(String DetailID){
        String strREt = "";

        String[] strArrCols = {LOOKUPDETAIL_HeaderID};
        String strWHERE="";
        strWHERE +=  LOOKUPDETAIL_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, new String[]{String.valueOf(DetailID)}, null, null, null, null);
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            strREt = cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_HeaderID));
        }
        cursor.close();

        return strREt;
    }


    /**
     * Upsert for a header: an existence check, then UPDATE or INSERT. Capturing the same id twice
     * leaves one row holding the later values.
     */
    public void CaptureLookupHeader(String HeaderID, String Name, String ParentID, Integer IsActive, String CompanyID){
        boolean booHeaderExists =CheckIfHeaderExists(HeaderID);
        if (booHeaderExists){
            UpdateLookupHeaderData(HeaderID,Name,ParentID,IsActive,CompanyID);
        }else{
            InsertLookupHeadersData(HeaderID,Name,ParentID,IsActive,CompanyID);
        }

    }
    /**
     * Same upsert for an option, keyed on the detail id. An existing option takes every new value,
     * including a different header id.
     */
    public void CaptureLookupDetail(String DetailID, String HeaderID, String Name, String ParentID, Integer IsActive, Integer PhotoEnabled,Integer DisplayConfigType, String Code,int Int,double Dec){
        boolean booDetailExists=CheckIfDetailExists(DetailID);

        if (booDetailExists){
            UpdateLookupDetailData(DetailID,HeaderID,Name,ParentID,IsActive,PhotoEnabled, DisplayConfigType,Code, Int, Dec);
        }else{
            InsertLookupDetailData(DetailID,HeaderID,Name,ParentID,IsActive,PhotoEnabled ,DisplayConfigType,Code, Int, Dec);
        }
    }

    /**
     * Lists the active options of one lookup list, sorted by name. A non-empty ParentID also
     * limits the result to options with that parent; an empty one returns the same rows as the
     * one-argument overload, and a null one throws on length(). Each row becomes a clsListObject
     * built from id, name, photo flag, display configuration, code, Int and Dec.
     */
    public ArrayList<clsListObject> GetLookupOptionsFilteredOnParent(String ParentID, String HeaderID){
        ArrayList<clsListObject> arrRet = new ArrayList<clsListObject>();
        String[] strArrCols = {
                        LOOKUPDETAIL_ID,
                        LOOKUPDETAIL_NAME,
                        LOOKUPDETAIL_PARENTID,
                        LOOKUPDETAIL_HeaderID,
                        LOOKUPDETAIL_OptionEnablesPhoto,
                        LOOKUPDETAIL_DisplayConfiguration,
                        LOOKUPDETAIL_Code,
                        LOOKUPDETAIL_Int,
                        LOOKUPDETAIL_Dec
        };

        String strWHERE="";
        String[] strArgs;

        Log.v("DB_Lookup","Checking for Lookup options belonging to parent id: " + ParentID +". LookupID:" +HeaderID);

        // Both branches require IsActive = 1, so inactive options never appear in the list.
        if (ParentID.length()>0){
            strWHERE += LOOKUPDETAIL_PARENTID +" = ?"+
                        " AND " +LOOKUPDETAIL_HeaderID +" = ?"+
                        " AND " +LOOKUPDETAIL_ISACTIVE+"= 1";
            // The argument order must match the placeholders: parent first, then header.
            strArgs = new String[]{ParentID, String.valueOf(HeaderID)};
        }else{
            strWHERE+=  LOOKUPDETAIL_HeaderID +" = ?"+
                        " AND " +LOOKUPDETAIL_ISACTIVE+"= 1";
            strArgs = new String[]{String.valueOf(HeaderID)};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        // DISTINCT is set, so rows that are identical in every selected column come back once.
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, strArgs, null, null, LOOKUPDETAIL_NAME+" ASC", null);

        Log.v("DB_Lookup", "Count Returned: " + Integer.toString(cursor.getCount()));

        // Returns the empty list rather than null when nothing matches.
        if (cursor.getCount()<=0){
            cursor.close();
            return arrRet;
        }

        cursor.moveToFirst();
        // Walks from the first row until the cursor is past the last, adding one object per row in
        // name order.
        while (!cursor.isAfterLast()){
            arrRet.add(new clsListObject(   cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_ID))
                                            , cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_NAME))
                                            , cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_OptionEnablesPhoto))
                                            , cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_DisplayConfiguration))
                                        , cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_Code))
                                        , cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_Int))
                                        , cursor.getDouble(cursor.getColumnIndex(LOOKUPDETAIL_Dec))
            ));
            cursor.moveToNext();
        }
        cursor.close();

        return arrRet;
    }

    /**
     * Active options of one list, sorted by name, with no parent filter. It builds its objects the
     * same way as the two-argument form.
     */
    public ArrayList<clsListObject> GetLookupOptionsFilteredOnParent(String HeaderID){
        ArrayList<clsListObject> arrRet = new ArrayList<clsListObject>();
        String[] strArrCols = {
                LOOKUPDETAIL_ID,
                LOOKUPDETAIL_NAME,
                LOOKUPDETAIL_PARENTID,
                LOOKUPDETAIL_HeaderID,
                LOOKUPDETAIL_OptionEnablesPhoto,
                LOOKUPDETAIL_DisplayConfiguration,
                LOOKUPDETAIL_Code,
                LOOKUPDETAIL_Int,
                LOOKUPDETAIL_Dec
        };

        String strWHERE="";

        Log.v("DB_Lookup","Checking for Lookup options belonging to: " + HeaderID);

        strWHERE+=  LOOKUPDETAIL_HeaderID +" = ?"+
                " AND " +LOOKUPDETAIL_ISACTIVE+"= 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, LOOKUPDETAIL_DB, strArrCols, strWHERE, new String[]{String.valueOf(HeaderID)}, null, null, LOOKUPDETAIL_NAME+" ASC", null);

        // Nothing matched, so it returns an empty list rather than null.
        if (cursor.getCount()<=0){
            cursor.close();
            return arrRet;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            arrRet.add(new clsListObject(   cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_ID))
                    , cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_NAME))
                    , cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_OptionEnablesPhoto))
                    , cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_DisplayConfiguration))
                    , cursor.getString(cursor.getColumnIndex(LOOKUPDETAIL_Code))
                    , cursor.getInt(cursor.getColumnIndex(LOOKUPDETAIL_Int))
                    , cursor.getDouble(cursor.getColumnIndex(LOOKUPDETAIL_Dec))
            ));
            cursor.moveToNext();
        }
        cursor.close();

        return arrRet;
    }


}
