package com.sap.cloud.mobile.fiori.attachment;

import android.view.View;

/**
 * Interface to generate formcell.
 *
 */

interface FormCellCreator {
    /**
     * Builds the cell view for the item at the given position.
     */
    View createCell(int position);
}
