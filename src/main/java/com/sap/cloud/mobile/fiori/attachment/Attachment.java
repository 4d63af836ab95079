package com.sap.cloud.mobile.fiori.attachment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

/**
 * The Attachment class stores information about a specific attachment.
 */
public class Attachment implements Parcelable {
    private Uri mThumbnail;
    private Uri mUri;

    /**
     * Resource Id for default thumbnails.
     */
    private int mThumbnailRes = -1;
    /**
     * Set only by setIcon; when true the drawable in mThumbnailRes is shown instead of the
     * thumbnail.
     */
    private boolean mUseIcon;

    private String mMimeType;

    private CharSequence mDisplayName;
    private CharSequence mDetail;
    private CharSequence mSubDetail;
    private boolean mProgressBarVisible;
    private boolean mEnableRemoveButton = true;

    /**
     * Create new Attachment instance.
     * @param uri pointer to the attachment content.
     */
    public Attachment(Uri uri) {
        mUri = uri;
    }

    /**
     * Create new Attachment instance.
     * @param uri pointer to the attachment content.
     * @param thumbnail uri for optional thumbnail.
     */
    public Attachment(Uri uri, Uri thumbnail) {
        mUri = uri;
        mThumbnail = thumbnail;
    }

    /**
     * Constructor with URI to the attachment, the MIME type, as well as a URI to the thumbnail of this new attachment.
     * @param uri uri of attachment, must be readable
     * @param thumbnail URI of optional thumbnail, can be null
     * @param mimeType the mimeType of the attachment
     */
    public Attachment(Uri uri, Uri thumbnail, String mimeType) {
        mUri = uri;
        mThumbnail = thumbnail;
        mMimeType = mimeType;
    }

    /**
     * Constructor with URI to the attachment and the MIME type of this new attachment.
     * @param uri uri of attachment, must be readable
     * @param mimeType the mimeType of the attachment
     */
    public Attachment(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }

    /**
     * Construct from parcel. From interface Parcelable
     * @param in the parcel.
     */
    protected Attachment(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing either side
        // alone misaligns every later field. mUseIcon is not written, so a restored instance
        // always has it false.
        mThumbnail = in.readParcelable(Uri.class.getClassLoader());
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mThumbnailRes = in.readInt();
        mMimeType = in.readString();
        // Each text is read with the CharSequence creator that matches TextUtils.writeToParcel,
        // which keeps styled text spans across the parcel.
        mDisplayName = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mDetail = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mSubDetail = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // readBoolean and writeBoolean exist only from API level 29, so parcelling needs that
        // platform level.
        mProgressBarVisible = in.readBoolean();
        mEnableRemoveButton = in.readBoolean();
    }

    /**
     * Constructor with the URI to the attachment, and an resource id to the default thumbnail.
     * @param uri uri of attachment, must be readable
     * @param defaultThumbnail drawable resource id of the default thumbnail
     */
    public Attachment(Uri uri, @DrawableRes int defaultThumbnail) {
        mUri = uri;
        mThumbnailRes = defaultThumbnail;
    }

    /**
     * Use this to get the thumbnail URI.
     * @return the thumbnail URI.
     */
    Uri getThumbnail() {
        return mThumbnail;
    }

    /**
     * Return whether an image was set by setIcon(@DrawableRes int resId).
     * @return true, if an icon was set, false otherwise.
     */
    boolean isUseIcon() {
        return mUseIcon;
    }

    /**
     * Set the thumbnail of this new attachment. This should be a URI to an image
     * which can represent this new attachment.
     * @param thumbnail the new thumbnail of this attachment.
     */
    public void setThumbnail(Uri thumbnail) {
        mThumbnail = thumbnail;
    }

    /**
     * Set the thumbnail of this new attachment. This should be a resource id to
     * a drawable which can represent this new attachment.
     * @param defaultThumbnail the new thumbnail of this attachment.
     */
    public void setThumbnail(@DrawableRes int defaultThumbnail) {
        mThumbnailRes = defaultThumbnail;
    }

    /**
     * Set the icon of this new attachment.
     * This should be a resource id to a drawable which can represent this new attachment. When this icon is set,
     * it is used instead of the thumbnail set by {@link #setThumbnail(Uri)} or {@link #setThumbnail(int)}.
     * @param resId the new icon of this attachment.
     */
    public void setIcon(@DrawableRes int resId) {
        // The icon shares mThumbnailRes with the default thumbnail, so a later setThumbnail(int)
        // replaces the icon while mUseIcon stays true.
        setThumbnail(resId);
        mUseIcon = true;
    }

    /**
     * Use this to get the URI of this attachment.
     * @return the uri of this attachment.
     */
    public Uri getUri() {
        return mUri;
    }

    int getThumbnailRes() {
        return mThumbnailRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mThumbnail, flags);
        dest.writeParcelable(mUri, flags);
        dest.writeInt(mThumbnailRes);
        dest.writeString(mMimeType);
        TextUtils.writeToParcel(mDisplayName, dest, 0);
        TextUtils.writeToParcel(mDetail, dest, 0);
        TextUtils.writeToParcel(mSubDetail, dest, 0);
        dest.writeBoolean(mProgressBarVisible);
        dest.writeBoolean(mEnableRemoveButton);
    }

    /**
     * Create a Creator class for creating Attachment instances from parcels. From interface Parcelable.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * Getter for the MIME type.
     * @return the MIME type.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Use this to set the MIME (media internet type) for this attachment.
     * @param mimeType the MIME type.
     */
    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * Getter for the display name of this attachment, if it was set, else return an empty String.
     * @return the display name of this attachment.
     */
    public CharSequence getDisplayName() {
        // Unlike the detail getters, this never returns null.
        return mDisplayName != null ? mDisplayName : "";
    }

    /**
     * Use this to set the display name of this attachment.
     * @param displayName the name to be displayed.
     */
    public void setDisplayName(CharSequence displayName) {
        mDisplayName = displayName;
    }

    /**
     * Getter for the detail text of this attachment, if has been set.
     * @return the detail text of the attachment.
     */
    public CharSequence getDetail() {
        return mDetail;
    }

    /**
     * Use for setting additional text under the display name.
     * @param detail the detail text for this attachment.
     */
    public void setDetail(CharSequence detail) {
        mDetail = detail;
    }

    /**
     * Getter for the sub-detail text of this attachment.
     * @return the sub-detail text.
     */
    public CharSequence getSubDetail() {
        return mSubDetail;
    }

    /**
     * Use for setting additional text next to the detail text.
     * @param subDetail the sub-detail text for this attachment.
     */
    public void setSubDetail(CharSequence subDetail) {
        mSubDetail = subDetail;
    }

    /**
     * Determine the visibility of a ProgressBar for this specific attachment.
     * @return the visibility of the progress bar.
     */
    public boolean isProgressBarVisible() {
        return mProgressBarVisible;
    }

    /**
     * Set the visibility of the progress bar for this specific attachment.
     * @param visible A ProgressBar for this attachment will be shown, if true, else not.
     */
    public void setProgressBarVisibility(boolean visible) {
        mProgressBarVisible = visible;
    }

    /**
     * Determine whether the remove button for this specific attachment is displayed or not.
     * @return true if a remove button for this attachment will be displayed, else false.
     */
    public boolean isRemoveButtonEnabled() {
        return mEnableRemoveButton;
    }

    /**
     * Enable or disable the remove button for a specific attachment.
     * @param enableRemoveButton A remove button for this attachment will be shown, if true, else not.
     */
    public void enableRemoveButton(boolean enableRemoveButton) {
        mEnableRemoveButton = enableRemoveButton;
    }
}
