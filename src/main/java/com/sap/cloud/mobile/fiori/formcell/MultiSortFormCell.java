/*
 * Implements a form cell whose body is a drag-to-reorder list of check box items, one per option
 * string, and whose value is the checked options in on-screen order. State lives in parallel
 * structures: mValueOptions holds the options in display order, mValue the checked subset in that
 * same order, mToggles one text pair per position, and mTogglesStates a true/false state per
 * option string. Options and value pass through the private setValueOptions, which rebuilds every
 * item view, so setToggles must run again afterwards to bind toggle texts and handlers to the new
 * views; setValue does this itself. Check box changes arrive in onCheckedChanged and drags in the
 * swap listener, and both notify the CellValueChangeListener with a fresh copy of the value.
 * Toggle widths are fitted in determineMaxWidth, which depends on the container width captured
 * after the first layout pass.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.misc.interactive.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form cell showing a draggable list of check box items. The checked items form the value of the cell,
 * ordered by their position in the list. Every item can have a toggle with two texts, one per state.
 */
public class MultiSortFormCell extends FormCellMetadataLayout implements FormCell<List<String>>,
        SupportsKey, InlineValidation, SupportsHelperText, CompoundButton.OnCheckedChangeListener {
    /**
     * Used by adjustMargins to log each recalculation.
     */
    private static Logger sLogger = LoggerFactory.getLogger(MultiSortFormCell.class);

    private CellValueChangeListener<List<String>> mCellValueChangeListener;
    private boolean mIsEditable = true;

    private DragLinearLayout mCheckboxLayout;
    /**
     * Checked options, kept in the same relative order as mValueOptions; onCheckedChanged inserts
     * by position and the swap listener reorders to keep it so.
     */
    private List<String> mValue = new ArrayList<>();
    /**
     * Options in their current display order; position i matches the i-th child of
     * mCheckboxLayout, which onCheckedChanged, adjustViews and the toggle handlers rely on.
     */
    private final List<String> mValueOptions = new ArrayList<>();
    /**
     * Copy of the options as last passed to setValueOptions, not reordered by drags.
     */
    private final List<String> mOriginalValueOptions = new ArrayList<>();
    /**
     * Width of mCheckboxLayout, 0 until the one-shot global layout listener records it;
     * determineMaxWidth derives the space for label and toggle from it.
     */
    private int mWidth;

    /**
     * Toggle text pairs indexed by item position, first for state true and second for false;
     * setToggles pads it with empty pairs so every option has one.
     */
    private List<Pair<String, String>> mToggles = new ArrayList<>();
    /**
     * Toggle state keyed by option string rather than position, so a state follows its item
     * through drags; missing entries default to true in ensureToggleStates.
     */
    private Map<String, Boolean> mTogglesStates = new HashMap<>();

    /**
     * Start margin of each check box and end margin of each drag handle, chosen once per window
     * width size class in the constructor.
     */
    private int mMarginStart;
    private int mMarginEnd;


    public MultiSortFormCell(Context context) {
        this(context, null);
    }


    public MultiSortFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCheckboxLayout = new DragLinearLayout(context);
        addView(mCheckboxLayout);
        setClickable(false);

        // Compact windows use the compact dimension; medium and expanded windows both use the
        // expanded one.
        Utility.WindowWidthSizeHorizontalMargin margin = new Utility.WindowWidthSizeHorizontalMargin(getContext());
        margin.setCompactWidthHorizontalMargin((int) getResources().getDimension(R.dimen.multi_sort_checkbox_margin_start_compact));
        margin.setMediumWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.multi_sort_checkbox_margin_start_expanded));
        margin.setExpandedWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.multi_sort_checkbox_margin_start_expanded));
        mMarginStart = Utility.getHorizontalMarginBasedOnWindowWidthSize(context, margin);

        margin = new Utility.WindowWidthSizeHorizontalMargin(getContext());
        margin.setCompactWidthHorizontalMargin((int) getResources().getDimension(R.dimen.multi_sort_drag_margin_end_compact));
        margin.setMediumWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.multi_sort_drag_margin_end_expanded));
        margin.setExpandedWindowWidthSizeHorizontalMargin((int) getResources().getDimension(R.dimen.multi_sort_drag_margin_end_expanded));
        mMarginEnd = Utility.getHorizontalMarginBasedOnWindowWidthSize(context, margin);

        // Styled attributes are applied after the margins are computed, because setValueOptions
        // reads mMarginStart and mMarginEnd when it builds items.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSortFormCell, 0, 0);
        try {
            setKeyEnabled(a.getBoolean(R.styleable.MultiSortFormCell_keyEnabled, true));
            setKey(a.getString(R.styleable.MultiSortFormCell_key));
            setErrorEnabled(a.getBoolean(R.styleable.MultiSortFormCell_errorEnabled, false));
            setError(a.getString(R.styleable.MultiSortFormCell_error));
            setHelperEnabled(a.getBoolean(R.styleable.MultiSortFormCell_helperEnabled, false));
            setHelperText(a.getString(R.styleable.MultiSortFormCell_helperText));
            if (a.hasValue(R.styleable.MultiSortFormCell_android_entries)) {
                int entriesId = a.getResourceId(R.styleable.MultiSortFormCell_android_entries, 0);
                setValueOptions(Arrays.asList(a.getResources().getStringArray(entriesId)));
            }
            // Entries must be applied before value, since setValue rebuilds items from the current
            // options and checks only those present in them.
            if (a.hasValue(R.styleable.MultiSortFormCell_value)) {
                int valueId = a.getResourceId(R.styleable.MultiSortFormCell_value, 0);
                String[] valueArray = getResources().getStringArray(valueId);
                List<String> valueList = new ArrayList<>();
                Collections.addAll(valueList, valueArray);
                setValue(valueList);
            }

            setEditable(a.getBoolean(R.styleable.MultiSortFormCell_isEditable, true));
            setEnabled(a.getBoolean(R.styleable.MultiSortFormCell_android_enabled, true));
        } finally {
            a.recycle();
        }

        adjustMargins();

        // A drag swap arrives as two positions; every position-indexed structure is swapped so it
        // keeps matching the child order, while mTogglesStates is keyed by option and needs no
        // change.
        mCheckboxLayout.setOnViewSwapListener((firstView, firstPosition, secondView, secondPosition) -> {
            String first = mValueOptions.get(firstPosition);
            String second = mValueOptions.get(secondPosition);
            mValueOptions.set(firstPosition, second);
            mValueOptions.set(secondPosition, first);

            // Swap also the order of the value elements
            if (mValue.contains(first) && mValue.contains(second)) {
                // Only when both options are checked: swapping their slots keeps mValue in display
                // order. With one or neither checked, mValue is left as it is.
                int firstIndex = mValue.indexOf(first);
                int secondIndex = mValue.indexOf(second);
                mValue.set(firstIndex, second);
                mValue.set(secondIndex, first);
            }

            // Guarded because mToggles may be shorter than the option list, for example when no
            // toggles have been set.
            if (mToggles.size() > firstPosition && mToggles.size() > secondPosition) {
                Pair<String, String> firstToggle = mToggles.get(firstPosition);
                Pair<String, String> secondToggle = mToggles.get(secondPosition);
                mToggles.set(firstPosition, secondToggle);
                mToggles.set(secondPosition, firstToggle);
            }

            if (mCellValueChangeListener != null) {
                mCellValueChangeListener.cellChanged(getValue());
            }
        });

        // Used to find the maximum width of the container
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the width is captured once and later layout passes
                // do not update mWidth.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mWidth = mCheckboxLayout.getWidth();
                // Items fitted before this point used a width of 0, so each item's label and
                // toggle are fitted again with the real width.
                for (int i = 0; i < mValueOptions.size(); i++) {
                    View item = mCheckboxLayout.getChildAt(i);
                    if (item != null) {
                        TextView toggle = item.findViewById(R.id.filter_toggle);
                        TextView textView = item.findViewById(R.id.filter_text);
                        determineMaxWidth(textView, toggle);
                    }
                }
            }
        });
    }

    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    @Override
    public void setErrorTextAppearance(int resid) {
        super.setErrorTextAppearance(resid);
    }

    public void setKeyEnabled(boolean enabled) {
        // Margins are recomputed only when the label's visibility, as reported by findVisibility,
        // actually changes.
        int linesOld = findVisibility(mLabelTextView);
        super.setLabelEnabled(enabled);
        if (linesOld != findVisibility(mLabelTextView)) {
            adjustMargins();
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Same check as for the label, applied to the status view.
        int linesOld = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        if (linesOld != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    /**
     * @return the list of value elements selected by user
     */
    @Override
    public List<String> getValue() {
        // Returns a copy so callers and listeners cannot change the cell's internal selection.
        return new ArrayList<>(mValue);
    }

    /**
     * @param value the list of value elements to be selected in this cell
     */
    @Override
    public void setValue(List<String> value) {
        // Rebuilds all items in the current display order, not the order first set, checking the
        // options found in value; null means nothing is checked. Entries of value that are not
        // among the options are ignored.
        setValueOptions(new ArrayList<>(mValueOptions), value == null ? new ArrayList<>() : value);
        // The rebuild creates new item views without toggle text or handlers, so toggles are bound
        // again. A copy is passed because setToggles clears mToggles before adding from its
        // argument, which would otherwise empty the source.
        if (!mToggles.isEmpty()) {
            setToggles(new ArrayList<>(mToggles));
        }
    }

    @Override
    public TextView getErrorView() {
        return isErrorEnabled() ? mStatusView : null;
    }

    /**
     * @return true if the FormCell is editable
     */
    @Override
    public boolean isEditable() {
        return mIsEditable;
    }


    /**
     * Indicates whether the cell is editable. The whole cell will be disabled when the
     * given editable argument is false.
     *
     * @param editable true to make the cell editable, otherwise, false
     */
    @Override
    public void setEditable(boolean editable) {
        // Editability is applied by enabling or disabling the whole cell, each item included
        // through setEnabled; mIsEditable is also reapplied to the items after every rebuild.
        mIsEditable = editable;
        setEnabled(editable);
    }

    /**
     * @return current name
     */
    @Override
    public CharSequence getKey() {
        return mLabelTextView != null ? mLabelTextView.getText() : null;
    }

    /**
     * Sets name text.
     *
     * @param key name text
     */
    @Override
    public void setKey(CharSequence key) {
        setLabel(key);
    }

    @Override
    public void setKeyTextAppearance(int textAppearanceResId) {
        setLabelTextAppearance(textAppearanceResId);
    }

    @Override
    public CellValueChangeListener<List<String>> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Set a listener that will be called when the value of this cell changes.
     *
     * @param cvListener The listener to attach to this container.
     */
    @Override
    public void setCellValueChangeListener(CellValueChangeListener<List<String>> cvListener) {
        mCellValueChangeListener = cvListener;
    }

    /**
     * @return ordinal of WidgetType.MULTI_SORT
     */
    @Override
    public int getCellType() {
        return WidgetType.MULTI_SORT.ordinal();
    }

    /**
     * Rebuilds the items for the given options and checks the ones contained in value.
     *
     * @param options list of values to choose from
     * @param value   list of values to be selected in this cell
     */
    private void setValueOptions(List<String> options, List<String> value) {
        // Copied first so a caller can pass mValueOptions itself without the clear below emptying
        // it.
        options = new ArrayList<>(options);
        mOriginalValueOptions.clear();
        mValueOptions.clear();
        mValue.clear();

        mValueOptions.addAll(options);
        mOriginalValueOptions.addAll(options);

        // Old check boxes are detached from onCheckedChanged before removal, so none of them can
        // change mValue, whose lookup assumes the children match mValueOptions.
        int childCount = mCheckboxLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mCheckboxLayout.getChildAt(i);
            CheckBox checkBox = child.findViewById(R.id.filter_check);
            checkBox.setOnCheckedChangeListener(null);
        }

        mCheckboxLayout.removeAllViews();

        // The value listener is muted during the rebuild so the programmatic setChecked calls
        // below report no change; it is restored at the end.
        CellValueChangeListener<List<String>> changeListener = getCellValueChangeListener();
        setCellValueChangeListener(null);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A click anywhere on an item flips its check box; setChecked triggers onCheckedChanged
        // before adjustViews updates the toggle text for the new state.
        OnClickListener onItemClick = (View v) -> {
            CheckBox checkBox = v.findViewById(R.id.filter_check);
            TextView textView = v.findViewById(R.id.filter_text);
            TextView toggle = v.findViewById(R.id.filter_toggle);
            FrameLayout toggleFrame = v.findViewById(R.id.filter_toggle_frame);

            // We will just toggle the check box
            checkBox.setChecked(!checkBox.isChecked());
            // Position is looked up at click time because drags move the view to other indices.
            int index = mCheckboxLayout.indexOfChild(v);
            adjustViews(checkBox.isChecked(), index, textView, toggle, toggleFrame);
        };

        // Now add new options to this multi sort layout
        for (int i = 0; i < options.size(); i++) {
            String valueOption = options.get(i);

            // Inflated without a parent; the drag layout supplies default layout params when the
            // view is added.
            View mainView = inflater.inflate(R.layout.multi_sort_filter_item, null);
            TextView itemLabel = mainView.findViewById(R.id.filter_text);
            itemLabel.setText(valueOption);

            mainView.setBackgroundResource(R.drawable.fiori_ripple_selected);
            mainView.setOnClickListener(onItemClick);

            CheckBox checkBox = mainView.findViewById(R.id.filter_check);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
            lp.setMarginStart(mMarginStart);
            checkBox.setLayoutParams(lp);
            // The listener is attached before the setChecked call below, so the initial checks
            // also fill mValue through onCheckedChanged.
            checkBox.setOnCheckedChangeListener(this);

            // Added before the check below: onCheckedChanged finds the item by scanning the
            // children, so the view must already be in the layout.
            mCheckboxLayout.addView(mainView);

            ImageView imageView = mainView.findViewById(R.id.handler);
            lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            lp.setMarginEnd(mMarginEnd);
            imageView.setLayoutParams(lp);

            FrameLayout dragFrameLayout = mainView.findViewById(R.id.handler_frame);
            // Registers the handle frame as the area that starts a drag for this item.
            mCheckboxLayout.addDragView(mainView, dragFrameLayout);

            // Show the drag handle of the item
            imageView.setVisibility(VISIBLE);
            // Options are added in display order and each check inserts by position, so mValue
            // ends up ordered like the list. Example: options [A,B,C] with value [C,A] give mValue
            // [A,C].
            if (value.contains(mValueOptions.get(i))) {
                checkBox.setChecked(true);
            }
        }

        // New items are enabled or disabled to match the current editable flag.
        enableItems(mIsEditable);
        setCellValueChangeListener(changeListener);
    }

    /**
     * Sets the list of values to switch from.
     *
     * @param options list of values to choose from
     */
    public void setValueOptions(List<String> options) {
        // Replaces the options and leaves nothing checked, so any previous value is dropped.
        setValueOptions(options, new ArrayList<>());
    }

    private void enableItems(boolean enable) {
        // Each item view is enabled or disabled separately
        if (mCheckboxLayout != null) {
            int childCount = mCheckboxLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mCheckboxLayout.getChildAt(i);
                child.setEnabled(enable);
            }
        }
    }

    /**
     * Set fiori toggle's text
     *
     * @param toggleTexts a list of Pair objects that represent the texts of the toggle of each value option
     */
    public void setToggles(List<Pair<String, String>> toggleTexts) {
        // The pairs are copied in, so later changes to the caller's list do not affect the cell.
        mToggles.clear();
        mToggles.addAll(toggleTexts);

        // Gives every current option a state before adjustViews reads it.
        ensureToggleStates();

        for (int i = 0; i < mValueOptions.size(); i++) {
            View child = mCheckboxLayout.getChildAt(i);
            if (child != null) {
                CheckBox checkBox = child.findViewById(R.id.filter_check);
                FrameLayout toggleFrame = child.findViewById(R.id.filter_toggle_frame);
                TextView toggle = child.findViewById(R.id.filter_toggle);
                TextView textView = child.findViewById(R.id.filter_text);
                ImageView dragHandle = child.findViewById(R.id.handler);

                // If there is no corresponding toggle value, create empty toggle for the toggle pair that doesn't exist
                if (i >= mToggles.size()) {
                    // Since i grows by one and at most one pair is appended per step, mToggles
                    // always has an entry at index i afterwards; for example 3 options and 1 pair
                    // end with 3 pairs, the last two empty.
                    Pair<String, String> emptyPair = new Pair<>("", "");
                    mToggles.add(emptyPair);
                }
                // Shows the toggle text for the item's current check state.
                adjustViews(checkBox.isChecked(), i, textView, toggle, toggleFrame);

                // Adding toggle button on click listener
                toggleFrame.setOnClickListener((clickView) -> {
                    // The option is resolved from the view's current index because drags reorder
                    // children after this listener was set.
                    int index = mCheckboxLayout.indexOfChild(child);
                    // Flips the stored state of this option; the state stays with the option
                    // string across drags.
                    mTogglesStates.put(mValueOptions.get(index), !mTogglesStates.get(mValueOptions.get(index)));
                    // Redrawn as enabled, so the toggle text for the new state is shown.
                    adjustViews(true, index, textView, toggle, toggleFrame);

                    if (mCellValueChangeListener != null) {
                        mCellValueChangeListener.cellChanged(getValue());
                    }
                });

                // A long press on the toggle starts dragging the item
                toggleFrame.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Starts drag detection from the item's handle; returning false leaves the
                        // long click unconsumed.
                        mCheckboxLayout.startDragDetection(dragHandle);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows the toggle text matching the item's toggle state, or clears it when the item is not checked
     */
    private void adjustViews(boolean enabled, int index, TextView textView, TextView toggle, FrameLayout toggleFrame) {
        String key;
        // Text appears only when the item is treated as checked and its option has a state; true
        // selects the pair's first text, false its second.
        if (enabled && mTogglesStates.containsKey(mValueOptions.get(index))) {
            if (mTogglesStates.get(mValueOptions.get(index))) {
                key = mToggles.get(index).first;
            } else {
                key = mToggles.get(index).second;
            }
            toggle.setText(key);
            // The chosen text is also announced and used as the toggle frame's content description
            // for accessibility.
            toggle.announceForAccessibility(key);
            toggleFrame.setContentDescription(key);
        } else {
            toggle.setText(null);
        }

        // An empty toggle gets no padding so it takes no width beside the label.
        if (TextUtils.isEmpty(toggle.getText())) {
            toggle.setPaddingRelative(0, 0, 0, 0);
        } else {
            int padding = (int)getResources().getDimension(R.dimen.multi_sort_toggle_margin);
            toggle.setPaddingRelative(padding,0, padding, 0);
        }

        determineMaxWidth(textView, toggle);
    }

    /**
     * Determines if text based on textView and toggle based on toggle need to be reduced in size
     * so that both are fully visible while filling up the full available width added for the root
     * view
     */
    private void determineMaxWidth(TextView textView, TextView toggle) {
        int dragHandleWidth = (int)getResources().getDimension(R.dimen.multi_sort_drag_size);
        // The drag size is subtracted twice, once beside each margin. Example: width 1000, start
        // and end margins 16 and drag size 48 give 1000 - 16 - 48 - 64 = 872.
        int availableWidth = mWidth - mMarginEnd - dragHandleWidth - (mMarginStart + dragHandleWidth);
        int margins = (int)getResources().getDimension(R.dimen.multi_sort_text_margin_start)
                + (int)getResources().getDimension(R.dimen.multi_sort_text_margin_end) * 2;
        // UNSPECIFIED lets each view report its width without any limit.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Lifts any earlier cap so the toggle's full width is measured.
        toggle.setMaxWidth(Integer.MAX_VALUE);

        // A throwaway TextView with the Body1 appearance measures the label text free of any width
        // limit already set on the real label.
        TextView firstLineTV = new TextView(getContext());
        firstLineTV.setTextAppearance(R.style.TextAppearance_Fiori_Body1);
        firstLineTV.setText(textView.getText());
        firstLineTV.measure(spec, spec);
        toggle.measure(spec, spec);

        int textWidth = firstLineTV.getMeasuredWidth();
        int toggleWidth = toggle.getMeasuredWidth();

        // Label wider than toggle: the toggle may use at most half the available space.
        if (textWidth > toggleWidth) {
            toggle.setMaxWidth(availableWidth / 2);
        } else {
            // Toggle at least as wide: only when both do not fit, the label is limited to half and
            // the toggle gets what remains. Example: available 872, margins 40, label 300, toggle
            // 700; 1000 exceeds 832, the label measures 300, and the toggle cap is 872 - 300 - 40
            // = 532.
            if (textWidth + toggleWidth > availableWidth - margins) {
                textView.measure(View.MeasureSpec.makeMeasureSpec(availableWidth / 2,
                        View.MeasureSpec.AT_MOST), spec);
                toggle.setMaxWidth(availableWidth - textView.getMeasuredWidth() - margins);
            }
        }
    }

    /**
     * Returns list of toggle button's texts. Each toggle button is represented by one Pair,
     * first for the 'true' state, second for the 'false' state.
     * @return A copy of the list of Pairs.
     */
    public List<Pair<String, String>> getToggles() {
        return new ArrayList<>(mToggles);
    }

    /**
     * This method makes sure that each value option has a default state for its toggle
     */
    private void ensureToggleStates() {
        // Set default states for toggles that haven't been set, yet
        for (String option : mValueOptions) {
            // Default true, so a new option shows the first text of its pair.
            if (!mTogglesStates.containsKey(option)) {
                mTogglesStates.put(option, true);
            }
        }
    }

    /**
     * Sets toggle states. Use this only if you are aware of the corresponding value options
     * related to the toggle states you are setting. Otherwise use setToggles() method and it takes care of the
     * toggle states automatically.
     * @param states A Map containing relationships between value options and the states of their corresponding toggles
     */
    public void setTogglesStates(Map<String, Boolean> states) {
        // Replaces all states; options missing from the given map fall back to true.
        mTogglesStates.clear();
        mTogglesStates.putAll(states);
        ensureToggleStates();

        // Re-runs setToggles with a copy of the current pairs so the item views show the new
        // states.
        setToggles(new ArrayList<>(mToggles));
    }

    /**
     * Returns toggle states.
     * @return A Map containing relationships between value options and the states of their corresponding toggles.
     */
    public HashMap<String, Boolean> getTogglesStates() {
        return new HashMap<>(mTogglesStates);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The changed box is matched by identity against each child's check box; the child's index
        // i gives the option in mValueOptions.
        boolean found = false;
        int childCount = mCheckboxLayout.getChildCount();
        for (int i = 0; i < childCount && !found; i++) {
            View mainView = mCheckboxLayout.getChildAt(i);
            CheckBox checkBox = mainView.findViewById(R.id.filter_check);
            if (checkBox == buttonView) {
                found = true;
                String key = mValueOptions.get(i);
                if (isChecked) {
                    // Insertion point is one past the last selected option that sits before
                    // position i, which keeps mValue in display order. Example: options [A,B,C,D],
                    // mValue [A,D]; checking C (i=2) gives insert 1 and mValue [A,C,D].
                    if (mValue.size() > 0) {
                        int insert = 0;
                        for (int j = 0; j < mValue.size(); j++) {
                            // We set order of selected elements based on their order in value options
                            if (i > mValueOptions.indexOf(mValue.get(j))) {
                                insert = j + 1;
                            }
                        }
                        // Append when the option comes after all selected elements
                        if (insert >= mValue.size()) {
                            mValue.add(key);
                        } else {
                            mValue.add(insert, key);
                        }
                    } else {
                        mValue.add(key);
                    }
                } else {
                    // Unchecking removes the first occurrence of the option string.
                    mValue.remove(key);
                }
            }
        }

        // Notified after every check change, including when no matching item is found.
        if (mCellValueChangeListener != null) {
            mCellValueChangeListener.cellChanged(getValue());
        }
    }

    public TextView getKeyLabel() {
        return mLabelTextView;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable savedState = super.onSaveInstanceState();
        SavedState ss = new SavedState(savedState);

        // Options are saved in display order, so a restore keeps the dragged order.
        ss.valueOptions = getValueOptions();
        ss.value = getValue();
        // Pairs are flattened into one list with first and second texts alternating, since the
        // parcel stores plain lists.
        List<String> toggles = new ArrayList<>();
        for (int i = 0; i < mToggles.size(); i++) {
            toggles.add(mToggles.get(i).first);
            toggles.add(mToggles.get(i).second);
        }
        ss.toggles = toggles;
        ss.mTogglesStates = getTogglesStates();

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Options are rebuilt first so setValue can check the saved entries among them.
        setValueOptions(ss.valueOptions);
        setValue(ss.value);
        // mToggles is refilled only after setValue, which rebinds whatever toggles are present;
        // setTogglesStates then binds the restored pairs.
        mToggles.clear();
        Pair<String, String> toggles = new Pair<>("", "");
        // Even entries start a pair and odd entries complete and add it; a trailing unmatched
        // entry is dropped.
        for(int i = 0; i < ss.toggles.size(); i++) {
            if (i % 2 == 0) {
                toggles = new Pair<>(ss.toggles.get(i), "");
            } else {
                toggles = new Pair<>(toggles.first, ss.toggles.get(i));
                mToggles.add(toggles);
            }
        }
        setTogglesStates(ss.mTogglesStates);
    }

    /**
     * Parcelable holder for the options, value, flattened toggle texts and toggle states.
     */
    private static class SavedState extends BaseSavedState {
        List<String> valueOptions;
        List<String> value;
        List<String> toggles;
        Map<String, Boolean> mTogglesStates;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            valueOptions = new ArrayList<>();
            value = new ArrayList<>();
            toggles = new ArrayList<>();
            mTogglesStates = new HashMap<>();

            // Fields must be read in the same order writeToParcel writes them.
            in.readList(valueOptions, String.class.getClassLoader());
            in.readList(value, String.class.getClassLoader());
            in.readList(toggles, String.class.getClassLoader());
            in.readMap(mTogglesStates, Map.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeList(valueOptions);
            out.writeList(value);
            out.writeList(toggles);
            out.writeMap(mTogglesStates);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }

    @Override
    public void setHelperText(CharSequence text) {
        super.setHelperText(text);
    }

    @Override
    public void setHelperTextAppearance(int resId) {
        super.setHelperTextAppearance(resId);
    }

    @Override
    public void setHelperEnabled(boolean enabled) {
        // As in setErrorEnabled, margins change only when the status view's visibility changes.
        int linesOld = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        if (linesOld != findVisibility(mStatusView)) {
            adjustMargins();
        }
    }

    @Override
    protected void adjustMargins() {
        // Runs on construction and on each visibility change of the label or status view.
        sLogger.info("Change in view configuration detected: adjusting margins again");
        if (shouldLayout(mLabelTextView)) {
            int top = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_top_no_chip);
            int bottom = (int) getResources().getDimension(R.dimen.filter_formcell_label_margin_bottom_no_chip);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            layoutParams.leftMargin = mHorizontalMargin;
            layoutParams.rightMargin = mHorizontalMargin;
            layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, bottom);
            mLabelTextView.setLayoutParams(layoutParams);
            mLabelTextView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.filter_formcell_baseline_offset));
        }

        if (shouldLayout(mCheckboxLayout)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mCheckboxLayout.getLayoutParams());
            // The item list spans the full width; horizontal spacing comes from the per-item check
            // box and handle margins.
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            // Bottom padding is added only when no status view is laid out beneath the items.
            if (!shouldLayout(mStatusView)) {
                mCheckboxLayout.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.multi_sort_root_padding_bottom));
            } else {
                mCheckboxLayout.setPadding(0, 0, 0, 0);
            }
            mCheckboxLayout.setLayoutParams(layoutParams);
        }

        if (shouldLayout(mStatusView)) {
            int containerTopMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_top);
            int containerBottomMargin = (int) getResources().getDimension(R.dimen.filter_formcell_error_margin_bottom);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            layoutParams.topMargin = containerTopMargin;
            layoutParams.bottomMargin = containerBottomMargin;
            layoutParams.leftMargin = mHorizontalMargin;
            layoutParams.rightMargin = mHorizontalMargin;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mStatusView.setLayoutParams(layoutParams);
            mStatusView.setPadding(0,0,0,(int) getResources().getDimension(R.dimen.filter_formcell_baseline_offset));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Items are enabled separately because enabling a parent view does not change its
        // children.
        super.setEnabled(enabled);
        enableItems(enabled);
    }

    public List<String> getValueOptions() {
        // Read-only view of the current display order; it reflects later drags and rebuilds.
        return Collections.unmodifiableList(mValueOptions);
    }

    DragLinearLayout getDragLayout() {
        return mCheckboxLayout;
    }
}
