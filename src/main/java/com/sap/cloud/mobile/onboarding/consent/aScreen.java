/*
 * Parcelable holder for one consent page's title, body text, learn-more label and learn-more URL,
 * so it can travel in a Parcel.
 */
package com.sap.cloud.mobile.onboarding.consent;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class aScreen implements Parcelable {
    public String title;
    public String content;
    public String learnMore;
    public String learnMoreUrl;

    public aScreen(String title, String content, String learnMore, String learnMoreUrl) {
        this.title = title;
        this.content = content;
        this.learnMore = learnMore;
        this.learnMoreUrl = learnMoreUrl;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    private aScreen(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.learnMore = in.readString();
        this.learnMoreUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(learnMore);
        dest.writeString(learnMoreUrl);
    }

    /**
     * Parcelable needs this CREATOR; it rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<aScreen>() {
        @Override
        public aScreen createFromParcel(Parcel in) {
            return new aScreen(in);
        }

        @Override
        public aScreen[] newArray(int size) {
            return new aScreen[size];
        }
    };

}
