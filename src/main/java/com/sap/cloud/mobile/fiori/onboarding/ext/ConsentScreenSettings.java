package com.sap.cloud.mobile.fiori.onboarding.ext;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sap.cloud.mobile.onboarding.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Settings for consent screen.
 */
public class ConsentScreenSettings extends ScreenSettings {

    /**
     * Different consent screen types to indicate whether the user is forced to go through consent 
     */
    public enum ScreenType {
        /**
         * The user has to go through the screen to consent or decline before being able to continue to the next page. The skip button is hidden.
         */
        REQUIRED,
        /**
         * The user can skip the screen
         */
        OPTIONAL,
        /**
         * The user must read through all the pages before being able to hit allow or deny button
         */
        FORCE_READ_ALL
    }

    /**
     * Settings for one of the pages in consent screen.
     * This is the page that the user sees when going through consent.
     */
    public static class ContentPage implements Parcelable {
        /**
         * Title for the content page, displayed on the top of the consent page
         */
        public String title;
        /**
         * Content of the consent page, displayed under the title
         */
        public String content;
        /**
         * Label for learn more hyperlink on this content page
         */
        public String learnMore;
        /**
         * The learn more url for learn more link
         */
        public String learnMoreUrl;

        /**
         * The learn-more label and URL may be null. addContentPage rejects a label without a URL.
         */
        public ContentPage(String title, String content, String learnMoreLabel, String learnMoreUrl) {
            this.title = title;
            this.content = content;
            this.learnMore = learnMoreLabel;
            this.learnMoreUrl = learnMoreUrl;
        }

        /**
         * Title and content must not be null when unparcelled; requireNonNull throws here if they
         * are.
         */
        protected ContentPage(Parcel in) {
            title = Objects.requireNonNull(in.readString());
            content = Objects.requireNonNull(in.readString());
            learnMore = in.readString();
            learnMoreUrl = in.readString();
        }

        public static final Parcelable.Creator<ContentPage> CREATOR = new Parcelable.Creator<ContentPage>() {
            @Override
            public ContentPage createFromParcel(Parcel in) {
                return new ContentPage(in);
            }

            @Override
            public ContentPage[] newArray(int size) {
                return new ContentPage[size];
            }
        };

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
    }

    /**
     * The category of the consent screen.
     */
    public enum ScreenCategory {
        /**
         * The screen is consent to usage data collection
         */
        USAGE_DATA_COLLECTION,
        /**
         * The screen is consent to crash report upload
         */
        CRASH_REPORT_UPLOAD
    }

    /**
     * Defaults to ScreenType.REQUIRED with an empty page list. Pages are added in call order and
     * keep that order on screen.
     */
    public static class Builder {
        private int imageResId;
        private String allowButtonText;
        private String denyButtonText;
        private String nextButtonText;
        private String previousButtonText;
        /**
         * This field and screenCategory are public, so they can also be set directly, skipping the
         * setters.
         */
        public String skipButtonText;
        public String screenCategory;
        private ScreenType screenType = ScreenType.REQUIRED;
        private final List<ContentPage> contentPages = new ArrayList<>();

        public Builder setIllustration(int illustrationImageResId) {
            this.imageResId = illustrationImageResId;
            return this;
        }

        public Builder setAllowButtonText(String allowButtonText) {
            this.allowButtonText = allowButtonText;
            return this;
        }
        
        public Builder setScreenCategory(String category) {
            screenCategory = category;
            return this;
        }

        public Builder setDenyButtonText(String denyButtonText) {
            this.denyButtonText = denyButtonText;
            return this;
        }

        public Builder setNextButtonText(String nextButtonText) {
            this.nextButtonText = nextButtonText;
            return this;
        }

        public Builder setPreviousButtonText(String previousButtonText) {
            this.previousButtonText = previousButtonText;
            return this;
        }

        /**
         * Add a page of consent
         * Calling this method more then once will add more than one pages of consent.
         * The screen layout is from top to bottom:
         * Illustration
         * Title
         * Content
         * Learn More
         * Screen type defines whether the user can skip the screen or not
         *      REQUIRED: The user needs to tap next button to see other content pages. Skip is not visible.
         *      OPTIONAL: The user can tap next/skip button to see other content pages.
         *      FORCE_READ_ALL: The user can tap next button to see other content pages. Skip is not visible.
         *                      The user cannot go to deny or allow button (be forced to read through all pages) to declare consent unless he/she scrolls through all pages.
         * @param page A {@link ConsentScreenSettings.ContentPage} to provide pages to scroll through on consent screen
         */
        public Builder addContentPage(ContentPage page) {
            // it is not allowed to have a learn more label with no learn more url
            if (page.learnMore != null && page.learnMoreUrl == null) {
                // Throws while building rather than at display time, so a misconfigured page fails
                // early. Passing a null page throws a NullPointerException on the field access.
                throw new IllegalStateException("learn more url must be provided together with learn more label");
            }
            contentPages.add(page);
            return this;
        }

        /**
         * @param skipButtonText skip button title
         */
        public Builder setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
            return this;
        }

        /**
         * Set the screen type
         * @param screenType screen type
         * @return a builder
         */
        public Builder setScreenType(ScreenType screenType) {
            // Passing null is stored as given. getScreenType reports it as REQUIRED, but
            // writeToParcel throws on it.
            this.screenType = screenType;
            return this;
        }

        public ConsentScreenSettings build() {
            return new ConsentScreenSettings(this);
        }
    }

    private final String screenCategory;
    private int imageResId;
    private final String allowButtonText;
    private final String denyButtonText;
    private final String nextButtonText;
    private final String previousButtonText;
    private final String skipButtonText;
    private final ScreenType screenType;
    /**
     * The page list is final and copied from the builder, so pages added to the builder after
     * build() do not appear here.
     */
    private final List<ContentPage> contentPages = new ArrayList<>();

    private ConsentScreenSettings(Builder builder) {
        screenCategory = builder.screenCategory;
        imageResId = builder.imageResId;
        allowButtonText = builder.allowButtonText;
        denyButtonText = builder.denyButtonText;
        nextButtonText = builder.nextButtonText;
        previousButtonText = builder.previousButtonText;
        skipButtonText = builder.skipButtonText;
        screenType = builder.screenType;
        // This is a shallow copy: the ContentPage objects are shared with the builder, and their
        // public fields can still be changed.
        contentPages.addAll(builder.contentPages);
    }

    /**
     * The read order mirrors writeToParcel; the page list must stay last because readTypedList
     * consumes a length followed by its entries.
     */
    protected ConsentScreenSettings(Parcel in) {
        screenCategory = in.readString();
        imageResId = in.readInt();
        allowButtonText = in.readString();
        denyButtonText = in.readString();
        nextButtonText = in.readString();
        previousButtonText = in.readString();
        skipButtonText = in.readString();
        // valueOf throws on a null or unknown name, so renaming a ScreenType constant breaks
        // previously written parcels.
        screenType = ScreenType.valueOf(in.readString());
        // Appends the pages into the already-empty final list rather than replacing it.
        in.readTypedList(contentPages, ContentPage.CREATOR);
    }

    public String getScreenCategory() {
        return screenCategory;
    }
    public int getImageResId() {
        return imageResId;
    }

    public String getAllowButtonText() {
        return allowButtonText;
    }

    public String getDenyButtonText() {
        return denyButtonText;
    }

    public String getNextButtonText() {
        return nextButtonText;
    }

    public String getPreviousButtonText() {
        return previousButtonText;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public List<ContentPage> getContentPages() {
        // Returns a read-only view: callers cannot add or remove pages, but they can still change
        // a page's public fields.
        return Collections.unmodifiableList(contentPages);
    }

    public ScreenType getScreenType() {
        // A null type falls back to REQUIRED, which is the same default the builder uses.
        if (screenType == null) {
            return ScreenType.REQUIRED;
        } else {
            return screenType;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screenCategory);
        dest.writeInt(imageResId);
        dest.writeString(allowButtonText);
        dest.writeString(denyButtonText);
        dest.writeString(nextButtonText);
        dest.writeString(previousButtonText);
        dest.writeString(skipButtonText);
        // This uses the raw field, not getScreenType, so a null type set through the builder
        // throws here instead of falling back to REQUIRED.
        dest.writeString(screenType.name());
        dest.writeTypedList(contentPages);
    }

    public static final Parcelable.Creator<ConsentScreenSettings> CREATOR = new Parcelable.Creator<ConsentScreenSettings>() {
        @Override
        public ConsentScreenSettings createFromParcel(Parcel in) {
            return new ConsentScreenSettings(in);
        }

        @Override
        public ConsentScreenSettings[] newArray(int size) {
            return new ConsentScreenSettings[size];
        }
    };

    /**
     * Builds a single-page REQUIRED consent screen with no learn-more link, using the packaged
     * string resources.
     */
    public static ConsentScreenSettings getDefaultSettings(Context context) {

        ConsentScreenSettings.ContentPage contentPage = new ConsentScreenSettings.ContentPage(
                context.getString(R.string.content_title),
                context.getString(R.string.content_body),
                null, null);

        return new ConsentScreenSettings.Builder()
                .addContentPage(contentPage)
                .build();
    }
}
