package com.sap.cloud.mobile.foundation.configurationprovider;

import android.os.Handler;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the callback methods for providing configuration information to an application.
 */

public abstract class ConfigurationLoaderCallback
{
    // Initialize the logger.
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationLoaderCallback.class);

    /**
     * Codes for messages posted by ConfigurationLoader to this handler; they must match the values
     * used in RealCallbackInvocation.
     */
    static final int MESSAGE_COMPLETION = 1;
    static final int MESSAGE_INPUT_REQUIRED = 2;
    static final int MESSAGE_INPUT_ERROR = 3;

    final Handler handler;

    /** Constructor that initializes the handler with handleMessage(). */
    protected ConfigurationLoaderCallback()
    {
        // A Handler with no looper argument binds to the current thread's looper, so the callback
        // must be constructed on a thread that has one, such as the main thread; otherwise the
        // constructor throws.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                   return ConfigurationLoaderCallback.this.handleCallbackMessage(msg);
            }
        });
    }

    /** Package-private constructor used by test code to create an instance for testing that is not
      * expected to actually receive a callback. Uses "boolean" to avoid overload conflict.*/
    ConfigurationLoaderCallback(boolean testMode)
    {
        // A null handler means the real invocation path would throw, so this instance works only
        // with TestCallbackInvocation.
        handler = null;
    }

    // Discard (log) any unexpected messages.
    private boolean handleCallbackMessage(Message msg)
    {
        boolean result = true;

        switch (msg.what)
        {
        case MESSAGE_COMPLETION:
            logger.debug("Calling onCompletion().");
            handleCompletion(msg);
            break;
        case MESSAGE_INPUT_REQUIRED:
            logger.debug("Calling onInputRequired().");
            handleInputRequired(msg);
            break;
        case MESSAGE_INPUT_ERROR:
            logger.debug("Calling onError().");
            handleInputError(msg);
            break;
        default:
            // Log the message and indicate failure.
            logger.error("Received unexpected message, \"{}\".", msg.what);
            // Returning false leaves the message to Handler's default handling, which ignores it.
            result = false;
            break;
        }

        return result;
    }

    /** Unpacks the object data of the message, then calls the onCompletion method. */
    private void handleCompletion(Message msg)
    {
        // Any arg1 other than 1 is treated as failure.
        onCompletion((ProviderIdentifier) msg.obj, (msg.arg1 == 1) ? true : false);
    }

    /** Unpacks the object data of the message, then calls the onInputRequired method. */
    private void handleInputRequired(Message msg)
    {
        InputRequiredData msgData = (InputRequiredData) msg.obj;
        onInputRequired(msgData.getConfigurationLoader(), msgData.getRequestedInput());
    }

    /** Unpacks the object data of the message, then calls the onError method. */
    private void handleInputError(Message msg)
    {
        InputErrorData msgData = (InputErrorData) msg.obj;
        onError(msgData.getConfigurationLoader(), msgData.getProviderId(), msgData.getRequestedInput(),
                msgData.getError());
    }

    /**
     * Notifies the completion of processing and contains the identifier of the successful provider.
     * @param provId the identifier of the successful provider
     * @param success whether processing was successful
     */
    public abstract void onCompletion(ProviderIdentifier provId, boolean success);

    /**
     * Called by {@link ConfigurationLoader} if the application needs to take action to address an error condition.
     * @param configurationLoader the loader that provides the data
     * @param providerId the identifier of the provider that reported the error
     * @param requestedInput indicates the input needed and/or supplied
     * @param error the {@link ConfigurationProviderError} indicating the error that terminated processing
     */
    public abstract void onError(ConfigurationLoader configurationLoader, ProviderIdentifier providerId,
        UserInputs requestedInput, ConfigurationProviderError error);

    /**
     * Called by {@link ConfigurationLoader} if the application needs to take action to provide data necessary for its
     * operation to continue.
     * @param configurationLoader the loader that provides the data
     * @param requestedInput indicates the needed input.
     */
    public abstract void onInputRequired(ConfigurationLoader configurationLoader, UserInputs requestedInput);

    /** Holding class consolidates the two information items. */
    static final class InputRequiredData
    {
        private final ConfigurationLoader configurationLoader;
        private final UserInputs requestedInput;

        InputRequiredData(ConfigurationLoader configurationLoader, UserInputs requestedInput)
        {
            this.configurationLoader = configurationLoader;
            this.requestedInput = requestedInput;
        }

        ConfigurationLoader getConfigurationLoader() { return configurationLoader; }
        UserInputs getRequestedInput() { return requestedInput; }
    }

    /** Holding class consolidates the multiple information items. */
    static final class InputErrorData
    {
        private final ConfigurationLoader configurationLoader;
        private final ProviderIdentifier providerId;
        private final UserInputs requestedInput;
        private final ConfigurationProviderError error;

        InputErrorData(ConfigurationLoader configurationLoader, ProviderIdentifier providerId,
                UserInputs requestedInput, ConfigurationProviderError error)
        {
            this.configurationLoader = configurationLoader;
            this.providerId = providerId;
            this.requestedInput = requestedInput;
            this.error = error;
        }

        ConfigurationLoader getConfigurationLoader() { return configurationLoader; }
        ProviderIdentifier getProviderId() { return providerId; }
        UserInputs getRequestedInput() { return requestedInput; }
        ConfigurationProviderError getError() { return error; }
    }
}
