package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.NoteFormCell;

/**
 * Binding adapter for  form cells using binding value change listener
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Objectattr now
 */

public class NoteFormCellBindingAdapter {

    public static void setCellChangeListener(NoteFormCell noteFormCell, boolean isEditable) {
        // Forwards the flag to setEditable; no listener is involved.
        noteFormCell.setEditable(isEditable);
    }
}
