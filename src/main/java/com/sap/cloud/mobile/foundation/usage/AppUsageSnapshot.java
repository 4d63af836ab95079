/*
 * Turns one result set of stored usage records, taken up to a cut-off date for one target and app
 * version, into a JSON usage report. getJson reads the rows in order through next() and groups
 * them into sessions. Each session is an object with an open "events" array; plain events go into
 * the open session, and EVENT_START/EVENT_END pairs with the same key are merged into one event
 * with a computed duration. While reading, it reports percent progress to the upload task's
 * collector after every 20 records. After close(), next, getRecordCount and removeRecords throw
 * IllegalStateException, and getJson(AppUsageReport) deletes the snapshot's records once the
 * report is written.
 */
package com.sap.cloud.mobile.foundation.usage;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AppUsageSnapshot implements UsageSnapshot {
    private static final Logger logger = LoggerFactory.getLogger(AppUsageSnapshot.class);

    /**
     * Prefixes for the report file names; getJsonFile appends the app version to them.
     */
    private static final String UNATTRIBUTED_FILE_NAME_PATTERN = "unattributedUsage.";
    private static final String REPORT_FILE_NAME_PATTERN = "usage.";
    /**
     * Progress is pushed each time another 20 records have been read, not after every record.
     */
    private static final int REPORT_PROGRESS_RECORDS_PER_BATCH = 20;

    private AppUsageStore store;
    private String targetId;
    private Date cutOffDate;
    private String appId;
    private String appVersion;
    private String deviceId;
    /**
     * Null marks the snapshot as closed; checkState and close both rely on that.
     */
    private SecureDatabaseResultSet rsSnapshot;
    /**
     * Captured from the result set once, set to 0 by removeRecords, and used as the denominator of
     * the progress percentage.
     */
    private int recordCount;
    /**
     * Optional; while it is null, getJson reports no progress and join yields bucket -1.
     */
    private AppUsageUploader.UploadTask uploadTask;

    AppUsageSnapshot(AppUsageStore store, String uuid, Date cutOffDate, String appId,
                     String appVersion, String deviceId, SecureDatabaseResultSet rs) {
        this.targetId = uuid;
        // The date is copied, so later changes to the caller's Date do not shift the cut-off that
        // removeRecords passes to the store.
        this.cutOffDate = new Date(cutOffDate.getTime());
        this.appId = appId;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.rsSnapshot = rs;
        this.recordCount = rs.count();
        this.store = store;
        logger.debug("Initialized Usage Snapshot: Target[{}], date[{}], count[{}], app version[{}]",
                uuid, cutOffDate, recordCount, appVersion);
    }

    String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public void close() {
        // The null check makes repeated close calls harmless; only the first one closes the result
        // set.
        if (this.rsSnapshot != null) {
            this.rsSnapshot.close();
            this.rsSnapshot = null;
        }
        logger.debug("Closed snapshot[{}].", targetId);
    }

    @Override
    public AppUsageRecord next() {
        checkState();
        // getJson's loop stops when this returns null, so each call consumes one row of the result
        // set.
        return AppUsageStore.usageRecordFromRow(rsSnapshot);
    }

    @Override
    public void removeRecords() {
        checkState();
        // The cut-off date, target and app version are what the store gets to choose the records
        // to delete.
        this.store.removeRecords(cutOffDate, targetId, appVersion);
        logger.debug("Removed records of Snapshot[{}] for Application Version[{}], date = {}", targetId, appVersion, cutOffDate);
        // Zeroing the count makes a later getJson call return null as an empty snapshot.
        recordCount = 0;
    }

    @Override
    public int getRecordCount() {
        checkState();
        return recordCount;
    }

    private void checkState() {
        if (this.rsSnapshot == null) {
            throw new IllegalStateException("Operation not allowed-- snapshot[" + targetId + "] is already closed.");
        }
    }

    JSONObject getJson() throws IOException {
        return getJson(false);
    }

    /**
     * unattributedOnly is written as the "anonymous" flag of every session header and also selects
     * the unattributed file name.
     */
    JSONObject getJson(boolean unattributedOnly) throws IOException {
        HashMap<String, AppUsageRecord> openEventMap = new HashMap<>();
        AppUsageRecord record;

        // Nothing is written for a snapshot with no records, which includes one whose records were
        // already removed.
        if (recordCount < 1) {
            logger.warn("Empty snapshot.");
            return null;
        } else {
            // remove a stale report file; a failed deletion is only logged
            File f = getJsonFile(unattributedOnly);
            if (f.exists() && !f.delete()) {
                logger.warn("Usage upload, failed to delete old upload file");
            }
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            try (OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8")) {
                try (JsonWriter writer = new JsonWriter(osw)) { // try with resources ensures the writers are closed on end or exception
                    AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector = getCollector();
                    boolean sessionStarted = false;
                    // Joining the collector gives this pass its own progress bucket;
                    // done(collector, bucketID) below releases it.
                    int bucketID = join(collector);

                    writeReportHeader(writer);
                    int currentProgress = 0;
                    int count = 0;
                    int progressItems = 0;
                    while ((record = next()) != null) {
                        count++;
                        // With recordCount 50, count 20 gives newCount 1 and progress 40, and
                        // count 40 gives 80; count 50 still gives newCount 2, so no further report
                        // is made and done() marks the end.
                        int newCount = count / REPORT_PROGRESS_RECORDS_PER_BATCH;
                        if (newCount > progressItems) {
                            progressItems = newCount;
                            currentProgress = (int) ((count * 100.00) / recordCount);
                            reportProgress(collector, bucketID, currentProgress);
                        }
                        final AppUsageInfo info = record.getInfo();
                        // sessionStarted tells whether a session object with an open events array
                        // is pending in the writer; EVENT and EVENT_END set it because their
                        // handlers open a session when none is open, and EVENT_START writes
                        // nothing.
                        switch (record.getEvent()) {
                            case SESSION_START:
                                sessionStarted = handleSessionStart(writer, info, sessionStarted, unattributedOnly);
                                break;
                            case SESSION_END:
                                handleSessionEnd(writer, sessionStarted);
                                sessionStarted = false;
                                break;
                            case EVENT:
                                handleEvent(writer, record, sessionStarted, unattributedOnly);
                                sessionStarted = true;
                                break;
                            case EVENT_START:
                                handleEventStart(record, openEventMap);
                                break;
                            case EVENT_END:
                                handleEventEnd(writer, record, sessionStarted, openEventMap, unattributedOnly);
                                sessionStarted = true;
                                break;
                            default:
                                break;
                        }
                    }
                    if (sessionStarted) {  // in case of unfinished SESSIONS
                        writeSessionEnd(writer);
                    }
                    // EVENT_START records that never met a matching EVENT_END are dropped from the
                    // report.
                    if (openEventMap.size() > 0) {
                        logger.warn("There are open events got skipped during reporting.");
                    }
                    writeReportFooter(writer);
                    done(collector, bucketID);
                    // Flushing moves everything the encoder still buffers into the byte stream
                    // before it is read back as a string.
                    osw.flush();
                    return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
                }
            }
        } catch (IOException e) {
            logger.error("Write JSON error.", e);
            throw e;
        } catch (JSONException je) {
            logger.error("Failed to convert output string to JSONObject", je);
            // A parse failure yields null rather than an exception, so callers must handle a null
            // report.
            return null;
        }
    }

    JSONObject getJson(AppUsageReport report) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            try (OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                try (JsonWriter writer = new JsonWriter(osw)) {
                    // try with resources ensures the writers are closed on end or exception
                    report.write(writer);
                    // Records are removed as soon as the report has been written, before the
                    // result is parsed; this call throws IllegalStateException if the snapshot is
                    // closed.
                    removeRecords();
                    osw.flush();
                    return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
                }
            }
        } catch (IOException e) {
            logger.error("Write JSON error.", e);
            throw e;
        } catch (JSONException je) {
            logger.error("Failed to deserialize report", je);
            return null;
        }
    }

    private AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> getCollector() {
        return uploadTask != null ? uploadTask.getCollector() : null;
    }

    private int join(AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector) {
        // -1 is the bucket used when there is no collector; reportProgress and done ignore it
        // because they return early on a null collector.
        final int bucketID = collector != null ? collector.join() : -1;
        logger.debug("Assigned bucketID {}.", bucketID);
        return bucketID;
    }

    private void reportProgress(AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector, int bucketID, int currentProgress) {
        // collector is null when the snapshot object is not associated with a task
        if (collector == null) {
            return;
        }
        logger.debug("Usage Snapshot report progress to bucket[{}]-- {}.", bucketID, currentProgress);
        collector.reportProgress(bucketID, currentProgress);
    }

    private void done(AppUsageUploader.ProgressCollector<AppUsageUploader.UploadTask> collector, int bucketID) {
        // collector is null when the snapshot object is not associated with a task
        if (collector == null) {
            return;
        }
        collector.done(bucketID);
    }

    void setTask(AppUsageUploader.UploadTask task) {
        this.uploadTask = task;
    }

    private boolean handleSessionStart(JsonWriter writer, AppUsageInfo info, boolean started, boolean anonymous) throws IOException {
        // A new SESSION_START while a session is open closes that session first, so sessions are
        // never nested in the output.
        if (started) {
            writeSessionEnd(writer);
        }
        writeSessionStart(writer, info, anonymous);
        return true;
    }

    private void handleSessionEnd(JsonWriter writer, boolean started) throws IOException {
        if (started) {
            writeSessionEnd(writer);
        } else {
            // An end with no open session would unbalance the JSON, so it is skipped.
            logger.debug("Dangling SESSION_END is discarded.");
        }
    }

    private void handleEvent(JsonWriter writer, AppUsageRecord record, boolean started, boolean anonymous) throws IOException {
        if (started) {
            writeEvent(writer, record);
        } else {    // in case of missing SESSION_START (should not happen)
            // The missing start is replaced by a freshly built session-start record, whose info
            // supplies the session header.
            AppUsageRecord start = AppUsageRecord.sessionStart();
            writeSessionStart(writer, start.getInfo(), anonymous);
            writeEvent(writer, record);
        }
    }

    private void handleEventStart(AppUsageRecord record, HashMap<String, AppUsageRecord> eventMap) {
        // Starts are keyed by their KEY value; a later start with the same key replaces the
        // earlier one and only the last is matched.
        String eventKey = InfoType.KEY.getValue(record.getInfo());
        if (eventMap.containsKey(eventKey)) {
            logger.warn("EVENT_START[{}] existed already and will be overwritten", eventKey);
        }
        eventMap.put(eventKey, record);
    }

    private void handleEventEnd(JsonWriter writer, AppUsageRecord record, boolean started,
                                HashMap<String, AppUsageRecord> eventMap, boolean anonymous) throws IOException {
        String eventKey = InfoType.KEY.getValue(record.getInfo());
        if (!started) {
            // A session is opened even if no matching start is found below, which leaves an empty
            // events array that is closed later.
            writeSessionStart(writer, AppUsageRecord.sessionStart().getInfo(), anonymous);
        }
        if (eventMap.containsKey(eventKey)) {
            AppUsageRecord start = eventMap.remove(eventKey);
            // Duration is in seconds: a start at 1000 ms and an end at 3500 ms gives 2.5, stored
            // as the string "2.5".
            Double duration = (record.getDate().getTime() - start.getDate().getTime()) / 1000.00;
            // The merged event is the start record, which gets the end record's values, then the
            // duration, and then the end's date before it is written.
            start.getInfo().setValues(record.getInfo().getValues())
                    .setValue(InfoType.DURATION.getKey(), duration.toString());
            start.setDate(record.getDate());
            writeEvent(writer, start);
        } else {
            logger.warn("EVENT_END[{}]: no matching EVENT_START", eventKey);
        }
    }

    AppUsageReport jsonToReport(JSONObject report) throws IOException {
        if (report == null) {
            return null;
        }
        AppUsageReport result = new AppUsageReport();
        // The object is turned into UTF-8 bytes and read back through a JsonReader, because
        // AppUsageReport reads with the streaming parser.
        try (ByteArrayInputStream in = new ByteArrayInputStream(report.toString().getBytes(StandardCharsets.UTF_8.name()))) {
            try (InputStreamReader rdr = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                result.read(new JsonReader(rdr));
                return result;
            }
        }
    }

    File getJsonFile() {
        return getJsonFile(false);
    }

    File getJsonFile(boolean unattributedOnly) {
        final String VERSION_STAND_IN = "0";
        // With app version "1.2" the name is "unattributedUsage.1.2" or "usage.1.2"; an empty
        // version gives the suffix "0".
        if (unattributedOnly) {
            return new File(store.getContext().getFilesDir().getAbsolutePath(), UNATTRIBUTED_FILE_NAME_PATTERN +
                    (!appVersion.isEmpty() ? appVersion : VERSION_STAND_IN));
        }
        return new File(store.getContext().getFilesDir().getAbsolutePath(), REPORT_FILE_NAME_PATTERN +
                (!appVersion.isEmpty() ? appVersion : VERSION_STAND_IN));
    }

    private void writeSessionStart(JsonWriter writer, AppUsageInfo info, Boolean anonymous) throws IOException {
        writer.beginObject();
        writer.name("sessionInfo").beginObject();
        // The session identifier comes from the start record's values, and the anonymous flag is
        // written as the text "true" or "false".
        DefaultSessionInfo.SESSION_IDENTIFIER.writeJson(writer, info.getValues());
        DefaultSessionInfo.ANONYMOUS.writeJson(writer, anonymous.toString());
        writer.endObject();
        // The events array is left open; writeSessionEnd closes it and the session object, in that
        // order.
        writer.name("events").beginArray();
    }

    private void writeEvent(JsonWriter writer, AppUsageRecord record) throws IOException {
        AppUsageInfo info = record.getInfo();
        Map<String, String> values = info.getValues();
        String time = AppUsageRecord.formatDate(record.getDate());
        // TIME is set from the record's date before the loop, and then each InfoType whose key has
        // a non-null value is written, in InfoType declaration order.
        InfoType.TIME.setValue(info, time);
        writer.beginObject();
        for (InfoType t : InfoType.values()) {
            if (values.get(t.getKey()) != null) {
                t.writeJson(writer, values);
            }
        }
        writer.endObject();
    }

    private void writeSessionEnd(JsonWriter writer) throws IOException {
        writer.endArray();
        writer.endObject();
    }

    private void writeReportHeader(JsonWriter writer) throws IOException {
        writer.beginObject();
        // Each call writes a new random upper-case UUID as the report id, so two reports from the
        // same snapshot get different ids.
        writer.name("report").value(UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
        DefaultSessionInfo.writeJson(writer, appId, appVersion, deviceId);
        writer.name("sessions").beginArray();
    }

    private void writeReportFooter(JsonWriter writer) throws IOException {
        // Closes the "sessions" array and the root object that writeReportHeader opened.
        writer.endArray();
        writer.endObject();
    }
}
