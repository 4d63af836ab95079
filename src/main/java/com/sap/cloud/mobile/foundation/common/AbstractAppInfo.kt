package com.sap.cloud.mobile.foundation.common

/**
 * This is an abstract class which provides information about the application packaged using this SDK.
 *
 * @property application Mandatory. The hosting application identifier.
 * @property appVersion Mandatory. The version of the hosting application.
 */
open class AbstractAppInfo constructor(@JvmField var application: String? = null, @JvmField var appVersion: String? = null)
