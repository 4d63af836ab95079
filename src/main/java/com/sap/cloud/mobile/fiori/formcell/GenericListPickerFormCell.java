/*
 * Shows a form cell whose tap launches a separate picker activity and whose text area shows the
 * items chosen there. Configuration comes from XML attributes or setters and is held in fields
 * until a tap, when startPickerActivity copies all of it, plus the current selection, into the
 * launch Intent. Results do not come back through onActivityResult here: a local broadcast
 * receiver is registered just before launch, and when the picker broadcasts the chosen items it
 * feeds them to setValue and unregisters itself. setValue keeps the selection list, notifies the
 * optional change listener and rebuilds the display text, which in turn refreshes the hint
 * typeface.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code GenericListPickerFormCell} displays a button that opens an activity to allow users to make selections.
 * A display value is shown when selections are made.
 * <p>
 * User can customize the button labels and the activity title.
 * <p>
 * Cell can be made required using isRequired attribute.
 * <p>
 */
public class GenericListPickerFormCell<V extends View, T extends Serializable> extends FormCellMetadataLayout implements FormCell<List<T>>, SupportsKey, InlineValidation {

    /**
     * Used only to log that the result receiver has unregistered itself.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(GenericListPickerFormCell.class);

    /**
     * Holds the display value, or the hint when it is empty; its text changes drive
     * setHintTypeface and the accessibility description.
     */
    private TextView mSelectedText;
    /**
     * Container of the display value and select button; a click listener is attached here as well
     * as on the cell itself whenever a picker activity is set.
     */
    private LinearLayout mLinearLayout;
    /**
     * The one backing list for the current value; it is final, so setValue and restore refill it
     * in place, and getValue hands out copies.
     */
    private final List<T> mSelections;
    /**
     * Only its class (to build the Intent) and its saveData() result are used; the instance itself
     * is never started.
     */
    private GenericListPickerFormCellActivity<V, T> mListPickerActivity;
    /**
     * When set, it is told of each non-null value passed to setValue and supplies the display text
     * instead of the built-in comma join.
     */
    private CellValueChangeListener<List<T>> mListCellValueChangeListener = null;
    /**
     * Raw data of the theme's italic-hint attribute, or 0 when the theme does not define it; any
     * nonzero value turns on italic while the hint shows.
     */
    private final int mItalicizeHintText;

    /// Intent keys
    public static final String SELECTED_POS_OR_IDS = "IDS_FOR_SELECTED_ITEM";
    /**
     * Boolean extra read from the picker's broadcast; only when it is true are the broadcast items
     * applied as the new value.
     */
    public static final String SAVE_SELECTION = "SAVE_SELECTION";
    public static final String USER_DATA = "USER_DATA";
    public static final String SINGLE_SELECT_ON = "isSingleSelect";
    public static final String SHOW_SELECTED = "SHOW_SELECTED_ITEM_SECTION";
    public static final String SELECTOR_ON_START = "isSelectorOnStart";
    public static final String CLEAR_SINGLE_SELECTION = "CLEAR_SINGLE_SELECTION";
    public static final String DISMISS_ON_SINGLE_SELECTION = "DISMISS_ON_SINGLE_SELECTION";
    public static final String ALL_ITEM_LABEL = "LABEL_FOR_ALL_ITEM";
    public static final String SELECTED_ITEM_LABEL = "LABEL_FOR_SELECTED_ITEM";
    public static final String ANCHOR_BUTTON_LABEL = "ANCHOR_BUTTON_LABEL";
    public static final String FOOTER_BUTTON_LABEL = "FOOTER_BUTTON_LABEL";
    public static final String SEARCH_ENABLED = "SEARCH_ENABLED";
    public static final String RESET_ENABLED = "RESET_ENABLED";
    public static final String RESET_BUTTON_LABEL = "RESET_BUTTON_LABEL";
    public static final String SHOW_EXIT_DIALOG = "SHOW_EXIT_DIALOG";
    public static final String HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION = "HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION";
    public static final String SHOW_PROMPT = "SHOW_PROMPT";
    public static final String PROMPT_TEXT = "PROMPT_TEXT";
    /**
     * This key and RECYCLER_ID carry the layout and list view ids set through setLayoutRes.
     */
    public static final String PICKER_LAYOUT = "PICKER_LAYOUT";
    public static final String RECYCLER_ID = "RECYCLER_ID";

    /**
     * Sent as SELECTOR_ON_START; setLeftToRight stores the flipped value under a right-to-left
     * default locale.
     */
    private boolean mLeftToRight = true;
    private boolean mShowSelected = true;
    private boolean mSingleSelect;
    private boolean mClearSingleSelection = false;
    private boolean mDismissOnSingleSelection = false;
    private boolean mSearchEnabled;
    private boolean mResetEnabled;
    private boolean mShowExitDialog;
    private boolean mHideFooterWhenDismissOnSingleSelection;
    private boolean mShowPrompt;
    private CharSequence mPromptText;
    /**
     * These labels are filled from string resources when the object is built, before the
     * constructor body runs, so XML attributes and setters can override them afterwards.
     */
    private CharSequence mAllItemLabel = getResources().getString(R.string.filter_all_items);
    private CharSequence mSelectedItemLabel = getResources().getString(R.string.filter_selected_items);
    private CharSequence mAnchorButtonLabel = getResources().getString(R.string.filter_selected_items);
    private CharSequence mFooterButtonLabel = getResources().getString(R.string.filter_apply_filter);
    private CharSequence mResetButtonLabel = getResources().getString(R.string.filter_reset_button_text);
    /**
     * Both ids start with non-null defaults and setLayoutRes only takes primitive ints, so the
     * picker layout extras are always sent.
     */
    private Integer mLayoutRes = R.layout.picker_fragment_layout;
    private Integer mRecyclerViewId = R.id.filterList;
    /**
     * Sent under a key made from the title resource id only when not null.
     */
    private String mActivityTitle;

    private ImageButton mImageButton;

    /**
     * The touch listener set in the constructor returns this detector's result; when it returns
     * true the view's own touch handling, and with it the click listener, does not run for that
     * event.
     */
    private final GestureDetector mGestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return true;
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });

    private BroadcastReceiver mReceiver;

    public GenericListPickerFormCell(Context context) {
        this(context, null);
    }

    /**
     * Builds the cell in a fixed order: inflate and look up child views, read XML attributes, size
     * margins, hook touches, read the italic-hint theme flag, style the hint, watch the text and
     * set up accessibility.
     */
    public GenericListPickerFormCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The label is turned on before inflation so the key attribute read below has a visible
        // label to write to.
        setLabelEnabled(true);
        inflate(getContext(), R.layout.fuilistpicker, this);
        mSelectedText = findViewById(R.id.selectedItem);
        mLinearLayout = findViewById(R.id.layout);
        mImageButton = findViewById(R.id.list_picker_img_button);
        setClickable(true);
        // Created before the attribute loop, which can call methods that reach the selection list.
        mSelections = new ArrayList<>();
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenericListPickerFormCell, 0, 0);
        final int indexCount = typedArray.getIndexCount();
        // Only attributes actually present in XML are visited here, so a missing one leaves the
        // field defaults and setter defaults untouched.
        for (int i = 0; i < indexCount; ++i) {
            final int attr = typedArray.getIndex(i);
            if (attr == R.styleable.GenericListPickerFormCell_key) {
                setKey(typedArray.getString(R.styleable.GenericListPickerFormCell_key));
            } else if (attr == R.styleable.GenericListPickerFormCell_displayValue) {
                setDisplayValue(typedArray.getString(R.styleable.GenericListPickerFormCell_displayValue));
            } else if (attr == R.styleable.GenericListPickerFormCell_activityTitle) {
                setActivityTitle(typedArray.getString(R.styleable.GenericListPickerFormCell_activityTitle));
            } else if (attr == R.styleable.GenericListPickerFormCell_isEditable) {
                setEditable(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_isEditable, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_showSelected) {
                showSelected(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_showSelected, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_clearSingleSelection) {
                setClearSingleSelection(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_clearSingleSelection, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_dismissOnSingleSelection) {
                setDismissOnSingleSelection(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_dismissOnSingleSelection, false));
            } else if (attr == R.styleable.GenericListPickerFormCell_displayValueTextAppearance) {
                setDisplayValueTextAppearance(typedArray.getResourceId(R.styleable.GenericListPickerFormCell_displayValueTextAppearance, R.style.TextAppearance_Fiori_Body1));
            } else if (attr == R.styleable.GenericListPickerFormCell_selectIcon) {
                setSelectIconDrawable(typedArray.getResourceId(R.styleable.GenericListPickerFormCell_selectIcon, 0));
            } else if (attr == R.styleable.GenericListPickerFormCell_displayValueHint) {
                setDisplayValueHint(typedArray.getString(attr));
            } else if (attr == R.styleable.GenericListPickerFormCell_android_enabled) {
                setEnabled(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_android_enabled, true));
            } else if (attr == R.styleable.GenericListPickerFormCell_selectedItemsLabel) {
                setSelectedItemLabel(typedArray.getString(R.styleable.GenericListPickerFormCell_selectedItemsLabel));
            } else if (attr == R.styleable.GenericListPickerFormCell_allItemsLabel) {
                setAllItemLabel(typedArray.getString(R.styleable.GenericListPickerFormCell_allItemsLabel));
            } else if (attr == R.styleable.GenericListPickerFormCell_anchorButtonLabel) {
                setAnchorButtonLabel(typedArray.getString(R.styleable.GenericListPickerFormCell_anchorButtonLabel));
            } else if (attr == R.styleable.GenericListPickerFormCell_footerButtonLabel) {
                setFooterButtonLabel(typedArray.getString(R.styleable.GenericListPickerFormCell_footerButtonLabel));
            }

        }

        // These six are read outside the loop, so their setters always run, with the given default
        // when the attribute is absent; for example singleSelectOnly left out still calls
        // setSingleSelectOnly(false).
        setSingleSelectOnly(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_singleSelectOnly, false));
        setSearchEnabled(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_searchEnabled, false));
        setResetEnabled(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_resetEnabled, false));
        setShowExitDialog(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_showExitDialog, true));
        setHideFooterWhenDismissOnSingleSelection(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_hideFooterWhenDismissOnSingleSelection, false));
        setIsRequired(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_isRequired, false));

        typedArray.recycle();
        // Sizes the label, value row and status view once now; onSizeChanged repeats it later.
        adjustMargins();

        setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));

        // Read whether the theme asks for italic hint text
        TypedValue typedValue = new TypedValue();
        // The resolve result decides between the attribute's data and 0, so a theme without the
        // attribute gets normal, non-italic hints.
        if(context.getTheme().resolveAttribute(R.attr.sap_fiori_ui_italicize_hint_text, typedValue, true)) {
            mItalicizeHintText = typedValue.data;
        } else {
            mItalicizeHintText = 0;
        }

        // Styles the text once for the initial state, since the watcher below only fires on later
        // changes.
        setHintTypeface();

        mSelectedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Re-evaluated on every change so the typeface switches between italic (empty,
                // hint showing) and normal (a value shown).
                setHintTypeface();
            }
        });
        // Runs last because it needs the key label, value layout and image button already looked
        // up.
        configureAccessibility();
    }

    @Override
    public List<T> getValue() {
        // Returns a new list each call, so callers can change it without touching the cell's own
        // selection.
        return new ArrayList<>(mSelections);
    }

    @Override
    public void setValue(final List<T> list) {
        // The old selection is always dropped first; a null list therefore leaves the value empty,
        // clears the text and skips the change listener.
        mSelections.clear();
        if (list != null) {
            mSelections.addAll(list);
            // Passes the caller's list, not the internal copy, to the listener and the display
            // builder.
            notifyChangesAndUpdateDisplay(list);
        } else {
            setDisplayValue(null);
        }
    }

    @Override
    public CellValueChangeListener<List<T>> getCellValueChangeListener() {
        return mListCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<List<T>> listCellValueChangeListener) {
        mListCellValueChangeListener = listCellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // Reports the cell type as the position of GENERIC_LISTPICKER in the WidgetType enum.
        return WidgetType.GENERIC_LISTPICKER.ordinal();
    }

    /**
     * @hide
     * @return whether the hosting {@code GenericListPickerFormCell} is active.
     */
    @Override
    public boolean isEditable() {
        // Editing and enabled are the same state here, so setEditable(false) also hides the select
        // button through setEnabled.
        return isEnabled();
    }

    /**
     * @hide
     * @param editMode the edit enabling state for the hosting {@code GenericListPickerFormCell}. {@code true} enables, {@code false} disables
     */
    @Override
    public void setEditable(final boolean editMode) {
        setEnabled(editMode);
    }

    /**
     * @hide
     * Returns the error text message for the {@code GenericListPickerFormCell}.
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * @hide
     * Set error text message for the {@code GenericListPickerFormCell}.
     */
    @Override
    public void setError(final CharSequence errorText) {
        super.setError(errorText);
    }

    /**
     * @hide
     * Sets error text appearance resource identifier.
     * @param textResId text appearance resource identifier.
     */
    @Override
    public void setErrorTextAppearance(final int textResId) {
        // Sets the inherited status-style override flag to true before applying the error
        // appearance; setErrorEnabled below sets it to false.
        setOverrideStatusStyle(true);
        super.setErrorTextAppearance(textResId);
    }

    /**
     * @hide
     * Return whether error reporting is enabled by the {@code GenericListPickerFormCell}.
     */
    @Override
    public boolean isErrorEnabled() {
        return super.isErrorEnabled();
    }

    /**
     * @hide
     * Enable or disable error reporting for the {@code GenericListPickerFormCell}.
     */
    @Override
    public void setErrorEnabled(final boolean enabled) {
        setOverrideStatusStyle(false);
        super.setErrorEnabled(enabled);
    }

    /**
     * @hide
     * Returns the {@code TextView} used to display the error message in {@code GenericListPickerFormCell}
     */
    @Override
    public TextView getErrorView() {
        // Returns null while error reporting is off, even though the status view may hold helper
        // text.
        return isErrorEnabled() ? mStatusView : null;
    }

    /**
     * Set a customized error icon for the {@code GenericListPickerFormCell}.
     * If no drawable is set, a default icon is shown.
     */
    public void setErrorIcon(final Drawable icon) {
        final Context context = getContext();
        // A null icon falls back to the outlined status circle, and the tint uses the theme's
        // negative semantic color or, if the theme lacks it, the library's negative color
        // resource.
        final Drawable drawable = (icon == null) ? context.getResources().getDrawable(R.drawable.ic_sap_icon_status_circle_outlined, context.getTheme()) : icon;
        final int tint = MaterialColors.getColor(context, R.attr.sap_fiori_color_semantic_negative, context.getResources().getColor(R.color.sap_ui_negative_semantic_color, context.getTheme()));
        setStatusViewIcon(drawable, tint);
    }

    /**
     * @hide
     * Set whether helper text is enabled for the {@code GenericListPickerFormCell}.
     */
    @Override
    public void setHelperEnabled(final boolean enabled) {
        super.setHelperEnabled(enabled);
    }

    /**
     * @hide
     * Set helper text message for the {@code GenericListPickerFormCell}.
     */
    @Override
    public void setHelperText(final CharSequence text) {
        super.setHelperText(text);
    }

    /**
     * @hide
     * Sets helper text appearance resource identifier.
     * @param textResId text appearance resource identifier.
     */
    @Override
    public void setHelperTextAppearance(final int textResId) {
        setOverrideStatusStyle(true);
        super.setHelperTextAppearance(textResId);
    }

    /**
     * Set a customized helper text icon for the {@code GenericListPickerFormCell}.
     * If no drawable is set, any existing icon is removed.
     */
    public void setHelperTextIcon(final Drawable icon, final int tint) {
        setStatusViewIcon(icon, tint);
    }

    /**
     * Does nothing when the status view does not exist; otherwise a non-null icon is sized to a
     * fixed square and drawn at the start of the status text with the given tint, and null removes
     * all compound drawables.
     */
    private void setStatusViewIcon(final Drawable icon, final int tint) {
        if (mStatusView != null) {
            if (icon != null) {
                final int size = getContext().getResources().getDimensionPixelSize(R.dimen.generic_list_picker_helper_error_icon_size);
                // Bounds are set by hand because setCompoundDrawables draws with the drawable's
                // existing bounds rather than its intrinsic size.
                icon.setBounds(0, 0, size, size);
                mStatusView.setCompoundDrawables(icon, null, null, null);
                mStatusView.setCompoundDrawableTintList(ColorStateList.valueOf(tint));
                mStatusView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.generic_list_picker_helper_error_icon_padding));
            } else {
                mStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Retrieves KeyText from label.
     */
    @Override
    public CharSequence getKey() {
        // The key is not stored separately; it is the label text, so setKey and setLabel change
        // the same thing.
        return getLabel();
    }

    /**
     * Sets the the KeyText for the {@code GenericListPickerFormCell}.
     *
     * @param keyIn CharSequence key parameter.
     */
    @Override
    public void setKey(final CharSequence keyIn) {
        setLabel(keyIn);
    }

    /**
     * Sets the the style for the KeyText.
     *
     * @param textResId for KeyText.
     */
    @Override
    public void setKeyTextAppearance(final int textResId) {
        setLabelTextAppearance(textResId);
    }

    /**
     * Returns the text shown as the display value
     */
    public CharSequence getDisplayValue() {
        return mSelectedText.getText();
    }

    /**
     * Sets the display value for the {@code GenericListPickerFormCell}.
     *
     * @param s CharSequence that displays the default value or SelectedItem
     */
    public void setDisplayValue(final CharSequence s) {
        // Triggers the text watcher, so the hint typeface follows every display change, including
        // null.
        mSelectedText.setText(s);
    }

    /**
     * Sets the picker activity for the {@code GenericListPickerFormCell}.
     *
     * @param listPickerActivity is the activity that is launched when a cell is tapped
     */
    public void setPickerActivity(GenericListPickerFormCellActivity<V, T> listPickerActivity) {
        // Passing null removes both click listeners, so the cell does nothing when tapped until a
        // picker is set again.
        mListPickerActivity = listPickerActivity;
        if (mListPickerActivity != null) {
            // Both the inner layout and the cell get the same action so a tap on either opens the
            // picker.
            mLinearLayout.setOnClickListener(view -> startPickerActivity());
            setOnClickListener(view -> startPickerActivity());
        } else {
            mLinearLayout.setOnClickListener(null);
            setOnClickListener(null);
        }
    }

    /***** Title for activity **/
    public String getActivityTitle() {
        return mActivityTitle;
    }

    /**
     * Sets the title of the picker activity for the {@code GenericListPickerFormCell}.
     *
     * @param activityTitle is the activity title.
     */
    public void setActivityTitle(String activityTitle) {
        this.mActivityTitle = activityTitle;
    }

    /**
     * Returns the TextView containing key label.
     *
     * @hide
     */
    public TextView getKeyLabel() {
        return mLabelTextView;
    }

    /**
     * Returns the {@code TextView} used for showing the display value in {@code GenericListPickerFormCell}.
     *
     * @return TextView used for showing the display value.
     * @hide
     */
    public TextView getValueTextFieldView() {
        return mSelectedText;
    }

    /**
     * @hide
     * Returns whether the input is required.
     */
    @Override
    public boolean isRequired() {
        return super.isRequired();
    }

    /**
     * @hide
     * Sets whether input is required.
     *
     * @param required whether input is required.
     */
    @Override
    public void setIsRequired(final boolean required) {
        super.setIsRequired(required);
    }

    /* *****
    **** SAVE INSTANCE schema...
    "super" -- bundle saved by super on save and
    "selections" -- ArrayList<T>
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putParcelableArrayList("selections", (ArrayList) mSelections);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A non-Bundle state did not come from onSaveInstanceState above, so it goes straight to
        // the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable p = bundle.getParcelable("super");
            if (p != null) {
                super.onRestoreInstanceState(p);
            }
            // Restores through setValue, so the change listener fires and the display text is
            // rebuilt from the restored items.
            setValue((List<T>) bundle.getSerializable("selections"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public boolean isSingleSelectOnly() {
        return mSingleSelect;
    }

    public void setSingleSelectOnly(final boolean singleSelect) {
        mSingleSelect = singleSelect;
    }

    /**
     * Stores the inverse of the argument when the default locale lays out right to left: under an
     * Arabic default locale, setLeftToRight(true) stores false; under English it stores true.
     */
    public void setLeftToRight(final boolean leftToRight) {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            mLeftToRight = !leftToRight;
        } else {
            mLeftToRight = leftToRight;
        }
    }

    /**
     * If called with false, then the selected item section won't show on the activity
     * @param show bool to show or hide selection item section on activity
     */
    public void showSelected(final boolean show) {
        mShowSelected = show;
    }

    /**
     * If called with false, then if the user clicks on a currently selected single selection item,
     * the selected item is not cleared.
     * @param clear bool to allow a single selection to be cleared.
     */
    public void setClearSingleSelection(final boolean clear) {
        mClearSingleSelection = clear;
    }

    /**
     * If set with true and if multi-select is disabled, selecting item would dismiss activity
     * @param dismiss bool value to allow an activity to be dismissed on selecting item with single select.
     */
    public void setDismissOnSingleSelection(final boolean dismiss) {
        mDismissOnSingleSelection = dismiss;
    }

    public void setAllItemLabel(final CharSequence allItemLabel) {
        mAllItemLabel = allItemLabel;
    }

    public void setSelectedItemLabel(final CharSequence selectedItemLabel) {
        mSelectedItemLabel = selectedItemLabel;
    }

    public void setAnchorButtonLabel(final CharSequence anchorButtonLabel) {
        mAnchorButtonLabel = anchorButtonLabel;
    }

    public void setFooterButtonLabel(final CharSequence footerButtonLabel) {
        mFooterButtonLabel = footerButtonLabel;
    }

    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    /**
     * @param searchEnabled boolean to toggle search
     */
    public void setSearchEnabled(final boolean searchEnabled) {
        mSearchEnabled = searchEnabled;
    }

    public boolean isResetEnabled() {
        return mResetEnabled;
    }

    /**
     * @param resetEnabled boolean to toggle resets
     */
    public void setResetEnabled(final boolean resetEnabled) {
        mResetEnabled = resetEnabled;
    }

    public CharSequence getResetButtonLabel() {
        return mResetButtonLabel;
    }

    public void setResetButtonLabel(final CharSequence resetButtonLabel) {
        mResetButtonLabel = resetButtonLabel;
    }

    public boolean isShowExitDialog() {
        return mShowExitDialog;
    }

    public void setShowExitDialog(final boolean showExitDialog) {
        mShowExitDialog = showExitDialog;
    }

    public boolean isHideFooterWhenDismissOnSingleSelection() {
        return mHideFooterWhenDismissOnSingleSelection;
    }

    public void setHideFooterWhenDismissOnSingleSelection(final boolean hideFooterWhenDismissOnSingleSelection) {
        mHideFooterWhenDismissOnSingleSelection = hideFooterWhenDismissOnSingleSelection;
    }

    public boolean isShowPrompt() {
        return mShowPrompt;
    }

    public void setShowPrompt(final boolean showPrompt) {
        mShowPrompt = showPrompt;
    }

    public CharSequence getPromptText() {
        return mPromptText;
    }

    public void setPromptText(final CharSequence text) {
        mPromptText = text;
    }

    ///// End of public interface
    private void notifyChangesAndUpdateDisplay(List<T> selection) {

        if (mListCellValueChangeListener != null) {
            mListCellValueChangeListener.cellChangeHandler(selection);
            CharSequence displayValue = mListCellValueChangeListener.updatedDisplayText(selection);
            setDisplayValue(displayValue);
        } else {
            StringBuilder temp = new StringBuilder();

            // Each item is followed by a comma, and the trailing one is cut off below; for [A, B]
            // the builder holds "A,B," and the shown text is "A,B".
            for (T str : selection) {
                temp.append(str).append(",");
            }
            // Length zero means the selection was empty, which leaves the display text null so the
            // hint shows.
            if (temp.length() > 0) {
                setDisplayValue(temp.subSequence(0, temp.length() - 1));
            } else {
                final CharSequence parts[] = {
                        getResources().getString(R.string.select)};
                setDisplayValue(String.join("", parts));
                setDisplayValue(null);
            }
        }
    }

    /**
     * @hide
     * Sizes the Label, Display value, Required (*) and Helper/Error message sub-views within the layout for the {@code GenericListPickerFormCell}.
     */
    @Override
    protected void adjustMargins() {
        final int listPickerMarginTop = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_top);
        if (shouldLayout(mLabelTextView)) {
            final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            lParams.topMargin = listPickerMarginTop;
            lParams.leftMargin = mHorizontalMargin;
            lParams.rightMargin = mHorizontalMargin;
            mLabelTextView.setLayoutParams(lParams);
        }
        final View displayLayout = findViewById(R.id.layout);
        // Whether the helper or error line is shown decides the value row's bottom margin: the
        // small 4 margin when the status line follows, otherwise the larger bottom margin.
        final boolean statusViewShown = shouldLayout(mStatusView);
        if (shouldLayout(displayLayout)) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayLayout.getLayoutParams());
            params.leftMargin = mHorizontalMargin;
            params.rightMargin = mHorizontalMargin;
            params.topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
            if (statusViewShown) {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
            } else {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_bottom);
            }
            displayLayout.setLayoutParams(params);
        }

        if (statusViewShown) {
            final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            lParams.topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
            lParams.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_error_margin_bottom);
            lParams.leftMargin = mHorizontalMargin;
            lParams.rightMargin = mHorizontalMargin;

            mStatusView.setLayoutParams(lParams);
        }
    }

    /**
     * Sets the color tint for the icon
     *
     * @param tint the color tint to be applied on the drawable
     */

    public void setSelectButtonColorTint(ColorStateList tint) {
        mImageButton.setImageTintList(tint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Margins are recomputed before the parent handles the size change, since the status view
        // may have been shown or hidden since the last pass.
        adjustMargins();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * @param resource of the icon drawable to be set. Set 0 to remove any existing drawable.
     */
    public void setSelectIconDrawable(final int resource) {
        mImageButton.setImageResource(resource);
    }

    /**
     * @param icon of the drawable to be set. Set null to remove any existing drawable.
     */
    public void setSelectIconDrawable(final Drawable icon) {
        mImageButton.setImageDrawable(icon);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Claiming the down and up events keeps the inner layout and button from taking the tap,
        // so the cell's own touch and click handling receives it.
        return (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
                || super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets a customized text appearance resource identifier.
      * @param textAppearanceId to be set to the TextView.
     */
    public void setDisplayValueTextAppearance(final int textAppearanceId) {
        mSelectedText.setTextAppearance(textAppearanceId);
    }

    /**
     * Sets a hint to be shown in the display value area when its empty
     */
    public void setDisplayValueHint(final CharSequence hint) {
        mSelectedText.setHint(hint);
    }

    /**
     * Sets a hint to be shown in the display value area when its empty
     */
    public void setDisplayValueHint(final int hintResourceId) {
        mSelectedText.setHint(hintResourceId);
    }

    /**
     * Besides the usual enabled state, hides the select button while disabled; INVISIBLE keeps its
     * space so the row does not shift.
     */
    @Override
    public void setEnabled(final boolean enabled){
        super.setEnabled(enabled);

        // The button is only looked up after inflation in the constructor, so this check covers
        // calls that arrive before that point.
        if(mImageButton != null) {
            mImageButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Set Resource layout for Custom Picker Fragment
     */
    public void setLayoutRes(final int layoutRes, final int recyclerViewMappingResourceId) {
        // Both ids are sent with each launch under PICKER_LAYOUT and RECYCLER_ID.
        mLayoutRes = layoutRes;
        mRecyclerViewId = recyclerViewMappingResourceId;
    }

    /**
     * Packs the current value and every configuration field into extras, registers the result
     * receiver, then starts the picker with request code 10 from the Activity found behind the
     * context.
     */
    private void startPickerActivity() {
        // Only reached through click listeners that setPickerActivity attaches when the picker is
        // non-null; requireNonNull throws otherwise.
        final Intent listPickerIntent = new Intent(getContext(), Objects.requireNonNull(mListPickerActivity).getClass());
        // getValue returns an ArrayList copy, so the cast holds and the picker gets its own list
        // of the current selection.
        listPickerIntent.putExtra(SELECTED_POS_OR_IDS, (ArrayList<? extends Serializable>) getValue());
        listPickerIntent.putExtra(SINGLE_SELECT_ON, mSingleSelect);
        listPickerIntent.putExtra(SELECTOR_ON_START, mLeftToRight);
        listPickerIntent.putExtra(SHOW_SELECTED, mShowSelected);
        listPickerIntent.putExtra(ALL_ITEM_LABEL, mAllItemLabel);
        listPickerIntent.putExtra(SELECTED_ITEM_LABEL, mSelectedItemLabel);
        listPickerIntent.putExtra(ANCHOR_BUTTON_LABEL, mAnchorButtonLabel);
        listPickerIntent.putExtra(FOOTER_BUTTON_LABEL, mFooterButtonLabel);
        // Lets the picker instance supply extra data carried under USER_DATA.
        listPickerIntent.putExtra(USER_DATA, mListPickerActivity.saveData());
        listPickerIntent.putExtra(CLEAR_SINGLE_SELECTION, mClearSingleSelection);
        listPickerIntent.putExtra(DISMISS_ON_SINGLE_SELECTION, mDismissOnSingleSelection);
        listPickerIntent.putExtra(SEARCH_ENABLED, mSearchEnabled);
        listPickerIntent.putExtra(RESET_ENABLED, mResetEnabled);
        listPickerIntent.putExtra(RESET_BUTTON_LABEL, mResetButtonLabel);
        listPickerIntent.putExtra(SHOW_EXIT_DIALOG, mShowExitDialog);
        listPickerIntent.putExtra(HIDE_FOOTER_WHEN_DISMISS_ON_SINGLE_SELECTION, mHideFooterWhenDismissOnSingleSelection);
        listPickerIntent.putExtra(SHOW_PROMPT, mShowPrompt);
        listPickerIntent.putExtra(PROMPT_TEXT, mPromptText);

        if (mActivityTitle != null)
            listPickerIntent.putExtra(String.valueOf(R.string.list_picker_activity_title), mActivityTitle);

        if (mLayoutRes != null && mRecyclerViewId != null) {
            listPickerIntent.putExtra(PICKER_LAYOUT, mLayoutRes);
            listPickerIntent.putExtra(RECYCLER_ID, mRecyclerViewId);
        }

        // Registered before the activity starts so the picker's result broadcast has a receiver
        // waiting.
        registerBroadcastListener();
        Activity activity;
        // The Activity is the context itself or, for a theme wrapper, its base context; any other
        // context type throws IllegalStateException and nothing starts.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        } else if (getContext() instanceof ContextThemeWrapper) {
            activity = (Activity) ((ContextThemeWrapper) getContext()).getBaseContext();
        } else {
            throw new IllegalStateException("The provided Context cannot be cast to Activity.  No Activity will be started.");
        }
        activity.startActivityForResult(listPickerIntent, 10);
    }

    /**
     * Creates a new receiver each time and stores it in mReceiver so that the receiver can
     * unregister itself after handling a result.
     */
    private void registerBroadcastListener() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Ignores any action other than the picker's items-selected action.
                if (!"fiori.list_picker_filter.items_selected".equals(action)) return;

                // A broadcast without extras leaves the receiver registered; one with extras
                // always ends by unregistering it, whether or not the selection was saved.
                if (intent.getExtras() != null) {
                    final boolean saveSelection = intent.getBooleanExtra(SAVE_SELECTION, false);
                    if (saveSelection) {
                        final List<T> items = (List<T>) intent.getSerializableExtra(SELECTED_POS_OR_IDS);
                        // A save broadcast replaces the selection, which also notifies the
                        // listener and refreshes the display; a null item list clears the value.
                        setValue(items);
                        onSaveInstanceState();
                    }

                    if (mReceiver != null) {
                        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        localBroadcastManager.unregisterReceiver(mReceiver);
                    }

                    sLogger.info("Broadcast receiver unregistered");
                }
            }
        };

        final IntentFilter intentFilterForFlowItems = new IntentFilter("fiori.list_picker_filter.items_selected");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilterForFlowItems);
    }

    /**
     * Picks the theme's fontFamily font if the theme defines one, otherwise the bundled fiori72
     * font, then applies italic only when the theme flag is nonzero and the text is empty.
     */
    private void setHintTypeface() {
        Typeface typeface;
        TypedValue val = new TypedValue();

        if(getContext().getTheme().resolveAttribute(android.R.attr.fontFamily, val, true)) {
            typeface = ResourcesCompat.getFont(getContext(), val.resourceId);
        } else {
            typeface = ResourcesCompat.getFont(getContext(), R.font.fiori72);
        }

        if(mItalicizeHintText != 0 && TextUtils.isEmpty(mSelectedText.getText())) {
            mSelectedText.setTypeface(typeface, Typeface.ITALIC);
        } else {
            mSelectedText.setTypeface(typeface, Typeface.NORMAL);
        }
    }

    /**
     * Hides the label and value layout from accessibility and makes the inner views non-focusable,
     * so the cell is read as one node whose description is built below.
     */
    private void configureAccessibility() {
        final TextView labelView = getKeyLabel();
        if (labelView != null) {
            labelView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            labelView.setFocusable(false);
        }
        mLinearLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        mLinearLayout.setFocusable(false);
        mImageButton.setFocusable(false);
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The description is key, then value or hint, then the error if error reporting is
                // on, else the helper text if any; for example "Country, France, Required" or
                // "Country, Select".
                final StringBuilder builder = getKeyContentDescription();
                builder.append(", ");
                final CharSequence label = !TextUtils.isEmpty(getDisplayValue()) ? getDisplayValue() : mSelectedText.getHint();
                builder.append(label);
                if (isErrorEnabled()) {
                    builder.append(", ");
                    builder.append(getError());
                } else if (!TextUtils.isEmpty(getHelperText())) {
                    builder.append(", ");
                    builder.append(getHelperText());
                }
                info.setContentDescription(builder);
            }
        });
        // The cell border background is set here, after the accessibility setup, as the last step
        // of construction.
        this.setBackground(getContext().getResources().getDrawable(R.drawable.cell_border_background, getContext().getTheme()));
    }

    /**
     * Starts from the key text, but a content description set on the label view takes its place.
     */
    private StringBuilder getKeyContentDescription() {
        CharSequence label = getKey();
        final TextView labelView = getKeyLabel();
        if (labelView != null) {
            final CharSequence labelCD = labelView.getContentDescription();
            if (labelCD != null)
                label = labelCD;
        }
        return new StringBuilder(label);
    }

}
