/*
 * Keeps image blobs in one QnAImages table, keyed either by question ID or by lookup ID, inside
 * the same database file that DB_Provisioner opens. Create makes the table if it is absent, then
 * VerifyIntegrity compares its live columns with the expected list and runs each missing column's
 * generated script. SaveQuestionImage and SaveLookupImage each query for a row with the given key
 * first, then update that row or insert a new one. GetTemplateQuestionImage and GetLookupImage
 * read a key's blob back, or return null.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class DB_QuestionAnswerImages extends SQLiteOpenHelper
{


    /**
     * Question images and lookup images share this table. Question inserts leave LookupID NULL and
     * lookup inserts leave QuestionID NULL, so a row's kind follows from which key column holds a
     * value.
     */
    private final String DB_DATA_TABLE = "QnAImages";

    private final String DB_ID="ID";
    private final String DB_Question_ID="QuestionID";

    private final String DB_Lookup_ID="LookupID";

    private final String DB_ImageData="ImageData";

    private static final String LogEntry = "DB_QnAImages";

    //region STATIC TABLE GENERATION
    private String DATABASE_CREATE_TASK_TABLE =
            "create table if not exists "
                    + DB_DATA_TABLE
                    + " ("
                    + DB_ID + " varchar, "
                    + DB_Question_ID + " varchar, "
                    + DB_Lookup_ID + " varchar, "
                    + DB_ImageData + " blob );";
    //endregion

    private static final int DATABASE_VERSION = 1;

    public DB_QuestionAnswerImages(Context context)
    {
        // Both helpers use the same database name and version 1. Once either has created the file
        // at version 1, opening it through the other calls neither onCreate nor onUpgrade, so this
        // table is only built if Create() is called explicitly.
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void ClearRegData(SQLiteDatabase db)
    {
        // Removes every row, question and lookup images alike. The table and its columns remain.
        db.execSQL("DELETE FROM "+DB_DATA_TABLE+";" );
        Log.v(LogEntry,"CLEAR QnAImagess Data");
    }

    public void ClearRegData() {
        ClearRegData(this.getReadableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        Create(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The create statement is if-not-exists and VerifyIntegrity only adds columns, so an
        // upgrade keeps existing rows and only fills in missing columns.
        onCreate(db);
    }



    public void VerifyIntegrity(SQLiteDatabase database)
    {

        ArrayList<clsDBFieldHandler> fields = new ArrayList();

        fields.add(new clsDBFieldHandler(DB_ID,
                DB_DATA_TABLE,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(DB_Question_ID,
                DB_DATA_TABLE,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(DB_Lookup_ID,
                DB_DATA_TABLE,
                "varchar",
                clsDBFieldHandler.eDBFunc.ADD,1));

        fields.add(new clsDBFieldHandler(DB_ImageData,
                DB_DATA_TABLE,
                "blob",
                clsDBFieldHandler.eDBFunc.ADD,1));

        PRAGMATABLE(fields,DB_DATA_TABLE, database);
        fields.clear();
    }

    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> fields, String TABLENAME, SQLiteDatabase database)
    {
        boolean FoundFieldName;
        Cursor mCursor = database.rawQuery("PRAGMA table_info("+TABLENAME+")", null);
        if (mCursor.getCount() > 0 )
        {
            for (Iterator<clsDBFieldHandler> x = fields.iterator(); x.hasNext(); )
            {
                FoundFieldName=false;
                clsDBFieldHandler T = x.next();

                // The cursor is rewound for each expected field, so every field is checked against
                // every live column; four fields against four columns makes 16 comparisons.
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast())
                {

                    String nameSRC = mCursor.getString(mCursor.getColumnIndex("name"));
                    String newelementName = T.FieldName;

                    // Case is ignored, so an expected "ImageData" matches a live "imagedata" and
                    // no duplicate column is attempted.
                    if (newelementName.toLowerCase().equals(nameSRC.toLowerCase()))
                    {
                        FoundFieldName =true;
                    }

                    mCursor.moveToNext();
                }

                // Add any column missing from the existing table
                if (FoundFieldName==false)
                {
                    database.execSQL(T.GenerateScript());
                }

            }
            mCursor.close();
        }
    }

    private void Log(String Message)
    {
        // Inside this method, Log.v resolves to android.util.Log, since no variable named Log is
        // in scope.
        Log.v(LogEntry,Message);
    }

    public void Create(SQLiteDatabase db)
    {
        Log("Create Task Containers Tables");
        // The if-not-exists create leaves an existing table and its rows untouched, so Create can
        // run repeatedly. VerifyIntegrity then adds any columns the existing table lacks.
        db.execSQL(DATABASE_CREATE_TASK_TABLE);
        VerifyIntegrity(db);
    }

    public void Create()
    {
        Create(this.getReadableDatabase());
    }

    /**
     * Fills ID, QuestionID and the blob, and leaves LookupID NULL. SQLiteStatement.bindString and
     * bindBlob throw IllegalArgumentException on null, so all three arguments must be non-null.
     */
    private void InsertQuestionImageRecord
            (String ContainerID, String QuestionID, byte[] ImageData)
    {

        SQLiteDatabase mDb = this.getWritableDatabase();

        String query2 = "INSERT INTO  " + DB_DATA_TABLE

                + "( "

                + DB_ID+", "

                + DB_Question_ID +", "

                + DB_ImageData
                + " )"

                +" VALUES ("
                +" ? , ?, ?);";

        SQLiteStatement statement = mDb.compileStatement(query2);
        statement.clearBindings();

        statement.bindString(1, ContainerID);

        statement.bindString(2, QuestionID);



        statement.bindBlob(3, ImageData);

        statement.execute();
        statement.close();
    }

    /**
     * Sets ID and the blob on every row whose QuestionID matches. The bindings follow placeholder
     * order: 1 is ID, 2 is the blob, 3 is the QuestionID in the WHERE clause.
     */
    private void UpdateQuestionImageRecord
            (String ContainerID, String QuestionID, byte[] ImageData)
    {
        //Create a new statement
        String UpdateString = "UPDATE "+DB_DATA_TABLE
                +" SET "
                +" " + DB_ID + "=?, "
                +DB_ImageData+"=? "
                + "WHERE "+DB_Question_ID+"=?";

        SQLiteStatement statement = this.getWritableDatabase().compileStatement(UpdateString);
        statement.clearBindings();
        statement.bindString(1, ContainerID);

        statement.bindBlob(2, ImageData);

        // String.valueOf turns a null QuestionID into the text "null", so this bind does not
        // throw; it then matches only rows that hold that text.
        statement.bindString(3, String.valueOf(QuestionID));

        statement.execute();
        statement.close();

    }

    /**
     * Returns true when at least one row has this QuestionID. Only QuestionID is matched, so a
     * lookup row whose LookupID equals the same text does not count.
     */
    private boolean CheckIfQuestionImageExists(String QuestionID)
    {

        boolean result = false;

        String[] Profile_fields = {DB_Question_ID };
        String VersionSection = DB_Question_ID + " = ?";

        Log( "Checking if QuestionImage Exists: "+QuestionID);

        Cursor cursor = this.getReadableDatabase().query(
                this.DB_DATA_TABLE,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                new String[] { String.valueOf(QuestionID) },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.close();
            Log( "TASK Container entry found");
            result = true;
        }
        else
        {
            cursor.close();
            Log("TASK Container entry not found");
            return  false;
        }
        return  result;
    }

    public void SaveQuestionImage(
            String ContainerID,
            String QuestionID,
            byte[] ImageData)
    {
        // If the key exists, the matching rows get the new ID and blob; otherwise a fresh row is
        // inserted. This check-then-write keeps one row per QuestionID when all writes go through
        // here.
        if (CheckIfQuestionImageExists(QuestionID))
        {
            UpdateQuestionImageRecord(ContainerID,
                    QuestionID,
                    ImageData);
        }
        else
        {
            InsertQuestionImageRecord(
                    ContainerID,
                    QuestionID,
                    ImageData);
        }
    }

    public byte[] GetTemplateQuestionImage(String QuestionID)
    {
        byte[] result = null;
        String[] Profile_fields = {DB_ImageData };
        String VersionSection = DB_Question_ID + " = ?";

        Cursor cursor = this.getReadableDatabase().query(
                this.DB_DATA_TABLE,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                new String[] { String.valueOf(QuestionID) },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 )
        {
            cursor.moveToFirst();
            // Index 0 is the only selected column. With several matching rows, the first row of an
            // unordered result is returned. A stored NULL blob also yields null, the same as no
            // match.
            result = cursor.getBlob(0);
        }
        else
        {
            cursor.close();
            return  null;
        }

        cursor.close();
        return  result;
    }

    /**
     * Mirrors GetTemplateQuestionImage, but matches on LookupID. It returns null when no row has
     * that LookupID.
     */
    public byte[] GetLookupImage(String LookupID)
    {
        byte[] result = null;
        String[] Profile_fields = {DB_ImageData };
        String VersionSection = DB_Lookup_ID + " = ?";

        Cursor cursor = this.getReadableDatabase().query(
                this.DB_DATA_TABLE,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                new String[] { String.valueOf(LookupID) },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 )
        {
            cursor.moveToFirst();
            result = cursor.getBlob(0);
        }
        else
        {
            cursor.close();
            return  null;
        }

        cursor.close();
        return  result;
    }

    /**
     * Mirrors InsertQuestionImageRecord, but fills LookupID and leaves QuestionID NULL. The same
     * non-null rule holds for all three values.
     */
    private void InsertLookupImageRecord(String ContainerID, String LookupID, byte[] ImageData)
    {

        SQLiteDatabase mDb = this.getWritableDatabase();

        String query2 = "INSERT INTO  " + DB_DATA_TABLE

                + "( "

                + DB_ID+", "

                + DB_Lookup_ID +", "

                + DB_ImageData
                + " )"

                +" VALUES ("
                +" ? , ?, ?);";

        SQLiteStatement statement = mDb.compileStatement(query2);
        statement.clearBindings();

        statement.bindString(1, ContainerID);

        statement.bindString(2, LookupID);

        statement.bindBlob(3, ImageData);

        statement.execute();
        statement.close();
    }

    /**
     * Replaces ID and the blob on every row whose LookupID matches. The bindings follow the same
     * order as the question update: ID, blob, then the key.
     */
    private  void UpdateLookupOptionImage(String ID, String LookupID, byte[] ImageData)
    {
        //Create a new statement
        String UpdateString = "UPDATE "+DB_DATA_TABLE
                +" SET "
                +" " + DB_ID + "=?, "
                +DB_ImageData+"=? "
                + "WHERE "+DB_Lookup_ID+"=?";

        SQLiteStatement statement = this.getWritableDatabase().compileStatement(UpdateString);
        statement.clearBindings();
        statement.bindString(1, ID);

        statement.bindBlob(2, ImageData);

        statement.bindString(3, String.valueOf(LookupID));

        statement.execute();
        statement.close();
    }

    /**
     * Returns true when at least one row has this LookupID, and closes the cursor on both
     * branches.
     */
    private boolean CheckIfLookupImageExists(String LookupID)
    {
        boolean result = false;
        String[] Profile_fields = {DB_Lookup_ID };
        String VersionSection = DB_Lookup_ID + " = ?";

        Cursor cursor = this.getReadableDatabase().query(
                this.DB_DATA_TABLE,  // The table to query
                Profile_fields,            // The array of columns to return (pass null to get all)
                VersionSection,             // The columns for the WHERE clause
                new String[] { String.valueOf(LookupID) },          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        if (cursor.getCount() > 0 ) {
            cursor.close();
            result = true;
        }
        else
        {
            cursor.close();
            return  false;
        }
        return  result;
    }

    public void SaveLookupImage(
            String ID,
            String LookupID,
            byte[] ImageData)
    {
        // The lookup counterpart of SaveQuestionImage: it updates the rows that match LookupID, or
        // inserts a row when none match.
        if (CheckIfLookupImageExists(LookupID))
        {
            UpdateLookupOptionImage(ID,
                    LookupID,
                    ImageData);
        }
        else
        {
            InsertLookupImageRecord(
                    ID,
                    LookupID,
                    ImageData);
        }
    }


}
