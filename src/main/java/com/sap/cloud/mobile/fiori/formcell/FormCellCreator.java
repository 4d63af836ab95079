package com.sap.cloud.mobile.fiori.formcell;

import android.view.View;
import android.view.ViewGroup;

/*
 * Creates custom form cell views.
 */
public abstract class FormCellCreator {
    /**
     * create custom form cell view, the layout should include a {@link FormCellContainerLayout} to be ensure UI consistence
     * @param container container for the form cell
     * @return the form cell view
     */
    public abstract View onCreateCell(ViewGroup container);
}
