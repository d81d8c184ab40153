package com.calravo.mobiledatasuite;

/**
 * Keys used by RegistrationIntentService for the shared preferences
 * and the registration broadcast.
 */
public class QuickstartPreferences {

    /**
     * Set true only after both the server send and the topic subscribe succeed.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Broadcast after every registration attempt, whether it succeeded or failed.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
