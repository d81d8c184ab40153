package com.calravo.mobiledatasuite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

/**
 * Device settings, each shown as stored and written back on Save, plus the maintenance actions:
 * log export, database restore from Downloads and the app update.
 */
public class SettingActivity extends AppCompatActivity {

    clsDeviceGroupSetup DeviceGroupSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CommonActivityItems.SetOrientation(this);

        DB_Settings settings = new DB_Settings(this);
        // Spinner positions are the stored orientation values 0 to 3.
        ((Spinner) findViewById(R.id.spOrientation)).setSelection(settings.GetOrientation());
        switch (settings.GetCommunicationMethod()) {
            case 1: ((RadioGroup) findViewById(R.id.rgCommsMethod)).check(R.id.rbCommsWifi); break;
            case 2: ((RadioGroup) findViewById(R.id.rgCommsMethod)).check(R.id.rbCommsMobile); break;
            default: ((RadioGroup) findViewById(R.id.rgCommsMethod)).check(R.id.rbCommsBoth); break;
        }
        ((CheckBox) findViewById(R.id.cbAutoSync)).setChecked(settings.GetAutoSynchState() == 1);
        ((CheckBox) findViewById(R.id.cbKeepHistory)).setChecked(settings.GetKeepHistoryState() == 1);
        settings.close();

        // As MainActivity.SignInCheck: the sign-in table and its row exist before they are read.
        DB_SignIn signIn = new DB_SignIn(this);
        signIn.Create();
        if (!signIn.IsSignInPopulated()) signIn.CreateEmptyDataSet();
        ((CheckBox) findViewById(R.id.cbSignInRequired)).setChecked(signIn.CheckIfSignInRequired());
        signIn.close();

        DB_DeviceGroupSetup groupSetup = new DB_DeviceGroupSetup(this);
        DeviceGroupSetup = groupSetup.GetData();
        groupSetup.close();
        ((CheckBox) findViewById(R.id.cbRecordGPS)).setChecked(DeviceGroupSetup.RecordGPS);

        DB_Provisioner provisioner = new DB_Provisioner(this);
        ((EditText) findViewById(R.id.etServerURL)).setText(provisioner.GetServerURL());
        provisioner.close();
    }

    public void OnSaveSettingsClick(View v) {
        DB_Settings settings = new DB_Settings(this);
        settings.UpdateOrientation(((Spinner) findViewById(R.id.spOrientation)).getSelectedItemPosition());
        int comms = ((RadioGroup) findViewById(R.id.rgCommsMethod)).getCheckedRadioButtonId();
        settings.UpdateSettings(comms == R.id.rbCommsWifi ? 1 : comms == R.id.rbCommsMobile ? 2 : 3);
        settings.UpdateAutoSynch(((CheckBox) findViewById(R.id.cbAutoSync)).isChecked() ? 1 : 0);
        settings.UpdateKeepHistory(((CheckBox) findViewById(R.id.cbKeepHistory)).isChecked() ? 1 : 0);
        settings.close();

        DB_SignIn signIn = new DB_SignIn(this);
        signIn.UpdateSignInRequirement(((CheckBox) findViewById(R.id.cbSignInRequired)).isChecked());
        signIn.close();

        DB_DeviceGroupSetup groupSetup = new DB_DeviceGroupSetup(this);
        groupSetup.SaveData(((CheckBox) findViewById(R.id.cbRecordGPS)).isChecked(),
                DeviceGroupSetup.MinGPSTimeBetweenIntervals, DeviceGroupSetup.MinGPSDistanceBetweenIntervals);
        groupSetup.close();

        // An empty address is stored as typed; GetServerURL answers the default for it.
        DB_Provisioner provisioner = new DB_Provisioner(this);
        provisioner.UpdateServerURL(((EditText) findViewById(R.id.etServerURL)).getText().toString());
        provisioner.close();

        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void OnExtractLogsClick(View v) {
        File logFile = new ExtractLogs().extractLogToFileAndWeb(this);
        Toast.makeText(this, "Log written to " + logFile.getPath(), Toast.LENGTH_LONG).show();
    }

    /**
     * Overwrites the app database with contentbackup.db from Downloads, when that file exists.
     */
    public void OnRestoreDatabaseClick(View v) {
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "contentbackup.db");
        try {
            new DatabaseRestorer(this).createDataBase();
            Toast.makeText(this, backup.exists() ? "Database restore finished"
                    : "No backup to restore: " + backup.getPath() + " not found", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "Database restore failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void OnAutoUpdateClick(View v) {
        startService(new Intent(this, AutoUpdate.class));
    }
}
