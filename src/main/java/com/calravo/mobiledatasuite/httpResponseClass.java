/*
 * Carries a success flag and the JSON text of a reply. The one-argument constructor marks success,
 * the no-arg one marks failure with an empty message, and the two-argument one takes both values.
 */
package com.calravo.mobiledatasuite;

public class httpResponseClass {
    public boolean Success;
    public String JsonMessage;

    //<editor-fold desc="*** Constructor ***">
    public httpResponseClass() {
        Success = false;
        JsonMessage = "";
    }

    public httpResponseClass(String JsonMessage) {
        Success = true;
        this.JsonMessage = JsonMessage;
    }

    public httpResponseClass(String JsonMessage,boolean Success) {
        this.Success = Success;
        this.JsonMessage = JsonMessage;
    }
    //</editor-fold>
}
