/*
 * Shows answer entries as rows with a barcode icon and the item's text and subtext, using the
 * layout given by vID. Each row's delete button removes the entry through DB_Data by rid, fid and
 * Version, then hides the button and turns the texts red. The item is not removed from the list.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter_MultiAnswer extends ArrayAdapter<clsListObject>  {
	Integer ViewID;
    Context cx;
    public DataAdapter_MultiAnswer(Context context, ArrayList<clsListObject> data, Integer vID) {
        super(context, 0, data);
        cx =context;
        ViewID = vID;
    }
    
    @Override
    public boolean isEnabled(int position) {
        clsListObject data = getItem(position);
        return true;
    }
    
    /**
     * Returns the list item at position, the same as getItem.
     */
    public clsListObject GetItemDetails(int position) {
    	clsListObject data = getItem(position);
    	return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final clsListObject data = getItem(position);    
   	 	if (convertView == null) {
   	 		convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
   	 	}           
   	 	ImageView DataIcon   = (ImageView) convertView.findViewById(R.id.imageViewIcon2);
        final TextView DataName   = (TextView) convertView.findViewById(R.id.tbDataName);
        final TextView DataSummary   = (TextView) convertView.findViewById(R.id.tbDataCreatedOn);
        final ImageButton DeleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteThisItem);
        DataIcon.setImageResource(R.mipmap.ic_barcode);
        // Visibility and colours are set again on every bind, since a recycled row may have been
        // hidden and reddened by an earlier delete.
        DeleteButton.setVisibility(View.VISIBLE);
        CommonUtils.ResetTextColor(DataName);
        CommonUtils.ResetTextColor(DataSummary);

    	// Deletes at once, with no confirmation; the listener is replaced on each bind, so it
    	// always targets the current item.
    	DeleteButton.setOnClickListener(new View.OnClickListener() 
    	{	
        	public void onClick(View view) 
        	{
        		DB_Data DBD = new DB_Data(cx);
        		DBD.DeleteDataEntry(data.rid, data.fid, data.Version); 
        		DBD.close();
        		DeleteButton.setVisibility(View.INVISIBLE);
        		DataName.setTextColor(Color.RED);
        		DataSummary.setTextColor(Color.RED);	
        	}	
    	}); 
 
   	 		
        
        // Set details for Data
        DataName.setText(data.GetText());      
        DataSummary.setText(data.GetSubText()); 

        
        return convertView;
    }
}
