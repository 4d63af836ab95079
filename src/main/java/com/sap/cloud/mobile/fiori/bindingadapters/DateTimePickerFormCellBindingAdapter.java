package com.sap.cloud.mobile.fiori.bindingadapters;

import com.sap.cloud.mobile.fiori.formcell.DateTimePickerFormCell;

import java.text.SimpleDateFormat;

/**
 * DataBinding adapter class for make the DateTimePickerFormCell work with Data Binding
 * The BaseObservable seems not good use for form cell value
 * If use BaseObservable, every formCell instance should be set attr
 * which is very heavy burden, especially we can't set Object Attr now
 */

public class DateTimePickerFormCellBindingAdapter {

    public static void setDateTimeFormatter(DateTimePickerFormCell cell, String format) {
        // A new SimpleDateFormat is built from the bound pattern on every call; an invalid pattern
        // throws IllegalArgumentException. It uses the default locale.
        cell.setDateTimeFormatter(new SimpleDateFormat(format));
    }

    /**
     * Set if the DateTimePickerFormCell enter editable or non editable mode.
     *
     * @param editable enter editable mode if true, vice versa.
     */
    public static void setIsEditable(DateTimePickerFormCell cell, boolean editable) {
        // Passes the bound flag straight to the cell.
        cell.setEditable(editable);
    }
}
