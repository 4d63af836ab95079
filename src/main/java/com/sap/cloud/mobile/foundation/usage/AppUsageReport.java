package com.sap.cloud.mobile.foundation.usage;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sap.cloud.mobile.foundation.common.AbstractAppInfo;
import com.sap.cloud.mobile.foundation.common.AbstractDeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/*
 * This class object represents an application usage report. It provides read, write, and simple search functions
 * for the Analytics application to process the application usage report. The class also provides some builtin
 * objects mapped to first level JSON key/value pairs, such as report and application information.
 * The implementation at this point assumes there are only 3 first level objects: a JSON array
 * of sessions which contains a series of recorded Event objects, and AppInfo and DeviceInfo inner classes.
 */
final class AppUsageReport {
    private String reportId = "";
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private LinkedHashMap<String, SessionInfo> sessions = new LinkedHashMap<>();

    /*
     * Provides information about device on which this was captured.
     */
    static class DeviceInfo extends AbstractDeviceInfo {
        /**
         * This default stays in place when the JSON has no "deviceModelVersion" entry.
         */
        String deviceModelVersion = "null";
        /**
         * This is filled from the running environment at construction. A report read from JSON
         * keeps this value unless the JSON supplies "environment".
         */
        String environment = DeviceInfoUtil.getSimulatorOrDevice();

        /*
         * For calling from JsonReader.
         */
        DeviceInfo() {
        }

        /*
         * @param context Context
         */
        DeviceInfo(Context context) {
        }

        /*
         * Reads the device info information from the JSON data source using the JsonReader object.
         *
         * @param reader  JsonReader to read this object from a JSON data source
         *
         * @exception IOException if exception occurs reading the flat usage data source
         */
        void read(JsonReader reader) throws IOException {
            // Every value is read with nextString, so each deviceInfo value must be a JSON string
            // or number. A nested object, array or null makes the read throw. Unknown names are
            // consumed and ignored.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                String data = reader.nextString();

                switch (name) {
                    case "deviceID":
                        deviceID = data;
                        break;

                    case "platform":
                        platform = data;
                        break;

                    case "platformVersion":
                        platformVersion = data;
                        break;

                    case "deviceModel":
                        deviceModel = data;
                        break;

                    case "deviceModelVersion":
                        deviceModelVersion = data;
                        break;

                    case "environment":
                        environment = data;
                        break;
                }
            }
            reader.endObject();
        }

        /*
         * Writes this devices info information to the flat usage data source using the JsonWriter object.
         *
         * @param writer  JsonWriter to write this object to a JSON data source
         *
         * @exception IOException if exception occurs writing the flat usage data source
         */
        void write(JsonWriter writer) throws IOException {
            writer.name("deviceInfo");
            writer.beginObject();
            writer.name("platform").value(platform);
            writer.name("platformVersion").value(platformVersion);
            writer.name("deviceModel").value(deviceModel);
            writer.name("deviceModelVersion").value(deviceModelVersion);
            writer.name("deviceID").value(deviceID);
            writer.name("environment").value(environment);
            writer.endObject();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            DeviceInfo other = (DeviceInfo)obj;
            if (!Objects.equals(platform, other.platform) ||
                    !Objects.equals(platformVersion, other.platformVersion) ||
                    !Objects.equals(deviceModel, other.deviceModel) ||
                    !Objects.equals(deviceModelVersion, other.deviceModelVersion) ||
                    !Objects.equals(deviceID, other.deviceID) ||
                    !Objects.equals(environment, other.environment))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(platform, platformVersion, deviceModel, deviceModelVersion, deviceID, environment);
        }
    }

    /*
     * Information about application for which this was applied.
     */
    static class AppInfo extends AbstractAppInfo {
        /**
         * Constructor.
         */
        AppInfo() {
        }

        /*
         * Creates the application information from its name and version.
         */
        AppInfo(String name, String version) {
            super(name, version);
        }

        /**
         * Only "application" is matched by name. Every other key, whatever its name, is read as a
         * string into appVersion, so the last non-"application" key wins.
         */
        void read(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if ("application".equals(name)) {
                    application = reader.nextString();
                } else {
                    appVersion = reader.nextString();
                }
            }
            reader.endObject();
        }

        void write(JsonWriter writer) throws IOException {
            writer.name("appInfo");
            writer.beginObject();
            writer.name("application").value(application);
            writer.name("appVersion").value(appVersion);
            writer.endObject();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            AppInfo other = (AppInfo)obj;
            if (!Objects.equals(application, other.application) ||
                    !Objects.equals(appVersion, other.appVersion))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(application, appVersion);
        }
    }

    /*
     * Container for summary information about set of Java objects related to the logging of an event.
     */
    static class EventInfo {
        private String key;
        private Map<String, String> nameValueMappings;

        EventInfo() {
            key = "";
            nameValueMappings = new HashMap<>();
        }

        /**
         * The map passed in is kept as given, not copied. Later changes to it by the caller show
         * up in this event and in its equality and hash.
         */
        EventInfo(String key, Map<String, String> mappings) {
            this.key = key;
            this.nameValueMappings = mappings;
        }

        void read(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // The type is looked up from the field name, and that type decides how the value
                // is read. The raw name, not the type key, is what is stored in the map.
                InfoType type = InfoType.getType(name);
                String data = type.readJson(reader);

                // Cache the key for quicker access
                if (type.equals(InfoType.KEY)) {
                    key = data;
                }
                nameValueMappings.put(name, data);
            }
            reader.endObject();
        }

        /**
         * Output order follows the InfoType declaration order, not map order. Only entries stored
         * under a name equal to some InfoType key are considered, and entries with a null value
         * are not written.
         */
        void write(JsonWriter writer) throws IOException {
            writer.beginObject();
            for (InfoType type : InfoType.values()) {
                String value = nameValueMappings.get(type.getKey());
                if (value != null) {
                    type.writeJson(writer, nameValueMappings);
                }
            }
            writer.endObject();
        }

        /**
         * This returns the internal map itself. Changes made through it alter the event, but not
         * the cached key.
         */
        Map<String, String> getValues() {
            return nameValueMappings;
        }

        String getValue(InfoType type) {
            return nameValueMappings.get(type.getKey());
        }

        String getKey() {
            return key;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            EventInfo other = (EventInfo)obj;
            if (!Objects.equals(key, other.key) ||
                    !Objects.equals(nameValueMappings, other.nameValueMappings))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, nameValueMappings);
        }
    }

    /*
     * Captures application session specification with list of event information.
     */
    static class SessionInfo {
        private String sessionId = "";
        /**
         * The anonymous flag is kept as a string and written back as a string, not a boolean.
         */
        private String anonymous = "false";
        private List<EventInfo> events = new ArrayList<>();

        SessionInfo() {

        }

        SessionInfo(String id) {
            this.sessionId = id;
        }

        void addEvent(EventInfo info) {
            events.add(info);
        }

        EventInfo getEventInfo(String key) {
            return getEventInfo(key, 0);
        }

        /**
         * matchIndex counts only events whose key equals the given key, starting at 0. For
         * example, with event keys A, B, A, the call getEventInfo("A", 1) returns the third event.
         * When there are fewer matches than requested, the result is null.
         */
        EventInfo getEventInfo(String key, int matchIndex) {
            int apiEventIndex = 0;
            for (EventInfo event : events) {
                if (event.getKey().equals(key)) {
                    // The post-increment compares the current match count before advancing it.
                    // This makes matchIndex zero-based.
                    if (apiEventIndex++ == matchIndex) {
                        return event;
                    }
                }
            }
            return null;
        }

        String getId() {
            return sessionId;
        }

        int getEventCount() {
            return events.size();
        }

        private void readEvents(JsonReader reader) throws IOException {
            reader.beginArray();

            // A fresh EventInfo is made per array element, so events never share their maps.
            EventInfo event = null;
            while (reader.hasNext()) {
                event = new EventInfo();
                event.read(reader);
                events.add(event);
            }
            reader.endArray();
        }

        /**
         * This expects each session object to hold one "sessionInfo" entry followed by one
         * "events" entry. Inside "sessionInfo", "sessionId" must come before "anonymous". The
         * names are consumed in that fixed order, so other orders or extra keys are not skipped.
         */
        void read(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String sessionObject = reader.nextName();
                if ("sessionInfo".equals(sessionObject)) {
                    reader.beginObject();

                    // sessionID
                    if ("sessionId".equals(reader.nextName())) {
                        sessionId = reader.nextString();
                    }

                    // anonymous
                    if ("anonymous".equals(reader.nextName())) {
                        anonymous = reader.nextString();
                    }

                    reader.endObject();
                }

                // The name after the session info must be "events". For a name other than
                // "events", its value is left unread.
                String eventsObject = reader.nextName();
                if ("events".equals(eventsObject)) {
                    readEvents(reader);
                }
            }
            reader.endObject();
        }

        void write(JsonWriter writer) throws IOException {
            writer.beginObject();         // Start Session object
            writer.name("sessionInfo");
            writer.beginObject();

            writer.name("sessionId").value(sessionId);
            writer.name("anonymous").value(anonymous);

            writer.endObject();

            writer.name("events");
            writer.beginArray();                             // Start API events array
            for (EventInfo info : events) {
                info.write(writer);
            }
            writer.endArray();                               // End of API events array

            writer.endObject();           // End of Session object
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            SessionInfo other = (SessionInfo)obj;
            if (!Objects.equals(sessionId, other.sessionId) ||
            !Objects.equals(anonymous, other.anonymous) ||
            !Objects.equals(events, other.events))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(sessionId, anonymous, events);
        }
    }

    /*
     * Default constructor.
     */
    AppUsageReport() {
    }

    /*
     * Constructor.
     */
    AppUsageReport(Context context, String name, String version) {
        // The UUID is uppercased with the default locale, so the id text can depend on the device
        // locale.
        this.reportId = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        this.appInfo = new AppInfo(name, version);
        this.deviceInfo = new DeviceInfo(context);
    }

    /*
     * Add Session object to this application usage report.
     */
    void addSession(SessionInfo session) {
        // A session with an id already present replaces the stored one in place, and the session
        // count does not grow. Sessions created with the no-argument constructor all share the id
        // "", so only the last such session added is kept.
        sessions.put(session.getId(), session);
    }

    private void readSessions(JsonReader reader) throws IOException {
        reader.beginArray();

        SessionInfo session = null;
        while (reader.hasNext()) {
            session = new SessionInfo();
            session.read(reader);
            // Sessions are keyed by id. When a later session has the same id as an earlier one, it
            // replaces that session's value. The LinkedHashMap keeps the earlier insertion
            // position, so index-based lookups still see the slot where that id first appeared.
            sessions.put(session.getId(), session);
        }

        reader.endArray();
    }

    int getSessionCount() {
        return sessions.size();
    }

    /**
     * Sessions are indexed by insertion order into the map, with a linear walk on each call. An
     * index at or past the session count yields null. A negative index also yields null, because
     * it never matches.
     */
    private SessionInfo getSessionInfo(int appSessionIndex) {
        int index = 0;
        for (Map.Entry<String, SessionInfo> session : sessions.entrySet())  {
            if (index++ == appSessionIndex) {
                return session.getValue();
            }
        }
        return null;
    }

    EventInfo getEventInfo(int appSessionIndex, String key) {
        return getEventInfo(appSessionIndex, key, 0);
    }

    EventInfo getEventInfo(int appSessionIndex, String key, int matchIndex) {
        // Invalid arguments return null rather than throwing. Callers must treat null as "not
        // found" as well as "bad input".
        if (appSessionIndex < 0 || key == null || key.isEmpty() || matchIndex < 0) {
            return null;
        }
        SessionInfo sessInfo = getSessionInfo(appSessionIndex);
        if (sessInfo != null) {
            return sessInfo.getEventInfo(key, matchIndex);
        }
        return null;
    }

    int getSessionEventCount(int appSessionIndex) {
        SessionInfo sess = getSessionInfo(appSessionIndex);
        // A missing session counts as zero events, so an index out of range is not reported as an
        // error.
        return sess == null ? 0 : sess.getEventCount();
    }

    /*
     * Write out the application usage report.
     *
     * @param writer
     *
     * @exception IOException
     *          if there is a write exception
     */
    void write(JsonWriter writer) throws IOException {
        // The write order is report id, appInfo, deviceInfo, then sessions. read accepts any
        // order, so this order is for output only.
        writer.beginObject();                             // Start of AppUsageReport object

        writer.name("report").value(reportId);
        // These write calls emit their own property names. appInfo and deviceInfo must be non-null
        // here, which holds only for reports built with the three-argument constructor or read
        // from JSON containing both objects.
        appInfo.write(writer);                            // app info value
        deviceInfo.write(writer);                         // device info value

        writer.name("sessions");
        writer.beginArray();
        // Sessions are written in map insertion order. That is the same order getSessionInfo
        // indexes by.
        for (SessionInfo info : sessions.values()) {
            info.write(writer);
        }
        writer.endArray();

        writer.endObject();                               // End of AppUsageReport object
    }

    /*
     * Read the application usage report.
     * Expected JSON format:
     *
     *   {                                                    - start object // write AppUsageReport
     *       "report": "string",                                "report": reportId
     *       "appInfo": {                                       "appInfo"
     *           "application": "string",                              "application"
     *           "appVersion": "string"                                "appVersion"
     *       },                                                 - end object
     *       "deviceInfo": {                                    "deviceInfo"       - start object // write DeviceInfo
     *           "platform": "string",                                 "platform"
     *           "platformVersion": "string",                          "platformVersion"
     *           "deviceModel": "string",                              "deviceModel"
     *           "deviceModelVersion": "string",                       "deviceModelVersion"
     *           "deviceID": "string"                                  "deviceID"
     *           "environment": "simulator or device"                  "environment"
     *       },                                                 - end object
     *       "sessions": [                                      - List of sessions     "sessions": [
     *          { ...                                                - start object         { write SessionInfo
     * 
     *          }                                                                           }
     *      ]
     *  }
     *
     * @param reader
     *
     * @exception IOException
     *          if there is a read exception
     */
    void read(JsonReader reader) throws IOException {
        // Keys may arrive in any order. Any key other than "report", "appInfo" or "deviceInfo" is
        // read as the sessions array, so an unexpected top-level key must still hold an array of
        // session objects, or the read fails.
        reader.beginObject();                             // {
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("report".equals(name)) {
                reportId = reader.nextString();       // "reportId"             :
            } else if ("appInfo".equals(name)) {
                appInfo = new AppInfo();
                appInfo.read(reader);
            } else if ("deviceInfo".equals(name)) {
                deviceInfo = new DeviceInfo();
                deviceInfo.read(reader);
            } else {
                // Sessions read here are added to the existing map rather than replacing it.
                // Reading into a report that already holds sessions merges the two sets by session
                // id.
                readSessions(reader);
            }
        }
        reader.endObject();                               // }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;

        AppUsageReport other = (AppUsageReport)obj;
        if (!reportId.equals(other.reportId) ||
                (appInfo == null) || !appInfo.equals(other.appInfo) ||
                (deviceInfo == null) || !deviceInfo.equals(other.deviceInfo) ||
                !sessions.equals(other.sessions))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The parts are summed, so the hash does not depend on field order. Equal reports have
        // equal fields, and so they get equal hashes.
        int result = reportId == null ? 0 : reportId.hashCode();
        result += appInfo == null ? 0 : appInfo.hashCode();
        result += deviceInfo == null ? 0 : deviceInfo.hashCode();
        result += sessions.hashCode();
        return result;
    }
}
