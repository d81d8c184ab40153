/*
 * Plain holder that pairs a file's URI path and name with an ID and a record ID.
 */
package com.calravo.mobiledatasuite;

public class clsFiles
{
    public String ID;
    public String RecordID;
    public String UriPath;
    public String FileName;

    public clsFiles()
    {

    }
}
