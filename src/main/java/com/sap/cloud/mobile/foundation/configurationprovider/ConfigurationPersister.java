package com.sap.cloud.mobile.foundation.configurationprovider;

import org.json.JSONObject;

/**
 * This interface provides methods for persisting configuration data.
 */

public interface ConfigurationPersister
{
    /**
     * Persists the application configuration provided in JSONObject format.
     * @param configuration the configuration data
     * @throws ConfigurationPersistenceException if an error occurs during persistence
     */
    void persistConfiguration(JSONObject configuration) throws ConfigurationPersistenceException;

    /**
     * Removes all persisted configuration data.
     */
    void resetPersistedConfiguration();
}
