/*
 * Binds yes/no rows, always inflating layout_yesno, with the item text as the caption. A SubText
 * of "true" in any case selects YES, any other non-null text selects NO, and null selects neither.
 * Clicking YES or NO writes "true" or "false" into SubText and unchecks the other button, so the
 * items hold the answers.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter_MultiChoiceSliderItem extends ArrayAdapter<clsListObject>  {
	Integer ViewID;
    Context cx;
    List<clsListObject> Data;
    public Integer InitialSize = 0;

    /**
     * Data keeps the same list that is passed to the base adapter, and getCount reports its size.
     */
    public DataAdapter_MultiChoiceSliderItem(Context context, ArrayList<clsListObject> data, Integer vID) {
        super(context, 0, data);
        cx =context;
        ViewID = vID;
        InitialSize = data.size();
        Data = data;
    }
    


    @Override
    public boolean isEnabled(int position) {
        clsListObject data = getItem(position);
        return true;
    }
    
    public clsListObject GetItemDetails(int position) {
    	clsListObject data = getItem(position);
    	return data;
    }

	private int mod(int x, int y)
	{
	    int result = x % y;
	    return result < 0? result + y : result;
	}

	@Override
	public int getCount()
	{
	    return Data.size();
	}
		 
	private class ViewHolder
	{
		TextView name;
		RadioButton radioBtn;
	} 

 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
   	 	final clsListObject data = getItem(position);
   	 	if(convertView == null)
   	 	{
   	 		convertView  = LayoutInflater.from(getContext()).inflate(R.layout.layout_yesno, parent, false);
   	 	}
   	 	   
        TextView DataName   = (TextView) convertView.findViewById(R.id.et_YesNoText);
        
        // DisplayConfiguration 2 hides the caption but keeps its space, since an INVISIBLE view
        // still takes part in layout.
        if (data.DisplayConfiguration == 2)
        {
        	DataName.setVisibility(View.INVISIBLE);
        }
        else
        {
        	DataName.setVisibility(View.VISIBLE);
        }
        
        final Button btnOption = new Button(cx);
        btnOption.setBackgroundColor(Color.WHITE);
        btnOption.setText("1");
        final RadioButton chbCheckY = (RadioButton) convertView.findViewById(R.id.rbyesno_YES);
        final RadioButton chbCheckN = (RadioButton) convertView.findViewById(R.id.rbyesno_NO); 
        // Both buttons are set for every bind, because a recycled row would otherwise keep the
        // previous item's choice.
        if (data.GetSubText() != null)
        {
        	if (data.GetSubText().toLowerCase().equals("true"))
            {
        		 chbCheckY.setChecked(true);
        		 chbCheckN.setChecked(false);
            }
            else
            {
            	chbCheckY.setChecked(false);
            	chbCheckN.setChecked(true);
            } 
        }
        else
        {
        	chbCheckY.setChecked(false);
        	chbCheckN.setChecked(false);
        }

        // Click listeners are used rather than change listeners, so the setChecked calls above
        // never write into the item, and each bind replaces them to target the current item. The
        // other button is cleared here so only one stays checked.
        chbCheckY.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	data.SetSubText("true");
            	chbCheckN.setChecked(false);                 
            }
        });
        
        chbCheckN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	data.SetSubText("false");
            	chbCheckY.setChecked(false);
                
            }
        });
 
        DataName.setText(data.GetText());
        
        return convertView;
    }
}
