package com.sap.cloud.mobile.flowv2.services

import com.sap.cloud.mobile.flowv2.core.FlowActivity
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler
import com.sap.cloud.mobile.foundation.mobileservices.TimeoutLockService
import com.sap.cloud.mobile.foundation.settings.policies.PasscodePolicy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import java.util.Timer
import java.util.TimerTask

/**
 * Timer based implementation of TimeoutLockService. This class uses a Timer object to schedule the
 * lock to occur after the elapsed time specified by the `lockTimeout` value of the user's
 * current `PasscodePolicy`.
 */
class FlowTimeoutLockService : TimeoutLockService() {

    private var timer: Timer? = null

    /**
     * Internal flag used to indicate when the device passcode is needed.
     */
    internal var needPassword = false

    override fun onForeground() {
        // Returning to the foreground before the timeout fires cancels the pending lock.
        timer?.apply {
            cancel()
            timer = null
        }

        // A stopped service must not demand an unlock from a timer that fired earlier.
        if (!serviceStarted) {
            needPassword = false
        }

        if (needPassword) {
            // need passcode, start timeout flow
            if (shouldStartTimeoutFlow()) {
                // Ends the current flow context before the timeout unlock flow starts its own.
                FlowContextRegistry.onFlowFinished()
                FlowTimeoutLauncherActivity.startTimeoutUnlockFlow(application)
            }

            // Cleared whether or not the flow started, so one timeout asks for the passcode at
            // most once.
            needPassword = false
        }
    }

    private fun shouldStartTimeoutFlow(): Boolean {
        // With no visible activity, nothing can be showing the unlock flow, so it starts.
        val currentActivity = AppLifecycleCallbackHandler.getInstance().activity ?: return true

        return when (currentActivity) {
            is FlowTimeoutLauncherActivity -> false
            is FlowActivity -> {
                // A predefined flow already on screen is not interrupted; any other flow is.
                FlowContextRegistry.getFlowContext().flow?.isPredefinedFlow != true
            }
            else -> {
                FlowContextRegistry.getFlowContext().flowActionHandler.shouldStartTimeoutFlow(currentActivity)
            }
        }
    }

    /**
     * Schedules the execution of the timer task that locks the device.
     *
     * @param timer the timer object used for performing the lock task
     * @param passcodePolicy The current `PasscodePolicy` object.
     */
    private fun schedule(timer: Timer, passcodePolicy: PasscodePolicy) {
        timer.schedule(object : TimerTask() { override fun run() {
                // Runs on the timer thread; the flag is read later in onForeground.
                needPassword = true
                // The store is closed on the main scope; the locked callback and state update
                // follow once the close completes, even if it fails.
                MainScope().launch {
                    FlowContextRegistry.getUserStoreManager().closeStore()
                }.invokeOnCompletion {
                    FlowContextRegistry.getFlowContext().flowStateListener?.onApplicationLocked()
                    updateLockState(true)
                }
                logger.debug("Timeout, need to unlock next time starting the app")
            }
        }, passcodePolicy.lockTimeout * 1000L)
    }

    override fun onBackground() {
        if (!this.serviceStarted) return
        MainScope().launch {
            val user = FlowContextRegistry.getFlowContext().currentUser ?: return@launch
            val passcodePolicy = FlowContextRegistry.getAppStoreManager().getUserPasscodePolicy(user)
             // The null timer check stops a second background event from scheduling another lock.
             if (passcodePolicy != null && passcodePolicy.enabled && timer == null) {
                val time = Timer()
                schedule(time, passcodePolicy)
                timer = time
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(FlowTimeoutLockService::class.java)
    }
}
