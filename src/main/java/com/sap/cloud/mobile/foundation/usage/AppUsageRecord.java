package com.sap.cloud.mobile.foundation.usage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The usage data for events which occur within a connected application.
 */
final class AppUsageRecord extends UsageRecord<AppUsageRecord.Event> {

    /**
     * The default key to use for "named" events for which no usage key is provided.
     */
    private static final String DEFAULT_VALUE_FOR_KEY = "other";

    /**
     * The event types which may occur within a session.
     */
    enum Event {
        SESSION_START, SESSION_END, EVENT, EVENT_START, EVENT_END
    }

    /**
     * The format of the date in the usage data.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    private static final Logger logger = LoggerFactory.getLogger(AppUsageRecord.class);

    /**
     * Instantiates a usage record with the given event, date and data.
     *
     * @param event the event type
     * @param date  the date of event
     * @param info  data to be associated
     */
    AppUsageRecord(Event event, Date date, AppUsageInfo info) {
        super(event, date, info);
        logger.debug("Instantiated Usage Record with usage info: Event[{}], Date: {}", event, date);
    }

    /**
     * Creates a session start event record.
     *
     * @return the start event usage record
     */
    static AppUsageRecord sessionStart() {
        AppUsageInfo info = new AppUsageInfo();
        // Each session start gets a fresh uppercase UUID; the session end record carries no ID.
        String sessionId = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        info.setValue(DefaultSessionInfo.SESSION_IDENTIFIER.getKey(), sessionId);
        logger.debug("Created SESSION_START record: sessionId[{}]", sessionId);
        return new AppUsageRecord(Event.SESSION_START, new Date(), info);
    }

    /**
     * Creates a session end event record.
     *
     * @return the end event usage record
     */
    static AppUsageRecord sessionEnd() {
        return new AppUsageRecord(Event.SESSION_END, new Date(), new AppUsageInfo());
    }

    /**
     * Creates an complete in-session event record.
     *
     * @param type     an event type, used for extra classification (may be null)
     * @param key      an event identifier or name (may be null)
     * @param duration the event duration, or null if duration is not applicable
     * @param info     associated usage info
     * @return an in-session event usage record
     */
    static AppUsageRecord event(String type, final String key, final Long duration, final AppUsageInfo info) {
        AppUsageRecord appUsageRecord = event(Event.EVENT, type, key, duration, info);
        return appUsageRecord;
    }

    /**
     * Creates an in-session event record of the given event type.
     *
     * @param event    the event type
     * @param type     an event type, used for extra classification (may be null)
     * @param key      an event identifier or name (may be null)
     * @param duration the event duration, or null if duration is not applicable
     * @param info     associated usage info
     * @return an in-session event usage record
     */
    private static AppUsageRecord event(Event event, String type, final String key, final Long duration, final AppUsageInfo info) {
        // These calls write into the caller's info object, so passing the same AppUsageInfo to
        // several events carries earlier fields into later ones; info must not be null.
        if (duration != null) {
            InfoType.DURATION.setValue(info, duration.toString());
        }
        if ((type != null) && !type.isEmpty()) {
            InfoType.TYPE.setValue(info, type);
        }
        // Null or empty keys are stored as "other", so every event record always has a key.
        String keyValue = (key == null || key.isEmpty()) ? DEFAULT_VALUE_FOR_KEY : key;
        InfoType.KEY.setValue(info, keyValue);

        AppUsageRecord appUsageRecord = new AppUsageRecord(event, new Date(), info);
        return appUsageRecord;
    }

    /**
     * Creates an event start event record.
     *
     * @param type the event type, used for extra classification (may be null)
     * @param key  the event identifier or name (may be null)
     * @param info associated usage info
     * @return an in-session event start usage record
     */
    static AppUsageRecord eventStart(String type, final String key, final AppUsageInfo info) {
        return event(Event.EVENT_START, type, key, null, info);
    }

    /**
     * Creates an event end event record.
     *
     * @param type the event type, used for extra classification (may be null)
     * @param key  the event identifier or name (may be null)
     * @param info associated usage info
     * @return an in-session event end usage record
     */
    static AppUsageRecord eventEnd(String type, final String key, final AppUsageInfo info) {
        return event(Event.EVENT_END, type, key, null, info);
    }

    /**
     * Formats a Date into ISO 8601 date/time string.
     *
     * @param date the date to be formatted into a date/time string
     * @return formatted date/time string
     */
    static String formatDate(Date date) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe;
        // Locale.ENGLISH keeps the digits and text fixed whatever the device locale.
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * Parses a date/time string like 2016-08-02T12:28:02.138-07:00 into a Date object.
     */
    static Date parseDate(String dateString) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(dateString);
    }

    /**
     * Retrieve the universal type UsageInfo .
     *
     * @return the application usage info for this Usage Record
     */
    @Override
    public AppUsageInfo getInfo() {
        // The cast holds because every constructor here takes an AppUsageInfo.
        return (AppUsageInfo) super.getInfo();
    }
}
