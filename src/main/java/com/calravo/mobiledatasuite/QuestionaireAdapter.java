/*
 * Renders each clsTemplateFields item as a list row, with an icon chosen by field type and a
 * background showing the answer state. getView inflates the layout resource passed to the
 * constructor when no row is recycled. It then sets the background, picks the icon and sets the
 * question name. Type -99 overrides the state background with solid green.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuestionaireAdapter extends ArrayAdapter<clsTemplateFields> {
    /**
     * Layout resource ID inflated for each new row.
     */
    Integer ViewID;

    public QuestionaireAdapter(Context context, ArrayList<clsTemplateFields> users, Integer viewId) {
        // Resource 0 is passed because getView inflates ViewID itself.
        super(context, 0, users);
        ViewID =viewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        clsTemplateFields user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }
        // Lookup view for data population
        ImageView tvq = (ImageView) convertView.findViewById(R.id.ivQuestionIcon);
        TextView tv = (TextView) convertView.findViewById(R.id.tvQuestion);
        // Populate the data into the template view using the data object

        if(user._bHasValue){
            convertView.setBackgroundColor(Color.argb(230,130,255,133));//GREEN
        }else{
            if(user.GetIsMandatoryB()){
                convertView.setBackgroundColor(Color.argb(230,255,130,133));//RED
            }else{
                convertView.setBackgroundColor(Color.WHITE);
            }
        }

        // A type matching none of the checks below, such as 12, leaves the icon unchanged, so a
        // recycled row keeps the previous item's icon.
        if(user.GetType()==1 || user.GetType()==0 || user.GetType()==2){//Text
            tvq.setImageResource(R.drawable.ic_text);
        }else if(user.GetType()==3){//Image
            tvq.setImageResource(R.drawable.ic_photo);
        }else if(user.GetType()==4){//DropDown
            tvq.setImageResource(R.drawable.ic_lookup);
        }else if(user.GetType()==5){//Signature
            tvq.setImageResource(R.drawable.ic_signature);
        }

        // The later checks are separate ifs, but each tests types not covered by the others, so at
        // most one icon is set per row.
        if(user.GetType()==6 || user.GetType()==7 || user.GetType()==8 ){
            tvq.setImageResource(R.drawable.ic_calendar);
        }

        if(user.GetType()==9){
            tvq.setImageResource(R.drawable.ic_checkboxchecked);
        }

        if(user.GetType()==10 || user.GetType()==11){//GeoLocation
            tvq.setImageResource(R.drawable.ic_mapmarker);
        }

        if(user.GetType()==15){//Barcode
            tvq.setImageResource(R.mipmap.ic_barcode);
        }

        // This check comes after the state colours, so a sync row is always opaque green whatever
        // _bHasValue or the mandatory flag say.
        if(user.GetType()==-99) {//Synch
            tvq.setImageResource(R.drawable.ic_sync);
            convertView.setBackgroundColor(Color.GREEN);
        }

        if(user.GetType()==-98) {//File
            tvq.setImageResource(R.mipmap.ic_file);
        }

        tv.setText(user.GetName());
        // Return the completed view to render on screen
        return convertView;
    }
}
