package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The People table seen as the list of users whose data the downloader fetches.
 */
public class DB_Users extends DB_People {

    public DB_Users(Context context) {
        super(context);
    }

    /**
     * Active people as "id,name,surname" entries joined by ':', or "" when there are none.
     */
    public String GetAllUsers() {
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PEOPLE_DB, new String[]{PEOPLE_ID, PEOPLE_NAME, PEOPLE_SURNAME},
                PEOPLE_ISACTIVE + " = ?", new String[]{"1"}, null, null, null);
        while (cursor.moveToNext()) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            sb.append(cursor.getString(0)).append(",").append(cursor.getString(1)).append(",").append(cursor.getString(2));
        }
        cursor.close();
        return sb.toString();
    }
}
