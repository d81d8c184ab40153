/*
 * Binds checkbox rows for a multiple-choice list, each with an optional answer image loaded from
 * DB_QuestionAnswerImages and an optional caption. The checked state is read from each item's
 * SubText and written back to it as "True" or "False" when the user toggles the box, so the items
 * hold the answers. DisplayConfiguration chooses what is shown: 1 gives text only, 2 gives the
 * image with the caption hidden, and any other value shows both.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter_MultiChoice extends ArrayAdapter<clsListObject>  {
	Integer ViewID;
    Context cx;
    public Integer InitialSize = 0;
    String LookupID = "";

    /**
     * InitialSize records the list size at construction only, and does not follow later changes to
     * the list.
     */
    public DataAdapter_MultiChoice(Context context, ArrayList<clsListObject> data, Integer vID, String LkpID) {
        super(context, 0, data);
        cx =context;
        ViewID = vID;
        InitialSize = data.size();
        LookupID = LkpID;
    }

    @Override
    public boolean isEnabled(int position) {
        clsListObject data = getItem(position);
        return true;
    }

    public clsListObject GetItemDetails(int position) {
    	clsListObject data = getItem(position);
    	return data;
    }

	private int mod(int x, int y)
	{
	    int result = x % y;
	    return result < 0? result + y : result;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
   	 	clsListObject data = getItem(position);
   	 		   	 		
   	 	if (null == convertView) {
   	 		convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
   	 	}           
        TextView DataName   = (TextView) convertView.findViewById(R.id.tv_multichoice);
        
        if (data.DisplayConfiguration == 2)
        {
        	DataName.setVisibility(View.INVISIBLE);
        }
        else
        {
        	DataName.setVisibility(View.VISIBLE);
        }
        
        ((ImageView) convertView.findViewById(R.id.imgRadioMultiImage)).setImageDrawable(null);
        // The image view is cleared just before this, so a recycled row never shows the previous
        // item's picture; only DisplayConfiguration 1 skips the lookup.
        if (data.DisplayConfiguration != 1)
        {
        	// A helper is opened on each bind, and the lookup image is fetched by the item's ID
        	// every time the row is shown.
        	DB_QuestionAnswerImages DBAnswerImages = new DB_QuestionAnswerImages(cx);
        	byte[] imgdata = DBAnswerImages.GetLookupImage(data.GetID());
        	if (imgdata != null){
        		Log.v("imgdatalkp","exists");

        		DBAnswerImages.close();
    			// The view is sized to the bitmap's own pixel size, so a 120x80 image takes a
    			// 120x80 area; a zero width leaves the view empty.
    			Bitmap bm = BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length);
    			if (bm.getWidth()>0)
    			{
    				ImageView QuestionImage = (ImageView) convertView.findViewById(R.id.imgRadioMultiImage);
    				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
    				QuestionImage.setLayoutParams(parms);
    		   		Log.v("imgdatalkp",data.GetID());
    		   		Log.v("imgdatalkp","Width: "+Integer.toString(bm.getWidth()));
    		   		Log.v("imgdatalkp","Height: "+Integer.toString(bm.getHeight()));
    		   		QuestionImage.setImageBitmap(Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false));
    			}
    			else
    			{
    				Log.v("imgdatalkp","width is zero");
    			}
    		} 
    		else 
        	{
    			Log.v("imgdatalkp","is null");
    		}
        }

		CheckBox chbCheck = (CheckBox) convertView.findViewById(R.id.tv_chb);
        // Compared case-insensitively, so "True" and "true" both check the box. A null SubText
        // leaves it unchecked. The recycled view's listener is taken off first, so that setting the
        // box does not write into the item the view showed before.
        chbCheck.setOnCheckedChangeListener(null);
        if (data.GetSubText() != null)
        {
        	if (data.GetSubText().toLowerCase().equals("true"))
            {
            	chbCheck.setChecked(true);
            }
            else
            {
            	chbCheck.setChecked(false);
            } 
        }
        else
        {
        	chbCheck.setChecked(false);
        }

        // A new listener tied to this item replaces the one removed above, so toggles write into
        // the item now shown.
        chbCheck.setOnCheckedChangeListener(new CheckUpdateListener(data));

        DataName.setText(data.GetText());

        
        return convertView;
    }
    
    /**
     * Writes the box state back to its item's SubText with a capital first letter; getView
     * compares case-insensitively, so both spellings read back the same way.
     */
    private final class CheckUpdateListener implements CompoundButton.OnCheckedChangeListener {
		private final clsListObject parent;
		private CheckUpdateListener(clsListObject parent) {
			this.parent = parent;															
		}

   	    @Override
   	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   	    { 
 			Log.i("onCheckedChanged", "isChecked: "+ isChecked);	
			if (isChecked)
	   	  		this.parent.SetSubText("True");	   	  		
	   	  	else
	   	  		this.parent.SetSubText("False");	
   	  	}
	}
    
}
