package com.sap.cloud.mobile.foundation.remotenotification

/**
 * Notification channel configuration
 *
 * @property enableBadge To permit this channel's badge to show on a launcher icon.
 */
data class NotificationChannelConfig(

        val channelID: String,

        val channelName: String,

        val description: String,

        val importance: Int,

        val enableLights: Boolean,

        val lightColor: Int,

        val enableVibration: Boolean,

        val vibrationPattern: LongArray,

        val enableBadge: Boolean

) {
    /**
     * Equality compares every property, using the vibration pattern contents rather than the
     * array reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NotificationChannelConfig
        if (channelID != other.channelID) return false
        if (channelName != other.channelName) return false
        if (description != other.description) return false
        if (importance != other.importance) return false
        if (enableLights != other.enableLights) return false
        if (lightColor != other.lightColor) return false
        if (enableVibration != other.enableVibration) return false
        if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false
        if (enableBadge != other.enableBadge) return false
        return true
    }

    /**
     * Derived from the vibration pattern contents alone, which equal configs share, so equal
     * configs hash alike.
     */
    override fun hashCode(): Int {
        return vibrationPattern.contentHashCode()
    }

}
