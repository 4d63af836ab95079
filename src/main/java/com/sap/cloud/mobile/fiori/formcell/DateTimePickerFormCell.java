/*
 * Builds a form cell that shows a date, time, date-and-time or date range in a row of two text
 * views split by a divider, and opens picker dialogs when that row is tapped. Three DateTimePicker
 * objects back it: mDateTimePicker holds the value, range and mode that the getters read, while
 * mDatePicker and mTimePicker serve taps that edit only the date or only the time. When any picker
 * reports a new date, its listener copies that date into all three, notifies the registered
 * CellValueChangeListener and redraws the text, which keeps the pickers in step. The formatter,
 * plain DateFormat or SpannableDateFormatter, together with the mode decides how values are
 * rendered and which view opens which picker. Touch coordinates recorded in onInterceptTouchEvent
 * steer performClick, and picker state is saved to and restored from a Bundle.
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.datepicker.DayViewDecorator;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.SpannableDateFormatter;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * DateTimePickerFormCell is a specialized FormCell component for selecting a date or time (depending
 * on a configuration setting).
 */
@SuppressWarnings({"EmptyMethod", "unused", "UnusedReturnValue", "ClickableViewAccessibility"})
public class DateTimePickerFormCell extends FormCellMetadataLayout implements
        FormCell<Date>, SupportsKey, InlineValidation {

    // Source of the cell's value, previous value, range and mode: getValue, getRange and
    // getDateTimePickerMode all read it, so the other two pickers must be copied from it before
    // they are shown.
    private final DateTimePicker mDateTimePicker;

    // Fixed to DATE_PICKER in the constructor and opened by datePickerHandler; only it and
    // mDateTimePicker receive day decorators and min/max dates.
    private final DateTimePicker mDatePicker;

    // Fixed to TIME_PICKER in the constructor and opened by timePickerHandle, for example by the
    // right-hand value in DATE_TIME_PICKER mode with a SpannableDateFormatter.
    private final DateTimePicker mTimePicker;

    // Null until the constructor assigns either the attribute pattern or the mode default; a
    // SpannableDateFormatter switches both setDisplayValue and configureClickEvent onto their
    // spannable branches.
    private DateFormat mDateTimeFormatter;

    // One default DateFormat per mode; setDisplayValue falls back to it whenever
    // mDateTimeFormatter is null, and the RANGE_PICKER entry formats both ends of a range.
    private HashMap<DateTimePicker.DateTimePickerMode, DateFormat> mDateFormatHash;

    private FormCell.CellValueChangeListener<Date> mCellValueChangeListener;

    // Kept so onRestoreInstanceState can look up picker fragments by tag; it stays null until
    // setManager is called, and restore then skips reattaching listeners.
    private FragmentManager mManager;

    // Shows the formatted value, or the date part in DATE_TIME_PICKER mode with a
    // SpannableDateFormatter; it is ellipsized at the end and its text also becomes the row's
    // content description.
    private final TextView mLeftDisplayValue;

    // Horizontal row holding the left value, the divider and the right value, in that order;
    // performClick tests touches against it.
    private LinearLayout mDisplayLayout;
    private TextView mRightDisplayValue;
    // Thin vertical divider between the two values, visible only in DATE_TIME_PICKER mode with a
    // SpannableDateFormatter.
    private View mDiv;

    // Last touch position from onInterceptTouchEvent; performClick reads it once and resets both
    // to NaN, so each recorded touch steers at most one click.
    private float currentX = Float.NaN;
    private float currentY = Float.NaN;

    private boolean mIsRequiredField;

    /**
     * Simple constructor to use when creating a view from code.
     * @param context Context
     */
    public DateTimePickerFormCell(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called when a view is being
     * constructed from an XML file, supplying attributes that were specified in the XML file.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public DateTimePickerFormCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called when a view is being
     * constructed from an XML file, supplying attributes that were specified in the XML file. This
     * version is used when the view also has a TextAppearance.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle he resource identifier of a style resource that supplies default values for the view, used only if the default style is not specified in attrs or is 0.
     */
    public DateTimePickerFormCell(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, defStyle);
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

    // Same flag as setIsRequired, reached through the superclass.
    public void setRequiredField(boolean required) {
        super.setIsRequired(required);
    }

    public boolean isIsRequiredField() {
        return super.isRequired();
    }

    // The mode is set before the formatter because setDateTimeFormatter reads the mode to choose
    // its default and the divider visibility, and setValue runs after both so the first rendered
    // text uses the final formatter.
    public DateTimePickerFormCell (Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super (context, attrs, defStyle, defStyleRes);

        mDateTimePicker= new DateTimePicker(context);
        mDatePicker=new DateTimePicker(context);
        mTimePicker=new DateTimePicker(context);
        mDatePicker.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.DATE_PICKER);
        mTimePicker.setDateTimePickerMode(DateTimePicker.DateTimePickerMode.TIME_PICKER);
        mLeftDisplayValue = new TextView(getContext());
        mLeftDisplayValue.setEllipsize(TextUtils.TruncateAt.END);
        // The row fills the cell and sits picker_value_margin_vertical below the label;
        // adjustMargins later replaces these params with copies carrying the final margins.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ll.topMargin=(int)getResources().getDimension(R.dimen.picker_value_margin_vertical);
        mDisplayLayout =new LinearLayout(context);
        mDisplayLayout.setLayoutParams(ll);
        mDisplayLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mLeftDisplayValue.setGravity(Gravity.CENTER_VERTICAL);
        mLeftDisplayValue.setMinimumHeight((int)getResources().getDimension(R.dimen.formcell_value_height_std));
        mLeftDisplayValue.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mLeftDisplayValue.setId(View.generateViewId());

        // Not focusable by itself here; setTabStops makes it focusable only in DATE_TIME_PICKER
        // mode. It starts end-aligned with MATCH_PARENT width, and setDateTimePickerMode changes
        // that for DATE_TIME_PICKER.
        mRightDisplayValue=new TextView (mDisplayLayout.getContext());
        mRightDisplayValue.setFocusable(false);
        mRightDisplayValue.setGravity(Gravity.CENTER_VERTICAL);
        mRightDisplayValue.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
        ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ll.leftMargin=(int) context.getResources().getDimension(R.dimen.date_time_picker_value_left_margin);
        mRightDisplayValue.setLayoutParams(ll);

        mDiv=new View(context);
        mDiv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The divider is date_time_picker_div_gap wide, with 15dp of margin on each side.
        int width = (int)context.getResources().getDimension(R.dimen.date_time_picker_div_gap);

        ll = new LinearLayoutCompat.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

        ll.gravity=Gravity.CENTER_VERTICAL;
        mDiv.setBackgroundColor(MaterialColors.getColor(context, R.attr.sap_fiori_color_section_divider, context.getResources().getColor(R.color.sap_ui_list_border_color, null)));

        mDiv.setForegroundGravity(Gravity.CENTER_VERTICAL);
        // The divider height is the left value's line height at this moment, before
        // setValueTextAppearance runs, so a later text appearance does not resize it.
        ll.height=mLeftDisplayValue.getLineHeight();
        ll.leftMargin=Utility.dpToPx(15);
        ll.rightMargin=Utility.dpToPx(15);
        mDiv.setLayoutParams(ll);
        mDisplayLayout.setGravity(Gravity.CENTER_VERTICAL);
        mDisplayLayout.setBackgroundColor(Color.TRANSPARENT);
        mDisplayLayout.addView(mLeftDisplayValue);
        mDisplayLayout.addView(mDiv);
        mDisplayLayout.addView(mRightDisplayValue);

        // Defaults per mode: medium date for DATE_PICKER and RANGE_PICKER, medium date with short
        // time for DATE_TIME_PICKER, short time for TIME_PICKER, all in the default locale.
        mDateFormatHash = new HashMap<>();
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.DATE_PICKER, DateFormat.
                getDateInstance());
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER, DateFormat.
                getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.TIME_PICKER, DateFormat.
                getTimeInstance(DateFormat.SHORT));
        mDateFormatHash.put(DateTimePicker.DateTimePickerMode.RANGE_PICKER, DateFormat.getDateInstance());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerFormCell, 0, 0);
        // requiredField sets the required flag first; the isRequired attribute read further down
        // defaults to that result, so when both are given, isRequired wins.
        setRequiredField(a.getBoolean(R.styleable.DateTimePickerFormCell_requiredField, false));
        setEditable(a.getBoolean(R.styleable.DateTimePickerFormCell_isEditable, true));
        setKeyEnabled(a.getBoolean(R.styleable.DateTimePickerFormCell_keyEnabled, true));
        setKeyTextAppearance(a.getResourceId(R.styleable.DateTimePickerFormCell_keyTextAppearance,
                R.style.TextAppearance_Fiori_Formcell_FormCellKey));
        setKey(a.getString(R.styleable.DateTimePickerFormCell_key));
        setValueTextAppearance(a.getResourceId(R.styleable.DateTimePickerFormCell_valueTextAppearance,
                R.style.TextAppearance_Fiori_Body1));
        // Defaults to the theme's t1 color, falling back to the link color
        setValueTextColor(
                a.getColor(
                        R.styleable.DateTimePickerFormCell_android_textColor,
                        MaterialColors.getColor(
                                this, R.attr.sap_fiori_color_t1, getResources().getColor(
                                        R.color.sap_ui_link, context.getTheme()))));
        setMaxLines(a.getInt(R.styleable.DateTimePickerFormCell_android_maxLines, 1));
        // The integer attribute indexes DateTimePickerMode.values() in declaration order,
        // defaulting to index 2; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int index = a.getInt(R.styleable.DateTimePickerFormCell_dateTimePickerMode, 2);
        setDateTimePickerMode(DateTimePicker.DateTimePickerMode.values()[index]);

        // A dateTimeFormatter attribute is used as a SimpleDateFormat pattern in the default
        // locale; without it the mode's entry from mDateFormatHash is used.
        if (a.hasValue(R.styleable.DateTimePickerFormCell_dateTimeFormatter)) {
            String formatString = a.getString(R.styleable.DateTimePickerFormCell_dateTimeFormatter);
            setDateTimeFormatter(new SimpleDateFormat(formatString));
        }
        // default formatter for the current mode
        else {
            setDateTimeFormatter(mDateFormatHash.get(getDateTimePickerMode()));
        }
        // The row is added only after the key and other setup above have run.
        this.addView(mDisplayLayout);
        // Copies the picker's initial value, previous value and range into the display; setValue
        // renders only outside RANGE_PICKER mode, and setRange only inside it.
        setValue(mDateTimePicker.getValue());
        setPrevValue(mDateTimePicker.getPrevValue());
        setRange(mDateTimePicker.getRange().first, mDateTimePicker.getRange().second);
        setDatePickerTitle(a.getString(R.styleable.DateTimePickerFormCell_datePickerTitle));
        setRangePickerTitle(a.getString(R.styleable.DateTimePickerFormCell_rangePickerTitle));
        setTimePickerTitle(a.getString(R.styleable.DateTimePickerFormCell_timePickerTitle));
        setEnabled(a.getBoolean(R.styleable.DateTimePickerFormCell_android_enabled, true));
        // Reads isRequired with the current flag as its default, so an absent attribute keeps what
        // requiredField set.
        setIsRequired(a.getBoolean(R.styleable.DateTimePickerFormCell_isRequired, isRequired()));
        a.recycle();

        adjustMargins();
        this.setFocusable(false);
        // Each of the three pickers gets the same pair of handlers: a single date is written into
        // all three pickers, the outside listener is told, and its updatedDisplayText, when not
        // null, replaces the formatted text.
        this.mDatePicker.setCellValueChangeListener(new FormCell.CellValueChangeListener<Date>() {
            @Override
            protected void cellChangeHandler(Date date) {
                mDateTimePicker.setValue(date);
                mTimePicker.setValue(date);
                mDatePicker.setValue(date);
                CharSequence updatedValue = null;
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(date);
                    updatedValue = mCellValueChangeListener.updatedDisplayText(date);
                }
                if(updatedValue == null) {
                    setDisplayValue(date);
                } else {
                    setDisplayValue(updatedValue);
                }
            }

            @Override
            protected void cellChangeHandler(Date first, Date second) {
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(first, second);
                }
                setDisplayValue(first,second);
            }
        });


        // Same handling as the date picker's listener, so a time chosen here also lands in
        // mDatePicker and mDateTimePicker.
        this.mTimePicker.setCellValueChangeListener(new FormCell.CellValueChangeListener<Date>() {
            @Override
            protected void cellChangeHandler(Date date) {
                mDateTimePicker.setValue(date);
                mTimePicker.setValue(date);
                mDatePicker.setValue(date);
                CharSequence updatedValue = null;
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(date);
                    updatedValue = mCellValueChangeListener.updatedDisplayText(date);
                }
                if (updatedValue == null) {
                    setDisplayValue(date);
                } else {
                    setDisplayValue(updatedValue);
                }
            }

            @Override
            protected void cellChangeHandler(Date first, Date second) {
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(first, second);
                }
                setDisplayValue(first, second);
            }
        });

        // Same handling again for the main picker, which serves DATE_TIME_PICKER and RANGE_PICKER
        // taps in most configurations.
        this.mDateTimePicker.setCellValueChangeListener(new FormCell.CellValueChangeListener<Date>() {
            @Override
            protected void cellChangeHandler(Date date) {
                mDateTimePicker.setValue(date);
                mTimePicker.setValue(date);
                mDatePicker.setValue(date);
                CharSequence updatedValue = null;
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(date);
                    updatedValue = mCellValueChangeListener.updatedDisplayText(date);
                }
                if (updatedValue == null) {
                    setDisplayValue(date);
                } else {
                    setDisplayValue(updatedValue);
                }
            }

            @Override
            protected void cellChangeHandler(Date first, Date second) {
                if(mCellValueChangeListener != null) {
                    mCellValueChangeListener.cellChanged(first, second);
                }
                setDisplayValue(first, second);
            }
        });


        // Applies focusability for the final mode; setEnabled has already done this once, but this
        // call follows the full setup.
        setTabStops(getDateTimePickerMode());
    }

    /**Use to add DayViewDecorator to forcel that	specifies the decoration for each day. */
    public void addDayViewDecorator(DayViewDecorator decorator){
        // The decorator goes to the date and main pickers only; mTimePicker has no calendar to
        // decorate.
        mDatePicker.addDayViewDecorator(decorator);
        mDateTimePicker.addDayViewDecorator(decorator);
    }

    /**Use to setMinMaxDate for date picker*/
    public void setMinMaxDate(Date minDate, Date maxDate) {
        // Applied to the date and main pickers only, so bounds also hold for the date part of
        // DATE_TIME_PICKER.
        mDatePicker.setMinMaxDate(minDate, maxDate);
        mDateTimePicker.setMinMaxDate(minDate, maxDate);
    }

    // DATE_TIME_PICKER exposes the left and right values as two separate tab stops; every other
    // mode makes the whole row a single stop. Focusability follows isEnabled, so disabled cells
    // take no focus.
    private void setTabStops(DateTimePicker.DateTimePickerMode mode){
        mDiv.setFocusable(false);
        if(mode!= DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER){
            mDisplayLayout.setFocusable(isEnabled());
            mLeftDisplayValue.setFocusable(false);
            mRightDisplayValue.setFocusable(false);
        }else {
            mDisplayLayout.setFocusable(false);
            mLeftDisplayValue.setFocusable(isEnabled());
            mRightDisplayValue.setFocusable(isEnabled());
        }
    }

    /**
     * Set the FragmentManager in order to avoid duplicated pickers being created.
     * @param manager manager
     */
    public void setManager(FragmentManager manager) {
        mManager=manager;
        mDateTimePicker.setManager(manager);
        mDatePicker.setManager(manager);
        mTimePicker.setManager(manager);
    }

    public void setKeyEnabled(boolean enabled) {
        setLabelEnabled(enabled);
    }

    /**
     * Returns the format DateFormat object for this DateTimeFormCell.
     * The DateFormat determines the representation of the formatted date values.
     *
     * @return The DateFormat that will format any date value for this DateTimeFormCell.
     */
    @SuppressWarnings("WeakerAccess")
    public DateFormat getDateTimeFormatter(){
        return mDateTimeFormatter;
    }
    // Assigns click handlers per mode and formatter type. Listeners are only set, never cleared,
    // so a view not named for the current mode keeps whatever handler an earlier call gave it.
    private void configureClickEvent(DateTimePicker.DateTimePickerMode mode,DateFormat dateFormatter){
        if(dateFormatter instanceof SpannableDateFormatter) {
            switch (mode) {
                //Support single date
                case DATE_PICKER:
                    mLeftDisplayValue.setOnClickListener(datePickerHandler);
                    mDiv.setOnClickListener(datePickerHandler);
                    mDisplayLayout.setOnClickListener(datePickerHandler);
                    mRightDisplayValue.setOnClickListener(datePickerHandler);
                    break;
                // support time inteval
                case TIME_PICKER:
                    mLeftDisplayValue.setOnClickListener(timePickerHandle);
                    mDiv.setOnClickListener(timePickerHandle);
                    mDisplayLayout.setOnClickListener(timePickerHandle);
                    mRightDisplayValue.setOnClickListener(timePickerHandle);
                    break;

                //support date + time interval
                case DATE_TIME_PICKER:
                    // With a SpannableDateFormatter the date and time halves open their own
                    // pickers: the left side and divider open mDatePicker, the right side opens
                    // mTimePicker.
                    mLeftDisplayValue.setOnClickListener(datePickerHandler);
                    mDiv.setOnClickListener(datePickerHandler);
                    mRightDisplayValue.setOnClickListener(timePickerHandle);
                    break;

                //support Range
                case RANGE_PICKER:
                    // In RANGE_PICKER with a SpannableDateFormatter only the row itself is wired,
                    // to the main picker.
                    mDisplayLayout.setOnClickListener(dateTimePickerHandle);
                    break;

            }
        }else{
            switch (mode ){
                case DATE_PICKER:
                    mLeftDisplayValue.setOnClickListener(datePickerHandler);
                    mDisplayLayout.setOnClickListener(datePickerHandler);
                    mRightDisplayValue.setOnClickListener(datePickerHandler);
                    mDiv.setOnClickListener(datePickerHandler);
                    break;
                case TIME_PICKER:
                    mLeftDisplayValue.setOnClickListener(timePickerHandle);
                    mDisplayLayout.setOnClickListener(timePickerHandle);
                    mRightDisplayValue.setOnClickListener(timePickerHandle);
                    mDiv.setOnClickListener(timePickerHandle);
                    break;
                // With a plain formatter DATE_TIME_PICKER and RANGE_PICKER both open the main
                // picker from the left value, right value and divider.
                case DATE_TIME_PICKER:
                case RANGE_PICKER:
                    mLeftDisplayValue.setOnClickListener(dateTimePickerHandle);
                    mRightDisplayValue.setOnClickListener(dateTimePickerHandle);
                    mDiv.setOnClickListener(dateTimePickerHandle);
                    break;

            }
        }
    }


    /**
     * Sets the DateFormat that will be used to format any date value in this DateTimeFormCell.
     *
     * @param dateTimeFormatter DateFormat to format the displayed date in this DateTimeFormCell.
     */
    public void setDateTimeFormatter (DateFormat dateTimeFormatter) {
        // The divider shows only for a SpannableDateFormatter in DATE_TIME_PICKER mode; any other
        // combination hides it.
        mDateTimeFormatter = dateTimeFormatter;
        if(dateTimeFormatter instanceof SpannableDateFormatter
                && getDateTimePickerMode()== DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER)
            mDiv.setVisibility(VISIBLE);
        else
            mDiv.setVisibility(GONE);
        // Redraws the current value with the new formatter and rewires clicks, because both depend
        // on the formatter's type.
        setDisplayValue(getValue());
        configureClickEvent(getDateTimePickerMode(), dateTimeFormatter);
    }


    protected CharSequence mEmptyValue;
    /**
     * Sets a custom string to display as the text value when no value has been set.
     *
     * @param emptyValue String to display when no value has been provided for this DateTimePickerFormCell.
     */
    public void setEmptyDisplayValue(CharSequence emptyValue) {
        // Used only by the plain-formatter path of setDisplayValue(Date) when the date is null;
        // until this is called that path sets null text.
        mEmptyValue = emptyValue;
    }

    /**
     * Returns the date value for this DateTimeFormCell.
     *
     * @return Date date time value for this DateTimeFormCell.
     * @see #setCellValueChangeListener(FormCell.CellValueChangeListener)
     */
    @Nullable
    @Override
    public Date getValue() {
        // Reads from the main picker, which every listener and setValue keep equal to the other
        // two.
        return mDateTimePicker.getValue();
    }

    /**
     * Sets a Date value for this DateTimeFormCell.
     *
     * @param newDate new date value
     */
    @Override
    @SuppressWarnings("SameParameterValue")
    public void setValue(@Nullable Date newDate) {
        // Copies the date into all three pickers so whichever is opened next starts from it.
        mDateTimePicker.setValue(newDate);
        mTimePicker.setValue(newDate);
        mDatePicker.setValue(newDate);
        // Also resets the previous value to the new date, so a caller restoring a distinct
        // previous value must call setPrevValue after this.
        setPrevValue(newDate);
        // In RANGE_PICKER mode the row shows the range, so a single value does not overwrite it.
        if(mDateTimePicker.getDateTimePickerMode()!= DateTimePicker.DateTimePickerMode.RANGE_PICKER) {
            setDisplayValue(newDate);
        }
    }

    // Kept identical across the three pickers, as with the value.
    protected void setPrevValue(@Nullable Date newDate){
        mDateTimePicker.setPrevValue(newDate);
        mTimePicker.setPrevValue(newDate);
        mDatePicker.setPrevValue(newDate);
    }
    public Pair<Date,Date> getRange(){
        return mDateTimePicker.getRange();
    }
    /**
     * Sets the start/end date value for this DateTimeFormCell.
     *
     * @param first start date
     * @param second end date
     */
    public void setRange(Date first ,Date second) {
        // Only the main picker holds a range; it is redrawn only in RANGE_PICKER mode, so in other
        // modes the stored range stays invisible.
        mDateTimePicker.setRange(first,second);
        if(mDateTimePicker.getDateTimePickerMode()== DateTimePicker.DateTimePickerMode.RANGE_PICKER)
            setDisplayValue(first,second);
    }

    /**
     * set the input string to  MDateTimePicker EditText
     So User can customize the display Value. */
    public void setDisplayValue(CharSequence string){
        // The same text becomes the row's content description, so screen readers hear what is
        // shown, including custom text from updatedDisplayText.
        mLeftDisplayValue.setText(string);
        mDisplayLayout.setContentDescription(string);
    }

    // Measures sample glyphs with both ascenders and descenders, giving the full height of a line
    // of text in the left value's current paint.
    public int getDisplayValueTextHeight(){
        Rect bounds = new Rect();
        Paint textPaint = mLeftDisplayValue.getPaint();
        textPaint.getTextBounds("AyTg",0,4,bounds);
        return bounds.height();
    }

    public void setDisplayValue(SpannableString string){
        mLeftDisplayValue.setText(string);
        mDisplayLayout.setContentDescription(string);
    }

    // Sets only the right value's text; unlike the left value it does not change the row's content
    // description.
    public void setRightDisplayValue(SpannableString string){
        mRightDisplayValue.setText(string);
    }

    public CharSequence getDisplayValue(){return mLeftDisplayValue.getText();}
    /**
     * Set the date and time value to DatetimePicker EditText
     */
    public void setDisplayValue(Date date) {
        // The right value starts hidden from accessibility and is made readable only in
        // DATE_TIME_PICKER mode, where it carries the time instead of an icon.
        mRightDisplayValue.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // With a SpannableDateFormatter the left value gets the date, time or date-and-time text
        // and the right value gets an icon, except in DATE_TIME_PICKER where the right value gets
        // the time text.
        if (mDateTimeFormatter instanceof SpannableDateFormatter) {
            Context context = getContext();
            switch (getDateTimePickerMode()) {
                case DATE_PICKER:
                    setDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsDate(date, context));
                    setRightDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsDateIconOnly(context));
                    break;
                case TIME_PICKER:
                    setDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsTime(date, context));
                    setRightDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsTimeIconOnly(context));
                    break;
                case DATE_TIME_PICKER:
                    setDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsSpannableDate(date, context));
                    setRightDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsSpannableTime(date, context));
                    mRightDisplayValue.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    break;
                case RANGE_PICKER:
                    setDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsDate(date,context));
                    setRightDisplayValue(((SpannableDateFormatter) mDateTimeFormatter).formatAsDateRangeIconOnly(context));
                    break;

            }
        }else{
            // Plain formatter path: a null date shows mEmptyValue; otherwise the cell's formatter
            // is used, or the mode's default when none is set.
            if(date!=null)
                setDisplayValue(mDateTimeFormatter!=null?mDateTimeFormatter.format(date) :mDateFormatHash.
                        get(mDateTimePicker.getDateTimePickerMode()).format(date));
            else
                setDisplayValue(mEmptyValue);
        }
    }
    // Builds "first - second" for the left value; in the plain path both ends go through the
    // cell's formatter, or the RANGE_PICKER default when there is none.
    public void setDisplayValue(Date first, Date second) {
        String output;
        mRightDisplayValue.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        StringBuilder s = new StringBuilder();
        if(mDateTimeFormatter != null && mDateTimeFormatter instanceof  SpannableDateFormatter){
            switch (getDateTimePickerMode()){
                case RANGE_PICKER:
                    // In RANGE_PICKER the first end is appended now, the second is held in output,
                    // and " - " is appended between them, e.g. "A" then " - " then "B" gives "A -
                    // B".
                    output = ((SpannableDateFormatter) mDateTimeFormatter).formatAsDateAndTime(first,getContext());
                    s.append(output);
                    output = ((SpannableDateFormatter) mDateTimeFormatter).formatAsDateAndTime(second,getContext());
                    break;
                default:
                    output = "";
            }
            s.append(" - ");
        }else {
            // The formatter is checked separately for each end, so both ends always use the same
            // format.
            if(mDateTimeFormatter != null) {
                output = mDateTimeFormatter.format(first);
            } else {
                output = mDateFormatHash.get(DateTimePicker.DateTimePickerMode.RANGE_PICKER).format(first);
            }
            s.append(output);
            s.append(" - ");
            if(mDateTimeFormatter != null) {
                output = mDateTimeFormatter.format(second);
            } else {
                output = mDateFormatHash.get(DateTimePicker.DateTimePickerMode.RANGE_PICKER).format(second);
            }
        }

        s.append(output);
        setDisplayValue(s.toString());
    }

    // Opens the main picker seeded with the current value, but only when it is not already showing
    // and the cell is enabled, which stops repeated taps from stacking dialogs.
    private final View.OnClickListener dateTimePickerHandle=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mDateTimePicker.isShowing()) {
                if(isEditable()) {
                    mDateTimePicker.setValue(getValue());
                    mDateTimePicker.show();
                }
            }
        }
    };

    // Same guard for the date-only picker; seeding it from getValue keeps it in step even if the
    // outside code changed the main picker.
    private final View.OnClickListener datePickerHandler=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mDatePicker.isShowing()) {
                if(isEditable()) {
                    mDatePicker.setValue(getValue());
                    mDatePicker.show();
                }
            }
        }
    };
    // Same guard for the time-only picker.
    private final View.OnClickListener timePickerHandle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mTimePicker.isShowing()) {
                if(isEditable()) {
                    mTimePicker.setValue(getValue());
                    mTimePicker.show();
                }
            }
        }
    };

    @Override
    public FormCell.CellValueChangeListener<Date> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    /**
     * Register a callback be invoked when this DateTimeFormCell is changed.
     *
     * @param cellValueChangeListener The callback that will run
     */
    @Override
    public void setCellValueChangeListener(@Nullable FormCell.CellValueChangeListener<Date> cellValueChangeListener) {
        mCellValueChangeListener = cellValueChangeListener;
    }

    @Override
    public int getCellType() {
        // Reports the DATE_TIME_PICKER position in WidgetType, whatever mode the picker is in.
        return WidgetType.DATE_TIME_PICKER.ordinal();
    }

    @Override
    public boolean isEditable() {
        // Editability and enabled state are one flag here; setEditable writes it through
        // setEnabled.
        return isEnabled();
    }

    // Forwarded to the main picker only; the separate date and time pickers keep their own
    // setting.
    public void setUseTextDate(boolean value) {
        mDateTimePicker.setUseTextDate(value);
    }

    public void setUseTextTime(boolean value) {
        mDateTimePicker.setUseTextTime(value);
    }

    @Override
    public void setEditable(boolean newEditable) {
        setEnabled(newEditable);
    }

    @Override
    public CharSequence getKey() {
        return super.getLabel();
    }

    @Override
    public void setKey(CharSequence key) {
        super.setLabel(key);
    }

    @Override
    public void setKeyTextAppearance(int resId) {setLabelTextAppearance(resId);}

    // One color list serves both label states, so focus does not change the key's color.
    public void setKeyTextColor(ColorStateList colorStateList){
        setLabelTextColorUnFocused(colorStateList);
        setLabelTextColorFocused(colorStateList);
    }

    /**
     * set value text appearance
     * */
    public void setValueTextAppearance(int resId) {
        // Both values share one text appearance so the date and time halves look alike.
        mLeftDisplayValue.setTextAppearance( resId);
        mRightDisplayValue.setTextAppearance(resId);
    }

    public TextView getLeftDisplayValue(){ return mLeftDisplayValue;}

    public TextView getRightDisplayValue(){return mRightDisplayValue;}

    /**
     * Updates the text color used for all states of the display values.
     *
     * @param color The color to use for this display value's text, in ARGB format
     */
    public void setValueTextColor(@ColorInt int color) {
        mLeftDisplayValue.setTextColor(color);
        mRightDisplayValue.setTextColor(color);
    }

    /**
     * Updates the text color used for the display values.
     *
     * @param color The color to use for this value's text
     */
    public void setValueTextColor(ColorStateList color) {
        mLeftDisplayValue.setTextColor(color);
        mRightDisplayValue.setTextColor(color);
    }
    /**
     * Getter of DateTime Picker Mode
     */
    @SuppressWarnings("WeakerAccess")
    public DateTimePicker.DateTimePickerMode getDateTimePickerMode(){
        return mDateTimePicker.getDateTimePickerMode();
    }

    /**
     * Set the DateTimePickerMode to this .
     * @param value enum variable of DateTimePickerMode
     */
    @SuppressWarnings("SameParameterValue")
    public void setDateTimePickerMode(DateTimePicker.DateTimePickerMode value){
        // Only the main picker's mode changes; the date and time pickers keep the modes fixed in
        // the constructor.
        mDateTimePicker.setDateTimePickerMode(value);
        setTabStops(value);
        if(value== DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER){
            // In DATE_TIME_PICKER the right value shrinks to its content and aligns to the start
            // so the time sits right after the divider; other modes leave its params as they are.
            mRightDisplayValue.getLayoutParams().width=LinearLayout.LayoutParams.WRAP_CONTENT;
            mRightDisplayValue.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            if(getDateTimeFormatter() instanceof  SpannableDateFormatter)
                mDiv.setVisibility(VISIBLE);
            else
                mDiv.setVisibility(GONE);
        }
        else{
            mDiv.setVisibility(GONE);
        }
        // Rewires clicks for the new mode with the current formatter; during construction the
        // formatter is still null here, so the plain branch runs and setDateTimeFormatter rewires
        // afterwards.
        configureClickEvent(value, mDateTimeFormatter);
    }


    /**
     * set edittext editable
     * */
    @Override
    public void setEnabled(boolean enabled){
        // If this runs before this class's fields are assigned, for example from the superclass
        // constructor, mDateTimePicker is still null, so the tab-stop update is skipped.
        super.setEnabled(enabled);
        if(mDateTimePicker!=null) {
            setTabStops(getDateTimePickerMode());
        }
        if(mLabelTextView != null){
            // the label never takes focus
            mLabelTextView.setFocusable(false);
        }
    }

    public void setMaxLines(int max) {
        mLeftDisplayValue.setMaxLines(max);
    }
    public void setMinLines(int min) {
        mLeftDisplayValue.setMinLines(min);
    }
    @Override
    public boolean performClick() {
        // Casting a NaN coordinate to int yields 0, so with no recorded touch the region checks
        // run with 0. The right value is tested first because it lies inside the row; e.g. in
        // DATE_TIME_PICKER with a SpannableDateFormatter a tap there opens the time picker.
        float x = currentX;
        float y = currentY;
        currentX=currentY= Float.NaN;
        if(!isEditable()){
            return false;
        }else {
            if(isViewInRegion(mRightDisplayValue, (int) x, (int) y)){
                return mRightDisplayValue.performClick();
            }else if(isViewInRegion(mDisplayLayout, (int) x, (int) y)) {
                return mLeftDisplayValue.performClick();
            } else if (!Float.isNaN(x) || !Float.isNaN(y)){
                // A touch was recorded but fell outside the row's horizontal span, so no click is
                // forwarded.
                return false;
            }else{
                // No touch was recorded, so the click goes to the left value's handler.
                return mLeftDisplayValue.performClick();
            }
        }
    }
    // only the horizontal extent of the view is checked
    private boolean isViewInRegion(View view, int x, int y) {
        // Compares only x with the view's horizontal span, e.g. a 200px-wide view whose screen
        // left is 40 accepts x from 40 to 240 inclusive; top and bottom are computed but not used.
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        int left = loc[0];
        int top = loc[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        return x >= left && x <= right;
    }

    /**
     * Return key textview.
     *
     * @return The key textview
     */
    public TextView getKeyView() {
        // Returns null while the label is disabled, so callers must check before styling it.
        return isLabelEnabled() ? this.mLabelTextView : null;
    }

    /**
     * Return display layout.
     *
     * @return The display layout
     */
    public LinearLayout getDisplayLayout() {
        return this.mDisplayLayout;
    }

    /**
     * Returns the current value of the label used for error / helper text.
     *
     * @return the error text for label.
     */
    @Override
    public CharSequence getError() {
        return super.getError();
    }

    /**
     * Sets the label text that will be used as error / helper text.
     *
     * @param text the error text for label.
     */
    @Override
    public void setError(CharSequence text) {
        super.setError(text);
    }

    /**
     * Sets the error / helper label text appearance.
     *
     * @param resId the id of the error / helper label textAppearance.
     */
    @Override
    public void setErrorTextAppearance(int resId) {
        super.setErrorTextAppearance(resId);
    }

    /**
     * Enables or disables this picker's assistive text.
     *
     * @param enabled {@code true} to enable assistive text; {@code false} to disable it
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        // Margins are recomputed only when enabling or disabling actually changes the status
        // view's visibility, avoiding a relayout when nothing moved.
        int visibBefore = findVisibility(mStatusView);
        super.setErrorEnabled(enabled);
        int visibAfter = findVisibility(mStatusView);

        if(visibBefore != visibAfter) {
            adjustMargins();
        }
    }

    /**
     * Enables or disables this picker's assistive text.
     *
     * @param enabled {@code true} to enable assistive text; {@code false} to disable it
     */
    @Override
    public void setHelperEnabled(boolean enabled) {
        int visibBefore = findVisibility(mStatusView);
        super.setHelperEnabled(enabled);
        int visibAfter = findVisibility(mStatusView);

        if(visibBefore != visibAfter) {
            adjustMargins();
        }
    }

    /**
     * Return error textview.
     *
     * @return The error textview
     */
    @Override
    public TextView getErrorView() {
        // Returns null while error text is disabled.
        return isErrorEnabled() ? mStatusView : null;
    }

    /**
     * Returns whether this picker is required.
     *
     * @return {@code true} if this picker is required, otherwise {@code false}
     */
    @Override
    public boolean isRequired() {
        return super.isRequired();
    }

    /**
     * Updates whether this picker is required.
     *
     * @param enabled {@code true} if this picker is required, otherwise
     *             {@code false}
     */
    @Override
    public void setIsRequired(boolean enabled) {
        super.setIsRequired(enabled);
    }

    /**
     * Adjust margins of each subviews of this picker
     * based on the visibility of those subviews.
     */
    @Override
    protected void adjustMargins() {
        // Margins chain from top to bottom: the label gets picker_formcell_v_margin above it; the
        // row gets that margin too when there is no label, or picker_value_margin_vertical when
        // one is shown.
        int topMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);

        if(shouldLayout(mLabelTextView)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = mHorizontalMargin;
            layoutParams.rightMargin = mHorizontalMargin;
            mLabelTextView.setLayoutParams(layoutParams);

            topMargin = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);
        }
        boolean statusVisible = shouldLayout(mStatusView);

        if(shouldLayout(mDisplayLayout)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDisplayLayout.getLayoutParams());
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = mHorizontalMargin;
            layoutParams.rightMargin = mHorizontalMargin;
            // With a status line below, the row keeps only the small value gap at its bottom and
            // the status view takes the cell's bottom margin; otherwise the row takes it.
            if(statusVisible) {
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.picker_value_margin_vertical);
            } else {
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
            }
            mDisplayLayout.setLayoutParams(layoutParams);
        }

        if(statusVisible) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.picker_formcell_v_margin);
            layoutParams.leftMargin = mHorizontalMargin;
            layoutParams.rightMargin = mHorizontalMargin;
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.formcell_error_top_margin);
            mStatusView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the title of the picker of date
     */
    public void setDatePickerTitle(CharSequence text) {
        // Titles go to the main picker only, so the date-only and time-only pickers opened from
        // split taps do not receive them.
        mDateTimePicker.setDateTimeTitle(text);
    }

    /**
     * Sets the title of the picker of range
     */
    public void setRangePickerTitle(CharSequence text) {
        mDateTimePicker.setRangeTitle(text);
    }

    /**
     * Sets the title of the picker of time
     */
    public void setTimePickerTitle(CharSequence text) {
        mDateTimePicker.setTimeTitle(text);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Order matters: the formatter is restored before the value so the text is drawn with it,
        // and setPrevValue runs after setValue because setValue overwrites the previous value.
        // setEditable runs last and refreshes tab stops.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("super");
            super.onRestoreInstanceState(superState);
            mDateTimePicker.setIsShowing(bundle.getBoolean("isShowing"));
            setDateTimeFormatter((DateFormat) bundle.getSerializable("formatter"));
            setValue((Date) bundle.getSerializable("time"));
            setPrevValue((Date) bundle.getSerializable("prevTime"));
            // Restoring the range after the value lets RANGE_PICKER cells end up showing the range
            // text.
            setRange((Date) bundle.getSerializable("first"), (Date) bundle.getSerializable("second"));
            setEditable(bundle.getBoolean("isEditable"));

            // When a dialog was open, the FragmentManager keeps its fragment, so this instance's
            // listeners are added again to the fragment found under the tag for the mode;
            // setManager must be called before restore for this to happen.
            if(mDateTimePicker.isShowing() && mManager != null) {
                DateTimePicker.DateTimePickerMode mode = mDateTimePicker.getDateTimePickerMode();
                if(mode == DateTimePicker.DateTimePickerMode.DATE_PICKER || mode == DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER) {
                    MaterialDatePicker picker = (MaterialDatePicker) mManager.findFragmentByTag("date");
                    if(picker != null) {
                        picker.addOnPositiveButtonClickListener(mDateTimePicker.mDateOnPositiveButtonClickListener);
                        picker.addOnNegativeButtonClickListener(mDateTimePicker.mOnNegativeButtonClickListener);
                        picker.addOnCancelListener(mDateTimePicker.mOnCancelListener);
                        picker.addOnDismissListener(mDateTimePicker.mOnDismissListener);
                    }
                }

                if(mode == DateTimePicker.DateTimePickerMode.RANGE_PICKER) {
                    MaterialDatePicker picker = (MaterialDatePicker) mManager.findFragmentByTag("range");
                    if(picker != null) {
                        picker.addOnPositiveButtonClickListener(mDateTimePicker.mRangeOnPositiveButtonClickListener);
                        picker.addOnNegativeButtonClickListener(mDateTimePicker.mOnNegativeButtonClickListener);
                        picker.addOnCancelListener(mDateTimePicker.mOnCancelListener);
                        picker.addOnDismissListener(mDateTimePicker.mOnDismissListener);
                    }
                }

                // DATE_TIME_PICKER checks both the date and time tags, since either dialog may be
                // the one open.
                if(mode == DateTimePicker.DateTimePickerMode.TIME_PICKER || mode == DateTimePicker.DateTimePickerMode.DATE_TIME_PICKER) {
                    MaterialTimePicker picker = (MaterialTimePicker) mManager.findFragmentByTag("time");
                    if(picker != null) {
                        picker.addOnPositiveButtonClickListener(mDateTimePicker.mTimeOnPositiveButtonClickListener);
                        picker.addOnNegativeButtonClickListener(mDateTimePicker.mOnNegativeButtonClickListener);
                        picker.addOnCancelListener(mDateTimePicker.mOnCancelListener);
                        picker.addOnDismissListener(mDateTimePicker.mOnDismissListener);
                    }
                }
            }

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the main picker's state is saved; the date and time pickers are refilled from it
        // through setValue and setPrevValue on restore, and their own showing state is not kept.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putSerializable("formatter", mDateTimeFormatter);
        bundle.putSerializable("time", mDateTimePicker.getValue());
        bundle.putSerializable("prevTime", mDateTimePicker.getPrevValue());
        bundle.putSerializable("first", mDateTimePicker.getRange().first);
        bundle.putSerializable("second", mDateTimePicker.getRange().second);
        bundle.putBoolean("isEditable", isEditable());
        bundle.putBoolean("isShowing", mDateTimePicker.isShowing());
        return bundle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Records the touch before children handle it, so a later performClick knows where the tap
        // landed; interception itself is still decided by the superclass.
        currentX = event.getX();
        currentY = event.getY();
        return super.onInterceptTouchEvent(event);
    }

    // Gives package code direct access to the main picker.
    DateTimePicker getDateTimePicker() {
        return mDateTimePicker;
    }
}
