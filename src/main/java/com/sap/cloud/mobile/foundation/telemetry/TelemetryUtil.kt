/*
 * Keeps one process-wide encrypted store of telemetry events and writes session and custom events
 * into it. start opens the store once and creates the table when the store is first made. stop
 * closes the store and reset deletes it, and both clear the reference so that start can open it
 * again. event inserts rows only while the store is open and does nothing otherwise; getSnapshot
 * and upload also act only on an open store. start, stop, reset, getSnapshot and upload take the
 * same lock, while event reads the field without it.
 */
package com.sap.cloud.mobile.foundation.telemetry

import android.app.Application
import android.content.ContentValues
import android.content.Context
import com.sap.cloud.mobile.foundation.common.EncryptionUtil
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer
import com.sap.cloud.mobile.foundation.securestore.CreateDatabaseCallback
import com.sap.cloud.mobile.foundation.securestore.SecureDatabaseStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object TelemetryUtil {
    private val logger: Logger = LoggerFactory.getLogger(TelemetryUtil::class.java)

    /**
     * Shared by the recorder and the snapshot; the fixed pattern makes stored times sort as text,
     * and the same pattern parses them back. Each read gives a new instance, as one instance is not
     * thread-safe.
     */
    val dateFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH)

    /**
     * Null whenever the store is not open; every method checks this field to decide whether
     * telemetry is active.
     */
    private var db: SecureDatabaseStore? = null

    private const val AUTO_TELEMETRY_STORE = "SAP_AUTOMATIC_TELEMETRY_STORE"

    private const val SCHEMA_SQL =
        "CREATE TABLE IF NOT EXISTS mobile_foundation_telemetry" +
            " (event_type TEXT NOT NULL, event_date TEXT NOT NULL, event_data BLOB)"

    private const val KEY_ALIAS = "com.sap.foundation.telemetry"

    private val lock = Any()

    fun start(app: Application) {
        synchronized(lock) {
            if (db == null) {
                val encryptionKey = EncryptionUtil.getEncryptionKey(KEY_ALIAS)

                logger.debug("Initialize secure store $AUTO_TELEMETRY_STORE")
                db = SecureDatabaseStore(
                    app,
                    AUTO_TELEMETRY_STORE,
                    1,
                    object : CreateDatabaseCallback {
                        override fun onCreate(store: SecureDatabaseStore) {
                            // Runs only when the store is created. event_date is TEXT, so the
                            // snapshot's cutoff and ordering compare strings.
                            store.executeUpdate(SCHEMA_SQL)
                        }

                        override fun onUpgrade(
                            store: SecureDatabaseStore,
                            oldVersion: Int,
                            newVersion: Int
                        ) {
                        }
                    }
                )
                // Opens the new store with the key fetched under KEY_ALIAS above.
                db?.open(encryptionKey)
            }
        }
    }

    fun stop() {
        synchronized(lock) {
            db?.let {
                it.close()
                db = null
                logger.debug("Close secure store $AUTO_TELEMETRY_STORE")
            }
        }
    }

    fun reset(app: Application) {
        synchronized(lock) {
            db?.let {
                // The store is deleted and the reference cleared, so a later start creates a new
                // store and runs onCreate again.
                it.deleteStore(app)
                db = null
                logger.debug("Delete secure store $AUTO_TELEMETRY_STORE")
            }
        }
    }

    fun eventSessionStart() {
        event(TelemetryEvent.SESSION, "SessionStart")
    }

    fun eventSessionEnd(force: Boolean = false) {
        // Only a forced end carries "enforced": true, and the snapshot drops the events of a
        // session ended this way.
        val extra = if (force) "enforced" to true else null
        event(TelemetryEvent.SESSION, "SessionEnd", extra = extra)
    }

    internal fun event(
        event: TelemetryEvent,
        key: String,
        date: Date? = null,
        extra: Pair<String, Any>? = null
    ) {
        db?.let {
            // The same time string goes into the event_date column, which is used for range and
            // order, and into the JSON, which the snapshot parses for durations.
            val time = dateFormat.format(date ?: Date())
            val body = mutableMapOf<String, Any>("key" to key, "time" to time)
            // An extra entry named "key" or "time" would replace the value set above.
            extra?.let { (k, v) -> body[k] = v }
            val values = ContentValues().apply {
                put("event_type", event.name)
                put("event_date", time)
                put("event_data", JSONObject(body.toMap()).toString())
            }
            try {
                it.executeInsert("mobile_foundation_telemetry", values)
                logger.debug("Record event: ${event.name}")
            } catch (e: Exception) {
                logger.debug("Failed to record event: ${e.message}")
            }
        }
    }

    internal fun getSnapshot(date: String, context: Context): TelemetrySnapshot? {
        synchronized(lock) {
            // The snapshot keeps a reference to the store that is open at this moment.
            return if (db != null) TelemetrySnapshot(db!!, date, context) else null
        }
    }

    fun upload() {
        synchronized(lock) {
            if (db != null) {
                // The upload is handed to TelemetryService only while the store is open; if no
                // service is registered, the safe call does nothing.
                SDKInitializer.getService(TelemetryService::class)?.upload()
            }
        }
    }
}
