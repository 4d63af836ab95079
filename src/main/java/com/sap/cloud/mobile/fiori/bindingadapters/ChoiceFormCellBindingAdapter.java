package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.ChoiceFormCell;

/**
 * Binding adapter for  form cells using binding value change listener
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Objectattr now
 */

public class ChoiceFormCellBindingAdapter {

    public static void setCellChangeListener(ChoiceFormCell choiceFormCell, boolean isEditable) {
        // Only toggles editable mode on the cell; no listener is attached.
        choiceFormCell.setEditable(isEditable);
    }
}
