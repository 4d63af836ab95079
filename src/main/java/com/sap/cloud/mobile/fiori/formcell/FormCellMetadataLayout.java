/*
 * A vertical linear layout that manages an optional label TextView placed first and a single
 * status TextView placed last, which shows either an error message or helper text. The constructor
 * reads styled attributes and turns on label, error and helper modes; those setters create their
 * views only when first needed. Error and helper messages both go through setStatusView, which
 * records the message, restyles the status view and refreshes drawable state. drawableStateChanged
 * then picks the label's appearance and color from error, focus and enabled state, and also tints
 * the required indicator. An optional orientation listener, which the setter forces off on
 * tablets, recomputes mHorizontalMargin and calls the adjustMargins hook.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.FioriOrientationListener;
import com.sap.cloud.mobile.fiori.common.Utility;

/**
 * A {@link RequiredIndicatorLinearLayout} that supports label and error text (optional).
 */
public class FormCellMetadataLayout extends RequiredIndicatorLinearLayout {

    /**
     * Created by setupLabelView, inserted at child index 0 and handed to the superclass through
     * setLabelView.
     */
    protected TextView mLabelTextView;
    /**
     * One view shared by error and helper text, created by setupErrorHelperView; replaceStatusView
     * keeps it as the last child.
     */
    protected TextView mStatusView;
    /**
     * Recorded by setStatusView only while helper mode is enabled; a call made while helper is
     * disabled does not store the text.
     */
    protected CharSequence mHelperText;
    /**
     * Recorded by setStatusView only while error mode is enabled.
     */
    protected CharSequence mErrorMessage;
    protected int mErrorTextAppearance;
    protected int mHelperTextAppearance;
    protected int mLabelTextAppearance;
    /**
     * Used by drawableStateChanged whenever the layout is not both focused and enabled;
     * setLabelTextAppearance overwrites it too.
     */
    protected int mLabelTextAppearanceUnFocused;
    /**
     * Set by setError while error mode is on, and cleared by any helper-text call or by disabling
     * error; the label shows error colors only if this is true and mErrorMessage is non-null.
     */
    protected boolean mIsInError;
    /**
     * When one of these color lists is null, the label keeps whatever color its text appearance
     * supplies.
     */
    private ColorStateList mLabelColorFocused;
    private ColorStateList mLabelColorUnFocused;
    private ColorStateList mLabelColorError;
    private boolean mLabelEnabled;
    private boolean mErrorEnabled;
    private boolean mHelperEnabled;
    /**
     * When true, drawableStateChanged leaves the label's appearance and colors untouched.
     */
    private boolean mOverrideKeyStyle = false;
    /**
     * When true, setStatusView changes the status text but not its text appearance.
     */
    private boolean mOverrideStatusStyle = false;
    protected boolean mShouldAttachOrientationListener;
    private FioriOrientationListener mOrientationListener;
    /**
     * Derived from the window width; recomputed by the orientation listener before adjustMargins
     * runs.
     */
    protected int mHorizontalMargin;
    protected boolean mIsTablet;

    public FormCellMetadataLayout(Context context) {
        this(context, null);
    }

    public FormCellMetadataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCellMetadataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The attributes read here are applied in order. Text appearances come before the enable
     * flags, so while a mode is still off they are only stored. Label appearances are set while
     * the label is disabled, which lets drawableStateChanged skip the not-yet-created label view.
     */
    public FormCellMetadataLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
        // Without this, a LinearLayout with no background would skip its own onDraw.
        setWillNotDraw(false);
        // With this set, a focused child puts state_focused into this layout's drawable state,
        // which drives the label's focused styling.
        setAddStatesFromChildren(true);
        // Both default-style arguments are 0 here, so the defStyleAttr and defStyleRes passed to
        // this constructor reach only the superclass.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FormCellMetadataLayout, 0, 0);
        setErrorTextAppearance(array.getResourceId(R.styleable.FormCellMetadataLayout_errorTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_Error));
        setLabelTextAppearance(array.getResourceId(R.styleable.FormCellMetadataLayout_labelTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        // Called after setLabelTextAppearance because that setter overwrites the unfocused
        // appearance as well.
        setLabelTextAppearanceUnFocused(array.getResourceId(R.styleable.FormCellMetadataLayout_labelTextAppearanceUnFocused,
                R.style.TextAppearance_Fiori_Formcell_FormCellKeyUnFocused));
        setHelperTextAppearance(array.getResourceId(R.styleable.FormCellMetadataLayout_helperTextTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_Helper));
        // Enabling error or helper creates the status view, so the helper and error text read
        // below have a view to go into.
        setErrorEnabled(array.getBoolean(R.styleable.FormCellMetadataLayout_errorEnabled, false));
        setHelperEnabled(array.getBoolean(R.styleable.FormCellMetadataLayout_helperEnabled, false));
        setLabelEnabled(array.getBoolean(R.styleable.FormCellMetadataLayout_labelEnabled, false));
        // These come after the views above exist, so the overridden setClickable and setFocusable
        // also reach the label and status views.
        setClickable(array.getBoolean(R.styleable.FormCellMetadataLayout_android_clickable, true));
        setFocusable(array.getBoolean(R.styleable.FormCellMetadataLayout_android_focusable, true));
        setEnabled(array.getBoolean(R.styleable.FormCellMetadataLayout_android_enabled, true));
        // Applied only when the matching mode was enabled above; otherwise setStatusView at most
        // clears the status text.
        String helperTextString = array.getString(R.styleable.FormCellMetadataLayout_helperText);
        if (helperTextString != null) {
            setHelperText(helperTextString);
        }
        String errorMessageString = array.getString(R.styleable.FormCellMetadataLayout_error);
        if (errorMessageString != null) {
            setError(errorMessageString);
        }
        // Both values must be computed before setShouldAttachOrientationListener runs, because the
        // setter reads mIsTablet.
        mHorizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);
        mIsTablet = Utility.isTablet(getContext());
        mShouldAttachOrientationListener = array.getBoolean(R.styleable.FormCellMetadataLayout_formCellShouldAttachOrientationListener,
                false);
        setShouldAttachOrientationListener(mShouldAttachOrientationListener);
        array.recycle();
    }


    protected CharSequence getError() {
        return mErrorMessage;
    }

    /**
     * Linear scan, used to look for state attributes in getDrawableState().
     */
    protected static boolean arrayContains(int[] array, int value) {
        for (int v : array)
            if (v == value)
                return true;
        return false;
    }

    /**
     * With error disabled but helper enabled, this clears the status text. With both disabled, it
     * does nothing.
     */
    protected void setError(CharSequence errorMessage) {
        setStatusView(errorMessage, true);
    }

    protected CharSequence getHelperText() {
        return mHelperText;
    }

    /**
     * Applied at once only in error mode, where mStatusView already exists; otherwise the value is
     * used at the next setError.
     */
    protected void setErrorTextAppearance(int errorTextAppearance) {
        mErrorTextAppearance = errorTextAppearance;
        if (mErrorEnabled) {
            mStatusView.setTextAppearance(mErrorTextAppearance);
        }
    }

    protected void setHelperTextAppearance(int helperTextAppearance) {
        mHelperTextAppearance = helperTextAppearance;
        // Applied at once only when helper is enabled and no error can be on display, that is,
        // error mode is off or no error message has been recorded.
        if (mHelperEnabled && (!mErrorEnabled || mErrorMessage == null)) {
            mStatusView.setTextAppearance(mHelperTextAppearance);
        }
    }

    /**
     * Treats a null view as GONE, so callers can test optional views without a null check.
     */
    int findVisibility(View view) {
        return view == null ? GONE : view.getVisibility();
    }

    /**
     * @return label text
     */
    @Override
    protected CharSequence getLabel() {
        return super.getLabel();
    }

    /**
     * Set label text
     * If label text is not required for subclasses, it will not set the label text.
     * @param label The label text
     */
    @Override
    protected void setLabel(CharSequence label) {
        // When the label is disabled the text is dropped, not kept for later; enabling the label
        // afterwards shows whatever text the view had before.
        if (mLabelEnabled) {
            super.setLabel(label);
        }
    }

    /**
     * Sets both the focused and unfocused appearances. To make them differ, call
     * setLabelTextAppearanceUnFocused afterwards, as the constructor does.
     */
    protected void setLabelTextAppearance(int labelTextAppearance) {
        mLabelTextAppearance = labelTextAppearance;
        mLabelTextAppearanceUnFocused = labelTextAppearance;
        drawableStateChanged();
    }

    /**
     * Changes only the focused appearance; drawableStateChanged reapplies the label styling at
     * once.
     */
    protected void setLabelTextAppearanceFocused(int labelTextAppearance) {
        mLabelTextAppearance = labelTextAppearance;
        drawableStateChanged();
    }

    /**
     * @return true if a label can be displayed, otherwise false
     */
    public boolean isLabelEnabled() {
        return mLabelEnabled;
    }

    /**
     * Setter to enable label
     *
     * @param labelEnabled boolean indicating whether label TextView is displayed
     */
    protected void setLabelEnabled(boolean labelEnabled) {
        // Enabling creates the view on first use, shows it and restyles it. Disabling only hides
        // it, so the view and its text survive a later re-enable.
        mLabelEnabled = labelEnabled;
        if (mLabelEnabled) {
            if (mLabelTextView == null) {
                setupLabelView();
            }
            mLabelTextView.setVisibility(VISIBLE);
            drawableStateChanged();
        } else {
            if (mLabelTextView != null) {
                mLabelTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * @return true if an error message can be displayed, otherwise false
     */
    public boolean isErrorEnabled() {
        return mErrorEnabled;
    }

    int findStatusViewVisibility() {
        return mStatusView == null ? GONE : mStatusView.getVisibility();
    }

    /**
     * Sets helper text.
     *
     * @param helperText charSequence for helper text
     */
    protected void setHelperText(CharSequence helperText) {
        setStatusView(helperText, false);
    }

    /**
     * @return true if a helper message can be displayed, otherwise false
     */
    public boolean isHelperEnabled() {
        return mHelperEnabled;
    }

    /**
     * Setter to enable error
     *
     * @param enabled boolean indicating whether error views are displayed
     */
    protected void setErrorEnabled(boolean enabled) {
        // Disabling error falls back to helper mode by showing mHelperText again in helper style,
        // or hides the status view if helper is also off. Enabling error makes the status view
        // visible but does not show the stored error message again.
        mErrorEnabled = enabled;
        if (!enabled)
            mIsInError = false;
        if (mErrorEnabled) {
            setupErrorHelperView();
        } else if (mHelperEnabled) {
            setHelperText(mHelperText);
        } else if (mStatusView != null) {
            mStatusView.setVisibility(GONE);
        }
        drawableStateChanged();
    }

    /**
     * This mirrors setErrorEnabled. Disabling helper while error is on shows mErrorMessage again
     * through setError, which sets mIsInError even when that message is null.
     */
    protected void setHelperEnabled(boolean enabled) {
        mHelperEnabled = enabled;
        if (mHelperEnabled) {
            setupErrorHelperView();
        } else if (mErrorEnabled) {
            setError(mErrorMessage);
        } else if (mStatusView != null) {
            mStatusView.setVisibility(GONE);
        }
        drawableStateChanged();
    }

    @Override
    protected boolean isRequired() {
        return super.isRequired();
    }

    @Override
    protected void setIsRequired(boolean isRequired) {
        super.setIsRequired(isRequired);
    }

    /**
     * Gives the child this layout's own LayoutParams when it has any, else MATCH_PARENT by
     * WRAP_CONTENT; callers then build their own LayoutParams from the result.
     */
    protected TextView generateTextView() {
        TextView textView = new TextView(getContext());
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        textView.setLayoutParams(layoutParams == null ? getDefaultLayoutParams() : layoutParams);
        return textView;
    }

    /**
     * Creates new error/helper view only if not already created. It always ensures that
     * mStatusView.setVisibility is VISIBLE.
     *
     * @return true if view is not yet created before.
     */
    protected boolean setupErrorHelperView() {
        boolean isViewCreation = false;
        if (mStatusView == null) {
            boolean success = true;
            mStatusView = generateTextView();
            LayoutParams params = new LayoutParams(mStatusView.getLayoutParams());
            // The top margin separates the status text from the child above it.
            params.topMargin = (int)getResources().getDimension(R.dimen.formcell_error_top_margin);
            mStatusView.setLayoutParams(params);
            mStatusView.setId(R.id.formcellError);
            mStatusView.setMinHeight((int)getResources().getDimension(R.dimen.formcell_error_height));
            // This caption style is only the starting look; setError or setHelperText applies the
            // error or helper appearance later.
            mStatusView.setTextAppearance(R.style.TextAppearance_Fiori_Caption);
            // setLineHeight exists only from API 28. On older versions the line height is emulated
            // with extra spacing from Utility.getSpacingAdd and a multiplier of 1.0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mStatusView.setLineHeight((int) getResources().getDimension(R.dimen.caption_line_height));
            } else {
                mStatusView.setLineSpacing(Utility.getSpacingAdd(mStatusView.getPaint(),
                        (int) getResources().getDimension(R.dimen.caption_line_height)), 1.0f);
            }
            mStatusView.setLetterSpacing(Utility.getFloat(getResources(), R.string.body2_letter_spacing));
            mStatusView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            // An index of -1 appends the view. The overridden addView then calls
            // replaceStatusView, which finds it already last.
            addView(mStatusView, -1);
            isViewCreation = success;
        }

        // These run on every call, so enabling a mode again shows a view that was hidden. The
        // status view is made non-clickable each time.
        mStatusView.setVisibility(VISIBLE);
        mStatusView.setGravity(Gravity.BOTTOM);
        mStatusView.setClickable(false);
        return isViewCreation;
    }

    /**
     * Creates new label view only if not already created. It always ensures that
     * mLabelTextView.setVisibility is VISIBLE.
     *
     * @return true if view is not yet created before.
     */
    protected boolean setupLabelView() {
        boolean isViewCreation = false;
        if (mLabelTextView == null) {
            mLabelTextView = generateTextView();
            LayoutParams params = new LayoutParams(mLabelTextView.getLayoutParams());
            // Visibility is left to setLabelEnabled; this method only builds and inserts the view.
            mLabelTextView.setMinHeight((int)getResources().getDimension(R.dimen.formcell_error_height));
            mLabelTextView.setLayoutParams(params);
            mLabelTextView.setGravity(Gravity.BOTTOM);
            mLabelTextView.setId(R.id.formcellLabel);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getContext().getTheme();
            int line_height;
            // A theme attribute takes precedence over the library dimension, and
            // complexToDimensionPixelSize converts it to pixels for this display.
            if (theme.resolveAttribute(R.attr.sap_fiori_formcell_key_lineheight, typedValue, true)) {
                line_height = TypedValue.complexToDimensionPixelSize(typedValue.data, getContext().getResources().getDisplayMetrics());
            } else {
                line_height = (int) getResources().getDimension(R.dimen.key_value_cell_key_line_height);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mLabelTextView.setLineHeight(line_height);
            } else {
                mLabelTextView.setLineSpacing(Utility.getSpacingAdd(mLabelTextView.getPaint(), line_height), 1.0f);
            }


            float spacing;
            // The same TypedValue is reused. Without a theme value the spacing falls back to 0.028
            // em.
            if (theme.resolveAttribute(R.attr.sap_fiori_formcell_key_letterspacing, typedValue, true)) {
                spacing = typedValue.getFloat();
            } else {
                spacing = 0.028f;
            }
            mLabelTextView.setLetterSpacing(spacing);
            // The view starts with the focused appearance; drawableStateChanged switches it to
            // match the real state.
            mLabelTextView.setTextAppearance(mLabelTextAppearance);
            mLabelTextView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            // Index 0 keeps the label above every other child.
            addView(mLabelTextView, 0);
            super.setLabelView(mLabelTextView);
            isViewCreation = true;
        }

        return isViewCreation;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        replaceStatusView();
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // isError and isHelper record which message is on display by comparing its string with the
        // status text. If both messages are equal, both flags are true.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putBoolean("labelEnabled", mLabelEnabled);
        bundle.putBoolean("helperEnabled", mHelperEnabled);
        bundle.putBoolean("errorEnabled", mErrorEnabled);
        bundle.putCharSequence("helperText", mHelperText);
        bundle.putCharSequence("errorText", mErrorMessage);
        if (mLabelTextView != null) {
            bundle.putCharSequence("labelText", mLabelTextView.getText());
        }
        if (mStatusView != null) {
            bundle.putBoolean("isError", mErrorMessage != null &&
                    mErrorMessage.toString().equals(mStatusView.getText().toString()));
        }
        if (mStatusView != null) {
            bundle.putBoolean("isHelper", mHelperText != null &&
                    mHelperText.toString().equals(mStatusView.getText().toString()));
        }
        bundle.putBoolean("isRequired", super.isRequired());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Flags are restored first so the views exist, then the texts. setHelperText runs last and
        // would leave helper text showing, so the saved flag re-shows the error when it was
        // displayed. Missing keys read as false or null; for example, no saved label text means
        // setLabel(null).
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            setLabelEnabled(bundle.getBoolean("labelEnabled"));
            setHelperEnabled(bundle.getBoolean("helperEnabled"));
            setErrorEnabled(bundle.getBoolean("errorEnabled"));
            setLabel(bundle.getCharSequence("labelText"));
            setError(bundle.getCharSequence("errorText"));
            setHelperText(bundle.getCharSequence("helperText"));
            // Error takes precedence when both flags are true. If neither is set, the status view
            // keeps whatever the helper call above left.
            if (bundle.getBoolean("isError")) {
                setError(mErrorMessage);
            } else if (bundle.getBoolean("isHelper")) {
                setHelperText(mHelperText);
            }
            setIsRequired(bundle.getBoolean("isRequired"));

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Compares with the last child only; an absent status view means there is nothing to move.
     */
    protected void replaceStatusView() {
        if (mStatusView != null) {
            View lastView = getChildAt(getChildCount() - 1);
            if (lastView != mStatusView) {
                removeView(mStatusView);
                addView(mStatusView);
            }
        }
    }

    /**
     * A view counts for layout only if it exists and is not GONE; INVISIBLE still counts.
     */
    protected boolean shouldLayout(View view) {
        return view != null && view.getVisibility() != GONE;
    }

    /**
     * Color setters only store the list; it takes effect at the next drawableStateChanged.
     */
    protected void setLabelTextColorFocused(ColorStateList colorStateList) {
        mLabelColorFocused = colorStateList;
    }

    protected void setLabelTextColorUnFocused(ColorStateList colorStateList) {
        mLabelColorUnFocused = colorStateList;
    }

    protected void setLabelTextColorError(ColorStateList colorStateList) {
        mLabelColorError = colorStateList;
    }

    /**
     * Unlike the other label appearance setters, this does not refresh the label at once.
     */
    public void setLabelTextAppearanceUnFocused(int labelTextAppearance) {
        mLabelTextAppearanceUnFocused = labelTextAppearance;
    }

    @Override
    protected void drawableStateChanged() {
        // Precedence is error, then focused and enabled, then everything else. The error branch
        // copies the status view's colors and keeps the current text appearance. In each branch a
        // non-null color list also tints the required indicator with its default color when the
        // field is required. The superclass is always notified, even when label styling is
        // skipped.
        if (mLabelEnabled && mOverrideKeyStyle == false) {
            if (mIsInError && mErrorMessage != null) {
                mLabelTextView.setTextColor(mStatusView.getTextColors());
                if (mLabelColorError != null) {
                    mLabelTextView.setTextColor(mLabelColorError);
                    if (isRequired()) {
                        setRequiredIndicatorColor(mLabelColorError.getDefaultColor());
                    }
                }
            } else if (arrayContains(getDrawableState(), android.R.attr.state_focused)
                    &&  arrayContains(getDrawableState(), android.R.attr.state_enabled)) {
                mLabelTextView.setTextAppearance(mLabelTextAppearance);
                if (mLabelColorFocused != null) {
                    mLabelTextView.setTextColor(mLabelColorFocused);
                    if (isRequired()) {
                        setRequiredIndicatorColor(mLabelColorFocused.getDefaultColor());
                    }
                }
            } else {
                mLabelTextView.setTextAppearance(mLabelTextAppearanceUnFocused);
                if (mLabelColorUnFocused != null) {
                    mLabelTextView.setTextColor(mLabelColorUnFocused);
                    if (isRequired()) {
                        setRequiredIndicatorColor(mLabelColorUnFocused.getDefaultColor());
                    }
                }
            }
        }
        super.drawableStateChanged();
    }

    private void setStatusView(CharSequence message, boolean isError) {
        // In error mode mStatusView is non-null, because setErrorEnabled(true) created it; the
        // same holds for helper mode.
        if (isError) {
            if (mErrorEnabled) {
                mErrorMessage = message;
                mIsInError = true;
                if (mOverrideStatusStyle == false) {
                    mStatusView.setTextAppearance(mErrorTextAppearance);
                }
                mStatusView.setText(message);
            } else if (mHelperEnabled) {
                mStatusView.setText(null);
            }
        } else {
            // Any helper call clears the error flag, even with helper disabled. For example, with
            // both modes on, setError("x") shows x in error style, and a later setHelperText("h")
            // shows h and moves the label out of error colors.
            mIsInError = false;
            if (mHelperEnabled) {
                mHelperText = message;
                if (mOverrideStatusStyle == false) {
                    mStatusView.setTextAppearance(mHelperTextAppearance);
                }
                mStatusView.setText(message);
            } else if (mErrorEnabled) {
                mStatusView.setText(null);
            }
        }
        drawableStateChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled state is shown by dimming the whole layout, children included, to half opacity;
        // the children's own enabled state is left unchanged.
        setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Recurses into nested groups and sets enabled only on the non-group leaf views.
     */
    private void setEnabled(boolean enabled, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setEnabled(enabled, viewGroup.getChildAt(i));
            }
            return;
        }
        view.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Applies only to children present now; children added later keep their own setting. The
        // same holds for setClickable below.
        super.setFocusable(focusable);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setFocusable(focusable);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setClickable(clickable);
        }
    }

    public void setOverrideKeyStyle(boolean override) {
        mOverrideKeyStyle = override;
    }

    public void setOverrideStatusStyle(boolean override) {
        mOverrideStatusStyle = override;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach because detaching disables the listener;
        // setOrientationListener reuses an existing instance.
        if (mShouldAttachOrientationListener) {
            setOrientationListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is disabled but kept, so the next attach can enable it again.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Called from the orientation listener after mHorizontalMargin is recomputed, so overrides can
     * read the new value.
     */
    protected void adjustMargins() {
        // empty function. Subclasses should implement this to adjust margins when
        // orientation changes
    }

    public void setShouldAttachOrientationListener(boolean enabled) {
        // On tablets the listener is always off, whatever value is passed.
        mShouldAttachOrientationListener = mIsTablet ? false : enabled;
        setOrientationListener();
    }

    /**
     * The listener is created once and enabled only if the device can detect orientation. Turning
     * the option off disables the listener and drops it, so a later enable builds a new one.
     */
    private void setOrientationListener() {
        if (mShouldAttachOrientationListener) {
            if (mOrientationListener == null) {
                mOrientationListener = new FioriOrientationListener(getContext()) {
                    @Override
                    public void changeOrientation(int orientation) {
                        // Recompute the horizontal margin for the new window width
                        mHorizontalMargin = Utility.getHorizontalMarginBasedOnWindowWidthSize(
                                FormCellMetadataLayout.this.getContext());
                        adjustMargins();
                    }
                };

            }

            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        } else {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            mOrientationListener = null;
        }
    }
}
