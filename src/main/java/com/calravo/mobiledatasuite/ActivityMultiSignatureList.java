/*
 * Lists the signatures already captured for one record and field, and lets the user add more by
 * starting SignActivity. onCreate reads the field settings through the class's own bundle helpers.
 * When there is a display text, CreateList builds the question view, the Add button, the list of
 * saved answers and the Back/Exit/Next row. Each return from SignActivity reloads the answers for
 * rid and fid and puts a new adapter on the list, so it shows whatever is stored at that moment.
 * Next, Back, Exit and the questionnaire icon end the screen with RESULT_OK, -99, -55 and -66, and
 * none of them writes data.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class ActivityMultiSignatureList extends AppCompatActivity {
    /**
     * MultipleImageAnswerList is emptied by the Exit and questionnaire buttons just before the
     * screen finishes.
     */
    final
    ArrayList<clsListObject> MultipleAnswerList = new ArrayList<clsListObject>();
    final
    ArrayList<clsImageListObject> MultipleImageAnswerList = new ArrayList<clsImageListObject>();
    /**
     * Null until CreateList runs, so onActivityResult checks it before rebuilding the list.
     */
    ListView tv;        //list of captured signatures
    /**
     * Starts true and is replaced by the ISMANDATORY extra. If there are no extras it stays true,
     * and the back key is then blocked.
     */
    boolean IsMandatory = true;
    String
            SelectedValue = "";
    ImageView mImageView;
    boolean PhotoOptionsEnabled = false;
    boolean tisnumeric = false;
    /**
     * Request code used when SignActivity is started. onActivityResult checks neither this code
     * nor the result code, so every return reloads the list.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Bitmap Img;
    /**
     * Set in onCreate to a random UUID plus ".jpg", so each creation of the screen gets a new
     * name.
     */
    private String ThisFileName = "";
     ImageView imxview;
    /**
     * Writes a verbose log entry under the "Data Capture" tag.
     */
    private void Log(String message){
        Log.v("Data Capture",message);
    }

    //Search bundle and return any parameter values;
    private Boolean GetBooleanValueFromKey(Bundle extras, String key) {
        // Returns false when the key is missing and logs the missing key. A present key is read
        // with getBoolean, which defaults to false.
        Boolean res= false;
        if (extras.containsKey(key)) {
            res = extras.getBoolean(key,false);
        }
        else {
            Log(key+" not found");
        }
        return res;
    }

    private String GetStrValueFromKey(Bundle extras, String key) {
        // Returns "" when the key is missing. A key that is present but holds null or a value that
        // is not a String makes Bundle.getString return null, and the caller checks for that null.
        String res= "";
        if (extras.containsKey(key)) {
            res = extras.getString(key);
        }
        else {
            Log(key+" not found");
        }
        return res;
    }

    private Integer GetIntValueFromKey(Bundle extras, String key) {
        // Returns 0 when the key is missing and logs it. A present key is read with getInt, which
        // defaults to 0.
        Integer res= 0;
        if (extras.containsKey(key)) {
            res = extras.getInt(key,0);
        }
        else {
            Log(key+" not found");
        }
        return res;
    }
    /**
     * Set from the extras in onCreate. rid and fid pick the stored answers to list and are passed
     * on to SignActivity. TemplateId decides whether Back is shown.
     */
    String rid = "";
    String fid = "";
    String TemplateId = "";

    protected void SetOrientation()
    {
        DB_Settings settingsPrefs = new DB_Settings(this);
        int a = settingsPrefs.GetOrientation();
        switch (a) {
            case 0:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        settingsPrefs.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThisFileName = UUID.randomUUID().toString() + ".jpg";
        imxview = new ImageView(this);


        setContentView(R.layout.activity_activity_capture_form);
        SetOrientation();
        Bundle extras = getIntent().getExtras();
        // With no extras, tv stays null and IsMandatory stays true, so the back key only shows the
        // mandatory toast.
        if (extras == null) {
            return;
        }

        rid = GetStrValueFromKey(extras,"RecordID");
        fid = GetStrValueFromKey(extras,"FieldID");
        TemplateId = GetStrValueFromKey(extras,"TemplateID");
        String vDisplayText = GetStrValueFromKey(extras,"DISPLAYTEXT");
        Boolean vMandatory = GetBooleanValueFromKey(extras,"ISMANDATORY");
        IsMandatory = vMandatory;
        Boolean vHasNotes = GetBooleanValueFromKey(extras,"HASNOTES");
        // TYPE, HEADERID and TEXTRULES are read only so that a missing key gets logged. Their
        // values are thrown away.
        GetIntValueFromKey(extras,"TYPE");
        Integer vFieldSize = GetIntValueFromKey(extras,"FIELDSIZE");
        GetStrValueFromKey(extras,"HEADERID");
        String vLookupID = GetStrValueFromKey(extras,"LOOKUPID");
        Boolean IsNew = GetBooleanValueFromKey(extras,"ISNEW");
        int ALLOWMULTIPLE = GetIntValueFromKey(extras,"ALLOWMULTIPLE");
        int ALLOWNUMERICANSWER = GetIntValueFromKey(extras,"ALLOWNUMERICANSWER");
        // Only the value 1 turns numeric answers on. Any other value, including a missing key read
        // as 0, leaves them off.
        boolean bALLOWNUMERICANSWER = ALLOWNUMERICANSWER ==1;

        String vNUMERICQUESTION = GetStrValueFromKey(extras,"NUMERICQUESTION");
        GetStrValueFromKey(extras,"TEXTRULES");
        if (vDisplayText != null) {
            TextView txtDisp = (TextView) findViewById(R.id.lblCaptureFieldDisplayName);
            txtDisp.setText(vDisplayText);

            // An empty string is passed as the header ID, so SignActivity later receives "" for
            // both TemplateID and HEADERID.
            CreateList(vFieldSize,vHasNotes,vMandatory,vLookupID,"",IsNew,ALLOWMULTIPLE,vDisplayText, bALLOWNUMERICANSWER,vNUMERICQUESTION );
        }
    }


    @Override
    public void onBackPressed() {
        //Work out what options are available

         if (!IsMandatory && !tisnumeric) {
            //just close
            finish();
            return;
        }


        if (IsMandatory || tisnumeric) {
            Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
            return;
        }

    }

    enum edatetype
    {
        date,time,datetime
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Signature","Activity Result");
        DB_Data db= new DB_Data(this);
        ArrayList<clsListObject> LoadedItems= db.GetListOfAnswers(rid, fid);
        for (clsListObject lst:LoadedItems)
        {
            Log.v("Item", "Loaded: " + lst.GetText());
        }

        db.close();

        // tv is null when CreateList never ran, for example when there were no extras. In that
        // case only the log runs.
        if (tv != null) {
            Log.v("Signature","Rebuild list");
            DataAdapter_SingleList adapter = new DataAdapter_SingleList(this, LoadedItems, R.layout.layoutdata);
            tv.setAdapter(adapter);
        }

    }




    /**
     * Inflates the form's menu and returns true so it is shown. Selecting an item is left to the
     * default handling below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_capture_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds a transparent list-icon button. It empties the image answer list, then ends the screen
     * with -66.
     */
    public void AddQuestionaireButton(RelativeLayout lp){
        RelativeLayout.LayoutParams rp= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_LEFT);
        ImageButton newButton = new ImageButton(this);
        newButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);


        //add the desired icon
        newButton.setImageResource(R.drawable.ic_list);

        lp.addView(newButton,rp);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();

                setResult(-66, i);
                MultipleImageAnswerList.clear();
                finish();
            }
        });
    }

    /**
     * Adds a red Exit button, centred. It empties the image answer list, then ends the screen with
     * -55.
     */
    public void AddExitButton(RelativeLayout lp){
        RelativeLayout.LayoutParams rp= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button newButton = new Button(this);

        newButton.setBackgroundColor(Color.RED);
        newButton.setText("Exit");
        lp.addView(newButton,rp);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();

                setResult(-55, i);
                MultipleImageAnswerList.clear();
                finish();
            }
        });
    }

    /**
     * Adds a green Add button to the form. Its click handler captures these parameters, so they
     * must stay effectively final.
     */
    public void AddMoreButton(LinearLayout layout, Integer vFieldSize, boolean vHasNotes, boolean vMandatory, String vLookupID,String vHeaderID, Boolean IsNew, Integer ALLOWMULTIPLE, String vTheQuestion, boolean ALLOWNUMERICANSWER, String NumericQuestion) {
        RelativeLayout.LayoutParams rp= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Button newButton = new Button(this);

        newButton.setBackgroundColor(Color.GREEN);
        newButton.setText("Add");
        layout.addView(newButton, rp);
        final Context thisContext = this;

        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SignActivity gets this record and field, TYPE 5, an empty LOOKUPID, and ISMULTI
                // and ISNEW both true. The numeric flag goes back to the 1/0 integer form this
                // screen reads in onCreate.
                Intent intent = new Intent(thisContext, SignActivity.class);

                intent.putExtra("RecordID", rid);
                intent.putExtra("FieldID", fid);
                intent.putExtra("TemplateID", vHeaderID);
                intent.putExtra("DISPLAYTEXT", vTheQuestion);
                intent.putExtra("ISMANDATORY", vMandatory);
                intent.putExtra("HASNOTES", vHasNotes);
                intent.putExtra("NOTEQUESTION", "");

                intent.putExtra("TYPE", 5);
                intent.putExtra("FIELDSIZE", vFieldSize);
                intent.putExtra("HEADERID", vHeaderID);
                intent.putExtra("LOOKUPID", "");
                intent.putExtra("ALLOWNUMERICANSWER", ALLOWNUMERICANSWER ? 1 : 0);
                intent.putExtra("NUMERICQUESTION", NumericQuestion);
                intent.putExtra("ISMULTI", true);
                intent.putExtra("ISNEW", true);
                // When SignActivity returns, onActivityResult rebuilds the list from the database.
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        });


    }

    /**
     * Loads the saved answers once, then adds, in order: the question view, the Add button, a
     * title, the list, a spacer and the navigation row. A separate icon row goes in the
     * questionnaire container.
     */
    public void CreateList(Integer vFieldSize, boolean vHasNotes, boolean vMandatory, String vLookupID,String vHeaderID, Boolean IsNew, Integer ALLOWMULTIPLE, String vTheQuestion, boolean ALLOWNUMERICANSWER, String NumericQuestion ){
        DB_Data db= new DB_Data(this);
        // This is the first load. Each later refresh happens in onActivityResult.
        ArrayList<clsListObject> LoadedItems= db.GetListOfAnswers(rid, fid);
        for (clsListObject lst:LoadedItems)
        {
            Log.v("Item", "Loaded: " + lst.GetText());
        }
        db.close();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //create left button params
        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        //create right button params
        RelativeLayout.LayoutParams rp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        LinearLayout layout = (LinearLayout)findViewById(R.id.captureformlinearlayout);
        // The question view goes in first, so the Add button and the list appear below it.
        CommonUtils.CreateQuestionView(layout, fid,this);
        AddMoreButton(layout, vFieldSize, vHasNotes, vMandatory, vLookupID,vHeaderID, IsNew, ALLOWMULTIPLE,vTheQuestion, ALLOWNUMERICANSWER,NumericQuestion);

        TextView titleList = new TextView(this);
        titleList.setText("\r\nList of signatures already captured.\r\n");
        titleList.setTextSize(16);
        layout.addView(titleList);

        tv = new ListView(this);
        DataAdapter_SingleList adapter = new DataAdapter_SingleList( this, LoadedItems, R.layout.layoutdata);

        tv.setAdapter(adapter);
        // Only one row at a time can be selected.
        tv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Integer listHeight = 500;
            // The list is fixed at 500 pixels high, however many rows it has, so a longer list
            // scrolls inside that space.
            tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,listHeight));

        layout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.addView(tv);

        // An empty text view that only adds vertical space between the list and the button row.
        TextView m1 = new TextView(this);
        m1.setText("\r\n");
        m1.setTextSize(20);

        layout.addView(m1);
        RelativeLayout lt = new RelativeLayout(this);
        lt.setLayoutParams(layoutParams);

        // Back is shown only when IsPastFirstQuestionInSequence returns true for this template and
        // field. Pressing it ends the screen with -99.
        if (CommonUtils.IsPastFirstQuestionInSequence(this, TemplateId, fid)) {
            Button  prevbut = new Button(this);
            prevbut.setLayoutParams(lp);
            prevbut.setText("Back");
            lt.addView(prevbut, lp);
            prevbut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent();

                    setResult(-99, i);
                    finish();
                }
            });

        }
        AddExitButton(lt);

        final Button nextbutton = new Button(this);
        DB_Data dbc = new DB_Data(this);

        nextbutton.setText("Next");
        lt.addView(nextbutton, rp);
        layout.addView(lt);

        // The questionnaire icon goes in its own container, separate from the form.
        LinearLayout lv = (LinearLayout)findViewById(R.id.lvQuestionaire);

        //Questionnaire button here
        RelativeLayout nb = new RelativeLayout(this);
        nb.setLayoutParams(layoutParams);
        AddQuestionaireButton(nb);
        lv.addView(nb);


        // Next only sets RESULT_OK and finishes. It writes nothing, because the list only shows
        // answers that are already stored.
        nextbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();

                Log.v("value", "True");


                setResult(RESULT_OK, i);

                finish();
            }
        });

    }

    /**
     * Builds a new view for each row, measures it with no size limits, and adds the heights
     * together. It then adds one divider height for each row. For example, 3 rows of 60 px with a
     * 2 px divider give 180 + 6 = 186. An empty list gives 0.
     */
    private int calculateHeight(ListView tv)
    {
        int acum = 0, alturaViews ;
        for(int i = 0 ; i < tv.getCount();i++) {
            View vi =tv.getAdapter().getView(i, null, tv);
            vi.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            alturaViews = vi.getMeasuredHeight();
            acum = acum + alturaViews ;
        }
        int divi = tv.getDividerHeight();
        int divisor = divi * tv.getCount() ;
        acum = acum + divisor;
        return acum;
    }

}
