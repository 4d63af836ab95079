package com.sap.cloud.mobile.foundation.telemetry

/**
 * Kinds of telemetry events.
 */
enum class TelemetryEvent {
    /**
     * Declaration order fixes ordinals; inserting a constant before CUSTOM shifts its ordinal.
     */
    SESSION, CUSTOM
}
