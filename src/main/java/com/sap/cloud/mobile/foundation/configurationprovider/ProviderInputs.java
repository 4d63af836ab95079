package com.sap.cloud.mobile.foundation.configurationprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains a collection of the input values a ConfigurationProvider implementation expects.  Each provider may define
 * the set of input values it requires to retrieve the required configuration data.  A provider may not require any
 * input values.
 *
 */
public class ProviderInputs extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds an input to the object's collection.
	 *
	 * @param name The name of the item being added. The name must be unique to prevent overwriting an existing item.
	 *
	 * @param value The value of the item.
	 */
	public void addInput(String name, Object value) {
		// Overwrites any existing value for the name without warning.
		put(name, value);
	}


	/**
	 * Returns the value associated with the specified name.
	 *
	 * @param name The name of the input whose value is to be returned.
	 *
	 * @return The value of the specified name as an Object, or null if the name is not found.
	 */
	public Object getInput(String name) {
		return get(name);
	}


	/**
	 * Indicates if all inputs' values are null.  If <code>true</code> then this object conceptually does not
	 * contain any entries.
	 *
	 * @return <code>true</code> If there are no input values or the input names exist, but their values are
	 *         null, otherwise returns <code>false</code>.
	 */
	private boolean hasNoValues() {
		for (Map.Entry<String, Object> entry : entrySet()) {
			if (entry.getValue() != null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks the passed in ProviderInputs parameter for two defined conditions:
	 * <ul>
	 * <li>The parameter is null</li>
	 * <li>The parameter's hasNoValues() method returns true.</li>
	 * </ul>
	 *
	 * @param inputs The ProviderInputs object to be immediately tested
	 *
	 * @return <code>true</code> If the passed in ProviderInputs object is null or
	 *         hasNoValues returns true
	 */
	static boolean isNullOrHasNoValues(ProviderInputs inputs) {
		return inputs == null || inputs.hasNoValues();
	}

}
