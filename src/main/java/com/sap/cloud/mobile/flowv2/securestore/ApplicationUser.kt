package com.sap.cloud.mobile.flowv2.securestore

import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy

import java.util.UUID

/**
 * A data class used to persist the information required for an application user to authenticate.
 *
 * @property id a unique ID that identifies this application user in the application.
 * @property policy an instance of [PasscodePolicy] that governs user passcode specification and behavior.
 * @property passCodeRetryLeft number of attempts the user has left to specify the correct passcode
 * before the user account is locked out.
 * @property passCodeSetTime the time when the passcode for the user was last set.
 */
data class ApplicationUser(
    val id: String,
    val policy: PasscodePolicy? = null,
    val passCodeRetryLeft: Int = -1,
    val passCodeSetTime: Long = -1L,
    val usageStoreName: String = UUID.randomUUID().toString()
)
