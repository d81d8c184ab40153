/*
 * Runs one image-capture question of a form. It reads record, field and template settings from the
 * launching intent and builds either a single-photo screen or a multiple-answer list screen, then
 * returns a result code that tells the caller which button ended it. A photo is taken by handing a
 * file path to the camera app. onActivityResult then decodes that file, downsamples it to the
 * configured pixel budget, applies the EXIF rotation, writes an encrypted JPEG copy and records a
 * new version in DB_Data. Stored images are shown again by reading the file named in the database,
 * which is decrypted unless its name ends in .jpg. ThisFileName, rid, fid and the Img bitmap are
 * state shared by all these steps, and camera permission must be held before any views are built;
 * a grant recreates the activity so onCreate runs again.
 */
package com.calravo.mobiledatasuite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;

public class ActivityCaptureImage extends Activity{
	/**
	 * Round-tripped through the saved-instance bundle and read from the DialogOpen intent extra in
	 * onCreate.
	 */
	Boolean DialogOpen=false;
	/**
	 * Record and field identifiers; every DB_Data call in this activity is keyed on this pair.
	 */
	public String rid="";
	public String fid="";
	/**
	 * Passed with fid to CommonUtils.IsPastFirstQuestionInSequence to decide whether a Back button
	 * is added.
	 */
	public String TemplateId="";
	/**
	 * Overwritten in onCreate whenever extras are present. A missing key yields 0, and a zero
	 * product turns off downsampling in getSamplingImage.
	 */
	public Integer Image_Dimension_X=500;
	public Integer Image_Dimension_Y=500;
	/**
	 * Label shown above the note box; it defaults to Notes when the intent lacks NOTEQUESTION.
	 */
	public String  NoteQuestion="";
	/**
	 * 1 selects the list screen, and it makes onActivityResult finish with result code -7 once the
	 * photo is stored.
	 */
	public int bAllowMultiple=0;
	/**
	 * When true, the single-photo screen adds a note box, and its text is saved with the image.
	 */
	Boolean vhasnotes=false;
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  // Inflate the menu; this adds items to the action bar if it is present.
	  getMenuInflater().inflate(R.menu.menu_activity_capture_image, menu);
	  return true;
	 }
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle action bar item clicks here. The action bar will
	  // automatically handle clicks on the Home/Up button, so long
	  // as you specify a parent activity in AndroidManifest.xml.
	  int id = item.getItemId();
	     
	  return super.onOptionsItemSelected(item);
	 }
	/**
	 * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
	 */
	final int TAG_CODE_PERMISSION_CAMERA = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a grant of the first requested permission (CAMERA) recreates the activity. A denial
        // leaves the screen without capture views, because CreateImageBoxes built nothing while it
        // was asking.
        switch (requestCode) {
            case TAG_CODE_PERMISSION_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    
                	// Recreating the activity rebuilds the views now that permission
                	// is held.
                	recreate();

                }

            }

            default:
                break;
        }
    }
    private void Log(String log)
    {
    	Log.v("Data Capture", log);
    }
    
    /**
     * Returns false when the key is absent and logs the miss.
     */
    private Boolean GetBooleanValueFromKey(Bundle bx,String key)
	{
		Boolean vx=false;
		if (bx.containsKey(key)) {
		vx = bx.getBoolean(key, false);
		} else {	
		Log(key+" not found");
		}
		return vx;
	}
    
    /**
     * Returns vdefault only for an absent key; a key that is present but maps to null still
     * returns null.
     */
    private String GetStrValueFromKey(Bundle bx,String key,String vdefault)
	{
		String vx="";
		if (bx.containsKey(key)) {
		vx = bx.getString(key);
		} else {						
		Log(key+" not found");
		vx=vdefault;
		}
		return vx;
	}
	
	/**
	 * An absent key gives an empty string rather than null, which matters for the displaytext
	 * check in onCreate.
	 */
	private String GetStrValueFromKey(Bundle bx,String key )
	{
		String vx="";
		if (bx.containsKey(key)) {
		vx = bx.getString(key);
		} else {	
		Log(key+" not found");
		}
		return vx;
	}
	
	/**
	 * Same as GetBooleanValueFromKey, except that an absent key yields true.
	 */
	private Boolean GetboolValueFromKey(Bundle bx,String key)
	{
		Boolean vx=true;
		if (bx.containsKey(key)) {
		vx = bx.getBoolean(key, true);
		} else {	
		Log(key+" not found");
		}
		return vx;
	}
	
	/**
	 * An absent key yields 0, which the image dimensions pass on as "no size limit".
	 */
	private Integer GetIntValueFromKey(Bundle bx,String key)
	{
		Integer vx=0;
		if (bx.containsKey(key)) {
		vx = bx.getInt(key, 0);
		} else {	
		Log(key+" not found");
		}
		return vx;
	}
    /**
     * Persists the identifiers and the pending photo file name. This lets a camera result still
     * find its file after the activity is destroyed and recreated while the camera app is open.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putString("RecordID", rid);
    	savedInstanceState.putString("FieldID", fid);
    	savedInstanceState.putString("ThisFileName", ThisFileName);
    	savedInstanceState.putBoolean("DialogOpen", DialogOpen);
    	Log.v("ImageScreen", "Save Instance: " + ThisFileName +  " DialogState:" +  DialogOpen.toString());
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      rid = savedInstanceState.getString("RecordID");
      fid = savedInstanceState.getString("FieldID");
      DialogOpen = savedInstanceState.getBoolean("DialogOpen");
      ThisFileName = savedInstanceState.getString("ThisFileName");
  	  Log.v("ImageScreen", "Restore Instance: " + ThisFileName +  " DialogState:" +  DialogOpen.toString());
    }
    /**
     * Name of the image file under clsFileLocator.GetImageLocation(). The camera writes to it,
     * onActivityResult reads it back, and the database entry records it.
     */
    String ThisFileName="";
    /**
     * Adds a transparent list icon to rll. Tapping it clears the image list and finishes with
     * result code -66 (-0x42), which is distinct from RESULT_OK (-1).
     */
    public void AddQuestionaireButton(RelativeLayout rll)
	{
		//add the questionary button
		RelativeLayout.LayoutParams ld = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ld.addRule(RelativeLayout.ALIGN_RIGHT);
		
		//the button
		ImageButton btnquestionary = new ImageButton(this);
		btnquestionary.setBackgroundColor(Color.TRANSPARENT);
		btnquestionary.setImageResource(R.drawable.ic_list);
		rll.addView(btnquestionary, ld);


		btnquestionary.setOnClickListener(new OnClickListener()
		{
		  public void onClick(View vx) 
		  {
			  Intent re = new Intent();
			  setResult(-0x42, re);
			  MultipleImageAnswerList.clear();
			  finish();
			}
		 });

	}
	/**
	 * Maps the stored setting 0 to 3 onto portrait, landscape, reverse portrait and reverse
	 * landscape. Any other value leaves the requested orientation unchanged.
	 */
	protected void SetOrientation()
	{
		 DB_Settings SET= new DB_Settings(this);	
		 switch (SET.GetOrientation())
         {
         case 0:
        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
             break;
         case 1:
        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	 break;
         case 2:
        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        	 break;
         case 3:
        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        	 break;
         }
		 SET.close();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Installs the crash handler only once, so recreating the activity does not wrap a second
    	// handler around the first.
    	if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
        {
    	Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
        }
        super.onCreate(savedInstanceState);  
        SetOrientation();
        
        // Created up front, so the imxview null checks in onActivityResult always find an object.
        imxview=new ImageView(this);
        setContentView(R.layout.activity_activity_capture_form);
        Bundle b1=getIntent().getExtras();	
    	// Without extras nothing else is read and no capture views are built.
    	if(b1==null){return;}
    	ThisFileName=GetStrValueFromKey(b1,"ThisFileName");
    	  Log.v("ImageScreen", "OnCreate: " + ThisFileName);
        rid=GetStrValueFromKey(b1,"RecordID");
        fid=GetStrValueFromKey(b1,"FieldID");
        DialogOpen=GetBooleanValueFromKey(b1,"DialogOpen");
        // Read before the saved-state block, so it always comes from the intent.
        String displaytext=GetStrValueFromKey(b1,"DISPLAYTEXT");
        Boolean bmand=GetBooleanValueFromKey(b1,"ISMANDATORY");
        IsMandatory=bmand;
        vhasnotes=GetBooleanValueFromKey(b1,"HASNOTES");
        int vfieldType=GetIntValueFromKey(b1,"TYPE");
        int vfieldSize=GetIntValueFromKey(b1,"FIELDSIZE");
        String vHeaderId=GetStrValueFromKey(b1,"HEADERID");
        String vLookupId=GetStrValueFromKey(b1,"LOOKUPID");
        TemplateId=GetStrValueFromKey(b1,"TemplateID");
        Boolean isNew=GetBooleanValueFromKey(b1,"ISNEW");
        int vallowmultiple=GetIntValueFromKey(b1,"ALLOWMULTIPLE");
        NoteQuestion=GetStrValueFromKey(b1,"NOTEQUESTION","Notes");
        // The pixel budget given to getSamplingImage is X times Y; for example, 500 and 500 give
        // 250,000 pixels.
        Image_Dimension_X=GetIntValueFromKey(b1,"IMAGE_DIMENSION_X");
        Image_Dimension_Y=GetIntValueFromKey(b1,"IMAGE_DIMENSION_Y");
        Log.v("Image Handler","Image X Dimension: " + Integer.toString(Image_Dimension_X));
        bAllowMultiple=vallowmultiple;
        
        // Saved values take precedence over the extras read above, keeping the file name that was
        // chosen before the camera was launched.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            rid = savedInstanceState.getString("RecordID");
            fid = savedInstanceState.getString("FieldID");
            DialogOpen=savedInstanceState.getBoolean("DialogOpen");
            ThisFileName=savedInstanceState.getString("ThisFileName");
        }
    	
        // GetStrValueFromKey returns an empty string for a missing DISPLAYTEXT, so the views are
        // built in that case too. They are skipped only when the value reads back as null.
        if (displaytext != null) {
        	TextView tv = (TextView)this.findViewById(R.id.lblCaptureFieldDisplayName);
    		tv.setText(displaytext);
            
        	Log.v("ImageScreen", "OnCreate Dialog State: false");        
	        CreateImageBoxes(bmand, rid, fid, isNew,vallowmultiple,displaytext);        	
        }

    }
/**
 * Shrinks both sides by repeated factors of 1.25 until the pixel count drops below maxPixels, then
 * scales with a matrix. Each step truncates to an int. For a 1000x800 image with maxPixels
 * 250,000, the sizes go 800x640 (512,000), 640x512 (327,680), then 512x409 (209,408), where it
 * stops, giving scales 0.512 and about 0.511. A maxPixels of 0 or less, or an image already within
 * budget, keeps scale 1.
 */
public  static Bitmap getSamplingImage(Bitmap map, int maxPixels){
    if(map == null || map.isRecycled()){
        Log.v("Image", "getSamplingImage: Its empty");
    }
    int owidth =  map.getWidth();
    int oheight = map.getHeight();
    int o_p_Count = owidth * oheight;
       

        int p_Count = o_p_Count;
        int width = owidth;
        int height = oheight;
        //        fast scaling
        if(maxPixels > 0 && o_p_Count > maxPixels){
            // The >= makes the result strictly smaller than the budget. An image exactly at the
            // budget never enters, because the outer test needs o_p_Count > maxPixels.
            while(p_Count >= maxPixels){
                width /= 1.25;
                height /= 1.25;
                p_Count= width * height;
            }
        }
        float scaleWidth = ((float) width) / owidth;
        float scaleHeight = ((float) height) / oheight;
        Matrix matrix = new Matrix();
     // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(map, 0, 0, 
                           owidth, oheight, matrix, true);

        return resizedBitmap;
    }
    
    /**
     * Version of the stored entry for rid and fid. onActivityResult deletes the entry at this
     * version before writing the next one.
     */
    Integer ThisVersion=0;
	/**
	 * Request code matched in onActivityResult for the camera result.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled or other results are ignored, and the screen stays as it was.
	    if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
	    	
	    	// The camera app wrote its output here, because dispatchTakePictureIntent passed this
	    	// same path as EXTRA_OUTPUT.
	    	File thiscapturepath= new File(clsFileLocator.GetImageLocation(),ThisFileName);
	    	
	    	
	    	try {
            	
    	    	 BitmapFactory.Options options = new BitmapFactory.Options();
    	    	    options.inDither = false;
    	    	    // Gives the decoder a 32 KB scratch buffer.
    	    	    options.inTempStorage = new byte[32 * 1024];
    	    	    Bitmap bfirst = BitmapFactory.decodeFile(thiscapturepath.getAbsolutePath(), options);
    	    	    
    	    	    //read the image orientation
    	    	    //from the exif data
    	    	    
    	    	    Integer imageorientation=getImageOrientation(this,thiscapturepath.getPath());
    	    	     
    	    	    // The full-size decode is sampled down first, so the rotation below works on
    	    	    // the smaller bitmap.
    	    	    Bitmap resizedBitmap=getSamplingImage(bfirst, Image_Dimension_X * Image_Dimension_Y );
    	    	    // rotateBitmap recycles resizedBitmap when it rotates and returns that same
    	    	    // object when no rotation applies. So Img may be the very bitmap held in
    	    	    // resizedBitmap.
    	    	    Img=rotateBitmap(resizedBitmap,imageorientation);	    	    	 
                                   
                    DB_Data db=new DB_Data(this);
                    // Removes the entry at the current ThisVersion before the new version is
                    // computed and written below.
                    db.DeleteDataEntry(rid, fid, ThisVersion);
                    try {
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        Img.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                        // A name such as abc.jpg becomes abc.enc. Names that already end in .enc,
                        // as set by the list screen's button, stay the same, so the ciphertext
                        // replaces the camera's file.
                        String vthisencryptedfilename=ThisFileName.replace(".jpg", ".enc");
                        File file= new File(clsFileLocator.GetImageLocation(),vthisencryptedfilename);
                        BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));                        
                        // LoadImageFile and CreateImageBoxesWithPermission decrypt using the same
                        // generateKey call. Reading the image back therefore depends on that call
                        // giving the same key for this context.
                        byte[] sks = CryptoStuff.generateKey(this);            
                        byte[] imagebx=outStream.toByteArray();
                        byte[] ench =CryptoStuff.encodeFile(sks, imagebx);
                        out.write(ench);
                        out.flush();
                        out.close();
                        outStream.flush();
                        outStream.close();
                        // Asks the media scanner to index the written file.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file);                    
                        intent.setData(uri);
                        this.sendBroadcast(intent);
                        
                    } catch (Exception e) {
                        // Rethrown after the database is closed, so the outer catch logs it and no
                        // new version is recorded.
                        new AzureBlobWriter(getBaseContext()).writeErrorMessage(e);
                        Log.e("Encryption",String.valueOf(e.getMessage()));
                        db.close();
                        throw e;
                    }
                    
                    //check the last version first   
                    ThisVersion=db.GetLastVersionOfRecord(rid, fid)+1;
                    String ThisFeildData="";
                    // Stores the bitmap with an empty text value and the file name.
                    db.CreateDataEntry(rid, fid, Img, ThisFeildData, ThisVersion,ThisFileName,0.0);  
                    
                    // tnote is created only on the single-photo screen, hence the null check.
                    if(vhasnotes && tnote !=null)
                    {
                    	String _notetext=tnote.getText().toString();
                        db.SaveNote(rid, fid, _notetext);
                    }
                    db.close();
                    
                    // finish() only schedules closing, so the recycling and display steps below
                    // still run.
                    if(bAllowMultiple==1)
                    {
                    	setResult(-7, new Intent());
                    	MultipleImageAnswerList.clear();
                    	finish();
                    }
                    // If rotateBitmap returned this same bitmap, recycling it here also recycles
                    // Img. The display steps below then reload the image from ThisFileName.
                    if(resizedBitmap != null && !resizedBitmap.isRecycled()){
                    	resizedBitmap.recycle();
                    }
                    Integer ddx=0;
                    System.gc();
                    			
		} catch (Exception e) {
			// Any failure in the chain above lands here; the display steps still run afterwards.
			if(e.getMessage()==null)	    		
				Log.e("Image", "Image Error");
			else
				Log.e("Image", e.getMessage());
			}
			// Shows the image in imxview, and falls back to a reload from disk when Img is missing
			// or recycled.
			try{
				 if(Img!=null && !Img.isRecycled())
				 {
					 if (imxview!=null)
					 {
						 imxview.setImageBitmap(Img);
					 }
					 
				 }
				 else
				 {
					 Log.v("Image","imxview: image is null or recycled");
					 if (imxview!=null)
					 {
						 Img=LoadImageFile(ThisFileName, this);
						 if (Img!=null)
							 imxview.setImageBitmap(Img);
					 }
				 }
			}
			catch(Exception ex)
			{
				new AzureBlobWriter(this).writeErrorMessage(ex);
				Log.e("Image", ex.getMessage());
			}
			// Same display step for mImageView, the preview on the single-photo screen; Img may
			// already have been reloaded by the step above.
			try{
				 if(Img!=null && !Img.isRecycled())
				 {
					 if (mImageView!=null)
					 {
						 mImageView.setImageBitmap(Img);
					 }
					 
				 }
				 else
				 {
					 Log.v("Image","mImageView: image is null or recycled");
					 if (mImageView!=null)
					 {
						 Img=LoadImageFile(ThisFileName, this);
						 if (Img!=null)
							 mImageView.setImageBitmap(Img);
					 }
				 }
			}
			catch(Exception ex)
			{
				new AzureBlobWriter(this).writeErrorMessage(ex);
				Log.e("Image", ex.getMessage());
			}
	    }
	
	}
	
	
	/**
	 * Builds a matrix for the given case and redraws the bitmap through it. 90, 180 and 270 are
	 * plain rotations, with 270 done as -90. 2, 4, 5 and 7 mirror horizontally, after a rotation
	 * for all but 2. 0 and any other value return source untouched. On success source is recycled,
	 * so callers must not use it afterwards; an OutOfMemoryError or any other exception returns
	 * null.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int angle)
	{
	    
	try{
		Matrix matrix = new Matrix();
	    if(angle!=0)
	    {
	    switch(angle){
	    case 2:
	   
	    matrix.setScale(-1, 1);
	                        
	    break;
	    case 4:
	    matrix.setRotate(180);
	    matrix.postScale(-1, 1);
	    break;

	    case 5:
	    
	    matrix.setRotate(90);
	    matrix.postScale(-1, 1);
	    break;

	    case 7:
	    
	    matrix.setRotate(-90);
	    matrix.postScale(-1, 1);
	    break;

	    case 270:
	    matrix.setRotate(-90);    
	    break;
	    case 180:
	    matrix.setRotate(180);
	    break;               

	    case 90:
	    matrix.setRotate(90);
	    break;

	    default:
	    		return source;


	    }
	    }
	    else
	    {
	        
	    	return source;
	    }
	 

	    try{
	        Bitmap oldBitmap = source;
	        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	        // Releases the caller's bitmap here; only the returned copy stays usable.
	        oldBitmap.recycle();
	        return rotatedBitmap;
	    }
	    catch(OutOfMemoryError ex)
	    {
	        ex.printStackTrace();
	        new AzureBlobWriter("").writeErrorMessage(ex);
	        Log.e("Encryption",ex.getMessage());
	        return null;
	    }
	}
	catch(Exception ex)
	{
	    new AzureBlobWriter("").writeErrorMessage(ex);
	    Log.e("BitmapMem",ex.getMessage());
		return null;
	}
	}
	
	/**
	 * Returns degrees from the file's EXIF data, or -1.
	 */
	public static int getImageOrientation(final Context context, final String path) {
	    return getOrientationFromExif(path);
	   
	}

	/**
	 * Maps EXIF orientation to degrees. A missing tag reads as 1 (normal) and gives 0. Mirrored or
	 * transposed values match no case and keep -1, as does an IOException.
	 */
	private static int getOrientationFromExif(final String path) {
	    int imageOrientation = -1;
	    try {
	        final ExifInterface exifReader = new ExifInterface(path);
	        final int exifRotation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	        switch (exifRotation) {
	            case ExifInterface.ORIENTATION_NORMAL:
	                imageOrientation = 0;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                imageOrientation = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                imageOrientation = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                imageOrientation = 270;
	                break;
	        }

	    }
	    catch (final IOException e) {
	        new AzureBlobWriter("").writeErrorMessage(e);
	        Log.e("Image Error", "Unable to get image exif orientation", e);
	    }
	    return imageOrientation;
	}
	

	/**
	 * Launches the camera for the current ThisFileName.
	 */
	private void dispatchTakePictureIntent() 
	{
		dispatchTakePictureIntent(false);
	}
	private void dispatchTakePictureIntent(Boolean newfile) 
	{
		
		
	    // If no app handles the capture intent, nothing is launched and no result arrives.
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	   
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) { 
	    	try {
		    	// From API 24, a file: URI handed to another app throws FileUriExposedException,
		    	// so the path is shared through the FileProvider authority instead.
		    	if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                      Log.i("Nugat", "nugat version image handler");
                      // Creates the image directory, so the camera app has a folder to write into.
                      File file= new File(clsFileLocator.GetImageLocation());
                      file.mkdirs();
                      
                      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                              "com.calravo.mobiledatasuite.fileprovider",new File(file, ThisFileName)));
                      startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } else {
                      Log.i("Nugat", "API <24 Image handler");
                      File file= new File(clsFileLocator.GetImageLocation());
                      file.mkdirs();
                      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                  Uri.fromFile(new File(file, ThisFileName)));
                      startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
	    	}
		    catch(Exception ex)
		    {
		    	new AzureBlobWriter(getBaseContext()).writeErrorMessage(ex);
		    	Log.e("IMGERR",ex.getMessage());
		    }
		    
		    
	    }
	}
	
	/**
	 * Preview on the single-photo screen; LoadImageFile also fills it when it exists.
	 */
	ImageView mImageView;
	/**
	 * The bitmap last captured or loaded. onActivityResult, LoadImageFile and the Next handler all
	 * share it, and the Next handler writes it out.
	 */
	Bitmap Img;
	ImageView imxview;
	boolean IsMandatory=true;
	final ArrayList<clsListObject> MultipleAnswerList=new ArrayList<clsListObject>();
	/**
	 * Backs the list adapter on the list screen; RefreshList refills it, and every finishing
	 * button clears it.
	 */
	final ArrayList<clsImageListObject> MultipleImageAnswerList=new ArrayList<clsImageListObject>();
	ListView tvx;
	/**
	 * Adds the answer list with a fixed 250-pixel height. It must run before RefreshList, which
	 * sets the list's adapter.
	 */
	protected void GenerateListView(LinearLayout ll)
	{
			tvx=new ListView(this);
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
			tvx.setLayoutParams(layoutParams);
		    ll.addView(tvx);
	    }

	/**
	 * Copies the stored image answers for rid and fid into MultipleImageAnswerList and binds that
	 * list to a new adapter. The database list is cleared because only the copy stays referenced.
	 */
	protected void RefreshList()
	{
		DB_Data db=new DB_Data(this);
		MultipleImageAnswerList.clear();
	    ArrayList<clsImageListObject> MultipleAnswerList_db=db.GetListOfImageAnswers(rid,fid);
	    for(clsImageListObject ansq : MultipleAnswerList_db)
    	{
	    	MultipleImageAnswerList.add(ansq);
    	}
	    
	    MultipleAnswerList_db.clear();	
	    db.close();
    	ListImageAdapter qadap = new ListImageAdapter(this, MultipleImageAnswerList, R.layout.layout_spinner_img_data);
    	tvx.setAdapter(qadap);
    	
	}
	String SelectedValue="";
	/**
	 * Reads the file named by ThisFileName. A .jpg name is decoded directly and also shown in
	 * mImageView; any other name is read whole, decrypted and decoded. Returns null when the file
	 * is absent or decryption fails.
	 */
	private Bitmap LoadImageFile( String vthisfilename, Context context)
	{
		  File file = new File(clsFileLocator.GetImageLocation(),ThisFileName); //initialize your File instance
		   if( !file.exists())
		     return null;  
		  
		 
			   // plain jpeg file
			   if(ThisFileName.endsWith(".jpg"))
			   {		       
			       BitmapFactory.Options options = new BitmapFactory.Options();
			       Img=BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			       if(Img!=null )
			    	{   			
	
		    			if(mImageView!=null)
						{
		    				mImageView.setImageBitmap(Img);
						}
			    	}
			       return Img;
			      
			   }
			   else
			   {
				   // encrypted file
				   try {
					    // Reads the whole file in one call into a buffer sized from its length.
					    byte[] b = new byte[(int) file.length()];
					    try {
					        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
					        buf.read(b, 0, b.length);
					        buf.close();
					    } catch (FileNotFoundException e) {
							new AzureBlobWriter(getBaseContext()).writeErrorMessage(e);
						    Log.e("Encryption",e.getMessage());            			    
						 
					    } catch (IOException e) {
					        e.printStackTrace();
							new AzureBlobWriter(getBaseContext()).writeErrorMessage(e);
						    Log.e("Encryption",e.getMessage());            			    
						 
					    }
					    
					   // Uses the same key source that onActivityResult used when it wrote the
					   // file.
					   byte[] skx = CryptoStuff.generateKey(context);
					   byte[] decryptedBytes=CryptoStuff.decodeFile(skx, b);
					   BitmapFactory.Options options = new BitmapFactory.Options();
					   Bitmap bitmap = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length);
					   return bitmap;

						}
						catch (Exception e2) {              
							new AzureBlobWriter(getBaseContext()).writeErrorMessage(e2);
						    Log.e("Encryption",e2.getMessage());
						}
			   }
		   
		 
		
		return null;
	}
		
		/**
		 * Builds the screen only when permission is held. Otherwise it asks for CAMERA, and on a
		 * grant onRequestPermissionsResult recreates the activity, which calls this again from
		 * onCreate.
		 */
		public void CreateImageBoxes(final boolean vmandatory,final  String rid,final  String fid, Boolean isNew,Integer vallowmultiple,String displaytext )
		{
			boolean hasCameraPermission =ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
			boolean hasWriteExternalStoragePermissionPermission =ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
		
			if (hasCameraPermission && hasWriteExternalStoragePermissionPermission )
			{
				CreateImageBoxesWithPermission( vmandatory, rid, fid, isNew,vallowmultiple, displaytext );
			}
			else
			{
		         ActivityCompat.requestPermissions(this,
	                                                new String[] { Manifest.permission.CAMERA },
	                                                TAG_CODE_PERMISSION_CAMERA);
			}
		}
		/**
		 * Builds one of two layouts: the list screen when vallowmultiple is 1 or the API level is
		 * 10 or lower, otherwise the single-photo screen. Both add Exit (result -55), a Back
		 * button (result -99) when IsPastFirstQuestionInSequence allows it, Next and the
		 * questionnaire button. Next finishes with RESULT_OK once the mandatory rule is met.
		 */
		public void CreateImageBoxesWithPermission(final boolean vmandatory,final  String rid,final  String fid, Boolean isNew,Integer vallowmultiple,String displaytext )
		{
			
			if(vallowmultiple==1 || Build.VERSION.SDK_INT <= 10)
    		{
    			ViewGroup.LayoutParams ldx = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			LinearLayout llquesandans=(LinearLayout)findViewById(R.id.captureformlinearlayout);
    			CommonUtils.CreateQuestionView(llquesandans, fid, this);
    			RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			lb.addRule(RelativeLayout.CENTER_HORIZONTAL);
    			RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			ls.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);			
    			
    			TextView notetext=new TextView(this);
    			
    			notetext.setLayoutParams(ldx);
    			notetext.setText("This question allows for multiple answers. Tap 'more' to Add an answer");
    			llquesandans.addView(notetext);
    			
    			Button btnnewphoto=new Button(this);
    			btnnewphoto.setText("TAKE PHOTO");
    			llquesandans.addView(btnnewphoto);
    			
    			btnnewphoto.setOnClickListener(new OnClickListener() {
	    			  @Override
	    			  public void onClick(View v) 
	    			  {
	    					 //take new photo
	    				  	ThisFileName=UUID.randomUUID().toString() + ".enc";
	    				  	// ThisFileName was just set to a fresh name, so earlier answers of
	    				  	// this field keep their files. It is saved with the instance state in
	    				  	// case the activity is recreated while the camera is open.
	    				  	dispatchTakePictureIntent(true);
	    			  }
	    			});
    			
    			RelativeLayout buttonbar = new RelativeLayout(this);
    			buttonbar.setLayoutParams(ldx);

    			GenerateListView(llquesandans);
    			// RefreshList needs tvx, so it runs after GenerateListView.
    			RefreshList();

    			// Back is added only when IsPastFirstQuestionInSequence returns true.
    			if (CommonUtils.IsPastFirstQuestionInSequence(this,TemplateId,fid))
    			{
    				Button btnback = new Button(this);
    				btnback.setText("Back");
    				buttonbar.addView(btnback, ls);

    				btnback.setOnClickListener(new OnClickListener()
    				{
    				  public void onClick(View vx) 
    				  {
    						Intent re = new Intent();
    						setResult(-0x63, re);
    						MultipleImageAnswerList.clear();
    						finish();
    					}
    				 });
    			}
    			Button btnexit = new Button(this);
    			btnexit.setText("Exit");
    			btnexit.setBackgroundColor(Color.RED);
    			buttonbar.addView(btnexit, lb);


    			btnexit.setOnClickListener(new OnClickListener()
    			{
    			  public void onClick(View vx) 
    			  {
    					Intent re = new Intent();
    					setResult(-0x37, re);
    					// Every finishing button on this screen clears the list before returning.
    					MultipleImageAnswerList.clear();
    					finish();
    				}
    			 });

    			Button nbtnext= new Button(this);
    			nbtnext.setText("Next");
    			buttonbar.addView(nbtnext, ll);

    			llquesandans.addView(buttonbar);

    			//add the questionary button 
    			LinearLayout llquestionarylistcontainer= (LinearLayout)findViewById(R.id.lvQuestionaire);
    			RelativeLayout rll=new RelativeLayout(this);
    			rll.setLayoutParams(ldx);
    			AddQuestionaireButton(rll);
    			llquestionarylistcontainer.addView(rll);




    			final ActivityCaptureImage vxx=this;
    			nbtnext.setOnClickListener(new OnClickListener()
    			{
    			  public void onClick(View vx) {

				// GetLastVersionOfRecord returns 0 when nothing is stored for this record and
				// field; a mandatory field then blocks Next.
				if(vmandatory)
				{				
					DB_Data db10=new DB_Data(vxx);
					ThisVersion=db10.GetLastVersionOfRecord(rid, fid);
					db10.close();
					if(ThisVersion==0)
					{
						Toast.makeText(getBaseContext(), "This field is mandatory. It requires at least one answer", Toast.LENGTH_LONG).show();
						return;
					}
				}

    			Intent re = new Intent();
    			setResult(RESULT_OK, re);

    			MultipleImageAnswerList.clear();
    			finish();
    				}
    			 });
    		}
    		else
    		{
    			// This db is closed once the stored version and file name have been read.
    			final DB_Data db=new DB_Data(this);
    			
    			// ThisVersion starts at the stored version, so a capture first deletes that entry
    			// and then writes version Version+1.
    			final int Version=db.GetLastVersionOfRecord(rid, fid);
    			ThisVersion=Version;

    			mImageView =new ImageView(this);

    			// Gives the stored file name for this field, or null or empty when none is stored.
    			String passedvalue=db.getImage2(rid, fid);
    			db.close();
    			if(passedvalue!=null)
    			{
    				if(passedvalue.length()>0 )
    				{
    					// The stored name replaces the one from the intent, so a new capture
    					// writes to the same path.
    					ThisFileName=passedvalue;
    					File file = new File(clsFileLocator.GetImageLocation(),ThisFileName); //initialize your File instance
    					   if( file.exists())
    					   {
    						   // plain jpeg file
    						   if(ThisFileName.endsWith(".jpg"))
    						   {		       
    						       BitmapFactory.Options options = new BitmapFactory.Options();
    						       Img=BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    						       if(Img!=null && mImageView!=null)
    						    	{   			
    				    				mImageView.setImageBitmap(Img);
    						    	}
    						   }
    						   else
    						   {
    							   // encrypted file
    							   try {
    								    byte[] b = new byte[(int) file.length()];
    								    try {
    								        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
    								        buf.read(b, 0, b.length);
    								        buf.close();
    								    } catch (FileNotFoundException e) {
    										new AzureBlobWriter(this).writeErrorMessage(e);
    									    Log.e("Encryption",e.getMessage());            			    
    								    } catch (IOException e) {
    										new AzureBlobWriter(this).writeErrorMessage(e);
    									    Log.e("Encryption",e.getMessage());            			    
    								    }
    								    
    								   byte[] skx = CryptoStuff.generateKey(this);
    								   byte[] decryptedBytes=CryptoStuff.decodeFile(skx, b);
    								   
    								   BitmapFactory.Options options = new BitmapFactory.Options();
    								   Img = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length);
    								   if(Img!=null && mImageView!=null)
    								   {   			
    						    			mImageView.setImageBitmap(Img);
    							       }
    								}
    								catch (Exception e2) {              
    									new AzureBlobWriter(this).writeErrorMessage(e2);
    								    Log.e("Encryption",e2.getMessage());
    								}
    						   }
    					   }
    					   else
    					   {
    						   // When the stored name's file is gone, a fresh .enc name is used
    						   // for the next capture.
    						   Log.v("Image", "File Does not exists : " + file.toString());
    						   ThisFileName=UUID.randomUUID().toString() + ".enc";
    					   }
    				}
    				else if(new File(clsFileLocator.GetImageLocation(),ThisFileName).exists())
    				{
    					ThisFileName.endsWith(".jpg");
    				}
    			}
    		      
    		      Button btnnew=new Button(this);
    		      
    		      btnnew.setText("TAKE PHOTO");
    		      
    			  btnnew.setOnClickListener(new OnClickListener() {
    			  @Override
    			  public void onClick(View v) {
    				  dispatchTakePictureIntent();
    			  }
    			});
    				      
    			  Button nbtnext=new Button(this);
    		      
    		      nbtnext.setText("Next");

    			  ViewGroup.LayoutParams ldx = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			  RelativeLayout.LayoutParams lx = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			  lx.addRule(RelativeLayout.CENTER_HORIZONTAL);
    			  RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			  ls.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    			  RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			  ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    		      LinearLayout llx=(LinearLayout)findViewById(R.id.captureformlinearlayout);
    		      
    		      // Fixed 300 by 300 pixel preview.
    		      mImageView.setLayoutParams(new ViewGroup.LayoutParams(300,300));
    			  llx.addView(btnnew);
    			  llx.addView(mImageView);
    			  
    			  TextView vxtn= new TextView(this);
    			  // Created on every single-photo build, but added to the layout only when
    			  // vhasnotes is true.
    			  tnote = new EditText(this);
    			  if(vhasnotes)
    				{
    				  	vxtn.setLayoutParams(ldx);
    				  	vxtn.setText(NoteQuestion);
    				  	tnote.setLayoutParams(ldx);
    				  	tnote.setText(GetDataNote(rid, fid));
    					llx.addView(vxtn);
    					llx.addView(tnote);
    					tnote.clearFocus();
    					try
    					{
    						// Keeps the keyboard from opening over the note box when the screen
    						// appears; any failure here is ignored.
    						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    					}
    					catch(Exception ex)
    					{
    						
    					}
    				}
    			  
    			  LinearLayout buttonbar= new LinearLayout(this);
    			  buttonbar.setOrientation(LinearLayout.HORIZONTAL);
    			  buttonbar.setLayoutParams(ldx);
    			  
    			  if (CommonUtils.IsPastFirstQuestionInSequence(this,TemplateId,fid))
    			  {
	    			  Button btnback = new Button(this);
	    			  btnback.setText("Back");
	    			  buttonbar.addView(btnback, ls);
	    		      
	    				btnback.setOnClickListener(new OnClickListener() {
	    				  @Override
	    				  public void onClick(View v) {
	    					  
	    						Intent re = new Intent();
	    						setResult(-0x63, re);
	    						finish();
	    				  }
	    				});
    			  }
    			  Button btnexit=new Button(this);
    			    
    			  btnexit.setText("Exit");
    			  btnexit.setBackgroundColor(Color.RED);
    			  buttonbar.addView(btnexit, lx);
    			  
    			    // Exit finishes with result code -55.
    			    btnexit.setOnClickListener(new OnClickListener() {
    				  @Override
    				  public void onClick(View v) {
    					  
    						Intent re = new Intent();
    						setResult(-0x37, re);
    						MultipleImageAnswerList.clear();
    						finish();
    				  }
    				});   
    			   buttonbar.addView(nbtnext,ll);
    			  
    			  llx.addView(buttonbar);

    			  //add the questionary button 
    			  LinearLayout llquestionarylistcontainer= (LinearLayout)findViewById(R.id.lvQuestionaire);
    			  RelativeLayout rll=new RelativeLayout(this);
    			  rll.setLayoutParams(ldx);
    			  AddQuestionaireButton(rll);
    			  llquestionarylistcontainer.addView(rll);

    			  final ActivityCaptureImage vxx=this;
    			  nbtnext.setOnClickListener(new OnClickListener() {
    			  @Override
    			  public void onClick(View v) {
    			 //an image is required only when the field is mandatory
    			 boolean canSave=!vmandatory || mImageView.getDrawable()!=null;
    					 
    					if(canSave) {

    					Log.v("Image","canSave");
    		    		// The note is saved whenever notes are on, whether or not an image is
    		    		// present.
    		    		if(vhasnotes)
    							{
    								String _notetext=tnote.getText().toString();
    								SaveNoteData(rid, fid, _notetext);
    							}
    		    			try {
    		    				// Writes Img as a plain JPEG only when no file by ThisFileName
    		    				// exists yet. A completed capture already leaves a file at that
    		    				// path, so nothing is rewritten.
    		    				if(mImageView.getDrawable()!=null)
    		    				{
    				    			try{
    				    				File file = new File(clsFileLocator.GetImageLocation(),ThisFileName);
    				    			   if( !file.exists())
    				    			   {
    				    		            //If the file exists do not save again
    				    		            OutputStream out = new FileOutputStream(file);
    				    		            Img.compress(Bitmap.CompressFormat.JPEG, 85, out);
    				    		            out.flush();
    				    		            out.close();
    				    		            // Also registers the written JPEG in the device's
    				    		            // media store.
    				    		            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName()); 
    				    			   }
    				    			}
    				    			catch(Exception exk)
    				    			{
    				    				new AzureBlobWriter(vxx).writeErrorMessage(exk);
    				        			Log.e("Image Error",exk.getMessage());	  	
    				    			}
    				    	         // Dropping the reference lets the bitmap be collected once
    				    	         // the activity finishes.
    				    	         Img=null;
    				    	         Log.v("Image Saved","Image Saved: (version:"+ Integer.toString(Version) +") Filename:" +ThisFileName);
    		    				}
    		    				}
    		    				catch(Exception e)
    		    				{
    		    					new AzureBlobWriter(vxx).writeErrorMessage(e);
    		    		            Log.e("Encryption",e.getMessage());
    		    				}

    						Intent re = new Intent();
    						re.putExtra("X", "X");
    						setResult(RESULT_OK, re);
    						db.close();
    						finish();
    					}
    				  }
    			});
    		}
		}
	
		/**
		 * Opens DB_Data just for the note write and closes it again.
		 */
		public void SaveNoteData(String rid, String fid, String note)
	    {
	    	Log.v("Note","saving note");
	    	DB_Data db=new DB_Data(this);
	    	db.SaveNote(rid, fid, note);
	    	db.close();
	    	
	    }
		EditText tnote;
		/**
		 * Returns the stored note for rid and fid, which prefills the note box.
		 */
		public String GetDataNote(String rid,String fid)
	    {
	    		DB_Data db=new DB_Data(this);
	    		String dnote=db.GetRecordedDataNote(rid, fid);
	    		db.close();
	    		return dnote;
	    	
	    }
}
