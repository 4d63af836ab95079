/*
 * Flattens sectioned form data into one RecyclerView list where each section is an optional
 * header, its items, an optional footer, and, except after the last section, an optional
 * separator. getItemCount, getSectionFromPosition and getPositionWithInSection walk the sections
 * in the same order, so a flat position maps back to a (section, offset) pair. Subclasses supply
 * section counts, item view types and binding, while view holders come from FormCellCreator
 * entries keyed by view type. Example with two sections of two items and all extras on: positions
 * 0-3 are header, items, footer of section 0, 4 is the separator, 5-8 are section 1, for 9 items
 * in total.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.AttachmentFormCell;
import com.sap.cloud.mobile.fiori.common.Utility;

public abstract class SectionedRecyclerViewAdapter
        extends RecyclerView.Adapter<SectionedRecyclerViewAdapter.FormCellHolder> {

    /**
     * Keyed by view type, which for built-in cells is a FormCell.WidgetType ordinal;
     * SparseArray.put replaces any earlier creator for the same key.
     */
    private final SparseArray<FormCellCreator> mFormCellCreators = new SparseArray<>();
    private boolean mIsHeaderEnabled;
    private boolean mIsFooterEnabled;
    private boolean mSeparatorEnabled;

    public SectionedRecyclerViewAdapter() {
        super();
        // Built-in creators are registered during construction, so a subclass can override any of
        // them afterwards through registerCellCreator.
        registerCellCreators();
    }

    @Override
    public FormCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FormCellCreator creator = mFormCellCreators.get(viewType);
        // Every type returned by getItemViewType(section, offset) must have a registered creator,
        // otherwise creating the holder fails here.
        if (creator == null) {
            throw new UnsupportedOperationException("Unidentified view type: " + viewType);
        }
        return new FormCellHolder(creator.onCreateCell(parent));
    }

    @Override
    public final int getItemViewType(int position) {
        // A negative section is how getSectionFromPosition reports a separator position.
        int section = getSectionFromPosition(position);
        if (section < 0) {
            // This is just a separator
            return getSeparatorViewType();
        }
        int offset = getPositionWithInSection(position, section);
        // A header shows only when both the global flag and the per-section hasHeader are true, so
        // overriding hasHeader alone cannot add one.
        if (mIsHeaderEnabled && hasHeader(section) && offset == 0) {
            return FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal();
        }
        int itemCount = getItemCountForSection(section);
        // The footer sits right after the last item; with a header the offsets shift by one.
        // Example: two items plus header gives itemCount 3, so offset 3 is the footer.
        if (mIsHeaderEnabled && hasHeader(section)) {
            itemCount += 1;
        }
        // Headers and footers share one view type, so both are created as SectionHeaderFooter.
        if (mIsFooterEnabled && hasFooter(section) && offset == itemCount) {
            return FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal();
        }
        if (mIsHeaderEnabled && hasHeader(section)) {
            // Removes the header slot so subclasses get a zero-based item index. Example: flat
            // position 7 in the two-section layout is section 1, offset 2, passed on as item 1.
            offset -= 1;
        }
        return getItemViewType(section, offset);
    }

    @Override
    public void onBindViewHolder(FormCellHolder holder, int position) {
        if (getItemViewType(position) == getSeparatorViewType()) {
            // A separator belongs to the section after it: position 4 in the two-section layout
            // looks up position 5 and binds with section 1.
            onBindSeparatorViewHolder(holder, getSectionFromPosition(position + 1 /* relative to separator */));
            return;
        }

        int section = getSectionFromPosition(position);
        int offset = getPositionWithInSection(position, section);
        // Repeats the same header, footer and item decisions as getItemViewType so binding always
        // matches the created view type.
        if (mIsHeaderEnabled && hasHeader(section) && offset == 0) {
            onBindHeader(holder, section);
            return;
        }
        int itemCount = getItemCountForSection(section);
        if (mIsHeaderEnabled && hasHeader(section)) {
            itemCount += 1;
        }
        if (mIsFooterEnabled && hasFooter(section) && offset == itemCount) {
            onBindFooter(holder, section);
            return;
        }
        if (mIsHeaderEnabled && hasHeader(section)) {
            offset -= 1;
        }
        onBindCellHolder(holder, section, offset);
    }

    @Override
    public final int getItemCount() {
        int total = 0;
        int numberOfSections = getNumberOfSections();
        for (int i = 0; i < numberOfSections; i++) {
            if (mIsHeaderEnabled && hasHeader(i)) {
                total++;
            }
            total += getItemCountForSection(i);
            if (mIsFooterEnabled && hasFooter(i)) {
                total++;
            }
            // The last section never gets a trailing separator, even when hasSeparator is true for
            // it.
            if (mSeparatorEnabled && hasSeparator(i)) {
                if (i != numberOfSections - 1) {
                    // No separator after the last section
                    total++;
                }
            }
        }
        return total;
    }

    public abstract int getNumberOfSections();

    public abstract int getItemCountForSection(int section);

    public abstract void onBindCellHolder(FormCellHolder holder, int section, int offset);

    public abstract int getItemViewType(int sectionIndex, int sectionOffset);

    protected void onBindHeader(FormCellHolder holder, int section) {
    }

    protected void onBindFooter(FormCellHolder holder, int section) {
    }

    protected void onBindSeparatorViewHolder(FormCellHolder holder, int section) {
    }

    /**
     * Returns the section that holds the position, or -1 for a separator position. total tracks
     * the last flat index used so far, starting at -1 so the first section's count lands on its
     * last index. Example: section 0 with header, two items and footer ends at total 3; position 4
     * then matches the separator slot and exits with -1.
     */
    private int getSectionFromPosition(int position) {
        int total = -1;
        int numberOfSections = getNumberOfSections();
        for (int i = 0; i < numberOfSections; i++) {
            int count = getItemCountForSection(i);
            if (mIsHeaderEnabled && hasHeader(i)) {
                count += 1;
            }
            if (mIsFooterEnabled && hasFooter(i)) {
                count += 1;
            }
            total = total + count;
            // Checked before the separator is added, so any position up to the section's last
            // index resolves to this section.
            if (position <= total) {
                return i;
            }
            // No separator follows the last section
            if (i < getNumberOfSections() - 1 && mSeparatorEnabled && hasSeparator(i)) {
                total += 1;
                if (total == position) {
                    break;
                }
            }
        }
        return -1;
    }

    private int getPositionWithInSection(int position, int section) {
        // Passes the separator marker through unchanged so callers still see a negative value.
        if (section < 0) {
            return section;
        }

        // Sums the slots of every earlier section, counting a separator after each, since none of
        // them is the last section. Example: for section 1 with one earlier section of header, two
        // items, footer and separator, total is 5, so position 5 gives offset 0.
        int total = 0;
        for (int i = 0 ; i < section; i++) {
            if (mIsHeaderEnabled && hasHeader(i)) {
                total++;
            }
            total += getItemCountForSection(i);
            if (mIsFooterEnabled && hasFooter(i)) {
                total++;
            }
            if (mSeparatorEnabled && hasSeparator(i)) {
                total++;
            }
        }

        return position - total;
    }

    /**
     * Maps each built-in WidgetType ordinal to the form cell class that onCreateViewHolder builds
     * for it.
     */
    private void registerCellCreators() {
        mFormCellCreators.put(FormCell.WidgetType.SWITCH.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SwitchFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.FILTERCHIP.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new FilterChipFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.FILTER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new FilterFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.SLIDER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SliderFormCell(parent.getContext());
            }
        });
        // This entry supplies the view type getSeparatorViewType returns, so separator positions
        // get a SeparatorFormCell.
        mFormCellCreators.put(FormCell.WidgetType.Separator.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SeparatorFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.LISTPICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new ListPickerFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.ATTACHMENT.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                // The attachment cell is built from the Activity found through the parent's
                // context rather than from the context itself; without an Activity creation throws
                // IllegalArgumentException.
                Activity parentActivity = Utility.findActivity(parent.getContext());
                if (parentActivity == null) {
                    throw new IllegalArgumentException("Attachment formcell needs to associated with Activity");
                }
                return new AttachmentFormCell(parentActivity);
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.DATE_TIME_PICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new DateTimePickerFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.NOTE.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new NoteFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.DURATION_PICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new DurationPickerFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.BUTTON.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new ButtonFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.SECTION_HEADER_FOOTER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SectionHeaderFooter(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.SIMPLE_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SimplePropertyFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.CHOICE_CONTROL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new ChoiceFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.GENERIC_LISTPICKER.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new GenericListPickerFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.SIGNATURE_CAPTURE_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SignatureCaptureFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.SIGNATURE_CAPTURE_INLINE.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new SignatureCaptureInline(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.MULTI_SORT.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                return new MultiSortFormCell(parent.getContext());
            }
        });
        mFormCellCreators.put(FormCell.WidgetType.SIGNATURE_FORM_CELL.ordinal(), new FormCellCreator() {
            @Override
            public View onCreateCell(ViewGroup parent) {
                // Uses the four-argument constructor with no attributes and zero default style and
                // resource.
                return new SignatureFormCell(parent.getContext(), null, 0, 0);
            }
        });
    }

    /**
     * Registering under an existing type, including a built-in ordinal, replaces the earlier
     * creator.
     */
    public void registerCellCreator(int viewType, FormCellCreator creator) {
        mFormCellCreators.put(viewType, creator);
    }

    public int getSeparatorViewType() {
        return FormCell.WidgetType.Separator.ordinal();
    }

    /**
     * Default applies the global flag to every section; callers already require the flag too, so
     * overrides can only turn headers off for chosen sections.
     */
    protected boolean hasHeader(int section) {
        return mIsHeaderEnabled;
    }

    /**
     * Same pattern as hasHeader: the flag is checked again by the callers, so overrides only
     * narrow which sections get a footer.
     */
    protected boolean hasFooter(int section) {
        return mIsFooterEnabled;
    }

    /**
     * Consulted for every section, but getItemCount and getSectionFromPosition ignore it for the
     * last one.
     */
    protected boolean hasSeparator(int section) {
        return mSeparatorEnabled;
    }

    /**
     * Enable the footer. Same footer for all sections.
     *
     * @param isEnabled True if you want footer, false otherwise.
     */
    public void setFooterEnabled(boolean isEnabled) {
        mIsFooterEnabled = isEnabled;
    }

    /**
     * Enable the header. Same header for all sections.
     *
     * @param isEnabled True if you want header, false otherwise.
     */
    public void setHeaderEnabled(boolean isEnabled) {
        mIsHeaderEnabled = isEnabled;
    }

    public void setSeparatorEnabled(boolean separatorEnabled) {
        mSeparatorEnabled = separatorEnabled;
    }

    /**
     * Text-only cell used for both section headers and footers; setValue changes the text only
     * while the cell is editable, which it is from construction.
     */
    public static class SectionHeaderFooter extends FrameLayout implements
            FormCell<CharSequence> {

        private TextView mValueView;
        private boolean mEditable;
        private CellValueChangeListener<CharSequence> mCellValueChangeListener;

        public SectionHeaderFooter(Context context) {
            this(context, null);
        }

        public SectionHeaderFooter(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SectionHeaderFooter(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public SectionHeaderFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

            mValueView = new AppCompatTextView(context);
            // Top and bottom margins both use the section_header_top_margin dimension, and left
            // and right margins come from the window-width-based horizontal margin.
            LinearLayout.LayoutParams valueViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            valueViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            valueViewLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.section_header_top_margin);
            valueViewLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.section_header_top_margin);
            valueViewLayoutParams.leftMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);
            valueViewLayoutParams.rightMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);
            mValueView.setLayoutParams(valueViewLayoutParams);
            mValueView.setMinimumHeight((int) getResources().getDimension(R.dimen.section_header_min_height));
            mValueView.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
            mValueView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            addView(mValueView);
            mEditable = true;
        }

        @Override
        public CharSequence getValue() {
            return mValueView.getText();
        }

        @Override
        public void setValue(CharSequence value) {
            // When editing is off the call is ignored and the previous text stays.
            if (mEditable) {
                mValueView.setText(value);
            }
        }

        public void setTextColor(int color) {
            mValueView.setTextColor(color);
        }

        public void setTextColor(ColorStateList color) {
            mValueView.setTextColor(color);
        }

        @Override
        public CellValueChangeListener<CharSequence> getCellValueChangeListener() {
            return mCellValueChangeListener;
        }

        @Override
        public void setCellValueChangeListener(CellValueChangeListener<CharSequence> cellValueChangeListener) {
            mCellValueChangeListener = cellValueChangeListener;
        }

        @Override
        public int getCellType() {
            return WidgetType.SECTION_HEADER_FOOTER.ordinal();
        }

        @Override
        public boolean isEditable() {
            return mEditable;
        }

        @Override
        public void setEditable(boolean editable) {
            mEditable = editable;
        }
    }

    /**
     * Wraps any form cell view and sets its layout params on construction.
     */
    public static class FormCellHolder extends RecyclerView.ViewHolder {
        RecyclerView.LayoutParams lp;

        public FormCellHolder(View itemView) {
            super(itemView);
            // Replaces whatever layout params the cell had, so every item spans the full list
            // width and wraps its content height.
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }
    }

}
