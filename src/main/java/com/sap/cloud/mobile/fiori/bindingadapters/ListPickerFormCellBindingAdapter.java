package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.ListPickerFormCell;

import java.util.ArrayList;

/**
 * Binding adapter for  form cells using binding value change listener
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Objectattr now
 */

public class ListPickerFormCellBindingAdapter {

    /**
     * Boxes each selected index into a new list, keeping order and duplicates; an empty array
     * gives an empty list.
     */
    public static void setValue(ListPickerFormCell listPickerFormCell, int[] selections) {
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 0; i < selections.length; i++) {
            values.add(selections[i]);
        }
        listPickerFormCell.setValue(values);
    }

    public static void setCellChangeListener(ListPickerFormCell listPickerFormCell, boolean isEditable) {
        // Sets editable mode only.
        listPickerFormCell.setEditable(isEditable);
    }
}
