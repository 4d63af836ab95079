package com.sap.cloud.mobile.fiori.formcell;

import java.io.Serializable;
import java.util.List;

/**
 * Told the selection when a generic list picker closes.
 *
 * @param <T> type of the item identifiers
 */
public interface GenericListPickerSelectionsUpdatedListener<T extends Serializable> {
    /**
     * @param selections the selected item ids
     */
    void onSelectionsUpdated(List<T> selections);
}
