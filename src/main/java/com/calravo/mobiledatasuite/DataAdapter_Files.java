/*
 * Shows attached files as rows with a file icon, a shortened file name and an empty summary, using
 * the layout given by vID. A row's delete button removes the attachment record by ID through
 * DB_FileAttach, deletes the file at its UriPath through clsFileLocator and turns both texts red.
 * The list itself is not changed.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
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

public class DataAdapter_Files extends ArrayAdapter<clsFiles>  {
	Integer ViewID;
    Context cx;
    public DataAdapter_Files(Context context, ArrayList<clsFiles> data, Integer vID) {
        super(context, 0, data);
        cx =context;
        ViewID = vID;
    }
    
    @Override
    public boolean isEnabled(int position) {
        clsFiles data = getItem(position);
        return true;
    }
    
    public clsFiles GetItemDetails(int position) {
    	clsFiles data = getItem(position);
    	return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final clsFiles data = getItem(position);    
   	 	if (convertView == null) {
   	 		convertView = LayoutInflater.from(getContext()).inflate(ViewID, parent, false);
   	 	}           
   	 	ImageView DataIcon   = (ImageView) convertView.findViewById(R.id.imageViewIcon2);
        final TextView DataName   = (TextView) convertView.findViewById(R.id.tbDataName);
        final TextView DataSummary   = (TextView) convertView.findViewById(R.id.tbDataCreatedOn);
        ImageButton DeleteButton = (ImageButton) convertView.findViewById(R.id.btnDeleteThisItem);
        
        DataIcon.setImageResource(R.mipmap.ic_file);
        String Dt;
        Dt = data.FileName;
         // Names are cut to their first 27 characters plus "...", so a 40-character name shows as
         // 30 characters. A shorter name makes substring throw, which is caught and leaves the
         // full name; a null name throws at length() and leaves Dt null.
         try 
    	 { 
        	 Dt.length();
    		 Dt = Dt.substring(0, 27)+"..."; 		
    	 } 
    	 catch (Exception ex) { }
        
        // Set details for Data
        DataName.setTextAppearance(cx, android.R.style.TextAppearance_Small);
        // Done on every bind, because a recycled row may still carry the red that a delete click
        // set on its texts.
        CommonUtils.ResetTextColor(DataName);
        CommonUtils.ResetTextColor(DataSummary);
        DataName.setText(Dt);
        DataSummary.setText(""); 
        
        // The listener is replaced on each bind, so it always acts on the item this row now shows.
        DeleteButton.setOnClickListener(new View.OnClickListener() 
    	{	
        	public void onClick(View view) 
        	{
        		DB_FileAttach DBF;
        		DBF = new DB_FileAttach(cx);
        		DBF.DeleteFileByID(data.ID);
        		Log.v("File","Delete"+data.ID);
        		DBF.close();
        		clsFileLocator.DeleteFile(data.UriPath);
        		DataName.setTextColor(Color.RED);
        		DataSummary.setTextColor(Color.RED);	
        	}	
    	}); 
 
        return convertView;
    }
}
