package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * This interface provides a base implementation of a configuration provider that returns application configuration
 * JSONObject data for use by {@link ConfigurationLoader}. Data can be extracted from a variety of locations such as a
 * file, JSON data sent from a Discovery Service, or MDM's managed configuration data. The implementation of this
 * interface gets called with the required {@link ProviderInputs}, needed to extract the configuration data, and returns
 * the {@link ProviderConfiguration} data that holds the application configuration in JSONObject format. For information
 * on what input values to specify, or defaults to use if no data values are provided, refer to the appropriate
 * {@link ConfigurationProvider} implementation.
 * <p>
 * For details of the specific key/value data expected by each provider provided with this SDK, please refer to the
 * appropriate {@link ConfigurationProvider} implementation.
 */

public interface ConfigurationProvider
{
    /**
     * Returns the data type and keys that need to have values provided by {@link ProviderInputs}.
     * @return a {@link ProviderInputs} indicating the needed values.
     */
    ProviderInputs getExpectedInput();

    /**
     * Used to provide the source input data and call to retrieve application configuration data in JSONObject format.
     * @param userInputs the {@link ProviderInputs} with needed and requested data provided.
     * @return a {@link ProviderConfiguration} with the application configuration and status data.
     */
    ProviderConfiguration provideConfiguration(ProviderInputs userInputs);

    /**
     * Returns an identifier for the type of this provider.
     * @return a {@link ProviderIdentifier} identifying this provider.
     */
    ProviderIdentifier getProviderIdentifier();
}
