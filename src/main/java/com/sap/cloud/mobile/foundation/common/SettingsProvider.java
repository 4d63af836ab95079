package com.sap.cloud.mobile.foundation.common;

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates;
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a reference to the SettingsParameters object for OData services to consume.
 * <p>Note: The provided SettingsParameters reference should be set in the SettingsProvider prior
 * to using OData within the application.
 */
@SuppressWarnings("JavadocReference")
public class SettingsProvider {

    /**
     * One process-wide value; every read and write holds the class lock.
     */
    private static SettingsParameters sSettingsParameters = null;
    private final static Logger logger = LoggerFactory.getLogger(SettingsProvider.class);

    private SettingsProvider() {
    }

    /**
     * Sets the reference to SettingsParameters.
     * @param settingsParameters SettingsParameters instance.
     */

    public static synchronized void set(SettingsParameters settingsParameters) {
        logger.debug("SettingsProvider is set to " + settingsParameters);
        // The event fires only on a change by equals(). Setting an equal instance, or the same
        // instance again, fires nothing; setting null after a value does fire.
        boolean changed = !Objects.equals(sSettingsParameters, settingsParameters);
        // Assigned before the event fires, so listeners that call get() see the new value.
        sSettingsParameters = settingsParameters;
        if (changed) {
            ApplicationStates.fireEvent(SDKEvent.SettingsProviderSet.INSTANCE);
        }
    }

    /**
     * Retrieves SettingsParameters reference.
     * @return sSettingsParameters SettingsParameters reference.
     */
    public static synchronized SettingsParameters get() throws IllegalStateException {
        final SettingsParameters parameters = sSettingsParameters;
        if (parameters != null) {
            return parameters;
        } else {
            final String message = "SettingsParameters reference is null. " +
                    "Use SettingsProvider.set() method to provide an initialized SettingsParameters reference.";
            logger.error(message);
            throw new IllegalStateException(message);
        }
    }

    /**
     * Clears SettingsParameters out of SettingsProvider.
     */
    public static synchronized void clear() {
        // Clearing does not fire SettingsProviderSet; it marks the settings not ready instead. Any
        // later non-null set() then counts as a change and fires the event.
        sSettingsParameters = null;
        ApplicationStates.INSTANCE.setSettingsParametersReady(false);
    }
}
