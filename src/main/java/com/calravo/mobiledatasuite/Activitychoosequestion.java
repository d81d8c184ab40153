/*
 * Lists the questions of one template for one record and opens a capture screen for the chosen
 * question. onCreate reads the template and record IDs from the intent extras and, only when both
 * are present, calls ListQuestions. ListQuestions loads the template fields into a list and
 * attaches a click handler. The handler copies the clicked field's attributes into intent extras
 * and starts either the general capture form or the accounting capture form, depending on the
 * field's type and text format.
 */
package com.calravo.mobiledatasuite;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

 public class Activitychoosequestion extends AppCompatActivity {
     /**
      * Request code used for both capture forms started below.
      */
     public static final int REQUEST_CODE_A = 1;
     public static final int REQUEST_CODE_B = 2;
     /**
      * These fields hold the IDs only after onCreate has found them in the extras; otherwise they
      * stay empty strings.
      */
     String TemplateID = "";
     String RecordID = "";

     /**
      * Same orientation mapping as the sync screen: stored codes 0 to 3 choose portrait,
      * landscape, reverse portrait or reverse landscape, and other codes change nothing.
      */
     protected void SetOrientation(){
         DB_Settings mySettings = new DB_Settings(this);
         int Orientation = mySettings.GetOrientation();
         switch(Orientation){
             case 0: //Portrait
                 this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                 break;
             case 1: //Landscape
                 this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                 break;
             case 2:
                 this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                 break;
             case 3:
                 this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                 break;
         }
         mySettings.close();
     }
     @Override
     protected void onCreate(Bundle savedInstanceState) {

         // Installs the custom crash handler only when the default handler is not already one, so
         // opening this screen repeatedly does not replace an installed instance.
         if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
             Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
         }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activitychoosequestion);
        SetOrientation();
        // These locals shadow the fields. Values are copied into the fields only after their null
        // checks pass.
        String TemplateID = "";
        String RecordID = "";


        // Selected Template
        Bundle extras = getIntent().getExtras();
        // Without extras the screen stays on its empty layout with no list.
        if(extras == null) {
              return ;
        } else {
            TemplateID = extras.getString("templateid");
            if (TemplateID != null) {
                this.TemplateID = TemplateID;
                RecordID = extras.getString("recordid");
                // The list is built only when both templateid and recordid are present; a template
                // without a record leaves the list empty.
                if (RecordID != null){
                    this.RecordID = RecordID;
                    ListQuestions(this.TemplateID,this.RecordID);
                }

            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activitychoosequestion, menu);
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
            // Selecting the settings item is consumed here without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void ListQuestions( String tID , String rID){
        DB_Templates connDB = new DB_Templates(this);
        final ArrayList<clsTemplateFields> arrTF = connDB.GetTemplateDetail(tID.toString());
        connDB.close();
        final QuestionaireAdapter listAdapter = new QuestionaireAdapter(this, arrTF, R.layout.layout_companylist);


        final ListView listView = (ListView) findViewById(R.id.questionairelist);
        listView.setAdapter(listAdapter);

        // The listener captures tID and rID, so every question opened from this list uses the IDs
        // given when the list was built.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                clsTemplateFields selFld = (clsTemplateFields) listView.getItemAtPosition(position);
                // Only a type-4 field whose text format is accounting, ignoring case, goes to the
                // accounting form. For example, a type-4 field formatted as currency, or a field
                // of any other type, opens the general form.
                if (selFld.GetType() != 4 || !selFld.TextFormat.toLowerCase().equals("accounting")){
                    Intent intent = new Intent(view.getContext(), ActivityCaptureForm.class);
                    intent.putExtra("RecordID", rID);
                    intent.putExtra("FieldID", selFld.GetID());
                    intent.putExtra("DISPLAYTEXT", selFld.GetName());
                    intent.putExtra("ISMANDATORY", selFld.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", selFld.GetHasNotesB());
                    intent.putExtra("TYPE", selFld.GetType());
                    intent.putExtra("FIELDSIZE", selFld.GetFieldSize());
                    intent.putExtra("HEADERID", tID);
                    intent.putExtra("LOOKUPID", selFld.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", selFld.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", selFld.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", selFld.GetNumericQuestion());
                    // ISNEW is true on both paths from this list.
                    intent.putExtra("ISNEW", true);
                    startActivityForResult(intent, REQUEST_CODE_A);
                }
                else {
                    //AccountingCustom
                    Intent intent = new Intent(view.getContext(), ActivityCaptureFormAccounting.class);
                    intent.putExtra("RecordID", rID);
                    intent.putExtra("FieldID", selFld.GetID());
                    intent.putExtra("DISPLAYTEXT", selFld.GetName());
                    intent.putExtra("ISMANDATORY", selFld.GetIsMandatoryB());
                    intent.putExtra("HASNOTES", selFld.GetHasNotesB());
                    intent.putExtra("TYPE", selFld.GetType());
                    intent.putExtra("FIELDSIZE", selFld.GetFieldSize());
                    intent.putExtra("HEADERID", tID);
                    intent.putExtra("LOOKUPID", selFld.GetLookupID());
                    intent.putExtra("ALLOWMULTIPLE", selFld.GetAllowMultiple());
                    intent.putExtra("ALLOWNUMERICANSWER", selFld.GetAllowNumericQuestion());
                    intent.putExtra("NUMERICQUESTION", selFld.GetNumericQuestion());
                    intent.putExtra("ISNEW", true);
                    startActivityForResult(intent, REQUEST_CODE_A);
                }
            }
        });
    }

}
