package com.sap.cloud.mobile.fiori.onboarding

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.TextView

import com.sap.cloud.mobile.fiori.onboarding.ext.OfflineInitSyncScreenSettings
import com.sap.cloud.mobile.onboarding.R

/**
 * UI screen for offline initialized sync with progress bar
 */
class OfflineInitSyncScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ActionBarContributionScreen<OfflineInitSyncScreenSettings>(context, attrs, defStyleAttr, defStyleRes) {

    private val progressBar: ProgressBar

    private val headerText: TextView

    private val description: TextView

    init {
        // Inflation has to come before the lookups, because findViewById returns nothing until the
        // layout is attached to this view.
        inflate(context, R.layout.screen_offline_init_sync, this)
        progressBar = findViewById(R.id.init_offline_progress_bar)
        headerText = findViewById(R.id.init_offline_label)
        description = findViewById(R.id.init_offline_description)
    }

    override fun initialize(settings: OfflineInitSyncScreenSettings) {
        // Null fields keep the layout's default text, so settings only override what they provide.
        settings.headerText?.let {
            headerText.text = it
        }

        settings.description?.let {
            description.text = it
        }
    }

    /**
     * Update the progress bar when sync progress particular operation
     *
     * @param progress should be smaller than max
     * @param max total progress counter
     */
    fun updateProgressBar(progress: Int, max: Int) {
        // Equal values are allowed and mean complete, for example progress 10 with max 10.
        // Negative values are not checked here.
        if (progress > max) throw IllegalStateException("Progress cannot larger than MaxProgress")
        // max goes first so the new progress is not clamped to the previous max
        progressBar.max = max
        // With max set first, progress 50 of max 100 displays as half full.
        progressBar.progress = progress
    }

}
