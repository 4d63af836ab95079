/*
 * Holds the device details sent when registering a token with the push server, with a device type
 * that falls back to "Android" when none is given. The Builder collects optional values, and
 * build() hands them to the private constructor. The public no-argument constructor leaves
 * everything but the device type null. The capabilities array is copied on entry to the builder,
 * again in the constructor and on every read, so arrays passed to the builder or returned by the
 * getter stay separate from the stored one.
 */
package com.sap.cloud.mobile.foundation.remotenotification

class RemoteNotificationParameters {
    companion object {
        private const val DEFAULT_DEVICE_TYPE = "Android"
    }

    val deviceType: String
    val pushGroup: String?
    val userLocale: String?
    val timeZone: String?
    val formFactor: String?
    val capabilities: Array<Capability>?
        get() = storedCapabilities?.clone()

    private constructor(deviceType: String?, pushGroup: String?, userLocale: String?, timeZone: String?, formFactor: String?, capabilities: Array<Capability>?) {
        // A null from the builder, meaning deviceType() was never called, becomes the default.
        this.deviceType = deviceType ?: DEFAULT_DEVICE_TYPE
        this.pushGroup = pushGroup
        this.userLocale = userLocale
        this.timeZone = timeZone
        this.formFactor = formFactor
        storedCapabilities = capabilities?.clone()
    }

    constructor() {
        deviceType = DEFAULT_DEVICE_TYPE
        pushGroup = null
        userLocale = null
        timeZone = null
        formFactor = null
        storedCapabilities = null
    }

    /**
     * Backing array for capabilities; the getter returns a shallow clone, so the Capability
     * objects themselves are shared.
     */
    internal var storedCapabilities: Array<Capability>?

    class Capability(val category: String, val name: String, val value: String)

    class Builder () {
        private var builderDeviceType: String? = null
        private var builderPushGroup:  String? = null
        private var builderUserLocale: String? = null
        private var builderTimeZone:   String? = null
        private var builderFormFactor: String? = null
        private var builderCapabilities: Array<Capability>? = null

        fun deviceType(deviceType: String) = apply { builderDeviceType = deviceType }
        fun pushGroup(pushGroup: String)  = apply { builderPushGroup = pushGroup }
        fun userLocale(userLocale: String) = apply { builderUserLocale = userLocale }
        fun timeZone(timeZone: String)  = apply { builderTimeZone = timeZone }
        fun formFactor(formFactor: String)  = apply { builderFormFactor = formFactor }
        fun capabilities(capabilities: Array<Capability>) = apply { builderCapabilities = capabilities.clone() }

        // Fields never set stay null.
        fun build() = RemoteNotificationParameters(builderDeviceType, builderPushGroup, builderUserLocale, builderTimeZone, builderFormFactor, builderCapabilities)
    }
}
