/*
 * Binds account rows, each showing an item's text, its dVal as rate and its Numeric as quantity,
 * in the layout given by vID, with one delete button per row. Deleting asks for confirmation, then
 * removes the entry through DB_Data by rid, fid and Version and hides the button. The item itself
 * stays in the adapter's list.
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
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter_AccountList extends ArrayAdapter<clsListObject>  {
	Integer ViewID;
    Context cx;
    /**
     * vID is the layout resource inflated for each new row; the context is kept for the dialog and
     * for database access.
     */
    public DataAdapter_AccountList(Context context, ArrayList<clsListObject> data, Integer vID) {
        super(context, 0, data);
        cx =context;
        ViewID = vID;
    }
    
    @Override
    public boolean isEnabled(int position) {
        clsListObject data = getItem(position);
        return true;
    }
    
    private void SetTextBoxColors(TextView DataSummary, TextView DataName, String Forecolor) { 	
		try 
		{
    	   DataSummary.setTextColor(Color.parseColor(Forecolor));						   
    	   DataName.setTextColor(Color.parseColor(Forecolor));
    	} 
    	catch (Exception err)
    	{
    		Log.e("Error", err.getMessage());
    	}
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final clsListObject data = getItem(position);    
   	 	if (convertView == null) {
   	 		convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
   	 	}   
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_acc_title);
        TextView tvRate = (TextView) convertView.findViewById(R.id.tv_acc_rate);
        TextView tvQty = (TextView) convertView.findViewById(R.id.tv_acc_qty);
        tvName.setText(data.GetText());
        // Numbers go through Double.toString, so a quantity of 2 appears as "2.0".
        tvRate.setText(Double.toString(data.dVal));
        tvQty.setText(Double.toString(data.Numeric));
          
        
        final ImageButton DeleteButton = (ImageButton) convertView.findViewById(R.id.ib_acc_delete_button);
    	// Made visible on every bind, because a recycled row may have had its button hidden by an
    	// earlier delete.
    	DeleteButton.setVisibility(View.VISIBLE);  
    	DeleteButton.setOnClickListener(new View.OnClickListener() {	
    	public void onClick(View view) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
    		builder.setTitle("Confirm");
    	    builder.setMessage("Are you sure you want to Delete this Signature?");
    	    // Only YES touches the database, and NO just closes the dialog; the helper is closed
    	    // right after the delete.
    	    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	DB_Data DBD = new DB_Data(cx);
    			DBD.DeleteDataEntry(data.rid, data.fid, data.Version); 
    			DBD.close();
    			DeleteButton.setVisibility(View.INVISIBLE);
    	        dialog.dismiss();
    	     }
    	 	});
    	    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	dialog.dismiss();
    	        }
    	 	});
    	    AlertDialog alert = builder.create();
    	    alert.show();
    	 	} 
    	});    
     	return convertView;
   }
    
}
