package com.sap.cloud.mobile.foundation.app.security

/**
 * The internal enum representation of server block types.
 */
enum class ServerBlockType {
    TRAFFIC_REG_BLOCKED,
    REG_BLOCKED,
    TRAFFIC_BLOCKED,
    TRAFFIC_REG_WIPED,
    TRAFFIC_REG_LOCKED
}
