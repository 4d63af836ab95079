package com.sap.cloud.mobile.fiori.listControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.common.collect.Lists;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A view that allows you to set multiple filters to a collection view.
 * The filters are shown as {@link Chip}s; the view can be added either by using xml or by code.
 * Xml layout:
 *  <code>
 *      <com.sap.cloud.mobile.fiori.listControls.FastFilterView
 *              android:id="@+id/fast_filter_view"
 *              android:layout_width="match_parent"
 *              android:layout_height="wrap_content"
 *      />
 *  </code>
 *
 */
public class FastFilterView extends LinearLayoutCompat implements CompoundButton.OnCheckedChangeListener {
    /**
     * One params instance is shared by every chip added to the group.
     */
    private final LinearLayoutCompat.LayoutParams mChipLayoutParams =
            new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private boolean mSingleLine;
    private boolean mOutlined;
    private ChipGroup mChipGroup;
    private ValueChangeListener mValueChangeListener;
    private boolean mAutoHideWhenNoOptions;

    private static Logger sLogger = LoggerFactory.getLogger(FastFilterView.class);

    /**
     * Order of the options, one that is shown in the chips
     */
    private final List<FastFilterOption> mCurrentOrder;

    /**
     * List of original options that was set by the user.
     */
    private final List<FastFilterOption> mOriginalOrder;

    /**
     * currently selected chips
     */
    private final List<FastFilterOption> mValue;


    public FastFilterView(Context context) {
        this(context, null);
    }

    public FastFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.fui_fast_filter_form_layout, this);
        mCurrentOrder = new ArrayList<>();
        mOriginalOrder = new ArrayList<>();
        // Synchronized because getValue exposes a read-only view of this list to listeners.
        mValue = Collections.synchronizedList(new ArrayList<>());
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FastFilterView, 0, 0);

        try {
            setSingleLine(array.getBoolean(R.styleable.FastFilterView_singleLine, true));
            mOutlined = array.getBoolean(R.styleable.FastFilterView_outlined, false);
            setEnabled(array.getBoolean(R.styleable.FastFilterView_android_enabled, true));
            setAutoHideWhenNoSelection(array.getBoolean(R.styleable.FastFilterView_autoHideWhenNoOption, true));
        } finally {
            array.recycle();
        }
        // Runs after setSingleLine, which sets mSingleLine and so picks the container to adjust.
        adjustMargins();
    }

    /**
     * Selected options
     * @return List<FastFilterOption>
     */
    public List<FastFilterOption> getValue() {
        return Collections.unmodifiableList(mValue);
    }

    /**
     * Set the value of selected options( chips that are shown in mChipGroup)
     * @param selectedOptions List<FastFilterOption>
     */
    public void setValue(List<FastFilterOption> selectedOptions) {
        // uncheck all chips first; checked chips sit at the front and move away once unchecked.
        int selectedCount = mValue.size();
        // Each uncheck moves the front chip out of the selected block, so index 0 is the next
        // selected chip every time. This relies on selected chips being first.
        for (int i = 0; i < selectedCount; i++) {
            ((Chip) mChipGroup.getChildAt(0)).setChecked(false);
        }
        List<FastFilterOption> uniqueOptions = getUnique(selectedOptions);
        for (int i = 0; i < uniqueOptions.size(); i++) {
            // Matched with equals, so labels and icon flag must agree. Options not currently shown
            // are ignored.
            int index = mCurrentOrder.indexOf(uniqueOptions.get(i));
            if (index >= 0) {
                ((Chip) mChipGroup.getChildAt(index)).setChecked(true);
            }
        }
    }


    List<FastFilterOption> getFastFilterOptions() {
        return Collections.unmodifiableList(mOriginalOrder);
    }

    /**
     * Method that creates the chips needed to populate this view and sets the value that the
     * user wants the filter set to.
     *
     * @param contents List<FastFilterOption>
     */
    public void setFastFilterOptions(List<FastFilterOption> contents) {
        // Duplicate labels are dropped, keeping the first. The selection is cleared, so chips are
        // rebuilt all unchecked.
        List<FastFilterOption> uniqueOptions = getUnique(contents);
        mValue.clear();
        mOriginalOrder.clear();
        mOriginalOrder.addAll(uniqueOptions);
        setChipGroupOptions(uniqueOptions);
        changeVisibilityIfRequired();
    }

    /**
     * Listener that is notified on every {@link #setValue(List)} and mChipGroup selection.
     * @param listener ValueChangeListener
     */
    public void setValueChangeListener(ValueChangeListener listener) {
        this.mValueChangeListener = listener;
    }

    /**
     * Keeps the first option for each filter label, in input order. For example, labels A, B, A
     * give A, B.
     */
    private List<FastFilterOption> getUnique(List<FastFilterOption> contents) {
        Set<String> uniqueFastFilterLabels = new HashSet<>();
        List<FastFilterOption> uniqueOptions = new ArrayList<>();
        for (FastFilterOption filter : contents) {
            if (!uniqueFastFilterLabels.contains(filter.getFastFilterLabel())) {
                uniqueFastFilterLabels.add(filter.getFastFilterLabel());
                uniqueOptions.add(filter);
            }
        }
        return uniqueOptions;
    }

    /**
     * Desired order for the options to show in chip group and selection set previously.
     * @param desiredOptions List<FastFilterOption>
     */
    void setChipGroupOptions(List<FastFilterOption> desiredOptions) {
        mCurrentOrder.clear();
        // Callers that pass mCurrentOrder itself must pass a copy, since it is cleared first.
        mCurrentOrder.addAll(desiredOptions);
        // Remove all listeners as they trigger onCheckedChanged causing list to change during iteration
        for (int i = 0; i < mChipGroup.getChildCount(); i++) {
            ((Chip) mChipGroup.getChildAt(i)).setOnCheckedChangeListener(null);
        }
        mChipGroup.removeAllViews();
        ValueChangeListener tempListener = mValueChangeListener;
        //remove listener to prevent change on change
        setValueChangeListener(null);
        int optionsSize = mCurrentOrder.size();
        for (int i = 0; i < optionsSize; i++) {
            Chip chip;
            if (mOutlined) {
                chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_outlined_layout, mChipGroup, false);
            } else {
                chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_layout, mChipGroup, false);
            }
            if (chip != null) {
                chip.setText(mCurrentOrder.get(i).getFastFilterLabel());
                // Generate a new ID before addView(); the listener is added once the check state is set
                chip.setId(View.generateViewId());
                if (mCurrentOrder.get(i).isShowChipIcon()) {
                    chip.setCheckedIconResource(R.drawable.ic_sap_icon_accept);
                } else {
                    chip.setCheckedIcon(null);
                }
                mChipGroup.addView(chip, i, mChipLayoutParams);
                // set the check state before adding the listener, since a listened change also changes the position
                // of the options in the view hierarchy.
                chip.setChecked(mValue.contains(mCurrentOrder.get(i)));
                chip.setOnCheckedChangeListener(this);
            }
        }
        // Reapplies the current enabled state to the newly created chips.
        setEnabled(isEnabled());
        setValueChangeListener(tempListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Chip changedChip = (Chip) buttonView;
        // The chip's child index is also its index in mCurrentOrder; the two lists are kept
        // parallel.
        int checkedPositionOld = mChipGroup.indexOfChild(changedChip);
        FastFilterOption changedOption = mCurrentOrder.get(checkedPositionOld);
        // change order of chips
        mCurrentOrder.remove(changedOption);
        int checkedPositionNew;
        mChipGroup.removeView(buttonView);
        if (!isChecked) {
            mValue.remove(changedOption);
            // With removeOnUncheck the chip stays removed, so both the view and mCurrentOrder
            // shrink.
            if (!changedOption.removeOnUncheck()) {
                //put at beginning of unchecked once.
                checkedPositionNew = findPossibleChipPosition(changedOption, false);
                mChipGroup.addView(buttonView, checkedPositionNew);
                mCurrentOrder.add(checkedPositionNew, changedOption);
            }
        } else {
            //put at end of checked once.
            checkedPositionNew = findPossibleChipPosition(changedOption, true);
            mChipGroup.addView(buttonView, checkedPositionNew);
            mCurrentOrder.add(checkedPositionNew, changedOption);
            mValue.add(changedOption);
        }
        if (mValueChangeListener != null) {
            this.mValueChangeListener.onValueChange(getValue());
        }
        changeVisibilityIfRequired();
    }

    private void changeVisibilityIfRequired() {
        if (mAutoHideWhenNoOptions) {
            if (mCurrentOrder.isEmpty()) {
                this.setVisibility(GONE);
            } else if (this.getVisibility() != VISIBLE) {
                this.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Selected chips go right after the existing selected block. An unselected chip goes at the
     * count of shown unselected options that precede it in mOriginalOrder, plus the selected count. For
     * example, with original A, B, C, D and B selected, unchecking D gives 2 + 1 = 3.
     */
    private int findPossibleChipPosition(FastFilterOption targetOption, boolean isSelectedOption) {
        if (isSelectedOption) {
            return mValue.size();
        } else {
            int newPosition = 0;
            for (int i = 0; i < mOriginalOrder.size(); i++) {
                FastFilterOption chipOption = mOriginalOrder.get(i);
                if (!mValue.contains(chipOption)) {
                    if (!targetOption.equals(chipOption)) {
                        if (mCurrentOrder.contains(chipOption)) {
                            newPosition++;
                        }
                    } else {
                        break;
                    }
                }
            }
            // mValue has already dropped the target, so its size is the selected count only.
            return newPosition + mValue.size();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable saveState = super.onSaveInstanceState();
        SavedState state = new SavedState(saveState);
        // Stored lists are live references; they are written out when the state is parceled.
        state.value = getValue();
        state.valueOptions = mCurrentOrder;
        state.fastFilters = mOriginalOrder;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState fState = (SavedState) state;
        super.onRestoreInstanceState(fState.getSuperState());
        // Restores the original options first, which clears the value. The shown order is applied
        // next, then the selection.
        setFastFilterOptions(fState.fastFilters);
        setChipGroupOptions(fState.valueOptions);
        setValue(fState.value);
        changeVisibilityIfRequired();
    }

    /**
     * Checks whether the mChipGroup should be displayed in a single line.
     * @return boolean
     */
    public boolean isSingleLine() {
        return mSingleLine;
    }

    /**
     * Sets whether the chips should be displayed in a single, horizontally scrolling line or in a
     * separate multi-line ChipGroup.
     * @param singleLine boolean
     */
    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
        HorizontalScrollView scrollView = findViewById(R.id.chip_group_scroll_view);
        ChipGroup singleLineGroup = findViewById(R.id.chip_group_single_line);
        ChipGroup multiLineGroup = findViewById(R.id.chip_group_multi_line);

        if (mSingleLine) {
            scrollView.setVisibility(VISIBLE);
            multiLineGroup.setVisibility(GONE);
            mChipGroup = singleLineGroup;
        } else {
            scrollView.setVisibility(GONE);
            multiLineGroup.setVisibility(VISIBLE);
            mChipGroup = multiLineGroup;
        }
        adjustMargins();
        // Rebuilds the chips in the newly chosen group; the copy protects against the clear inside
        // setChipGroupOptions.
        setChipGroupOptions(Lists.newArrayList(mCurrentOrder));
    }

    /**
     * Returns true if the outline style should be used, false if filter chips should use the filled
     * style.
     *
     * @return boolean
     */
    public boolean isOutlined() {
        return mOutlined;
    }

    /**
     * Setting whether outlined or filled style filter chips should be used
     *
     */
    public void setOutlined(boolean outlined) {
        mOutlined = outlined;
        adjustMargins();
        // Copy the list, since setChipGroupOptions clears mCurrentOrder before re-adding the chips
        // with the new style.
        setChipGroupOptions(Lists.newArrayList(mCurrentOrder));
    }

    /**
     * Call this to update the margins of the views in runtime when the view configuration changes
     * due to resizing.
     * NOTE: Ensure that this method is called after loading all resources.
     */
    private void adjustMargins() {
        sLogger.info("Change in view configuration detected: adjusting margins again");
        int hMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(getContext());
        int chipGroupMarginTop = (int) getResources().getDimension(R.dimen.fast_filter_formcell_label_margin_top_chip);

        if (mSingleLine){
            HorizontalScrollView selectedFiltersView = findViewById(R.id.chip_group_scroll_view);
            // Copies the current params so the width and height from the layout are kept.
            LinearLayoutCompat.LayoutParams fastFilterParams = new LinearLayoutCompat.LayoutParams(selectedFiltersView.getLayoutParams());

            fastFilterParams.leftMargin = hMargin;
            fastFilterParams.rightMargin = hMargin;
            fastFilterParams.topMargin = chipGroupMarginTop;
            fastFilterParams.bottomMargin = (int) getResources().getDimension(R.dimen.fast_filter_formcell_chip_margin_bottom_no_error);

            selectedFiltersView.setLayoutParams(fastFilterParams);
        } else{
            ChipGroup selectedFiltersView = findViewById(R.id.chip_group_multi_line);
            LinearLayoutCompat.LayoutParams fastFilterParams = new LinearLayoutCompat.LayoutParams(selectedFiltersView.getLayoutParams());

            fastFilterParams.leftMargin = hMargin;
            fastFilterParams.rightMargin = hMargin;
            fastFilterParams.topMargin = chipGroupMarginTop;
            fastFilterParams.bottomMargin = (int) getResources().getDimension(R.dimen.fast_filter_formcell_chip_margin_bottom_no_error);

            selectedFiltersView.setLayoutParams(fastFilterParams);
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This is null when the superclass constructor calls setEnabled, before setSingleLine
        // assigns a group.
        if (mChipGroup != null) {
            for (int i = 0; i < mChipGroup.getChildCount(); i++) {
                ((Chip) mChipGroup.getChildAt(i)).setEnabled(enabled);
            }
        }
    }

    /**
     * Return the chip group used in FastFilterView
     * @return ChipGroup
     */
    ChipGroup getChipGroup() {
        return mChipGroup;
    }

    /**
     * Sets whether the view is hidden automatically when no filter options are shown.
     * By default this configuration is set to true.
     * @param autoHideWhenNoOptions boolean
     */
    public void setAutoHideWhenNoSelection(boolean autoHideWhenNoOptions) {
        this.mAutoHideWhenNoOptions = autoHideWhenNoOptions;
    }

    private static class SavedState extends BaseSavedState {
        List<FastFilterOption> value;
        List<FastFilterOption> valueOptions;
        List<FastFilterOption> fastFilters;
        boolean autoChangeVisibility;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The lists and the flag are read in the same order writeToParcel writes them.
         */
        private SavedState(Parcel in) {
            super(in);
            value = new ArrayList<>();
            valueOptions = new ArrayList<>();
            fastFilters = new ArrayList<>();
            in.readList(value, FastFilterOption.class.getClassLoader());
            in.readList(valueOptions, FastFilterOption.class.getClassLoader());
            in.readList(fastFilters, FastFilterOption.class.getClassLoader());
            // autoChangeVisibility is parceled but never assigned from the view.
            autoChangeVisibility = (in.readInt() > 0);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeList(value);
            out.writeList(valueOptions);
            out.writeList(fastFilters);
            out.writeInt(autoChangeVisibility ? 1 : 0);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public interface ValueChangeListener {
        void onValueChange(List<FastFilterOption> value);
    }
}
