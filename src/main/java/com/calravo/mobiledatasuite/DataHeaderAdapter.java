/*
 * Adapter that draws each clsDataHeader as a row with its quick name, creation date, a status icon
 * and a delete button. getView picks the icon, the text colour and whether delete is offered from
 * the header's completion flag and its upload status. A confirmed delete removes the record and
 * its attached files from the database, then sets the header's state to false. isEnabled reads
 * that same state, so a deleted row becomes disabled and its delete button stops responding, while
 * the item stays in the list.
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

public class DataHeaderAdapter extends ArrayAdapter<clsDataHeader> {

	Context cx;
	Integer ViewID;

    /**
     * A row is enabled only while GetState() is true; the SetState(false) call after a delete
     * turns it off.
     */
    @Override
    public boolean isEnabled(int position) {
        clsDataHeader item = getItem(position);
        if (item.GetState()!=true)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public DataHeaderAdapter(Context context, ArrayList<clsDataHeader> users, Integer viewid) {
        super(context, 0, users);
        cx = context;
        ViewID = viewid;
    }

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

        final clsDataHeader data = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.imageViewIcon2);
        final TextView tvDataName = (TextView) convertView.findViewById(R.id.tbDataName);
        final TextView tvCreatedOn = (TextView) convertView.findViewById(R.id.tbDataCreatedOn);
        final ImageButton DeleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteThisItem);

        // GetComplete 0 gives the incomplete icon with delete offered; otherwise the upload status
        // decides: 0 is complete and deletable, 1 or 2 is cannot-edit and not deletable, and 100
        // is complete with grey #C8C8C8 text and not deletable. Any other status sets none of
        // these, so a recycled view keeps what it last showed.
        if (data.GetComplete() == 0) {
            image.setImageResource(R.drawable.ic_dataincomplete);
            SetTextBoxColors(tvDataName, tvCreatedOn, "#000000");
            DeleteButton.setVisibility(View.VISIBLE);
        } else {
            if (data.GetUploadStatus() == 0) {
                image.setImageResource(R.drawable.ic_data_complete);
                DeleteButton.setVisibility(View.VISIBLE);
                SetTextBoxColors(tvDataName, tvCreatedOn, "#000000");
            }
            if (data.GetUploadStatus() == 1) {
                image.setImageResource(R.drawable.ic_data_cannotedit);
                DeleteButton.setVisibility(View.INVISIBLE);
                SetTextBoxColors(tvDataName, tvCreatedOn, "#000000");
            }
            if (data.GetUploadStatus() == 2) {
                image.setImageResource(R.drawable.ic_data_cannotedit);
                DeleteButton.setVisibility(View.INVISIBLE);
                SetTextBoxColors(tvDataName, tvCreatedOn, "#000000");
            }
            if (data.GetUploadStatus() == 100) {
                image.setImageResource(R.drawable.ic_data_complete);
                DeleteButton.setVisibility(View.INVISIBLE);
                SetTextBoxColors(tvDataName, tvCreatedOn, "#C8C8C8");
            }
        }

        DeleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Headers whose state is already false, such as deleted ones, get no dialog.
                if (data.GetState())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            cx);
                    builder.setTitle("Confirm");
                    builder.setMessage("Are you sure you want to Delete this Image?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DB_Data db_data = new DB_Data(cx);
                            // The record and its attached files are deleted by the same record ID,
                            // and each helper is closed straight after its delete.
                            db_data.DeleteDataEntry(data.GetRecordID());
                            db_data.close();

                            DB_FileAttach db_FileAttach = new DB_FileAttach(cx);
                            db_FileAttach.DeleteFileByMainRecordID(data.GetRecordID());
                            db_FileAttach.close();

                            DeleteButton.setVisibility(View.INVISIBLE);
                            tvDataName.setTextColor(Color.RED);
                            tvCreatedOn.setTextColor(Color.RED);
                            // Clearing the state disables the row through isEnabled and makes
                            // later clicks on this button do nothing.
                            data.SetState(false);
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
            }
        });
        // QuickName is read as a field directly, while the date comes through its getter.
        tvDataName.setText(data.QuickName);
        tvCreatedOn.setText(data.GetCreatedOn());


        // Return the completed view to render on screen
        return convertView;
    }


}
