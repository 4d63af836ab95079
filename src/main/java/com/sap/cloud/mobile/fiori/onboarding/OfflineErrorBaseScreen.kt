package com.sap.cloud.mobile.fiori.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.sap.cloud.mobile.fiori.onboarding.ext.OfflineErrorBaseScreenSettings

/**
 * Base screen for showing UI for Offline error
 */
abstract class OfflineErrorBaseScreen<screenSettings : OfflineErrorBaseScreenSettings> constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ActionBarContributionScreen<screenSettings>(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Header text showed above the button
     */
    protected lateinit var headerText: TextView

    /**
     * Instruction, show above the button, usually prompt the action
     */
    protected lateinit var instruction: TextView

    /**
     * Button assigned to clicked listener
     */
    protected lateinit var button: Button

    /**
     * Set the button's ClickListener for the instance screen
     */
    fun setButtonClickListener(listener: View.OnClickListener) {
        // The button is lateinit, so this throws if called before the subclass init block has
        // assigned it from its inflated layout.
        button.setOnClickListener(listener)
    }

    /**
     * Sub-class override to set screen specific UI content
     */
    override fun initialize(settings: screenSettings) {
       // Null settings fields keep whatever text the layout already shows, so only the provided
       // values override the defaults.
       settings.headerText?.let {
           headerText.text = it
       }

        // A null instruction leaves the layout's own instruction text in place rather than
        // clearing it.
        settings.instruction?.let {
            instruction.text = it
        }

       // Text only; the click behaviour is attached separately through setButtonClickListener.
       settings.buttonText?.let {
           button.text = it
       }
    }
}
