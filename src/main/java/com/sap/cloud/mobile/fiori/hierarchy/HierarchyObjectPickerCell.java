package com.sap.cloud.mobile.fiori.hierarchy;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.R;

/**
 * Picker allows you to display an item that can be selected using a checkbox
 * It extends HierarchyObjectCell
 */

public class HierarchyObjectPickerCell extends HierarchyObjectCell {

    // views
    private CheckBox mPickerCheckBox;
    private RadioButton mRadioButton;

    // data
    private PickerType mPickerType;

    public HierarchyObjectPickerCell(Context context) {
        super(context);
        // Every new picker cell starts as multi-select, so the checkbox is created in the
        // constructor.
        setPickerType(PickerType.MULTI_SELECT);
    }

    /**
     * PickerType Defines the type of picker use
     *
     */
    public enum PickerType {
        SINGLE_SELECT,     //display as a RadioButton
        MULTI_SELECT,      //display as a CheckBox
        NONE               //no checkbox to be displayed
    }

    /**
     *
     * @param pickerType for the object cell
     */
    public void setPickerType(PickerType pickerType) {
        mPickerType = pickerType;
        int width = Float.valueOf(getResources().getDimension(R.dimen.hierarchy_view_accessory_width)).intValue();
        // Without a selector the accessory area is halved, for example 48 px becomes 24 px.
        width = (mPickerType == PickerType.NONE)?width/2:width;
        setAccessoryWidth(width);
        ensureSelector();
    }

    private void ensureSelector() {
        // NONE makes the cell unselectable and detaches whichever selector is currently attached.
        if (mPickerType == PickerType.NONE) {
            setIsSelectable(false);
            if (mRadioButton != null && mRadioButton.getParent() == this) {
                removeView(mRadioButton);
            }
            if (mPickerCheckBox != null && mPickerCheckBox.getParent() == this) {
                removeView(mPickerCheckBox);
            }
        } else if (mPickerType == PickerType.MULTI_SELECT) {
            setIsSelectable(true);

            // lazy init checkbox view
            mPickerCheckBox = getCheckBox();
            mPickerCheckBox.setButtonTintList(getResources().getColorStateList(R.color.list_picker_check_box,getContext().getTheme()));
            mPickerCheckBox.setId(generateViewId());
            if (mRadioButton != null && mRadioButton.getParent() == this) {
                removeView(mRadioButton);
            }

            if (mPickerCheckBox.getParent() == null) {
                addView(mPickerCheckBox);
            }
            // Selectors are not clickable, so taps reach the cell, which sets their checked state.
            mPickerCheckBox.setClickable(false);

        } else {
            // lazy init radioButton view
            setIsSelectable(true);
            if (mRadioButton == null) {
                mRadioButton = new RadioButton(getContext());
                mRadioButton.setButtonTintList(getResources().getColorStateList(R.color.list_picker_check_box,getContext().getTheme()));
                mRadioButton.setId(generateViewId());
            }
            mPickerCheckBox = getCheckBox();
            // The radio button replaces the checkbox as a child, but the checkbox stays
            // referenced.
            if (mPickerCheckBox != null && mPickerCheckBox.getParent() == this) {
                removeView(mPickerCheckBox);
            }
            mRadioButton.setClickable(false);
            if (mRadioButton.getParent() == null) {
                addView(mRadioButton);
            }
        }
    }

    /**
     * Get the CompoundButton used as a view to selected the picker
     * @return returns the CompoundButton used as a view to selected the picker, can be
     * null if PickerType.NONE is set
     */
    @Nullable
    public CompoundButton getSelector() {
        CompoundButton selectElement;
        // The selector follows the current picker type, not whichever views exist.
        switch (mPickerType) {
            case MULTI_SELECT :
                selectElement = mPickerCheckBox;
                break;
            case SINGLE_SELECT:
                selectElement = mRadioButton;
                break;
            default:
                selectElement = null;
                break;
        }
        return selectElement;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CompoundButton selectElement = getSelector();
        if (shouldLayout(selectElement)) {
            int selectorWidthSpec = MeasureSpec.makeMeasureSpec(
                    getResources().getDimensionPixelSize(R.dimen.filter_formcell_checkbox_item_height), MeasureSpec.EXACTLY);
            selectElement.measure(selectorWidthSpec, heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // The selector width is removed before the base measures and added back afterwards,
            // the same as the accessory handling in the parent.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - selectElement.getMeasuredWidth(), widthMode);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            setMeasuredDimension(getMeasuredWidth() + selectElement.getMeasuredWidth(), getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        CompoundButton selectElement = getSelector();
        if (shouldLayout(selectElement)) {
            int pickerTop = getPaddingTop();
            int pickerBottom = getHeight() - getPaddingBottom();
            super.onLayout(changed, left, top, right, bottom);
            // The selector keeps its horizontal position and is stretched to the padded height of
            // the cell.
            selectElement.layout(selectElement.getLeft(), pickerTop, selectElement.getRight(), pickerBottom);
        } else {
            // Without a selector both horizontal paddings are zeroed before layout.
            setPadding(0,getPaddingTop(),0,getPaddingBottom());
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Set whether the picker of the cell should be set selected
     * @param checked indicate if picker of the cell should be set selected
     */
    public void setChecked(boolean checked) {
        CompoundButton picker = getSelector();
        // With PickerType.NONE getSelector returns null, so there is nothing to check.
        if (picker != null) {
            picker.setChecked(checked);
        }
    }

    /**
     * Indicate if the picker is used as check box allowing multi selection
     * @return true if picker is used as check box allowing multi selection
     */
    public boolean isMultiSelect() {
        return mPickerType == PickerType.MULTI_SELECT;
    }

    /**
     * Selection state is not applied to the HierarchyObjectPickerCell
     * @param selected ignored
     */
    @Override
    public void setSelected(boolean selected) {
        // the cell will never be selected when you click on it
    }

}
