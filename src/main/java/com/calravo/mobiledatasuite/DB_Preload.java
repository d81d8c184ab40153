package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class DB_Preload extends SQLiteOpenHelper {
    private static final String LogEntry = "DB_Preload";
    /**
     * Uses the same database name and version as DB_People, so both helpers open one database file
     * and each adds its own table.
     */
    private static final int DATABASE_VERSION = 1;

    // Table
    private String PRELOAD_DB = "Preload";

    /**
     * The create statement, VerifyIntegrity, the queries and GetPreloadFromCursor all use these
     * names; DTFrom and DTTo are declared real but are written with bindLong.
     */
    private String PRELOAD_ID = "ID";
    private String PRELOAD_TEMPLATEID = "TemplateID";
    private String PRELOAD_ENTITYID = "EntityID";
    private String PRELOAD_FIELDID = "FieldID";
    private String PRELOAD_VALUE = "Fieldvalue";
    private String PRELOAD_FROM = "DTFrom";
    private String PRELOAD_TO = "DTTo";
    private String PRELOAD_ISACTIVE = "Active";

    // Preload table create statement
    private final String DATABASE_CREATE_PROFILE_TABLE = "create table if not exists "
            + PRELOAD_DB + "(" + PRELOAD_ID
            + " varchar, "
            + PRELOAD_TEMPLATEID + " varchar, "
            + PRELOAD_ENTITYID + " varchar, "
            + PRELOAD_FIELDID + " varchar, "
            + PRELOAD_VALUE + " varchar, "
            + PRELOAD_FROM + " real, "
            + PRELOAD_TO + " real, "
            + PRELOAD_ISACTIVE + " bool);";

    public DB_Preload(Context context) {
        super(context, context.getString(R.string.DBName), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Create(db);
    }

    /**
     * Re-runs Create, which keeps rows that are still valid but deletes expired ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DB_Provisioner.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        onCreate(db);
    }

    /**
     * Empties the table and keeps its columns.
     */
    public void ClearRegData(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + PRELOAD_DB + ";");
        Log.v(LogEntry, "CLEAR PreLoad Data");
    }

    public void ClearRegData() {
        SQLiteDatabase db = this.getReadableDatabase();
        ClearRegData(db);
    }

    public void VerifyIntegrity(SQLiteDatabase database) {
        ArrayList<clsDBFieldHandler> vFlds = new ArrayList<>();
        vFlds.add(new clsDBFieldHandler(PRELOAD_ID, PRELOAD_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_TEMPLATEID, PRELOAD_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_ENTITYID, PRELOAD_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_FIELDID, PRELOAD_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_VALUE, PRELOAD_DB, "varchar", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_FROM, PRELOAD_DB, "real", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_TO, PRELOAD_DB, "real", clsDBFieldHandler.eDBFunc.ADD, 1));
        vFlds.add(new clsDBFieldHandler(PRELOAD_ISACTIVE, PRELOAD_DB, "bool", clsDBFieldHandler.eDBFunc.ADD, 1));
        PRAGMATABLE(vFlds, PRELOAD_DB, database);
        vFlds.clear();
    }

    // Adds every listed field that the table does not have yet
    public void PRAGMATABLE(ArrayList<clsDBFieldHandler> vFlds, String TableName, SQLiteDatabase db) {
        Log.v("pragma table", TableName);
        // table_info yields one row per existing column, with its name in the name column, and no
        // rows for an absent table, in which case nothing is added.
        String sql = "PRAGMA table_info(" + TableName + ")";
        Cursor cursor = db.rawQuery(sql, null);
        boolean FldExists = false;
        if (cursor.getCount() > 0) {
            // Each wanted field rescans the cursor from the first row and compares names ignoring
            // case; a wanted FieldID matches an existing fieldid, so no script runs for it.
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
                if (!FldExists) {
                    db.execSQL(q.GenerateScript());
                }
            }
            cursor.close();
        }
    }

    /**
     * DeleteExpired runs after the table is ensured and before the columns are checked; it filters
     * on DTTo, so that column must already exist.
     */
    public void Create(SQLiteDatabase database) {
        Log.v(LogEntry, "Create Preload Table");
        database.execSQL(DATABASE_CREATE_PROFILE_TABLE);
        DeleteExpired(database);
        VerifyIntegrity(database);
    }

    public void Create() {
        // Opening the handle may itself run onCreate, so Create can run twice; each of its steps
        // tolerates that.
        SQLiteDatabase db = this.getReadableDatabase();
        Create(db);
    }

    /**
     * Returns active rows for the entity and template whose window holds curdatetime, both ends
     * included, in no set order, and an empty list when none match. For example, a row with DTFrom
     * 1000 and DTTo 2000 is returned for 1000, 1500 or 2000, but not for 2001.
     */
    public ArrayList<clsPreload> GetPreLoads(String entityid, String templateid, Long curdatetime) {
        ArrayList<clsPreload> results = new ArrayList<>();

        String[] projection = {PRELOAD_ID, PRELOAD_ENTITYID, PRELOAD_FIELDID, PRELOAD_TEMPLATEID, PRELOAD_VALUE, PRELOAD_FROM, PRELOAD_TO, PRELOAD_ISACTIVE};

        String selection = "" + PRELOAD_ISACTIVE + " = 1 AND " + PRELOAD_ENTITYID + " = ?"
                + " AND " + PRELOAD_TEMPLATEID + " = ? AND " + PRELOAD_FROM + " " +
                "<= " + Long.toString(curdatetime) + " AND " + PRELOAD_TO + " >= " + Long.toString(curdatetime);
        String[] selectionArgs = {String.valueOf(entityid), String.valueOf(templateid)};

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PRELOAD_DB, // The table to query
                projection,   // The columns to return
                selection,    // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null,       // don't group the rows
                null,       // don't filter by row groups
                null);      // The sort order


        // GetPreloadFromCursor reads each row by column name, so it relies on all eight columns
        // being in the projection.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                results.add(GetPreloadFromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
            return results;
        }
        return results;

    }

    /**
     * Unlike GetPreLoads, this ignores DTFrom and DTTo and checks only the active flag and the
     * three ids. When several rows match, each non-null value overwrites the last, so the result
     * is the last non-null value the cursor returns; it is null when no row matches or every match
     * holds null.
     */
    public String GetPreValue(String entityid, String templateid, String fieldid) {
        String retval = null;

        String[] projection = {PRELOAD_VALUE};

        String selection = "" + PRELOAD_ISACTIVE + " = 1 AND " + PRELOAD_ENTITYID + " = ?"
                + " AND " + PRELOAD_TEMPLATEID + " = ? AND " + PRELOAD_FIELDID + " = ?";
        String[] selectionArgs = {String.valueOf(entityid), String.valueOf(templateid), String.valueOf(fieldid)};

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PRELOAD_DB, // The table to query
                projection,   // The columns to return
                selection,    // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null,       // don't group the rows
                null,       // don't filter by row groups
                null);      // The sort order


        if (cursor.getCount() > 0) {
            ArrayList<clsPreload> results = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.isNull(cursor.getColumnIndex(PRELOAD_VALUE))) {
                    retval = cursor.getString(cursor.getColumnIndex(PRELOAD_VALUE));
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
            return retval;
        }
        return retval;
    }

    /**
     * Matches on ID alone, so inactive and expired rows count too.
     */
    private boolean Exists(String id) {

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {PRELOAD_ID};

        String selection = "" + PRELOAD_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PRELOAD_DB, // The table to query
                projection,   // The columns to return
                selection,    // The columns for the WHERE clause
                selectionArgs, // The values for the WHERE clause
                null,       // don't group the rows
                null,       // don't filter by row groups
                null);      // The sort order


        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        else {
            cursor.close();
            return true;
        }

    }

    /**
     * Upsert keyed on ID; an existing ID goes to UpdateRecord, which leaves EntityID and FieldID
     * as stored.
     */
    public void Insert(clsPreload preload) {
        if (Exists(preload.ID))
            UpdateRecord(preload);
        else
            InsertRecord(preload);
    }

    /**
     * Runs the same delete on the writable handle.
     */
    public void DeleteExpired() {
        DeleteExpired(getWritableDatabase());
    }

    private void DeleteExpired(SQLiteDatabase db) {
        // now is the current time in milliseconds since the epoch. Rows whose DTTo is strictly
        // earlier are removed, and a row with DTTo equal to now stays. Rows with no DTTo are kept,
        // because a comparison with null is not true in SQL.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTime().getTime();
        db.execSQL("DELETE FROM " + PRELOAD_DB +
                " WHERE " + PRELOAD_TO + " < " + now);
    }

    /**
     * Rewrites the value, window, active flag and template of every row with this ID; the six
     * placeholders must stay in the same order as the bind indexes, with the ID last. Android's
     * bindString rejects null, so FieldValue and TemplateID must be set.
     */
    private void UpdateRecord(clsPreload preload) {
        SQLiteDatabase db;

        db = getWritableDatabase();
        Log.v(LogEntry, "PreLoad Data Inserted");

        String sql = "UPDATE " + PRELOAD_DB + " SET " +
                PRELOAD_VALUE + "=? ," +
                PRELOAD_FROM + "=? ," +
                PRELOAD_TO + "=? ," +
                PRELOAD_ISACTIVE + "=? ," +
                PRELOAD_TEMPLATEID + "=?  " +
                "WHERE " + PRELOAD_ID + "=?";




        SQLiteStatement statement = db.compileStatement(sql);

        statement.clearBindings();

        statement.bindString(1, preload.FieldValue);
        statement.bindLong(2, preload.FromDT);
        statement.bindLong(3, preload.ToDT);
        // The flag is bound as the double 1 or 0; SQLite treats 1.0 as equal to 1, so the Active =
        // 1 filters still match.
        statement.bindDouble(4, (preload.IsActive ? 1 : 0));
        statement.bindString(5, preload.TemplateID);
        statement.bindString(6, String.valueOf(preload.ID));


        statement.executeInsert();
        statement.close();

    }

    /**
     * Writes all eight columns. ID, TemplateID, EntityID, FieldID and FieldValue go through
     * bindString, which rejects null, so each must be set.
     */
    private void InsertRecord(clsPreload preload) {
        SQLiteDatabase db;

        db = getWritableDatabase();
        Log.v(LogEntry, "PreLoad Data Inserted");

        String sql = "INSERT INTO " + PRELOAD_DB + "( " + PRELOAD_ID + ", " + PRELOAD_TEMPLATEID + ", " + PRELOAD_ENTITYID + ", " + PRELOAD_FIELDID + ", "
                + PRELOAD_VALUE + ", " + PRELOAD_FROM + ", " + PRELOAD_TO + ", " + PRELOAD_ISACTIVE + "  ) VALUES " +
                "( ?, ?, ?, ?, ?, ?, ?, ? );";

        SQLiteStatement statement = db.compileStatement(sql);

        statement.clearBindings();

        statement.bindString(1, preload.ID);
        statement.bindString(2, preload.TemplateID);
        statement.bindString(3, preload.EntityID);
        statement.bindString(4, preload.FieldID);
        statement.bindString(5, preload.FieldValue);
        statement.bindLong(6, preload.FromDT);
        statement.bindLong(7, preload.ToDT);
        statement.bindDouble(8, (preload.IsActive ? 1 : 0));
        statement.executeInsert();
        statement.close();
    }

    /**
     * Reads the cursor's current row by column name; IsActive is true only when the stored flag
     * reads as exactly 1.
     */
    private clsPreload GetPreloadFromCursor(Cursor cursor) {
        clsPreload retval = new clsPreload();

        retval.ID = cursor.getString(cursor.getColumnIndex(PRELOAD_ID));
        retval.EntityID = cursor.getString(cursor.getColumnIndex(PRELOAD_ENTITYID));
        retval.FieldID = cursor.getString(cursor.getColumnIndex(PRELOAD_FIELDID));
        retval.TemplateID = cursor.getString(cursor.getColumnIndex(PRELOAD_TEMPLATEID));
        retval.FieldValue = cursor.getString(cursor.getColumnIndex(PRELOAD_VALUE));
        retval.FromDT = cursor.getLong(cursor.getColumnIndex(PRELOAD_FROM));
        retval.ToDT = cursor.getLong(cursor.getColumnIndex(PRELOAD_TO));
        retval.IsActive = cursor.getInt(cursor.getColumnIndex(PRELOAD_ISACTIVE)) == 1 ? true : false;
        return retval;
    }
}
