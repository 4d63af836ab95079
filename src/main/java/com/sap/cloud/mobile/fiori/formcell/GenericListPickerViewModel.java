/*
 * Holds the internal list-picker adapter and its selections-updated listener in an androidx
 * ViewModel, so both outlive configuration changes such as rotation for as long as the owning
 * scope lives. The getters and setters only store and return the references, with no checks or
 * copies.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.view.View;

import androidx.lifecycle.ViewModel;

import java.io.Serializable;

public class GenericListPickerViewModel<V extends View, T extends Serializable> extends ViewModel {
    private GenericListPickerAdapterInternal<V, T> mAdapter;
    private GenericListPickerSelectionsUpdatedListener<T> mOnSelectionsUpdatedListener;

    public GenericListPickerAdapterInternal<V, T> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(GenericListPickerAdapterInternal<V, T> adapter) {
        this.mAdapter = adapter;
    }

    public GenericListPickerSelectionsUpdatedListener<T> getOnSelectionsUpdatedListener() {
        return mOnSelectionsUpdatedListener;
    }

    public void setOnSelectionsUpdatedListener(GenericListPickerSelectionsUpdatedListener<T> onSelectionsUpdatedListener) {
        this.mOnSelectionsUpdatedListener = onSelectionsUpdatedListener;
    }
}
