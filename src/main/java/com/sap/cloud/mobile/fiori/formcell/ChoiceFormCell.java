/*
 * Shows a fixed list of string options as checkable chips and reports the selected index as an
 * Integer, with -1 meaning nothing is selected. Options come from android:entries or
 * setValueOptions, which rebuilds the chips inside whichever chip group is active. setSingleLine
 * chooses between a horizontally scrolling group and a wrapping group and installs the check
 * listener on the chosen one. That listener maps the checked chip's id back to its index, blocks
 * user deselection unless it is allowed, and notifies the value change listener. Margins are
 * recomputed whenever the label or status view changes visibility, and the value and error text
 * survive instance state save and restore.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sap.cloud.mobile.fiori.R;

public class ChoiceFormCell extends FormCellMetadataLayout implements FormCell<Integer>, SupportsKey, InlineValidation {

    /**
     * The standard top margin goes to the first visible element. For example, with the label
     * shown, the label gets chip_formcell_margin_top and the chip container gets 0; with the label
     * hidden, the container gets that top margin. The container's bottom margin is 0 while the
     * status view is shown, because the status view carries its own top and bottom margins.
     */
    protected void adjustMargins() {

        int topMargin = (int) getResources().getDimension(R.dimen.chip_formcell_margin_top);

        if (shouldLayout(mLabelTextView)) {
            int bottomMargin = (int) getResources().getDimension(R.dimen.chip_formcell_label_margin_bottom_chip);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            lp.leftMargin = mHorizontalMargin;
            lp.rightMargin = mHorizontalMargin;
            lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, bottomMargin);
            mLabelTextView.setLayoutParams(lp);
            // The label has taken the top margin, so the chip container below it starts flush.
            topMargin = 0;
        }

        if(mSingleLine) {
            // In single-line mode the scroll view wraps the chip group, so the margins go on the
            // scroll view rather than on the group.
            HorizontalScrollView view = findViewById(R.id.chip_group_scroll_view);
            if (shouldLayout(view)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
                lp.topMargin = topMargin;
                lp.leftMargin = mHorizontalMargin;
                lp.rightMargin = mHorizontalMargin;
                if (shouldLayout(mStatusView)) {
                    lp.bottomMargin = 0;
                } else {
                    lp.bottomMargin = (int) getResources().getDimension(R.dimen.chip_formcell_margin_bottom_normal);
                }

                view.setLayoutParams(lp);
                view.setFocusable(false);
            }
        } else {
            if (shouldLayout(mChipGroup)) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mChipGroup.getLayoutParams());
                lp.topMargin = topMargin;
                lp.leftMargin = mHorizontalMargin;
                lp.rightMargin = mHorizontalMargin;
                if (shouldLayout(mStatusView)) {
                    lp.bottomMargin = 0;
                } else {
                    lp.bottomMargin = (int) getResources().getDimension(R.dimen.chip_formcell_margin_bottom_normal);
                }

                mChipGroup.setLayoutParams(lp);
            }
        }

        if (shouldLayout(mStatusView)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            lp.topMargin = (int) getResources().getDimension(R.dimen.chip_formcell_margin_error_top);
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.chip_formcell_margin_error_bottom);
            lp.leftMargin = mHorizontalMargin;
            lp.rightMargin = mHorizontalMargin;

            mStatusView.setLayoutParams(lp);
        }
    }

    private CharSequence mKeyName;
    /**
     * This is the index of the selected chip, where -1 means none. It is also used to check the
     * matching chip while options are being built.
     */
    private Integer mValue = -1;
    private CellValueChangeListener<Integer> mCellValueChangeListener;
    private String[] mValueOptions;
    private boolean mIsEditable = true;
    private boolean mSingleLine = true;
    private boolean mOutlined = false;
    /**
     * This is the view id of the last checked chip. The check listener uses it to check that chip
     * again when a user deselect is refused.
     */
    private int mCheckedChipId = -1;
    /**
     * One shared wrap-content params object is passed for every chip added to the group.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private ChipGroup mChipGroup;

    /**
     * setValue sets this before clearCheck so the check listener accepts the cleared state even
     * when deselection is not allowed. The listener resets it after handling a change.
     */
    private boolean mIsAPICall = false;
    private boolean mAllowDeselect = false;

    public ChoiceFormCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLabelEnabled(true);
        setClickable(false);
        setFocusable(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChoiceFormCell, 0, 0);
        int indexCount = a.getIndexCount();

        // Only the attributes actually present are visited, so absent ones keep the field defaults
        // above.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.ChoiceFormCell_key) {
                setKey(a.getString(R.styleable.ChoiceFormCell_key));

            } else if (attr == R.styleable.ChoiceFormCell_android_entries) {
                int entriesId = a.getResourceId(R.styleable.ChoiceFormCell_android_entries, 0);
                if (entriesId == 0) {
                    // This is thrown when android:entries is present but does not resolve to a
                    // resource id.
                    throw new IllegalArgumentException("ChoiceFormCell: error - value options list is not specified");
                }
                mValueOptions = a.getResources().getStringArray(entriesId);
            } else if (attr == R.styleable.ChoiceFormCell_value) {
                mValue = a.getInteger(R.styleable.ChoiceFormCell_value, -1);

            } else if (attr == R.styleable.ChoiceFormCell_singleLine) {
                mSingleLine = a.getBoolean(R.styleable.ChoiceFormCell_singleLine, true);
            } else if (attr == R.styleable.ChoiceFormCell_outlined) {
                mOutlined = a.getBoolean(R.styleable.ChoiceFormCell_outlined, false);
            } else if (attr == R.styleable.ChoiceFormCell_isEditable) {
                mIsEditable = a.getBoolean(R.styleable.ChoiceFormCell_isEditable, true);

            } else if (attr == R.styleable.ChoiceFormCell_allowDeselect) {
                mAllowDeselect = a.getBoolean(R.styleable.ChoiceFormCell_allowDeselect, false);
            }
        }

        int keyStyle = a.getResourceId(R.styleable.ChoiceFormCell_keyTextAppearance, R.style.TextAppearance_Fiori_Formcell_FormCellKey);
        setKeyTextAppearance(keyStyle);
        
        boolean keyEnabled = a.getBoolean(R.styleable.ChoiceFormCell_keyEnabled, true);
        setKeyEnabled(keyEnabled);
        
        // The key is read again after the loop, so mKeyName ends up as the attribute's string or
        // null when it is absent.
        setKey(a.getString(R.styleable.ChoiceFormCell_key));

        a.recycle();
        // initialize must run before adjustMargins and before any use of mChipGroup, because
        // setSingleLine inside it assigns that field.
        initialize();
        adjustMargins();
    }
    
    public ChoiceFormCell(Context context) {
        this(context, null);
    }

    private void initialize() {
        inflate(getContext(), R.layout.choiceformcell, this);

        // This goes first because it picks mChipGroup, which setValue and setValueOptions below
        // depend on.
        setSingleLine(mSingleLine);
        setKey(mKeyName);
        setValue(mValue);
        setValueOptions(mValueOptions);

        TextView view = getKeyLabel();
        if (view != null) {
            // The key label is announced as a heading to accessibility services.
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        }
    }

    public void setKeyEnabled(boolean enabled) {
        setLabelEnabled(enabled);
    }
    
    @Override
    protected void setLabelEnabled(boolean enabled) {
        // Need to realign the choice groups if we hide the label.
        int current = findVisibility(mLabelTextView);
        super.setLabelEnabled(enabled);
        int new_vis = findVisibility(mLabelTextView);
        // Margins are recomputed only when the visibility really changes, which avoids needless
        // layout param rebuilding.
        if (new_vis != current) {
            adjustMargins();
        }
    }

    public void setAllowDeselect(boolean allowDeselect) {
        this.mAllowDeselect = allowDeselect;
    }

    public Integer getValue() {
        return mValue;
    }

    public void setValue(Integer newValue) {
        // Null is treated like -1, which means clear the selection.
        Integer value = newValue != null ? newValue : -1;
        // An index past the last chip is ignored.
        if (value >= mChipGroup.getChildCount()) {
            return;
        }
        
        mValue = value;

        // set value to deselect
        if(value<0){
            // Without this flag the check listener would treat the clear as a user deselect and,
            // unless deselection is allowed, check the previous chip again.
            mIsAPICall = true;
            mChipGroup.clearCheck();
            return;
        }

        // set value to select
        if (mValueOptions != null && mChipGroup.getChildCount() > mValue) {
            mChipGroup.check(mChipGroup.getChildAt(mValue).getId());
        }
    }


    public CellValueChangeListener<Integer> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    public void setCellValueChangeListener(CellValueChangeListener<Integer> cellValueChangeListener) {
        mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        return FormCell.WidgetType.CHOICE_CONTROL.ordinal();
    }
    
    public void setErrorEnabled(boolean enabled) {
        // The status view's visibility is compared before and after, so margins are redone only
        // when the error row appears or disappears.
        int current = findStatusViewVisibility();
        super.setErrorEnabled(enabled);
        if (findStatusViewVisibility() != current) {
            adjustMargins();
        }
    }
    
    @Override 
    public boolean isHelperEnabled() {
        return super.isHelperEnabled();
    }

    @Override
    public void setHelperEnabled(boolean enableHelper) {
        // This uses the same before-and-after visibility check as setErrorEnabled, because helper
        // text shares the status view.
        int current = findStatusViewVisibility();
        super.setHelperEnabled(enableHelper);
        if (findStatusViewVisibility() != current) {
            adjustMargins();
        }
    }
    
    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }
    
    @Override
    public void setHelperTextAppearance(int style) {
        super.setHelperTextAppearance(style);
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        super.setHelperText(helperText);
    }
    
    @Override
    protected boolean setupErrorHelperView() {
        // The choice-specific top margin and minimum height are applied only when the base class
        // reports that it set up the status view.
        boolean result = super.setupErrorHelperView();
        if (result) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            lp.topMargin = (int) getResources().getDimension(R.dimen.choice_formcell_error_top_margin);
            mStatusView.setLayoutParams(lp);
            mStatusView.setMinHeight((int) getResources().getDimension(R.dimen.formcell_error_height));
        }
        return result;
    }

    @Override
    public TextView getErrorView() {
        // Returns null while errors are disabled, even though the status view may still be showing
        // helper text.
        return isErrorEnabled() ? mStatusView : null;
    }

    public String[] getValueOptions() {
        // A copy is returned so callers cannot change the stored options; if none are set, the
        // result is an empty array.
        return mValueOptions != null ? mValueOptions.clone() : new String[0];
    }

    public void setValueOptions(String[] valueOptions) {
        // A copy of the array is stored, and null is stored as an empty array. The old chips are
        // removed even when the new options are null.
        mValueOptions = valueOptions != null ? valueOptions.clone() : new String[0];
        mChipGroup.removeAllViews();
        if (valueOptions == null) {
            return;
        }
        
        // The listener is detached while the chips are rebuilt, so checking the chip at mValue
        // does not notify. It is restored once the loop ends.
        CellValueChangeListener<Integer> savedListener = getCellValueChangeListener();
        setCellValueChangeListener(null);
        int count = valueOptions.length;
        Chip button;
        for (int id = 0; id < count; id ++) {
            if(mOutlined) {
                button = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_choice_outlined_layout, mChipGroup, false);
            }else {
                button = (Chip) LayoutInflater.from(getContext()).inflate(R.layout.chip_choice_layout, mChipGroup, false);
            }

            String buttonText = valueOptions[id];
            button.setText(buttonText);
            // Each chip gets a freshly generated id. Ids from earlier builds therefore no longer
            // match any chip.
            button.setId(View.generateViewId());
            mChipGroup.addView(button, id, mLayoutParams);
            // For example, with options {"A","B","C"} and mValue 1, chip "B" is checked as it is
            // added.
            if (id == mValue) {
                mChipGroup.check(button.getId());
            }
            button.setCheckable(mIsEditable);
        }
        // This also sets each chip's enabled state, which the loop above leaves alone.
        setEditable(mIsEditable);
        setCellValueChangeListener(savedListener);
    }

    public TextView getKeyLabel() {
        return mLabelTextView;
    }

    @Override
    protected boolean setupLabelView() {
        // The minimum label height is applied when the base class set up the label; the method
        // then returns false whatever that result was.
        boolean result = super.setupLabelView();
        if (result) {
            mLabelTextView.setMinHeight((int) getResources().getDimension(R.dimen.formcell_label_height));
        }
        return false;
    }
    
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }
    
    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean editable) {
        // The flag is stored so that chips built later by setValueOptions get the same checkable
        // state. Existing chips are updated here, and children that are not chips are skipped.
        mIsEditable = editable;
        int count = mChipGroup.getChildCount();
        for (int i = 0; i < count; i ++) {
            View v = mChipGroup.getChildAt(i);
            if (v instanceof Chip) {
                v.setEnabled(editable);
                ((Chip) v).setCheckable(editable);
            }
        }
    }

    public CharSequence getKey() {
        return mKeyName;
    }

    public void setKey(CharSequence keyName) {
        mKeyName = keyName;
        // The key doubles as the visible label text.
        setLabel(mKeyName);
    }

    public void setKeyTextAppearance(int resId) {
        setLabelTextAppearance(resId);
    }

    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    /**
     * Carries the selected index and the error text through instance state. The fields are read in
     * the same order they are written: the int first, then the string.
     */
    private static class SavedState extends BaseSavedState {

        Integer value;
        CharSequence validationMessage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.value = in.readInt();
            this.validationMessage = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
            // The message is stored as a plain String, so any styling on the error text is lost
            // across a restore.
            out.writeString(validationMessage == null ? null : validationMessage.toString());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ChoiceFormCell.SavedState ss = new ChoiceFormCell.SavedState(superState);
        ss.value = mValue;
        ss.validationMessage = getError();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState in this class.
        ChoiceFormCell.SavedState ss = (ChoiceFormCell.SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // The value is restored through setValue, so an index past the current chip count is
        // ignored.
        setValue(ss.value);
        setError(ss.validationMessage);
    }
    
    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;

        HorizontalScrollView scrollView;
        ChipGroup chipGroup;
        ChipGroup chipGroupNew;
        // The layout inflates both chip groups. Only one is visible at a time, and mChipGroup
        // points to that one.
        scrollView = findViewById(R.id.chip_group_scroll_view);
        chipGroup = findViewById(R.id.chip_group_single_line);
        chipGroupNew = findViewById(R.id.chip_group_multi_line);

        if (mSingleLine) {
            scrollView.setVisibility(View.VISIBLE);
            scrollView.setFocusable(false);
            chipGroupNew.setVisibility(View.GONE);
            mChipGroup = chipGroup;
        } else {
            scrollView.setVisibility(View.GONE);
            chipGroupNew.setVisibility(View.VISIBLE);
            mChipGroup = chipGroupNew;
        }

        // Each call installs a new listener on the newly chosen group.
        mChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {

                // When the user unchecks the selected chip and deselection is not allowed, that
                // chip is checked again and no change is reported. For example, with "B" checked,
                // tapping "B" gives -1, and the listener checks B's id again.
                if (!mIsAPICall && !mAllowDeselect && checkedId == -1) {
                    group.check(mCheckedChipId);
                    return;
                }

                mCheckedChipId = checkedId;

                // -1 means no chip is checked.
                if (mCheckedChipId >= 0) {
                    int count = mChipGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        // The checked id is mapped back to its position by scanning the group's
                        // children, and the position becomes the value.
                        if (mChipGroup.getChildAt(i).getId() == checkedId) {
                            mValue = i;
                            break;
                        }
                    }
                } else {
                    mValue = -1;
                }

                if (mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(mValue);
                }

                // The flag is cleared after each handled change, so later clears by the user go
                // through the deselect check.
                mIsAPICall = false;

            }
        });

        // Margins are set for the chosen container first, and then the chips are rebuilt inside
        // it.
        adjustMargins();
        setValueOptions(mValueOptions);
    }

    public boolean isSingleLine() {
        return mSingleLine;
    }

    public void setOutlined(boolean outlined) {
        mOutlined = outlined;
        // The chips are rebuilt so that every chip uses the outlined or the plain chip layout.
        setValueOptions(mValueOptions);
    }

    public boolean isOutlined() {
        return mOutlined;
    }
}
