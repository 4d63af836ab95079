package com.sap.cloud.mobile.fiori.common;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * FioriItemClickListener
 */
public interface FioriItemClickListener {
    /**
     * @param view the view that is clicked
     * @param position the current view's associated position in the adapter
     */
    void onClick(@NonNull View view, int position);

    /**
     * @param view the view that is long clicked
     * @param position the current view's associated position in the adapter
     */
    void onLongClick(@NonNull View view, int position);
}
