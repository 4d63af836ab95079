/*
 * Asks the user to confirm a migration, then runs it and reports the outcome through flow
 * interrupt events on the flow view model's business data. onViewCreated sets the progress text
 * and posts a Warning event. Its positive action calls doMigration and its negative action posts
 * an Error. doMigration reads the MigrationModel from business data, passes it to MigrationUtil,
 * and on success calls stepDone. On failure it posts an Info dialog whose action also posts an
 * Error. The binding must be assigned in onCreateView before progressMigration is first read.
 */
package com.sap.cloud.mobile.flowv2.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import com.sap.cloud.mobile.fiori.onboarding.SimpleProgressScreen
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentMigrationBinding
import com.sap.cloud.mobile.flowv2.ext.InfoMessageOption
import com.sap.cloud.mobile.flowv2.model.FlowInterruptEvent
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MigrationFragment : FlowStepFragment() {
    /**
     * Lazy reads binding on first access, so touching it before onCreateView throws. After that it
     * keeps the view from that first binding.
     */
    private val progressMigration: SimpleProgressScreen by lazy { binding.progressMigration }
    private lateinit var binding: FragmentMigrationBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMigrationBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text is set asynchronously, because updateProgress only launches a coroutine.
        updateProgress(R.string.migration_in_progress)

        // Before we get into the migration, we need to get the confirmation from the user.
        val message = getString(R.string.migration_confirmation)
        val yes = getString(R.string.confirm_yes)
        val no = getString(R.string.confirm_no)

        // The positive button is labelled yes and starts the migration (onRight); the negative
        // one is labelled no and reports an error interrupt (onLeft).
        val onLeft = suspend { FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Error()) }
        val onRight = suspend { doMigration() }

        FlowInterruptEvent.notifyInterruptEvent(
            flowViewModel.businessData,
            FlowInterruptEvent.Warning(
                message,
                positiveButtonText = yes,
                negativeButtonText = no,
                positiveAction = onRight,
                negativeAction = onLeft
            )
        )
    }

    /**
     * Advance the progress by updating the progress description
     */
    private fun updateProgress(message: Int) {
        // MainScope dispatches on the main thread, where the progress view has to be updated.
        MainScope().launch {
            progressMigration.updateProgressDescription(getString(message))
        }
    }

    /**
     * The entry point of migration.
     */
    private fun doMigration() {
        // The coroutine runs in the view model's scope rather than the fragment's. requireActivity
        // throws IllegalStateException if the fragment is detached by the time it runs.
        flowViewModel.viewModelScope.launch {
            // The model must already be stored under this key. The cast below throws
            // ClassCastException if the stored value is some other type.
            val model = flowViewModel.businessData.getBusinessData("key.migration.flow.model")
                ?: throw IllegalStateException("No migration model provided.")

            val migrationUtil = MigrationUtil()
            val result = migrationUtil.executeMigrationAsync(requireActivity().application, model as MigrationModel)
            when (result) {
                is ServiceResult.SUCCESS -> {
                    stepDone(R.id.stepMigration)
                }

                is ServiceResult.FAILURE -> {
                    // The failure message is shown as a dialog. Its action posts Error, which ends
                    // the step the same way as declining the confirmation.
                    val info = FlowInterruptEvent.Info(result.message, InfoMessageOption.DIALOG, action = {
                        FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, FlowInterruptEvent.Error())
                    })

                    FlowInterruptEvent.notifyInterruptEvent(flowViewModel.businessData, info)
                }
            }
        }
    }
}
