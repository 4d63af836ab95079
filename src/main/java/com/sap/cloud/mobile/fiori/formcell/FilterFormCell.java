package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to present items that support multi-selection
 */
public class FilterFormCell extends FormCellMetadataLayout implements FormCell<List<Integer>>, SupportsKey, InlineValidation, SupportsHelperText, CompoundButton.OnCheckedChangeListener {

    private static Logger sLogger = LoggerFactory.getLogger(FilterFormCell.class);    // get the logger for this class

    /**
     * Whether this view can be edited
     */
    private boolean mIsEditable = true;

    /**
     * Holding key of this cell
     */
    private CharSequence mKey;
    private LinearLayout mCheckboxLayout;
    private ChipGroup mChipGroup;
    private boolean mSingleLine = true;
    private boolean mOutlined = false;
    private boolean mUseChip = true;
    private LinearLayout.LayoutParams mChipLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private FormCell.CellValueChangeListener<List<Integer>> mCellValueChangeListener;

    /**
     * Set which contain all user selected row indexes
     */
    private Set<Integer> mValue;

    /**
     * The String options defined by the setValueOption method
     */
    private String[] mValueOptions;

    /**
     * Constructor for programmatic creation of filter form cell instance
     *
     * @param context the context this cell is operating in
     */
    public FilterFormCell(Context context) {
        this(context, null);
    }

    /**
     * Constructor for creation of filter form cell instance from XML layout file
     *
     * @param context the context this cell is operating in
     */
    public FilterFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout, creates the value set and finds the checkbox layout. Everything
        // after this call needs those, so it must run before any attribute is applied.
        initialize();
        setClickable(false);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterFormCell, 0, 0);

        // Single line must be applied before useChip, because setUseChip reads mSingleLine to pick
        // which chip group becomes mChipGroup.
        setSingleLine(a.getBoolean(R.styleable.FilterFormCell_singleLine, true));
        // Set directly instead of through setOutlined, since the chip group is not chosen yet;
        // setUseChip below rebuilds the items with this flag.
        mOutlined = a.getBoolean(R.styleable.FilterFormCell_outlined, false);
        // Assigns mChipGroup in chip mode. Options and values read below rely on it, or
        // setValueOptions would dereference a null chip group.
        setUseChip(a.getBoolean(R.styleable.FilterFormCell_useChip, true));
        setKeyEnabled(a.getBoolean(R.styleable.FilterFormCell_keyEnabled, true));
        setKey(a.getString(R.styleable.FilterFormCell_key));
        setErrorEnabled(a.getBoolean(R.styleable.FilterFormCell_errorEnabled, false));
        setError(a.getString(R.styleable.FilterFormCell_error));
        setHelperEnabled(a.getBoolean(R.styleable.FilterFormCell_helperEnabled, false));
        setHelperText(a.getString(R.styleable.FilterFormCell_helperText));

        // Options are built before the initial value is applied, so setValue below has items to
        // check.
        if (a.hasValue(R.styleable.FilterFormCell_android_entries)) {
            int valuesArrayId = a.getResourceId(R.styleable.FilterFormCell_android_entries, 0);
            // An entries attribute that does not resolve to a resource id is rejected, not
            // silently ignored.
            if (valuesArrayId == 0)
                throw new IllegalArgumentException("FilterFormCell: error - value options list is not specified");

            setValueOptions(a.getResources().getStringArray(valuesArrayId));
        }

        if (a.hasValue(R.styleable.FilterFormCell_value)) {
            int valuesArrayId = a.getResourceId(R.styleable.FilterFormCell_value, 0);
            // If the value attribute is not a resource, the id is 0 and the lookup throws instead
            // of yielding an empty list.
            int[] iArray = getResources().getIntArray(valuesArrayId);

            List<Integer> valueList = new ArrayList<>();
            for (int i : iArray)
                valueList.add(i);

            setValue(valueList);
        }

        // Runs after the items exist so their enabled state matches. setEditable also calls
        // setEnabled, so the android:enabled attribute on the next line wins over isEditable.
        setEditable(a.getBoolean(R.styleable.FilterFormCell_isEditable, true));
        setEnabled(a.getBoolean(R.styleable.FilterFormCell_android_enabled, true));
        setIsRequired(a.getBoolean(R.styleable.FilterFormCell_isRequired, false));
        a.recycle();

        adjustMargins();
    }

    /**
     * Basic initialization of view layout
     */
    private void initialize() {
        inflate(getContext(), R.layout.fuifilterformlayout, this);
        // Synchronized set: duplicate indexes collapse and order is not kept. For example,
        // setValue([2, 0, 2]) stores {0, 2}.
        mValue = Collections.synchronizedSet(new HashSet<>());
        mCheckboxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        // init label
        setKey(mKey);
    }


    /**
     * Returns the message currently set to be displayed.
     *
     * @return the error message. If no error message is displayed, return {@code null}
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * Sets an error message that will be displayed below the cell.
     *
     * @param error The error message to be displayed, null to hide the error.
     * @see #getError()
     */
    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    /**
     * Set the appearance for the text of the error message.
     *
     * @param resId the text appearance resource id
     */
    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    /**
     * If called with false, hides the key on the cell.
     *
     * @param enabled Representing the key hiding state.
     */
    public void setKeyEnabled(boolean enabled) {
        // Margins are recomputed only when the label's visibility actually changes, which avoids
        // redundant relayout.
        int before = super.findVisibility(mLabelTextView);
        super.setLabelEnabled(enabled);
        int after = super.findVisibility(mLabelTextView);
        if (before != after) {
            adjustMargins();
        }

    }

    /**
     * If called with true, enables the error message.
     *
     * @param enabled Representing the error message state.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        // The error and helper texts share mStatusView, so both setters compare its visibility
        // before and after.
        int before = super.findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        int after = super.findVisibility(mStatusView);
        if (before != after) {
            adjustMargins();
        }
    }

    /**
     * Method to get the selected row indexes of the filter cell.
     *
     * @return the selected row indexes of the filter cell
     */
    @Override
    public List<Integer> getValue() {
        // Returns a fresh copy each call; callers may modify it without touching the internal set.
        // Element order follows the HashSet, not selection order.
        return new ArrayList<>(mValue);
    }

    /**
     * Method to set the filter value.
     *
     * @param value the updated value which is to be stored.
     */
    @Override
    public void setValue(List<Integer> value) {
        // Replaces the whole selection; null clears it. Indexes with no matching item stay in the
        // value but check nothing.
        mValue.clear();
        if (value != null) {
            mValue.addAll(value);
        }
        // A copy is passed because the checked-change callbacks fired by selectItems add to and
        // remove from mValue during the loop.
        selectItems(getValue());
    }


    /**
     * Returns text view for the error message used in FilterFormCell.
     * Internal helper method
     *
     * @return TextView the error message text view
     */
    @Override
    public TextView getErrorView() {
        return isErrorEnabled() ? mStatusView : null;
    }

    /**
     * Gets the flag of editable state. Used for edit mode and read-only mode.
     *
     * @return {@code true}, editable; {@code false}, read-only.
     */
    @Override
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Set whether the cell is editable or not
     *
     * @param editable Whether the cell is considered editable.
     */
    @Override
    public void setEditable(boolean editable) {
        mIsEditable = editable;
        // Editable and enabled are coupled here: making the cell read-only also disables every
        // item.
        setEnabled(editable);
    }

    /**
     * Gets the text of the key.
     *
     * @return key  string associated with the cell
     */
    @Override
    public CharSequence getKey() {
        return mKey;
    }

    /**
     * Set the key to the given value
     *
     * @param key associated with the cell
     */
    @Override
    public void setKey(CharSequence key) {
        mKey = key;
        setLabel(mKey);
    }

    /**
     * Set the key text apperance.
     *
     * @param resId the text appearance resource id
     */
    @Override
    public void setKeyTextAppearance(int resId) {
        setLabelTextAppearance(resId);
    }

    @Override
    public CellValueChangeListener<List<Integer>> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<List<Integer>> cellValueChangeListener) {
        mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // The ordinal depends on the WidgetType declaration order, so reordering that enum changes
        // this number.
        return WidgetType.FILTER.ordinal();
    }

    /**
     * Gets the options values.
     *
     * @return the options list
     */
    public String[] getValueOptions() {
        // Returns a defensive copy so callers cannot mutate the stored options.
        return (mValueOptions != null) ? mValueOptions.clone() : null;
    }

    /**
     * Sets the pick options list.
     *
     * @param options the options values
     */
    public void setValueOptions(String[] options) {
        // The input array is copied, so later changes by the caller do not affect the stored
        // options.
        String[] entries = (options != null) ? options.clone() : null;
        mValueOptions = entries;

        //reset listener before updating chip_group
        if (mUseChip) {
            // The current mode decides which container's listeners are detached. The other
            // container is assumed to be empty already, because every mode change rebuilds through
            // here.
            int size = mChipGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                Chip child = (Chip) mChipGroup.getChildAt(i);
                child.setOnCheckedChangeListener(null);
            }
        } else {
            int num = mCheckboxLayout.getChildCount();
            for (int i = 0; i < num; i++) {
                CheckBox child = (CheckBox) mCheckboxLayout.getChildAt(i).findViewById(R.id.filter_check);
                child.setOnCheckedChangeListener(null);
            }
        }

        // Both containers are cleared whatever the mode, so switching between chip and checkbox
        // mode leaves no stale items.
        if (mChipGroup != null) {
            mChipGroup.removeAllViews();
        }
        mCheckboxLayout.removeAllViews();

        // Null options leave the cell empty but keep mValue, so the selection comes back if
        // options are set again.
        if (mValueOptions == null) {
            return;
        }

        // temporarily disable listeners while setting chip_group
        FormCell.CellValueChangeListener<List<Integer>> listener = getCellValueChangeListener();
        // Muted so that re-checking the saved selection on the fresh items does not report a
        // change to the client.
        setCellValueChangeListener(null);

        // insert the new items
        if (mUseChip) {
            int numEntries = options.length;
            for (int i = 0; i < numEntries; i++) {

                Chip chip;
                if (mOutlined) {
                    chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_outlined_layout, mChipGroup, false);
                } else {
                    chip = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_filter_layout, mChipGroup, false);
                }
                chip.setText(options[i]);
                // Each chip gets a unique id. ChipGroup uses view ids for its check state, and all
                // inflated chips would otherwise share one.
                chip.setId(View.generateViewId());
                chip.setOnCheckedChangeListener(this);
                // The child position equals the option index; onCheckedChanged and selectItems
                // both rely on this mapping.
                mChipGroup.addView(chip, i, mChipLayoutParams);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Toggles the checkbox of a row when the row is clicked
            OnClickListener outer = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = v.findViewById(R.id.filter_check);
                    boolean isChecked = checkBox.isChecked();
                    checkBox.setChecked(!isChecked);
                }
            };
            int numEntries = options.length;
            for (int i = 0; i < numEntries; i++) {
                String text = options[i];
                // Inflated without a parent, so the item's root layout params are dropped and
                // addView applies default ones.
                View cell = inflater.inflate(R.layout.filter_checkbox_item, null);
                ((TextView) cell.findViewById(R.id.filter_text)).setText(text);
                cell.setOnClickListener(outer);

                CheckBox selected = (CheckBox) cell.findViewById(R.id.filter_check);
                selected.setOnCheckedChangeListener(this);
                mCheckboxLayout.addView(cell);
            }
        }

        // Restores the kept selection onto the new items. Indexes beyond the new option count are
        // skipped.
        selectItems(getValue());
        enableItems(mIsEditable);

        // restore the listener
        setCellValueChangeListener(listener);
    }

    /**
     * Updates the enabled state of all chips or checkbox cells
     */
    private void enableItems(boolean enable) {
        if (mUseChip && mChipGroup != null) {
            int numItems = mChipGroup.getChildCount();
            for (int i = 0; i < numItems; i++) {
                Chip check = (Chip) mChipGroup.getChildAt(i);
                check.setEnabled(enable);
            }
        } else if (mCheckboxLayout != null) {
            int numItems = mCheckboxLayout.getChildCount();
            for (int i = 0; i < numItems; i++)
                mCheckboxLayout.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * Updates the selected state of all chips or checkboxes
     */
    private void selectItems(List<Integer> checked) {

        // reset all the items
        if (mUseChip) {
            // In chip mode, clearCheck unchecks every chip. Each uncheck removes its index from
            // mValue through onCheckedChanged, which is why callers pass a copy.
            mChipGroup.clearCheck();
            if (checked != null && !checked.isEmpty()) {
                for (int position : checked) {
                    // getChildAt returns null for an out-of-range position, so invalid indexes are
                    // ignored here.
                    Chip selected = (Chip) mChipGroup.getChildAt(position);
                    if (selected != null) {
                        selected.setChecked(true);
                    }
                }
            }
        } else {
            int size = mCheckboxLayout.getChildCount();
            for (int i = 0; i < size; i++) {
                View item = mCheckboxLayout.getChildAt(i);
                CheckBox checkBox = (CheckBox) item.findViewById(R.id.filter_check);
                checkBox.setChecked(false);
            }

            // and reselect the new checked items
            if (checked != null && !checked.isEmpty()) {
                // Copied again because each setChecked call modifies mValue through the listener.
                List<Integer> tempChecked = new ArrayList<>(checked);
                for (int pos : tempChecked) {
                    View item = mCheckboxLayout.getChildAt(pos);
                    if (item != null) {
                        CheckBox checkBox = (CheckBox) item.findViewById(R.id.filter_check);
                        if (checkBox != null) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handler for check state of checkboxes
     *
     * @param buttonView the affected CheckBox
     * @param isChecked  the new state of the recipient
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mUseChip) {
            int size = mChipGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                Chip child = (Chip) mChipGroup.getChildAt(i);
                // Finds the index of the toggled chip by position. That index is the value stored,
                // so it must match the options order.
                if (child.equals(buttonView)) {
                    if (isChecked) {
                        // Insert this row index into the internal array
                        mValue.add(i);
                    } else {
                        // Remove this row index from the internal array
                        mValue.remove(i);
                    }
                    break;
                }
            }
        } else {
            int num = mCheckboxLayout.getChildCount();
            for (int i = 0; i < num; i++) {

                // For each checkbox in the group, get a reference to it and update the row background
                View cellView = mCheckboxLayout.getChildAt(i);
                CheckBox checkbox = (CheckBox) cellView.findViewById(R.id.filter_check);

                // If this checkbox was toggled, update its row background and the internal state
                if (checkbox == buttonView) {
                    cellView.setBackgroundResource(isChecked ? R.drawable.fiori_ripple_selected : R.drawable.fiori_ripple_unselected);
                    if (isChecked) {
                        // Insert this row index into the internal array
                        mValue.add(i);
                    } else {
                        // Remove this row index from the internal array
                        mValue.remove(i);
                    }
                    break;
                }
            }
        }

        // Call the change listener if it exists
        if (mCellValueChangeListener != null) {
            // Fires for every single toggle, including those caused by setValue while a listener
            // is set.
            mCellValueChangeListener.cellChanged(getValue());
        }
    }

    /**
     * Returns the TextView that displays the key.
     *
     * @return TextView key label text view
     */
    public TextView getKeyLabel() {
        return mLabelTextView;
    }


    /**
     * Save the state of the view
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);

        // Only the selection is saved; options and mode must be rebuilt by the owner before
        // restore, or indexes have no items to check.
        state.value = getValue();
        return (state);
    }

    /**
     * Restore the state of the view
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState of this class.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Goes through setValue, so with a listener attached, the re-check calls notify it.
        setValue(ss.value);
    }


    /**
     * Get the helper text
     *
     * @return Helper text
     */
    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }


    /**
     * Set the helper text below the cell
     *
     * @param helperText helper text
     */
    @Override
    public void setHelperText(CharSequence helperText) {
        super.setHelperText(helperText);
    }


    /**
     * Sets the Appearance for the text of the helper message.
     *
     * @param resId the text appearance resource id
     */
    @Override
    public void setHelperTextAppearance(int resId) {
        super.setHelperTextAppearance(resId);
    }


    /**
     * If called with true, enables the helper message.
     *
     * @param enabled Whether the helper message is to be shown or not.
     */
    @Override
    public void setHelperEnabled(boolean enabled) {
        // Helper and error share mStatusView, so only a change in its visibility triggers
        // relayout.
        int before = super.findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        int after = super.findVisibility(mStatusView);
        if (before != after) {
            adjustMargins();
        }
    }


    /**
     * Sets the chips layout behavior in terms of single/multiline
     * If single line is used, the chip layout is scrollable horizontally
     *
     * @param singleLine Whether the chip layout is to be shown in single line mode or not
     */
    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;

        // The flag is still stored, so switching to chip mode later uses it.
        if (!mUseChip) {
            // singleLine does not affect the checkbox mode
            return;
        }

        HorizontalScrollView horizontalScrollView = findViewById(R.id.chip_group_scroll_view);
        ChipGroup chipGroupSingleLine = findViewById(R.id.chip_group_single_line);
        ChipGroup chipGroupMultiLine = findViewById(R.id.chip_group_multi_line);

        if (mSingleLine) {
            horizontalScrollView.setVisibility(View.VISIBLE);
            chipGroupMultiLine.setVisibility(View.GONE);
            mChipGroup = chipGroupSingleLine;
        } else {
            horizontalScrollView.setVisibility(View.GONE);
            chipGroupMultiLine.setVisibility(View.VISIBLE);
            mChipGroup = chipGroupMultiLine;
        }

        adjustMargins();

        // Rebuilds the items in the newly active group. Listeners are detached on that group only,
        // and the old group's chips are not cleared there.
        setValueOptions(mValueOptions);
    }

    /**
     * Returns whether the chip layout is shown in single line or not
     *
     * @return boolean
     */
    public boolean isSingleLine() {
        return mSingleLine;
    }


    /**
     * Sets the chip style in terms of outlined/solid
     *
     * @param outlined Whether the chip layout is to be shown in outlined style or not
     */

    public void setOutlined(boolean outlined) {
        mOutlined = outlined;

        if (!mUseChip) {
            // outlined does not affect the checkbox mode
            return;
        }

        adjustMargins();

        // Rebuilding is the only way the outline style reaches existing chips, because the style
        // comes from the inflated layout.
        setValueOptions(mValueOptions);
    }

    /**
     * Returns whether the chip layout is shown in outlined or not
     *
     * @return boolean
     */
    public boolean isOutlined() {
        return mOutlined;
    }


    /**
     * Sets whether to use chip layout or checkbox layout
     *
     * @param useChip Whether to use chip or checkbox
     */
    public void setUseChip(boolean useChip) {
        mUseChip = useChip;

        HorizontalScrollView horizontalScrollView = findViewById(R.id.chip_group_scroll_view);
        ChipGroup chipGroupSingleLine = findViewById(R.id.chip_group_single_line);
        ChipGroup chipGroupMultiLine = findViewById(R.id.chip_group_multi_line);

        if (mUseChip) {
            if (mSingleLine) {
                horizontalScrollView.setVisibility(View.VISIBLE);
                chipGroupMultiLine.setVisibility(View.GONE);
                mCheckboxLayout.setVisibility(View.GONE);
                mChipGroup = chipGroupSingleLine;
            } else {
                horizontalScrollView.setVisibility(View.GONE);
                chipGroupMultiLine.setVisibility(View.VISIBLE);
                mCheckboxLayout.setVisibility(View.GONE);
                mChipGroup = chipGroupMultiLine;
            }
        } else {
            // mChipGroup is left pointing at the last chip group. setValueOptions still clears it,
            // so no chips remain hidden in the old group.
            mCheckboxLayout.setVisibility(View.VISIBLE);
            horizontalScrollView.setVisibility(View.GONE);
            chipGroupMultiLine.setVisibility(View.GONE);
        }

        adjustMargins();

        // Rebuilds the items in the new container and re-applies the kept selection.
        setValueOptions(mValueOptions);
    }


    /**
     * Returns whether chip layout or checkbox is used or not
     *
     * @return boolean
     */
    public boolean isUseChip() {
        return mUseChip;
    }


    /**
     * Adjust margins dynamically based on whether labels and chip group are shown
     */
    @Override
    protected void adjustMargins() {
        sLogger.info("Change in view configuration detected: adjusting margins again");

        if (mUseChip) {
            // The label top margin is consumed by the label when it is shown, and falls through to
            // the chip area when the label is hidden.
            int labelTopMargin = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_top_chip);

            /*
             * Adjust margins for label
             */
            if (shouldLayout(mLabelTextView)) {
                int labelBottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_bottom_chip);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
                params.setMargins(mHorizontalMargin, labelTopMargin, mHorizontalMargin, labelBottomMargin);
                mLabelTextView.setLayoutParams(params);
                // Zeroed so the chip area does not repeat a top gap the label already provides.
                labelTopMargin = 0;
            }

            /*
             * Adjust margins for chip group
             */
            if (mSingleLine) {
                HorizontalScrollView scrollView = findViewById(R.id.chip_group_scroll_view);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollView.getLayoutParams());
                params.leftMargin = mHorizontalMargin;
                params.rightMargin = mHorizontalMargin;

                // Both branches set the same top margin; only the bottom margin depends on whether
                // the status text is visible.
                if (shouldLayout(mStatusView)) {
                    params.topMargin = labelTopMargin;
                    params.bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_chip_margin_bottom_error);
                } else {
                    params.topMargin = labelTopMargin;
                    params.bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_chip_margin_bottom_no_error);
                }
                scrollView.setLayoutParams(params);
            } else {
                View chipGroup = findViewById(R.id.chip_group_multi_line);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(chipGroup.getLayoutParams());
                params.leftMargin = mHorizontalMargin;
                params.rightMargin = mHorizontalMargin;

                if (shouldLayout(mStatusView)) {
                    params.topMargin = labelTopMargin;
                    params.bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_chip_margin_bottom_error);
                } else {
                    params.topMargin = labelTopMargin;
                    params.bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_chip_margin_bottom_no_error);
                }
                chipGroup.setLayoutParams(params);
            }


            /*
             * Adjust margins for error message
             */
            if (shouldLayout(mStatusView)) {
                int statusViewBottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_bottom);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
                params.leftMargin = mHorizontalMargin;
                params.rightMargin = mHorizontalMargin;
                params.topMargin = 0;
                params.bottomMargin = statusViewBottomMargin;
                mStatusView.setLayoutParams(params);
            }

        } else {
            /*
             * Adjust margins for label
             */
            if (shouldLayout(mLabelTextView)) {
                int topMargin = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_top_no_chip);
                int bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_bottom_no_chip);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
                params.leftMargin = mHorizontalMargin;
                params.rightMargin = mHorizontalMargin;
                // This just keeps the horizontal margins set above while replacing the top and
                // bottom margins.
                params.setMargins(params.leftMargin, topMargin, params.rightMargin, bottomMargin);
                mLabelTextView.setLayoutParams(params);
            }

            /*
             * Adjust margins for checkbox layout
             */
            if (shouldLayout(mCheckboxLayout)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCheckboxLayout.getLayoutParams());
                params.leftMargin = mHorizontalMargin;
                params.rightMargin = mHorizontalMargin;
                mCheckboxLayout.setLayoutParams(params);
            }

            /*
             * Adjust margins for error message
             */
            if (shouldLayout(mStatusView)) {
                int topMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_top);
                int bottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_bottom);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                params.leftMargin = mHorizontalMargin;
                params.rightMargin = mHorizontalMargin;
                mStatusView.setLayoutParams(params);
            }
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled state is pushed down to every chip or row, since disabling the parent does
        // not disable its children.
        enableItems(enabled);
    }

    /**
     * Returns whether this form cell is marked as required.
     *
     * @return true if the cell is required; false otherwise
     */
    @Override
    public boolean isRequired() {
        return super.isRequired();
    }

    /**
     * Sets whether this form cell is to be marked as required and hence style the key
     * label and placeholder to indicate it accordingly.
     *
     * @param isRequired the required flag for this cell
     */
    @Override
    public void setIsRequired(boolean isRequired) {
        super.setIsRequired(isRequired);
    }

    /**
     * Class used to save and restore an instance of the filter form cell
     */
    private static class SavedState extends View.BaseSavedState {

        /* value when instance was saved */
        List<Integer> value;

        /**
         * Used when saving state; value is filled in afterwards by the cell.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            // The list is pre-created because readList appends into an existing list. The Integer
            // class loader resolves the elements.
            value = new ArrayList<>();
            in.readList(value, Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int ignored) {
            super.writeToParcel(out, ignored);
            // Writes the list in the form readList expects in the Parcel constructor.
            out.writeList(value);
        }


        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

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
}
