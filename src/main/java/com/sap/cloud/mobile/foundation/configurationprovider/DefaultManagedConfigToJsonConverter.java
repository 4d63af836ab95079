/*
 * Turns an application restrictions Bundle into a JSONObject, recursing into nested Bundles and
 * Bundle arrays. convertManagedConfigToJson resets lastError, then hands the Bundle to
 * convertRestrictionsBundleToJson, which walks every key. Nested values go through
 * convertRestrictionsBundleToObject, which tracks depth in nestedBundleLevel. Nested failures are
 * reported upward through hadNestedError. The three mutable fields are shared by the recursive
 * calls and persist on the instance between conversions.
 */
package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.RestrictionEntry;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation takes a Bundle object (which should be the entire application restrictions Bundle) and converts
 * it to a JSONObject object.  Note that nested restrictions are supported, up to a maximum nesting depth of 10 levels.
 *
 */
public class DefaultManagedConfigToJsonConverter implements ManagedConfigToJsonConverter {
	private final static int MAX_NESTED_BUNDLE_LEVEL = 10;

	private static Logger logger = LoggerFactory.getLogger(DefaultManagedConfigToJsonConverter.class);

	private ConfigurationProviderError lastError = null;
	private boolean hadNestedError = false;
	private int nestedBundleLevel = 0;


	/*
	 * (non-Javadoc)
	 * @see com.sap.cloud.mobile.foundation.configurationprovider.ManagedConfigToJsonConverter#getLastError()
	 */
	@Override
	public ConfigurationProviderError getLastError() {
		return lastError;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.cloud.mobile.foundation.configurationprovider.ManagedConfigToJsonConverter#
	 * 	convertManagedConfigToJson(android.os.Bundle, java.util.List)
	 */
	@Override
	public JSONObject convertManagedConfigToJson(Bundle bndlRestrictions, List<RestrictionEntry> listRestrictionEntries) {
		JSONObject returnJsonData = null;
		// Set before converting so that a null or empty Bundle reports NO_DATA_FOUND; errors found
		// during conversion overwrite it.
		lastError = ConfigurationProviderError.NO_DATA_FOUND;

		if (bndlRestrictions != null && !bndlRestrictions.isEmpty()) {
			returnJsonData = convertRestrictionsBundleToJson(bndlRestrictions);
			// A nested failure leaves JSONObject.NULL inside an otherwise complete object, so the
			// whole result is discarded here. The flag is cleared so the next call starts clean.
			if (hadNestedError) {
				hadNestedError = false;
				returnJsonData = null;
			}
		}

		return returnJsonData;
	}


	/*
	 * Private (internal) Methods
	 */

	private JSONObject convertRestrictionsBundleToJson(Bundle bndlRestrictions) {
		JSONObject jsonObjData = new JSONObject();
		boolean hadJsonException = false;
		boolean hadUnexpectedValueType = false;

		Set<String> setKeys = bndlRestrictions.keySet();
		Object objData;
		for (String strKey : setKeys) {
			objData = bndlRestrictions.get(strKey);
			try {
				// Scalars are stored unchanged.
				if (objData instanceof Boolean || objData instanceof Integer || objData instanceof String) {
					jsonObjData.put(strKey, objData);
				} else if (objData instanceof String[]) {
					jsonObjData.put(strKey, new JSONArray(objData));
				} else if (objData instanceof Bundle) {
					jsonObjData.put(strKey, convertRestrictionsBundleToObject((Bundle) objData));
				} else if (objData instanceof Parcelable[]) {
					JSONArray jsonArrayItems = new JSONArray();
					for (Parcelable parcelableItem : (Parcelable[]) objData) {
						// Each element is cast to Bundle, so a Bundle array is required here.
						jsonArrayItems.put(convertRestrictionsBundleToObject((Bundle) parcelableItem));
					}
					jsonObjData.put(strKey, jsonArrayItems);
				} else {
					if (objData == null) {
						logger.error("Encountered an unexpected null value while adding the restriction with key, \"{}\"", strKey);
					} else {
						logger.error("Encountered an unexpected data type, \"{}\", while adding the restriction with key, \"{}\"",
								objData.getClass().toString(), strKey);
					}
					// The loop keeps going, so every bad key is logged before the method returns
					// null.
					hadUnexpectedValueType = true;
				}
			} catch (JSONException jsonException) {
				logger.error("A JSON Exception was encountered while adding the restriction with key, \"{}\": {}", strKey, jsonException);
				hadJsonException = true;
			}
		}

		// When both kinds of error occur, the JSON exception is the one reported.
		if (hadJsonException) {
			jsonObjData = null;
			lastError = ConfigurationProviderError.JSON_OBJECT_EXCEPTION;
		} else if (hadUnexpectedValueType) {
			jsonObjData = null;
			lastError = ConfigurationProviderError.UNEXPECTED_RESTRICTION_TYPE;
		}

		return jsonObjData;
	}

	private Object convertRestrictionsBundleToObject(Bundle bndlRestrictions) {
		Object objData;

		// The top level runs at depth 0, and each nested Bundle sees the depth before incrementing
		// it. Bundles nested up to 10 deep therefore convert, while an 11th level finds 10 >= 10
		// and becomes JSONObject.NULL.
		if (nestedBundleLevel >= MAX_NESTED_BUNDLE_LEVEL) {
			lastError = ConfigurationProviderError.NESTED_RESTRICTIONS_LIMIT_EXCEEDED;
			hadNestedError = true;
			objData = JSONObject.NULL;
			logger.error("The nested restrictions limit has been exceeded.");
		} else {
			nestedBundleLevel++;
			objData = convertRestrictionsBundleToJson(bndlRestrictions);
			// A null from the inner conversion means it failed, so a NULL placeholder is used and
			// the failure is flagged for the top level to discard.
			if (objData == null) {
				objData = JSONObject.NULL;
				hadNestedError = true;
			}
			// Decrementing after the call restores the depth, so sibling Bundles are measured from
			// the same level.
			nestedBundleLevel--;
		}

		return objData;
	}


}
