package com.sap.cloud.mobile.foundation.mobileservices

import java.util.Timer
import java.util.TimerTask

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Abstract lock service that locks the mobile application during the defined timeout.
 * @property serviceStarted whether TimeoutLockService is started. Default is `true`.
 */
abstract class TimeoutLockService : MobileService() {

    /**
     * Starts as true, so the service is active before any startService call.
     */
    protected var serviceStarted = true
        private set

    private val visibleStack: MutableList<Status> = mutableListOf()
    private var backgroundTimer: Timer? = null

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TimeoutLockService::class.java)

        private const val FRONT_DELAY = 400L
        private const val BACK_DELAY = 800L

        /**
         * Pause the TimeoutLockService.
         */
        @JvmStatic
        @JvmName("pause")
        fun pause(): Boolean {
            val service = SDKInitializer.services.filterIsInstance<TimeoutLockService>().firstOrNull()
            // With no registered service this reports false, so the caller knows there is nothing
            // to resume.
            val lastStatus = service?.isServiceStarted() ?: false
            service?.stopService()
            return lastStatus
        }

        /**
         * Resume the TimeoutLockService.
         */
        @JvmStatic
        @JvmName("resume")
        fun resume() {
            val service = SDKInitializer.services.filterIsInstance<TimeoutLockService>().firstOrNull()
            service?.startService()
        }

        /**
         * Update application lock state
         */
        @JvmStatic
        @JvmName("updateApplicationLockState")
        fun updateApplicationLockState(locked: Boolean) {
            val service = SDKInitializer.services.filterIsInstance<TimeoutLockService>().firstOrNull()
            service?.updateLockState(locked)
        }

        /**
         * Apply a one-time timeout setting; returns `null` when no TimeoutLockService is registered.
         */
        @JvmStatic
        @JvmName("updateOnetimeTimeoutSetting")
        fun updateOnetimeTimeoutSetting(timeoutLockTime: Int): Unit? {
            val service = SDKInitializer.services.filterIsInstance<TimeoutLockService>().firstOrNull()
            return service?.onetimeTimeoutSetting(timeoutLockTime)
        }
    }

    /**
     * To start the TimeoutLockService.
     */
    fun startService(): TimeoutLockService {
        serviceStarted = true
        return this
    }

    /**
     * To stop the TimeoutLockService.
     */
    fun stopService(): TimeoutLockService {
        serviceStarted = false
        // Stopping also calls onForeground, so a pending background state is released.
        onForeground()
        return this
    }

    private fun addStatus(status: Status) {
        if (status == Status.HOST_BACK) {
            // A host background event is ignored while custom tabs are visible, since leaving for
            // the tab does not mean the user left the app.
            if (ApplicationStates.customTabsVisible != true) {
                visibleStack.add(status)
            }
        } else if (status == Status.CCT_BACK) {
            // A tab closing while the host is in front is not recorded. When the host is not in
            // front, it is recorded only right after a tab opened or on an empty stack.
            if (!ApplicationStates.onFront) {
                val lastStatus = visibleStack.lastOrNull()
                if (lastStatus != null) {
                    if (lastStatus == Status.CCT_FRONT) {
                        visibleStack.add(status)
                    }
                } else {
                    visibleStack.add(status)
                }
            }
        } else {
            visibleStack.add(status)
        }
    }

    private fun printCurrentStack() {
        val stringBuilder = StringBuilder("[")
        visibleStack.forEachIndexed { index, status -> stringBuilder.append("$index: $status, ") }
        stringBuilder.append("]")
        logger.debug("current stack: {}", stringBuilder.toString())
    }

    private fun checkAndRun(front: Boolean = true) {
        printCurrentStack()
        // Any pending timer is cancelled, so only the last event in a quick sequence acts.
        backgroundTimer?.cancel()
        val bgTimer = Timer()
        // Act on the latest status only after a delay; going to the background waits longer than coming to the front.
        bgTimer.schedule(object : TimerTask() {
            override fun run() {
                val status = visibleStack.lastOrNull()
                status?.let {
                    // The status enum alternates front and back, so an odd ordinal (HOST_BACK,
                    // CCT_BACK) means background and an even one means foreground.
                    if (it.ordinal % 2 == 1) onBackground() else onForeground()
                }
                // The stack is cleared after each run, so the next burst of events starts from an
                // empty history.
                visibleStack.clear()
            }
        }, if (front) FRONT_DELAY else BACK_DELAY)
        backgroundTimer = bgTimer
    }

    override fun onStateChange(state: ApplicationState) {
        if (state is ApplicationState.OnFrontChange) {
            logger.debug("visible event: {}", if (state.onFront) "onFront" else "onBackground")
            addStatus(if (state.onFront) Status.HOST_FRONT else Status.HOST_BACK)
            checkAndRun(state.onFront)
        } else if (state is ApplicationState.CustomTabsVisibility) {
            logger.debug("CCT visible event: {}", if (state.visible) "show" else "hide")
            addStatus(if (state.visible) Status.CCT_FRONT else Status.CCT_BACK)
            checkAndRun(state.visible)
        } else {
            super.onStateChange(state)
        }
    }

    /**
     * Execute this method when time out.
     */
    abstract fun onBackground()

    /**
     * Execute this method when the application go to the front.
     */
    abstract fun onForeground()

    /**
     * To change the TimeoutLockService now with the setting from the server.
     */
    protected open fun onetimeTimeoutSetting(timeout: Int) {
    }

    /**
     * To lock/unlock the application.
     *
     * @param  locked If the application is locked.
     */
    fun updateLockState(locked: Boolean) {
        ApplicationStates.fireEvent(SDKEvent.ApplicationLock(locked))
    }

    /**
     * Verify if the service started or not.
     */
    fun isServiceStarted(): Boolean {
        return serviceStarted
    }

    /**
     * Declaration order matters: checkAndRun reads background from an odd ordinal, so new entries
     * must keep front/back pairs.
     */
    private enum class Status {
        HOST_FRONT,
        HOST_BACK,
        CCT_FRONT,
        CCT_BACK
    }
}
