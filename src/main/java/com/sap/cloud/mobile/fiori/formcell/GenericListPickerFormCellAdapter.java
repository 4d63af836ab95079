package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * If a {@link GenericListPickerFormCell} class is defined this adapter must be implemented
 * which provides values of each Item on {@link RecyclerView} and enables multi or single selection.
 *
 * @param <V> Type of the {@link View} Object defined by implementation of {@link GenericListPickerFormCellAdapter}
 * @param <T> Type of the unique item Identifier defined by implementation of {@link GenericListPickerFormCellAdapter}
 *
 */
@SuppressWarnings({"WeakerAccess","unused"})
public abstract class GenericListPickerFormCellAdapter<V extends View, T extends Serializable> {

    // Called with the item id and its new state; the default does nothing.
    protected void onSelectionChanged(T id, boolean isSelected) {
    }

    protected void toggleProgressBarVisibility(boolean visible){}

    @SuppressWarnings("UnusedParameters")
    protected void onBindSectionHeader(AppCompatTextView view, Button button, T sectionId) {}

    protected void onBindPosition(int position) {
    }

    @SuppressWarnings("UnusedParameters")
    protected abstract void onBindView(V view, T position);

    protected abstract V onCreateView(int id, Context context);

    protected abstract int getItemViewType(int position);

    protected abstract int getItemCount();

    protected abstract T getId(int position);

    // Top and bottom margins read the same dimension by default; override either to make them
    // differ.
    protected int getItemTopMargin(Context context){
        return  (int) context.getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    protected int getItemBottomMargin(Context context){
        return  (int) context.getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    // Selector margins are the item margin minus a fixed difference, clamped at zero so a small
    // item margin never yields a negative margin.
    protected int getSelectorTopMargin(Context context){
        int topSelectorMargin = getItemTopMargin(context) - (int) context.getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff);
        return Math.max(topSelectorMargin, 0);
    }

    protected int getSelectorBottomMargin(Context context){
        int bottomSelectorMargin = getItemBottomMargin(context) - (int) context.getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff);
        return Math.max(bottomSelectorMargin, 0);
    }

    protected int getSelectorGravity(){
        return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }

    // Default is an empty list; a fresh list is returned on each call, so callers may modify it.
    protected List<GenericListPickerSection<T>> getSections(){
        return new ArrayList<>();
    }
}
