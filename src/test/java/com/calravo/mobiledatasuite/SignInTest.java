package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 open the app on a new device; J5 sign in with the server's people, a wrong password, and sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newDeviceOpensOnThePinScreen() {
        MainActivity a = TestBackend.openApp();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txbPIN).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txbFriendlyName).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnVerifyAuth).getVisibility());
        assertTrue(a.getDatabasePath(a.getString(R.string.DBName)).exists());
        DB_Provisioner db = new DB_Provisioner(a);
        assertEquals(DB_Provisioner.RegistrationStatus.NotRegistered, db.IsDeviceRegistered());
        db.close();
    }

    @Test
    public void signInWithAWrongPasswordStaysThenSignsInAndOut() throws Exception {
        MainActivity main = TestBackend.registerAndSync(backend.server); // the profile's people come with the sync
        main.findViewById(R.id.btnMainSettings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CheckBox) settings.findViewById(R.id.cbSignInRequired)).setChecked(true);
        settings.findViewById(R.id.btnSaveSettings).performClick();

        MainActivity again = TestBackend.openApp();
        activity_SignIn signIn = openSignIn(again);
        signIn(signIn, "anna", "wrong");
        assertFalse(signIn.isFinishing());
        signIn(signIn, "anna", "pass1");
        assertTrue(signIn.isFinishing());
        DB_SignIn db = new DB_SignIn(again);
        assertTrue(db.CheckIfUserSignedIn());
        assertEquals("1", db.GetUserSignInID());

        again.findViewById(R.id.btnMainSignIn).performClick(); // signs the user out and asks again
        assertFalse(db.CheckIfUserSignedIn());
        db.close();
        openSignIn(again);
    }

    private static activity_SignIn openSignIn(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_SignIn.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        return Robolectric.buildActivity(activity_SignIn.class, next).setup().get();
    }

    private static void signIn(activity_SignIn a, String user, String password) {
        ((EditText) a.findViewById(R.id.txbUsername)).setText(user);
        ((EditText) a.findViewById(R.id.txbPassword)).setText(password);
        a.findViewById(R.id.btnSignIn).performClick();
    }
}
