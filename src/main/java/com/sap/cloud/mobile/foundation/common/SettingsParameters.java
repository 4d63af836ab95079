package com.sap.cloud.mobile.foundation.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.foundation.model.AppConfig;

import java.util.Objects;

import org.slf4j.LoggerFactory;

/**
 * This class contains settings parameters to be used by all SDK services.
 */

public class SettingsParameters {
    /**
     * Stored without one trailing slash, so paths can be appended with a leading "/".
     */
    private final  String mBackendUrl;
    private final  String mApplicationId;
    /**
     * The API key can change through setApiKey(), which also changes equals() and hashCode().
     */
    private String mApiKey;
    /**
     * Set only by the Context constructors; instances built with the deprecated constructors keep
     * it null.
     */
    private String mClientAppId;
    private String mApplicationVersion;
    private String mDeviceId;

    /**
     * Constructor.
     *
     * @param backendUrl Back end Url which points to SAP Mobile Service.
     * @param applicationId App ID of your registered Mobile Application.
     * @throws IllegalArgumentException If Backend URL is invalid.
     */
    @Deprecated(since="24.12.0")
    public SettingsParameters(@NonNull final String backendUrl, @NonNull final String applicationId)
          throws IllegalArgumentException {
        this(backendUrl, applicationId, null, null, null);
    }

    /**
     * Constructor.
     *
     * @param backendUrl Back end Url which points to SAP Mobile Service.
     * @param applicationId App ID of your registered Mobile Application.
     * @param deviceId Unique ID of your device.
     * @throws IllegalArgumentException If Backend URL is invalid.
     */
    @Deprecated(since="24.12.0")
    public SettingsParameters(@NonNull final String backendUrl, @NonNull final String applicationId,
                              @NonNull final String deviceId)
        throws IllegalArgumentException {
        this(backendUrl, applicationId, deviceId, null, null);
    }

    /**
     * Constructor.
     *
     * @param backendUrl Back end Url which points to SAP Mobile Service.
     * @param applicationId App ID of your registered Mobile Application.
     * @param deviceId Unique ID of your device.
     * @param appVersion Version of your mobile Application.
     * @throws IllegalArgumentException If Backend URL is invalid.
     */
    @Deprecated(since="24.12.0")
    public SettingsParameters(@NonNull final String backendUrl, @NonNull final String applicationId,
                              @NonNull final String deviceId, @NonNull final String appVersion)
          throws IllegalArgumentException {
        this(backendUrl, applicationId, deviceId, appVersion, null);
    }

    /**
     * Constructor.
     *
     * @param backendUrl Back end Url which points to SAP Mobile Service.
     * @param applicationId App ID of your registered Mobile Application.
     * @param deviceId Unique ID of your device.
     * @param appVersion Version of your mobile Application.
     * @param apiKey API Key to be used for SAP Mobile Service.
     * @throws IllegalArgumentException If Backend URL is invalid or API key is present without device ID.
     */
    @Deprecated(since="24.12.0")
    public SettingsParameters(@NonNull final String backendUrl, @NonNull final String  applicationId,
                              @Nullable final String deviceId, @Nullable final String appVersion,
                              @Nullable final String apiKey) throws IllegalArgumentException {
        // Checked before any field is assigned, so an invalid URL yields no partially built
        // object.
        if (!URLUtil.isValidUrl(backendUrl)) {
            throw new IllegalArgumentException("Backend URL is invalid.");
        }
        // An API key requires a device ID, but a device ID alone is allowed.
        if (apiKey != null && deviceId == null) {
            throw new IllegalArgumentException("Device ID can not be null if API key is present.");
        }

        // Removes at most one trailing slash: "a/b/" becomes "a/b", while "a/b//" becomes "a/b/".
        mBackendUrl = backendUrl.replaceAll("/$", "");
        mApplicationId = applicationId;
        mDeviceId = deviceId;
        mApplicationVersion = appVersion;
        mApiKey = apiKey;
    }

    /**
     * Constructor.
     * @param context Application Context
     * @param appConfig Application service configurations
     * @throws IllegalArgumentException If Backend URL is invalid.
     */
    public SettingsParameters(@NonNull final Context context, @NonNull final AppConfig appConfig)
          throws IllegalArgumentException {
        this(context, appConfig, null);
    }

    /**
     * Constructor.
     * @param context Application Context.
     * @param appConfig Application service configurations
     * @param apiKey API Key to be used for SAP Mobile Service.
     * @throws IllegalArgumentException If Backend URL is invalid.
     */
    public SettingsParameters(@NonNull final Context context, @NonNull final AppConfig appConfig,
                              @Nullable final String apiKey) throws IllegalArgumentException {
        // Validated before any field is assigned.
        if (!URLUtil.isValidUrl(appConfig.getServiceUrl())) {
            throw new IllegalArgumentException("Backend URL is invalid.");
        }
        mBackendUrl = appConfig.getServiceUrl().replaceAll("/$", "");
        mApplicationId = appConfig.getAppID();
        mApiKey = apiKey;
        // The package name serves as the client app ID.
        mClientAppId = context.getPackageName();

        // Default to the configured version; replaced by the package version when available
        mApplicationVersion = appConfig.getApplicationVersion();

        // This can be null when the platform has no such value, which leaves the device ID null.
        mDeviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Any failure here only logs a warning and keeps the configured version.
        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String versionName = pInfo.versionName;
            // A null versionName also keeps the configured version.
            if (versionName != null) {
                mApplicationVersion = versionName;
            }
        } catch (Exception ex) {
            LoggerFactory.getLogger(SettingsParameters.class)
                    .warn("failed to get mobile app version: {}", ex.getMessage());
        }
    }

    /**
     * Uses the same six fields as equals(); keep the two in step. Because setApiKey() changes the
     * hash, do not mutate an instance while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getBackendUrl(), getApplicationId(), getDeviceId(),
            getApplicationVersion(), getApiKey(), getClientAppId());
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a base instance.
        if (getClass() != object.getClass()) {
            return false;
        }
        SettingsParameters other = (SettingsParameters) object;
        return (Objects.equals(getBackendUrl(), other.getBackendUrl()) &&
                    Objects.equals(getApplicationId(), other.getApplicationId()) &&
                    Objects.equals(getDeviceId(), other.getDeviceId()) &&
                    Objects.equals(getApplicationVersion(), other.getApplicationVersion()) &&
                    Objects.equals(getApiKey(), other.getApiKey()) &&
                    Objects.equals(getClientAppId(), other.getClientAppId()));
    }

    /**
     * Retrieves the Back End Url.
     * @return Back End Url.
     */
    @NonNull
    public String getBackendUrl() {
        return mBackendUrl;
    }

    /**
     * Retrieves the mobile application version.
     * @return mobile application version.
     */
    @Nullable
    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    /**
     * Retrieves Application Id of mobile Application.
     * @return Application Id.
     */
    @NonNull
    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * Retrieves Device Id.
     * @return Device Id or null.
     */
    @Nullable
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Retrieves SDK Version.
     * @return SAP Cloud SDK Version.
     */
    public String getSdkVersion() {
        return "SAPCPSDKFORAND-24.12.0";
    }

    /**
     * Retrieves API Key.
     * @return API Key to be used for the application.
     */

    @SuppressWarnings("JavadocReference")
    @Nullable
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Retrieves Client Application ID.
     * @return Client App ID of mobile Application.
     */
    @Nullable
    public String getClientAppId() {
        return mClientAppId;
    }

    /**
     * Sets API Key.
     * @param apiKey API Key to be used for SAP Mobile Service.
     */
    public void setApiKey(@NonNull String apiKey) {
        // Changing the key in place on the instance already held by SettingsProvider does not
        // notify anyone; set() compares by equals and sees no change.
        mApiKey = apiKey;
    }
}
