/*
 * Builds a telemetry report from the rows of the encrypted telemetry table whose event_date is at
 * or before a cutoff string, and deletes rows by that same cutoff. getJson reads the rows in
 * ascending date order. It groups the CUSTOM events that fall between a SessionStart and a
 * non-enforced SessionEnd into sessions, then wraps those sessions with app and device details.
 * removeRecords uses the same cutoff condition, so callers run getJson first and call
 * removeRecords once the report has been handled.
 */
package com.sap.cloud.mobile.foundation.telemetry

import android.content.Context
import android.os.Build
import com.sap.cloud.mobile.foundation.common.SettingsProvider
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore
import java.text.ParseException
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TelemetrySnapshot internal constructor(
    private val db: SecureDatabaseStore,
    private val date: String,
    private val context: Context
) {
    /**
     * Returns the telemetry report JSON
     */
    @Throws(ParseException::class, JSONException::class)
    fun getJson(): String {
        val parameters = SettingsProvider.get()

        val application = AppInfo(
            parameters.applicationId,
            parameters.applicationVersion ?: "",
            context.packageName ?: ""
        )

        val device = DeviceInfo(
            DEVICE_PLATFORM,
            Build.VERSION.RELEASE,
            "${Build.MANUFACTURER} ${Build.MODEL}",
            DEVICE_MODEL_VERSION
        )

        val sessions = mutableListOf<Session>()
        val events = mutableListOf<Event>()

        // The loop relies on this ascending event_date order to see a session's start, then its
        // events, then its end; the store is left at the first row, so next() is called before
        // each read.
        val results = db.executeQuery(SNAPSHOT_SQL, date)
        // Holds the start time in milliseconds of the open session, and is null while no session
        // is open, so CUSTOM events outside a session are dropped.
        var sessionBegin: Long? = null
        try {
        while (results.next()) {
            // A null event_data becomes an empty object, so optString gives empty strings for key
            // and time.
            val data = results.getString("event_data") ?: "{}"
            val json = JSONObject(data)
            val key = json.optString("key")
            val time = json.optString("time")
            when (results.getString("event_type")) {
                "SESSION" -> {
                    // An empty or malformed time throws ParseException out of getJson, which the
                    // @Throws declares; the finally block still closes the results.
                    val ms = TelemetryUtil.dateFormat.parse(time)?.time
                    when (key) {
                        "SessionStart" -> {
                            // Only the first SessionStart counts, so a repeated start with no end
                            // in between keeps the earlier begin time.
                            if (sessionBegin == null) sessionBegin = ms
                        }
                        "SessionEnd" -> {
                            // An enforced end adds no session, and the events gathered so far are
                            // still cleared below.
                            if (!json.optBoolean("enforced")) {
                                if (ms != null && sessionBegin != null) {
                                    // Gives the duration in seconds as decimal text: a start at
                                    // 10:00:00.000 and an end at 10:00:02.500 differ by 2500 ms,
                                    // giving "2.5". The end event carries this duration.
                                    val duration = ((ms - sessionBegin) / 1000.0).toString()
                                    events.add(Event(key, time, duration))
                                    // toList copies the events, so the clear below does not empty
                                    // the session just added.
                                    sessions.add(Session(SessionInfo(uuid()), events.toList()))
                                }
                            }
                            // This runs for every SessionEnd, so the next session starts with no
                            // events and no begin time.
                            events.clear()
                            sessionBegin = null
                        }
                    }
                }
                "CUSTOM" -> {
                    if (sessionBegin != null) {
                        val duration = json.optString("duration")
                        events.add(Event(key, time, duration))
                    }
                }
                else -> {
                }
            }
        }
        } finally {
            results.close()
        }

        val report = TelemetryReport(uuid(), application, device, sessions)
        // Returns an empty string when no session was completed; the upload worker reads that as
        // nothing to send.
        return if (sessions.size == 0) "" else report.toString()
    }

    /**
     * Removes the processed telemetry records.
     */
    fun removeRecords() {
        // The cutoff is inclusive, the same as in the snapshot query.
        db.executeUpdate(DELETE_SQL, date)
        logger.debug("Remove records in table mobile_foundation_telemetry before date $date.")
    }

    //======================================================================================
    // Internal Methods
    //======================================================================================

    private fun uuid(): String = UUID.randomUUID().toString().uppercase(Locale.getDefault())

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TelemetrySnapshot::class.java)

        private const val DEVICE_PLATFORM = "Android"
        private const val DEVICE_MODEL_VERSION = "null"

        private const val SNAPSHOT_SQL =
            "SELECT * FROM mobile_foundation_telemetry WHERE event_date <= ? ORDER BY event_date ASC"
        private const val DELETE_SQL = "DELETE FROM mobile_foundation_telemetry WHERE event_date <= ?"
    }
}
