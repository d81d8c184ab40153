/*
 * Orders template fields by ascending sequence value, delegating to the sequence's own compareTo.
 */
package com.calravo.mobiledatasuite;

import java.util.Comparator;

public class TemplateFieldOrder implements Comparator<clsTemplateFields> {
    @Override
    public int compare(clsTemplateFields o1, clsTemplateFields o2) {
        return o1.GetSequence().compareTo(o2.GetSequence());
    }
}
