/*
 * Drives a RecyclerView list picker whose item views are created and bound by a
 * ListFormCellFilterActivity, wrapping each one in a row with a check box (multi-select) or radio
 * button (single-select). The current choice lives in mPositionsOrIds, which holds either provider
 * positions or, in bind-by-id mode, ids from getItemIdFromPos. In single-select mode, or with
 * show-selected off, adapter positions map one to one onto provider positions. Otherwise the list
 * is sectioned: a selected-items label at 0, one row per selection, a separator, an all-items
 * label, then every provider item, so each position lookup is offset by the current selection
 * count. Row listeners edit the selection and notify the RecyclerView so the sections reshape; the
 * mode and selection setters change state without notifying.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@Deprecated
@SuppressWarnings({"WeakerAccess", "unused"})
class ListFilterViewItemAdapter<V extends View> extends RecyclerView.Adapter<ListFilterViewItemAdapter<V>.ListItemHolder> {
    // When true, every row is a radio-button row, the sectioned layout is skipped in binding and
    // counting, and the setters trim the selection to its first entry.
    private boolean mIsSingleSelectOnly;
    // When true, selection entries are provider ids rather than positions, and every membership
    // test first converts a position with getItemIdFromPos.
    private boolean mBindViewById = false;
    private boolean mLeftToRight = true;
    // With multi-select, turns on the sectioned layout in which selected items are repeated above
    // the full list.
    private boolean mShowSelected = true;

    private CharSequence mAllItemLabel;
    private CharSequence mSelectedItemLabel;

    // Shared by all single-select holders: the button currently shown checked, so a click on
    // another row can uncheck it directly without rebinding the list.
    private AppCompatRadioButton mLastSelectedRadioButton;

    private ListFormCellFilterActivity<V, ?> mListFormCellItemProvider;
    // Only cleared and refilled in place, never replaced, so the list returned by getSelection
    // always reflects the live selection; in sectioned mode its order is also the order of the
    // selected rows at positions 1 to n.
    private final List<Integer> mPositionsOrIds;

    ListFilterViewItemAdapter(ListFormCellFilterActivity<V, ?> provider) {
        this.mListFormCellItemProvider = provider;
        mPositionsOrIds = new ArrayList<>();
    }

    // Base holder; mListItem is the provider's item view, and is null for label and separator
    // rows.
    abstract class ListItemHolder extends RecyclerView.ViewHolder {
        V mListItem;
        GestureDetector mGestureDetector;

        private ListItemHolder(@Nonnull View itemView) {
            super(itemView);
        }

        @SuppressLint("ClickableViewAccessibility")
        ListItemHolder(@Nonnull View itemView, V listItem) {
            this(itemView);
            mListItem = listItem;
            mGestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });
            // Only rows with an item view get the ripple background and touch handling; label and
            // separator holders pass null.
            if (mListItem != null) {
                itemView.setBackgroundResource(R.drawable.fiori_ripple_unselected);
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch listener's return value decides whether the view's own touch
                        // handling, and so its click listener, still sees the event: returning
                        // true consumes it.
                        return mGestureDetector.onTouchEvent(event);
                    }
                });
            }
        }

        /**
         * Shows the given selection state on the bound row; label and separator holders do
         * nothing.
         */
        abstract void bindItem(boolean bindSelection);
    }

    class MultiSelectViewHolder extends ListItemHolder {
        CheckBox mCheckBox;

        /**
         * The whole row layout takes clicks, while the check box's change listener is what edits
         * the selection.
         */
        MultiSelectViewHolder(@Nonnull View layout, AppCompatCheckBox button, V itemView) {
            super(layout, itemView);
            layout.setOnClickListener(mOnClickListener);
            mCheckBox = button;
            mCheckBox.setBackgroundResource(R.color.transparent);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        @Override
        void bindItem(boolean selected) {
            // The listener is detached while the state is restored, otherwise rebinding a selected
            // row would run onCheckedChanged and add or remove entries a second time.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(selected);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            itemView.setSelected(selected);
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box fires mOnCheckedChangeListener, which updates the selection;
                // the background switches to the selected ripple when the box was unchecked before
                // the click.
                boolean isSelected = mCheckBox.isChecked();
                mCheckBox.setChecked(!isSelected);
                itemView.setBackgroundResource(isSelected ? R.drawable.fiori_ripple_unselected : R.drawable.fiori_ripple_selected);
            }
        };

        CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // In sectioned mode adapter positions include the header rows and selected rows,
                // so they must be translated before use.
                if (mShowSelected) {
                    if (isChecked) {
                        // add selection when user selects an item. This will add new section in list
                        int actualPos = getActualPosInOriginalList(getAdapterPosition());
                        // With two selections, checking adapter row 6 adds provider position 6 -
                        // (3 + 2) = 1, and addSelection inserts its copy at row 3, after the two
                        // existing selected rows.
                        addSelection(actualPos);
                    } else {
                        // if this is not selected position
                        if (!isSelectedItemPosition(getAdapterPosition()) &&
                                isSelected(getActualPosInOriginalList(getAdapterPosition()))) {
                            // remove this position
                            removeSelection(getActualPosInOriginalList(getAdapterPosition()));
                        } else {
                            // remove the item from selected section, there can be duplicate entries in list
                            // from selected section and items section
                            mPositionsOrIds.remove(getAdapterPosition() - 1);
                            // Index is the row minus one because row 0 is the header, so
                            // unchecking selected row 2 drops entry 1; a full refresh follows
                            // because every later row shifts and the same item's box in the
                            // all-items section must uncheck too.
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    // Flat mode: adapter positions are provider positions, so they are stored
                    // directly or converted to ids.
                    if (isChecked) {
                        if (mBindViewById) {
                            mPositionsOrIds.add(mListFormCellItemProvider.getItemIdFromPos(getAdapterPosition()));
                        } else {
                            mPositionsOrIds.add(getAdapterPosition());
                        }
                    } else {
                        // Integer.valueOf makes remove(Object) apply, deleting the entry equal to
                        // this value instead of the element at that index.
                        if (mBindViewById) {
                            mPositionsOrIds.remove(Integer.valueOf(mListFormCellItemProvider.getItemIdFromPos(getAdapterPosition())));
                        } else {
                            mPositionsOrIds.remove(Integer.valueOf(getAdapterPosition()));
                        }
                    }
                }
            }
        };
    }

    // Label row for the selected-items and all-items headings; its text is set in
    // onBindViewHolder.
    class NonItemViewHolder extends ListItemHolder {
        ConstraintLayout mLayout;
        AppCompatTextView mCompatTextView;
        Button mButton;

        NonItemViewHolder(@Nonnull ConstraintLayout itemView, AppCompatTextView textView, Button button) {
            // Passing null skips the ripple background and touch handling set up in the base
            // constructor.
            super(itemView, null);
            mLayout = itemView;
            mCompatTextView = textView;
            mButton = button;
        }

        @Override
        void bindItem(boolean selected) {
        }
    }

    class SingleSelectViewHolder extends ListItemHolder {
        AppCompatRadioButton mRadioButton;
        View.OnClickListener mOnClickListener;

        SingleSelectViewHolder(@Nonnull View layout, AppCompatRadioButton radioButton, V itemView) {
            super(layout, itemView);
            // The listener reads mRadioButton only when clicked, by which time the assignment
            // below has run.
            layout.setOnClickListener(mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already checked row does nothing, so a single-select choice
                    // cannot be cleared by tapping it again.
                    if (mLastSelectedRadioButton != mRadioButton) {
                        if (mLastSelectedRadioButton != null) {
                            mLastSelectedRadioButton.setChecked(false);
                        }
                        // Clearing before adding keeps at most one entry in the selection.
                        mPositionsOrIds.clear();
                        if (mBindViewById) {
                            mPositionsOrIds.add(mListFormCellItemProvider.getItemIdFromPos(getAdapterPosition()));
                        } else {
                            mPositionsOrIds.add(getAdapterPosition());
                        }
                        mLastSelectedRadioButton = mRadioButton;
                        mRadioButton.setChecked(true);
                    }
                }
            });
            mRadioButton = radioButton;
            mRadioButton.setBackgroundResource(R.color.transparent);
        }

        @Override
        void bindItem(boolean selected) {
            // The radio button has no change listener, so unlike the check box it needs no
            // detaching here.
            mRadioButton.setChecked(selected);
            if (selected) {
                mLastSelectedRadioButton = mRadioButton;
            } else if (mLastSelectedRadioButton == mRadioButton) {
                mLastSelectedRadioButton = null;
            }
        }
    }

    class SeparatorViewHolder extends ListItemHolder {
        SeparatorFormCell mSeparatorFormCell;

        SeparatorViewHolder(@Nonnull SeparatorFormCell separatorFormCell) {
            super(separatorFormCell, null);
            mSeparatorFormCell = separatorFormCell;
        }

        @Override
        void bindItem(boolean selected) {
        }
    }


    @Nonnull
    @Override
    public ListItemHolder onCreateViewHolder(@Nonnull ViewGroup parent, int viewType) {
        // Single-select never uses the sectioned layout, so every view type becomes a radio-button
        // row.
        if (mIsSingleSelectOnly) {
            return createSingleSelectView(parent, viewType);
        } else {
            switch (viewType) {
                // Integer.MAX_VALUE - 1 marks both label rows and Integer.MAX_VALUE the separator,
                // as returned by getItemViewType.
                case Integer.MAX_VALUE - 1: {
                    // attachToRoot is false because the RecyclerView attaches the row itself.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_picker_labels_view, parent, false);
                    ConstraintLayout layout = view.findViewById(R.id.list_picker_label);
                    AppCompatTextView textView = view.findViewById(R.id.listPickerLabel);
                    Button button = view.findViewById(R.id.selectDeselectAll);
                    textView.setPadding((int) parent.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0, (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0);
                    return new NonItemViewHolder(layout, textView, button);
                }
                case Integer.MAX_VALUE: {
                    SeparatorFormCell separatorFormCell = new SeparatorFormCell(parent.getContext());
                    LinearLayout.LayoutParams separatorFormCellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    separatorFormCellLayoutParams.setMargins(0,
                            (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_top),
                            0,
                            (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_separator_margin_bottom));
                    separatorFormCell.setLayoutParams(separatorFormCellLayoutParams);
                    separatorFormCell.setPadding((int) parent.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0, (int) parent.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0);
                    return new SeparatorViewHolder(separatorFormCell);
                }
                default:
                    // Any other type is a provider item; the type is passed through to
                    // onCreateView.
                    return createMultiSelectView(parent, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(@Nonnull ListItemHolder holder, int position) {
        // Flat binding: the holder position is used as the provider position, or converted to an
        // id, and the row is checked when the selection contains it.
        if (mIsSingleSelectOnly || !mShowSelected) {
            if (mBindViewById) {
                int id = mListFormCellItemProvider.getItemIdFromPos(holder.getAdapterPosition());
                mListFormCellItemProvider.onBindViewWithId(holder.mListItem, id);
                // The int is boxed, so contains compares by value against the stored entries.
                holder.bindItem(mPositionsOrIds.contains(id));
            } else {
                mListFormCellItemProvider.onBindView(holder.mListItem, holder.getAdapterPosition());
                holder.bindItem(mPositionsOrIds.contains(holder.getAdapterPosition()));
            }
            // Separate per-position hook on the provider, called after the item view is bound.
            mListFormCellItemProvider.onBindView(holder.getAdapterPosition());
        } else {
            int position2 = holder.getAdapterPosition();
            if (position2 == 0) {
                AppCompatTextView textView = ((NonItemViewHolder) holder).mCompatTextView;
                textView.setText(mSelectedItemLabel);
                textView.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                textView.setTextColor(textView.getContext().getColor(R.color.sap_ui_content_label_color));
            } else if (isSeparatorPosition(position2)) {
                // NO OP
            } else if (isLabelForAllItemPosition(position2)) {
                AppCompatTextView allTextView = ((NonItemViewHolder) holder).mCompatTextView;
                allTextView.setTextAppearance(R.style.TextAppearance_Fiori_Formcell_FormCellKey);
                allTextView.setText(mAllItemLabel);
                allTextView.setTextColor(allTextView.getContext().getColor(R.color.sap_ui_content_label_color));
            } else if (isSelectedItemPosition(position2)) {
                // Selected rows hold no lookup offset: entry row - 1 is itself the id or provider
                // position, so row 1 binds entry 0.
                if (mBindViewById) {
                    int id = mPositionsOrIds.get(position2 - 1);
                    mListFormCellItemProvider.onBindViewWithId(holder.mListItem, id);
                } else {
                    int pos = mPositionsOrIds.get(position2 - 1);
                    mListFormCellItemProvider.onBindView(holder.mListItem, pos);
                }
                // Rows in the selected section are always shown checked.
                holder.bindItem(true);
            } else {
                // Remaining rows are provider items; with one selection the rows are 0 label, 1
                // selected, 2 separator, 3 all-items label, so row 4 becomes provider position 0.
                position2 = getActualPosInOriginalList(position2);
                if (mBindViewById) {
                    int id = mListFormCellItemProvider.getItemIdFromPos(position2);
                    mListFormCellItemProvider.onBindViewWithId(holder.mListItem, id);
                    holder.bindItem(mPositionsOrIds.contains(id));
                } else {
                    mListFormCellItemProvider.onBindView(holder.mListItem, position2);
                    holder.bindItem(mPositionsOrIds.contains(position2));
                }
                mListFormCellItemProvider.onBindView(position2);
            }
        }
    }

    // Selected rows are 1 to n, where n is the selection count; with n = 0 there are none.
    private boolean isSelectedItemPosition(int position2) {
        return position2 > 0 && position2 <= mPositionsOrIds.size();
    }

    // The separator follows the last selected row at n + 1 and the all-items label sits at n + 2;
    // with n = 2 these are rows 3 and 4.
    private boolean isSeparatorPosition(int position2) {
        return position2 == mPositionsOrIds.size() + 1;
    }

    private boolean isLabelForAllItemPosition(int position2) {
        return position2 == mPositionsOrIds.size() + 2;
    }

    // Items start after the header, n selected rows, separator and label; with n = 2, row 5 is
    // provider position 0.
    private int getActualPosInOriginalList(int position) {
        return position - (3 + mPositionsOrIds.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Header types apply only in sectioned mode; item rows fall back to the RecyclerView
        // default type of 0.
        if (mShowSelected) {
            if (position == 0 || position == mPositionsOrIds.size() + 2) return Integer.MAX_VALUE - 1;
            if (position == mPositionsOrIds.size() + 1) {
                return Integer.MAX_VALUE;
            }
        }
        return super.getItemViewType(position);
    }

    private ListFilterViewItemAdapter<V>.MultiSelectViewHolder createMultiSelectView(@Nonnull ViewGroup parent, int viewType) {
        V view = mListFormCellItemProvider.onCreateView(viewType, parent.getContext());
        final LinearLayout layout = new LinearLayout(parent.getContext());
        AppCompatCheckBox appCompatCheckBox = new AppCompatCheckBox(parent.getContext());
        // Tints the check box with the picker's color state list so checked and unchecked states
        // differ.
        appCompatCheckBox.setButtonTintList(parent.getContext().getColorStateList(R.color.list_picker_check_box));
        arrangeViews(appCompatCheckBox, view, layout);
        // The control itself is hidden from accessibility services; the row carries the
        // interaction.
        appCompatCheckBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return new MultiSelectViewHolder(layout, appCompatCheckBox, view);
    }

    // Built the same way as the multi-select row, but with a radio button and no tint.
    private ListFilterViewItemAdapter<V>.SingleSelectViewHolder createSingleSelectView(@Nonnull ViewGroup parent, int viewType) {
        V view = mListFormCellItemProvider.onCreateView(viewType, parent.getContext());
        final LinearLayout layout = new LinearLayout(parent.getContext());
        AppCompatRadioButton appCompatRadioButton = new AppCompatRadioButton(parent.getContext());
        arrangeViews(appCompatRadioButton, view, layout);
        appCompatRadioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return new SingleSelectViewHolder(layout, appCompatRadioButton, view);
    }

    // The params named buttonLayout go to the item view with weight 1 so it fills the remaining
    // width, while viewParams go to the control with weight 0 and a gap on the side facing the
    // item.
    private void arrangeViews(View button, View view, LinearLayout layout) {
        {
            LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.gravity = Gravity.CENTER_VERTICAL;
            buttonLayout.weight = 1f;
            view.setLayoutParams(buttonLayout);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewParams.gravity = Gravity.CENTER;
            viewParams.weight = 0f;
            // The gap is on the control's right when it comes first, and on its left when it
            // follows the item view.
            if (mLeftToRight) {
                viewParams.setMargins(0, 0, (int) layout.getResources().getDimension(R.dimen.list_picker_formcell_checkbox_margin_end), 0);
            } else {
                viewParams.setMargins((int) layout.getResources().getDimension(R.dimen.list_picker_formcell_checkbox_margin_end), 0, 0, 0);
            }

            button.setLayoutParams(viewParams);
            layout.setMinimumHeight((int) layout.getResources().getDimension(R.dimen.list_picker_formcell_option_min_height));
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setPadding((int) layout.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0, (int) layout.getResources().getDimension(R.dimen.list_picker_formcell_view_padding), 0);
            if (mLeftToRight) {
                layout.addView(button);
                layout.addView(view);
            } else {
                layout.addView(view);
                layout.addView(button);
            }
            // Both children are made non-clickable so taps are not consumed by them and reach the
            // row layout, whose click listener does the toggling.
            view.setClickable(false);
            button.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // Flat mode shows exactly the provider's items with no extra rows.
        if (mIsSingleSelectOnly || !mShowSelected) {
            return mListFormCellItemProvider.getItemCount();
        }
        // selected label, separator and all-items label take three extra rows
        return 3 + mListFormCellItemProvider.getItemCount() + mPositionsOrIds.size();
    }

    //remove any existing selection and update items view
    private void removeSelection(int position) {
        // indexOf with a boxed int looks up by value; a value not in the selection gives -1 and
        // nothing changes.
        int indexOf;
        if (mBindViewById) {
            indexOf = mPositionsOrIds.indexOf(mListFormCellItemProvider.getItemIdFromPos(position));
        } else {
            indexOf = mPositionsOrIds.indexOf(position);
        }
        if (indexOf >= 0) {
            // Entry i is shown at row i + 1 because the header occupies row 0.
            mPositionsOrIds.remove(indexOf);
            // first position is header label view so skip the view
            notifyItemRemoved(indexOf + 1);
        }
    }

    //check selected item
    private boolean isSelected(int position) {
        // In bind-by-id mode the position is converted so it can be compared with the stored ids.
        if (mBindViewById) {
            position = mListFormCellItemProvider.getItemIdFromPos(position);
        }
        return mPositionsOrIds.contains(position);
    }

    void setLeftToRight(boolean leftToRight) {
        mLeftToRight = leftToRight;
    }

    // add new selection
    private void addSelection(int position) {
        // The new entry is appended, so after adding it the selection size is also the row of the
        // new last selected item, which is the row reported as inserted.
        int id = position;
        if (mBindViewById) {
            id = mListFormCellItemProvider.getItemIdFromPos(position);
        }
        mPositionsOrIds.add(id);
        notifyItemInserted(mPositionsOrIds.size());
    }

    void setBindViewById(boolean bindViewById) {
        mBindViewById = bindViewById;
    }

    // Returns the adapter's own list, not a copy: callers see later changes, and edits they make
    // change the adapter's selection.
    List<Integer> getSelection() {
        return mPositionsOrIds;
    }

    // Copies the given entries into the adapter's list; null leaves the selection empty, and in
    // single-select mode only the first entry is kept. No change is reported to the RecyclerView.
    void setPositionsOrIds(List<Integer> positionsOrIds) {
        mPositionsOrIds.clear();
        if(positionsOrIds != null && positionsOrIds.size() > 1 && mIsSingleSelectOnly){
            mPositionsOrIds.add(positionsOrIds.get(0));
        } else if (positionsOrIds != null) {
            mPositionsOrIds.addAll(positionsOrIds);
        }
    }

    boolean isSingleSelectOnly() {
        return mIsSingleSelectOnly;
    }

    boolean isBindViewById() {
        return mBindViewById;
    }

    // Turning single-select on after a multi-entry selection was set trims it to its first entry,
    // so either order of setSingleSelectOnly and setPositionsOrIds leaves at most one.
    void setSingleSelectOnly(boolean singleSelectOnly) {
        mIsSingleSelectOnly = singleSelectOnly;
        if (mPositionsOrIds.size() > 1 && mIsSingleSelectOnly) {
            int position = mPositionsOrIds.get(0);
            mPositionsOrIds.clear();
            mPositionsOrIds.add(position);
        }
    }

    // Switches between the sectioned and flat layouts; the RecyclerView is not notified.
    void setShowSelected(boolean showSelected) {
        this.mShowSelected = showSelected;
    }

    // Text for the heading above the full list, shown only in sectioned mode.
    void setAllItemLabel(CharSequence allItemLabel) {
        mAllItemLabel = allItemLabel;
    }

    // Text for the heading at row 0, shown only in sectioned mode.
    void setSelectedItemLabel(CharSequence selectedItemLabel) {
        mSelectedItemLabel = selectedItemLabel;
    }
}
