/*
 * Lets the user edit one Date or a date range through either platform dialogs or Material picker
 * fragments; which family is used depends on whether a FragmentManager was set. show() opens the
 * date step, or the time step in TIME_PICKER mode. The pickers' callbacks funnel into onDateSet,
 * onTimeSet and onRangeSet, which update mValue or mRange and report through notifyListeners. In
 * DATE_TIME_PICKER mode onDateSet chains straight into the time step. mValue and mPrevValue
 * together let cancel or negative restore the earlier value. Manager, mode, titles, validators and
 * range are read when a picker is built, so set them before show().
 */
package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.CompositeDateValidator;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.DayViewDecorator;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.datepicker.MaterialStyledDatePickerDialog;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a date or time picker appropriate for the device screen size.
 */
public class DateTimePicker implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    private static Logger sLogger = LoggerFactory.getLogger(DateTimePicker.class);
    @Nonnull
    private final Context mContext;
    /**
     * May be null; selections are then stored in mValue or mRange but nobody is told.
     */
    private FormCell.CellValueChangeListener<Date> mCellValueChangeListener;
    /**
     * Null is allowed and makes every picker start from the current time, but the Material cancel
     * and negative handlers call compareTo on it.
     */
    private Date mValue;
    /**
     * Value restored by the Material cancel and negative handlers when it differs from mValue. In
     * DATE_TIME_PICKER mode onDateSet stores the old value here before the time step, so
     * cancelling the time step rolls the date back too.
     */
    private Date mPrevValue;
    /**
     * Initial selection for the Material range picker and the result of onRangeSet; on that path
     * both elements must be non-null because getTime is called on them.
     */
    private Pair<Date, Date> mRange;
    private DateTimePickerMode mDateTimePickerMode;
    /**
     * Platform dialog used only while mManager is null; nulled once a date or time is set.
     */
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    /**
     * Material fragment used only while mManager is set; every result, cancel or dismiss path
     * nulls it.
     */
    private MaterialDatePicker mDatePicker;
    private MaterialTimePicker mTimePicker;
    /**
     * Created lazily by ensureTitle and reused as the custom title of every platform dialog.
     */
    private TextView mTitleView;
    private CharSequence mDateTimeTitle;
    private CharSequence mTimeTitle;
    private CharSequence mRangeTitle;
    /**
     * When null, the platform DatePickerDialog and TimePickerDialog are used instead of Material
     * fragments.
     */
    private FragmentManager mManager;
    /**
     * Read by isShowing only when a manager is set, since the fragments are not queried directly.
     */
    private boolean mIsShowing;
    /**
     * Passed to each Material date or range picker; null leaves days undecorated.
     */
    private DayViewDecorator mDayViewDecorator = null;
    /**
     * Only affects Material pickers: true opens the date picker in text-entry mode and the time
     * picker in keyboard mode.
     */
    private boolean mUseTextDate;
    private boolean mUseTextTime;

    /**
     * Together with mMaxDate, bounds the months shown by the Material calendar; the matching
     * validators in the list below limit which days are selectable.
     */
    private Date mMinDate = null;
    private Date mMaxDate = null;
    /**
     * Combined with allOf, so a day is enabled only if every validator accepts it; entries
     * accumulate until clearDateValidators.
     */
    private final ArrayList<CalendarConstraints.DateValidator> mListDateValidators = new ArrayList<>();

    /**
     * Various date/time picker modes.
     */
    public enum DateTimePickerMode {
        /** Date picker only */
        DATE_PICKER,

        /** Time picker only */
        TIME_PICKER,

        /** Date picker followed by a time picker */
        DATE_TIME_PICKER,

        /** Date range picker only */
        RANGE_PICKER
    }

    /**
     * Starts with mValue and mPrevValue as the same instance and a zero-length range at the
     * current moment, so compareTo in the cancel paths sees them as equal.
     */
    public DateTimePicker(@Nonnull Context context) {
        mContext = context;
        mValue = new Date();
        mPrevValue = mValue;
        mRange = Pair.create(new Date(), new Date());
        mDateTimePickerMode = DateTimePickerMode.DATE_TIME_PICKER;
    }

    // Add Day decorator to the calendar dates
    public void addDayViewDecorator(DayViewDecorator dayViewDecorator){
        // Replaces any earlier decorator rather than adding to it.
        mDayViewDecorator = dayViewDecorator;
    }

    /**
     * Applies only to Material date and range pickers, through getCalendarConstraints.
     */
    public void addDateValidator(CalendarConstraints.DateValidator dateValidator){
        mListDateValidators.add(dateValidator);
    }

    /**
     * Also drops the validators added by setMinMaxDate, but mMinDate and mMaxDate stay, so the
     * calendar start and end bounds still apply.
     */
    public void clearDateValidators(){mListDateValidators.clear();}
    /**
     * Both dates must be non-null because getTime is called on them. Calling it again appends more
     * validators, so older bounds still apply; for example, setting first to the range 1 to 31
     * March and then to 10 to 20 April leaves no selectable day.
     */
    public void setMinMaxDate(Date minDate, Date maxDate){
        mMinDate = minDate;
        mMaxDate = maxDate;
        mListDateValidators.add(DateValidatorPointForward.from(minDate.getTime()));
        mListDateValidators.add(DateValidatorPointBackward.before(maxDate.getTime()));
    }

    // Set FragmentManager to use the Material Date Picker and/or Material Time Picker
    public void setManager(FragmentManager manager){
        // Must be called before show() for the Material fragments to be used.
        mManager = manager;
    }

    public void setUseTextDate(boolean useTextDate){
        mUseTextDate = useTextDate;
    }

    public void setUseTextTime(boolean useTextTime){
        mUseTextTime = useTextTime;
    }

    /**
     * All three date modes open the date step with mValue's day, or today when mValue is null; the
     * Material range picker ignores these arguments and uses mRange.
     */
    public void show() {
        Calendar calendar = Calendar.getInstance();
        if (mValue != null) {
            calendar.setTime(mValue);
        }
        switch (mDateTimePickerMode) {
            case DATE_PICKER:
            case RANGE_PICKER:
            case DATE_TIME_PICKER:
                showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case TIME_PICKER:
                showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
        }
    }

    /**
     * Lets package code correct the visibility flag that the Material path cannot query itself.
     */
    void setIsShowing(boolean isShowing){
        mIsShowing = isShowing;
    }

    /**
     * Without a manager it asks the live platform dialogs; in DATE_TIME_PICKER mode either step
     * showing counts. With a manager it returns the flag that show sets and that notifyListeners,
     * cancel and negative clear.
     */
    boolean isShowing() {
        if(mManager == null){
            boolean isOld = false;
            switch (mDateTimePickerMode) {
                case DATE_PICKER:
                case RANGE_PICKER:
                    isOld = mDatePickerDialog != null ? mDatePickerDialog.isShowing() : false;
                    break;
                case DATE_TIME_PICKER:
                    isOld = (mDatePickerDialog != null && mDatePickerDialog.isShowing()) ||
                                    (mTimePickerDialog != null && mTimePickerDialog.isShowing());
                    break;
                case TIME_PICKER:
                    isOld = mTimePickerDialog != null ? mTimePickerDialog.isShowing() : false;
                    break;
            }
            return isOld;
        }
        else{
            return mIsShowing;
        }
    }

    /**
     * Get the date or time from the picker.
     *
     * @return the date or time
     */
    public Date getValue() {
        // Both accessors hand out copies, so callers cannot mutate the internal dates.
        return mValue != null ? new Date(mValue.getTime()) : null;
    }

    protected Date getPrevValue() {
        return mPrevValue != null ? new Date(mPrevValue.getTime()) : null;
    }

    /**
     * Set the date or time for the picker.
     *
     * @param value
     *            the date or time
     */
    public void setValue(Date value) {
        this.mValue = value != null ? new Date(value.getTime()) : null;
    }

    protected void setPrevValue(Date prevValue) {
        this.mPrevValue = prevValue != null ? new Date(prevValue.getTime()) : null;
    }

    /**
     * Returns the stored pair itself, not a copy.
     */
    public Pair<Date, Date> getRange() {
        return mRange;
    }

    public void setRange(Date start, Date end) {
        mRange = Pair.create(start, end);
    }

    /**
     * The 12 or 24 hour clock follows the device setting on both paths.
     */
    private void showTimePicker(int hourOfDay, int minute) {
        if(mManager == null){
            mTimePickerDialog = new TimePickerDialog(mContext, 0, this, hourOfDay, minute, DateFormat.is24HourFormat(mContext));
            // A custom title is attached only when a time title was set.
            if (mTimeTitle != null) {
                ensureTitle();
                mTitleView.setText(mTimeTitle);
                mTimePickerDialog.setCustomTitle(mTitleView);
            }
            mTimePickerDialog.show();
        }
        else{
            // Create fragment for the time picker
            int timeFormat = DateFormat.is24HourFormat(mContext) ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H;
            if(mUseTextTime) {
                mTimePicker = new MaterialTimePicker.Builder()
                        .setHour(hourOfDay)
                        .setMinute(minute)
                        .setInputMode(MaterialTimePicker.INPUT_MODE_KEYBOARD)
                        .setTimeFormat(timeFormat)
                        .setTitleText(mTimeTitle)
                        .build();
            }
            else{
                mTimePicker = new MaterialTimePicker.Builder()
                        .setHour(hourOfDay)
                        .setMinute(minute)
                        .setTimeFormat(timeFormat)
                        .setTitleText(mTimeTitle)
                        .build();
            }
            // The positive handler finds this fragment again through the "time" tag used in show
            // below, so the two must match.
            mTimePicker.addOnPositiveButtonClickListener(mTimeOnPositiveButtonClickListener);
            mTimePicker.addOnNegativeButtonClickListener(mOnNegativeButtonClickListener);
            mTimePicker.addOnCancelListener(mOnCancelListener);
            mTimePicker.addOnDismissListener(mOnDismissListener);

            // Show the time picker
            mTimePicker.show(mManager, "time");
        }
        // Set IsShowing to indicate the dialog has been created and is presumably showing
        mIsShowing = true;
    }

    /**
     * A time of 0 is treated as unset. The non-zero bounds become the calendar's start and end
     * months, and the validator list is applied in every case. For example, with only a minimum
     * date set, the third branch is taken and only setStart is called.
     */
    private CalendarConstraints getCalendarConstraints(){
        long minDateLong = 0L;
        long maxDateLong = 0L;

        if(mMinDate != null){
            minDateLong = mMinDate.getTime();
        }
        if(mMaxDate != null){
            maxDateLong = mMaxDate.getTime();
        }

        if(maxDateLong == 0L && minDateLong == 0L){
            return new CalendarConstraints.Builder().setValidator(CompositeDateValidator.allOf(mListDateValidators)).build();
        }
        else if(maxDateLong > 0L && minDateLong == 0L){
            return new CalendarConstraints.Builder().setEnd(maxDateLong).setValidator(CompositeDateValidator.allOf(mListDateValidators)).build();
        }
        else if(maxDateLong == 0L && minDateLong > 0L){
            return new CalendarConstraints.Builder().setStart(minDateLong).setValidator(CompositeDateValidator.allOf(mListDateValidators)).build();
        }
        else{
            return new CalendarConstraints.Builder().setStart(minDateLong).setEnd(maxDateLong).setValidator(CompositeDateValidator.allOf(mListDateValidators)).build();
        }
    }

    /**
     * The platform path picks its dialog class by screen size. The Material path builds a
     * single-date or range fragment with constraints, text mode, title and decorator.
     */
    private void showDatePicker(int year, int month, int dayOfMonth) {
        if(mManager == null){
            // Tablets and non-Activity contexts always get the Material-styled dialog with the
            // optional title.
            if (mContext instanceof Activity && !Utility.isTablet(mContext)) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // On phones the dimension along the current orientation is compared with a
                // threshold; below it, the plain DatePickerDialog is used, and it never receives
                // the custom title.
                if (Utility.isLandscapeOrientation(mContext)
                        ? displayMetrics.widthPixels < mContext.getResources().getDimension(R.dimen.date_picker_threshold)
                        : displayMetrics.heightPixels < mContext.getResources().getDimension(R.dimen.date_picker_threshold)) {
                    mDatePickerDialog = new DatePickerDialog(mContext, this, year, month, dayOfMonth);
                } else {
                    mDatePickerDialog = new MaterialStyledDatePickerDialog(mContext, this, year, month, dayOfMonth);
                    if (mDateTimeTitle != null) {
                        ensureTitle();
                        mTitleView.setText(mDateTimeTitle);
                        mDatePickerDialog.setCustomTitle(mTitleView);
                    }
                }
            } else {
                mDatePickerDialog = new MaterialStyledDatePickerDialog(mContext, this, year, month, dayOfMonth);
                if (mDateTimeTitle != null) {
                    ensureTitle();
                    mTitleView.setText(mDateTimeTitle);
                    mDatePickerDialog.setCustomTitle(mTitleView);
                }
            }

            mDatePickerDialog.show();
        }
        else{
            // Create date picker for single date or date-range
            int defaultOffset = TimeZone.getDefault().getOffset(mDateTimePickerMode == DateTimePickerMode.RANGE_PICKER
                    ? mRange.first.getTime() : (mValue != null ? mValue.getTime() : System.currentTimeMillis()));
            // Rebuilt on every show, so validators added since the last show take effect.
            CalendarConstraints constraints = getCalendarConstraints();

            if(mDateTimePickerMode == DateTimePickerMode.RANGE_PICKER) {
                if(mUseTextDate) {
                    mDatePicker = MaterialDatePicker.Builder.dateRangePicker()
                            .setSelection(new Pair<>(mRange.first.getTime() + defaultOffset,
                                    mRange.second.getTime() + TimeZone.getDefault().getOffset(mRange.second.getTime())))
                            .setInputMode(MaterialDatePicker.INPUT_MODE_TEXT)
                            .setTitleText(mRangeTitle)
                            .setDayViewDecorator(mDayViewDecorator)
                            .setCalendarConstraints(constraints)
                            .build();
                }
                else{
                    mDatePicker = MaterialDatePicker.Builder.dateRangePicker()
                            .setSelection(new Pair<>(mRange.first.getTime() + defaultOffset,
                                    mRange.second.getTime() + TimeZone.getDefault().getOffset(mRange.second.getTime())))
                            .setTitleText(mRangeTitle)
                            .setDayViewDecorator(mDayViewDecorator)
                            .setCalendarConstraints(constraints)
                            .build();
                }
            }
            else{
                // Falls back to the current time with the same local-to-UTC shift when no value is
                // set.
                long val = mValue != null ? (mValue.getTime()+defaultOffset) :
                        (Calendar.getInstance().getTimeInMillis()+defaultOffset);
                if(mUseTextDate) {
                    mDatePicker = MaterialDatePicker.Builder.datePicker()
                            .setSelection(val)
                            .setInputMode(MaterialDatePicker.INPUT_MODE_TEXT)
                            .setTitleText(mDateTimeTitle)
                            .setDayViewDecorator(mDayViewDecorator)
                            .setCalendarConstraints(constraints)
                            .build();
                }
                else{
                    mDatePicker = MaterialDatePicker.Builder.datePicker()
                            .setSelection(val)
                            .setTitleText(mDateTimeTitle)
                            .setDayViewDecorator(mDayViewDecorator)
                            .setCalendarConstraints(constraints)
                            .build();
                }
            }
            // Negative and cancel restore mPrevValue; dismiss only drops the fragment reference.
            mDatePicker.addOnNegativeButtonClickListener(mOnNegativeButtonClickListener);
            mDatePicker.addOnCancelListener(mOnCancelListener);
            mDatePicker.addOnDismissListener(mOnDismissListener);
            String pickerTag;
            // The tag and the positive handler follow the mode; the range handler expects a Pair
            // of Longs, the date handler a single Long.
            if(mDateTimePickerMode == DateTimePickerMode.RANGE_PICKER) {
                pickerTag = "range";
                mDatePicker.addOnPositiveButtonClickListener(mRangeOnPositiveButtonClickListener);
            }
            else{
                pickerTag = "date";
                mDatePicker.addOnPositiveButtonClickListener(mDateOnPositiveButtonClickListener);
            }
            mDatePicker.show(mManager, pickerTag);
        }
        // Set IsShowing to indicate the dialog has been created and is presumably showing
        mIsShowing = true;
    }

    public FormCell.CellValueChangeListener<Date> getCellValueChangeListener() {
        return mCellValueChangeListener;
    }

    public void setCellValueChangeListener(FormCell.CellValueChangeListener<Date> listener) {
        mCellValueChangeListener = listener;
    }

    public DateTimePickerMode getDateTimePickerMode() {
        return mDateTimePickerMode;
    }

    public void setDateTimePickerMode(DateTimePickerMode mode) {
        this.mDateTimePickerMode = mode;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Keeps mValue's date, seconds and milliseconds and replaces only the hour and minute;
        // with a null mValue they come from the current time.
        Calendar calendar = Calendar.getInstance();
        if (mValue != null) {
            calendar.setTime(mValue);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // In DATE_TIME_PICKER mode mValue already holds the new date here, so mPrevValue becomes
        // that new date with the old time of day.
        mPrevValue = mValue;
        mValue = calendar.getTime();

        notifyListeners();
        // Both time references are cleared because this runs for both the platform dialog and the
        // Material fragment.
        mTimePickerDialog = null;
        mTimePicker = null;
    }

    /**
     * The selection is midnight UTC of the chosen day, so reading the fields in UTC yields that
     * day in any local zone; the view argument is null because no platform DatePicker exists.
     */
    protected MaterialPickerOnPositiveButtonClickListener mDateOnPositiveButtonClickListener = new MaterialPickerOnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClick(Object selection) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis((long) selection);
            onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    };

    /**
     * The range selection arrives as a Pair of UTC-midnight Longs; each end is read in UTC and
     * passed to onRangeSet as year, zero-based month and day.
     */
    protected MaterialPickerOnPositiveButtonClickListener mRangeOnPositiveButtonClickListener = new MaterialPickerOnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClick(Object selection) {
            Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            Pair<Long, Long> selectedDates = (Pair<Long, Long>) selection;
            startCalendar.setTimeInMillis(selectedDates.first);
            Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            endCalendar.setTimeInMillis(selectedDates.second);
            onRangeSet(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),
                    endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
        }
    };

    protected View.OnClickListener mTimeOnPositiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the hour and minute back from the fragment registered under the "time" tag; if
            // it is gone, the selection is dropped silently.
            MaterialTimePicker fragment = (MaterialTimePicker) mManager.findFragmentByTag("time");
            if (fragment != null) {
                onTimeSet(null, fragment.getHour(), fragment.getMinute());

            }
        }
    };

    protected View.OnClickListener mOnNegativeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTimePicker = null;
            mDatePicker = null;
            // If a date step already changed mValue, that value is restored and listeners are
            // told. Otherwise only the showing flag is cleared.
            if (mValue.compareTo(mPrevValue) != 0) {
                mValue = mPrevValue;
                notifyListeners();
            }
            else{
                mIsShowing = false;
            }
        }
    };

    /**
     * Clears the showing flag even when no listener is set. mPrevValue is synced to mValue only
     * when a listener exists, and range mode reports the pair without touching either value.
     */
    private void notifyListeners() {
        mIsShowing = false;
        if (mCellValueChangeListener != null) {
            if (mDateTimePickerMode == DateTimePickerMode.RANGE_PICKER){
                mCellValueChangeListener.cellChanged(mRange.first, mRange.second);
            } else {
                mCellValueChangeListener.cellChanged(mValue);
                mPrevValue = mValue;
            }
        }
    }

    protected DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mTimePicker = null;
            mDatePicker = null;
            // Same rollback as the negative button, for cancelling by back press or an outside
            // touch.
            if (mValue.compareTo(mPrevValue) != 0) {
                mValue = mPrevValue;
                notifyListeners();
            }
            else{
                mIsShowing = false;
            }
        }
    };

    protected DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Leaves mIsShowing alone; the positive, negative and cancel paths are what reset it.
            mTimePicker = null;
            mDatePicker = null;
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Replaces only year, zero-based month and day, keeping mValue's time of day, which the
        // time step then starts from.
        Calendar calendar = Calendar.getInstance();
        if (mValue != null) {
            calendar.setTime(mValue);
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mPrevValue = mValue;
        mValue = calendar.getTime();

        // Whichever date picker delivered the result is dismissed and dropped, so isShowing and
        // the time step see no stale date picker.
        if(mDatePickerDialog != null){
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
        if(mDatePicker != null){
            mDatePicker.dismiss();
            mDatePicker = null;
        }
        // In DATE_TIME_PICKER mode listeners are notified only after the time step completes.
        if (mDateTimePickerMode == DateTimePickerMode.DATE_TIME_PICKER) {
            showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            notifyListeners();
        }
    }

    public void onRangeSet(int startYear, int startMonth, int startDay, int endYear,
                           int endMonth, int endDay) {
        // Neither calendar is cleared, so both ends keep the current time of day; only the date
        // fields are replaced, and mValue is not touched.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, startYear);
        startCalendar.set(Calendar.MONTH, startMonth);
        startCalendar.set(Calendar.DAY_OF_MONTH, startDay);
        endCalendar.set(Calendar.YEAR, endYear);
        endCalendar.set(Calendar.MONTH, endMonth);
        endCalendar.set(Calendar.DAY_OF_MONTH, endDay);
        mRange = new Pair<>(startCalendar.getTime(), endCalendar.getTime());
        mDatePicker = null;
        notifyListeners();
    }

    public void setDateTimeTitle(CharSequence title) {
        mDateTimeTitle = title;
    }

    public void setRangeTitle(CharSequence title) {
        mRangeTitle = title;
    }

    public void setTimeTitle(CharSequence title) {
        mTimeTitle = title;
    }

    /**
     * A view can have only one parent, so on reuse the shared title is detached from the previous
     * dialog before setCustomTitle attaches it again.
     */
    private void ensureTitle() {
        if (mTitleView == null) {
            mTitleView = new AppCompatTextView(mContext);
            mTitleView.setTextAppearance(R.style.TextAppearance_Fiori_Body1);

            TypedValue typedValue = new TypedValue();
            TypedArray a = mContext.obtainStyledAttributes(typedValue.data,
                    new int[]{R.attr.colorPrimary, R.attr.titleTextColor});
            // Colors fall back from the theme's colorPrimary and titleTextColor attributes to the
            // Fiori theme colors, and then to fixed resources.
            int primaryColor = a.getColor(0, MaterialColors.getColor(mContext, R.attr.sap_fiori_color_s1, mContext.getColor(R.color.colorPrimary)));
            mTitleView.setBackgroundColor(primaryColor);
            int titleTextColor = a.getColor(1, MaterialColors.getColor(mContext, R.attr.sap_fiori_color_header_base_text, mContext.getColor(R.color.white)));
            mTitleView.setTextColor(titleTextColor);
            // The TypedArray must be recycled once both colors are read.
            a.recycle();

            int padding = (int) mContext.getResources().getDimension(R.dimen.date_time_picker_title_top_h);
            int padding_top = (int) mContext.getResources().getDimension(R.dimen.date_time_picker_title_top_padding);
            // Horizontal padding is equal on both sides, with extra top padding and none at the
            // bottom.
            mTitleView.setPadding(padding, padding_top, padding, 0);
        } else if (mTitleView.getParent() != null) {
            ((ViewGroup) mTitleView.getParent()).removeView(mTitleView);
        }
    }

    /**
     * Package accessors for the platform dialogs; each returns null before show or after its
     * selection is handled.
     */
    DatePickerDialog getDatePickerDialog(){
        return mDatePickerDialog;
    }

    TimePickerDialog getTimePickerDialog(){
        return mTimePickerDialog;
    }
}
