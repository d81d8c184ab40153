/*
 * Pairs a history text with its creation time string, both held in public fields.
 */
package com.calravo.mobiledatasuite;

public class clsDataHistory {
    public String Text;
    public String CreatedOn;

    public clsDataHistory(String text, String createdOn) {
        Text = text;
        CreatedOn = createdOn;
    }
}
