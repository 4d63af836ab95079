package com.sap.cloud.mobile.foundation.configurationprovider;

import org.json.JSONObject;

/**
 * Contains the results of an operation by a provider to obtain configuration data.  Includes the data obtained, if any, and any error
 * reported by the provider.
 *
 */
public class ProviderConfiguration {
	
	/**
	 * Exactly one of the three constructors sets these fields, and success and error are mutually
	 * exclusive.
	 */
	private boolean providerSuccess = false;
	private JSONObject configuration = null;
	private ConfigurationProviderError returnError = null;
	
	
	/**
	 * Success with no data: the provider ran but had nothing to supply.
	 */
	public ProviderConfiguration() {
		providerSuccess = true;
		configuration = null;
		returnError = null;
	}
	
	/**
	 * A null data argument still reports success, and hasConfigurationData then returns false.
	 */
	public ProviderConfiguration(JSONObject data) {
		providerSuccess = true;
		configuration = data;
		returnError = null;
	}
	
	/**
	 * A null error argument still marks the result as failed.
	 */
	public ProviderConfiguration(ConfigurationProviderError error) {
		providerSuccess = false;
		configuration = null;
		returnError = error;
	}


	/**
	 * @return	True if the provider successfully obtained configuration data without error, otherwise, returns false.
	 */
	public boolean getProviderSuccess() {
		return providerSuccess;
	}
	
	/**
	 * @return	The JSONObject containing the provider's configuration data, otherwise, returns null if no data was obtained or an error occurred.
	 */
	public JSONObject getConfiguration() {
		return configuration;
	}
	
	/**
	 * @return	The ConfigurationProviderError value indicating the error code, if an error occurred.  If no error occurred, then returns null.
	 */
	public ConfigurationProviderError getReturnError() {
		return returnError;
	}


	/**
	 * @return	True if the provider reported success AND the returned configuration data is not null.
	 */
	public boolean hasConfigurationData() {
		return providerSuccess && configuration != null;
	}
}
