/*
 * Immutable holder for a person's ID, name, surname, username and password, each read through a
 * method named after the field.
 */
package com.calravo.mobiledatasuite;

public class clsPerson
{
    private String _id;
    private String _name;
    private String _surname;
    private String _username;
    private String _password;

    public String ID() {
        return _id;
    }
    public String Name() {
        return _name;
    }
    public String Surname() {
        return _surname;
    }
    public String Username() {
        return _username;
    }
    public String Password() {
        return _password;
    }


    /**
     * Values are stored as given, with no check for null or empty strings.
     */
    public clsPerson(String sID, String sName, String sSurname, String sUsername, String sPassword)
    {
        _id = sID;
        _name = sName;
        _surname = sSurname;
        _username = sUsername;
        _password = sPassword;
    }
}
