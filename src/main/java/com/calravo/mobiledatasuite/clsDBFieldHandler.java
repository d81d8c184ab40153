package com.calravo.mobiledatasuite;

/**
 * Class for all required Database Functionality
 */
public class clsDBFieldHandler {
    public String FieldName;
    public String Table;
    public String Type;
    public Integer Version;
    public eDBFunc dbFunc;
    public enum eDBFunc
    {
        ADD,
        DROP
    }

    public clsDBFieldHandler(String fieldName,String table,String type, eDBFunc f, Integer ver) {
        FieldName = fieldName;
        Table = table;
        Type = type;
        dbFunc = f;
        Version = ver;
    }

    /**
     * Builds an ALTER TABLE ADD statement, e.g. table "t", field "f", type "varchar" gives "ALTER
     * TABLE t ADD f varchar". DROP yields an empty string. Names go in as given, unquoted.
     */
    public String GenerateScript(){
        if (dbFunc == eDBFunc.ADD) {
            //Add the field to the table
            return "ALTER TABLE " + Table + " ADD " + FieldName + " " + Type;
        } else {

            // this is not implemented yet
            return "";
        }
    }

}
