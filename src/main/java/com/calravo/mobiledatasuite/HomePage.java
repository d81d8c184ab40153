package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the background-sync notification: brings the user to MainActivity.
 */
public class HomePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
