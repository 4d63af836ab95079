package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;

import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Configuration from the Discovery Service using the application's package name.
 * Expects the user's email address as an input value in the configuration inputs.
 *
 */
public class DiscoveryServiceConfigurationProvider implements ConfigurationProvider {

	/**
	 * The first lookup uses the application ID with this suffix, and the plain ID is tried only
	 * when that lookup finds no data.
	 */
	private static final String NEO_VERSION_SUFFIX = ":1.0";
	private static Logger logger = LoggerFactory.getLogger(DiscoveryServiceConfigurationProvider.class);

	public static final String EMAIL_ADDRESS = "email_address";

	private OkHttpClient httpClient;
	private String applicationId;


	/**
	 * Creates a DiscoveryServiceConfigurationProvider object.
	 *
	 * @param context The Application Context
	 */
	public DiscoveryServiceConfigurationProvider(Context context) {
		this(context, new OkHttpClient());
	}

	/**
	 * Creates a DiscoveryServiceConfigurationProvider object.
	 *
	 * @param applicationId The application identifier, which should be the Application's Package Name.
	 */
	public DiscoveryServiceConfigurationProvider(String applicationId) {
		this(applicationId, new OkHttpClient());
	}

	/**
	 * Creates a DiscoveryServiceConfigurationProvider object with the given HTTP client.
	 */
	DiscoveryServiceConfigurationProvider(Context context, OkHttpClient httpClient) {
		this(context.getPackageName(), httpClient);
	}

	/**
	 * Creates a DiscoveryServiceConfigurationProvider object with the given HTTP client.
	 */
	DiscoveryServiceConfigurationProvider(String applicationId, OkHttpClient httpClient) {
		this.applicationId = applicationId;
		this.httpClient = httpClient;
	}


	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getProviderIdentifier()
	 */
	@Override
	public ProviderIdentifier getProviderIdentifier() {
		return ProviderIdentifier.DISCOVERY_SERVICE_CONFIGURATION_PROVIDER;
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getExpectedInput()
	 */
	@Override
	public ProviderInputs getExpectedInput() {
		ProviderInputs inputs = new ProviderInputs();

		// A null value marks the key as required; the caller must replace it with the user's
		// address.
		inputs.put(EMAIL_ADDRESS, null);

		return inputs;
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#provideConfiguration(ProviderInputs)
	 */
	@Override
	public ProviderConfiguration provideConfiguration(ProviderInputs inputs) {
		ProviderConfiguration configuration;
		String emailAddr;

		Objects.requireNonNull(inputs);
		// A missing key and a null value are told apart so the caller can report which one is
		// wrong.
		if (!inputs.containsKey(EMAIL_ADDRESS)) {
			return new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_KEY);
		}
		if (inputs.get(EMAIL_ADDRESS) == null) {
			return new ProviderConfiguration(ConfigurationProviderError.NULL_INPUT_VALUE);
		}

		emailAddr = inputs.get(EMAIL_ADDRESS).toString();
		if (emailAddr.equals("")) {
			return new ProviderConfiguration(ConfigurationProviderError.INVALID_EMAIL_ADDRESS);
		}

		// The email address is inserted with quotes escaped and URL encoding applied.
		emailAddr = encodeLiteral(emailAddr);
		String strUrlFormat = DiscoveryServiceProvider.get() + "/config-api.svc/ApplicationConfigurations/getApplicationConfiguration(AppConfigID='%s',EmailAddress='%s')";	//NON-NLS-1$

		configuration = executeDiscoveryServiceRequest(String.format(strUrlFormat, applicationId + NEO_VERSION_SUFFIX, emailAddr));
		// Only NO_DATA_FOUND triggers the fallback; network or JSON errors from the first request
		// are returned without a retry.
		if (!configuration.getProviderSuccess() && configuration.getReturnError() == ConfigurationProviderError.NO_DATA_FOUND) {
			configuration = executeDiscoveryServiceRequest(String.format(strUrlFormat, applicationId, emailAddr));
		}

		return configuration;
	}


	/*
	 * Private (internal) Methods
	 */

	/**
	 * Escapes single quotes for a quoted string literal and URL encodes the result.
	 */
	private static String encodeLiteral(String value) {
		try {
			return URLEncoder.encode(value.replace("'", "''"), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Executes a request to the specified discovery service URL
	 *
	 * @param strDiscoveryServiceUrl The URL to request
	 *
	 * @return If successful, the returned ProviderConfiguration contains a valid JSON Object containing the returned configuration data.
	 *         Otherwise, the returned ProviderConfiguration contains an error code.
	 */
	private ProviderConfiguration executeDiscoveryServiceRequest(String strDiscoveryServiceUrl) {
		ProviderConfiguration result = null;
		Request requestDS = new Request.Builder().url(strDiscoveryServiceUrl).build();
		try {
			// The call blocks, so this must not run on the main thread.
			Response responseDS = httpClient.newCall(requestDS).execute();
			int nResponseCode = responseDS.code();
			String strResponseBody = responseDS.body() != null ? responseDS.body().string() : "";
			logger.debug("Received Response {} from Server", responseDS.code());
			logger.debug("Response Body: {}", strResponseBody);

			// Any status other than 200, including server errors, is reported as NO_DATA_FOUND
			// rather than as a network error.
			if (nResponseCode == 200) {
				// A 200 response with an empty body counts as no data, not as an empty
				// configuration.
				if (strResponseBody.isEmpty()) {
					result = new ProviderConfiguration(ConfigurationProviderError.NO_DATA_FOUND);
				} else {
					result = new ProviderConfiguration(new JSONObject(strResponseBody));
				}
			} else {
				result = new ProviderConfiguration(ConfigurationProviderError.NO_DATA_FOUND);
			}
		} catch (IOException ioException) {
			logger.error("Encountered error retrieving data: {}", ioException);
			result = new ProviderConfiguration(ConfigurationProviderError.NETWORK_ERROR);
		} catch (JSONException jsonException) {
			logger.error("Failed to deserialize response: {}", jsonException);
			result = new ProviderConfiguration(ConfigurationProviderError.INVALID_INPUT_JSON);
		}

		return result;
	}

}
