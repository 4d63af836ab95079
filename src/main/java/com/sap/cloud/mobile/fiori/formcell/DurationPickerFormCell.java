/*
 * Shows an hours-and-minutes duration as text in a form cell, with an optional clock icon, and
 * lets the user change it through a dialog whose TimePicker minute column moves in fixed steps.
 * The constructor builds a row of two TextViews, left for the text and right for the icon, and
 * adds it to the cell. It then reads the styled attributes and finishes by calling setValue, which
 * redraws the row. Tapping the row, or calling performClick, builds a new dialog. Its OK button
 * writes the picked hour and the scaled minute back through setValue. setValue changes the one
 * held Duration in place and notifies the listener only when the hour or minute differs; the state
 * round-trips through a Bundle on save and restore.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DurationPickerFormCell is a FormCell used to capture a duration display.
 */
public class DurationPickerFormCell extends FormCellMetadataLayout
        implements FormCell<Duration>, SupportsKey, InlineValidation {
    /**
     * The single Duration the cell edits. setValue changes it in place and getValue returns this
     * same instance, while listeners receive new Duration objects built from it.
     */
    private Duration mDuration;
    /**
     * Step in minutes for the dialog's minute column. A picker minute index times this value gives
     * real minutes; setMinuteInterval keeps it within 1..30.
     */
    private int mMinuteInterval = 5;
    /**
     * Read only by setDisplayValue to decide whether the right view shows the clock icon.
     */
    private boolean mEnableIcon = false;

    private boolean mIs24HourEnabled;
    private final TextView mLeftDisplayValue;
    private CellValueChangeListener<Duration> mCellValueChangeListener;
    /**
     * Null until the first tap and set back to null after OK. After Cancel it keeps the dismissed
     * dialog, which the isShowing checks still allow to be replaced.
     */
    private Dialog mTimePickerDialog;

    private LinearLayout mDisplayLayout;
    private CharSequence mDialogTitle;

    private TextView mRightDisplayValue;

    /**
     * Tinted once in the constructor and shared by every icon span; formatAsTimeIconOnly resets
     * its bounds each time.
     */
    Drawable timeDrawable = null;

    public DurationPickerFormCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DurationPickerFormCell(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DurationPickerFormCell(Context context) {
        this(context, null);
    }

    public DurationPickerFormCell(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Fallback colour used when the theme does not resolve the tint attribute.
        int primaryColor = context.getResources().getColor(R.color.sap_ui_link, context.getTheme());
        timeDrawable = context.getResources().getDrawable(R.drawable.ic_sap_icon_fob_watch, context.getTheme());
        // SRC_ATOP recolours the icon's opaque pixels with the themed colour and keeps its shape.
        timeDrawable.setColorFilter(MaterialColors.getColor(context, R.attr.sap_fiori_color_t4, primaryColor), PorterDuff.Mode.SRC_ATOP);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);

        mDisplayLayout = new LinearLayout(context);
        mDisplayLayout.setLayoutParams(layoutParams);
        mLeftDisplayValue = new TextView(getContext());
        mLeftDisplayValue.setEllipsize(TextUtils.TruncateAt.END);

        // Created before reading attributes, because the hour and minute setters and
        // setDurationTextFormat below write into it.
        mDuration = new Duration(0, 0);

        mDisplayLayout.setGravity(Gravity.CENTER_VERTICAL);
        mDisplayLayout.setFocusable(true);

        mLeftDisplayValue.setMinimumHeight((int) getResources().getDimension(R.dimen.formcell_value_height_std));
        mLeftDisplayValue.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        mLeftDisplayValue.setId(View.generateViewId());

        mRightDisplayValue = new TextView(mDisplayLayout.getContext());
        mRightDisplayValue.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Left margin that separates the icon from the duration text.
        int val = (int) context.getResources().getDimension(R.dimen.date_time_picker_value_left_margin);
        layoutParamsImage.leftMargin = val;
        layoutParamsImage.rightMargin = 0;
        mRightDisplayValue.setLayoutParams(layoutParamsImage);

        mDisplayLayout.setGravity(Gravity.CENTER_VERTICAL);

        mDisplayLayout.addView(mLeftDisplayValue);
        mDisplayLayout.addView(mRightDisplayValue);

        // With the label enabled the row goes at index 1, after the first child; otherwise it
        // becomes the first child.
        addView(mDisplayLayout, isLabelEnabled() ? 1 : 0);

        // Click on the Cell and not directly on the field holder
        mDisplayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second dialog while one is open. Each accepted tap builds a fresh
                // dialog through getTimePickerDialog.
                if (mTimePickerDialog == null || !mTimePickerDialog.isShowing()) {
                    getTimePickerDialog().show();
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DurationPickerFormCell, 0, 0);

        // The finally block recycles the TypedArray even if a setter throws, for example
        // setMinuteInterval with an out-of-range attribute.
        try {
            setEditable(a.getBoolean(R.styleable.DurationPickerFormCell_isEditable, true));
            setKeyEnabled(a.getBoolean(R.styleable.DurationPickerFormCell_keyEnabled, true));
            setKey(a.getString(R.styleable.DurationPickerFormCell_key));
            setDisplayValue(a.getString(R.styleable.DurationPickerFormCell_displayValue));
            setDialogTitle(a.getString(R.styleable.DurationPickerFormCell_dialogTitle));
            setKeyTextAppearance(a.getResourceId(R.styleable.DurationPickerFormCell_keyTextAppearance,
                    R.style.TextAppearance_Fiori_Formcell_FormCellKey));
            setValueTextAppearance(a.getResourceId(R.styleable.DurationPickerFormCell_valueTextAppearance,
                    R.style.TextAppearance_Fiori_Body1));
            // set value text color
            setValueTextColor(a.getColor(R.styleable.DurationPickerFormCell_android_textColor,
                    MaterialColors.getColor(this, R.attr.sap_fiori_color_t1,
                    getResources().getColor(R.color.sap_ui_link, context.getTheme()))));
            // set hour, minute
            mDuration.setHour(a.getInteger(R.styleable.DurationPickerFormCell_hour, 0));
            // Writes hour and minute directly, with no display refresh and no notification.
            // setValue at the end repeats the same values, so hasChanged there is false and only
            // the text is redrawn.
            mDuration.setMinute(a.getInteger(R.styleable.DurationPickerFormCell_minute, 0));
            // Throws IllegalArgumentException if the XML value is outside 1..30.
            setMinuteInterval(a.getInteger(R.styleable.DurationPickerFormCell_minuteInterval, 5));
            set24HourView(a.getBoolean(R.styleable.DurationPickerFormCell_is24Hour, true));

            if (a.hasValue(R.styleable.DurationPickerFormCell_label)) {
                CharSequence cs = a.getString(R.styleable.DurationPickerFormCell_label);
                if (cs == null)
                    cs = mDuration.toString();
                setDisplayValue(cs);
            }

            final String defaultFormat = getResources().getString(R.string.duration_picker_form_cell_duration_text_format);
            String finalFormat = null;
            // A format resource id takes precedence over a literal format string. If neither is
            // present, or the string attribute resolves to null, the default resource format is
            // used.
            if (a.hasValue(R.styleable.DurationPickerFormCell_durationTextFormatResource)) {
                final int format = a.getResourceId(R.styleable.DurationPickerFormCell_durationTextFormatResource,
                        R.string.duration_picker_form_cell_duration_text_format);
                finalFormat = getResources().getString(format);
            } else if (a.hasValue(R.styleable.DurationPickerFormCell_durationTextFormat)) {
                final String format = a.getString(R.styleable.DurationPickerFormCell_durationTextFormat);
                finalFormat = format;
            }
            if (finalFormat == null) {
                finalFormat = defaultFormat;
            }
            // If the attribute is absent the icon defaults to on; if it is present, its boolean
            // value is used.
            final boolean icon = a.hasValue(R.styleable.DurationPickerFormCell_timerIconEnabled) ?
                    a.getBoolean(R.styleable.DurationPickerFormCell_timerIconEnabled, false) :true;
            // The two-argument form first hides the icon while it redraws, then stores the flag.
            // The icon only appears on the next setDisplayValue, which the setValue call below
            // triggers.
            setDurationTextFormat(finalFormat, icon);
            // Both this call and setEditable call setEnabled, so android:enabled, applied later,
            // decides the final state.
            setEnabled(a.getBoolean(R.styleable.DurationPickerFormCell_android_enabled, true));
            setValue(a.getInteger(R.styleable.DurationPickerFormCell_hour, 0),
                        a.getInteger(R.styleable.DurationPickerFormCell_minute, 0));
            setIsRequired(a.getBoolean(R.styleable.DurationPickerFormCell_isRequired, false));

        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }
        adjustMargins();
        // Keeps focus off the cell itself and on the clickable row.
        setFocusable(false);
        mDisplayLayout.setFocusable(true);
    }

    /**
     * Sets duration text format using params, will also disable timer icon
     * @param format duration text format which will be used for displaying the duration
     */
    public void setDurationTextFormat(String format) {
        mDuration.setDurationTextFormat(format);
        // Redraws from mDuration.toString() using the icon flag as it stood before this call; the
        // reset on the next line only affects later redraws.
        setDisplayValue(mDuration.toString());
        mEnableIcon = false;
    }

    /**
     * Sets duration text format using params
     * @param format duration text format which will be used for displaying the duration
     * @param enableIcon whether enables displaying timer icon
     */
    public void setDurationTextFormat(String format, boolean enableIcon) {
        // The one-argument form sets mEnableIcon to false first; this line then overrides it.
        setDurationTextFormat(format);
        mEnableIcon = enableIcon;
    }


    /**
     * Looks up the platform TimePicker's internal minute NumberPicker by the system id name
     * "minute" and makes its value an index rather than a minute. With an interval of 5 the range
     * is 0..11, labelled 00, 05, ..., 55.
     */
    private void setTimeInterval(TimePicker timePicker) {
        int interval = mMinuteInterval;
        NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(Resources.getSystem().
                    getIdentifier("minute", "id", "android"));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(60/interval -1);
        List<String> displayedValues = new ArrayList<>();
        for(int i= 0; i< 60; i+=interval) {
            // Two-digit labels formatted in the default locale.
            displayedValues.add(String.format(Locale.getDefault(),"%02d", i));
        }
        minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
    }

    /**
     * Set minute interval to minute PickerView
     * minuteInterval must be evenly divided into 60. Default is 5.
     * minimum is 1, maximum is 30.
     * @param minuteInterval minute interval to minute PickerView
     */
    public void setMinuteInterval(int minuteInterval){
        // Only the 1..30 range is checked here.
        if (minuteInterval < 1 || minuteInterval > 30) {
            throw new IllegalArgumentException("minuteInterval must be evenly divided into 60. Default is 5. minimum is 1, maximum is 30.");
        }
        mMinuteInterval = minuteInterval;
    }

    private Dialog getTimePickerDialog() {
        // Replaces any earlier dialog; the current field values are read anew on every build.
        mTimePickerDialog = new Dialog(getContext());
        mTimePickerDialog.setContentView(R.layout.duration_picker_dialog);
        // Touching outside does not close the dialog, so it closes only through its buttons.
        mTimePickerDialog.setCanceledOnTouchOutside(false);
        // Replaces the default window background with a transparent one, leaving only the content
        // layout visible.
        mTimePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tvTitle = mTimePickerDialog.findViewById(R.id.title);
        tvTitle.setTextAppearance(R.style.TextAppearance_Fiori_H6);
        tvTitle.setText(mDialogTitle);
        final TimePicker timePicker = mTimePickerDialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(mIs24HourEnabled);
        setTimeInterval(timePicker);
        timePicker.setHour(mDuration.getHour());
        // Converts stored minutes to an index with integer division. With interval 5, 25 minutes
        // gives index 5, and 27 minutes also gives 5, so it shows as 25.
        timePicker.setMinute(mDuration.getMinute() / mMinuteInterval);

        Button okButton = mTimePickerDialog.findViewById(R.id.okButton);
        Button cancelButton = mTimePickerDialog.findViewById(R.id.cancelButton);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePickerDialog.dismiss();
                // Turns the index back into minutes: index 5 with interval 5 gives 25. The new
                // Duration keeps the current text format, and setValue notifies the listener only
                // if something changed.
                setValue(new Duration(timePicker.getHour(),
                        timePicker.getMinute() * mMinuteInterval % 60, mDuration.getDurationTextFormat()));
                // Cleared after OK so the next tap builds a fresh dialog.
                mTimePickerDialog = null;
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePickerDialog.dismiss();
            }
        });
        return mTimePickerDialog;
    }

    public void setKeyEnabled(boolean keyEnabled) {
        setLabelEnabled(keyEnabled);
        // The label never takes focus, so keyboard focus goes to the value row.
        mLabelTextView.setFocusable(false);
    }

    @Override
    public Duration getValue() {
        // Returns the live instance, so changes made by the caller alter the cell's state without
        // redrawing or notifying.
        return mDuration;
    }

    @Override
    public void setValue(Duration value) {
        boolean hasChanged = false;
        // Only hour and minute are compared. A value with a different text format alone counts as
        // unchanged.
        if(value.getHour() != mDuration.getHour() || value.getMinute() != mDuration.getMinute())
            hasChanged = true;
        mDuration.setHour(value.getHour());
        mDuration.setMinute(value.getMinute());
        // The text comes from the argument's toString, but mDuration keeps its own format because
        // only hour and minute are copied.
        setDisplayValue(value.toString());
        if(hasChanged)
            notifyListeners();
    }

    /**
     * Sets the duration from hour and minute, notifying the listener if it changed.
     * @param hour Hour part of Duration
     * @param minute Minute part of Duration
     */
    public void setValue(int hour, int minute) {
        boolean hasChanged = false;
        // No range checks; hour and minute are stored as given.
        if(hour != mDuration.getHour() || minute != mDuration.getMinute())
            hasChanged = true;

        mDuration.setHour(hour);
        mDuration.setMinute(minute);
        setDisplayValue(mDuration.toString());
        if(hasChanged)
            notifyListeners();
    }

    private void notifyListeners() {
        if (mCellValueChangeListener != null) {
            // Sends a new Duration, so the listener's copy is separate from mDuration.
            mCellValueChangeListener.cellChanged(new Duration(mDuration.getHour(), mDuration.getMinute(), mDuration.getDurationTextFormat()));
        }
    }

    /**
     * Sets text only and leaves mDuration unchanged, so getDisplayValue and getValue can disagree
     * after a direct call.
     */
    public void setDisplayValue(CharSequence displayValue) {
        mLeftDisplayValue.setText(displayValue);
        if (mEnableIcon) {
            mRightDisplayValue.setVisibility(View.VISIBLE);
            mRightDisplayValue.setText(formatAsTimeIconOnly());
        } else {
            mRightDisplayValue.setVisibility(View.GONE);
        }
    }

    private SpannableString formatAsTimeIconOnly() {
        // Icon is 18dp square. A single space carries the ImageSpan, which draws the drawable in
        // place of that character, centred on the text line.
        final int iconSize = Utility.dpToPx(18);
        timeDrawable.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(timeDrawable, ImageSpan.ALIGN_CENTER);
        SpannableString ssb = new SpannableString(" ");
        ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * @return The string that is currently displayed as the duration
     */
    public CharSequence getDisplayValue() {
        return mLeftDisplayValue.getText();
    }

    @Override
    public CellValueChangeListener<Duration> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    @Override
    public void setCellValueChangeListener(CellValueChangeListener<Duration> cellValueChangeListener) {
        mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // Cell type reported as the ordinal of DURATION_PICKER.
        return WidgetType.DURATION_PICKER.ordinal();
    }

    /**
     * Set 24 hour time format to Picker dialog
     * @param is24HourView if true set to 24-hour time format
     */
    public void set24HourView(boolean is24HourView) {
        // Stored only; it is applied to the picker the next time the dialog is built.
        mIs24HourEnabled = is24HourView;
    }

    /**
     * This method calls isEnabled from the superclass ViewGroup.
     *
     * @return Boolean for editable state of cell.
     */
    @Override
    public boolean isEditable() {
        // Editable and enabled are the same state.
        return isEnabled();
    }

    /**
     * This method calls setEnabled from the superclass ViewGroup.
     *
     * @param editable Sets cell to be editable or not editable.
     */
    @Override
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    @Override
    public CharSequence getKey() {
        // The key is the label text.
        return getLabel();
    }

    /**
     * Set the text used for the value key.
     * @param key The string for the value key.
     */
    @Override
    public void setKey(CharSequence key) {
        setLabel(key);
    }

    /**
     * Set the text appearance of the value key.
     * @param style The style used by the text appearance of the value key.
     */
    @Override
    public void setKeyTextAppearance(int style) {
        setLabelTextAppearance(style);
    }

    /**
     * Passing the same colours for both states keeps the key colour unchanged when focus moves.
     */
    public void setKeyTextColor(ColorStateList colors) {
        setLabelTextColorUnFocused(colors);
        setLabelTextColorFocused(colors);
    }

    public CharSequence getDialogTitle() {
        return mDialogTitle;
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        // Read when the dialog is built, so a change shows on the next open.
        mDialogTitle = dialogTitle;
    }

    public void setValueTextAppearance(int resid) {
        mLeftDisplayValue.setTextAppearance(resid);
        // Both views get the style; the right view's text is only the icon span, so the style
        // mainly affects its line height.
        mRightDisplayValue.setTextAppearance(resid);
    }
    /**
     * get textView of left displayValue
     */
    public TextView getLeftDisplayValue() {
        return mLeftDisplayValue;
    }
    /**
     * get textView of right displayValue
     */
    public TextView getRightDisplayValue() {
        return mRightDisplayValue;
    }
    public void setValueTextColor(int color) {
        mLeftDisplayValue.setTextColor(color);
        mRightDisplayValue.setTextColor(color);
    }

    public void setValueTextColor(ColorStateList colors) {
        mLeftDisplayValue.setTextColor(colors);
        mRightDisplayValue.setTextColor(colors);
    }
    /**
     * Set the hour part of Duration
     * @param hour Hour part of Duration
     */
    public void setHour(int hour) {
        // Goes through setValue, so the listener fires only if the hour actually changes.
        setValue(new Duration(hour, mDuration.getMinute(), mDuration.getDurationTextFormat()));
    }
    /**
     * Set the minute part of Duration
     * @param minute Minute part of Duration
     */
    public void setMinute(int minute) {
        setValue(new Duration(mDuration.getHour(), minute, mDuration.getDurationTextFormat()));
    }

    public void setMaxLines(int maxlines) {
        // Applies only to the left duration text; the icon view is unaffected.
        mLeftDisplayValue.setMaxLines(maxlines);
    }

    public void setMinLines(int minlines) {
        mLeftDisplayValue.setMinLines(minlines);
    }

    @Override
    public boolean performClick() {
        // Opens the dialog as a tap would, then calls super so click listeners and accessibility
        // events still run.
        if (mTimePickerDialog == null || !mTimePickerDialog.isShowing()) {
            getTimePickerDialog().show();
        }
        return super.performClick();
    }

    /**
     * @return Text view of the key, or null if the key is disabled.
     */
    public TextView getKeyView() {
        // Null when the label is disabled.
        return isLabelEnabled() ? mLabelTextView : null;
    }

    /**
     * @return Text view of the displayed duration value.
     */
    public TextView getValueView() {
        return mLeftDisplayValue;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // When focus is lost, the listener receives a new Duration built from the current value.
        if (!gainFocus) {
            // focus lost
            if (mCellValueChangeListener != null) {
                mCellValueChangeListener.focusChanged(new Duration(mDuration.getHour(), mDuration.getMinute(), mDuration.getDurationTextFormat()));
            }
        }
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
    public void setErrorTextAppearance(int textAppearance) {
        super.setErrorTextAppearance(textAppearance);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Margins depend on whether the status view is laid out, so they are recalculated only
        // when toggling the error changes its visibility.
        int oldVisibility = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        int newVisibility = findVisibility(mStatusView);
        if(oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    @Override
    public void setHelperEnabled(boolean enabled) {
        // Same check as setErrorEnabled, because helper and error text share mStatusView.
        int oldVisibility = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        int newVisibility = findVisibility(mStatusView);
        if(oldVisibility != newVisibility) {
            adjustMargins();
        }
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        super.setHelperText(helperText);
    }

    @Override
    public void setHelperTextAppearance(int textAppearance) {
        super.setHelperTextAppearance(textAppearance);
    }

    @Override
    public CharSequence getHelperText() {
        return super.getHelperText();
    }



    @Override
    public TextView getErrorView() {
        // Null while the error is disabled, even though mStatusView may be showing helper text.
        return isErrorEnabled() ? mStatusView : null;
    }

    @Override
    public boolean isRequired() {
        return super.isRequired();
    }

    @Override
    public void setIsRequired(boolean required) {
        super.setIsRequired(required);
    }

    @Override
    protected void adjustMargins() {
        // With no label, the row's top margin matches the cell's outer margin; a visible label
        // takes that margin and the row gets the smaller picker_value_margin_vertical below it.
        int keyMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
        int valueMargin = keyMargin;

        if (shouldLayout(mLabelTextView)) {
            // The new LayoutParams takes only width and height from the old ones, so every margin
            // is set explicitly here.
            LinearLayout.LayoutParams keyLP = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            keyLP.topMargin = keyMargin;
            keyLP.leftMargin = mHorizontalMargin;
            keyLP.rightMargin = mHorizontalMargin;
            mLabelTextView.setLayoutParams(keyLP);
            valueMargin = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);
        }

        boolean statusVisible = shouldLayout(mStatusView);
        if(shouldLayout(mDisplayLayout)) {
            LinearLayout.LayoutParams valueLP = new LinearLayout.LayoutParams(mDisplayLayout.getLayoutParams());
            valueLP.topMargin = valueMargin;
            valueLP.leftMargin = mHorizontalMargin;
            valueLP.rightMargin = mHorizontalMargin;
            // A small gap when the status line follows the row, and the full outer margin when the
            // row is the last visible child.
            if (statusVisible) {
                valueLP.bottomMargin = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);
            } else {
                valueLP.bottomMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
            }
            mDisplayLayout.setLayoutParams(valueLP);
        }

        if(statusVisible) {
            LinearLayout.LayoutParams statusLP = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            statusLP.bottomMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
            statusLP.leftMargin = mHorizontalMargin;
            statusLP.rightMargin = mHorizontalMargin;
            mStatusView.setLayoutParams(statusLP);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Accepts only the Bundle written by onSaveInstanceState; the parent's state is restored
        // first, from the "super" entry.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));

            set24HourView(bundle.getBoolean("is24"));
            // Calls setMinuteInterval, which throws if the stored interval is outside 1..30.
            setMinuteInterval(bundle.getInt("minuteInterval"));
            setDialogTitle(bundle.getCharSequence("mDialogTitle"));
            // Goes through setValue, so the listener is notified if the restored time differs from
            // the current one.
            setValue((Duration) bundle.getParcelable("duration"));
            setEditable(bundle.getBoolean("isEditable"));

        } else {
            // Any other state type goes straight to the parent unchanged.
            super.onRestoreInstanceState(state);
        }
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        // Keys written here must match those read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();

        bundle.putParcelable("super", parcelable);
        bundle.putBoolean("is24", mIs24HourEnabled);
        bundle.putInt("minuteInterval", mMinuteInterval);
        bundle.putCharSequence("mDialogTitle", mDialogTitle);
        bundle.putSerializable("duration", mDuration);
        bundle.putBoolean("isEditable", isEditable());

        return bundle;
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Claiming DOWN and UP stops child views, including the display row, from receiving them;
        // the cell's own touch handling gets the gesture instead.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
           return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
