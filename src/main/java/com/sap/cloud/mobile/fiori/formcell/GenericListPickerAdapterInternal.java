/*
 * Adapts a caller's GenericListPickerFormCellAdapter for a RecyclerView and owns the selection
 * state in mSelections. getRow turns an adapter position into a Row from the current selection
 * count and the caller's sections, and getItemCount, getItemViewType, onBindViewHolder and click
 * handling all rely on it, so the row arithmetic in getRow and getItemCount must stay in step.
 * Item view types are registered lazily in getItemViewType, then used as indexes in
 * onCreateViewHolder. A click flows through onItemClicked to select and deselect, which tell the
 * caller's adapter of each change; the whole list is then refreshed and the count listener gets
 * the new button label.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The RecyclerView adapter of the generic list picker. It wraps the caller's
 * {@link GenericListPickerFormCellAdapter} and adds the selectors (check boxes, or radio buttons in
 * single select and in single-select sections), the selection, and the rows around the items.
 * <p>
 * In show-selected mode (multi select only) rows are: 0 the selected label, 1..n the selected
 * items in the order they were selected, n+1 a separator, n+2 the all-items label, then the items.
 * The items are grouped by the caller's sections: each section starts with a header row and ends
 * with a separator when the section has one; items beyond the sections follow without a header.
 *
 * @param <V> type of the item views the caller's adapter creates
 * @param <T> type of the item identifiers
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class GenericListPickerAdapterInternal<V extends View, T extends Serializable>
        extends RecyclerView.Adapter<GenericListPickerAdapterInternal<V, T>.ItemHolder> {

    /**
     * Told the text for the selected items button each time the number of selected items changes.
     */
    public interface OnSelectedItemsCountChangedListener {
        void onSelectedItemsCountChanged(CharSequence selectedText);
    }

    /**
     * Told when an item is selected in single select while dismiss on single selection is on.
     */
    public interface OnDismissOnSingleSelectionListener {
        void onDismissOnSingleSelection();
    }

    // View types of the rows that are not items; item view types are indexes into mItemViewTypes.
    private static final int VIEW_TYPE_LABEL = Integer.MAX_VALUE - 1;
    // Kept at the top of the int range so they never collide with item view types, which start at
    // 0 and grow by one per new type pair.
    private static final int VIEW_TYPE_SEPARATOR = Integer.MAX_VALUE;

    // Row kinds are used only inside this class and are never handed to RecyclerView as view
    // types.
    private static final int ROW_SELECTED_LABEL = 0;
    private static final int ROW_SELECTED_ITEM = 1;
    private static final int ROW_SEPARATOR = 2;
    private static final int ROW_ALL_LABEL = 3;
    private static final int ROW_SECTION_HEADER = 4;
    private static final int ROW_ITEM = 5;

    private final Context mContext;
    private final GenericListPickerFormCellAdapter<V, T> mAdapter;
    // Ids in the order they were selected, with no duplicates: select is only reached for ids not
    // already present, and setSelections skips repeats. In single select it holds at most one id.
    private final List<T> mSelections = new ArrayList<>();
    // Each entry is {caller's view type, 1 when the selector is a radio button}.
    private final List<int[]> mItemViewTypes = new ArrayList<>();

    private boolean mSingleSelect;
    private boolean mShowSelected = true;
    private boolean mLeftToRight = true;
    private boolean mClearSingleSelection;
    private boolean mDismissOnSingleSelection;

    private CharSequence mAllItemLabel;
    private CharSequence mSelectedItemLabel;
    private CharSequence mAnchorButtonLabel;

    private OnSelectedItemsCountChangedListener mOnSelectedItemsCountChangedListener;
    private OnDismissOnSingleSelectionListener mOnDismissOnSingleSelectionListener;

    public GenericListPickerAdapterInternal(@Nonnull Context context, @Nonnull GenericListPickerFormCellAdapter<V, T> adapter) {
        mContext = context;
        mAdapter = adapter;
        // The default button label comes from a string resource, so getSelectedText always has a
        // label unless a subclass sets none.
        mAnchorButtonLabel = context.getString(R.string.filter_selected_items);
    }

    /**
     * What an adapter position shows: the kind of row, the item's position in the caller's list
     * (or its index in the selection), and the section it belongs to.
     */
    private class Row {
        final int kind;
        final int index;
        final GenericListPickerSection<T> section;

        Row(int kind, int index, GenericListPickerSection<T> section) {
            this.kind = kind;
            this.index = index;
            this.section = section;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        V mItemView;
        CompoundButton mSelector;
        AppCompatTextView mLabel;
        Button mButton;

        ItemHolder(@Nonnull View itemView) {
            super(itemView);
        }
    }

    private boolean isShowingSelectedSection() {
        return !mSingleSelect && mShowSelected;
    }

    // The extra 3 rows are the selected label, the separator and the all-items label. With 2
    // selections the selected section takes 5 rows.
    private int getSelectedSectionRowCount() {
        return isShowingSelectedSection() ? 3 + mSelections.size() : 0;
    }

    // For example, with show-selected on and 2 selections, positions 0 to 4 are the selected
    // section and position 5 is row 0 of the item part. With section A of 3 items and a separator
    // and section B of 2 items, rows 0 to 8 are: header A, items 0 to 2, separator, header B,
    // items 3 and 4; row 9 and beyond are items 5 onward, with no section.
    private Row getRow(int position) {
        if (isShowingSelectedSection()) {
            if (position == 0) {
                return new Row(ROW_SELECTED_LABEL, -1, null);
            } else if (position <= mSelections.size()) {
                return new Row(ROW_SELECTED_ITEM, position - 1, null);
            } else if (position == mSelections.size() + 1) {
                return new Row(ROW_SEPARATOR, -1, null);
            } else if (position == mSelections.size() + 2) {
                return new Row(ROW_ALL_LABEL, -1, null);
            }
        }
        // Rows are counted from the start of the item part, after any selected-section rows.
        int row = position - getSelectedSectionRowCount();
        int itemStart = 0;
        List<GenericListPickerSection<T>> sections = mAdapter.getSections();
        if (sections != null) {
            for (GenericListPickerSection<T> section : sections) {
                if (row == 0) {
                    return new Row(ROW_SECTION_HEADER, -1, section);
                }
                row--;
                // Item indexes keep counting across sections, so each section covers a contiguous
                // range of the caller's list, in section order.
                if (row < section.getNumberOfItems()) {
                    return new Row(ROW_ITEM, itemStart + row, section);
                }
                row -= section.getNumberOfItems();
                itemStart += section.getNumberOfItems();
                if (section.hasSeparator()) {
                    if (row == 0) {
                        return new Row(ROW_SEPARATOR, -1, section);
                    }
                    row--;
                }
            }
        }
        // Items past the last section have no section, so they show a radio button only in single
        // select.
        return new Row(ROW_ITEM, itemStart + row, null);
    }

    @Override
    public int getItemCount() {
        // Each section adds a header row, plus one more row when it has a separator. With 2
        // selections, 10 items, section A with a separator and section B without, the count is 5 +
        // 10 + 2 + 1 = 18.
        int count = getSelectedSectionRowCount() + mAdapter.getItemCount();
        List<GenericListPickerSection<T>> sections = mAdapter.getSections();
        if (sections != null) {
            for (GenericListPickerSection<T> section : sections) {
                count += section.hasSeparator() ? 2 : 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Row row = getRow(position);
        switch (row.kind) {
            case ROW_SELECTED_LABEL:
            case ROW_ALL_LABEL:
            case ROW_SECTION_HEADER:
                return VIEW_TYPE_LABEL;
            case ROW_SEPARATOR:
                return VIEW_TYPE_SEPARATOR;
            case ROW_SELECTED_ITEM:
                // Selected rows exist only when single select is off and never belong to a
                // section, so they always get a check box.
                return getItemViewTypeIndex(getCallerViewType(mSelections.get(row.index)), false);
            default:
                return getItemViewTypeIndex(mAdapter.getItemViewType(row.index), isRadio(row.section));
        }
    }

    // A linear search, which suits the few distinct pairs a list has. A pair seen for the first
    // time is appended, and its index becomes the view type; for example, caller type 0 with a
    // check box might be 0 and caller type 0 with a radio button 1.
    private int getItemViewTypeIndex(int callerViewType, boolean radio) {
        for (int i = 0; i < mItemViewTypes.size(); i++) {
            int[] type = mItemViewTypes.get(i);
            if (type[0] == callerViewType && (type[1] == 1) == radio) {
                return i;
            }
        }
        mItemViewTypes.add(new int[]{callerViewType, radio ? 1 : 0});
        return mItemViewTypes.size() - 1;
    }

    /**
     * The caller's view type of a selected item: that of its position in the caller's list, or
     * that of the first position when the item is not in the list.
     */
    private int getCallerViewType(T id) {
        int position = getPositionOfId(id);
        // An id that is not in the caller's list gives -1, which is mapped to position 0 so the
        // caller is always asked about a valid-looking position.
        return mAdapter.getItemViewType(Math.max(position, 0));
    }

    private int getPositionOfId(T id) {
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (id.equals(mAdapter.getId(i))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isRadio(GenericListPickerSection<T> section) {
        return mSingleSelect || (section != null && section.isSectionSingleSelect());
    }

    @Nonnull
    @Override
    public ItemHolder onCreateViewHolder(@Nonnull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The label layout serves the selected label, the all-items label and section headers;
        // only section headers show its button.
        if (viewType == VIEW_TYPE_LABEL) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_picker_labels_view, parent, false);
            ItemHolder holder = new ItemHolder(view);
            holder.mLabel = view.findViewById(R.id.listPickerLabel);
            holder.mButton = view.findViewById(R.id.selectDeselectAll);
            holder.mLabel.setPadding((int) context.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0,
                    (int) context.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0);
            return holder;
        } else if (viewType == VIEW_TYPE_SEPARATOR) {
            SeparatorFormCell separatorFormCell = new SeparatorFormCell(context);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) context.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_top),
                    0, (int) context.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_bottom));
            separatorFormCell.setLayoutParams(params);
            separatorFormCell.setPadding((int) context.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0,
                    (int) context.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0);
            return new ItemHolder(separatorFormCell);
        }
        // viewType is an index into mItemViewTypes. It was registered by getItemViewType before
        // RecyclerView asked for this holder.
        int[] type = mItemViewTypes.get(viewType);
        V itemView = mAdapter.onCreateView(type[0], context);
        CompoundButton selector;
        if (type[1] == 1) {
            selector = new AppCompatRadioButton(context);
        } else {
            selector = new AppCompatCheckBox(context);
            ((AppCompatCheckBox) selector).setButtonTintList(context.getColorStateList(R.color.list_picker_check_box));
        }
        selector.setBackgroundResource(R.color.transparent);
        // The row, not the selector, is what users act on, so the selector is kept out of
        // accessibility.
        selector.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout layout = new LinearLayout(context);
        arrangeViews(selector, itemView, layout);
        ItemHolder holder = new ItemHolder(layout);
        holder.mItemView = itemView;
        holder.mSelector = selector;
        layout.setBackgroundResource(R.drawable.fiori_ripple_unselected);
        layout.setOnClickListener(v -> {
            // The position is read at click time, because rows shift whenever the selected section
            // grows or shrinks. NO_POSITION, seen while a layout is pending, is ignored.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClicked(getRow(position));
            }
        });
        return holder;
    }

    // Runs only when a holder is created, so a later setLeftToRight or a change in the caller's
    // margins reaches only newly created rows.
    private void arrangeViews(CompoundButton selector, V itemView, LinearLayout layout) {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.CENTER_VERTICAL;
        // The item view takes the remaining width and the selector keeps its natural size.
        itemParams.weight = 1f;
        itemParams.topMargin = mAdapter.getItemTopMargin(mContext);
        itemParams.bottomMargin = mAdapter.getItemBottomMargin(mContext);
        itemView.setLayoutParams(itemParams);

        LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        selectorParams.gravity = mAdapter.getSelectorGravity();
        selectorParams.weight = 0f;
        int selectorMargin = (int) layout.getResources().getDimension(R.dimen.list_picker_formcell_checkbox_margin_end);
        // The margin sits between selector and item on whichever side the selector is placed.
        selectorParams.setMargins(mLeftToRight ? 0 : selectorMargin, mAdapter.getSelectorTopMargin(mContext),
                mLeftToRight ? selectorMargin : 0, mAdapter.getSelectorBottomMargin(mContext));
        selector.setLayoutParams(selectorParams);

        layout.setMinimumHeight((int) layout.getResources().getDimension(R.dimen.list_picker_formcell_option_min_height));
        layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        layout.setPadding((int) layout.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0,
                (int) layout.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0);
        if (mLeftToRight) {
            // In left-to-right the selector comes first; otherwise it follows the item view.
            layout.addView(selector);
            layout.addView(itemView);
        } else {
            layout.addView(itemView);
            layout.addView(selector);
        }
        // Clicks are handled by the whole row, not by its children.
        itemView.setClickable(false);
        selector.setClickable(false);
    }

    @Override
    public void onBindViewHolder(@Nonnull ItemHolder holder, int position) {
        Row row = getRow(position);
        switch (row.kind) {
            case ROW_SELECTED_LABEL:
                bindLabel(holder, mSelectedItemLabel);
                break;
            case ROW_ALL_LABEL:
                bindLabel(holder, mAllItemLabel);
                break;
            case ROW_SECTION_HEADER: {
                // Copied to a final local so the button's click lambda keeps this section's id
                // even after the holder is rebound.
                final T sectionId = row.section.getSectionId();
                // The caller's onBindSectionHeader gives the text; a recycled label keeps none.
                holder.mLabel.setText(null);
                holder.mLabel.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                holder.mLabel.setTextColor(holder.mLabel.getContext().getColor(R.color.sap_ui_content_label_color));
                // The button is looked up by id in the inflated layout and may be missing, so
                // every use checks for null.
                if (holder.mButton != null) {
                    holder.mButton.setVisibility(View.VISIBLE);
                    holder.mButton.setOnClickListener(v -> removeSection(sectionId));
                }
                // Runs after the defaults above, so the caller can override the text, appearance
                // and button.
                mAdapter.onBindSectionHeader(holder.mLabel, holder.mButton, sectionId);
                break;
            }
            case ROW_SEPARATOR:
                break;
            case ROW_SELECTED_ITEM: {
                T id = mSelections.get(row.index);
                // Rows of the selected section are checked by definition, so no lookup in
                // mSelections is needed.
                mAdapter.onBindView(holder.mItemView, id);
                bindSelector(holder, true);
                break;
            }
            default: {
                T id = mAdapter.getId(row.index);
                mAdapter.onBindView(holder.mItemView, id);
                bindSelector(holder, mSelections.contains(id));
                // Called only for rows of the full list, not for rows of the selected section, and
                // with the caller's own position.
                mAdapter.onBindPosition(row.index);
                break;
            }
        }
    }

    private void bindLabel(ItemHolder holder, CharSequence label) {
        holder.mLabel.setText(label);
        holder.mLabel.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
        holder.mLabel.setTextColor(holder.mLabel.getContext().getColor(R.color.sap_ui_content_label_color));
        if (holder.mButton != null) {
            // Only section headers use the button, and a recycled header holder would otherwise
            // keep it visible.
            holder.mButton.setVisibility(View.GONE);
        }
    }

    private void bindSelector(ItemHolder holder, boolean selected) {
        // Checked state, selected state and background are all set on every bind, because a
        // recycled holder carries the previous row's state.
        holder.mSelector.setChecked(selected);
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundResource(selected ? R.drawable.fiori_ripple_selected : R.drawable.fiori_ripple_unselected);
    }

    /**
     * A click on a row of the selected section deselects the item. A click on an item row toggles
     * it in multi select; in single select (and in a single-select section) it selects the item in
     * place of the one selected before, and deselects it only when clearing is allowed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void onItemClicked(Row row) {
        if (row.kind == ROW_SELECTED_ITEM) {
            deselect(mSelections.get(row.index));
        } else if (row.kind == ROW_ITEM) {
            T id = mAdapter.getId(row.index);
            boolean selected = mSelections.contains(id);
            if (mSingleSelect) {
                if (selected) {
                    if (mClearSingleSelection) {
                        deselect(id);
                    }
                } else {
                    // Iterates over a copy, because deselect removes from mSelections while the
                    // loop runs.
                    for (T other : new ArrayList<>(mSelections)) {
                        deselect(other);
                    }
                    select(id);
                    // The dismiss path refreshes and reports the count itself, then returns early,
                    // so the listener runs last and the common notifications below are not sent
                    // twice.
                    if (mDismissOnSingleSelection && mOnDismissOnSingleSelectionListener != null) {
                        notifyDataSetChanged();
                        notifySelectedItemsCountChanged();
                        mOnDismissOnSingleSelectionListener.onDismissOnSingleSelection();
                        return;
                    }
                }
            } else if (row.section != null && row.section.isSectionSingleSelect()) {
                if (selected) {
                    if (mClearSingleSelection) {
                        deselect(id);
                    }
                } else {
                    // Only this section's selected ids are cleared; selections in other sections
                    // stay.
                    for (T other : getSectionIds(row.section)) {
                        if (mSelections.contains(other)) {
                            deselect(other);
                        }
                    }
                    select(id);
                }
            } else if (selected) {
                deselect(id);
            } else {
                select(id);
            }
        } else {
            // Labels, headers and separators change nothing, so nothing is notified.
            return;
        }
        // A full refresh is needed because a selection change resizes the selected section and so
        // moves every row after it.
        notifyDataSetChanged();
        notifySelectedItemsCountChanged();
    }

    private void select(T id) {
        // Appends without a duplicate check; every caller checks first.
        mSelections.add(id);
        mAdapter.onSelectionChanged(id, true);
    }

    private void deselect(T id) {
        // Removes by equals, and tells the caller's adapter even when the id was not selected.
        mSelections.remove(id);
        mAdapter.onSelectionChanged(id, false);
    }

    // A section's items start at the sum of the item counts of the sections before it, the same
    // arithmetic as getRow. With sections A(3) and B(2), B yields the ids at positions 3 and 4. An
    // unknown section yields an empty list.
    private List<T> getSectionIds(GenericListPickerSection<T> section) {
        List<T> ids = new ArrayList<>();
        int start = 0;
        for (GenericListPickerSection<T> s : mAdapter.getSections()) {
            if (s.getSectionId().equals(section.getSectionId())) {
                for (int i = start; i < start + s.getNumberOfItems(); i++) {
                    ids.add(mAdapter.getId(i));
                }
                break;
            }
            start += s.getNumberOfItems();
        }
        return ids;
    }

    // Matches by equals on the section id and returns null when none matches; the public callers
    // then return without doing anything.
    private GenericListPickerSection<T> findSection(T sectionId) {
        for (GenericListPickerSection<T> section : mAdapter.getSections()) {
            if (section.getSectionId().equals(sectionId)) {
                return section;
            }
        }
        return null;
    }

    private void notifySelectedItemsCountChanged() {
        if (mOnSelectedItemsCountChangedListener != null) {
            // Sends the label with its count, so the button always shows the current number of
            // selections.
            mOnSelectedItemsCountChangedListener.onSelectedItemsCountChanged(getSelectedText(true));
        }
    }

    /**
     * Selects every item of a section (in a single-select section, its first item only, and none
     * when one of its items is already selected).
     * @param sectionId the id of the section
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addSection(T sectionId) {
        GenericListPickerSection<T> section = findSection(sectionId);
        if (section == null) {
            return;
        }
        List<T> ids = getSectionIds(section);
        if (section.isSectionSingleSelect() && ids.size() > 1) {
            // For example, in a single-select section of 3 items with none selected, only the
            // first item is selected; if any of them is already selected, nothing changes. A
            // one-item section skips this step, and its item is selected.
            ids = Collections.disjoint(ids, mSelections) ? ids.subList(0, 1) : new ArrayList<>();
        }
        for (T id : ids) {
            if (!mSelections.contains(id)) {
                select(id);
            }
        }
        notifyDataSetChanged();
        notifySelectedItemsCountChanged();
    }

    /**
     * Deselects every item of a section.
     * @param sectionId the id of the section
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeSection(T sectionId) {
        GenericListPickerSection<T> section = findSection(sectionId);
        if (section == null) {
            return;
        }
        for (T id : getSectionIds(section)) {
            if (mSelections.contains(id)) {
                deselect(id);
            }
        }
        notifyDataSetChanged();
        notifySelectedItemsCountChanged();
    }

    /**
     * @return the selected item ids, in the order they were selected
     */
    @Nonnull
    public List<T> getSelection() {
        // Returns the live list itself, so changes made through it bypass the caller's adapter
        // callbacks and all notifications.
        return mSelections;
    }

    /**
     * Replaces the selection; null clears it. In single select only the first id is kept.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelections(List<T> selections) {
        // Copies first, so passing the list from getSelection still works after clear() below
        // empties it.
        selections = selections == null ? null : new ArrayList<>(selections);
        mSelections.clear();
        if (selections != null) {
            for (T id : selections) {
                if (!mSelections.contains(id)) {
                    mSelections.add(id);
                }
                // The first id is always added before the break, so single select keeps exactly
                // the first id of a non-empty list.
                if (mSingleSelect) {
                    break;
                }
            }
        }
        // Unlike select and deselect, this never calls the caller's onSelectionChanged;
        // resetSelections sends those callbacks before delegating here.
        notifyDataSetChanged();
        notifySelectedItemsCountChanged();
    }

    /**
     * Goes back to the given selection, telling the caller's adapter of each item that changes.
     */
    public void resetSelections(List<T> selections) {
        List<T> target = selections == null ? new ArrayList<>() : selections;
        // Deselections are reported before selections, and mSelections is left unchanged until
        // setSelections replaces it.
        for (T id : new ArrayList<>(mSelections)) {
            if (!target.contains(id)) {
                mAdapter.onSelectionChanged(id, false);
            }
        }
        for (T id : target) {
            if (!mSelections.contains(id)) {
                mAdapter.onSelectionChanged(id, true);
            }
        }
        setSelections(target);
    }

    /**
     * @param withCount whether the number of selected items follows the label
     * @return the label of the selected items button, e.g. "Selected (3)"
     */
    public CharSequence getSelectedText(boolean withCount) {
        // A null label becomes empty. With a label L and 2 selections, the result is "L (2)".
        CharSequence label = mAnchorButtonLabel == null ? "" : mAnchorButtonLabel;
        if (!withCount) {
            return label;
        }
        return label + " (" + mSelections.size() + ")";
    }

    public boolean isSingleSelect() {
        return mSingleSelect;
    }

    /**
     * Switching to single select keeps the first selected item only.
     */
    public void setSingleSelect(boolean singleSelect) {
        mSingleSelect = singleSelect;
        // The dropped ids are removed without telling the caller's adapter, and nothing is
        // notified here.
        if (mSingleSelect && mSelections.size() > 1) {
            T first = mSelections.get(0);
            mSelections.clear();
            mSelections.add(first);
        }
    }

    public boolean isShowSelected() {
        return mShowSelected;
    }

    public void setShowSelected(boolean showSelected) {
        // Adds or removes the selected section, which changes the row count and every position
        // after it; nothing is notified here.
        mShowSelected = showSelected;
    }

    public void setLeftToRight(boolean leftToRight) {
        // Read only when item holders are created.
        mLeftToRight = leftToRight;
    }

    public void setClearSingleSelection(boolean clearSingleSelection) {
        mClearSingleSelection = clearSingleSelection;
    }

    public void setDismissOnSingleSelection(boolean dismissOnSingleSelection) {
        mDismissOnSingleSelection = dismissOnSingleSelection;
    }

    public void setAllItemLabel(CharSequence allItemLabel) {
        mAllItemLabel = allItemLabel;
    }

    public void setSelectedItemLabel(CharSequence selectedItemLabel) {
        mSelectedItemLabel = selectedItemLabel;
    }

    /**
     * A null label keeps the current one.
     */
    public void setAnchorButtonLabel(CharSequence anchorButtonLabel) {
        if (anchorButtonLabel != null) {
            mAnchorButtonLabel = anchorButtonLabel;
        }
    }

    public void setOnSelectedItemsCountChangedListener(OnSelectedItemsCountChangedListener listener) {
        mOnSelectedItemsCountChangedListener = listener;
    }

    public void setOnDismissOnSingleSelectionListener(OnDismissOnSingleSelectionListener listener) {
        mOnDismissOnSingleSelectionListener = listener;
    }
}
