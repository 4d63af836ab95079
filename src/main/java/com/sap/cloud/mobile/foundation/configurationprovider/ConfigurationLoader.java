package com.sap.cloud.mobile.foundation.configurationprovider;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides mechanisms for loading and persisting application configuration data from a sequence of
 * potential {@link ConfigurationProvider} objects. As each provider is tried, if any needs input that was not supplied
 * with the original call, {@link ConfigurationLoaderCallback#onInputRequired(ConfigurationLoader, UserInputs)} is
 * called with the ConfigurationLoader and the requested input. The
 * {@link #processRequestedInputs(UserInputs)} method is then called with the requested input and the supplied data
 * is given to the appropriate ConfigurationProvider. The original call is continued as if the input had been supplied.
 * <p>
 * When all possible providers are tried, {@link ConfigurationLoaderCallback#onCompletion(ProviderIdentifier, boolean)}
 * is called to provide the results of the operation.
 */
public final class ConfigurationLoader extends HandlerThread
{
    // Initialize the logger.
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationLoader.class);

    /**
     * Message codes handled by handleLooperMessage on this loader's own thread; they are distinct
     * from the codes sent to the callback's handler.
     */
    static final int MESSAGE_START_LOAD_CONFIG = 1;
    static final int MESSAGE_PROCESS_REQUESTED_INPUT = 2;

    /**
     * Created only in onLooperPrepared, so it stays null until the thread has started;
     * processRequestedInputs checks isAlive first, but a call landing between start() and
     * onLooperPrepared would still see null here.
     */
    private Handler handler = null;
    /**
     * Position in workingProviderList, not in providers; removing an entry from the working list
     * shifts later entries down, so the index is reset to 0 before each pass.
     */
    private int providerIndex = 0;
    private final ConfigurationProvider[] providers;
    /**
     * Rebuilt from providers on every start, so a run never sees providers that a previous run
     * removed.
     */
    private ArrayList<ConfigurationProvider> workingProviderList = null;
    private final ProviderIdentifier[] providerIdentifiers;
    private final ConfigurationLoaderCallback callback;
    private final ConfigurationPersister persistenceMethod;
    private final UserInputs initialUserInputs;
    /**
     * The union of every provider's expected input, built once in the constructor. It is what
     * onInputRequired and onError receive, and the filter used to decide whether supplied inputs
     * are relevant.
     */
    private final UserInputs requestedInputs;
    /**
     * Chosen when work begins: the real implementation posts to the callback's handler, the test
     * one calls the callback directly on the current thread.
     */
    private CallbackInvocation callbackInvocation = null;

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components, using the default
     * providers, the default persister and empty initial user inputs.
     * @param context the application context
     * @param callback the callback to which the results will be delivered
     */
    public ConfigurationLoader(Context context, ConfigurationLoaderCallback callback)
    {
        this(callback, buildDefaultProviderQueue(context), new DefaultPersistenceMethod(context), new UserInputs());
    }

    /**
     * Constructs a ConfigurationLoader instance with the specified discovery service URL, using the default providers,
     * default persister and empty initial user inputs.
     * @param context the application context
     * @param serviceUrl the URL of the discovery service
     * @param callback the callback to which the results will be delivered
     */
    public ConfigurationLoader(Context context, String serviceUrl,
        ConfigurationLoaderCallback callback)
    {
        this(callback, buildDefaultProviderQueue(context,serviceUrl), new DefaultPersistenceMethod(context),
                new UserInputs());
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components, using the default
     * providers and persister.
     * @param context the application context
     * @param callback the callback to which the results will be delivered
     * @param userInputs initial user inputs
     */
    public ConfigurationLoader(Context context, ConfigurationLoaderCallback callback,
        UserInputs userInputs)
    {
        this(callback, buildDefaultProviderQueue(context), new DefaultPersistenceMethod(context), userInputs);
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components and the specified
     * discovery service URL, using the default providers and persister.
     * @param context the application context
     * @param serviceUrl the URL of the discovery service
     * @param callback the callback to which the results will be delivered
     * @param userInputs initial user inputs
     */
    public ConfigurationLoader(Context context, String serviceUrl,
        ConfigurationLoaderCallback callback, UserInputs userInputs)
    {
        this(callback, buildDefaultProviderQueue(context,serviceUrl), new DefaultPersistenceMethod(context),
                userInputs);
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components, using the default
     * persister and empty initial user inputs.
     * @param context the application context
     * @param callback the callback to which the results will be delivered
     * @param providers the array of configuration providers
     */
    public ConfigurationLoader(Context context, ConfigurationLoaderCallback callback,
        ConfigurationProvider[] providers)
    {
        this(callback, providers, new DefaultPersistenceMethod(context), new UserInputs());
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components, using the default
     * persister.
     * @param context the application context
     * @param callback the callback to which the results will be delivered
     * @param providers the array of configuration providers
     * @param userInputs initial user inputs
     */
    public ConfigurationLoader(Context context, ConfigurationLoaderCallback callback,
        ConfigurationProvider[] providers, UserInputs userInputs)
    {
        this(callback, providers, new DefaultPersistenceMethod(context), userInputs);
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components, using the default
     * providers and empty initial user inputs.
     * @param context the application context
     * @param callback the callback to which the results will be delivered
     * @param persistenceMethod the persistence method for persisting the configuration
     */
    public ConfigurationLoader(Context context, ConfigurationLoaderCallback callback,
        ConfigurationPersister persistenceMethod)
    {
        this(callback, buildDefaultProviderQueue(context), persistenceMethod, new UserInputs());
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components and the specified
     * discovery service URL, using the default providers and empty initial user inputs.
     * @param context the application context
     * @param serviceUrl the URL of the discovery service
     * @param callback the callback to which the results will be delivered
     * @param persistenceMethod the persistence method for persisting the configuration
     */
    public ConfigurationLoader(Context context, String serviceUrl,
        ConfigurationLoaderCallback callback, ConfigurationPersister persistenceMethod)
    {
        this(callback, buildDefaultProviderQueue(context,serviceUrl), persistenceMethod, new UserInputs());
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components, using the default
     * providers.
     * @param context the application context
     * @param callback the callback to which the results will be delivered
     * @param persistenceMethod the persistence method for persisting the configuration
     * @param userInputs initial user inputs
     */
    public ConfigurationLoader(Context context, ConfigurationLoaderCallback callback,
        ConfigurationPersister persistenceMethod, UserInputs userInputs)
    {
        this(callback, buildDefaultProviderQueue(context), persistenceMethod, userInputs);
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components and the specified
     * discovery service URL, using the default providers.
     * @param context the application context
     * @param serviceUrl the URL of the discovery service
     * @param callback the callback to which the results will be delivered
     * @param persistenceMethod the persistence method for persisting the configuration
     * @param userInputs initial user inputs
     */
    public ConfigurationLoader(Context context, String serviceUrl,
        ConfigurationLoaderCallback callback, ConfigurationPersister persistenceMethod, UserInputs userInputs)
    {
        this(callback, buildDefaultProviderQueue(context,serviceUrl), persistenceMethod, userInputs);
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components and empty initial user
     * inputs.
     * @param callback the callback to which the results will be delivered
     * @param providers the array of configuration providers
     * @param persistenceMethod the persistence method for persisting the configuration
     */
    public ConfigurationLoader(ConfigurationLoaderCallback callback,
        ConfigurationProvider[] providers, ConfigurationPersister persistenceMethod)
    {
        this(callback, providers, persistenceMethod, new UserInputs());
    }

    /**
     * Constructs a ConfigurationLoader instance with all the provided configuration components.
     * @param callback the callback to which the results will be delivered
     * @param providers the array of configuration providers
     * @param persistenceMethod the persistence method for persisting the configuration
     * @param userInputs initial user inputs
     */
    public ConfigurationLoader(ConfigurationLoaderCallback callback,
        ConfigurationProvider[] providers, ConfigurationPersister persistenceMethod,
        UserInputs userInputs)
    {
        // Names the worker thread that runs every provider call; provider work and persistence
        // never run on the caller's thread.
        super("LoadConfiguration");

        this.callback = callback;
        this.persistenceMethod = persistenceMethod;
        this.initialUserInputs = userInputs;

        // Fields are assigned before the checks, but a failing check throws out of the
        // constructor, so no half-built instance escapes.
        Objects.requireNonNull(this.callback, "The required parameter \"callback\" is missing.");
        Objects.requireNonNull(providers, "The required parameter \"providers\" is missing.");
        Objects.requireNonNull(persistenceMethod, "The required parameter \"persistenceMethod\" is missing.");
        Objects.requireNonNull(userInputs, "The required parameter \"userInputs\" is missing.");

        requestedInputs = new UserInputs();

        // Keep a copy to ensure that the original will not be changed.
        this.providers = providers.clone();
        // Walks the cloned array in step with ndx, so providerIdentifiers[i] always matches
        // this.providers[i].
        int ndx = 0;
        this.providerIdentifiers = new ProviderIdentifier[providers.length];

        // Evaluate the supplied providers.
        for (ConfigurationProvider currentProvider : this.providers)
        {
            Objects.requireNonNull(currentProvider, "At least one of the specified providers is null.");
            Objects.requireNonNull(currentProvider.getProviderIdentifier(),
                    "One or more of the providers in the queue is returning a null ProviderIdentifier.");

            // getProviderIdentifier is called several times per provider, so it is expected to
            // return the same value each time; only the first call is null-checked.
            providerIdentifiers[ndx++] = currentProvider.getProviderIdentifier();

            // Check if the current provider accepts/needs input. If so,
            // add it to the ProviderIdentifier-List to the requested input.
            if (providerNeedsInput(currentProvider))
            {
                // A provider with an empty expected input is never entered here, so
                // requestedInputs lists only providers that actually ask for input.
                requestedInputs.addProvider(currentProvider.getProviderIdentifier(),
                        currentProvider.getExpectedInput());
            }
        }
    }

    private static ConfigurationProvider[] buildDefaultProviderQueue(Context context)
    {
        // Order here is trial order: the first provider returning configuration data wins and
        // later ones are never asked. For example, managed configuration with data stops the run
        // before the file provider is tried.
        return new ConfigurationProvider[] { new ManagedConfigurationProvider(context), new FileConfigurationProvider(
                context), new DiscoveryServiceConfigurationProvider(context), new JsonConfigurationProvider()};
    }

    private static ConfigurationProvider[] buildDefaultProviderQueue(Context context, String serviceUrl)
    {
        return new ConfigurationProvider[] { new ManagedConfigurationProvider(context), new FileConfigurationProvider(
                context), new DiscoveryServiceConfigurationProvider(serviceUrl), new JsonConfigurationProvider()};
    }

    /**
     * Returns the configuration providers that were used to construct this instance.
     * @return Array of {@link ProviderIdentifier} objects
     */
    public ProviderIdentifier[] getProviders()
    {
        // Clone so callers cannot reorder or replace this loader's identifiers.
        return providerIdentifiers.clone();
    }

    /**
     * Returns the callback that this instance was constructed with.
     * @return the {@link ConfigurationLoaderCallback} instance
     */
    public ConfigurationLoaderCallback getCallback()
    {
        return callback;
    }

    /**
     * Returns the persistence method that this instance was constructed with.
     * @return the {@link ConfigurationPersister} instance
     */
    public ConfigurationPersister getPersistenceMethod()
    {
        return persistenceMethod;
    }

    /**
     * Starts the operation to load configuration from one of the set of providers.
     * <p>
     * If the user needs to be involved in making a decision or requesting data, the callback's
     * {@link ConfigurationLoaderCallback#onInputRequired(ConfigurationLoader, UserInputs)} method will be called with a
     * UserInputs indicating the information needed. The operation can then be continued via
     * {@link #processRequestedInputs(UserInputs)}. The input requirements will also be in the callback's
     * {@link ConfigurationLoaderCallback#onError(ConfigurationLoader, ProviderIdentifier, UserInputs, ConfigurationProviderError)}
     * method's UserInputs.
     * @return {@code true} if primary processing was successfully started; otherwise, {@code false}
     */
    public boolean loadConfiguration()
    {
        boolean result = false;

        // Start only if the thread is not running.
        if (!isAlive())
        {
            logger.debug("Starting LoadConfiguration thread.");
            start();
            result = true;
        }

        return result;
    }

    /** Package-private method used by unit tests to invoke loadConfiguration, but go directly into the working section
     * on this thread without using messages. */
    void testLoadConfiguration()
    {
        // Installs the direct-call invocation before starting, because without a looper the real
        // one would post to a handler that may be null in test mode.
        callbackInvocation = new TestCallbackInvocation();

        loadConfigurationStart();
    }

    /**
     * Provides the additional data needed for {@link #loadConfiguration()} and continues its operation.
     * @param additionalUserInputs the requested additional data
     * @return {@code true} if primary processing was successfully started; otherwise, {@code false}
     */
    public boolean processRequestedInputs(UserInputs additionalUserInputs)
    {
        boolean result = false;

        // Only process the request if the thread is running.
        if (isAlive())
        {
            logger.debug("Handing requested input data to the LoadConfiguration thread.");
            // The inputs travel as msg.obj and are consumed on the worker thread, so the worker
            // resumes in the same order as other queued messages.
            Message msg = handler.obtainMessage(MESSAGE_PROCESS_REQUESTED_INPUT, additionalUserInputs);

            if (handler.sendMessage(msg))
            {
                result = true;
            }
            else
            {
                logger.error("Failed to queue process requested input message.");
            }
        }

        return result;
    }

    /** Package-private method used by unit tests to call processRequestedInputs, but go directly into the
     * working method without going through the handler. */
    boolean testProcessRequestedInputs(UserInputs additionalUserInputs)
    {
        // Runs the continuation synchronously on the calling thread and reports success
        // unconditionally.
        loadConfigurationAfterInputRequested(additionalUserInputs);
        return true;
    }

    /**
     * Called when the thread that hosts this instance is ready to start work.
     */
    @Override
    protected void onLooperPrepared()
    {
        // Runs on the new thread once its looper exists, so handler is bound to this thread and
        // every message runs here.
        handler = new Handler(getLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                   return ConfigurationLoader.this.handleLooperMessage(msg);
            }
        });

        // Installed before the start message is queued, because loadConfigurationStart immediately
        // uses callbackInvocation.
        callbackInvocation = new RealCallbackInvocation();

        // Queue the start request for this worker thread.
        if (handler.sendEmptyMessage(MESSAGE_START_LOAD_CONFIG) == false)
        {
            logger.error("Failed to queue start load configuration message.");
        }
    }

    private static boolean providerNeedsInput(ConfigurationProvider currentProvider)
    {
        // A provider needs input exactly when its expected input is non-empty; both the
        // constructor and the worker rely on this one rule.
        return !currentProvider.getExpectedInput().isEmpty();
    }

    private boolean handleLooperMessage(Message msg)
    {
        boolean result = true;

        switch (msg.what)
        {
        case MESSAGE_START_LOAD_CONFIG:
            logger.debug("Starting LoadConfiguration processing.");
            loadConfigurationStart();
            break;
        case MESSAGE_PROCESS_REQUESTED_INPUT:
            logger.debug("Continuing LoadConfiguration processing after getting input.");
            loadConfigurationAfterInputRequested((UserInputs) msg.obj);
            break;
        default:
            // Log the message and indicate failure.
            logger.error("Received unexpected message, \"{}\".", msg.what);
            // Returning false lets Handler fall back to its own handleMessage, which does nothing
            // for this plain Handler.
            result = false;
            break;
        }

        return result;
    }

    // Worker method that receives control from the thread handler when the thread starts.
    private void loadConfigurationStart()
    {
        // Clear the tracker variables then build the Working List from the list of available providers.
        workingProviderList = new ArrayList<ConfigurationProvider>(Arrays.asList(providers));
        providerIndex = 0;

        // Start to iterate through the Provider-List until all the Providers were processed
        // or required input was missing...
        loadConfigurationWorker(!initialUserInputs.isEmpty(), initialUserInputs);
    }

    private void loadConfigurationAfterInputRequested(UserInputs appRequestedInputs)
    {
        // Restarts from the first provider still in the working list. Providers removed in the
        // earlier run stay removed, so only the ones that remain are retried with the new inputs.
        providerIndex = 0;
        loadConfigurationWorker(true, appRequestedInputs);
    }

    private void loadConfigurationWorker(boolean hasInputs, UserInputs appRequestedInputs)
    {
        boolean retrievedConfigurationSuccess = false;
        boolean success;
        // Inputs that mention no expected provider are replaced by an empty UserInputs. Later
        // checks then treat them as absent, which ends the outer loop after one pass.
        UserInputs currentUserInputs = sanitizeUserInputs(appRequestedInputs, requestedInputs);
        ConfigurationProvider currentProvider = null;
        ProviderIdentifier provId = null;

        // The outer loop repeats passes over the shrinking working list. It ends only by
        // returning: on success, on an error or input request, or when nothing is left to try.
        while (true)
        {
            // Start to iterate through the Provider-List until all the Providers were processed
            // or if required input was missing...
            while (((retrievedConfigurationSuccess == false) && (providerIndex < workingProviderList.size())))
            {
                // Get the current Provider from the List and extract the required Input(s).
                currentProvider = workingProviderList.get(providerIndex);

                boolean needsInput = providerNeedsInput(currentProvider);
                logger.debug("Trying provider[{}], \"{}\", needs input = {}, input has values = {}",
                        providerIndex, currentProvider.getProviderIdentifier().getIdentifierString(), needsInput,
                        !UserInputs.isNullOrHasNoValues(currentUserInputs));

                ProviderInputs requiredProviderInputs = null;
                success = true;
                // Check if the current provider needs input. If so, make sure it is provided.
                // Otherwise return to the caller asking for input (which will be provided and they will
                // re-run the "RetrieveConfiguration" method once the user has provided the required data).
                if (needsInput)
                {
                    // The first input-needing provider without inputs halts the whole run and asks
                    // for everything in requestedInputs at once.
                    if (hasInputs == false)
                    {
                        callbackInvocation.sendInputRequired(this, requestedInputs);

                        // Without input data, we can not go any further, leave the method.
                        return;
                    }

                    requiredProviderInputs = currentUserInputs.getInputs(currentProvider.getProviderIdentifier());
                    // Inputs were supplied but none are for this provider, so the provider is
                    // skipped, not failed. It stays in the list for a later pass.
                    success = !ProviderInputs.isNullOrHasNoValues(requiredProviderInputs);
                }

                if (success == false)
                {
                    // After checking, there is no data for the Provider-Inputs
                    // continue the operation to the next provider.
                    providerIndex++;
                    continue;
                }

                if (requiredProviderInputs == null)
                {
                    // Providers that take no input still receive a non-null, empty ProviderInputs.
                    requiredProviderInputs = new ProviderInputs();
                }

                // Ask the current Provider for its Configuration.
                ProviderConfiguration providerConfiguration = currentProvider.provideConfiguration(requiredProviderInputs);
                // The result is dereferenced without a null check, so a provider returning null
                // would throw on this thread.
                logger.debug("Get provider configuration: success = {}, has data = {}",
                        providerConfiguration.getProviderSuccess(), providerConfiguration.hasConfigurationData());

                // Persist the retrieved Configuration.
                if (providerConfiguration.hasConfigurationData())
                {
                    try
                    {
                        // A persistence failure ends the run and onCompletion reports failure.
                        persistenceMethod.persistConfiguration(providerConfiguration.getConfiguration());
                    }
                    catch (ConfigurationPersistenceException ex)
                    {
                        logger.error("Encountered exception persisting configuration data");
                        callbackInvocation.sendCompletion(null, false);
                        return;
                    }

                    retrievedConfigurationSuccess = true;
                }
                else if (needsInput)
                {
                    // Make sure the provider is meeting the contract of how it reports its status.
                    if (providerConfiguration.getProviderSuccess())
                    {
                        // This is not the expected case, convert the generic error into something
                        // specific to this problem.
                        logger.error("Input expected provider returned success with no data.");
                        // A provider that expects input but returns success with no data breaks
                        // its reporting contract, so that case is reported as a specific error;
                        // failures keep the provider's own error.
                        providerConfiguration = new ProviderConfiguration(
                                ConfigurationProviderError.INPUT_EXPECTED_SUCCESS_NO_DATA);
                    }

                    // Signal Error.
                    callbackInvocation.sendInputError(this, currentProvider.getProviderIdentifier(),
                            requestedInputs, providerConfiguration.getReturnError());

                    // An input-needing provider that yields no data ends the run with onError; the
                    // loader thread keeps running so processRequestedInputs can retry.
                    return;
                }
                else
                {
                    // Remove the provider from the list so it is not reused for a potential second pass.
                    workingProviderList.remove(currentProvider);

                    // If this provider was not successful, send the error to the caller.
                    if (providerConfiguration.getProviderSuccess() == false)
                    {
                        callbackInvocation.sendInputError(this, currentProvider.getProviderIdentifier(),
                                requestedInputs, providerConfiguration.getReturnError());
                        return;
                    }
                }
            }

            providerIndex = 0;
            // The loop stops without another pass when there are no usable inputs, because a
            // second pass with the same empty inputs would only skip the same providers again.
            if (retrievedConfigurationSuccess || workingProviderList.isEmpty()
                || UserInputs.isNullOrHasNoValues(currentUserInputs))
            {
                // Either we have received successful configuration data, or tried to
                // process all configuration providers and could not end successfully.
                // Inform the caller that we are done and, if successful, the persister
                // can now be used. The current provider is only of interest if we are ending
                // with success.
                if (retrievedConfigurationSuccess)
                {
                    // currentProvider is still the one that produced data, because the inner loop
                    // stops as soon as retrievedConfigurationSuccess is set.
                    provId = currentProvider.getProviderIdentifier();
                }

                // provId stays null on failure.
                callbackInvocation.sendCompletion(provId, retrievedConfigurationSuccess);
                return;
            }

            // No success was had yet, but providers remain in the list and user inputs were
            // supplied, so the remaining providers get another processing pass.
        }
    }

    private UserInputs sanitizeUserInputs(UserInputs userInputs, UserInputs expectedInputs)
    {
        UserInputs result = userInputs;

        // Check if there were UserInputs supplied to this operation.
        if (UserInputs.isNullOrHasNoValues(result))
        {
            result = new UserInputs();
        }
        else
        {
            // Only log the case of the application supplying input.
            int validItems = 0;
            Set<ProviderIdentifier> suppliedSet = result.keySet();
            Set<ProviderIdentifier> expectedSet = expectedInputs.keySet();

            for (ProviderIdentifier id : suppliedSet)
            {
                if (expectedSet.contains(id))
                {
                    validItems++;
                }
            }

            // Counts only identifiers, not values. One matching key keeps the whole supplied set,
            // including entries for unknown providers.
            if (validItems == 0)
            {
                logger.error("The supplied user inputs did not contain input for any appropriate providers.");
            }

            if (validItems <= 0)
            {
                // This is ignoring the possibility that there is valid data, but it does not
                // match the needed set.
                result = new UserInputs();
            }
        }

        return result;
    }

    /** This class is used to call back to the registered callback instance. */
    private interface CallbackInvocation
    {
        void sendCompletion(ProviderIdentifier provId, boolean retrievedSuccess);

        void sendInputRequired(ConfigurationLoader configLoader, UserInputs userInputs);

        void sendInputError(ConfigurationLoader configLoader, ProviderIdentifier provId, UserInputs userInputs,
                ConfigurationProviderError error);
    }

    private class TestCallbackInvocation implements CallbackInvocation
    {
        @Override
        public void sendCompletion(ProviderIdentifier provId, boolean retrievedSuccess)
        {
            ConfigurationLoader.this.callback.onCompletion(provId, retrievedSuccess);
        }

        @Override
        public void sendInputRequired(ConfigurationLoader configLoader, UserInputs userInputs)
        {
            ConfigurationLoader.this.callback.onInputRequired(configLoader, userInputs);
        }

        @Override
        public void sendInputError(ConfigurationLoader configLoader, ProviderIdentifier provId, UserInputs userInputs,
                ConfigurationProviderError error)
        {
            ConfigurationLoader.this.callback.onError(configLoader, provId, userInputs, error);

        }
    }

    /**
     * Everything is posted to the callback's handler, so callback methods run on the thread that
     * created the callback, not on the loader thread.
     */
    private class RealCallbackInvocation implements CallbackInvocation
    {
        @Override
        public void sendCompletion(ProviderIdentifier provId, boolean retrievedSuccess)
        {
            // Set the success/failure and current provider data as the STATE in the message.
            Message msg = ConfigurationLoader.this.callback.handler.obtainMessage(
                    ConfigurationLoaderCallback.MESSAGE_COMPLETION);

            msg.obj = provId;
            // Boolean packed as 1 or 0; the receiver treats only 1 as success.
            msg.arg1 = retrievedSuccess ? 1 : 0;

            logger.debug("Sending completion callback message.");
            ConfigurationLoader.this.callback.handler.sendMessage(msg);

            // The operation is complete, end the thread.
            ConfigurationLoader.this.quitSafely();
            logger.debug("Ending LoadConfiguration thread.");
        }

        @Override
        public void sendInputRequired(ConfigurationLoader configLoader, UserInputs userInputs)
        {
            // Continue processing once the user provides any needed data. Stop handling events
            // until that new information is supplied, don't stop the callback thread!
            Message msg = ConfigurationLoader.this.callback.handler.obtainMessage(
                    ConfigurationLoaderCallback.MESSAGE_INPUT_REQUIRED);

            msg.obj = new ConfigurationLoaderCallback.InputRequiredData(configLoader, userInputs);

            logger.debug("Sending input required callback message.");
            ConfigurationLoader.this.callback.handler.sendMessage(msg);
        }

        @Override
        public void sendInputError(ConfigurationLoader configLoader, ProviderIdentifier provId, UserInputs userInputs,
                ConfigurationProviderError error)
        {
            // Send an error back to the caller to inform them of the state.
            Message msg = ConfigurationLoader.this.callback.handler.obtainMessage(
                    ConfigurationLoaderCallback.MESSAGE_INPUT_ERROR);

            msg.obj = new ConfigurationLoaderCallback.InputErrorData(configLoader, provId, userInputs, error);

            logger.debug("Sending input error callback message.");
            ConfigurationLoader.this.callback.handler.sendMessage(msg);
        }
    }
}
