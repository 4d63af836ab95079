/*
 * Adapts a MaterialSwitch to the FormCell contract. The value is the checked state, editability is
 * the enabled state, and the cell type is the ordinal of WidgetType.SWITCH. A single
 * OnCheckedChangeListener, installed at construction, forwards every change to whichever
 * CellValueChangeListener is set at that moment.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * A form cell that is a single switch; its text is the key and its value is the checked state.
 * Each change of the checked state, by the user or by {@link #setValue(Boolean)}, notifies the
 * change listener with the new value.
 */
public class SwitchFormCell extends MaterialSwitch implements FormCell<Boolean> {

    private FormCell.CellValueChangeListener<Boolean> mCellValueChangeListener;

    public SwitchFormCell(Context context) {
        super(context);
        // Installed once here; calling setOnCheckedChangeListener from outside replaces it, after
        // which the cell listener is no longer told of changes. CompoundButton calls it only when
        // the checked state actually changes, so setting the current value again reports nothing.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(isChecked);
                }
            }
        });
    }

    @Override
    public int getCellType() {
        return FormCell.WidgetType.SWITCH.ordinal();
    }

    @Override
    public Boolean getValue() {
        return isChecked();
    }

    /**
     * A null value turns the switch off.
     */
    @Override
    public void setValue(Boolean value) {
        // The null check avoids unboxing a null Boolean; setValue(null) on a checked switch turns
        // it off and reports false to the listener.
        setChecked(value != null && value);
    }

    @Override
    public boolean isEditable() {
        return isEnabled();
    }

    @Override
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    @Override
    public void setCellValueChangeListener(FormCell.CellValueChangeListener<Boolean> listener) {
        mCellValueChangeListener = listener;
    }

    @Override
    public CellValueChangeListener<Boolean> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }
}
