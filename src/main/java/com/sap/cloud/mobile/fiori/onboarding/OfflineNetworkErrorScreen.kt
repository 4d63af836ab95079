/*
 * Shows the offline sync network error screen. The init block inflates its layout and binds the
 * base class's header, instruction and button views plus an image. Then initialize applies the
 * optional image and passes the settings up for the texts.
 */
package com.sap.cloud.mobile.fiori.onboarding

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.sap.cloud.mobile.fiori.onboarding.ext.OfflineNetworkErrorScreenSettings
import com.sap.cloud.mobile.onboarding.R

/**
 * Screen to show offline sync network error
 *
 * It accepts header text, instruction, button text and custom image.
 *
 */
class OfflineNetworkErrorScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : OfflineErrorBaseScreen<OfflineNetworkErrorScreenSettings>(context, attrs, defStyleAttr, defStyleRes) {

    private val illustrationImage: ImageView

    /**
     * The inherited lateinit views are assigned here, so initialize and setButtonClickListener
     * must not run before construction finishes.
     */
    init {
        inflate(context, R.layout.screen_offline_network_error, this)
        illustrationImage = findViewById(R.id.illustration_image)
        headerText = findViewById(R.id.offline_network_error_label)
        instruction = findViewById(R.id.offline_network_error_details)
        button = findViewById(R.id.offline_network_error_button)
    }

    override fun initialize(settings: OfflineNetworkErrorScreenSettings) {

        // A zero resource id keeps the layout's own illustration.
        if (settings.imageResId != 0) {
            illustrationImage.setImageResource(settings.imageResId)
        }

        // The base class sets each text only when its setting is non-null.
        super.initialize(settings)
    }
}
