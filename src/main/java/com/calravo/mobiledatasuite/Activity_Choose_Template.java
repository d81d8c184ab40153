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
 * Ad-hoc capture for one company: lists its templates that allow ad-hoc use. A tapped template
 * shows its records not yet uploaded; "New" starts a blank capture, a tapped record reopens it and
 * a long-pressed record opens its question list to edit one answer.
 */
public class Activity_Choose_Template extends AppCompatActivity {
    public static final int REQUEST_CODE_A = 1;
    String CompanyID = "";
    String CompanyName = "";
    clsTemplateHeader SelectedTemplate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_capture);
        CommonActivityItems.SetOrientation(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("companyid") == null) {
            return;
        }
        CompanyID = extras.getString("companyid");
        if (extras.getString("companyname") != null) CompanyName = extras.getString("companyname");
        ListTemplates();
    }

    public void ListTemplates() {
        ((TextView) findViewById(R.id.lblCaptureDataIndependantTitle1)).setText(CompanyName);
        ((TextView) findViewById(R.id.textView2_1)).setText("Tap a template");
        findViewById(R.id.btnCaptureDataIndependantNew1).setVisibility(View.INVISIBLE);

        DB_Templates db = new DB_Templates(this);
        TemplateAdapter adapter = new TemplateAdapter(this, db.GetTemplateHeaderByAdhocList(CompanyID), R.layout.layout_companylist);
        db.close();

        final ListView listView = (ListView) findViewById(R.id.lvUnUploadedData1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectedTemplate = (clsTemplateHeader) listView.getItemAtPosition(position);
                ListRecords();
            }
        });
    }

    /**
     * Same choice as the task route's capture dialog: "New", or one of the records of this
     * template and company that are not yet uploaded.
     */
    public void ListRecords() {
        ((TextView) findViewById(R.id.lblCaptureDataIndependantTitle1)).setText(SelectedTemplate.GetName());
        ((TextView) findViewById(R.id.textView2_1)).setText("Tap New, or a record to continue it");
        Button btnNew = (Button) findViewById(R.id.btnCaptureDataIndependantNew1);
        btnNew.setVisibility(View.VISIBLE);
        btnNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartCapture("new", null);
            }
        });

        DB_Data db = new DB_Data(this);
        final DataHeaderAdapter adapter = new DataHeaderAdapter(this, db.GetListOfUnUploadedHeaders(SelectedTemplate.GetID(), CompanyID), R.layout.layoutdata);
        db.close();

        ListView listView = (ListView) findViewById(R.id.lvUnUploadedData1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartCapture("update", ((clsDataHeader) adapter.getItem(position)).GetRecordID());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), Activitychoosequestion.class);
                intent.putExtra("templateid", SelectedTemplate.GetID());
                intent.putExtra("recordid", ((clsDataHeader) adapter.getItem(position)).GetRecordID());
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Ad-hoc records belong to no task, so taskid and actionid are empty; BlankCaptureActivity
     * starts nothing when either is null.
     */
    protected void StartCapture(String saveType, String recordID) {
        Intent intent = new Intent(this, BlankCaptureActivity.class);
        intent.putExtra("templateid", SelectedTemplate.GetID());
        intent.putExtra("templatetype", SelectedTemplate.GetType());
        intent.putExtra("templatename", SelectedTemplate.GetName());
        intent.putExtra("companyid", CompanyID);
        intent.putExtra("subjectid", SelectedTemplate.GetSubjectHeaderID());
        intent.putExtra("taskid", "");
        intent.putExtra("actionid", "");
        intent.putExtra("savetype", saveType);
        if (recordID != null) intent.putExtra("recordid", recordID);
        startActivityForResult(intent, REQUEST_CODE_A);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return can have added or completed a record, so the list is read again.
        if (SelectedTemplate != null) ListRecords();
    }
}
