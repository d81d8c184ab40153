package com.calravo.mobiledatasuite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Builds each row from the ViewID layout, showing the task's customer ID and notes.
 */
public class TaskAdapter extends ArrayAdapter<clsTask> {
    Context cx;
    Integer ViewID = null;
    public TaskAdapter(Context context, ArrayList<clsTask> Tasks, Integer _ViewID) {
        super(context, 0, Tasks);
        cx = context;
        ViewID = _ViewID;
    }

    /**
     * Always returns false.
     */
    public boolean IsExpanded(){
        boolean expanded = false;


        return expanded;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        clsTask _clstask = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // inflate takes an int, so a null ViewID throws on unboxing. The layout must contain
            // tvTaskCustomer and tvTaskNotes.
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }
        final View ncv = convertView;
        // Lookup view for data population
        TextView startTime = new TextView(cx);
                startTime.setText("a");
        // If either ID is missing from the layout, findViewById returns null and setText below
        // throws.
        TextView txtCustomerName = ncv.findViewById(R.id.tvTaskCustomer);
        TextView txtNotes = ncv.findViewById(R.id.tvTaskNotes);


        // Populate the data into the template view using the data object

        txtCustomerName.setText(_clstask.GetCustomerID());
        txtNotes.setText(_clstask.GetNotes());


        // Return the completed view to render on screen
        return convertView;


    }
}
