package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.RestrictionEntry;
import android.os.Bundle;

import java.util.List;

import org.json.JSONObject;

/**
 *
 * Methods all Managed Configuration to JSON converters must implement.
 *
 */
public interface ManagedConfigToJsonConverter {

	/**
	 * @return The internal ConfigurationProviderError object holding the last recorded error.
	 */
	ConfigurationProviderError getLastError();


	/**
	 * @param bndlRestrictions The Bundle containing the Application Restrictions.
	 * @param listRestrictionEntries The list of RestrictionEntry objects defining valid restriction elements.
	 *
	 * @return The JSONObject object containing all the restriction elements, or null if there was an error.
	 */
	JSONObject convertManagedConfigToJson(Bundle bndlRestrictions, List<RestrictionEntry> listRestrictionEntries);
}
