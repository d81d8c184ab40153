package com.calravo.mobiledatasuite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CompanyAdapter extends ArrayAdapter<clsCompanies> {

    Integer ViewID;

    public CompanyAdapter(Context context, ArrayList<clsCompanies> users, Integer ViewID) {
        super(context, 0, users);
        this.ViewID = ViewID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        clsCompanies user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }
        // Lookup view for data population
        ImageView companyimage = (ImageView) convertView.findViewById(R.id.imageViewIcon);
        TextView companyid = (TextView) convertView.findViewById(R.id.lv_tvcompanyid);
        TextView companyname = (TextView) convertView.findViewById(R.id.lv_tvcompanyname);
        // Populate the data into the template view using the data object
        companyimage.setImageResource(R.drawable.ic_company);
        companyid.setText("");
        companyname.setText(user.GetName());
        // Return the completed view to render on screen
        return convertView;
    }
}
