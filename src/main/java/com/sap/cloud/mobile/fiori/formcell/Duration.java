package com.sap.cloud.mobile.fiori.formcell;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * Contains simple hour and minute values.
 * The default string returned from the Duration is '%d Hrs %d Min' with the first digit being the hour and 
 * second being the minute.  The format of the duration can be customized by passing in a different duration text
 * format into the constructor or setting it with the setter after it is constructed.
 */
public class Duration implements Parcelable, Serializable {
    private static final long serialVersionUID = 837621379903228701L;
    private int mHour;
    private int mMinute;
    /**
     * The default format takes hour then minute as two integer arguments.
     */
    private String mDurationTextFormat = "%d Hrs %d Min";

    public Duration(int hour, int minute) {
        this.mHour = hour;
        this.mMinute = minute;
    }

    /**
     * The fields are read in the same order writeToParcel writes them.
     */
    protected Duration(Parcel in) {
        mHour = in.readInt();
        mMinute = in.readInt();
        mDurationTextFormat = in.readString();
    }

    public Duration(int hour, int minute, String durationTextFormat) {
        this(hour, minute);
        this.mDurationTextFormat = durationTextFormat;
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int mHour) {
        this.mHour = mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public void setMinute(int mMinute) {
        this.mMinute = mMinute;
    }

    public String getDurationTextFormat() {
        return mDurationTextFormat;
    }

    public void setDurationTextFormat(String mDurationTextFormat) {
        this.mDurationTextFormat = mDurationTextFormat;
    }

    @Override
    public String toString() {
        // The custom format must consume two integers in hour, minute order, or formatting throws.
        return String.format(mDurationTextFormat, mHour, mMinute);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if ((obj != null) && (getClass() == obj.getClass())) {
            ret = mHour == ((Duration)obj).getHour() && mMinute == ((Duration)obj).getMinute();
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHour, mMinute);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHour);
        dest.writeInt(mMinute);
        // The format string is written last and must stay in step with the Parcel constructor.
        dest.writeString(mDurationTextFormat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Duration> CREATOR = new Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return new Duration(in);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
