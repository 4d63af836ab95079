package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * Consolidated error definitions for configuration providers.
 */
public class ConfigurationProviderError
{
    /** No data found. */
    public static final ConfigurationProviderError NO_DATA_FOUND =
            new ConfigurationProviderError("NO_DATA_FOUND", "No data found");

    /** An invalid email address. */
    public static final ConfigurationProviderError INVALID_EMAIL_ADDRESS =
            new ConfigurationProviderError("INVALID_EMAIL_ADDRESS", "Invalid email address.");

    /** The configuration provider returned a null result. */
    public static final ConfigurationProviderError NULL_PROVIDER_CONFIGURATION =
            new ConfigurationProviderError("NULL_PROVIDER_CONFIGURATION",
        "The configuration provider returned a null result.");
    
    /** A provider that expects input returned success without configuration data. */
    public static final ConfigurationProviderError INPUT_EXPECTED_SUCCESS_NO_DATA =
            new ConfigurationProviderError("INPUT_EXPECTED_SUCCESS_NO_DATA",
        "Input expected provider returned success with no data.");
    

    /** The supplied ProviderInputs is null. */
    public static final ConfigurationProviderError NULL_INPUT_DATA =
            new ConfigurationProviderError("NULL_INPUT_DATA", "The supplied ProviderInputs is null.");

    /** The input data value was null. */
    public static final ConfigurationProviderError NULL_INPUT_VALUE =
            new ConfigurationProviderError("NULL_INPUT_VALUE", "The input data value was null.");

    /** The expected input data key was not found. */
    public static final ConfigurationProviderError INVALID_INPUT_KEY =
            new ConfigurationProviderError("INVALID_INPUT_KEY", "The expected input data key was not found.");

    /** The input data string is not valid JSON. */
    public static final ConfigurationProviderError INVALID_INPUT_JSON =
            new ConfigurationProviderError("INVALID_INPUT_JSON", "The input data string is not valid JSON.");

    /** The input data type is not an appropriate type. */
    public static final ConfigurationProviderError INVALID_INPUT_DATA_TYPE =
            new ConfigurationProviderError("INVALID_INPUT_DATA_TYPE", "The input data type is not an appropriate type.");

    /** Unable to contact the discovery service. A network error occurred. */
    public static final ConfigurationProviderError NETWORK_ERROR =
            new ConfigurationProviderError("NETWORK_ERROR", "Unable to contact discovery service. A network error occurred.");

    /**
     * Signals an error while reading a configuration file.
     */
    public static final ConfigurationProviderError FILE_READ_ERROR =
        new ConfigurationProviderError("FILE_READ_ERROR", "There was an error reading the file.");

    /**
     * Signals an exception raised while adding an element to a JSONObject.
     */
    public static final ConfigurationProviderError JSON_OBJECT_EXCEPTION =
            new ConfigurationProviderError("JSON_OBJECT_EXCEPTION", "An Exception was encountered while adding an element to a JSONObject.");
    
    /**
     * Signals an unexpected restriction data type found while parsing a bundle.
     */
    public static final ConfigurationProviderError UNEXPECTED_RESTRICTION_TYPE =
		    new ConfigurationProviderError("UNEXPECTED_RESTRICTION_TYPE", "Encountered an unexpected restriction data type while parsing a bundle.");
    
    /**
     * Signals bundles nested too deep in a nested restriction definition.
     */
    public static final ConfigurationProviderError NESTED_RESTRICTIONS_LIMIT_EXCEEDED = 
    		new ConfigurationProviderError("NESTED_RESTRICTIONS_LIMIT_EXCEEDED", "Encountered a nested restriction definition where the bundles are nested too deep.");
    
    /**
     * Errors are shared constant instances and equals is not overridden, so they compare by
     * reference unless callers compare toString names.
     */
    private String name;
    private String errorMessage;

    /**
     * Constructs a description of this error, usable in a UI or error messages.
     * @param name the name of this error for easy comparison
     * @param errorMessage the text of this error message
     */
    protected ConfigurationProviderError(String name, String errorMessage)
    {
        this.name = name;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the message description for this error.
     * @return a {@link String} that describes this error
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Returns the short name used to identify this error.
     * @return a short identifying name
     */
    @Override
    public String toString()
    {
        return name;
    }
}
