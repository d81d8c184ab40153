package com.calravo.mobiledatasuite;

/**
 * Public record of an image item with its id, creation date, field id and record id, all set by
 * the constructor.
 */
public class clsDropDownImageObject {
    public String ID;
    public String CreatedOn;
    public String ImageItem;
    public String FID;
    public String RID;

    public clsDropDownImageObject(String id, String dateadded, String item, String fieldid, String recordid) {
        ID = id;
        CreatedOn = dateadded;
        ImageItem = item;
        FID = fieldid;
        RID = recordid;
    }
}
