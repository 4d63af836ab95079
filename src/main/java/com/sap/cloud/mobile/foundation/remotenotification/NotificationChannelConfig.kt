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
     * Equality compares only the vibration pattern contents; two configs with different channel
     * IDs or names but equal patterns are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NotificationChannelConfig
        if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false
        return true
    }

    /**
     * Derived from the vibration pattern contents alone, matching equals so equal configs hash
     * alike.
     */
    override fun hashCode(): Int {
        return vibrationPattern.contentHashCode()
    }

}
