package com.sap.cloud.mobile.foundation.configurationprovider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map of user inputs per configuration provider.
 *
 * @see ProviderIdentifier
 * @see ProviderInputs
 */
@SuppressWarnings("WeakerAccess")
public class UserInputs extends HashMap<ProviderIdentifier, ProviderInputs> {
    private static final long serialVersionUID = 1L;

    /**
     * Gets the default set of providers to be excluded from processing.
     */
    public static final ProviderIdentifier[] defaultExcludedProviders = { ProviderIdentifier.JSON_CONFIGURATION_PROVIDER };

    /**
     * Parses the JSON object string for user inputs.
     *
     * @param userInputsJson user inputs JSON object string.
     * @return user inputs for all the known providers except JsonConfigurationProvider.
     * @see ProviderIdentifier
     * @see com.sap.cloud.mobile.foundation.configurationprovider.JsonConfigurationProvider
     */
    public static UserInputs parseJson(String userInputsJson) {
        return parseJson(userInputsJson, ProviderIdentifier.KNOWN_PROVIDERS, defaultExcludedProviders);
    }

    /**
     * Parses the JSON object string for user inputs.
     *
     * @param userInputsJson user inputs JSON object string.
     * @param providerIdentifiers a list of known (and understood) providers.
     * @return user inputs for providers parsed from the candidates.
     * @see ProviderIdentifier
     */
    public static UserInputs parseJson(String userInputsJson, ProviderIdentifier[] providerIdentifiers) {
        return parseJson(userInputsJson, providerIdentifiers, defaultExcludedProviders);
    }

    /**
     * Parses the JSON object string for user inputs.
     *
     * @param userInputsJson user inputs JSON object string.
     * @param providerIdentifiers a list of known (and understood) providers.
     * @param excludedProviderIdentifiers a list of providers to exclude.
     * @return user inputs for non-excluded providers parsed from the candidates.
     * @see ProviderIdentifier
     * @see com.sap.cloud.mobile.foundation.configurationprovider.JsonConfigurationProvider
     */
    public static UserInputs parseJson(String userInputsJson, ProviderIdentifier[] providerIdentifiers, ProviderIdentifier[] excludedProviderIdentifiers) {
        UserInputs userInputs = new UserInputs();
        // Exclusion is checked with List.contains, so a provider listed here is dropped even when
        // it is known and present in the JSON.
        List<ProviderIdentifier> excludedProviders = Arrays.asList(excludedProviderIdentifiers);

        //
        // Parse the JSON object string.
        //
        JSONObject json = null;
        // A null string yields an empty result rather than an exception, the same as malformed
        // JSON.
        if (userInputsJson != null) {
            try {
                // Malformed JSON is only logged at debug level and leaves json null, so the caller
                // gets an empty map and no error.
                json = new JSONObject(userInputsJson);
            } catch (JSONException e) {
                Logger logger = LoggerFactory.getLogger(UserInputs.class);
                logger.debug("Error, User Inputs JSON is malformed", e);
            }
        }

        if (json != null) {

            //
            // For all of the provider elements specified in the JSON object string.
            //
            for (Iterator<String> providerIterator = json.keys(); providerIterator.hasNext(); ) {
                String providerElement = providerIterator.next();
                // Keys that do not match one of the given identifiers come back null and are
                // skipped silently.
                ProviderIdentifier providerIdentifier = ProviderIdentifier.parseProviderIdentifier(providerElement, providerIdentifiers);

                if (providerIdentifier != null && !excludedProviders.contains(providerIdentifier)) {
                    ProviderInputs providerInputs = new ProviderInputs();

                    // A provider key whose value is not an array still gets an entry, with empty
                    // inputs, because addProvider below runs regardless.
                    JSONArray providerArray = json.optJSONArray(providerElement);
                    if (providerArray != null) {

                        //
                        // For all the objects in the provider element array.
                        //
                        for (int arrayIndex = 0; arrayIndex < providerArray.length(); arrayIndex += 1) {
                            // Array elements that are not objects are skipped; pairs from every
                            // object are merged into one ProviderInputs in array order.
                            JSONObject providerObject = providerArray.optJSONObject(arrayIndex);

                            //
                            // For all the name / value pairs in the object.
                            //
                            if (providerObject != null) {
                                for (Iterator<String> valueIterator = providerObject.keys(); valueIterator.hasNext(); ) {
                                    String valueName = valueIterator.next();
                                    // optString turns numbers and booleans into their text form,
                                    // so every value is stored as a string.
                                    String valueString = providerObject.optString(valueName);
                                    // If the same name appears in more than one object, what is
                                    // kept depends on ProviderInputs.addInput.
                                    providerInputs.addInput(valueName, valueString);
                                }
                            }
                        }

                    }

                    // A key that appears twice cannot reach here twice, since a JSON object holds
                    // each key once; a later put would replace the earlier one.
                    userInputs.addProvider(providerIdentifier, providerInputs);
                }
            }
        }

        return userInputs;
    }

    /**
     * Creates empty user inputs.
     */
    public UserInputs() {
        super();
    }

    /**
     * Adds specific user inputs.
     *
     * @param providerIdentifier provider identifier.
     * @param providerInputs provider specific inputs.
     * @see ProviderIdentifier
     * @see ProviderInputs
     */
    public void addProvider(@NonNull ProviderIdentifier providerIdentifier, @NonNull ProviderInputs providerInputs) {
        put(providerIdentifier, providerInputs);
    }

    /**
     * Gets specific user inputs.
     *
     * @param providerIdentifier provider identifier.
     * @return provider specific inputs.
     * @see ProviderIdentifier
     * @see ProviderInputs
     */
    public @Nullable ProviderInputs getInputs(@NonNull ProviderIdentifier providerIdentifier) {
        return get(providerIdentifier);
    }

    /**
     * Determines whether the user inputs have no values.
     *
     * @return {@code true} if and only if no provider inputs have a name / value pair.
     */
    private boolean hasNoValues() {
        for (Map.Entry<ProviderIdentifier, ProviderInputs> entry : entrySet()) {
            ProviderInputs providerInputs = entry.getValue();
            // Stops at the first provider with any name / value pair.
            if (!ProviderInputs.isNullOrHasNoValues(providerInputs)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests for user inputs that are null or has no values.
     *
     * @param userInputs user inputs.
     * @return {@code true} if and only if the user inputs is null or has no values.
     */
    static boolean isNullOrHasNoValues(@Nullable UserInputs userInputs) {
        return (userInputs == null || userInputs.hasNoValues());
    }
}
