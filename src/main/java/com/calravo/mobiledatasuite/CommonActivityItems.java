/*
 * Static helpers shared by activities: measuring a ListView's full content height, reading Bundle
 * extras with defaults, and applying the saved screen orientation.
 */
package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class CommonActivityItems {
    /**
     * Measures every adapter row without constraints and adds one divider per row; 3 rows of 50 px
     * with a 2 px divider give 156. Each row view is built fresh through getView, so this costs
     * one view creation per item.
     */
    public static int calculateHeight(ListView listView){
        int totalHeight = 0;
        for(int i = 0; i < listView.getCount(); i++){
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += listView.getDividerHeight()*listView.getCount();
        return totalHeight;
    }

    public static Boolean GetBooleanValueFromKey(Bundle extras, String key)
    {
        Boolean value = false;

        // An absent key yields false here; the same pattern in the String and Integer helpers
        // gives "" and 0.
        if (extras.containsKey(key))
        {
            value = extras.getBoolean(key, false);
        }

        return value;

    }

    public static String GetStrValueFromKey(Bundle extras, String key)
    {
        String value = "";

        if (extras.containsKey(key))
        {
            value = extras.getString(key);
        }

        return value;

    }

    public static Integer GetIntValueFromKey(Bundle extras, String key)
    {
        Integer value = 0;

        if (extras.containsKey(key))
        {
            value = extras.getInt(key, 0);
        }

        return value;

    }

    /** Applies the orientation stored in DB_Settings: 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse landscape. */
    public static void SetOrientation(Activity a)
    {
        DB_Settings settings = new DB_Settings(a);
        // Any stored value other than 0 to 3 leaves the activity's requested orientation
        // unchanged.
        switch (settings.GetOrientation())
        {
            case 0:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        // Closed only after the value is read, whichever case was chosen.
        settings.close();
    }
}
