/*
 * Shows a privacy notice view built from an inflated binding. initialize picks an icon, title and
 * description for a camera or notification notice, and then lets non-default settings override
 * them. setButtonClickListener forwards taps on the next button to a caller lambda.
 * onScreenDestroy clears the binding reference.
 */
package com.sap.cloud.mobile.flowv2.model

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.sap.cloud.mobile.fiori.onboarding.BaseScreen
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.databinding.ActivityPrivacyNoticeBinding

class PrivacyNoticeScreen @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defaultAttr: Int = 0, defaultStyle: Int = 0
) : FrameLayout(context, attributeSet, defaultAttr, defaultStyle),
    BaseScreen<PrivacyNoticeScreenSettings> {

    private var _screenPrivacyNotice: ActivityPrivacyNoticeBinding? =
        ActivityPrivacyNoticeBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This non-null copy is captured once at construction, so it still points at the binding after
     * onScreenDestroy nulls the backing field.
     */
    private val screenPrivacyNotice = _screenPrivacyNotice!!

    override fun initialize(settings: PrivacyNoticeScreenSettings) {
        // Any type other than CAMERA_NOTICE, which at present is only NOTIFICATION_NOTICE, takes
        // the notification branch.
        if (settings.screenType == PrivacyNoticeScreenSettings.PrivacyNoticeScreenType.CAMERA_NOTICE) {
            screenPrivacyNotice.privacyIcon.setImageResource(R.drawable.img_sap_qr_code_placeholder)
            screenPrivacyNotice.privacyTitle.text =
                settings.screenTitle
                    ?: resources.getString(com.sap.cloud.mobile.privacy.R.string.privacy_notice_camera_title)
            screenPrivacyNotice.privacyDescription.text =
                settings.instruction ?: resources.getString(R.string.privacy_camera_description)
        } else {
            screenPrivacyNotice.privacyIcon.setImageResource(R.drawable.img_sap_sleeping_bell_simple)
            screenPrivacyNotice.privacyTitle.text =
                settings.screenTitle
                    ?: resources.getString(com.sap.cloud.mobile.privacy.R.string.privacy_notice_notifications_title)
            screenPrivacyNotice.privacyDescription.text =
                settings.instruction
                    ?: resources.getString(com.sap.cloud.mobile.privacy.R.string.privacy_notice_notifications_description)
        }

        // Zero means no illustration was set, so the icon chosen above by type stays; a nonzero id
        // replaces it.
        if (settings.imageResId != 0) {
            screenPrivacyNotice.privacyIcon.setImageResource(settings.imageResId)
        }

        // Without a label, the button keeps the text from the inflated layout.
        if (settings.buttonLabel != null) {
            screenPrivacyNotice.privacyNextButton.text = settings.buttonLabel
        }
    }

    fun setButtonClickListener(listener: (View) -> Unit) {
        // Wraps the lambda so that each click passes the clicked view to it.
        screenPrivacyNotice.privacyNextButton.setOnClickListener { listener(it) }
    }

    override fun onScreenDestroy() {
        super.onScreenDestroy()
        _screenPrivacyNotice = null
    }
}
