package com.sap.cloud.mobile.fiori.hierarchy;

import android.view.View;

import java.io.Serializable;

/**
 * Interface definition for a callback to be invoked when a HierarchyCell is clicked.
 *
 * @param <T> type of the object reference
 */
public interface HierarchyItemClickListener<T extends Serializable> {
  /**
   * Callback for a view within the cell is clicked.
   *
   * @param view the clicked view.
   * @param id identifier of item that was clicked.
   */
  void onClick(View view, T id);

  /**
   * Callback for long click on a hierarchy view
   *
   * @param view the clicked view.
   * @param id identifier of item that was clicked.
   */
  void onLongClick(View view, T id);

   /**
   * Callback for the accessory view with this cell is clicked.
   *
   * @param view the clicked view.
   * @param id identifier of item that was clicked.
   */
  default void onAccessoryClick(View view, T id){
    // The default ignores accessory clicks, so implementers may leave it out.
    return;
  }
}
