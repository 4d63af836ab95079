package com.sap.cloud.mobile.foundation.telemetry

/**
 * Internal keys for database table and columns.
 */
internal object TelemetryKeys {

	// Telemetry storage table and columns
	const val TABLE_NAME = "mobile_foundation_telemetry"
	/**
	 * Column names are used when the telemetry table is built and queried, so renaming them breaks
	 * existing stored rows.
	 */
	const val COL_EVENT_TYPE = "event_type"
	const val COL_EVENT_DATE = "event_date"
	const val COL_EVENT_DATA = "event_data"

	// JSON keys from input data.
	const val KEY_KEY = "key"
	/**
	 * Keys read from incoming event data; changing them breaks parsing of events already written.
	 */
	const val KEY_TIME = "time"
	const val KEY_DURATION = "duration"
	const val KEY_ENFORCED = "enforced"

	// JSON keys for reserved keys in event.
	const val KEY_SESSION_START = "SessionStart"
	/**
	 * Reserved event keys mark session boundaries and should not be used for custom events.
	 */
	const val KEY_SESSION_END = "SessionEnd"
}
