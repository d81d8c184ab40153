/*
 * Adapter that draws each clsListObject as a row with a text, an optional lookup image and a radio
 * button, and keeps at most one row chosen across the whole list. The choice lives in two shared
 * fields, the chosen position and the button that last showed it, and is mirrored into each item's
 * SubText as "true" or "false", so callers read the answer from the items. Each getView call first
 * reads the item's SubText, then attaches a click handler, then forces the row's checked state and
 * SubText to agree with the shared position.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter_RadioList extends ArrayAdapter<clsListObject> {
	 /**
	  * Size of the list given to the constructor; it is not updated if that list later grows or
	  * shrinks.
	  */
	 public Integer InitialSize = 0;
    /**
     * Replaced in the constructor by the caller's list, the same one handed to the superclass.
     */
    ArrayList<clsListObject> Data = new ArrayList<clsListObject>();
	Context cx;
	Integer ViewID;
	/**
	 * Position of the chosen row; -1 means no row is chosen yet, so every drawn row is unchecked
	 * and gets SubText "false".
	 */
	private int mSelectedPosition = -1;
	/**
	 * Radio button that last showed the chosen row, kept so that a click on another row can
	 * uncheck it directly without a redraw.
	 */
	private RadioButton mSelectedRB;


    @Override
    public boolean isEnabled(int position) {
        clsListObject item = getItem(position);
        return true;
    }

    public clsListObject GetItemDetails(int Which)
    {
        return getItem(Which);
    }

    private int mod(int a, int b){
        int c = a % b;
        return (c < 0) ? c + b : c;
    }

    /**
     * viewid is both the resource given to the superclass and the layout inflated for every row,
     * so it must contain tv_radiochoice, imgRadioMultiImage2 and tv_rchb.
     */
    public DataAdapter_RadioList(Context context, ArrayList<clsListObject> users, Integer viewid) {
        super(context,viewid, users);
        cx = context;
        ViewID = viewid;
        InitialSize = users.size();
        Data = users;
    }

	private class ViewHolder
    {
        TextView name;
        RadioButton radioBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final clsListObject data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }

        TextView tvMain = (TextView) convertView.findViewById(R.id.tv_radiochoice);

        // DisplayConfiguration 2 hides the text but keeps its space (INVISIBLE, not GONE); any
        // other value shows it.
        if (data.DisplayConfiguration==2) {
            tvMain.setVisibility(View.INVISIBLE);
        } else {
            tvMain.setVisibility(View.VISIBLE);
        }

        ((ImageView) convertView.findViewById(R.id.imgRadioMultiImage2)).setImageDrawable(null);
        // The image is cleared just above so a recycled row never shows the previous item's
        // picture; DisplayConfiguration 1 stops there with no image, and every other value looks
        // one up.
        if (data.DisplayConfiguration!=1) {
            // A database helper is opened and closed for each drawn row, and the image is looked
            // up by the item's ID.
            DB_QuestionAnswerImages db = new DB_QuestionAnswerImages(cx);
            byte[] img = db.GetLookupImage(data.GetID());
            db.close();
            if (img != null) {
                Log.v("imgdatalkp", "exists");
                Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
                // Only a bitmap with a positive width is shown, and the view is sized to its exact
                // pixels, e.g. a 120x80 bitmap gives a 120x80 view, so nothing is scaled to fit.
                if (bm.getWidth()>0) {
                    ImageView lv_image = (ImageView) convertView.findViewById(R.id.imgRadioMultiImage2);
                    lv_image.setLayoutParams(new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight()));
                    Log.v("imgdatalkp",data.GetID());
                    Log.v("imgdatalkp","Width: " + Integer.toString(bm.getWidth()));
                    Log.v("imgdatalkp","Height: " + Integer.toString(bm.getHeight()));
                    lv_image.setImageBitmap(Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false));
                }
                else
                {
                    Log.v("imgdatalkp","width is zero");
                }
            } else {
                Log.v("imgdatalkp","is null");
            }
        }

        RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.tv_rchb);

        // A SubText of "true", in any letter case, makes this row the chosen one before the
        // shared-state check below runs; a null SubText leaves the shared state as it was.
        if (data.GetSubText()!=null)
        {
            if ((data.GetSubText().toLowerCase().equals("true")))
            {

                radioBtn.setChecked(true);
                mSelectedPosition = position;
                mSelectedRB = radioBtn;
            }
            else
            {
                radioBtn.setChecked(false);
            }
        }
        // The handler sets the clicked item to "true", unchecks the previously chosen button and
        // sets that item to "false", then records this row; clicking the row that is already
        // chosen only refreshes the stored button.
        radioBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                data.SetSubText("true");

                if (position != mSelectedPosition)
                {
                    if (mSelectedRB!=null)
                    {
                        mSelectedRB.setChecked(false);
                        // The old item is found by its stored position, so its answer is cleared
                        // even when its view has scrolled away.
                        getItem(mSelectedPosition).SetSubText("false");
                    }
                }
                mSelectedPosition = position;
                mSelectedRB = (RadioButton)v;
            }
        });

        // This runs after the SubText check, so the shared position decides: with row 3 chosen,
        // drawing row 5 unchecks it and writes "false" into its item, while drawing row 3 checks
        // it and writes "true".
        if (mSelectedPosition != position) {
            radioBtn.setChecked(false);
            data.SetSubText("false");

        } else {
            radioBtn.setChecked(true);
            data.SetSubText("true");
            // Because views are recycled, a different RadioButton may now show the chosen row, so
            // the stored button moves to this one.
            if (mSelectedRB != null && radioBtn != mSelectedRB) {
                mSelectedRB = radioBtn;
            }
        }
        tvMain.setText(data.GetText());
        // Return the completed view to render on screen
        return convertView;
    }


    private final class RadioUpdateListener implements CompoundButton.OnCheckedChangeListener
    {
        private final clsListObject parent;
     
        private RadioUpdateListener(clsListObject parent)
        {
            this.parent = parent;
        }
     
        @Override 
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            Log.i("onCheckedChanged", "isChecked: "+isChecked);
            parent.SetSubText(isChecked?"True":"False");
        }
    }




    
}
