package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Sign-in screen; on success it records the signed-in user and closes itself.
 */
public class activity_SignIn extends AppCompatActivity {


    /**
     * Settings values 0 to 3 select portrait, landscape, reverse portrait and reverse landscape;
     * any other value leaves the orientation unchanged. The settings handle is closed afterwards.
     */
    protected void SetOrientation() {
        DB_Settings settings = new DB_Settings(this);
        int orient = settings.GetOrientation();
        switch (orient) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        settings.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        SetOrientation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__sign_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With wrong credentials nothing happens and the screen stays open.
     */
    public void btnSignIn(View view){
        /*
        Validate the entered credentials and,
        if successful, record the sign in and close this screen
         */
        Context cx = this;
        EditText username = (EditText)findViewById(R.id.txbUsername);
        EditText password = (EditText)findViewById(R.id.txbPassword);
        DB_People peep = new DB_People(cx);

        // Call the peeps DB
        SignInResult result = peep.CheckUserNameAndPassword(username.getText().toString(),password.getText().toString());
        // Closed before the result is checked, so the people database is released on both
        // outcomes.
        peep.close();

        if (result.IsSuccessfull()) {
            DB_SignIn DBsignin = new DB_SignIn(cx);
            DBsignin.SetUserSignIn(result.UserID());
            DBsignin.close();
            finish();
        }
    }
}
