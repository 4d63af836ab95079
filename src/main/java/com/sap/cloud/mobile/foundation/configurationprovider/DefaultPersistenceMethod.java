/*
 * Stores configuration JSON as a single serialized string under one key in a private
 * SharedPreferences file. Instance methods write through the preferences opened in the
 * constructor. The static helpers let callers read or clear the stored data with only a Context
 * and no instance.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation persists application configurations using the SharedPreferences class.
 *
 */
public class DefaultPersistenceMethod implements ConfigurationPersister {

	public static final String SHARED_PREFERENCES_NAME = "com.sap.cloud.mobile.foundation";	//NON-NLS-1$
	public static final String CONFIGURATION_DATA_KEY = "com.sap.configuration.provider.configurationstore";	//NON-NLS-1$

	private static Logger logger = LoggerFactory.getLogger(DefaultPersistenceMethod.class);
	private SharedPreferences sharedPreferences = null;

	DefaultPersistenceMethod(Context context) {
		super();
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
	}

	public static JSONObject getPersistedConfiguration(Context context) throws ConfigurationPersistenceException {
		JSONObject jsonObjData = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// The null default distinguishes data that was never stored from stored data.
		String strSerializedConfigData = sharedPreferences.getString(CONFIGURATION_DATA_KEY, null);
		if (strSerializedConfigData != null) {
			try {
				jsonObjData = new JSONObject(strSerializedConfigData);
			} catch (JSONException jsonException) {
				logger.error("Error deserializing the configuration data: {}", jsonException);
				throw new ConfigurationPersistenceException("Error deserializing the configuration data.", jsonException);
			}
		} else {
			// With nothing stored, callers get an empty object rather than null.
			jsonObjData = new JSONObject();
		}

		return jsonObjData;
	}

	public static void resetPersistedConfiguration(Context context) {
		// Builds a short-lived instance solely to reuse the instance removal logic.
		new DefaultPersistenceMethod(context).resetPersistedConfiguration();
	}

	@Override
	public void persistConfiguration(JSONObject jsonObjData) throws ConfigurationPersistenceException {
		// Storing toString() output lets getPersistedConfiguration parse it back. apply() updates
		// memory immediately and writes to disk asynchronously.
		sharedPreferences.edit().putString(CONFIGURATION_DATA_KEY, jsonObjData.toString()).apply();
	}

	@Override
	public void resetPersistedConfiguration() {
		// After removal, getPersistedConfiguration returns an empty JSONObject.
		sharedPreferences.edit().remove(CONFIGURATION_DATA_KEY).apply();
	}
}
