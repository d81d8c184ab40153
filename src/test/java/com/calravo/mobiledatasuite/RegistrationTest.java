package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2 register with a PIN, J3 verify the authorisation, J4 report the app version, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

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
    public void registersWithPinAfterAWrongPin() {
        MainActivity a = TestBackend.openApp();
        TestBackend.enterPin(a, "9999", "Van 7");
        assertEquals("YOUR PIN DID NOT WORK", ((TextView) a.findViewById(R.id.lblPleaseEnterPIN)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnPIN).getVisibility());
        assertEquals("9999", backend.server.received("uriset").get(0).get("pin"));
        assertTrue(backend.server.received("ProfileRegister").isEmpty());

        TestBackend.enterPin(a, "1234", "Van 7");
        Map<String, String> form = backend.server.received("ProfileRegister").get(0);
        assertEquals("1234", form.get("profilepin"));
        assertEquals("Van 7", form.get("friendlyname"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnVerifyAuth).getVisibility());
        DB_Provisioner db = new DB_Provisioner(a);
        assertEquals(DB_Provisioner.RegistrationStatus.AwaitingAuth, db.IsDeviceRegistered());
        assertEquals(backend.server.baseUrl(), db.GetServerURL());
        assertTrue(db.SelectDeviceID().length() > 0);
        db.close();
    }

    @Test
    public void verifyShowsCompaniesOnceAuthorised() {
        MainActivity a = TestBackend.openApp();
        TestBackend.enterPin(a, "1234", "Van 7");
        a.findViewById(R.id.btnVerifyAuth).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnVerifyAuth).getVisibility());

        DB_Provisioner db = new DB_Provisioner(a);
        String deviceId = db.SelectDeviceID();
        backend.server.authorise(deviceId);
        a.findViewById(R.id.btnVerifyAuth).performClick();
        assertEquals(DB_Provisioner.RegistrationStatus.Registered, db.IsDeviceRegistered());
        db.close();
        assertNotNull(a.findViewById(R.id.lvItems));
        assertNull(a.findViewById(R.id.btnVerifyAuth));
        List<Map<String, String>> asked = backend.server.received("ProfileAuthenticated");
        assertEquals(2, asked.size());
        assertEquals(deviceId, asked.get(1).get("Device_ID"));
    }

    @Test
    public void reportsVersionOnceAtStart() {
        TestBackend.registerDevice(backend.server, "1234", "Van 7");
        assertTrue(backend.server.received("deviceVersionUpdate").isEmpty());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Map<String, String>> sent = backend.server.received("deviceVersionUpdate");
        assertEquals(1, sent.size());
        DB_Provisioner db = new DB_Provisioner(a);
        assertEquals(db.SelectDeviceID(), sent.get(0).get("deviceid"));
        db.close();
        assertEquals("1", sent.get(0).get("VersionCode"));
        assertEquals("1.0", sent.get(0).get("VersionName"));
    }
}
