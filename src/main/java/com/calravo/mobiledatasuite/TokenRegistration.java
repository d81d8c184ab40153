/*
 * Holds two public string key constants, read by name elsewhere in the app.
 */
package com.calravo.mobiledatasuite;

public class TokenRegistration {

   public static String SENT_TOKEN_TO_SERVER = "__sent_token_to_server__";
    public static String REGISTRATION_COMPLETE = "__token_registration_complete__";

}
