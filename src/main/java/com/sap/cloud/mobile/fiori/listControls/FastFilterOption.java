package com.sap.cloud.mobile.fiori.listControls;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Contains fast filter option based on which list results should be filtered.
 */
public class FastFilterOption implements Parcelable {

    private String mFastFilterLabel;

    private String mFeedbackLabel;

    private boolean mShowChipIcon;

    //flag denoting whether the chip is removed from the view when unchecked.
    private boolean mRemoveOnUncheck;

    /**
     * @param fastFilterLabel
     *          String to be used for label text. Same String will be used for feedback label
     *          unless overridden by {@link FastFilterOption#FastFilterOption(String, String)}
     */
    public FastFilterOption(String fastFilterLabel) {
        this(fastFilterLabel, false);
    }

    /**
     * @param fastFilterLabel
     *          String to be used for label text.
     * @param feedbackLabel
     *          String to be used for feedback label
     */
    public FastFilterOption(String fastFilterLabel, String feedbackLabel) {
        this(fastFilterLabel, feedbackLabel, false);
    }

    /**
     * @param fastFilterLabel
     *          String to be used for label text. Same String will be used for feedback label
     *          unless overridden by {@link FastFilterOption#FastFilterOption(String, String)}
     * @param removeOnUncheck
     *          Flag denoting whether the fast filter option chip should be removed from the
     *          view once unselected.
     */
    public FastFilterOption(String fastFilterLabel, boolean removeOnUncheck) {
        // The one-label forms copy the filter label into the feedback label, so both read the same
        // text.
        this(fastFilterLabel, fastFilterLabel, removeOnUncheck);
    }

    /**
     * @param fastFilterLabel
     *          String to be used for label text. Same String will be used for feedback label
     *          unless overridden by {@link FastFilterOption#FastFilterOption(String, String)}
     * @param showChipIcon
     *          Flag denoting whether the label text should show the check mark icon.
     * @param removeOnUncheck
     *          Flag denoting whether the fast filter option chip should be removed from the
     *          view once unselected.
     */
    public FastFilterOption(String fastFilterLabel, boolean showChipIcon, boolean removeOnUncheck) {
        this(fastFilterLabel, fastFilterLabel, showChipIcon, removeOnUncheck);
    }

    /**
     * @param fastFilterLabel
     *          String to be used for label text.
     * @param feedbackLabel
     *          String to be used for feedback label
     * @param removeOnUncheck
     *          Flag denoting whether the fast filter option chip should be removed from the
     *          view once unselected.
     */
    public FastFilterOption(String fastFilterLabel, String feedbackLabel, boolean removeOnUncheck) {
        // When a feedback label is given without an icon flag, the check mark icon defaults to
        // shown.
        this(fastFilterLabel, feedbackLabel, true, removeOnUncheck);
    }

    /**
     * @param fastFilterLabel
     *          String to be used for label text.
     * @param feedbackLabel
     *          String to be used for feedback label
     * @param removeOnUncheck
     *          Flag denoting whether the fast filter option chip should be removed from the
     *          view once unselected.
     * @param showChipIcon
     *          Flag denoting whether the check mark icon should be shown when the chip is selected
     */
    public FastFilterOption(String fastFilterLabel, String feedbackLabel, boolean showChipIcon, boolean removeOnUncheck) {
        this.mFastFilterLabel = fastFilterLabel;
        this.mFeedbackLabel = feedbackLabel;
        this.mShowChipIcon = showChipIcon;
        this.mRemoveOnUncheck = removeOnUncheck;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: feedback label, filter label,
     * icon flag, remove flag. Reordering either side swaps the two labels silently.
     */
    protected FastFilterOption(Parcel in) {
        mFeedbackLabel = in.readString();
        mFastFilterLabel = in.readString();
        // Flags travel as ints, 1 for true and 0 for false, because they are written with writeInt
        // rather than as booleans.
        mShowChipIcon = in.readInt() > 0;
        mRemoveOnUncheck = in.readInt() > 0;
    }

    public static final Creator<FastFilterOption> CREATOR = new Creator<FastFilterOption>() {
        @Override
        public FastFilterOption createFromParcel(Parcel in) {
            return new FastFilterOption(in);
        }

        @Override
        public FastFilterOption[] newArray(int size) {
            return new FastFilterOption[size];
        }
    };

    /**
     * Get feedback label to be used in dialog box.
     *
     * @return String
     */
    public String getFeedbackLabel() {
        return mFeedbackLabel;
    }

    /**
     * Get label text to be shown in fast filter chips
     * @return String
     */
    public String getFastFilterLabel() {
        return mFastFilterLabel;
    }

    /**
     * Flag indicating whether the check mark icon appears on the chip once the filter option is selected.
     * @return boolean
     */
    public boolean isShowChipIcon() {
        return mShowChipIcon;
    }

    /**
     * Flag indicating whether the chip is removed from the view once the option is unselected.
     * @return boolean
     */
    public boolean removeOnUncheck() {
        return mRemoveOnUncheck;
    }

    /**
     * Package-private so only code in this package can flip removal after construction.
     */
    void setRemoveOnUncheck(boolean removeOnUncheck) {
        mRemoveOnUncheck = removeOnUncheck;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor; any new field has to be added at the
        // same position in both.
        dest.writeString(mFeedbackLabel);
        dest.writeString(mFastFilterLabel);
        dest.writeInt(mShowChipIcon ? 1 : 0);
        dest.writeInt(mRemoveOnUncheck ? 1 : 0);
    }

    /**
     * mRemoveOnUncheck is left out here, as in equals and hashCode.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append(this.mFeedbackLabel)
                .append(this.mFastFilterLabel)
                .append(this.mShowChipIcon)
                .build();
    }

    /**
     * Equality ignores mRemoveOnUncheck, so two options differing only in that flag are equal.
     * List lookups such as indexOf, contains and remove in FastFilterView rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a base instance.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final FastFilterOption other = (FastFilterOption) obj;
        return new EqualsBuilder()
                .append(this.mFeedbackLabel, other.mFeedbackLabel)
                .append(this.mFastFilterLabel, other.mFastFilterLabel)
                .append(this.mShowChipIcon, other.mShowChipIcon)
                .build();
    }

    /**
     * Hashes the same three fields equals compares, keeping equal objects at equal hashes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(mFeedbackLabel)
                .append(mFastFilterLabel)
                .append(mShowChipIcon)
                .build();
    }
}
