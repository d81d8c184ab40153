package com.calravo.mobiledatasuite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Picks the data subject a record is about, from the company's subjects under SubjectHeaderID,
 * and returns its ID as ENTITYID. "New" creates a subject, which is then listed to be picked.
 */
public class Activity_Choose_DataEntity extends AppCompatActivity {
    public static final int REQUEST_CODE_A = 1;
    String CompanyID = "";
    String SubjectHeaderID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_capture);
        CommonActivityItems.SetOrientation(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            CompanyID = extras.getString("CompanyID");
            // Kept as passed, also when null, for the subject list and for ActivityCreateDataEntity.
            SubjectHeaderID = extras.getString("SubjectHeaderID");
        }

        ((TextView) findViewById(R.id.lblCaptureDataIndependantTitle1)).setText("Choose Subject");
        ((TextView) findViewById(R.id.textView2_1)).setText("Tap a subject, or New to add one");
        Button btnNew = (Button) findViewById(R.id.btnCaptureDataIndependantNew1);
        btnNew.setVisibility(View.VISIBLE);
        btnNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityCreateDataEntity.class);
                intent.putExtra("CompanyID", CompanyID);
                intent.putExtra("SubjectHeaderID", SubjectHeaderID);
                startActivityForResult(intent, REQUEST_CODE_A);
            }
        });
        ListSubjects();
    }

    public void ListSubjects() {
        DB_DataSubjects db = new DB_DataSubjects(this);
        final DataSubjectAdapter adapter = new DataSubjectAdapter(this, db.GetListOfSubjects(CompanyID, SubjectHeaderID), R.layout.layoutdata);
        db.close();

        ListView listView = (ListView) findViewById(R.id.lvUnUploadedData1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("ENTITYID", adapter.getItem(position).GetID());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActivityCreateDataEntity returns no ID, so the new subject is found by listing again.
        if (resultCode == RESULT_OK) ListSubjects();
    }
}
