/*
 * Holds a text rule's allowed characters and from/to characters as strings, all empty at first.
 */
package com.calravo.mobiledatasuite;

public class clsTextRules
{
    public String AllowedChars;
    public String FromChar;
    public String ToChar;

    public clsTextRules()
    {
        this.AllowedChars = "";
        this.FromChar = "";
        this.ToChar = "";
    }
}
