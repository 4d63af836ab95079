package com.sap.cloud.mobile.privacy;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Privacy notice settings define the properties for the privacy notice activity, by specifying the icon, title,
 * description and button text to the activity.
 *
 * <p></p>These are important properties to be set as they allow the application to display a customized look and feel
 * for the privacy notice activity as what the screen is for and why the user should give permission approval.
 *
 * <p></p>The settings defined by this class must be saved to the intent that starts the activity (using the
 * saveToIntent API) afterward.
 */
public class PrivacyNoticeSettings {

    /**
     * The key to access the type of privacy notice type.
     */
    static final String KEY_PRIVACY_TYPE = "PRIVACY_TYPE";
    /**
     * The key to access an optional icon.
     */
    static final String KEY_PRIVACY_ACTIVITY_ICON = "PRIVACY_ACTIVITY_ICON";
    /**
     * The key to access the title, which is required for the CUSTOM type.
     */
    static final String KEY_PRIVACY_ACTIVITY_TITLE = "PRIVACY_ACTIVITY_TITLE";
    /**
     * The key to access an optional description.
     */
    static final String KEY_PRIVACY_ACTIVITY_DESCRIPTION = "PRIVACY_ACTIVITY_DESCRIPTION";
    /**
     * The key to access an optional button text.
     */
    static final String KEY_PRIVACY_ACTIVITY_BUTTON_TEXT = "PRIVACY_ACTIVITY_BUTTON_TEXT";
    /**
     * The key to access the custom permissions, which are required for the CUSTOM type.
     */
    static final String KEY_PRIVACY_ACTIVITY_CUSTOM_PERMISSIONS = "PRIVACY_ACTIVITY_CUSTOM_PERMISSIONS";

    /**
     * PrivacyNoticeActivity types. Types other than CUSTOM and NOTIFICATIONS each correspond to a fixed permission.
     */
    public enum Type {
        /**
         * These permission strings are what the activity requests and what the request tracker
         * uses as count keys.
         */
        LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        /**
         * Has no permission string; the presenter and view handle notifications through a
         * dedicated request path.
         */
        NOTIFICATIONS(null),
        STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        CALENDAR(Manifest.permission.READ_CALENDAR),
        CAMERA(Manifest.permission.CAMERA),
        /**
         * Permissions for CUSTOM come from the settings instead of the enum.
         */
        CUSTOM(null);

        private final String permission;

        /**
         * Gets the permission corresponding to this type.
         *
         * @return Returns the permission (if any) corresponding to this type. Types not corresponding to a
         * specific permission will return null.
         */
        public String getPermission() {
            return permission;
        }

        Type(String permission) {
            this.permission = permission;
        }
    }

    private Type mType;
    private int mActivityIconResource;
    private CharSequence mActivityTitle;
    private CharSequence mActivityDescription;
    private CharSequence mActivityButtonText;
    private String[] mActivityCustomPermissions;

    private CharSequence mDialogTitle;
    private CharSequence mDialogMessage;
    private CharSequence mDialogPositiveButtonText;
    private CharSequence mDialogNegativeButtonText;

    /**
     * Initialize a PrivacyNoticeScreenSettings instance.
     */
    public PrivacyNoticeSettings() {
    }

    /**
     * Initialize a PrivacyNoticeScreenSettings instance from the activity intent.
     *
     * @param intent The intent that started the privacy request activity. Settings are read directly
     *               from the intent.
     */
    public PrivacyNoticeSettings(@NonNull final Intent intent) {
        // No validation here: a missing type extra leaves mType null even though getType is marked
        // non-null.
        mType = (Type) intent.getSerializableExtra(KEY_PRIVACY_TYPE);
        mActivityIconResource = intent.getIntExtra(KEY_PRIVACY_ACTIVITY_ICON, 0);
        mActivityTitle = intent.getCharSequenceExtra(KEY_PRIVACY_ACTIVITY_TITLE);
        mActivityDescription = intent.getCharSequenceExtra(KEY_PRIVACY_ACTIVITY_DESCRIPTION);
        mActivityButtonText = intent.getCharSequenceExtra(KEY_PRIVACY_ACTIVITY_BUTTON_TEXT);
        // A missing extra leaves the custom permissions null, which getActivityCustomPermissions
        // turns into an exception.
        mActivityCustomPermissions = (String[]) intent.getSerializableExtra(KEY_PRIVACY_ACTIVITY_CUSTOM_PERMISSIONS);
    }

    /**
     * Gets the PrivacyNoticeActivity type.
     *
     * @return The type used in the activity.
     */
    @NonNull
    public Type getType() {
        return mType;
    }

    /**
     * Sets the PrivacyNoticeActivity type.
     *
     * @param type The type to use with the activity.
     */
    public void setType(@NonNull final Type type) {
        mType = type;
    }

    /**
     * Gets the icon resource that is displayed within the activity.
     *
     * @return The icon resource to use with the activity.
     */
    @DrawableRes
    public int getActivityIconResource() {
        return mActivityIconResource;
    }

    /**
     * Sets the icon resource that is displayed within the activity.
     *
     * @param resource The icon resource to display with the activity.
     */
    public void setActivityIconResource(@DrawableRes final int resource) {
        mActivityIconResource = resource;
    }

    /**
     * Gets the title that is displayed within the activity.
     *
     * @return The title to use with the activity.
     */
    public CharSequence getActivityTitle() {
        return mActivityTitle;
    }

    /**
     * Sets the title that is displayed within the activity.
     *
     * @param title The title to display with the activity.
     */
    public void setActivityTitle(@NonNull final CharSequence title) {
        mActivityTitle = title;
    }

    /**
     * Gets the description that is displayed within the activity.
     *
     * @return The description to use with the activity.
     */
    public CharSequence getActivityDescription() {
        return mActivityDescription;
    }

    /**
     * Sets the description that is displayed within the activity.
     *
     * @param description The description to display with the activity.
     */
    public void setActivityDescription(@NonNull final CharSequence description) {
        mActivityDescription = description;
    }

    /**
     * Gets the button text that is displayed within the activity.
     *
     * @return The button text to use with the activity.
     */
    public CharSequence getActivityButtonText() {
        return mActivityButtonText;
    }

    /**
     * Sets the button text that is displayed within the activity.
     *
     * @param buttonText The button text to display with the activity.
     */
    public void setActivityButtonText(@NonNull final CharSequence buttonText) {
        mActivityButtonText = buttonText;
    }

    /**
     * Gets a copy of the custom permissions used with the activity.
     *
     * @return The custom permissions to request.
     * @throws IllegalArgumentException if no custom permissions have been set.
     */
    public String[] getActivityCustomPermissions() {
        // Null and empty are treated the same, because requesting zero permissions would make the
        // screen do nothing.
        if (mActivityCustomPermissions == null || mActivityCustomPermissions.length < 1) {
            throw new IllegalArgumentException("PrivacyNoticeScreenSettings:saveToIntent. Settings:Permissions cannot be empty for custom type.");
        }
        // A copy is returned so callers cannot change the stored array.
        return Arrays.copyOf(mActivityCustomPermissions, mActivityCustomPermissions.length);
    }

    /**
     * Sets the permissions used with the activity.
     *
     * @param permissions The permissions to use when display the dialog alert. Ignored for types other than CUSTOM.
     */
    public void setActivityCustomPermissions(String[] permissions) {
        // Stores a copy so later changes to the caller's array have no effect; a null array throws
        // here.
        mActivityCustomPermissions = Arrays.copyOf(permissions, permissions.length);
    }

    /**
     * Gets the dialog title that is displayed within the dialog.
     *
     * @return The dialog title to use with the dialog.
     */
    public CharSequence getDialogTitle() {
        return mDialogTitle;
    }

    /**
     * Sets the dialog title that is displayed within the dialog.
     *
     * @param dialogTitle The title to display with the dialog.
     */
    public void setDialogTitle(@NonNull final CharSequence dialogTitle) {
        mDialogTitle = dialogTitle;
    }

    /**
     * Gets the dialog message that is displayed within the dialog.
     *
     * @return The dialog message to use with the dialog.
     */
    public CharSequence getDialogMessage() {
        return mDialogMessage;
    }

    /**
     * Sets the dialog message that is displayed within the dialog.
     *
     * @param dialogMessage The message to display with the dialog.
     */
    public void setDialogMessage(@NonNull final CharSequence dialogMessage) {
        mDialogMessage = dialogMessage;
    }

    /**
     * Gets the dialog positive button text that is displayed within the dialog.
     *
     * @return The positive button text to use with the dialog.
     */
    public CharSequence getDialogPositiveButtonText() {
        return mDialogPositiveButtonText;
    }

    /**
     * Sets the positive button text that is displayed within the dialog.
     *
     * @param text The positive button text to display within the dialog.
     */
    public void setDialogPositiveButtonText(@NonNull final CharSequence text) {
        mDialogPositiveButtonText = text;
    }

    /**
     * Gets the dialog negative button text that is displayed within the dialog.
     *
     * @return The negative button text to use with the dialog.
     */
    public CharSequence getDialogNegativeButtonText() {
        return mDialogNegativeButtonText;
    }

    /**
     * Sets the negative button text that is displayed within the dialog.
     *
     * @param text The negative button text to display within the dialog.
     */
    public void setDialogNegativeButtonText(@NonNull final CharSequence text) {
        mDialogNegativeButtonText = text;
    }

    /**
     * Saves the settings to the specified intent. Settings must be saved to the intent before starting the activity.
     *
     * @param intent The intent to save the settings to.
     */
    public void saveToIntent(@NonNull final Intent intent) {
        // Checks run before any extra is written, so a failed save leaves the intent unchanged.
        if (mType == null) {
            throw new IllegalArgumentException("PrivacyNoticeScreenSettings:saveToIntent. Settings:Type cannot be empty.");
        }
        // CUSTOM has no fixed permission, so at least one custom permission must be given.
        if (mType == Type.CUSTOM && ((mActivityCustomPermissions == null || mActivityCustomPermissions.length < 1))) {
            throw new IllegalArgumentException("PrivacyNoticeScreenSettings:saveToIntent. Settings:Permissions cannot be empty for custom type.");
        }

        // CUSTOM has no type-specific screen setup, so without a title the screen would have no
        // heading.
        if (mType == Type.CUSTOM && TextUtils.isEmpty(mActivityTitle)) {
            throw new IllegalArgumentException("PrivacyNoticeScreenSettings:saveToIntent. Settings:Title cannot be empty for custom type.");
        }

        intent.putExtra(KEY_PRIVACY_TYPE, mType);
        intent.putExtra(KEY_PRIVACY_ACTIVITY_ICON, mActivityIconResource);
        intent.putExtra(KEY_PRIVACY_ACTIVITY_TITLE, mActivityTitle);
        intent.putExtra(KEY_PRIVACY_ACTIVITY_DESCRIPTION, mActivityDescription);
        intent.putExtra(KEY_PRIVACY_ACTIVITY_BUTTON_TEXT, mActivityButtonText);
        // Stored as a String[] extra and read back through getSerializableExtra, which works
        // because Java arrays are Serializable.
        intent.putExtra(KEY_PRIVACY_ACTIVITY_CUSTOM_PERMISSIONS, mActivityCustomPermissions);
    }
}
