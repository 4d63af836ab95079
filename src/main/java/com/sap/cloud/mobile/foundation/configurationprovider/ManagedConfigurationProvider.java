package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Configuration from Managed Configuration. Supports any appropriate simple (non-structured) JSON data type,
 * as well as nested JSON Objects and Arrays, up to a limit of 10 levels.
 *
 * Note: If the 10 level limit is exceeded by complex hierarchal restrictions, a JSONObject.NULL value is used in place
 * of the too deeply nested object, and the conversion as a whole fails, so that no configuration data is provided
 * and an error is reported instead.
 *
 */
public class ManagedConfigurationProvider implements ConfigurationProvider {

	private static Logger logger = LoggerFactory.getLogger(ManagedConfigurationProvider.class);

	private RestrictionsManager restrictionsMgr = null;
	private ManagedConfigToJsonConverter managedConfigToJsonConverter = null;
	private String applicationPackageName = null;


	/**
	 * Creates a ManagedConfigurationProvider object.
	 *
	 * @param context The application Context.
	 * @param managedConfigToJsonConverter The Managed Configuration to JSON converter.
	 */
	public ManagedConfigurationProvider(Context context, ManagedConfigToJsonConverter managedConfigToJsonConverter) {
		super();
		Objects.requireNonNull(context, "The required parameter \"context\" is missing.");
		Objects.requireNonNull(managedConfigToJsonConverter, "The required parameter \"managedConfigToJsonConverter\" is missing.");

		// RestrictionsManager exists from API level 21; this field is not null-checked before use.
		restrictionsMgr = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
		this.managedConfigToJsonConverter = managedConfigToJsonConverter;
		applicationPackageName = context.getPackageName();
	}


	/**
	 * Creates a ManagedConfigurationProvider object.
	 *
	 * @param context The application Context.
	 */
	public ManagedConfigurationProvider(Context context) {
		this(context, new DefaultManagedConfigToJsonConverter());
	}


	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getProviderIdentifier()
	 */
	@Override
	public ProviderIdentifier getProviderIdentifier() {
		return ProviderIdentifier.MANAGED_CONFIGURATION_PROVIDER;
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#getExpectedInput()
	 */
	@Override
	public ProviderInputs getExpectedInput() {
		return new ProviderInputs();
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurationProvider#provideConfiguration(ProviderInputs)
	 */
	@Override
	public ProviderConfiguration provideConfiguration(ProviderInputs input) {
		ProviderConfiguration returnConfiguration;
		JSONObject jsonObjData;
		Bundle bndlRestrictions = restrictionsMgr.getApplicationRestrictions();

		// No restrictions counts as success with no data, not as an error.
		if (bndlRestrictions == null || bndlRestrictions.isEmpty()) {
			returnConfiguration = new ProviderConfiguration();
		} else {
			// The manifest entries are passed along, but the default converter does not use them.
			List<RestrictionEntry> listRestrictionEntries = restrictionsMgr.getManifestRestrictions(applicationPackageName);

			jsonObjData = managedConfigToJsonConverter.convertManagedConfigToJson(bndlRestrictions, listRestrictionEntries);
			// An empty object is also treated as a failure, so the converter's last error is
			// reported even if the conversion itself succeeded.
			if (jsonObjData == null || jsonObjData.length() == 0) {
				returnConfiguration = new ProviderConfiguration(managedConfigToJsonConverter.getLastError());
				logger.error("Error Converting Managed Configuration to Json");
			} else {
				returnConfiguration = new ProviderConfiguration(jsonObjData);
			}
		}

		return returnConfiguration;
	}

}
