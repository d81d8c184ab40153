package com.calravo.mobiledatasuite;

/**
 * Result of a sign-in check: whether it succeeded and the People id of the user ("" on failure).
 */
public class SignInResult {
    private final boolean _success;
    private final String _userId;

    public SignInResult(boolean success, String userId){
        _success = success;
        _userId = userId;
    }
    public boolean IsSuccessfull(){
        return _success;
    }
    public String UserID(){
        return _userId;
    }
}
