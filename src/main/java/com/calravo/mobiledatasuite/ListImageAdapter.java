package com.calravo.mobiledatasuite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for image list items. Each row shows an image, a caption and a delete button that
 * removes the data entry through DB_Data.
 */
public class ListImageAdapter extends ArrayAdapter<clsImageListObject> {

    Context cx;
    Integer ViewID;

    /**
     * Passing 0 as the resource is fine because getView inflates ViewID itself. That layout must
     * contain spinner_img_view, spinner_text_view and btnDeleteSpinnerItem.
     */
    public ListImageAdapter(Context context, ArrayList<clsImageListObject> objects, Integer SpinnerLayoutResource) {
        super(context, 0, objects);
        this.cx = context;
        this.ViewID = SpinnerLayoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception while binding is swallowed, so the row may be left partly filled, but the
        // view is still returned.
        try {

            final clsImageListObject this_object = getItem(position);

            // A recycled row is reused as is. Its click listener is replaced below, so the button
            // always acts on the item at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
            }

            ImageView imageView = convertView.findViewById(R.id.spinner_img_view);
            TextView tvName = (TextView) convertView.findViewById(R.id.spinner_text_view);
            CommonUtils.ResetTextColor(tvName);

            final ImageButton DeleteButton = convertView.findViewById(R.id.btnDeleteSpinnerItem);
            DeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only items whose state is true can be deleted; for the rest the click does
                    // nothing.
                    if (this_object.GetState()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you sure you want to Delete this Image?");

                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DB_Data DB = new DB_Data(cx);
                                // Version must be numeric. This runs on the dialog click, outside
                                // getView's try block, so a NumberFormatException here is not
                                // caught by it.
                                DB.DeleteDataEntry(this_object.GetRID(), this_object.GetFID(),Integer.parseInt(this_object.GetVersion()));
                                DB.close();
                                // After deletion the item stays in the adapter. Only this row's
                                // look changes (button hidden, red text), and the list is not
                                // refreshed.
                                DeleteButton.setVisibility(View.INVISIBLE);
                                tvName.setTextColor(Color.RED);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });

            if(!this_object.GetState()){
                DeleteButton.setVisibility(View.INVISIBLE);
                tvName.setTextColor(0xFF000100);
            } else {
                DeleteButton.setVisibility(View.VISIBLE);
            }

            if(this_object.GetImage()!=null)
            {
                imageView.setImageBitmap(this_object.GetImage());
            }
            else
            {
                imageView.setImageDrawable(null);
            }
            tvName.setText(this_object.GetText());
        } catch (Exception ex) {
        }

        return convertView;

    }

}
