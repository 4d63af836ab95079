package com.sap.cloud.mobile.foundation.usage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UsageBroker is responsible for configuring App Usage collection for the application.
 * The startup sequence requires that the UsageBroker be started as part of onApplicationCreate,
 * core services (specifically SecureStore, EncryptedKeyValueStore, EncryptionUtil are functional by this point.
 */
public class UsageBroker {

    /**
     * The instance is non-null only while started. stop() and deleteStore() clear it, and every
     * initUsage call replaces it.
     */
    private static final Logger logger = LoggerFactory.getLogger(UsageBroker.class);

    public static final String CONSENT_KEY = "userConsent";
    public static final String AUTO_USAGE_STORE = "SAP_AUTOMATIC_USAGE_STORE";
    private static UsageBroker instance = null;
    private static final Object lockObject = new Object();
    static final String KEY_ALIAS = "com.sap.foundation.usagebroker";
    /**
     * A null date means an upload is due. initUsage resets it, and the constructor reloads it from
     * the preferences of the newly opened store.
     */
    private static Date lastUploadDate = null;
    /**
     * With 0, isUploadNeededDueToDate returns true on every call.
     */
    private static int daysToWaitToUpload = 0;
    /**
     * Stored dates keep only the day. For example, an upload at 23:50 reloads as midnight of that
     * day, so waiting periods count from that midnight.
     */
    private static final String USAGE_DATE_FORMAT = "dd-MMM-yyyy";
    private static boolean initialized = false;
    // cached settingParameters reference for static use
    static SettingsParameters settingsParameters = null;
    /**
     * This is overwritten by every configure call.
     */
    private static boolean retainLastUnattributedSession = true;
    // enabled until consent is evaluated
    private static boolean dataCollectionEnabled = true;
    // enabled until prompted for consent
    private static boolean userConsent = true;


    /**
     * The store must be initialized before loadLastUpload, because the saved date is looked up
     * under the current store's name.
     */
    private UsageBroker(Context context, String appCId, byte[] key, SettingsParameters settings) throws OpenFailureException {
        // initialize Usage Store
        AppUsage.initialize(context, appCId, settings, key);
        loadLastUpload(context);
    }

    /**
     * The start method of UsageBroker will initialize usage data collection using settings and initialized core services.
     * Important: This method should be called as early as possible in the application to support capturing the most
     * data within an app session.
     * <p/>
     *
     * @param application The application object
     * @param context     The application context
     * @param appCId      The Application cID as provided by the Mobile Services configurator
     * @throws OpenFailureException if the data existing could not be opened
     * @throws EncryptionError      If the encryption mechanisms failed to provide or initialize a usable key for encryption
     */
    public static void start(Application application, Context context, String appCId) throws OpenFailureException, EncryptionError {

        synchronized (lockObject) {

            logger.debug("Initializing UsageBroker");
            // dependencies are a valid encryption key and shared preferences (for loadLastUpload()).
            byte[] encryptionKey = EncryptionUtil.getEncryptionKey(KEY_ALIAS);
            // The converted settings are cached on the first start and reused by later start and
            // configure calls. The deprecated upload(boolean, boolean, Context) also overwrites
            // the cache.
            if (settingsParameters == null) {
                SettingsParameters settings = SettingsProvider.get();
                settingsParameters = AppUsage.convertSettingsParameters(settings);
            }
            // start always opens the unattributed store. A later configure with an app identifier
            // switches to an attributed store.
            initUsage(context, AUTO_USAGE_STORE, settingsParameters, encryptionKey);
        }
    }

    /**
     * This method should be called when the application is being shutdown.
     * It closes the usage store database.
     */
    public static void stop() {

        synchronized (lockObject) {

            AppUsage.getStore().close();
            // After this, isStarted() is false, so the next configure takes the not-started branch
            // and opens a new store.
            instance = null;
        }
    }

    private static void initUsage(Context context, String appCId, SettingsParameters settingsParameters, byte[] encryptionKey) throws OpenFailureException {

        synchronized (lockObject) {

            logger.debug("Starting UsageBroker");
            // This is cleared so that a store with no saved date makes the next date-checked
            // upload due immediately.
            lastUploadDate = null;
            instance = new UsageBroker(context, appCId, encryptionKey, settingsParameters);
        }
    }


    public static boolean isInitialized() {

        return initialized;
    }


    public static boolean isStarted() {

        return (instance != null);
    }


    /**
     * Retrieve the current setting for number of days to wait between Usage uploads.
     * The number of days to wait between uploads. 0 means upload everytime.
     *
     * @return value set for daysToWait
     */
    public static int getDaysToWaitBetweenUpload() {
        return daysToWaitToUpload;
    }


    /**
     * Set the number of days to wait between Usage uploads.
     *
     * @param daysToWait The number of days to wait between uploads. 0 means upload everytime.
     */
    public static void setDaysToWaitBetweenUpload(int daysToWait) {
        // Negative values are rejected, while 0 is accepted and means no waiting.
        if (daysToWait < 0) {
            throw new IllegalArgumentException("daysToWait value cannot be negative");
        }
        daysToWaitToUpload = daysToWait;
    }


    /**
     * Use upload to manually trigger the upload of Usage collection to the Mobile Services backend OData
     * <p/>
     *
     * @param context               Context
     * @param settings              the settingsParameter to use for constructing the upload of usage
     * @param force                 true: will force the upload regardless of configured uploadInterval parameter. false: will evaluate the uploadInterval parameter.
     * @param includeUnAttribSession true: Prior to upload the usageBroker will evaluate if the last session was unattributed, if so it will be uploaded prior to the current attributed session. false: will ignore the last session if it was unattributed
     * @deprecated
     */
    @Deprecated
    public static void upload(Context context, SettingsParameters settings, boolean force, boolean includeUnAttribSession) {
        // force skips the date check entirely.
        if (force || isUploadNeededDueToDate(daysToWaitToUpload)) {
            List<AppUsageStore> stores = new ArrayList<>();
            stores.add(AppUsage.getStore());
            SettingsParameters settingsParameters = AppUsage.convertSettingsParameters(settings);
            // The unattributed store is added only when the current store is attributed. Otherwise
            // the same store would be uploaded twice.
            if (!AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE) && includeUnAttribSession) {
                try {
                    // If the extra store can't be opened or keyed, the error is only logged and
                    // the upload continues with the current store alone.
                    AppUsageStore unAttrStore = new AppUsageStore(context, AUTO_USAGE_STORE, settingsParameters, generateDefaultKeys(context));
                    stores.add(unAttrStore);
                } catch (OpenFailureException e) {
                    logger.error("Failed to open unattributed usage store", e);
                } catch (EncryptionError e) {
                    logger.error("Failed to get encryption key for unattributed usage store", e);
                }
            }
            AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), stores, settingsParameters);
            // The date is recorded under the current store's name once the uploader call returns.
            uploadedSuccessfully(context);
        }
    }


    /**
     * Use upload to manually trigger the upload of Usage collection to the Mobile Services backend OData
     *
     * @param force                 true: will force the upload regardless of configured uploadInterval parameter. false: will evaluate the uploadInterval parameter.
     * @param includeUnAttribSession if a previous session exists since the last upload and it is unattributed to a user that record(s) will be include in this upload.
     *                              <p/>
     * @param context               Context needed for opening secure store for unattributed data
     * @deprecated Use upload(Context context, SettingsParameters settings, boolean force, boolean includeUnAttribSession)
     */
    @Deprecated
    public static void upload(boolean force, boolean includeUnAttribSession, Context context) {
        // This variant uploads with the unconverted settings but caches the converted copy in the
        // static field for later start and configure calls.
        SettingsParameters settings = SettingsProvider.get();
        if (force || isUploadNeededDueToDate(daysToWaitToUpload)) {
            List<AppUsageStore> stores = new ArrayList<>();
            stores.add(AppUsage.getStore());
            // Cache settings parameters for static use
            settingsParameters = AppUsage.convertSettingsParameters(settings);
            if (!AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE) && includeUnAttribSession) {
                try {
                    AppUsageStore unAttrStore = new AppUsageStore(context, AUTO_USAGE_STORE, settings, generateDefaultKeys(context));
                    stores.add(unAttrStore);
                } catch (OpenFailureException e) {
                    logger.error("Failed to open unattributed usage store", e);
                } catch (EncryptionError e) {
                    logger.error("Failed to get encryption key for unattributed usage store", e);
                }
            }
            AppUsageUploader.upload(ClientProvider.get(), AppUsage.getDefaultTargetId(), stores, settings);
            uploadedSuccessfully(context);
        }
    }

    /**
     * Use upload to manually trigger the upload of Usage collection to the Mobile Services backend OData
     *
     * @param context      Context
     * @param force        true: will force the upload regardless of configured uploadInterval parameter. false: will evaluate the uploadInterval parameter.
     * @param AppSettings2 the settings parameters to use for the upload
     */
    @Deprecated
    public static void upload(Context context, SettingsParameters AppSettings2, boolean force) {
        // Unattributed records are included by default.
        upload(context, AppSettings2, force, true);
    }


    /**
     * Use upload to manually trigger the upload of Usage collection to the Mobile Services backend OData
     *
     * @param force   true: will force the upload regardless of configured uploadInterval parameter. false: will evaluate the uploadInterval parameter.
     * @param context The app context
     * @deprecated use upload(context, settings, force)
     */
    @Deprecated
    public static void upload(Context context, boolean force) {
        // Unattributed records are included by default.
        upload(force, true, context);
    }


    /**
     * Deletes the target store underlying file
     *
     * @param context Context
     */
    public static void deleteStore(Context context) {

        // This must run before AppUsage.deleteStore(), because both preference keys are derived
        // from the current store's name.
        removeSharedPreferencesKeys(context);  // the last upload and consent keys of the current store
        AppUsage.deleteStore();
        instance = null;
    }


    /**
     * Configures usage collection for the unattributed usage store.
     */
    public static void configure(Context context) throws EncryptionError, OpenFailureException {
        configureUsageBroker(context, null, null, true);
    }


    public static void configure(Context context, UUID appIdentifier) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, appIdentifier, null, true);
    }


    public static void configure(Context context, UUID appIdentifier, byte[] encryptionKey) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, appIdentifier, encryptionKey, true);
    }


    public static void configure(Context context, UUID appIdentifier, boolean retainLastUnattributedSession) throws EncryptionError, OpenFailureException {
        configureUsageBroker(context, appIdentifier, null, retainLastUnattributedSession);
    }


    public static void configure(Context context, boolean retainLastUnattributedSession) throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, null, null, retainLastUnattributedSession);
    }


    public static void configure(Context context, UUID appIdentifier, byte[] encryptionKey, boolean retainLastUnattributedSession)
            throws OpenFailureException, EncryptionError {
        configureUsageBroker(context, appIdentifier, encryptionKey, retainLastUnattributedSession);
    }


    /**
     * A null appIdentifier selects the unattributed store. A null or empty key falls back to the
     * key stored under KEY_ALIAS.
     */
    private static void configureUsageBroker(Context context, UUID appIdentifier, byte[] encryptionKey, boolean retainLastUnattributedSession)
            throws OpenFailureException, EncryptionError {
        // setup local variables and state management based on inputs
        String appCId = (appIdentifier == null) ? AUTO_USAGE_STORE : appIdentifier.toString();
        UsageBroker.retainLastUnattributedSession = retainLastUnattributedSession;
        if (encryptionKey == null || encryptionKey.length == 0) {
            encryptionKey = generateDefaultKeys(context);
        }
        // This stays null unless the broker switches from the unattributed store to an attributed
        // one with consent and retention enabled.
        List<AppUsageRecord> injectionData = null;

        if (isStarted()) {
            // store current state
            boolean storedConsent = getUserConsent(context, appCId);
            // determine if records should be injected and if so capture them
            if (storedConsent && retainLastUnattributedSession && (AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE)) && !appCId.equals(AUTO_USAGE_STORE)) {
                // The previous session is read and deleted while the unattributed store is still
                // current. After handleStateTransition, AppUsage.getStore() refers to the new
                // store.
                injectionData = AppUsage.getStore().retrievePreviousSession();
                // delete the previous session now that it is read
                AppUsage.getStore().deletePreviousSession();
            }
            // do we need to handle enablement changes?
            handleStateTransition(context, encryptionKey, appCId, storedConsent);
            // if injection data is available inject now
            injectRecords(retainLastUnattributedSession, injectionData);
        } else {
            // Not started yet, so all params are the configured ones
            if (appCId.equals(AUTO_USAGE_STORE)) {
                // nothing to do here, unattributed records are collected until consented for an app cId, no need to check for pending records
                // settingsParameters cached at start()
                initUsage(context, appCId, settingsParameters, generateDefaultKeys(context));
            } else {
                // get consent from shared preferences before initUsage is called.
                userConsent = getUserConsent(context, appCId);
                // set reporter enablement here before data is collected at beginning of initUsage
                AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled && userConsent);
                // settingsParameters cached at start()
                initUsage(context, appCId, settingsParameters, encryptionKey);
            }
        }
    }

    /**
     * Records go through the default reporter, so they are silently discarded if that reporter is
     * disabled.
     */
    private static void injectRecords(boolean retainLastUnattributedSession, List<AppUsageRecord> injectionData) {
        // userConsent here is the value handleStateTransition just set for the new identifier.
        if (userConsent && retainLastUnattributedSession && injectionData != null) {
            for (AppUsageRecord record : injectionData) {
                AppUsage.getDefaultReporter().report(record);
            }
        }
    }

    /**
     * Reopens the store for appCId and recomputes userConsent and reporter enablement from the
     * stored consent.
     */
    private static void handleStateTransition(Context context, byte[] encryptionKey, String appCId, boolean storedConsent) throws OpenFailureException {
        boolean autoStoreTargetId = appCId.equals(AUTO_USAGE_STORE);
        if (autoStoreTargetId) {
            // there should exist consent from a current session, configure should be for automatic unattributed data collection
            initUsage(context, appCId, settingsParameters, encryptionKey);
            // no consent was captured or existed, so default to true
            AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled);
            // The unattributed store is always treated as consented.
            userConsent = true;
        } else {
            // with retainLastUnattributedSession each configure() call must take the storedConsent based on configuration to compare to current consent
            userConsent = storedConsent;
            // Consent is taken from preferences, where it defaults to granted when nothing is
            // stored.
            initUsage(context, appCId, settingsParameters, encryptionKey);
            AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled && userConsent);
        }
    }


    public static boolean getRetainLastUnattributedSession() {
        return retainLastUnattributedSession;
    }


    /**
     * Method to explicitly enabled/disable UsageBroker. By default it is enabled.
     * When disable no data will be collected!
     *
     * @param collect Indicating whether to collect data
     */
    public static void setDataCollectionEnabled(boolean collect) {
        // This only sets the flag. The reporter's enablement changes on the next configure or
        // consentForUser call.
        dataCollectionEnabled = collect;
    }


    public static boolean getDataCollectionEnabled() {
        return dataCollectionEnabled;
    }


    public static void consentForUser(Context context, UUID userIdentifier) {
        consentForUser(context, userIdentifier, false);
    }


    public static void consentForUser(Context context, UUID userIdentifier, boolean trackForUser) {
        logger.debug("UsageConsent for {} {}", userIdentifier, trackForUser);
        // only an attributed store that is already started needs a state transition
        if (isStarted() && !AppUsage.getStore().getStoreName().equals(AUTO_USAGE_STORE)) {
            // state transition to/from disabled/enabled
            if (userIdentifier.toString().equals(AppUsage.getStore().getStoreName()) && !trackForUser) {
                // delete all records but leave current cID set for store
                logger.info("Usage consent denied, removing all associated records");
                // The records are removed, but the store stays open under the same name.
                AppUsage.getStore().removeAllRecords();
                userConsent = false;
            } else {
                // This handles the transition from denied back to granted while collection is
                // enabled.
                if (dataCollectionEnabled && !userConsent) {
                    storeUserConsent(context, userIdentifier.toString(), true);
                    AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled);
                }
                userConsent = true;
            }
        }
        // regardless of state transition set consent and boolean for that consent in SharedPreferences.
        storeUserConsent(context, userIdentifier.toString(), trackForUser);
        // Runs in every path, including when not started or on the unattributed store. In every
        // case, enablement requires both the collection flag and consent.
        AppUsage.getDefaultReporter().setEnabled(dataCollectionEnabled && userConsent);
    }

    public static boolean hasConsentForUser(Context context, UUID userIdentifier) {
        // The current store's consent is held in memory. Other identifiers are read from
        // preferences, where consent defaults to granted.
        if(AppUsage.getStore().getStoreName().equals(userIdentifier.toString())) {
            return userConsent;
        } else {
            return getUserConsent(context, userIdentifier.toString());
        }
    }

    private static void storeUserConsent(Context context, String userIdentifier, boolean consent) {
        // store UserConsent in Shared Preferences, regardless of UsageBroker state
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The key is the identifier followed by CONSENT_KEY, and the value is 1 or 0.
        // getUserConsent reads it with a default of 1.
        editor.putInt(userIdentifier + CONSENT_KEY, consent ? 1 : 0);
        // apply updates the in-memory preferences immediately and writes to disk asynchronously.
        editor.apply();
    }

    private static byte[] generateDefaultKeys(Context context) throws EncryptionError {
        // Uses the same alias as start(), so every store opened here shares one key.
        return EncryptionUtil.getEncryptionKey(KEY_ALIAS);
    }


    /**
     * Example: with daysToWait 2 and a last upload 3 days ago, daysSince is 3 and 3 - 2 >= 0, so
     * the upload is due. A gap of 47 hours truncates to 1 day.
     */
    static boolean isUploadNeededDueToDate(int daysToWait) {
        if (lastUploadDate == null) {
            return true;
        } else if (daysToWait == 0) {
            return true;
        }
        long millis = new Date().getTime() - lastUploadDate.getTime();
        // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int.
        int daysSince = (int) (millis / (1000 * 60 * 60 * 24));
        return (daysSince - daysToWait) >= 0;
    }


    static void uploadedSuccessfully(Context context) {
        // Persist the most recent upload date and time so that you can use it to later check when to trigger uploads
        Date now = new Date();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat(USAGE_DATE_FORMAT);
        String nowInString = dateFormat.format(now);
        // Keyed by store name, so each store tracks its own last upload date.
        editor.putString(AppUsage.getStore().getStoreName(), nowInString);
        editor.apply();
        lastUploadDate = now;
    }


    static void loadLastUpload(Context context) {
        // Retrieve the most recent upload date and time
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty result means no upload has been recorded, so lastUploadDate stays null and an
        // upload is due.
        String lastUploadDateInString = prefs.getString(AppUsage.getStore().getStoreName(), "");
        if (!lastUploadDateInString.equals("")) {
            // Uses the same pattern as uploadedSuccessfully. An unparseable value leaves
            // lastUploadDate null.
            SimpleDateFormat dateFormat = new SimpleDateFormat(USAGE_DATE_FORMAT);
            try {
                lastUploadDate = dateFormat.parse(lastUploadDateInString);
            } catch (ParseException e) {
                logger.debug("loadLastUpload Err: " + e.getMessage());
            }
        } else {
            logger.debug("loadLastUpload Err: Failed to retrieve UsageUploadDate");
        }
    }

    private static boolean getUserConsent(Context context, String cId) {
        // always assume consent for auto usage store
        if (cId.equals(AUTO_USAGE_STORE)) {
            // For the unattributed store, no consent key is read.
            return true;
        } else {
            // note that Usage is tracked by default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(cId + CONSENT_KEY, 1) > 0;
        }
    }

    private static void removeSharedPreferencesKeys(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Both keys match those written by uploadedSuccessfully and storeUserConsent for the
        // current store name.
        editor.remove(AppUsage.getStore().getStoreName());
        editor.remove(AppUsage.getStore().getStoreName() + UsageBroker.CONSENT_KEY);
        editor.apply();
    }

}
