/*
 * Adapter that draws each clsDataSubject as a read-only row with a marker icon and the subject's
 * name. The description goes in the tbDataCreatedOn view, which DataHeaderAdapter uses for dates,
 * and the delete button is hidden on every draw.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DataSubjectAdapter extends ArrayAdapter<clsDataSubject> {

    Integer ViewID;

    public DataSubjectAdapter(Context context, ArrayList<clsDataSubject> users, Integer viewid) {
        // The superclass gets 0 as its resource because getView inflates ViewID, which must
        // contain btnDeleteThisItem, imageViewIcon2, tbDataName and tbDataCreatedOn.
        super(context, 0, users);

        ViewID = viewid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        clsDataSubject data = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }

        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteThisItem);
        // The button is hidden on every draw, recycled views included, so subjects can never be
        // deleted from this list.
        deleteButton.setVisibility(View.INVISIBLE);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageViewIcon2);
        TextView tvDataName = (TextView) convertView.findViewById(R.id.tbDataName);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tbDataCreatedOn);

        image.setImageResource(R.drawable.ic_marker);
        tvDataName.setText(data.GetName());
        tvDescription.setText(data.GetDescription());

        return convertView;
    }
}
