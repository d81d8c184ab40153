/*
 * Orders tasks by ExecutesInSequence, ascending: a task with 2 sorts before one with 5, and equal
 * values return 0.
 */
package com.calravo.mobiledatasuite;

import java.util.Comparator;

public class clsTaskComparer implements Comparator<clsTask>
{
    @Override
    public int compare(clsTask x, clsTask y) {
        if (x.ExecutesInSequence < y.ExecutesInSequence)
        {
            return -1;
        }
        if (x.ExecutesInSequence > y.ExecutesInSequence)
        {
            return 1;
        }
        return 0;
    }
}
