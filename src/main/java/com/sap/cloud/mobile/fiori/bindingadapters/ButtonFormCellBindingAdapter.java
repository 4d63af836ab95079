package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.ButtonFormCell;

/**
 * Binding adapter for  form cells using binding value change listener
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Objectattr now
 */

public class ButtonFormCellBindingAdapter {

    public static void setCellChangeListener(ButtonFormCell buttonFormCell, boolean isEditable) {
        // The boolean is forwarded to setEditable; no change listener is registered despite the
        // method name.
        buttonFormCell.setEditable(isEditable);
    }
}
