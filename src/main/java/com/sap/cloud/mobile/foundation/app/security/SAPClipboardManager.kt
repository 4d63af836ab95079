/*
 * Bridges the Compose clipboard interface to the SDK's clipboard protection service, converting
 * plain strings to and from AnnotatedString.
 */
package com.sap.cloud.mobile.foundation.app.security

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Keep
internal class SAPClipboardManager : ClipboardManager {

    /**
     * The service is looked up once, when the manager is built. If none is registered this stays
     * null, so getText returns null and setText does nothing.
     */
    private val clipboardProtectionService =
        SDKInitializer.getService(ClipboardProtectionService::class) as ClipboardProtectionService?

    override fun getText(): AnnotatedString? {
        val clipboardText = clipboardProtectionService?.getText()
        return if (clipboardText != null) {
            AnnotatedString(clipboardText)
        } else {
            null
        }
    }

    override fun setText(annotatedString: AnnotatedString) {
        // Only the plain text is passed on, so any styling spans are dropped.
        clipboardProtectionService?.setText(annotatedString.text)
    }
}
