package com.calravo.mobiledatasuite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers of DB_Data as the header upload sees them, keyed by their SQLite rowid.
 */
public class DB_DataHeader extends DB_Data {

    public DB_DataHeader(Context context) {
        super(context);
    }

    /**
     * Rowids of the complete, active headers not yet fully uploaded, each once.
     */
    public List<Integer> GetListOfHeaderIDs(){
        ArrayList<Integer> ids = new ArrayList<>();
        for (clsDataHeader header : GetListOfUnUploadedHeaders()) {
            Cursor curs = getReadableDatabase().rawQuery("SELECT rowid FROM "+DB_Header+" WHERE "+DB_Header_RecordID+" = ?", new String[]{header.GetRecordID()});
            if (curs.moveToFirst() && !ids.contains(curs.getInt(0))) {
                ids.add(curs.getInt(0));
            }
            curs.close();
        }
        return ids;
    }

    public DataHeader GetHeaderByID(Integer id){
        String[] columns = {DB_Header_RecordID, DB_Header_CreatedOn, DB_Header_TEMPLATEID, DB_Header_COMPANYID, DB_Header_DSID, DB_Header_TASK_ID, DB_Header_ACTION_ID, DB_Header_CreatedBy};
        Cursor curs = getReadableDatabase().query(DB_Header, columns, "rowid = ?", new String[]{String.valueOf(id)}, null, null, null);
        DataHeader header = null;
        if (curs.moveToFirst()) {
            header = new DataHeader(curs.getString(0), curs.getString(1), curs.getString(2), curs.getString(3), curs.getString(4), curs.getString(5), curs.getString(6), curs.getString(7));
        }
        curs.close();
        return header;
    }

    /**
     * UploadStatus 2: fully uploaded, no longer listed for upload.
     */
    public void MarkHeaderAsCompleted(Integer id){
        MarkItemUploadingStatus(GetHeaderByID(id).GetID(), 2);
    }

    /**
     * UploadStatus 1: complete but not uploaded yet, so the next upload tries it again.
     */
    public void MarkHeaderAsPending(Integer id){
        MarkItemUploadingStatus(GetHeaderByID(id).GetID(), 1);
    }
}
