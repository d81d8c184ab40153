package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the settings screen from the company screen's Settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.btnMainSettings).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, i).setup().get();
    }

    @Test
    public void changesSettingsAndReadsThemBack() {
        MainActivity main = TestBackend.registerDevice(backend.server, "1234", "Van 7");
        SettingActivity s = openSettings(main);
        assertEquals(backend.server.baseUrl(), ((EditText) s.findViewById(R.id.etServerURL)).getText().toString());
        assertEquals(R.id.rbCommsBoth, ((RadioGroup) s.findViewById(R.id.rgCommsMethod)).getCheckedRadioButtonId());

        ((Spinner) s.findViewById(R.id.spOrientation)).setSelection(1);
        ((RadioGroup) s.findViewById(R.id.rgCommsMethod)).check(R.id.rbCommsWifi);
        ((CheckBox) s.findViewById(R.id.cbAutoSync)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.cbKeepHistory)).setChecked(false);
        ((CheckBox) s.findViewById(R.id.cbSignInRequired)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.cbRecordGPS)).setChecked(true);
        ((EditText) s.findViewById(R.id.etServerURL)).setText("http://127.0.0.1:9/");
        s.findViewById(R.id.btnSaveSettings).performClick();
        assertTrue(s.isFinishing());

        DB_Settings db = new DB_Settings(main);
        assertEquals(1, (int) db.GetCommunicationMethod());
        assertEquals(1, (int) db.GetAutoSynchState());
        db.close();

        SettingActivity again = openSettings(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spOrientation)).getSelectedItemPosition());
        assertEquals(R.id.rbCommsWifi, ((RadioGroup) again.findViewById(R.id.rgCommsMethod)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) again.findViewById(R.id.cbAutoSync)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbKeepHistory)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbSignInRequired)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbRecordGPS)).isChecked());
        assertEquals("http://127.0.0.1:9/", ((EditText) again.findViewById(R.id.etServerURL)).getText().toString());

        // The harmless mistake: the address is cleared; the app reads its default address instead.
        ((EditText) again.findViewById(R.id.etServerURL)).setText("");
        again.findViewById(R.id.btnSaveSettings).performClick();
        SettingActivity third = openSettings(main);
        assertEquals(backend.server.baseUrl(), ((EditText) third.findViewById(R.id.etServerURL)).getText().toString());

        third.findViewById(R.id.btnAutoUpdate).performClick();
        assertEquals(AutoUpdate.class.getName(), shadowOf(third).getNextStartedService().getComponent().getClassName());
    }
}
