package com.sap.cloud.mobile.foundation.networking;

/**
 * This enum defines possible values of the trace flag. These values can be added together to trace
 * multiple events. For example, {@code SAPTRACELEVEL_SQL} + {@code SAPTRACELEVEL_RFC} means to trace
 * both RFC and SQL calls.
 *
 * Some of them are specific to the SAP system where the HTTP request arrives at
 * (for example, {@code HTTP}, obviously only makes sense for the HTTP interface of a SAP system).
 */
public enum TraceFlag {
    STATISTICSONLY(0),
    SAPTRACELEVEL_SQL(1),
    SAPTRACELEVEL_BUFFER(2),
    SAPTRACELEVEL_ENQUEU(4),
    SAPTRACELEVEL_RFC(8),
    SAPTRACELEVEL_PERMISSION(16),
    SAPTRACELEVEL_FREE(32),
    SAPTRACELEVEL_CFUNCTION(64),
    DSR_ABAP_TRACE_FLAG(128),
    SAPTRACELEVEL_ABAPCONDENS0(256),
    SAPTRACELEVEL_ABAPCONDENS1(512),
    DSR_SAT_TRACE_FLAG(1024),
    ESP_WEBSERVICE_FLAG(2048),
    /**
     * These are bit values that may be summed, for example SQL(1) + RFC(8) = 9.
     */
    HTTP(4096),
    /**
     * The level entries are presets rather than single bits. TRCLVL_LOW shares value 0 with
     * STATISTICSONLY, so lookups by value are ambiguous.
     */
    TRCLVL_NONE(-32768),
    TRCLVL_LOW(0),
    TRCLVL_MEDIUM(2697),
    TRCLVL_HIGH(3487);

    private final int value;
    TraceFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
