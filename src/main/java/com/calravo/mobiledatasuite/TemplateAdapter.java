package com.calravo.mobiledatasuite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each template header's name with an icon chosen by its type.
 */
public class TemplateAdapter extends ArrayAdapter<clsTemplateHeader> {
    Integer ViewID = null;
    public TemplateAdapter(Context context, ArrayList<clsTemplateHeader> TemplateHeader, Integer _ViewID) {
        super(context, 0, TemplateHeader);
        ViewID = _ViewID;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        clsTemplateHeader _clstemplateHeader = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // ViewID must be non-null and its layout must contain imageViewIcon and
            // lv_tvcompanyname.
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }
        // Lookup view for data population
        ImageView imageViewIcon = convertView.findViewById(R.id.imageViewIcon);
        TextView txtTemplateName = convertView.findViewById(R.id.lv_tvcompanyname);

        // Populate the data into the template view using the data object
        if(_clstemplateHeader.GetType() == 1){
            imageViewIcon.setImageResource(R.drawable.ic_template);
        }else if (_clstemplateHeader.GetType() == 0 || _clstemplateHeader.GetType() == 2){

            imageViewIcon.setImageResource(R.drawable.ic_datadependanttemplate);
        }

        txtTemplateName.setText(_clstemplateHeader.GetName());
        // Return the completed view to render on screen
        return convertView;
    }
}
