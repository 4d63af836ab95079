package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;
import android.text.TextUtils;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side App Usage analytics.
 */
@SuppressWarnings({"unused"})
public final class AppUsage {

    private static final Logger logger = LoggerFactory.getLogger(AppUsage.class);

    private static final String DEFAULT_TARGET_ID = "default";
    private static final String DEFAULT_CP_APP_VERSION = "";

    private Usage usage;
    private SettingsParameters settingsParameters;

    /**
     * The singleton (class-wide) AppUsage .
     */
    private static AppUsage appUsage = null;

    // Builds one store and shares it between the Usage manager and the default reporter, so both
    // read and write the same records; the store is opened here, and an open failure leaves the
    // previous singleton unchanged.
    private AppUsage(Context context, String storeName, SettingsParameters parameters, byte[] password) throws OpenFailureException {
        this.settingsParameters = parameters;

        AppUsageStore store = new AppUsageStore(context, storeName, parameters, password);
        this.usage = new Usage(store);
        this.usage.registerReporter(new UsageReporter(DEFAULT_TARGET_ID, store));
    }

    /**
     * Initializes AppUsage API with default settings.<br>
     * <p>NOTE: Container applications must launch AppUsage by calling this method - it is mandatory.</p>
     *
     * @param context   the application context
     * @param storeName the application customer relationship management store name
     * @param password  the password used to encrypt the store, as byte array
     * @throws com.sap.cloud.mobile.foundation.securestore.OpenFailureException if open failed
     */
    public static synchronized void initialize(
            final Context context,
            final String storeName,
            final byte[] password
    ) throws OpenFailureException {
        initialize(context, storeName, SettingsProvider.get(), password);
    }

    /**
     * Initializes AppUsage API .
     * <p> NOTE: Container applications must launch AppUsage by calling one of the two initialize methods, this one is optional - it is used to override the parameters from the ConfigData.
     *
     * @param context            the application context
     * @param storeName          the application customer relationship management store name
     * @param settingsParameters the settings parameters
     * @param password           the password used to encrypt the store, as byte array
     * @throws com.sap.cloud.mobile.foundation.securestore.OpenFailureException if open failed
     */
    public static synchronized void initialize(
            final Context context,
            final String storeName,
            final SettingsParameters settingsParameters,
            final byte[] password
    ) throws OpenFailureException {
        // storeName must not be null, since a null name throws NullPointerException here rather
        // than IllegalArgumentException.
        if (storeName.isEmpty()) {
            throw new IllegalArgumentException("Empty usage store name.");
        }
        // Parameters are normalized before anything is closed, so an exception from the conversion
        // leaves the current instance and its store open and usable.
        SettingsParameters settingsParametersToUse = convertSettingsParameters(settingsParameters);
        // Re-initializing closes the old store before opening the new one; if the new open then
        // fails, appUsage still points at the closed store.
        if (isInitialized()) {
            logger.debug("Closing the previous usage store.");
            getStore().close();
        }
        // The singleton is replaced only after the new store opens successfully.
        appUsage = new AppUsage(context, storeName, settingsParametersToUse, password);
        logger.debug("Initialized AppUsage-- App[{}], Version[{}].", getAppId(), getAppVersion());
    }

    /**
     * Changes the encryption key of the usage store.
     *
     * @param password The password or key to use.
     * @throws EncryptionError if password is not a proper key.
     */
    public static synchronized void changeEncryptionKey(final byte[] password) throws EncryptionError {
        // Requires prior initialization: getStore dereferences the singleton without checkState,
        // so calling this first throws NullPointerException.
        try {
            getStore().changeEncryptionKey(password);
        } catch (EncryptionError e) {
            // The error is logged and rethrown unchanged, so callers still see the original
            // EncryptionError.
            logger.error("Failed to change encryption key to auto-encryption key", e);
            throw e;
        }
    }

    public static synchronized boolean isInitialized() {
        return appUsage != null;
    }

    /**
     * Retrieve the identifier of the default reporter.
     *
     * @return the identifier of the default reporter
     */
    static String getDefaultTargetId() {
        // Throws IllegalStateException when not initialized, even though the returned constant
        // does not depend on the instance.
        checkState();
        return DEFAULT_TARGET_ID;
    }

    /**
     * Retrieve the target identifiers for which usage data exists.
     *
     * @return the target identifiers for which usage data exists
     */
    static synchronized String[] getTargetIdentifiers() {
        // No checkState here: before initialization this throws NullPointerException instead of
        // IllegalStateException.
        return appUsage.usage.getTargetIdentifiers();
    }

    /**
     * Report a session start event to usage data collection.
     *
     * @param targetIdentifier the identifier of the backend system for which the data is to be reported
     */
    public static synchronized void sessionStart(String targetIdentifier) {
        checkState();
        // A lookup by an unknown target identifier depends on Usage.getReporter; only the default
        // reporter is registered by the constructor.
        getReporter(targetIdentifier).report(AppUsageRecord.sessionStart());
        logger.debug("Report SESSION START event for targetID[{}]", targetIdentifier);
    }

    /**
     * Report a session start event to usage data collection.
     */
    public static synchronized void sessionStart() {
        sessionStart(DEFAULT_TARGET_ID);
    }

    /**
     * Report a session end event to usage data collection.
     *
     * @param targetIdentifier the identifier of the backend system for which the data is to be reported
     */
    public static synchronized void sessionEnd(String targetIdentifier) {
        checkState();
        getReporter(targetIdentifier).report(AppUsageRecord.sessionEnd());
        logger.debug("Report SESSION END event for targetID[{}]", targetIdentifier);
    }

    /**
     * Report a session end event to usage data collection.
     */
    public static synchronized void sessionEnd() {
        sessionEnd(DEFAULT_TARGET_ID);
    }

    /**
     * Report an complete in-session event to usage data collection.
     *
     * @param targetIdentifier the identifier of the backend system for which the data is to be reported
     * @param type             the event type
     * @param key              the event key
     * @param duration         the event duration, or null if duration is not applicable
     * @param info             additional info, if any (may be null)
     */
    public static synchronized void event(String targetIdentifier, String type, String key, Long duration, AppUsageInfo info) {
        checkState();
        getReporter(targetIdentifier).report(AppUsageRecord.event(type, key, duration, info));
        logger.debug("Report EVENT event for targetID[{}]", targetIdentifier);
    }

    /**
     * Report an complete in-session event to usage data collection.
     *
     * @param type     the event type
     * @param key      the event key
     * @param duration the event duration, or null if duration is not applicable
     * @param info     additional info, if any (may be null)
     */
    public static synchronized void event(String type, String key, Long duration, AppUsageInfo info) {
        event(DEFAULT_TARGET_ID, type, key, duration, info);
    }

    /**
     * Report an event start event to usage data collection.
     *
     * @param targetIdentifier the identifier of the backend system for which the data is to be reported
     * @param type             the event type
     * @param key              the event key
     * @param info             additional info, if any (may be null)
     */
    public static synchronized void eventStart(String targetIdentifier, String type, String key, AppUsageInfo info) {
        checkState();
        getReporter(targetIdentifier).report(AppUsageRecord.eventStart(type, key, info));
        logger.debug("Report EVENT START event for targetID[{}]", targetIdentifier);
    }

    /**
     * Report an event start event to usage data collection.
     *
     * @param type the event type
     * @param key  the event key
     * @param info additional info, if any (may be null)
     */
    public static synchronized void eventStart(String type, String key, AppUsageInfo info) {
        eventStart(DEFAULT_TARGET_ID, type, key, info);
    }

    /**
     * Report an event end event to usage data collection.
     *
     * @param targetIdentifier the identifier of the backend system for which the data is to be reported
     * @param type             the event type
     * @param key              the event key
     * @param info             additional info, if any (may be null)
     */
    public static synchronized void eventEnd(String targetIdentifier, String type, String key, AppUsageInfo info) {
        checkState();
        getReporter(targetIdentifier).report(AppUsageRecord.eventEnd(type, key, info));
        logger.debug("Report EVENT END event for targetID[{}]", targetIdentifier);
    }

    /**
     * Report an event end event to usage data collection.
     *
     * @param type the event type
     * @param key  the event key
     * @param info additional info, if any (may be null)
     */
    public static synchronized void eventEnd(String type, String key, AppUsageInfo info) {
        eventEnd(DEFAULT_TARGET_ID, type, key, info);
    }

    // Not synchronized itself; locking happens inside AppUsage.event, which also throws
    // IllegalStateException when not initialized.
    public static void eventBehaviorViewDisplayed(String behaviorView, String element, String action, String value) {
        logBehaviorEvent("viewDisplayed", behaviorView, element, action, value);
    }

    public static void eventBehaviorUserInteraction(String behaviorView, String element, String action, String value) {
        logBehaviorEvent("userInteraction", behaviorView, element, action, value);
    }

    private static void logBehaviorEvent(String behaviorType, String behaviorView, String element, String action, String value) {

        // Both checks treat null and "" alike because TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(behaviorType)) {
            throw new InvalidParameterException("behaviorType cannot be null or empty");
        }

        if (TextUtils.isEmpty(behaviorView)) {
            throw new InvalidParameterException("behaviorView cannot be null or empty");
        }

        // View is always set; element, action and value are added only when non-empty, so empty
        // strings never reach the stored info.
        AppUsageInfo appUsageInfo = new AppUsageInfo().view(behaviorView);
        if (!TextUtils.isEmpty(element)) {
            appUsageInfo.element(element);
        }
        if (!TextUtils.isEmpty(action)) {
            appUsageInfo.action(action);
        }
        if (!TextUtils.isEmpty(value)) {
            appUsageInfo.value(value);
        }

        // The behavior type is passed as the event type and "BehaviorEvent" as the key, for
        // example type "viewDisplayed" with key "BehaviorEvent"; duration is null, so no duration
        // field is written.
        AppUsage.event(behaviorType, "BehaviorEvent", null, appUsageInfo);
    }

    /**
     * Delete the usage data store.
     */
    public static synchronized void deleteStore() {
        // Calling this when not initialized is a no-op rather than an error.
        if (!isInitialized()) {
            logger.debug("AppUsage is not initialized, skipping #deleteStore.");
            return;
        }
        // The store is reset before the singleton is cleared, so every later call needs a fresh
        // initialize.
        getStore().reset();
        appUsage = null;
        logger.debug("Deleted App Usage store.");
    }

    /**
     * Change a reporter state.
     *
     * @param targetIdentifier the identifier of the backend system affected, or null for the default reporter
     * @param enable           whether the reporter should be enabled
     */
    public static synchronized void enableReporter(String targetIdentifier, boolean enable) {
        checkState();
        // Null and empty identifiers both select the default reporter, unlike the other reporting
        // methods, which pass the identifier through unchanged.
        if ((targetIdentifier == null) || (targetIdentifier.isEmpty())) {
            targetIdentifier = DEFAULT_TARGET_ID;
        }
        getReporter(targetIdentifier).setEnabled(enable);
    }

    /**
     * Retrieves the App Id field in the Settings Parameters.
     *
     * @return the application identifier
     */
    static synchronized String getAppId() {
        checkState();
        return appUsage.settingsParameters.getApplicationId();
    }

    /**
     * Retrieves the App Version field in the Settings Parameters.
     *
     * @return the application version
     */
    static synchronized String getAppVersion() {
        checkState();
        return appUsage.settingsParameters.getApplicationVersion();
    }

    /**
     * Retrieves the Device ID field in the Settings Parameters.
     *
     * @return the device identifier
     */
    static synchronized String getDeviceId() {
        checkState();
        return appUsage.settingsParameters.getDeviceId();
    }

    /**
     * Retrieves the Backend URL field in the Settings Parameters.
     *
     * @return the backend URL
     */
    static synchronized String getBackendUrl() {
        checkState();
        return appUsage.settingsParameters.getBackendUrl();
    }

    /**
     * Retrieves the AppUsageStore.
     *
     * @return the AppUsageStore
     */
    static synchronized AppUsageStore getStore() {
        // Assumes appUsage is non-null; the cast holds because the constructor always builds Usage
        // around an AppUsageStore.
        return (AppUsageStore) appUsage.usage.getStore();
    }

    /**
     * Retrieves the Settings Parameters.
     *
     * @return the settings parameters
     */
    static synchronized SettingsParameters getSettingsParameter() {
        checkState();
        return appUsage.settingsParameters;
    }

    /**
     * Retrieves the snapshot for the specified reporter, date and application version.
     *
     * @param targetIdentifier the identifier of the backend system for which the snapshot is desired
     * @param date             the date of snapshot
     * @param appVersion       the application version
     * @return the snapshot
     */
    static AppUsageSnapshot getSnapshot(String targetIdentifier, Date date, String appVersion) {
        return getStore().getSnapshot(targetIdentifier, date, appVersion);
    }

    /**
     * Retrieves the list of Application Versions.
     *
     * @param targetId the targetId
     * @param date     the date of snapshot
     * @return the list of application versions.
     */
    static List<String> getAppVersions(String targetId, Date date) {
        return getStore().getAppVersions(targetId, date);
    }

    /**
     * Retrieves the first snapshot from the default reporter.
     *
     * @return the snapshot
     */
    static AppUsageSnapshot getSnapshot() {
        return getSnapshot(DEFAULT_TARGET_ID);
    }

    /**
     * Retrieves the first snapshot from the specified reporter, or null if there is none.
     *
     * @param targetIdentifier the identifier of the backend system for which the snapshot is desired
     * @return the snapshot
     */
    static AppUsageSnapshot getSnapshot(String targetIdentifier) {
        AppUsageSnapshot[] snapshots = getSnapshots(targetIdentifier);
        // Returns null for an empty snapshot array; a null array from the store would throw
        // NullPointerException here.
        return (snapshots.length == 0) ? null : snapshots[0];
    }

    /**
     * Retrieves the snapshots for the specified reporter.
     *
     * @param targetIdentifier the identifier of the backend system for which the snapshot is desired
     * @return the snapshots
     */
    static AppUsageSnapshot[] getSnapshots(String targetIdentifier) {
        return getStore().getSnapshots(targetIdentifier);
    }

    /**
     * Retrieves the snapshots from for the default reporter.
     *
     * @return the default reporter usage snapshots
     */
    static AppUsageSnapshot[] getSnapshots() {
        return getSnapshots(DEFAULT_TARGET_ID);
    }

    /**
     * Retrieves the default reporter.
     *
     * @return the default reporter
     */
    static UsageReporter getDefaultReporter() {
        return getReporter(DEFAULT_TARGET_ID);
    }

    /**
     * Retrieves the reporter for the specified Id.
     *
     * @param id the target identifier
     * @return the reporter
     */
    private static UsageReporter getReporter(String id) {
        // Not synchronized itself; every caller shown here either holds the class lock or runs
        // before any lock is needed.
        return appUsage.usage.getReporter(id);
    }

    /**
     * Retrieve the usage data manager.
     *
     * @return the usage data manager
     */
    static synchronized Usage getUsage() {
        return appUsage.usage;
    }

    /**
     * Removes all Application Usage Records.
     */
    static synchronized void removeAllRecords() {
        getStore().removeAllRecords();
    }

    /**
     * Converts a settings parameters object.
     *
     * @param settingsParameters the settings parameters
     * @return the converted settings parameters
     */
    static SettingsParameters convertSettingsParameters(SettingsParameters settingsParameters) {
        String appId = settingsParameters.getApplicationId();
        // A null application version becomes an empty string, while appId and backendUrl are
        // passed through as they are, including null.
        String appVersion = (settingsParameters.getApplicationVersion() == null) ? DEFAULT_CP_APP_VERSION : settingsParameters.getApplicationVersion();
        String deviceId = settingsParameters.getDeviceId();
        String backendUrl = settingsParameters.getBackendUrl();

        // A missing device ID gets a random UUID on each initialize, so the ID is not stable
        // across reinitializations.
        if ((deviceId == null) || (deviceId.isEmpty())) {
            deviceId = UUID.randomUUID().toString();
            logger.warn("Null/empty device ID, providing device ID {}.", deviceId);
        }
        // Uppercasing uses the default locale, so the result depends on the device locale.
        deviceId = deviceId.toUpperCase(Locale.getDefault());

        return new SettingsParameters(backendUrl, appId, deviceId, appVersion);
    }

    private static synchronized void checkState() {
        if (!isInitialized()) {
            throw new IllegalStateException("AppUsage is not initialized, access is not allowed.");
        }
    }

    /*
    *  Clears the singleton instance.
    */
    static synchronized void reset() {
        // Drops the instance without closing its store, unlike initialize and deleteStore.
        appUsage = null;
    }

}
