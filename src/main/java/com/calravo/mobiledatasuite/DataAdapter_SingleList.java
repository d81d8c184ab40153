/*
 * Adapter that draws each clsListObject as a deletable row with a fixed signature icon, the item's
 * text, and its SubText underneath. Every getView call resets the icon, black text and a visible
 * delete button, because rows are recycled. Tapping delete opens a YES/NO dialog. YES removes the
 * stored entry from the database and turns the row red, but the item stays in the adapter, so a
 * later redraw shows it normally again.
 */
package com.calravo.mobiledatasuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter_SingleList extends ArrayAdapter<clsListObject> {

	Context cx;
	Integer ViewID;


    @Override
    public boolean isEnabled(int position) {
        clsListObject item = getItem(position);
        return true;
    }

    public DataAdapter_SingleList(Context context, ArrayList<clsListObject> users, Integer viewid) {
        // The superclass gets 0 as its resource because getView inflates ViewID itself.
        super(context, 0, users);
        cx = context;
        ViewID = viewid;
    }




    /**
     * Parses the colour string for each view, e.g. "#000000" for black; a string that
     * Color.parseColor rejects is caught and logged, which leaves both views' colours unchanged.
     */
    @SuppressWarnings("deprecation")
    private void SetTextBoxColors(TextView t1, TextView t2, String color)
    {
        try
        {
            t1.setTextColor(Color.parseColor(color));
            t2.setTextColor(Color.parseColor(color));

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final clsListObject data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.imageViewIcon2);
        final TextView tvDataName = (TextView) convertView.findViewById(R.id.tbDataName);
        final TextView tvCreatedOn = (TextView) convertView.findViewById(R.id.tbDataCreatedOn);
        final ImageButton DeleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteThisItem);

        image.setImageResource(R.drawable.ic_signature);
        // Black text and a visible delete button are set on every draw, so a recycled view that
        // was turned red after a delete starts clean.
        SetTextBoxColors(tvDataName, tvCreatedOn, "#000000");
        DeleteButton.setVisibility(View.VISIBLE);

        DeleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        cx);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure you want to Delete this Signature?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DB_Data db_data = new DB_Data(cx);

                        // The stored file name for the entry, keyed by rid, fid and Version, is
                        // fetched before the entry is deleted; here it is only logged.
                        String fileToDelete = db_data.getImage2(data.rid,data.fid,data.Version);
                        Log.v("filename",fileToDelete);

                        // Deletes by the same rid, fid and Version key, then closes the helper
                        // before the row is updated.
                        db_data.DeleteDataEntry(data.rid,data.fid,data.Version);
                        db_data.close();
                        // Hiding the button and turning both texts red marks the row as deleted;
                        // these changes last only until the row is drawn again.
                        DeleteButton.setVisibility(View.INVISIBLE);
                        tvDataName.setTextColor(Color.RED);
                        tvCreatedOn.setTextColor(Color.RED);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        tvDataName.setText(data.GetText());
        tvCreatedOn.setText(data.GetSubText());

        // Return the completed view to render on screen
        return convertView;
    }


}
