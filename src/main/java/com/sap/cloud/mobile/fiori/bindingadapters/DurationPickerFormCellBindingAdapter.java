package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.DurationPickerFormCell;

/**
 * Binding adapter for  form cells using binding value change listener
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Objectattr now
 */

public class DurationPickerFormCellBindingAdapter {

    public static void setCellChangeListener(DurationPickerFormCell durationPickerFormCell, boolean isEditable) {
        // Only sets editable mode on the duration cell; no listener is attached here.
        durationPickerFormCell.setEditable(isEditable);
    }
}
