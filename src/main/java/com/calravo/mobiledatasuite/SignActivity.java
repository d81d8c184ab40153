package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Captures one drawn signature for a record and field. It is stored as a plain JPEG under
 * clsFileLocator.GetImageLocation() and an active DB_DATA row holding its ImagePath: version 1 in
 * single mode (replacing the previous one), a new version each time with ISMULTI (started by
 * ActivityMultiSignatureList, which lists the rows on return).
 */
public class SignActivity extends AppCompatActivity {
    boolean IsMandatory = true;
    boolean IsMulti = false;
    String rid = "";
    String fid = "";
    String NoteQuestion = "";
    SignatureView signature;

    /**
     * Keeps the strokes on a white bitmap the size of the view.
     */
    public class SignatureView extends View {
        Bitmap mBitmap;
        Canvas mCanvas;
        final Path mPath = new Path();
        final Paint mPaint = new Paint();
        boolean HasSignature = false;

        public SignatureView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(5f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Clear(w, h);
        }

        void Clear(int w, int h) {
            mBitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.WHITE);
            mPath.reset();
            HasSignature = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(x, y);
                    HasSignature = true;
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    break;
            }
            invalidate();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_capture_form);
        CommonActivityItems.SetOrientation(this);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        rid = CommonActivityItems.GetStrValueFromKey(extras, "RecordID");
        fid = CommonActivityItems.GetStrValueFromKey(extras, "FieldID");
        String vDisplayText = CommonActivityItems.GetStrValueFromKey(extras, "DISPLAYTEXT");
        IsMandatory = CommonActivityItems.GetBooleanValueFromKey(extras, "ISMANDATORY");
        Boolean vHasNotes = CommonActivityItems.GetBooleanValueFromKey(extras, "HASNOTES");
        // BlankCaptureActivity sends no TemplateID here; HEADERID carries the template.
        String vHeaderID = CommonActivityItems.GetStrValueFromKey(extras, "HEADERID");
        NoteQuestion = extras.containsKey("NOTEQUESTION") ? extras.getString("NOTEQUESTION") : "Notes";
        IsMulti = CommonActivityItems.GetBooleanValueFromKey(extras, "ISMULTI");
        if (vDisplayText != null) {
            ((TextView) findViewById(R.id.lblCaptureFieldDisplayName)).setText(vDisplayText);
            CreateSignatureBox(vHasNotes, vHeaderID);
        }
    }

    @Override
    public void onBackPressed() {
        if (IsMandatory && !IsMulti) {
            Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_capture_form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void CreateSignatureBox(final boolean vHasNotes, String vHeaderID) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = (LinearLayout) findViewById(R.id.captureformlinearlayout);
        CommonUtils.CreateQuestionView(layout, fid, this);

        signature = new SignatureView(this);
        signature.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        layout.addView(signature);

        Button btnClear = new Button(this);
        btnClear.setText("Clear");
        layout.addView(btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signature.Clear(signature.getWidth(), signature.getHeight());
            }
        });

        final EditText tNote = new EditText(this);
        if (vHasNotes) {
            TextView NB = new TextView(this);
            NB.setText(NoteQuestion);
            layout.addView(NB);
            tNote.setLayoutParams(lp);
            if (!IsMulti) {
                DB_Data db = new DB_Data(this);
                tNote.setText(db.GetRecordedDataNote(rid, fid));
                db.close();
            }
            layout.addView(tNote);
        }

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(lp);
        // In multi mode the list screen ignores the result, so only Next is offered.
        if (!IsMulti) {
            Button btnBack = CommonUtils.CreateBackButton(this, rl, vHeaderID, fid);
            if (btnBack != null) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setResult(-99, new Intent());
                        finish();
                    }
                });
            }
            RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Button btnExit = new Button(this);
            btnExit.setBackgroundColor(Color.RED);
            btnExit.setText("Exit");
            rl.addView(btnExit, mp);
            btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(-55, new Intent());
                    finish();
                }
            });

            RelativeLayout qrl = new RelativeLayout(this);
            qrl.setLayoutParams(lp);
            ImageButton btnList = new ImageButton(this);
            btnList.setBackgroundColor(Color.TRANSPARENT);
            btnList.setImageResource(R.drawable.ic_list);
            qrl.addView(btnList);
            ((LinearLayout) findViewById(R.id.lvQuestionaire)).addView(qrl);
            btnList.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(-66, new Intent());
                    finish();
                }
            });
        }
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Button btnNext = new Button(this);
        btnNext.setText("Next");
        rl.addView(btnNext, rp);
        layout.addView(rl);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String note = vHasNotes ? tNote.getText().toString() : "";
                DB_Data db = new DB_Data(SignActivity.this);
                boolean Stored = db.HasDataValueForRFID(rid, fid);
                db.close();
                if (signature.HasSignature) {
                    if (!SaveSignature(note)) return;
                } else if (IsMandatory && !Stored) {
                    Toast.makeText(getBaseContext(), "This field is mandatory.", Toast.LENGTH_LONG).show();
                    return;
                } else if (vHasNotes && Stored && !IsMulti) {
                    DB_Data dbn = new DB_Data(SignActivity.this);
                    dbn.SaveNote(rid, fid, note);
                    dbn.close();
                }
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Writes the drawing as a plain JPEG and records it. Single mode first deletes version 1 (row
     * and file) so the field keeps one signature.
     */
    boolean SaveSignature(String note) {
        String FileName = UUID.randomUUID().toString() + ".jpg";
        try {
            File dir = new File(clsFileLocator.GetImageLocation());
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, FileName));
            signature.mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("Signature", "Could not save " + e.getMessage());
            return false;
        }
        DB_Data db = new DB_Data(this);
        int version = 1;
        if (IsMulti) {
            version = db.GetLastVersionOfRecord(rid, fid) + 1;
        } else {
            db.DeleteDataEntry(rid, fid, 1);
        }
        db.CreateDataEntry(rid, fid, "", signature.mBitmap, note, FileName, version, 0.0);
        db.close();
        return true;
    }
}
