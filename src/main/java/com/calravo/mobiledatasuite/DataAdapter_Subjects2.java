/*
 * Adapter that shows each clsDataSubject's description in a row inflated from the layout passed as
 * viewid, which must contain tv_multichoice and tv_chb, and records how many items the list held
 * when it was built.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter_Subjects2 extends ArrayAdapter<clsDataSubject> {
    Context cx;
    Integer ViewID;
    /**
     * Item count at construction; it is not kept in step with later changes to the list.
     */
    public Integer InitialSize = 0;

    @Override
    public boolean isEnabled(int position) {
        clsDataSubject item = getItem(position);
        return true;
    }

    public clsDataSubject GetItemDetails(int Which)
    {
        return getItem(Which);
    }

    public DataAdapter_Subjects2(Context context, ArrayList<clsDataSubject> users, Integer viewid) {
        // The superclass gets 0 as its resource because getView inflates ViewID itself.
        super(context, 0, users);
        cx = context;
        ViewID = viewid;
        InitialSize = users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        clsDataSubject data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }

        TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_multichoice);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.tv_chb);

        tvDesc.setText(data.GetDescription());


        return convertView;
    }
}
