/*
 * Drives a privacy notice screen through the PrivacyNoticeView interface. setSettings stores the
 * settings; applyConfigurations then reads the type from them, sets up that type's screen and
 * overrides the icon, title, description and button text where given. The type cached there is
 * reused by the next-button, back and permission-response handlers, so applyConfigurations must
 * run after setSettings and before them. Permission responses are copied and handed back to the
 * view together with the type.
 */
package com.sap.cloud.mobile.privacy;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PrivacyNoticePresenter {

    private PrivacyNoticeView mView;

    private PrivacyNoticeSettings mSettings;
    /**
     * Assigned only in applyConfigurations, so it stays null until that call.
     */
    private PrivacyNoticeSettings.Type mType;

    /**
     * The presenter calls one setup method per type before any of the setters, so values the
     * setters apply replace the type's defaults.
     */
    protected interface PrivacyNoticeView {

        void setupCameraPrivacyScreen();

        void setupCalendarPrivacyScreen();

        void setupStoragePrivacyScreen();

        void setupNotificationsPrivacyScreen();

        void setupLocationPrivacyScreen();

        void setIcon(@DrawableRes int iconId);

        void setTitle(@NonNull CharSequence title);

        void setDescription(@NonNull CharSequence description);

        void setButtonText(@NonNull CharSequence buttonText);

        void requestPermissions(@NonNull String[] permissions);

        void requestNotificationsPermission();

        void onBackPressed(@NonNull PrivacyNoticeSettings.Type type);

        void onPermissionResponded(@NonNull PrivacyNoticeSettings.Type type, HashMap<String, Boolean> responses);
    }

    public PrivacyNoticePresenter(@NonNull PrivacyNoticeView view) {
        Objects.requireNonNull(view, "Invalid null view for ConsentScreenPresenter");
        this.mView = view;
    }

    public void setSettings(@NonNull PrivacyNoticeSettings settings) {
        mSettings = settings;
    }

    public void applyConfigurations() {
        // The type must be non-null, since switching on a null enum throws NullPointerException;
        // CUSTOM has no case below, so its screen relies on the settings' title, description and
        // button text.
        mType = mSettings.getType();

        // Setup the screen for the type, then apply the icon, title, description and button text if given...
        switch (mType) {
            case LOCATION:
                mView.setupLocationPrivacyScreen();
                break;
            case NOTIFICATIONS:
                mView.setupNotificationsPrivacyScreen();
                break;
            case STORAGE:
                mView.setupStoragePrivacyScreen();
                break;
            case CALENDAR:
                mView.setupCalendarPrivacyScreen();
                break;
            case CAMERA:
                mView.setupCameraPrivacyScreen();
                break;
        }

        // Zero means no icon was set, since the intent-based settings default the icon to 0, and
        // the type's icon is kept.
        int iconId = mSettings.getActivityIconResource();
        if (iconId != 0) {

            mView.setIcon(iconId);
        }

        // Null or empty text leaves the text from the type's setup in place; the same rule holds
        // for description and button text.
        CharSequence title = mSettings.getActivityTitle();
        if (!TextUtils.isEmpty(title)) {

            mView.setTitle(title);
        }

        CharSequence description = mSettings.getActivityDescription();
        if (!TextUtils.isEmpty(description)) {

            mView.setDescription(description);
        }

        CharSequence buttonText = mSettings.getActivityButtonText();
        if (!TextUtils.isEmpty(buttonText)) {

            mView.setButtonText(buttonText);
        }
    }

    /**
     * NOTIFICATIONS has a null permission in Type, so it goes through its own view call; for
     * CUSTOM, getActivityCustomPermissions throws IllegalArgumentException when none were set.
     */
    void onNextButtonPressed() {

        String[] permissions = null;

        // Request for the permissions based on the button press..
        if (mType == PrivacyNoticeSettings.Type.NOTIFICATIONS) {
            mView.requestNotificationsPermission();

        } else {
            switch (mType) {
                case LOCATION:
                    permissions = new String[]{PrivacyNoticeSettings.Type.LOCATION.getPermission()};
                    break;
                case STORAGE:
                    permissions = new String[]{PrivacyNoticeSettings.Type.STORAGE.getPermission()};
                    break;
                case CALENDAR:
                    permissions = new String[]{PrivacyNoticeSettings.Type.CALENDAR.getPermission()};
                    break;
                case CAMERA:
                    permissions = new String[]{PrivacyNoticeSettings.Type.CAMERA.getPermission()};
                    break;
                case CUSTOM:
                    permissions = mSettings.getActivityCustomPermissions();
                    break;
            }
            // Skips the request when no case assigned an array.
            if (permissions != null) {
                mView.requestPermissions(permissions);
            }
        }
    }

    void onBackPressed() {
        mView.onBackPressed(mType);
    }

    void onPermissionResponded(Map<String, Boolean> permissionResponse) {
        // Copies the map so the view receives its own HashMap rather than the callback's map.
        mView.onPermissionResponded(mType, new HashMap<>(permissionResponse));
    }
}
