/*
 * Shows one form field whose value is read from a photo: the user takes a picture, Tesseract OCR
 * turns it into text, and that text is saved with optional notes. onCreate reads the field
 * settings from the intent extras, lets saved state override them, and then calls CreateImageBoxes
 * to build the views. The photo button starts the camera, which writes to ThisFileName in the
 * image folder. onActivityResult decodes that file, shrinks it, rotates it, runs OCR into the
 * shared EditText tv and shows the bitmap. Each button finishes with its own result code: -99
 * back, -55 exit, -66 list, RESULT_OK after saving.
 */
package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.IOException;

public class AcitivityCaptureOCR extends Activity {
    /**
     * Request code for the camera launch; onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    ImageView mImageView;
    /**
     * Copied from the extras and carried through saved instance state alongside rid, fid and
     * ThisFileName.
     */
    Boolean DialogOpen = false;
    public String rid = "";
    public String fid = "";

    /**
     * The X and Y values multiply into the pixel budget for getSamplingImage. onCreate overwrites
     * both from the extras, so a missing key makes the value 0. A budget of 0 turns downsampling
     * off and keeps full resolution.
     */
    public Integer Image_Dimension_X = 500;
    public Integer Image_Dimension_Y = 500;
    String NoteQuestion = "";
    public int bAllowMultiple = 0;
    /**
     * EditText that receives the filtered OCR text and whose content is saved by Next. It stays
     * null until CreateImageBoxes runs, which is why onActivityResult checks it first.
     */
    EditText tv = null;
    boolean IsMandatory = true;
    Integer ThisVersion = 0;
    /**
     * JSON text passed to JSON_TextRules after each capture; its AllowedChars limits which
     * recognised characters are kept.
     */
    String TextRules = "";
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_capture_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    private void Log(String LogData)
    {
        android.util.Log.v("Data Capture",LogData);
    }
    /**
     * Returns false when the key is absent and logs the missing key, so callers never see null
     * from an absent extra.
     */
    private Boolean GetBooleanValueFromKey(Bundle Params,String Key)
    {
        Boolean Value = false;
        if (Params.containsKey(Key)) {
            Value = Params.getBoolean(Key,false);
        }
        else
        {
            Log(Key + " not found");
        }
        return Value;
    }
    /**
     * Falls back to the given default only when the key is absent; a present key is returned as
     * stored.
     */
    private  String GetStrValueFromKey(Bundle Params,String Key,String Default)
    {
        String Value = Default;
        if (Params.containsKey(Key)) {
            Value = Params.getString(Key);
        }
        else
        {
            Log(Key + " not found");
        }
        return Value;
    }
    /**
     * Same lookup, but an absent key yields an empty string.
     */
    private  String GetStrValueFromKey(Bundle Params,String Key)
    {
        String Value = "";
        if (Params.containsKey(Key)) {
            Value = Params.getString(Key);
        }
        else
        {
            Log(Key + " not found");
        }
        return Value;
    }
    /**
     * An absent key yields 0 and is logged.
     */
    private Integer GetIntValueFromKey(Bundle Params,String Key)
    {
        Integer Value = 0;
        if (Params.containsKey(Key)) {
            Value = Params.getInt(Key,0);
        }
        else
        {
            Log(Key + " not found");
        }
        return Value;
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // rid, fid and ThisFileName are saved because the camera app can cause this activity to be
        // recreated, and onActivityResult then needs ThisFileName to find the photo.
        super.onSaveInstanceState(savedInstanceState);// Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        savedInstanceState.putString("RecordID", rid);
        savedInstanceState.putString("FieldID", fid);

        savedInstanceState.putString("ThisFileName", ThisFileName);
        savedInstanceState.putBoolean("DialogOpen", DialogOpen);
        Log.v("ImageScreen","Save Instance: " + ThisFileName + " DialogState:" + DialogOpen.toString());
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same four values that onSaveInstanceState wrote, under the same keys.
        super.onRestoreInstanceState(savedInstanceState);// Always call the superclass so it can restore the view
        // Restore UI state from the savedInstanceState.
        rid = savedInstanceState.getString("RecordID");
        fid = savedInstanceState.getString("FieldID");
        DialogOpen = savedInstanceState.getBoolean("DialogOpen");
        ThisFileName = savedInstanceState.getString("ThisFileName");
        Log.v("ImageScreen","Restore Instance: " + ThisFileName + " DialogState:" + DialogOpen.toString());
        // This bundle has also been passed to onCreate.
    }
    /**
     * Adds a transparent list icon to the given row; tapping it finishes with result code -66 and
     * an empty intent, so the caller tells it apart from back and exit.
     */
    public void AddQuestionaireButton(RelativeLayout RL)
    {
        // create imagebutton
        RelativeLayout.LayoutParams Blayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        Blayoutparam.addRule(RelativeLayout.ALIGN_RIGHT);

        ImageButton newImageButton = new ImageButton(this);
        newImageButton.setBackgroundColor(Color.TRANSPARENT);

        newImageButton.setImageResource(R.drawable.ic_list);
        RL.addView(newImageButton,Blayoutparam);

        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(-66,i);
                finish();
            }
        });
    }
    /**
     * Maps the stored setting 0 to 3 onto portrait, landscape, reverse portrait and reverse
     * landscape; any other value leaves the system orientation alone. The settings database is
     * closed after one read.
     */
    protected void SetOrientation() {
        DB_Settings db = new DB_Settings(this);
        switch (db.GetOrientation()) {
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        db.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is installed only when it is not already the default, so creating the
        // activity again does not replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);


        SetOrientation();

        imxview = new ImageView(this);
        setContentView(R.layout.activity_activity_capture_form);
        Bundle Params =  getIntent().getExtras();
        // Without extras the method returns before any form is built, leaving only the base
        // layout.
        if (Params == null) {
            return;
        }
        ThisFileName = GetStrValueFromKey(Params,"ThisFileName");
        Log.v("ImageScreen", "OnCreate: "+ThisFileName);
        rid = GetStrValueFromKey(Params,"RecordID");
        fid = GetStrValueFromKey(Params,"FieldID");
        DialogOpen = GetBooleanValueFromKey(Params,"DialogOpen");

        String FieldName = GetStrValueFromKey(Params,"DISPLAYTEXT");
        Boolean IsMandatory = GetBooleanValueFromKey(Params,"ISMANDATORY");
        this.IsMandatory = IsMandatory;
        Boolean HasNotes = GetBooleanValueFromKey(Params,"HASNOTES");

        GetIntValueFromKey(Params,"TYPE");
        GetIntValueFromKey(Params,"FIELDSIZE");
        GetStrValueFromKey(Params,"HEADERID");
        GetStrValueFromKey(Params,"LOOKUPID");

        // The notes label defaults to "Notes" when no NOTEQUESTION extra is given.
        NoteQuestion = GetStrValueFromKey(Params,"NOTEQUESTION","Notes");
        Boolean bNew = GetBooleanValueFromKey(Params,"ISNEW");
        int bAllowMultiple = GetIntValueFromKey(Params,"ALLOWMULTIPLE");

        Image_Dimension_X = GetIntValueFromKey(Params,"IMAGE_DIMENSION_X");
        TextRules = GetStrValueFromKey(Params,"TEXTRULES");

        Image_Dimension_Y = GetIntValueFromKey(Params,"IMAGE_DIMENSION_Y");
        android.util.Log.v("Image Handler","Image X Dimension: " + Integer.toString(Image_Dimension_X));
        this.bAllowMultiple = bAllowMultiple;

        // Saved state wins over the intent extras, so after recreation the file name and ids from
        // before the camera launch are kept.
        if(savedInstanceState != null)
        {
            rid = savedInstanceState.getString("RecordID");
            fid = savedInstanceState.getString("FieldID");
            DialogOpen = savedInstanceState.getBoolean("DialogOpen");
            ThisFileName = savedInstanceState.getString("ThisFileName");
        }

        // A missing key yields an empty string rather than null, so the form is built unless the
        // extra is present with a null value.
        if (FieldName != null) {
            TextView tv = (TextView) findViewById(R.id.lblCaptureFieldDisplayName);
            tv.setText(FieldName);
            Log.v("ImageScreen","OnCreate Dialog State: false");
            CreateImageBoxes(HasNotes,IsMandatory, rid, fid,bNew,bAllowMultiple,FieldName);

        }
    }


    /**
     * Scales a bitmap so its pixel count falls under reqSize, keeping the aspect ratio roughly
     * intact. If the image is already within budget, or reqSize is 0 or less, the scale is 1 and
     * an unscaled copy is returned.
     */
    public static Bitmap getSamplingImage(Bitmap src, int reqSize) {
        if (src == null || src.isRecycled()) {
            Log.v("Image", "getSamplingImage: Its empty");
        }
        int newWidth = src.getWidth();
        int newHeight = src.getHeight();
        int size = newWidth * newHeight;

        if (size > reqSize && reqSize > 0) {
            int tmpWidth = newWidth;
            int tmpHeight = newHeight;
            // shrink by 1.25 until the pixel count drops below the requested size
            while (true) {
                if ((tmpWidth * tmpHeight) < reqSize) {
                    newWidth = tmpWidth;
                    newHeight = tmpHeight;
                    break;
                } else {
                    tmpWidth /= 1.25;
                    tmpHeight /= 1.25;
                }
            }
        }

        float scaleWidth = ((float) newWidth) / src.getWidth();
        float scaleHeight = ((float) newHeight) / src.getHeight();
        Matrix localMatrix = new Matrix();
        localMatrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, so the downscale is smoothed rather than nearest-neighbour.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                localMatrix, true);
    }

    /**
     * Created in onCreate and given the captured bitmap in onActivityResult.
     */
    ImageView imxview;
    /**
     * Holds the downsampled and rotated photo shown in the previews; Next sets it to null once an
     * image is displayed.
     */
    Bitmap Img;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, or a cancelled capture, is ignored and leaves the form as it
        // was.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            File DCIM = new File(clsFileLocator.GetImageLocation());
            DCIM.mkdirs();
            File file = DCIM;
            // The photo is found by exact file-name match in the image folder. If none matches,
            // file is still the folder, decoding yields no bitmap, and the outer catch logs the
            // resulting exception.
            for (File temp : DCIM.listFiles()) {
                if (temp.getName().equals(ThisFileName)) {
                    file = temp;
                    break;
                }
            }
            try {
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inDither=false;
                // Gives the decoder a 32 KB scratch buffer instead of letting it allocate its own.
                options.inTempStorage=new byte[32*1024];
                Bitmap loadedBitmap=BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                Integer Ori = AcitivityCaptureOCR.getImageOrientation(this,file.getPath());
                // With the defaults of 500 by 500 the budget is 250000 pixels; a missing extra
                // makes one factor 0, and then no downsampling happens.
                Bitmap sampledBitmap = getSamplingImage(loadedBitmap,Image_Dimension_X * Image_Dimension_Y);
                Img = rotateBitmap(sampledBitmap,Ori);

                TessBaseAPI baseApi = null;
                try {
                    Log.v("OCR","START");
                    baseApi = new TessBaseAPI();
                    Log.v("OCR","STEP2");
                    String datapath = clsFileLocator.GetImageLocation() + "tessarect/";
                    // Tesseract is initialised fresh for every capture with the English data under
                    // the image folder; if init or recognition throws, the catch below logs it and
                    // the photo is still shown.
                    baseApi.init(datapath, "eng");
                    Log.v("OCR","INIT SUCCESS");
                    baseApi.setImage(Img);
                    clsTextRules TR = new JSON_TextRules().JSON_TextRules(TextRules);
                    Log.v("OCR","allowed:" + TR.AllowedChars);
                    Log.v("OCR","SET Img");
                    // Output is uppercased before filtering, so the allow-list is compared against
                    // uppercase characters. For example, "ab-12" with allowed "AB12" becomes
                    // "AB12".
                    String tessline = baseApi.getUTF8Text().toUpperCase();
                    String newtxt = "";
                    // Only characters in the allow-list are kept. Without a list all the text is
                    // kept.
                    if (TR.AllowedChars.length() > 0) {
                        // Keeps characters in their original order and drops any not in the list,
                        // including spaces and line breaks unless the list contains them.
                        for (int i = 0; i < tessline.length(); i++) {
                            char letter = tessline.charAt(i);
                            if (TR.AllowedChars.contains(String.valueOf(letter))) {
                                newtxt += String.valueOf(letter);
                            }
                        }
                    } else {
                        newtxt = tessline;
                    }
                    if (tv != null) {
                        tv.setText(newtxt);
                    }
                    Log.v("OCR", newtxt);
                }
                catch (Exception e2)
                {
                    Log.v("OCR",String.valueOf(e2.getMessage()));
                }
                finally {
                    if (baseApi != null) {
                        baseApi.end();
                    }
                }
                // When rotateBitmap returns its input (angle 0 or unknown), Img and sampledBitmap
                // are the same object and must not be recycled. When it rotates, it has already
                // recycled its input, and the isRecycled check stops a second recycle.
                if (sampledBitmap != null && sampledBitmap != Img && !sampledBitmap.isRecycled()) {
                    sampledBitmap.recycle();
                }
                Integer loadedBitmap2 = 0;
                // Requests a collection after the large decoded bitmaps become unreachable.
                System.gc();
            }catch (Exception e)
            {
                if (e.getMessage() == null) {
                    Log.v("Image", "Image Error");
                }
                else {
                    Log.v("Image", e.getMessage());
                }
            }
            // Each preview is updated in its own try, so a failure on one view does not stop the
            // other. The mImageView drawable is what Next checks for a mandatory field.
            try {
                if (Img != null && !Img.isRecycled()) {
                    if (imxview != null) {
                        imxview.setImageBitmap(Img);
                    }
                }
                else
                {
                    Log.v("Image","imxview: image is null or recycled");
                }
            }
            catch (Exception e)
            {
                Log.v("Image", e.getMessage());
            }
            try {
                if (Img != null && !Img.isRecycled()) {
                    if (mImageView != null) {
                        mImageView.setImageBitmap(Img);
                    }
                }
                else
                {
                    Log.v("Image","mImageView: image is null or recycled");
                }
            }
            catch (Exception e)
            {
                Log.v("Image", e.getMessage());
            }
        }
    }
    /**
     * Turns an orientation value into a transform: 90, 180 and 270 rotate, and the EXIF flip,
     * transpose and transverse codes mirror. getOrientationFromExif only produces 0, 90, 180, 270
     * or -1, so -1 falls to the default. Both 0 and -1 return the input unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap original, int angle) {

        if (original == null || original.isRecycled()) {
            Log.v("Image", "rotateBitmap: Its empty");
        }
        try {

            final Matrix matrix = new Matrix();


            switch (angle) {
                case 0:
                    return original;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case 90:
                    matrix.setRotate(90);
                    break;
                case 180:
                    matrix.setRotate(180);
                    break;
                case 270:
                    matrix.setRotate(-90);
                    break;
                default:
                    return original;
            }

            try {
                // After a successful transform the input is recycled and the new bitmap returned,
                // so callers must use only the return value. Running out of memory or any other
                // exception returns null.
                Bitmap bmRotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                original.recycle();
                return bmRotated;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to the EXIF reader, so the result is in degrees or -1.
     */
    public static int getImageOrientation(Context context, final String path) {
        return getOrientationFromExif(path);

    }
    /**
     * Converts the EXIF orientation tag to degrees. An image with no tag counts as normal and
     * gives 0. Flipped, transposed and undefined values leave -1, and an unreadable file logs the
     * error and also returns -1.
     */
    private static int getOrientationFromExif(String imagePath) {
        int orientation = -1;

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                default:
                    break;
            }
        } catch (final IOException e) {

            Log.e("Image Error", "Unable to get image exif orientation", e);
        }

        return orientation;
    }


    /**
     * Convenience overload that passes bClamp as false.
     */
    private void dispatchTakePictureIntent() {
        dispatchTakePictureIntent(false);
    }

    /**
     * Name of the photo file in the image folder. It comes from the extras, is the target the
     * camera writes to, and is what onActivityResult searches for; it survives recreation through
     * saved state.
     */
    String ThisFileName = "";

    private void dispatchTakePictureIntent(Boolean bClamp) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, the button press does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File DCIM = new File(clsFileLocator.GetImageLocation());
            DCIM.mkdirs();
            // With EXTRA_OUTPUT the camera writes the full image to this content URI rather than
            // returning a thumbnail, which is why onActivityResult reads the file and ignores the
            // result intent. The authority string must match the FileProvider declared for the
            // app.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.calravo.mobiledatasuite.fileprovider", new File(DCIM,ThisFileName)));
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Builds the form into captureformlinearlayout, in this order: the text box preloaded with
     * stored data, the photo button, a 300x300 preview, optional notes, then the Back, Exit and
     * Next row. It also adds the list button to the questionnaire area.
     */
    public void CreateImageBoxes(boolean HasNotes,boolean IsMandatory,String rid,String fid,Boolean bNew, Integer bAllowMultiple,String FieldName)
    {
        ThisVersion = 1;
        mImageView = new ImageView(this);


        Button takePhotoButton = new Button(this);
        takePhotoButton.setText("TAKE PHOTO");
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        ViewGroup.LayoutParams Fulllayoutparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);


        android.widget.RelativeLayout.LayoutParams Mlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        Mlayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        android.widget.RelativeLayout.LayoutParams Llayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        Llayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        android.widget.RelativeLayout.LayoutParams Rlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        Rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        LinearLayout formarea = (LinearLayout) findViewById(R.id.captureformlinearlayout);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));

        tv = new EditText(this);
        tv.setLayoutParams(Fulllayoutparam);
        formarea.addView(tv);
        // Shows any value already recorded for this record and field, so reopening the form shows
        // the earlier text.
        tv.setText(GetData(rid,fid));


        formarea.addView(takePhotoButton);
        formarea.addView(mImageView);


        final Button button = new Button(this);
        button.setText("Next");
        final TextView tvnotes = new TextView(this);
        final EditText etnotes = new EditText(this);
        // The notes label and box are created either way but added to the form only when HasNotes
        // is true. Next reads the box only in that case.
        if (HasNotes) {

            tvnotes.setLayoutParams(Fulllayoutparam);
            tvnotes.setText(NoteQuestion);

            etnotes.setLayoutParams(Fulllayoutparam);
            etnotes.setText(GetDataNote(rid, fid));

            formarea.addView(tvnotes);
            formarea.addView(etnotes);

            etnotes.clearFocus();
            try {
                // Keeps the soft keyboard hidden on entry even though an EditText is on screen;
                // any failure here is ignored.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {

            }
        }


        // Create BTN
        LinearLayout BtnArea = new LinearLayout(this);
        BtnArea.setOrientation(LinearLayout.HORIZONTAL);
        BtnArea.setLayoutParams(Fulllayoutparam);

        // create back btn
        Button backButton = new Button(this);
        backButton.setText("Back");

        BtnArea.addView(backButton, Llayoutparam);

        // create exit btn
        {
            Button newbutton = new Button(this);
            newbutton.setText("Exit");
            newbutton.setBackgroundColor(Color.RED);
            BtnArea.addView(newbutton, Mlayoutparam);

            newbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    setResult(-55,i);
                    finish();
                }
            });

        }

        // create next btn
        {
            BtnArea.addView(button, Rlayoutparam);
        }

        formarea.addView(BtnArea);

        LinearLayout QList = (LinearLayout) findViewById(R.id.lvQuestionaire);
        RelativeLayout NewLayoutRow = new RelativeLayout(this);
        NewLayoutRow.setLayoutParams(Fulllayoutparam);
        AddQuestionaireButton(NewLayoutRow);
        // The questionnaire row is added outside the form area, into lvQuestionaire.
        QList.addView(NewLayoutRow);

        // back btn
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();

                setResult(-99,i);
                finish();

            }
        });


        // Holds the activity for the DB_Data constructor, since this inside the listener refers to
        // the listener.
        final AcitivityCaptureOCR activity = this;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean bCanSave = true;
                // For a mandatory field, Next needs a photo in the preview; without one the click
                // does nothing and shows no message. The saved value is the EditText text, which
                // may be OCR output or typed by hand.
                if (IsMandatory) {
                    if (mImageView.getDrawable() == null) {
                        bCanSave = false;
                    }
                }
                if (bCanSave) {

                    Log.v("Image", "canSave");
                    String notes = "";
                    if(HasNotes)
                    {
                        notes = etnotes.getText().toString();
                    }
                    try {
                        if (mImageView.getDrawable() != null) {
                            // Drops the activity's reference to the bitmap after capture; the
                            // preview still holds it.
                            Img = null;
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    DB_Data gDB = new DB_Data(activity);
                    gDB.CaptureDataEntry(rid, fid, AcitivityCaptureOCR.this.tv.getText().toString(), notes, "", 1, 0.0);
                    gDB.close();

                    Intent i = new Intent();
                    i.putExtra("X","X");
                    // RESULT_OK together with the "X" extra tells the caller the entry was saved,
                    // as distinct from the negative codes of the other buttons.
                    setResult(RESULT_OK,i);

                    finish();


                }
            }
        });

    }

    /**
     * Opens the data database, reads the stored value for this record and field, and closes it
     * again on each call.
     */
    public String GetData(String rid,String fid)
    {
        DB_Data gDB = new DB_Data(this);
        String ret = gDB.GetRecordedData(rid,fid);
        gDB.close();
        return ret;
    }
    /**
     * Same pattern as GetData, but reads the stored note for the record and field.
     */
    public String GetDataNote(String rid,String fid)
    {
        DB_Data gDB = new DB_Data(this);
        String ret = gDB.GetRecordedDataNote(rid,fid);
        gDB.close();
        return ret;
    }
}
