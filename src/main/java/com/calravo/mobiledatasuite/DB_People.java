package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens the same database name and version as DB_Preload, so both helpers share one database file
 * and each creates only its own table, using if not exists.
 */
public class DB_People extends SQLiteOpenHelper {
    //region Fields
    String LogEntry = "DB_People";

    private final void Log(String msg) {
        Log.v(LogEntry, msg);
    }

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on databases stored at a lower
     * version, and here that only re-runs Create.
     */
    private static final int DATABASE_VERSION = 1;

    //Table
    final String PEOPLE_DB = "People";

    /**
     * Every statement and VerifyIntegrity build their SQL from these names, so a renamed constant
     * is seen as a missing column and added, while the old column stays in the table.
     */
    final String PEOPLE_ID = "id";
    final String PEOPLE_NAME = "name";
    final String PEOPLE_SURNAME = "surname";
    final String PEOPLE_USERNAME = "username";
    final String PEOPLE_PASSWORD = "password";
    final String PEOPLE_ISACTIVE = "isactive";
    //endregion

    // People table create statement
    private final String DATABASE_CREATE_HEADER_TABLE = "create table if not exists "
            + PEOPLE_DB + "(" + PEOPLE_ID
            + " varchar, "
            + PEOPLE_NAME + " varchar, "
            + PEOPLE_SURNAME + " varchar, "
            + PEOPLE_USERNAME + " varchar, "
            + PEOPLE_PASSWORD + " varchar, "
            + PEOPLE_ISACTIVE + " bool);";

    /**
     * Nothing is opened here; SQLiteOpenHelper opens or creates the database on the first
     * getReadableDatabase or getWritableDatabase call, and onCreate may run at that point.
     */
    public DB_People(Context context) {
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    public void VerifyIntegrity(SQLiteDatabase database) {
        ArrayList<clsDBFieldHandler> vFlds = new ArrayList<>();
        vFlds.add(new clsDBFieldHandler(PEOPLE_ID, PEOPLE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PEOPLE_NAME, PEOPLE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PEOPLE_SURNAME, PEOPLE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PEOPLE_USERNAME, PEOPLE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PEOPLE_PASSWORD, PEOPLE_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PEOPLE_ISACTIVE, PEOPLE_DB, "bool", clsDBFieldHandler.eDBFunc.ADD, 1));
        PRAGMATABLE(vFlds, PEOPLE_DB, database);
        vFlds.clear();
    }

    /**
     * Removes every row but keeps the table and its columns.
     */
    public void ClearRegData(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + PEOPLE_DB + ";");
        Log.v(LogEntry, "CLEAR People Data");
    }

    public void ClearRegData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ClearRegData(db);
    }

    // Adds every listed field that the table does not have yet
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> vFlds, String TableName, SQLiteDatabase db) {
        String sql = "PRAGMA table_info(" + TableName + ")";
        Cursor cursor = db.rawQuery(sql, null);
        boolean FldExists = false;
        if (cursor.getCount() > 0) {
            // For each wanted field the cursor is rewound and scanned from the start, and names
            // are compared ignoring case; with id and name present and surname wanted, the scan
            // ends with FldExists false and the surname script runs.
            for (clsDBFieldHandler q : vFlds) {
                FldExists = false;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int nameIndex = cursor.getColumnIndex("name");
                    String fieldName = cursor.getString(nameIndex);

                    if (q.FieldName.toLowerCase().equals(fieldName.toLowerCase()))
                        FldExists = true;
                    cursor.moveToNext();

                }
                // The cursor was read before any script ran, so a field listed twice in vFlds has
                // its script run twice.
                if (!FldExists) {
                    db.execSQL(q.GenerateScript());
                }
            }
            cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Create(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are kept: Create uses if not exists and only adds missing columns.
        Log("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    public void Create(SQLiteDatabase database) {
        Log("Create People Tables");
        database.execSQL(DATABASE_CREATE_HEADER_TABLE);
        VerifyIntegrity(database);
    }

    /**
     * Opening the handle may itself run onCreate, so Create can run twice; both of its steps skip
     * what already exists.
     */
    public void Create() {
        SQLiteDatabase db = this.getReadableDatabase();
        Create(db);
    }

    /**
     * Looks for an active row whose username and password equal the given text exactly, passed as
     * bound arguments. On a match it returns true with the id of the first row the cursor returns;
     * otherwise it returns false with an empty id. String.valueOf turns a null argument into the
     * text null.
     */
    public SignInResult CheckUserNameAndPassword(String UserName, String Password) {
        SignInResult vResult = new SignInResult(false, "");

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {PEOPLE_ID};

        String selection = "" + PEOPLE_USERNAME + " = ? AND "
                + PEOPLE_PASSWORD + " = ? AND "
                + PEOPLE_ISACTIVE + " = 1";
        String[] selectionArgs = {String.valueOf(UserName), String.valueOf(Password)};

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PEOPLE_DB, // The table to query
                projection,   // The columns to return
                selection,    // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null,       // don't group the rows
                null,       // don't filter by row groups
                null);      // The sort order


        if (cursor.getCount() <= 0) {
            cursor.close();
            Log("Data EntryField Not Found");
            vResult = new SignInResult(false, "");
        } else {
            Log("Data EntryField Found");
            cursor.moveToFirst();
            vResult = new SignInResult(true, cursor.getString(0));
            cursor.close();
        }
        return vResult;
    }

    /**
     * Returns true only when a row with this id is also active; an inactive row counts as absent.
     */
    private boolean CheckIfRecordExists(String idno) {

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {PEOPLE_ID};

        String selection = "" + PEOPLE_ID + " = ? AND "
                + PEOPLE_ISACTIVE + " = 1";
        String[] selectionArgs = {String.valueOf(idno)};

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PEOPLE_DB, // The table to query
                projection,   // The columns to return
                selection,    // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null,       // don't group the rows
                null,       // don't filter by row groups
                null);      // The sort order


        if (cursor.getCount() <= 0) {
            cursor.close();
            Log("Data EntryField Not Found");
            return false;
        } else {
            Log("Data EntryField Found");
            cursor.close();
            return true;
        }
    }

    /**
     * Upsert keyed on id. Because the check sees only active rows, saving an id whose row was
     * deactivated inserts a new active row beside the old one.
     */
    public void SavePeopleRecord(String id, String name, String surname, String username, String password) {
        if (CheckIfRecordExists(id))
            UpdatePeopleRecord(id, name, surname, username, password);
        else
            CreatePeopleRecord(id, name, surname, username, password);
    }

    /**
     * Sets isactive to 0 on every row without deleting any, so the records stay but fail sign-in
     * and existence checks; errors are only logged.
     */
    public void DeActivateAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String sql = "UPDATE " + PEOPLE_DB + " SET " + PEOPLE_ISACTIVE + "=0 ";

            SQLiteStatement statement = db.compileStatement(sql);

            statement.clearBindings();

            statement.execute();
            statement.close();
        } catch (Exception ex) {
            Log("People Records could not be archived. " + ex.getMessage());
        }
    }

    /**
     * New rows always start active. Android's bindString rejects null, so a null name, surname,
     * username or password ends in the wrapped RuntimeException.
     */
    private void CreatePeopleRecord(String id, String name, String surname, String username, String password) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sql = "INSERT INTO " + PEOPLE_DB + " (" + PEOPLE_ID + ", " + PEOPLE_NAME + ", " + PEOPLE_SURNAME
                    + ", " + PEOPLE_USERNAME + ", " + PEOPLE_PASSWORD + ", "
                    + PEOPLE_ISACTIVE + ") values " +
                    "(?, ?, ?, ?, ?, 1)";
            SQLiteStatement statement = db.compileStatement(sql);

            statement.clearBindings();
            statement.bindString(1, String.valueOf(id));
            statement.bindString(2, name);
            statement.bindString(3, surname);
            statement.bindString(4, username);
            statement.bindString(5, password);

            statement.executeInsert();
            statement.close();
        } catch (Exception ex) {
            Log("People Record could not be created: " + ex.getMessage());
            throw new RuntimeException("People Record could not be created", ex);
        }
    }

    /**
     * Rewrites the name, surname, username and password of every row with this id, active or not,
     * and leaves isactive as stored; the placeholder order must match the bind indexes, with the
     * id bound last at 5.
     */
    private void UpdatePeopleRecord(String id, String name, String surname, String username, String password) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String sql = "UPDATE " + PEOPLE_DB + " SET " + PEOPLE_NAME + "=?, " + PEOPLE_SURNAME + "=?, " + PEOPLE_USERNAME + "=?, " + PEOPLE_PASSWORD
                    + "=?  WHERE " + PEOPLE_ID + "=?";

            SQLiteStatement statement = db.compileStatement(sql);

            statement.clearBindings();

            statement.bindString(1, name);
            statement.bindString(2, surname);
            statement.bindString(3, username);
            statement.bindString(4, password);
            statement.bindString(5, String.valueOf(id));

            statement.execute();
            statement.close();
        } catch (Exception ex) {
            Log("People Record could not be updated. " + ex.getMessage());
            throw new RuntimeException("People Record could not be updated", ex);
        }
    }
}
