/*
 * Callbacks the filter activity delegates to for item ids and view binding; without a binder set,
 * those calls throw UnsupportedOperationException.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.view.View;

@Deprecated
public interface ListPickerBindByViewIdBinder<V extends View> {
	/**
	 * Supplies the result of getItemIdFromPos for this position.
	 */
	int getItemId(int position);
	void onBindViewById(V view, int position);
}
