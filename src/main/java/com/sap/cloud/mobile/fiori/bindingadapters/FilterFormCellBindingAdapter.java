package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.FilterFormCell;

import java.util.ArrayList;

/**
 * Binding adapter for filter form cells using binding value change listener
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Objectattr now
 */

public class FilterFormCellBindingAdapter {

    /**
     * Copies primitive indexes into an ArrayList of Integer in the same order, because setValue
     * takes a list; an empty array clears to an empty list.
     */
    public static void setValue(FilterFormCell filterFormCell, int[] selections) {
        ArrayList<Integer> values = new ArrayList<>();
        for(int index : selections) {
            values.add(index);
        }
        filterFormCell.setValue(values);
    }

    public static void setCellChangeListener(FilterFormCell filterFormCell, boolean isEditable) {
        // Forwards the flag to setEditable.
        filterFormCell.setEditable(isEditable);
    }
}
