package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;

import com.google.android.material.color.MaterialColors;
import com.sap.cloud.mobile.fiori.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An extension of {@link SimpleDateFormat}. By default, this class outputs date, time, and from-to date labels
 * in spannable format. Custom pattern is supported by passing date format and time format patterns to its constructor.
 * Default icons are provided but can be reset.
 */
public class SpannableDateFormatter extends SimpleDateFormat implements Parcelable {

    /**
     * Width and height of every icon, in dp, before conversion to pixels.
     */
    public static final int ICON_SIZE_DP = 18;

    /**
     * A null pattern means the default-locale default style from getDateInstance() or
     * getTimeInstance() is used instead.
     */
    private String mDateFormatPattern;
    private String mTimeFormatPattern;

    /**
     * The drawables start null and are rebuilt from the resource IDs by updateUI at the start of
     * every format method, so they always follow the theme of the context passed in. A date icon
     * set through setDateIcon is used instead of its resource ID.
     */
    private Drawable mCustomDateDrawable = null;
    private Drawable mDateDrawable = null;
    private int mDateIcon = R.drawable.ic_sap_icon_calendar;
    private Drawable mDateRangeDrawable = null;
    private int mDateRangeIcon = R.drawable.ic_sap_icon_appointment_2;
    Drawable mTimeDrawable = null;
    private int mTimeIcon = R.drawable.ic_sap_icon_clock;


    private SpannableDateFormatter(){
        super();
        mDateFormatPattern = null;
        mTimeFormatPattern = null;
    }

    private SpannableDateFormatter(String pattern){
        super(pattern);
    }

    public SpannableDateFormatter(String datePattern, String timePattern){
        super();
        mDateFormatPattern = datePattern;
        mTimeFormatPattern = timePattern;
    }

    /**
     * Creates a new spannable date time formatter.
     * @param datePattern A non-localized pattern string for date.
     * @param timePattern A non-localized pattern string for time.
     * @param dateIcon Icon for date.
     * @param dateRangeIcon Icon for date range.
     * @param timeIcon Icon for time.
     */
    public SpannableDateFormatter(String datePattern, String timePattern, @DrawableRes int dateIcon,
                                  @DrawableRes int dateRangeIcon, @DrawableRes int timeIcon){
        super();
        mDateFormatPattern = datePattern;
        mTimeFormatPattern = timePattern;
        mDateIcon = dateIcon;
        mDateRangeIcon = dateRangeIcon;
        mTimeIcon = timeIcon;
    }

    /**
     * Loads all three icons with the context's theme and tints them the same color. It must run
     * before any drawable field is used, because those fields start null.
     */
    private void updateUI(Context context){
        mDateDrawable = mCustomDateDrawable != null ? mCustomDateDrawable
                : context.getResources().getDrawable(mDateIcon, context.getTheme());
        int defaultColor = context.getResources().getColor(R.color.sap_ui_link, context.getTheme());
        // Uses the theme attribute if it resolves and the sap_ui_link color otherwise.
        int customColor = MaterialColors.getColor(context, R.attr.sap_fiori_color_t4, defaultColor);
        // SRC_ATOP paints the color only where the icon has pixels, so the icon keeps its shape
        // and takes the new color.
        mDateDrawable.setColorFilter(customColor, PorterDuff.Mode.SRC_ATOP);

        mDateRangeDrawable = context.getResources().getDrawable(mDateRangeIcon, context.getTheme());
        mDateRangeDrawable.setColorFilter(customColor, PorterDuff.Mode.SRC_ATOP);

        mTimeDrawable = context.getResources().getDrawable(mTimeIcon, context.getTheme());
        mTimeDrawable.setColorFilter(customColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void setDateIcon(Drawable dateIcon){
        mCustomDateDrawable = dateIcon;
        mDateDrawable = dateIcon;
    }

    /**
     * Formats the given date as a spannable attributed string. The icon is placed after the formatted text.
     * @param date Date to be formatted.
     * @param context Context to locate drawable.
     * @return the formatted date in spannable format.
     */
    public SpannableString formatAsSpannableDate(Date date, Context context){
        updateUI(context);
        int iconWidth = Utility.dpToPx(ICON_SIZE_DP);
        String dateString;
        if (mDateFormatPattern == null){
            dateString = getDateInstance().format(date);
        } else {
            // A fresh formatter with the default locale is built on each call; this instance's own
            // pattern is not involved.
            SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormatPattern);
            dateString = dateFormat.format(date);
        }
        // Drawables have empty bounds by default, so without this the ImageSpan would draw
        // nothing.
        mDateDrawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan image = new ImageSpan(mDateDrawable, DynamicDrawableSpan.ALIGN_CENTER);

        // Three trailing spaces, with the icon replacing the middle one. For a 10-character date
        // the text is 13 characters long and the span covers index 11, leaving one space on each
        // side of the icon.
        SpannableString iconAtTail = new SpannableString(dateString + "   ");
        iconAtTail.setSpan(image, dateString.length()+1, dateString.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return iconAtTail;
    }

    /**
     * Formats the given date as a string.
     * @param date Date to be formatted.
     * @param context Context to locate drawable.
     * @return the formatted date in string format.
     */
    public String formatAsDate(Date date, Context context){
        updateUI(context);

        String dateString;
        if (mDateFormatPattern == null){
            dateString = getDateInstance().format(date);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormatPattern);
            dateString = dateFormat.format(date);
        }

        return dateString;
    }

    /**
     * Formats the given date as a string.
     * @param date Date to be formatted.
     * @param context Context to locate drawable.
     * @return the formatted time in string format.
     */
    public String formatAsTime(Date date, Context context){
        updateUI(context);

        String dateString;
        if (mTimeFormatPattern == null){
            dateString = getTimeInstance().format(date);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(mTimeFormatPattern);
            dateString = dateFormat.format(date);
        }

        return dateString;
    }

    /**
     * Formats the given date as a string.
     * @param date Date to be formatted.
     * @param context Context to locate drawable.
     * @return the formatted date and time in string format.
     */
    public String formatAsDateAndTime(Date date, Context context){
        // Output depends on which patterns are set. With neither set it is the locale default
        // date-time. With only one set it is just that part. With both set it is the date, a
        // space, then the time.
        updateUI(context);

        StringBuilder dateTimeStringBuilder = new StringBuilder();
        if(mTimeFormatPattern == null){
            if (mDateFormatPattern == null) {
                dateTimeStringBuilder.append(DateFormat.getDateTimeInstance().format(date));
            }else {
                dateTimeStringBuilder.append(formatAsDate(date,context));
            }
        }else {
            if (mDateFormatPattern == null) {
                dateTimeStringBuilder.append(formatAsTime(date,context));
            }else {
                dateTimeStringBuilder.append(formatAsDate(date,context));
                dateTimeStringBuilder.append(" ");
                dateTimeStringBuilder.append(formatAsTime(date,context));
            }
        }

        return dateTimeStringBuilder.toString();
    }

    /**
     * Creates an attributed string holding only the date icon.
     * @param context Context to locate drawable.
     * @return the date icon in spannable format.
     */
    public SpannableString formatAsDateIconOnly(Context context){
        updateUI(context);
        int iconWidth = Utility.dpToPx(ICON_SIZE_DP);

        mDateDrawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan image = new ImageSpan(mDateDrawable, DynamicDrawableSpan.ALIGN_CENTER);

        // The single space is a placeholder that the image span replaces entirely.
        SpannableString iconAtTail = new SpannableString(" ");
        iconAtTail.setSpan(image, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return iconAtTail;
    }

    /**
     * Creates an attributed string holding only the date range icon.
     * @param context Context to locate drawable.
     * @return the date range icon in spannable format.
     */
    public SpannableString formatAsDateRangeIconOnly(Context context) {
        updateUI(context);
        int iconWidth = Utility.dpToPx(ICON_SIZE_DP);

        mDateRangeDrawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan image = new ImageSpan(mDateRangeDrawable, DynamicDrawableSpan.ALIGN_CENTER);

        SpannableString rangeIconSpan = new SpannableString(" ");
        rangeIconSpan.setSpan(image, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return rangeIconSpan;
    }

    /**
     * Creates an attributed string holding only the time icon.
     * @param context Context to locate drawable.
     * @return the time icon in spannable format.
     */
    public SpannableString formatAsTimeIconOnly(Context context){
        updateUI(context);
        int iconWidth = Utility.dpToPx(ICON_SIZE_DP);

        mTimeDrawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan image = new ImageSpan(mTimeDrawable, DynamicDrawableSpan.ALIGN_CENTER);

        SpannableString iconAtTail = new SpannableString(" ");
        iconAtTail.setSpan(image, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return iconAtTail;
    }

    /**
     * Formats the given date as a spannable attributed string. The icon is placed after the formatted time.
     * @param date Date to be formatted.
     * @param context Context to locate drawable.
     * @return the formatted time in spannable format.
     */
    public SpannableString formatAsSpannableTime(Date date, Context context){
        updateUI(context);

        int iconWidth = Utility.dpToPx(ICON_SIZE_DP);
        String timeString;

        if (mTimeFormatPattern == null){
            timeString = getTimeInstance().format(date);
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat(mTimeFormatPattern);
            timeString = timeFormat.format(date);
        }
        mTimeDrawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan image = new ImageSpan(mTimeDrawable, DynamicDrawableSpan.ALIGN_CENTER);

        // Two trailing spaces, with the icon replacing the second one so that it is the last
        // character. For a 5-character time the text is 7 characters and the span covers index 6.
        SpannableString iconAtTail = new SpannableString(timeString + "  ");
        iconAtTail.setSpan(image, timeString.length()+1, timeString.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return iconAtTail;
    }

    /**
     * Formats the given date as a spannable attributed string. The date and time icons are placed after the
     * formatted date and the formatted time respectively.
     * @param date Date to be formatted.
     * @param context Context to locate drawable.
     * @return the formatted date and time in spannable format.
     */
    public SpannableString formatAsSpannable(Date date, Context context){
        updateUI(context);
        int iconWidth = Utility.dpToPx(ICON_SIZE_DP);
        String dateString;
        if (mDateFormatPattern == null){
            dateString = getDateInstance().format(date);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormatPattern);
            dateString = dateFormat.format(date);
        }
        String timeString;

        if (mTimeFormatPattern == null){
            timeString = getTimeInstance().format(date);
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat(mTimeFormatPattern);
            timeString = timeFormat.format(date);
        }
        mDateDrawable.setBounds(0, 0, iconWidth, iconWidth);
        mTimeDrawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan dateImage = new ImageSpan(mDateDrawable, DynamicDrawableSpan.ALIGN_CENTER);
        ImageSpan timeImage = new ImageSpan(mTimeDrawable, DynamicDrawableSpan.ALIGN_CENTER);

        // The layout is the date, three spaces, the time, then two spaces. The date icon sits at
        // dateLength+1. The time icon sits at dateLength+3+timeLength+1, which is the last
        // character. For a 10-character date and a 5-character time the text is 20 characters,
        // with icons at 11 and 19.
        SpannableString iconAtTail = new SpannableString(dateString + "   " + timeString + "  ");
        iconAtTail.setSpan(dateImage, dateString.length()+1, dateString.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconAtTail.setSpan(timeImage, dateString.length()+timeString.length()+4, dateString.length()+timeString.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return iconAtTail;
    }

    @Override
    public int describeContents() {
        // Nothing written here holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is date pattern, time pattern, date icon, time icon, date range icon, and any
        // reader must use the same order. Drawables are not written because they are rebuilt from
        // the icon IDs.
        parcel.writeString(mDateFormatPattern);
        parcel.writeString(mTimeFormatPattern);
        parcel.writeInt(mDateIcon);
        parcel.writeInt(mTimeIcon);
        parcel.writeInt(mDateRangeIcon);
    }

    public static final Parcelable.Creator<SpannableDateFormatter> CREATOR =
            new Parcelable.Creator<SpannableDateFormatter>() {
        @Override
        public SpannableDateFormatter createFromParcel(Parcel in) {
            String datePattern = in.readString();
            String timePattern = in.readString();
            int dateIcon = in.readInt();
            int timeIcon = in.readInt();
            int dateRangeIcon = in.readInt();
            return new SpannableDateFormatter(datePattern, timePattern, dateIcon, dateRangeIcon, timeIcon);
        }

        @Override
        public SpannableDateFormatter[] newArray(int size) {
            return new SpannableDateFormatter[size];
        }
    };
}
