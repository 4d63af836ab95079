package com.sap.cloud.mobile.fiori.object;

/**
 * Told that the item at a position has changed and needs to be bound again, e.g. when an image
 * it shows has finished loading.
 */
public interface ItemChangedCallback {
    /**
     * @param position the adapter position of the changed item
     */
    void onItemChanged(int position);
}
