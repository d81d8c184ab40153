/*
 * Adapter that draws each clsListObject as a yes/no question row with a text, an optional lookup
 * image, two radio buttons and two tappable images. The constructor reads every item's lookup
 * image from the database once and caches the bytes on the item, so getView only has to decode
 * them. The answer lives in the item's SubText: "true" for yes, "false" for no and null for
 * unanswered. getView restores both buttons from it, and all four click handlers write it back
 * while keeping the two buttons opposite.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter_YesNo extends ArrayAdapter<clsListObject> {
	 /**
	  * Item count at construction; it is not updated afterwards.
	  */
	 public Integer InitialSize = 0;

    /**
     * The caller's list, used for the row count and for image lookups in getView.
     */
    List<clsListObject> Data;
	Integer ViewID;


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
     * Preloading runs in the constructor with one database open and close per item, so building
     * the adapter takes longer as the list grows.
     */
    public DataAdapter_YesNo(Context context, ArrayList<clsListObject> users, Integer viewid) {
        super(context, 0, users);
        ViewID = viewid;
        InitialSize = users.size();
        Data = users;

        // Preload the lookup image of every item
        for (clsListObject dd : users)
        {
            Log.v("imgdatalkpyn_init",dd.GetID());
            Log.v("imgdatalkpyn_init",dd.GetText());
            DB_QuestionAnswerImages db = new DB_QuestionAnswerImages(context);
            // Cached on the item; it stays null when no image is stored, and getView treats null
            // as no image.
            dd.image = db.GetLookupImage(dd.GetID());
            if (dd.image!=null)
            {
                Log.v("imgdatalkpyn_init","Image length: " +  Integer.toString(dd.image.length));
            }
            else
            {
                Log.v("imgdatalkpyn_init","Image length: " +  "null");
            }
            db.close();
        }
    }

	private class ViewHolder
    {
        TextView name;
        RadioButton radioBtn;
    }

    /**
     * The count comes from the stored list reference, e.g. a list of 4 items gives 4 rows.
     */
    @Override
    public int getCount() {
        return Data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final clsListObject data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_yesno, parent, false);
        }

        TextView tvMain = (TextView) convertView.findViewById(R.id.et_YesNoText);

        // DisplayConfiguration 2 hides the text but keeps its space; any other value shows it.
        if (data.DisplayConfiguration==2) {
            tvMain.setVisibility(View.INVISIBLE);
        } else {
            tvMain.setVisibility(View.VISIBLE);
        }

        ((ImageView) convertView.findViewById(R.id.imgQuestionYesNo)).setImageBitmap(null);
        // The image is cleared just above for recycled views; DisplayConfiguration 1 shows no
        // image, and every other value decodes the cached bytes.
        if (data.DisplayConfiguration!=1) {

            if (data.image!=null) {
                Log.v("imgdatalkpyn",Data.get(position).GetText());
                Log.v("imgdatalkpyn","exists");
                Bitmap bm = BitmapFactory.decodeByteArray(Data.get(position).image, 0, data.image.length);
                if (bm.getWidth()>0) {
                    ImageView lv_image = (ImageView) convertView.findViewById(R.id.imgQuestionYesNo);
                    // The view is sized to the bitmap's exact pixels using RelativeLayout
                    // parameters, e.g. a 64x64 image gives a 64x64 view.
                    lv_image.setLayoutParams(new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight()));
                    lv_image.setImageBitmap(Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false));
                }
                else
                {
                    Log.v("imgdatalkpyn","width is zero");
                }
            } else {
                Log.v("imgdatalkpyn","is null");
            }
        }

        final RadioButton chbCheckY = (RadioButton) convertView.findViewById(R.id.rbyesno_YES);
        final RadioButton chbCheckN = (RadioButton) convertView.findViewById(R.id.rbyesno_NO);
        ImageView imgYes = (ImageView) convertView.findViewById(R.id.imageViewYES1);
        ImageView imgNo = (ImageView) convertView.findViewById(R.id.imageViewNO1);

        // The comparison ignores case, so "True" and "true" both mean yes; any other non-null
        // string means no.
        if (data.GetSubText()!=null)
        {
            if ((data.GetSubText().toLowerCase().equals("true")))
            {

                chbCheckY.setChecked(true);
                chbCheckN.setChecked(false);
            }
            else
            {
                chbCheckY.setChecked(false);
                chbCheckN.setChecked(true);
            }
        }
        else
        {
            // A null SubText leaves both buttons unchecked, so an unanswered question shows no
            // choice.
            chbCheckY.setChecked(false);
            chbCheckN.setChecked(false);
        }

        // The image is not a button itself, so tapping it sets the answer and both buttons
        // explicitly.
        imgYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.SetSubText("true");

                chbCheckN.setChecked(false);
                chbCheckY.setChecked(true);
            }
        });

         imgNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.SetSubText("false");
                chbCheckN.setChecked(true);

                chbCheckY.setChecked(false);
            }
        });

        // Clicking a RadioButton checks it already, so the handler only records the answer and
        // unchecks the opposite button.
        chbCheckY.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                data.SetSubText("true");
                chbCheckN.setChecked(false);
            }
        });

        chbCheckN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                data.SetSubText("false");
                chbCheckY.setChecked(false);
            }
        });

        tvMain.setText(data.GetText());


        return convertView;
    }




    
}
