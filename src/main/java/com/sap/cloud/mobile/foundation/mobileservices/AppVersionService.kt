package com.sap.cloud.mobile.foundation.mobileservices

import com.sap.cloud.mobile.foundation.common.SettingsProvider
import org.slf4j.LoggerFactory

/**
 * Mobile service base class for implementing the app version management.
 *
 * This is a base class for receiving app version specific state changes. Derived classes should not override any events (methods named "on*") except for [onAppVersionInactive].
 */
abstract class AppVersionService : MobileService() {
    private val logger = LoggerFactory.getLogger(AppVersionService::class.java)
    override fun onStateChange(state: ApplicationState) {
        if (state is ApplicationState.ApplicationInactive) {
            // The current version comes from local settings, not from the event, which carries
            // only the versions the backend still accepts.
            val myVersion = SettingsProvider.get().applicationVersion
            logger.debug("The application version {} is inactive.", myVersion)
            // activeVersions is passed on unchanged and may be null; the inactive event is never
            // forwarded to the base implementation.
            onAppVersionInactive(myVersion, state.activeVersions)
        } else {
            super.onStateChange(state) // ensure all other events are processed by default implementation
        }
    }

    /**
     * Subclass can override this method to take appropriate and specific action when backend signals the app version is inactive.
     *
     * @param currentVersion Current app version that the app runs with.
     * @param activeVersions Versions that backend still accepts.
     */
    abstract fun onAppVersionInactive(currentVersion: String?, activeVersions: String?)
}
