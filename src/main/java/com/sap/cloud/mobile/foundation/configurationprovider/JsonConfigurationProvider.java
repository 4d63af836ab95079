package com.sap.cloud.mobile.foundation.configurationprovider;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Configuration from a Java Map object. The Configuration key/value pairs may be passed as a JSON Object
 * or as a JSON formatted String value using the JsonConfigurationProvider.JSON_DATA key.
 *
 */
public class JsonConfigurationProvider implements ConfigurationProvider {

	public static final String JSON_DATA = "json_data";

	private static Logger logger = LoggerFactory.getLogger(JsonConfigurationProvider.class);


	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getProviderIdentifier()
	 */
	@Override
	public ProviderIdentifier getProviderIdentifier() {
		return ProviderIdentifier.JSON_CONFIGURATION_PROVIDER;
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getExpectedInput()
	 */
	@Override
	public ProviderInputs getExpectedInput() {
		ProviderInputs inputs = new ProviderInputs();

		inputs.put(JsonConfigurationProvider.JSON_DATA, null);

		return inputs;
	}



	/**
	 * Retrieves the Configuration items using a Provider specific method, and returns the retrieved items in a
	 * ProviderConfiguration object.
	 *
	 * @param input The input provided to the Configuration Provider such that it can execute any necessary operations
	 * to retrieve the configuration data.
	 *
	 * @return The non-null ProviderConfiguration, which will contain the ProviderError value.
	 */
	@Override
	public ProviderConfiguration provideConfiguration(ProviderInputs input) {
		ProviderConfiguration configuration;
		Object objInput;

		// A null inputs object throws NullPointerException instead of returning an error
		// configuration.
		Objects.requireNonNull(input);
		objInput = input.getInput(JsonConfigurationProvider.JSON_DATA);
		// A null result comes from either a missing key or a key explicitly mapped to null, and
		// containsKey tells them apart.
		if (objInput == null) {
			if (input.containsKey(JsonConfigurationProvider.JSON_DATA)) {
				logger.error("The input data value was null.");
				configuration = new ProviderConfiguration(ConfigurationProviderError.NULL_INPUT_VALUE);
			} else {
				logger.error("The expected input data key was not found.");
				configuration = new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_KEY);
			}
		} else if (objInput instanceof JSONObject) {
			// The caller's JSONObject is stored as is, not copied.
			configuration = new ProviderConfiguration((JSONObject) objInput);
		} else if (objInput instanceof String) {
			try {
				// A string that is valid JSON but not an object, such as an array, also raises
				// JSONException here.
				JSONObject jsonObjData = new JSONObject((String) objInput);
				configuration = new ProviderConfiguration(jsonObjData);
			} catch (JSONException jsonException) {
				logger.error("The input data string is not valid JSON.", jsonException);
				configuration = new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_JSON);
			}
		} else {
			logger.error("The input data type is not an appropriate type.");
			configuration = new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_DATA_TYPE);
		}

		return configuration;
	}
}
