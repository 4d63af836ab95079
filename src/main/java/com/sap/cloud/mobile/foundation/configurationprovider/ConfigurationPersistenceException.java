package com.sap.cloud.mobile.foundation.configurationprovider;

/**
 * This exception is used when there is a failure persisting configuration data.
 */
@SuppressWarnings("serial")
public class ConfigurationPersistenceException extends Exception
{
    /**
     * Constructs an exception with the supplied message text.
     * @param msg the message text
     */
    public ConfigurationPersistenceException(String msg)
    {
        // Keeps the cause chained, so the underlying persistence error stays visible in stack
        // traces.
        super(msg);
    }

    /**
     * Constructs an exception with the supplied message text and cause.
     * @param msg the message text
     * @param cause the causing exception
     */
    public ConfigurationPersistenceException(String msg, Exception cause)
    {
        // Keeps the cause chained, so the underlying persistence error stays visible in stack
        // traces.
        super(msg, cause);
    }
}
