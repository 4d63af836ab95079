/*
 * Keeps app-usage events in one encrypted table, one row per event, tagged with a target ID and an
 * application version, and reads them back grouped by target and version. The constructor creates
 * the table on first creation and opens the store with the given key. putRecord always stamps rows
 * with the store's own version. getSnapshots finds the versions that have rows before "now" and
 * builds one AppUsageSnapshot per version, handing each the open result set and this store.
 * Deletion is scoped by target, version and date, and separate queries treat every row on or after
 * the latest SESSION_START as the previous session.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.content.ContentValues;
import android.content.Context;

import com.sap.cloud.mobile.foundation.common.EncryptionError;
import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.securestore.BackingStoreException;
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback;
import com.sap.cloud.mobile.foundation.securestore.OpenFailureException;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet;
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom backing store specific to Mobile Application Usage.
 * <p>
 * <b>Note:</b> It is safe to store records from different versions of the application, as records queried by
 * {@link #getSnapshot(String, Date, String)} as well as deleted by {@link #removeRecords(Date, String, String)} are
 * constrained by application version.
 */
final class AppUsageStore implements UsageStore {

    // Internal logger.
    private static final Logger logger = LoggerFactory.getLogger(AppUsageStore.class);

    // Database specific
    private static final String USAGE_TABLE_NAME = "mobile_foundation_usage";
    /**
     * Column names serve three roles: they appear in SCHEMA_SQL, they are the ContentValues keys
     * in putRecord, and usageRecordFromRow looks them up by name, so renaming one means changing
     * all three.
     */
    private static final String COL_TARGET_ID = "targetID";
    private static final String COL_APP_VERSION = "appVersion";
    private static final String COL_EVENT_TYPE = "eventType";
    private static final String COL_EVENT_DATE = "eventDate";
    private static final String COL_EVENT_DATA = "eventData";
    /**
     * Appended after a column name, so COL_TARGET_ID + PARAMETER_AND yields "targetID = ? AND ",
     * and the statement is closed by the final date condition.
     */
    private static final String PARAMETER_AND = " = ? AND ";
    private static final String WHERE = " WHERE ";
    /**
     * targetID and appVersion may be null but eventType and eventDate may not; eventData is
     * declared BLOB, but putRecord writes a JSON string into it.
     */
    private static final String SCHEMA_SQL = "CREATE TABLE IF NOT EXISTS " + USAGE_TABLE_NAME + " (" +
            COL_TARGET_ID + " TEXT, " +
            COL_APP_VERSION + " TEXT, " +
            COL_EVENT_TYPE + " TEXT NOT NULL, " +
            COL_EVENT_DATE + " TEXT NOT NULL, " +
            COL_EVENT_DATA + " BLOB)";
    /**
     * Handed to SecureDatabaseStore together with a callback whose onUpgrade does nothing, so
     * raising this number alone does not change the table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Empties the table but leaves the database file in place, unlike reset.
     */
    private static final String DELETE_ALL_SQL = "DELETE FROM " + USAGE_TABLE_NAME;

    /**
     * Returns the number of records in the backing store.
     * Format:  SELECT COUNT(1) FROM <RECORDS TABLE>;
     */
    private static final String RECORDS_COUNT_SQL = "SELECT COUNT(1) FROM " + USAGE_TABLE_NAME;

    /**
     * Returns distinct application versions.
     * Format: SELECT DISTINCT(<appVersion>) FROM <RECORDS TABLE> WHERE <targetID> = ? AND <eventDate> < ?;
     * Parameter 1: targetID, String
     * Parameter 2: eventDate, String
     */
    private static final String APP_VERSIONS_SQL = "SELECT DISTINCT(" + COL_APP_VERSION + ") FROM " +
            USAGE_TABLE_NAME + WHERE + COL_TARGET_ID + " = ? AND " + COL_EVENT_DATE + " < ?";

    /**
     * Returns all existing target identifiers.
     * Format: SELECT DISTINCT(<targetID>) FROM <RECORDS TABLE>;
     */
    private static final String TARGET_IDENTIFIERS_SQL = "SELECT DISTINCT(" + COL_TARGET_ID + ") FROM " + USAGE_TABLE_NAME;

    /**
     * eventDate is TEXT, so MAX compares strings; when no SESSION_END row exists, the single
     * result row holds NULL.
     */
    private static final String RETRIEVE_LAST_SESSION_END_DATE = "SELECT MAX(" + COL_EVENT_DATE + ") FROM " + USAGE_TABLE_NAME + " " +
            "WHERE " + COL_EVENT_TYPE + " = 'SESSION_END'";

    /**
     * Selects rows from every target and version dated on or after the newest SESSION_START; with
     * no SESSION_START the subquery is NULL and the comparison matches no rows.
     */
    private static final String RETRIEVE_LAST_SESSION = "SELECT * FROM " + USAGE_TABLE_NAME + " " +
            "WHERE " + COL_EVENT_DATE + " >= " +
            "(SELECT MAX(" + COL_EVENT_DATE + ") FROM " + USAGE_TABLE_NAME + " " +
            "WHERE " + COL_EVENT_TYPE + " = 'SESSION_START')";

    /**
     * Uses the same WHERE clause as RETRIEVE_LAST_SESSION, so it deletes exactly the rows that
     * query returns; change both together.
     */
    private static final String REMOVE_LAST_SESSION = "DELETE FROM " + USAGE_TABLE_NAME + " " +
            "WHERE " + COL_EVENT_DATE + " >= " +
            "(SELECT MAX(" + COL_EVENT_DATE + ") FROM " + USAGE_TABLE_NAME + " " +
            "WHERE " + COL_EVENT_TYPE + " = 'SESSION_START')";
    /**
     * Deletion strategy.
     * Format: "DELETE FROM <RECORDS TABLE> WHERE <targetID> = ? AND <appVersion> = ? AND <eventDate> <= ?;
     * Parameter 1: targetID, String
     * Parameter 2: appVersion, String
     * Parameter 3: eventDate, String
     */
    private static final String DELETE_RECORDS_SQL = "DELETE FROM " + USAGE_TABLE_NAME + WHERE +
            COL_TARGET_ID + PARAMETER_AND + COL_APP_VERSION + PARAMETER_AND + COL_EVENT_DATE + " <= ?";

    /**
     * Select statement parameter 1: targetId
     * Select statement parameter 2: appVersion
     * Select statement parameter 3: a date "string" formatted by {@link AppUsageRecord#formatDate(Date)}
     */
    private static final String RECORDS_BY_APP_VERSION_FOR_SNAPSHOT_SQL = "SELECT " + COL_EVENT_TYPE + ", " +
            COL_EVENT_DATE + ", " + COL_EVENT_DATA + " FROM " +
            USAGE_TABLE_NAME + WHERE + COL_TARGET_ID + PARAMETER_AND + COL_APP_VERSION + PARAMETER_AND + COL_EVENT_DATE + " <= ? " +
            "ORDER BY " + COL_EVENT_DATE + " ASC";

    // Backing store components.

    private Context context;
    String storeName;
    /**
     * Created and opened in the constructor and set to null by reset, so no further database call
     * may be made on this instance after reset.
     */
    private SecureDatabaseStore db;
    /**
     * deviceId and appId are copied into every snapshot built by getSnapshot, and setDeviceId and
     * setAppId can replace them after construction.
     */
    private String deviceId;
    @SuppressWarnings("WeakerAccess")
    private String appId;
    private String appVersion;

    /**
     * Ids and version come from settings once; the store is created first and then opened with the
     * key, and an OpenFailureException from open propagates to the caller.
     */
    AppUsageStore(Context context, String storeName,SettingsParameters settings, byte[] encryptionKey) throws OpenFailureException {
        this.context = context;
        this.storeName = storeName;
        appId = settings.getApplicationId();
        deviceId = settings.getDeviceId();
        appVersion = settings.getApplicationVersion();
        logger.debug("Initializing backing store {} -- application version[{}]", storeName, appVersion);
        this.db = new SecureDatabaseStore(context, storeName, DATABASE_VERSION,
                new CreateDatabaseCallback(){
                    @Override
                    public void onCreate(SecureDatabaseStore store) {
                        // Runs only when the store is first created; IF NOT EXISTS keeps it
                        // harmless if the table is already there.
                        store.executeUpdate(SCHEMA_SQL);
                    }

                    @Override
                    public void onUpgrade(SecureDatabaseStore db, int oldVersion, int newVersion) {
                        // do nothing
                    }
                });
        this.db.open(encryptionKey);
    }

    Context getContext(){
        return context;
    }

    /**
     * Logs and rethrows the EncryptionError, so callers still see the failure; synchronized
     * together with getDatabase and reset.
     */
    synchronized void changeEncryptionKey(byte[] newEncryptionKey) throws EncryptionError {
        try{
            getDatabase().changeEncryptionKey(newEncryptionKey);
        } catch (EncryptionError error) {
            logger.error("ChangeEncryptionKey: Failed to generate auto-encryption key", error);
            throw error;
        }
    }

    String getAppVersion(){
        return appVersion;
    }

    private synchronized SecureDatabaseStore getDatabase() {
        return db;
    }

    /**
     * Guards most public calls once close has run; getSnapshot, getAppVersions, removeAllRecords
     * and reopen do not call it.
     */
    private void checkState() {
        if (!db.isOpen()) {
            throw new IllegalStateException("Access forbidden-- Backing store is already closed.");
        }
    }

    @Override
    public void close() {
        // db is not cleared here, so later guarded calls fail in checkState with
        // IllegalStateException.
        db.close();
        logger.debug("Closed AppUsageStore database.");
    }

    @Override
    public void removeRecords(Date before, String targetID) {
        // Deletion in this store must be scoped by application version, so the two-argument form
        // from the interface is rejected.
        throw new UnsupportedOperationException("Use removeRecords(Date before, String targetID, " +
                "String appVersion instead.");
    }

    /**
     * Deletes rows for one target and one version dated at or before the given date (inclusive);
     * rows for other versions remain.
     */
    void removeRecords(Date before, String targetID, String appVersion) {
        checkState();
        String date = AppUsageRecord.formatDate(before);
        getDatabase().executeUpdate(DELETE_RECORDS_SQL, targetID, appVersion, date);
        logger.debug("Removed records before date {} for Target[{}], Application Version[{}].",
                date, targetID, appVersion);
    }

    @Override
    public void putRecord(UsageRecord record, String targetID) {
        checkState();
        ContentValues values = new ContentValues();
        values.put(COL_TARGET_ID, targetID);
        values.put(COL_APP_VERSION, appVersion);
        values.put(COL_EVENT_TYPE, record.getEvent().name());
        values.put(COL_EVENT_DATE, AppUsageRecord.formatDate(record.getDate()));
        JSONObject jsonObject = new JSONObject(record.getInfo().getValues());
        String jsonDataString = jsonObject.toString();
        values.put(COL_EVENT_DATA, jsonDataString);
        getDatabase().executeInsert(USAGE_TABLE_NAME, values);
        logger.debug("Added record for Target[{}], application version[{}]", targetID, appVersion);
    }

    @Override
    public AppUsageSnapshot getSnapshot(android.content.Context context, String targetId) {
        throw new UnsupportedOperationException("Use getSnapShots(Context context, String targetID) " +
                "instead.");
    }

    /**
     * Date bound is inclusive (<=) and rows come back oldest first; the result set stays open and
     * is owned by the returned snapshot, which also receives this store.
     */
    AppUsageSnapshot getSnapshot(String targetId, Date before, String appVersion) {
        // appId must not be null
        Objects.requireNonNull(appId, "appId cannot be null");
        String onOrBefore = AppUsageRecord.formatDate(before);
        SecureDatabaseResultSet results = getDatabase().executeQuery(RECORDS_BY_APP_VERSION_FOR_SNAPSHOT_SQL, targetId, appVersion, onOrBefore);
        logger.debug("Created snapshot for Target[{}], application version[{}], before Date {}",
                targetId, appVersion, onOrBefore);
        return new AppUsageSnapshot(this, targetId, before, appId, appVersion, deviceId, results);
    }

    // Package access
    AppUsageSnapshot[] getSnapshots(String targetID) {
        Objects.requireNonNull(targetID, "targetId cannot be null");
        // A single timestamp is used for both steps: versions are found with eventDate strictly
        // before it and each snapshot reads rows on or before it, giving one snapshot per distinct
        // version and an empty array when no rows exist.
        Date date = new Date();
        List<String> appVersions = getAppVersions(targetID, date);
        int size = appVersions.size();
        AppUsageSnapshot[] allSnapshots = new AppUsageSnapshot[size];
        for (int i = 0; i < size; i++) {
            allSnapshots[i] =  getSnapshot(targetID, date, appVersions.get(i));
        }
        return allSnapshots;
    }

    /**
     * Returns the distinct versions of one target with rows strictly before the date;
     * try-with-resources closes the result set.
     */
    List<String> getAppVersions(String targetID, Date before) {
        String date = AppUsageRecord.formatDate(before);
        List<String> appVersions= new ArrayList<>();
        try(SecureDatabaseResultSet results = getDatabase().executeQuery(APP_VERSIONS_SQL, targetID, date)) {
            while (results.next()) {
                appVersions.add(results.getString(0));
            }
        }
        return appVersions;
    }

    @Override
    public String[] getTargetIdentifiers() {
        checkState();
        try(SecureDatabaseResultSet result = getDatabase().executeQuery(TARGET_IDENTIFIERS_SQL)) {
            List<String> targetIds = new ArrayList<>();
            while (result.next()) {
                targetIds.add(result.getString(0));
            }
            return targetIds.toArray(new String[0]);
        } catch (BackingStoreException ex) {
            logger.error("#getTargetIdentifiers-- Failed to execute query.", ex);
            throw ex;
        }
    }

    /** Returns the number of records in the backing store.
     */
    @Override
    public int getRecordCount() {
        checkState();
        // COUNT(1) always yields exactly one row, so one next() call positions on the answer.
        try (SecureDatabaseResultSet result = getDatabase().executeQuery(RECORDS_COUNT_SQL)) {
            result.next();
            int count = result.getInt(0);
            logger.debug("Record Count = {}", count);
            return count;
        }
    }

    @Override
    public String getStoreName() {
        return storeName;
    }

    void setDeviceId(String deviceId) {
        // An empty ID is replaced by "0.0.1"; a null ID throws NullPointerException from isEmpty.
        this.deviceId = (deviceId.isEmpty() ? "0.0.1" : deviceId);
    }

    // This is used to change the application id of the own app usage store
    void setAppId(String appId) {
        // An empty ID is ignored and the previous appId is kept.
        if (appId.isEmpty()) {
            return;
        }
        this.appId = appId;
    }

    /**
     * Each call advances the cursor by one row and converts it; it returns null when rows run out
     * or when the JSON or date text fails to parse, while an unknown event name makes
     * Event.valueOf throw.
     */
    static AppUsageRecord usageRecordFromRow(SecureDatabaseResultSet result) {

        HashMap<String, String> dataMap = new HashMap<>();

        try {
            if (result.next()){
                // The result set must contain eventData, eventType and eventDate columns, because
                // they are read by name; RETRIEVE_LAST_SESSION (SELECT *) and the snapshot query
                // both supply them.
                JSONObject jsonObject = new JSONObject(result.getString(COL_EVENT_DATA));
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    dataMap.put(key, value);
                }

                String event = result.getString(COL_EVENT_TYPE);
                AppUsageRecord.Event eventType = AppUsageRecord.Event.valueOf(event);

                String eventDate = result.getString(COL_EVENT_DATE);
                Date date = AppUsageRecord.parseDate(eventDate);

                AppUsageInfo info = new AppUsageInfo(dataMap);

                AppUsageRecord record = new AppUsageRecord(eventType, date, info);
                return record;

            } else {
                return null;
            }

        } catch (JSONException | ParseException e) {
            logger.error("#usageRecordFromRow: ResultSet conversion error.", e);
            return null;
        }

    }

    /**
     * Returns null when no SESSION_END row exists or when the stored text does not parse with the
     * pattern below.
     */
    Date lastSessionEndDate() {
        checkState();

        String date;
        try (SecureDatabaseResultSet result = getDatabase().executeQuery(RETRIEVE_LAST_SESSION_END_DATE)) {
            result.next();
            date = result.getString(0);
        }


        if(date != null){

            // Parses with the device's default locale; a string that does not match the pattern
            // lands in the catch block and yields null.
            SimpleDateFormat AppMonTable_DateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                    Locale.getDefault());

            try {
                return AppMonTable_DateFormat.parse(date);

            } catch (ParseException e) {
                logger.debug("There is no end session in current store", e);
                return null;
            }
        }
        return null;
    }

    /**
     * This function deletes the existing database file.
     */
    synchronized void reset(){
        if(db != null){
            db.deleteStore(context);
        }
        db = null;
    }

    /**
     * This function will open the database file.
     * @param encryptionKey encryption key.
     * @throws OpenFailureException open failed.
     */
    void reopen(byte[] encryptionKey) throws OpenFailureException{
        db.open(encryptionKey);
    }

    /** This function will remove all records, but the db file still exists.
     *
     */
    void removeAllRecords() {
        getDatabase().executeUpdate(DELETE_ALL_SQL);
    }

    /**
     * Reads rows one by one until usageRecordFromRow returns null, so a row that fails to convert
     * ends the list early; the query has no ORDER BY, so list order is whatever the database
     * returns.
     */
    List<AppUsageRecord> retrievePreviousSession() {
        checkState();

        List<AppUsageRecord> records = new ArrayList<AppUsageRecord>();
        try(SecureDatabaseResultSet result = getDatabase().executeQuery(RETRIEVE_LAST_SESSION)){
            if(result.count() > 0){
                AppUsageRecord record = usageRecordFromRow(result);
                while(record != null){
                    records.add(record);
                    record = usageRecordFromRow(result);
                }
            }
        }

        return records;
    }

    /**
     * Removes exactly the rows retrievePreviousSession would return at the same moment, for all
     * targets and versions.
     */
    void deletePreviousSession(){
        checkState();
        getDatabase().executeUpdate(REMOVE_LAST_SESSION);
    }
}
