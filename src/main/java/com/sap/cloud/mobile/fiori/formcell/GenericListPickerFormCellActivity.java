package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.search.FioriSearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A generic list picker activity. Applications should implement all the abstract methods in order to 
 * create a custom list picker.
 */
@SuppressWarnings("WeakerAccess")
public abstract class GenericListPickerFormCellActivity<V extends View, T extends Serializable>
        extends AppCompatActivity {

    /**
     * Receivers of the local broadcast of this action must obtain the selected objects from the 
     * Intent extra key {@code "IDS_FOR_SELECTED_ITEM"}.
     */
    public static final String ACTION_ITEMS_SELECTED = "fiori.list_picker_filter.items_selected";

    /**
     * Set in setListFormCellItemProvider, either to a newly built fragment or to the one the
     * fragment manager restored under the same tag; it stays null until onCreate reaches that
     * call.
     */
    private GenericListPickerFormCellFragment<V, T> mListPickerDialogFragment;

    @Nullable
    private GenericListPickerSelectionsUpdatedListener<T> mOnSelectionsUpdatedListener;

    /**
     * Assigned in onCreate; methods that use it without a null check must not run before then.
     */
    @Nonnull
    private GenericListPickerAdapterInternal<V, T> mPickerAdapter;
    private String mTitle;
    private CharSequence mFooterButtonLabel;
    private boolean mSearchEnabled = false;
    private boolean mResetEnabled = false;
    private CharSequence mResetButtonLabel;
    private boolean mShowExitDialog = false;
    private boolean mDismissOnSingleSelection = false;
    private boolean mHideFooterWhenDismissOnSingleSelection = false;
    private boolean mShowPrompt = false;
    private CharSequence mPromptText;

    protected Bundle saveData() {
        // Returns the user interface data to be saved.
        return new Bundle();
    }

    /**
     *
     * @param savedInstanceState default parameter in onCreate.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The enter animation is set right away so the picker slides up when opened; finish
        // applies the matching slide down.
        final int animation = R.anim.slide_up;
        overridePendingTransition(animation, R.anim.list_picker_exit);
        setContentView(R.layout.activity_generic_list_picker);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        boolean isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        List<T> preSelectedItemIds = (List<T>)intent.getSerializableExtra("IDS_FOR_SELECTED_ITEM");
        boolean isSelectorLeftToRight = intent.getBooleanExtra("isSelectorOnStart", true);
        // The intent's list is reused as the working list, so a restore below clears and refills
        // that same list object.
        List<T> updatedSelectIds = preSelectedItemIds == null ? new ArrayList<>() : preSelectedItemIds;

        // On recreation the saved selection replaces the one from the intent, so choices made
        // before a configuration change are kept.
        if(savedInstanceState != null) {
            // restore the selection saved in the instance state
            updatedSelectIds.clear();
            List<T> selectionIds = (List<T>)(savedInstanceState.getSerializable("IDS_FOR_SELECTED_ITEM"));
            if(selectionIds != null) {
                // Single select keeps only the first saved id, so [a, b] becomes [a]; multi select
                // copies the ids without duplicates, so [a, a, b] becomes [a, b].
                if (isSingleSelect && selectionIds.size() > 0) {
                    // keep only the first value for a single select list picker
                    updatedSelectIds.clear();
                    updatedSelectIds.add(selectionIds.get(0));
                } else {
                    for (T id : selectionIds) {
                        if (!updatedSelectIds.contains(id)) {
                            updatedSelectIds.add(id);
                        }
                    }
                }
            }
        }
        (mPickerAdapter = new GenericListPickerAdapterInternal<>(this, new GenericListPickerFormCellAdapter<V, T>() {

            @Override
            protected V onCreateView(int position, Context context) {
                return GenericListPickerFormCellActivity.this.onCreateView(position, context);
            }

            @Override
            protected void onBindView(V valueItem, T id) {
                GenericListPickerFormCellActivity.this.onBindView(valueItem, id);
            }

            @Override
            protected int getItemViewType(int position) {
                return GenericListPickerFormCellActivity.this.getItemViewType(position);
            }

            @Override
            protected int getItemCount() {
                return GenericListPickerFormCellActivity.this.getItemCount();
            }

            @Override
            protected T getId(int position) {
                return GenericListPickerFormCellActivity.this.getId(position);
            }

            @Override
            protected void onSelectionChanged(T id, boolean isSelected) {
                GenericListPickerFormCellActivity.this.onSelectionChanged(id, isSelected);
            }

            @Override
            protected void onBindPosition(int position) {
                GenericListPickerFormCellActivity.this.onBindPosition(position);
            }

            protected int getItemTopMargin(Context context) {
                return GenericListPickerFormCellActivity.this.getItemTopMargin();
            }

            protected int getItemBottomMargin(Context context) {
                return GenericListPickerFormCellActivity.this.getItemBottomMargin();
            }

            protected int getSelectorTopMargin(Context context) {
                return GenericListPickerFormCellActivity.this.getSelectorTopMargin();
            }

            protected int getSelectorBottomMargin(Context context) {
                return GenericListPickerFormCellActivity.this.getSelectorBottomMargin();
            }

            protected int getSelectorGravity() {
                return GenericListPickerFormCellActivity.this.getSelectorGravity();
            }

            protected List<GenericListPickerSection<T>> getSections() {
                return GenericListPickerFormCellActivity.this.getSections();
            }

            protected void onBindSectionHeader(@Nonnull AppCompatTextView headerView,
                                               @Nullable Button clearAllButton,
                                               @Nullable T sectionId) {
                GenericListPickerFormCellActivity.this.onBindSectionHeader(headerView, clearAllButton, sectionId);
            }

            protected void toggleProgressBarVisibility(boolean isVisible) {
                GenericListPickerFormCellActivity.this.toggleProgressBarVisibility(isVisible);
            }
        })).setSelections(updatedSelectIds);
        mPickerAdapter.setSingleSelect(isSingleSelect);
        mPickerAdapter.setLeftToRight(isSelectorLeftToRight);
        mPickerAdapter.setShowSelected(intent.getBooleanExtra("SHOW_SELECTED_ITEM_SECTION", true));
        mPickerAdapter.setAllItemLabel(intent.getCharSequenceExtra("LABEL_FOR_ALL_ITEM"));
        mPickerAdapter.setSelectedItemLabel(intent.getCharSequenceExtra("LABEL_FOR_SELECTED_ITEM"));
        mPickerAdapter.setAnchorButtonLabel(intent.getCharSequenceExtra("ANCHOR_BUTTON_LABEL"));
        mPickerAdapter.setClearSingleSelection(intent.getBooleanExtra("CLEAR_SINGLE_SELECTION",false));

        // The title extra key is the resource id turned into a string, so senders must use the
        // same String.valueOf of that id.
        String title = intent.getStringExtra(String.valueOf(R.string.list_picker_activity_title));
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        }

        setFooterButtonLabel(intent.getStringExtra("FOOTER_BUTTON_LABEL"));
        setSearchEnabled(intent.getBooleanExtra("SEARCH_ENABLED", false));
        setResetEnabled(intent.getBooleanExtra("RESET_ENABLED", false));
        setResetButtonLabel(intent.getCharSequenceExtra("RESET_BUTTON_LABEL"));
        setShowExitDialog(intent.getBooleanExtra("SHOW_EXIT_DIALOG", true));
        setDismissOnSingleSelection(intent.getBooleanExtra("DISMISS_ON_SINGLE_SELECTION", false));
        setHideFooterWhenDismissOnSingleSelection(intent.getBooleanExtra("HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION", false));
        setShowPrompt(intent.getBooleanExtra("SHOW_PROMPT", false));
        setPromptText(intent.getCharSequenceExtra("PROMPT_TEXT"));
        // User data is restored after the settings from the intent and before the fragment is
        // built, so a subclass can read it in restoreData and then override those settings.
        restoreData(intent.getBundleExtra("USER_DATA"));
        int layout = intent.getIntExtra("PICKER_LAYOUT", R.layout.picker_fragment_layout);
        int recyclerId = intent.getIntExtra("RECYCLER_ID", R.id.filterList);
        // The fragment is built from the fields set just above, so every setter must run before
        // this call to affect the first display.
        setListFormCellItemProvider(mPickerAdapter, layout, recyclerId, mTitle, mFooterButtonLabel,
                mSearchEnabled, mShowExitDialog, mDismissOnSingleSelection, mHideFooterWhenDismissOnSingleSelection,
                mShowPrompt, mPromptText, mResetEnabled, mResetButtonLabel);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // The extras are cleared once read, so a later getIntent call sees none of the
            // original configuration; state needed again must come from saved instance state.
            extras.clear();
        }
    }

    /**
     * Returns the currently-selected items, as a list of identifiers.
     * @return the current selection.
     */
    @Nonnull
    public List<T> getSelections() {
        // A copy is returned so callers can change the list without touching the adapter's
        // selection.
        return new ArrayList<>(mPickerAdapter.getSelection());
    }

    /**
     * Set the provided items as the new selection, discarding the old one.
     * @param itemIds the new selection to make, or null to clear the selection.
     */
    protected void setSelections(@Nullable List<T> itemIds) {
        mPickerAdapter.setSelections(itemIds);
    }

    protected void onSelectionChanged(T id, boolean isSelected) {
        // Auto dismiss only happens in single-select mode and only when it was enabled; the
        // selection is marked for saving before finish broadcasts it.
        if (mDismissOnSingleSelection && mPickerAdapter.isSingleSelect()) {
            // This assumes the picker fragment already exists, which holds after onCreate has run.
            mListPickerDialogFragment.setSaveSelection(true);
            finish();
        }
    }

    public void setOnSelectionsUpdatedListener(@Nullable GenericListPickerSelectionsUpdatedListener<T> listener) {
        mOnSelectionsUpdatedListener = listener;
    }

    /**
     * Finishes the activity, broadcasts the local broadcast action 
     * {@link com.sap.cloud.mobile.fiori.formcell.GenericListPickerFormCellActivity#ACTION_ITEMS_SELECTED ACTION_ITEMS_SELECTED}, 
     * and execute the callback registered via {@link #setOnSelectionsUpdatedListener}
     * if available.
     */
    @Override
    public void finish() {
        final GenericListPickerFormCellFragment<V, T> fragment = this.mListPickerDialogFragment;
        // SAVE_SELECTION is true only when the fragment flagged the selection for saving; without
        // a fragment the receiver is told not to save.
        final boolean isSaveSelection = fragment != null && fragment.isSaveSelection();
        final Intent intent = new Intent(ACTION_ITEMS_SELECTED);
        // Receivers get the selection both through the local broadcast and through the listener
        // callback, each with its own copy of the list.
        intent.putExtra("IDS_FOR_SELECTED_ITEM", (ArrayList<T>)getSelections());
        intent.putExtra("SAVE_SELECTION", isSaveSelection);
        LocalBroadcastManager.getInstance(this)
               .sendBroadcast(intent);

        if (mOnSelectionsUpdatedListener != null) {
            mOnSelectionsUpdatedListener.onSelectionsUpdated(getSelections());
        }

        super.finish();
        final int animation = R.anim.slide_down;
        // The exit animation must be set after super.finish to take effect on the closing
        // transition.
        overridePendingTransition(0, animation);
    }

    /**
     * A convenient method for programmatically set up ListPicker in activity, if no ListPicker already exists.
     *  
     * @see GenericListPickerFormCellFragment.GenericListPickerFormCellFragmentBuilder
     */
    private void setListFormCellItemProvider(@Nonnull RecyclerView.Adapter adapter, int layoutId, int recyclerId,
                                             @Nullable String title, @Nullable CharSequence footerButtonLabel,
                                             boolean enableSearch, boolean showExitDialog,
                                             boolean dismissOnSingleSelection, boolean hideFooterWhenDismissOnSingleSelection,
                                             boolean showPrompt, CharSequence promptText,
                                             boolean resetEnabled, CharSequence resetButtonLabel) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check avoids adding a second picker fragment when the fragment manager has
        // already restored one after recreation.
        if (fragmentManager.findFragmentByTag("GenericListPickerDialogFragment") == null) {
            mListPickerDialogFragment = new GenericListPickerFormCellFragment.GenericListPickerFormCellFragmentBuilder()
                    .setLayoutRes(layoutId)
                    .setRecyclerViewId(recyclerId)
                    .setTitle(title)
                    .setFooterButtonLabel(footerButtonLabel)
                    .setSearchEnabled(enableSearch)
                    .setResetEnabled(resetEnabled)
                    .setResetButtonLabel(resetButtonLabel)
                    .setShowExitDialog(showExitDialog)
                    .setDismissOnSingleSelection(dismissOnSingleSelection)
                    .setHideFooterWhenDismissOnSingleSelection(hideFooterWhenDismissOnSingleSelection)
                    .setShowPrompt(showPrompt)
                    .setPromptText(promptText)
                    .build();
            fragmentManager.beginTransaction()
                    .add(R.id.list_picker_root, mListPickerDialogFragment, "GenericListPickerDialogFragment")
                    .commit();
        } else {
            // A restored fragment keeps its own earlier configuration; the builder values passed
            // in here are not applied to it.
            mListPickerDialogFragment = (GenericListPickerFormCellFragment) fragmentManager.findFragmentByTag("GenericListPickerDialogFragment");
        }
        setListFormCellItemProvider(adapter);
    }

    /**
     * Hook for subclasses, called once from onCreate after the picker fragment is set up; it does
     * nothing by default.
     */
    protected void setListFormCellItemProvider(@Nonnull RecyclerView.Adapter adapter) {
    }

    /**
     * @return Adapter used by this picker, can be used to fine tune display.
     */
    @Nonnull
    public GenericListPickerAdapterInternal<V, T> getAdapter() {
        return mPickerAdapter;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataSetChanged() {
        if (mPickerAdapter != null) {
            mPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all the selected items and refreshes the list.
     *
     * For customized reset button functionality, application should set it
     * through {@link #setResetButtonLabel(CharSequence)} and {@link #setResetEnabled(boolean)}.
     */
    public void reset() {
        if (mPickerAdapter != null) {
            // Passing null clears the selection, as setSelections documents.
            mPickerAdapter.setSelections(null);
            mPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set the title for this list picker as a String.
     *
     * @param title The title string.
     */
    public void setTitle(@Nonnull String title) {
        // The title is stored for the fragment builder; calling this after onCreate only updates
        // the action bar, which onCreate hides.
        mTitle = title;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Set the label of the button in the footer of the list picker dialog fragment.
     * This label is used upon the initial creation of list picker, thus changes to
     * this value after the list picker dialog fragment is created will not have any effect.
     *
     * @param label The footer button label.
     */
    public void setFooterButtonLabel(CharSequence label) {
        mFooterButtonLabel = label;
    }

    /** Controls whether or not the search UI is enabled.
     *
     * @param enabled {@code true} to enable search, {@code false} to disable it.
     */
    public void setSearchEnabled(boolean enabled) {
        mSearchEnabled = enabled;
        // Before the fragment exists only the field is stored and is passed on to the builder;
        // afterwards the change goes straight to the fragment.
        if(mListPickerDialogFragment != null) {
            mListPickerDialogFragment.setSearchEnabled(enabled);
        }
    }

    /** Check if Search is enabled.
     *
     * @return {@code true} if search is enabled, {@code false} otherwise.
     */
    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    /** Set if Reset is enabled.
     *
     * @param enabled {@code true} to enable reset, {@code false} to disable it.
     */
    public void setResetEnabled(boolean enabled) {
        mResetEnabled = enabled;
        if(mListPickerDialogFragment != null) {
            mListPickerDialogFragment.setResetEnabled(enabled);
        }
    }

    /** Check if Reset is enabled.
     *
     * @return {@code true} if reset is enabled, {@code false} otherwise.
     */
    public boolean isResetEnabled() {
        return mResetEnabled;
    }

    /** Get reset button label string.
     *
     * @return label string.
     */
    public CharSequence getResetButtonLabel() {
        return mResetButtonLabel;
    }

    /**
     * Set reset button label string.
     * @param label label string.
     *
     */
    public void setResetButtonLabel(CharSequence label) {
        mResetButtonLabel  = label;
    }

    /**
     * Enables or disables the progress bar displayed on the list picker.
     *
     * @param isVisible Whether the progress bar should be visible.
     */
    public void toggleFioriProgressBarVisibility(boolean isVisible) {
        if (mListPickerDialogFragment != null) {
            mListPickerDialogFragment.toggleFioriProgressBarVisibility(isVisible);
        }
    }

    /**
     * Returns whether an exit dialog is shown.
     *
     * @return {@code true} if an exit dialog should be displayed, {@code false} otherwise.
     */
    public boolean isShowExitDialog() {
        return mShowExitDialog;
    }

    /**
     * Show/not show an exit dialog
     *
     */
    public void setShowExitDialog(boolean show) {
        mShowExitDialog = show;
        if(mListPickerDialogFragment != null) {
            mListPickerDialogFragment.setShowExitDialog(show);
        }
    }

    /**
     * Returns whether the list picker should be dismissed immediately
     * after selecting an object when the single-select mode (see method {@link #isSingleSelect()})
     * is on.
     *
     * @return {@code true} if the list picker should be dismissed immediately
     *         after an object is selected when the single-select mode is on, {@code false} otherwise.
     *         The default is {@code false}.
     */
    public boolean isDismissOnSingleSelection() {
        return mDismissOnSingleSelection;
    }

    /**
     * Sets whether the list picker should be dismissed immediately after a
     * selection when the single-select mode is on.
     */
    public void setDismissOnSingleSelection(boolean isEnabled) {
        // Read on each selection change, so changing it takes effect at once without reaching the
        // fragment.
        mDismissOnSingleSelection = isEnabled;
    }

    /**
     * Returns whether the footer should be hidden when dismissing on single selection.
     *
     * @return {@code true} if the footer should be hidden when dismissing on single selection,
     *          {@code false} if not.
     */
    public boolean isHideFooterWhenDismissOnSingleSelection() {
        return mHideFooterWhenDismissOnSingleSelection;
    }

    /**
     * This method sets whether the footer should be hidden when dismissing on single selection.
     *
     * @param isEnabled {@code true} if the footer should be hidden when dismissing on single selection,
     *          {@code false} if not.
     * @see #setDismissOnSingleSelection(boolean)
     */
    public void setHideFooterWhenDismissOnSingleSelection(boolean isEnabled) {
        mHideFooterWhenDismissOnSingleSelection = isEnabled;
    }

    /**
     * Returns whether the prompt should be shown.
     *
     * @return {@code true} if the prompt is shown, {@code false} if not.
     */
    public boolean isShowPrompt() {
        return mShowPrompt;
    }

    /**
     * This method sets whether the prompt should be shown.
     *
     * @param showPrompt Whether the prompt should be shown.
     */
    public void setShowPrompt(boolean showPrompt) {
        mShowPrompt = showPrompt;
        if(mListPickerDialogFragment != null) {
            mListPickerDialogFragment.setShowPrompt(showPrompt);
        }
    }

    /**
     * Returns the text that is displayed in the prompt.
     *
     * @return the prompt text.
     */
    public CharSequence getPromptText() {
        return mPromptText;
    }

    /**
     * This method sets the text for prompt.
     *
     * @param promptText Text to be displayed in prompt.
     */
    public void setPromptText(CharSequence promptText) {
        mPromptText = promptText;
        if(mListPickerDialogFragment != null) {
            mListPickerDialogFragment.setPromptText(promptText);
        }
    }

    /**
     * Returns the FioriSearchView of the search menu item of the list picker.
     * Otherwise null is returned.
     *
     * @return FioriSearchView of the list picker.  May be null.
     */
    @Nullable
    public FioriSearchView getFioriSearchView() {
        final MenuItem item = getSearchMenuItem();
        if (item != null) {
            // Assumes the search item's action view is a FioriSearchView; another view class would
            // cause a ClassCastException.
            return (FioriSearchView)item.getActionView();
        }
        return null;
    }

    /**
     * Returns the search MenuItem of the list picker's toolbar.  Otherwise null is returned.
     *
     * @see MenuItem#setActionViewClass(Class)
     * @return MenuItem that contains search view.  May be null.
     */
    @Nullable
    public MenuItem getSearchMenuItem() {
        MenuItem item = null;
        final MaterialToolbar toolbar = getToolbar();
        if (toolbar != null) {
            item = toolbar.getMenu().findItem(R.id.appbar_search_menu);
        }
        return item;
    }

    /**
     * Returns the MaterialToolbar serving as the action bar of the fragment created by
     * ListPicker.
     */
    @Nullable
    public MaterialToolbar getToolbar() {
        View view;
        // The toolbar lives inside the fragment's view, so this is null until that view has been
        // created.
        if (mListPickerDialogFragment != null && (view = mListPickerDialogFragment.getView() ) != null) {
            return view.findViewById(R.id.list_picker_toolbar);
        }
        return null;
    }

    protected int getItemTopMargin() {
        return (int) getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    protected int getItemBottomMargin() {
        return (int) getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_margin_top_and_bottom);
    }

    int getSelectorTopMargin() {
        // The selector margin is the item margin minus a fixed difference, floored at 0; for
        // example, a 12 px item margin with a 4 px difference gives 8 px, and a 3 px margin gives
        // 0.
        int topMargin = getItemTopMargin() - (int) getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff);
        if (topMargin < 0) {
            topMargin = 0;
        }
        return topMargin;
    }

    int getSelectorBottomMargin() {
        // Same calculation as the top margin, using the bottom item margin and the same
        // difference.
        int bottomMargin = getItemBottomMargin() - (int) getApplicationContext().getResources().getDimension(R.dimen.list_picker_value_item_selector_margin_diff);
        if (bottomMargin < 0) {
            bottomMargin = 0;
        }
        return bottomMargin;
    }

    /**
     * This method restores and handles the user data passed to this activity in its intent.
     *
     * @param data The stored user data, may be null.
     */
    protected void restoreData(Bundle data) {
    }

    /**
     * Override this method to pick fields from the object identified by <code>id</code>
     * and set those fields in the <code>valueItem</code>.
     *
     * @param valueItem The UI view component that displays an object, as created by {@link #onCreateView(int, Context)}.
     * @param id Identifier of the item (as returned by {@link #getId(int)}).
     */
    protected abstract void onBindView(V valueItem, T id);

    /**
     * Override this method to return the view type of the item at the given position.
     *
     * @param position The row in the list for which to return the view type.
     */
    protected abstract int getItemViewType(int position);

    /**
     * Override this method to create and return the view for the given view type.
     *
     * @param viewType Type of view to create, as returned by {@link #getItemViewType(int)}.
     * @param context The context to inflate the layout.
     */
    protected abstract V onCreateView(int viewType, Context context);

    /**
     * Override this method to return an id that uniquely identifies the object at row <code>position</code>.
     *
     * @param position The row in the list for which to return an id of the object at that row.
     */
    @Nonnull
    protected abstract T getId(int position);

    /**
     * Override this method to return the number of rows that is displayed by the list.
     */
    protected abstract int getItemCount();

    /**
     * Override this method to bind the views used to display the section headers.
     *
     * @param headerView Text {@link View} used to display section headers.
     * @param clearAllButton button to disable selection.
     * @param sectionId The ID of the section.
     */
    protected void onBindSectionHeader(@Nonnull final AppCompatTextView headerView, @Nullable final Button clearAllButton, @Nullable final T sectionId) {
        // No implementation -- if necessary override
    }

    /**
     * Override this method and return the sections of the list.
     */
    protected List<GenericListPickerSection<T>> getSections() {
        return new ArrayList<>();
    }

    /**
     * Override this method to show or hide a progress indicator.
     *
     * @param isRefreshing Whether the progress indicator should be visible.
     */
    protected void toggleProgressBarVisibility(boolean isRefreshing) {
    }

    /**
     * Called when the item at the given position is bound.
     * @param position The position of the item.
     */
    protected void onBindPosition(int position) {
    }

    /**
     * Override this method to set the gravity of the selector
     */
    protected int getSelectorGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    }

    /**
     * Whether multiple selection is allowed.
     *
     * @return the same value as {@link #isSingleSelect()}.
     * @deprecated In current implementation, the result is equivalent to calling {@link #isSingleSelect()}.
     */
    @Deprecated
    public boolean allowMultipleSelection() {
        // Returns the same value as isSingleSelect, so true means single-select despite the method
        // name.
        return isSingleSelect();
    }

    /**
     * Checks when selection can have only one item.
     * @return {@code true} if selection must be single-item as opposed to anything more.
     * Default value is {@code false}.
     */
    @Deprecated
    public boolean isSingleSelect() {
        // Valid only after onCreate has created the adapter.
        return mPickerAdapter.isSingleSelect();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back when it restores the selection.
        outState.putSerializable("IDS_FOR_SELECTED_ITEM", (ArrayList<T>)getSelections());
    }
}
