package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: the server calls nothing in the app makes, run by a caller on a registered device. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private TestBackend backend;
    private MainActivity app;
    private String deviceId;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        app = TestBackend.registerDevice(backend.server, "1234", "Van 7");
        DB_Provisioner db = new DB_Provisioner(app);
        deviceId = db.SelectDeviceID();
        db.close();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void companiesOfTheProfile() {
        DB_Provisioner db = new DB_Provisioner(app);
        new Communicator_Companies(app).SendSynchRequest(db.SelectProfileID(), deviceId);
        db.close();
        DB_Company companies = new DB_Company(app);
        List<String> names = new ArrayList<>();
        for (clsCompanies c : companies.GetCompaniesList()) names.add(c.GetID() + "=" + c.GetName());
        companies.close();
        assertEquals("[C1=Acme Ltd, C2=Beta Corp]", names.toString());
    }

    @Test
    public void lookupsTemplatesAndSubjectsOfACompany() {
        new Communicator_Lookups(app).SendSynchRequest("C2", deviceId);
        new Communicator_Templates(app).SendSynchRequest("C1", deviceId);
        new Communicator_DataSubject(app).SendSynchRequest("C1", deviceId);

        DB_Lookup lookups = new DB_Lookup(app);
        List<String> cities = new ArrayList<>();
        for (clsListObject o : lookups.GetLookupOptionsFilteredOnParent("O-NORTH", "L-CITY")) cities.add(o.GetText());
        assertEquals("L-REGION", lookups.CheckIfLookupHasParent("L-CITY"));
        lookups.close();
        assertEquals("[Leeds, York]", cities.toString());

        DB_Templates templates = new DB_Templates(app);
        assertEquals(3, templates.GetTemplateHeaderList("C1").size());
        List<clsTemplateFields> fields = templates.GetTemplateDetail("T-INSP");
        clsTemplateFields parts = templates.GetTemplateDetail("T-INSP", "F-PARTS");
        templates.close();
        assertEquals(12, fields.size());
        assertEquals("accounting", parts.TextFormat);
        assertEquals("L-PARTS", parts.GetLookupID());

        DB_DataSubjects subjects = new DB_DataSubjects(app);
        List<String> sites = new ArrayList<>();
        for (clsDataSubject s : subjects.GetListOfSubjects("C1", "SH-SITES")) sites.add(s.GetName());
        subjects.close();
        assertEquals("[North gate, South yard]", sites.toString());
    }

    @Test
    public void jsonRegistrationAndPosts() throws Exception {
        new Communicator_ProfileCheck_JSON(app).SendRegistrationRequest("tablet-2", "5678", "Tablet 2");
        Map<String, String> asked = backend.server.received("GetDeviceRegistration").get(0);
        assertEquals("5678", asked.get("profilepin"));
        DB_Provisioner db = new DB_Provisioner(app);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT Profile_ID FROM Profile WHERE Device_ID <> ?", new String[]{deviceId});
        assertTrue(c.moveToFirst());
        assertEquals("18", c.getString(0));
        c.close();
        assertEquals("18", db.SelectProfileID());
        assertNotEquals(deviceId, db.SelectDeviceID());
        db.close();

        new PostJSON(app).SendRequest("{\"note\":\"hello\"}", "api/Notes/Post");
        assertEquals("hello", backend.server.received("Post").get(0).get("note"));

        httpComms comms = new httpComms();
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("deviceid", deviceId));
        form.add(new BasicNameValuePair("GCMKey", "token-1"));
        assertTrue(comms.httpComms(backend.server.baseUrl() + "AndroidHandlers/deviceGCMUpdate.ashx", form));
        assertEquals("success", comms.HTTPResult);
        assertEquals("token-1", backend.server.received("deviceGCMUpdate").get(0).get("GCMKey"));
    }
}
