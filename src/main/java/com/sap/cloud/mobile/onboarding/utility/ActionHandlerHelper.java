package com.sap.cloud.mobile.onboarding.utility;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A static utility helper class for initializing UI action handlers such as {@link ClickActionHandler}.
 */
public final class ActionHandlerHelper {
    private ActionHandlerHelper() {
        throw new UnsupportedOperationException("No instantiation");
    }

    /**
     * Attempts to load an instance of an action handler schema by searching for and reading the specified metadata key
     * from the {@code AndroidManifest.xml} of the containing application.
     *
     * @param activity the UI activity to which the action handler is being configured
     * @param metaDataKey the name of metadata key, as read from the {@code AndroidManifest.xml} whose value contains
     *                    the fully qualified class name of the action handler
     * @param handlerType the type of handler being configured, such as {@link ClickActionHandler}
     * @param <T> the type of the action handler being initialized
     * @return an instance of the handler type, whose class name is resolved via the {@code metaDataKey}
     * @throws IllegalArgumentException if the metadata key is not found, or if there are errors in the read value, such
     *                                  that a valid handler class could not be successfully initialized
     */
    @SuppressWarnings("unchecked")
    public static <T> T initializeActionHandler(@NonNull Activity activity, @NonNull String metaDataKey, @NonNull Class<T> handlerType) {
        final Bundle bundle;
        try {
            PackageManager pm = activity.getPackageManager();
            // GET_META_DATA is required; without it info.metaData is always null.
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            bundle = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(
              "Unexpected error when attempting to get info for activity: " + activity.getClass(), e);
        }
        // An activity with no meta-data elements at all yields a null bundle rather than an empty
        // one.
        if (bundle == null) {
            throw new IllegalArgumentException(
              "Unexpected error when attempting to get info bundle for activity: " + activity.getClass());
        }
        String className = bundle.getString(metaDataKey);
        if (className == null) {
            // Above, a non-null bundle is guaranteed. But the bundle could have no app entries for the metaDataKey name
            throw new IllegalArgumentException(
              String.format("The activity '%s' is not configured with the expected action handler. Make sure that the " +
                "metadata element is configured in the 'AndroidManifest.xml' as follows:\n" +
                "\t<meta-data\n" +
                "\t  android:name=\"%s\"\n" +
                "\t  android:value=\"com.example.MyActionHandler\" />\n" +
                "...where 'MyActionHandler' is a subtype of '%s'.", activity.getClass(), metaDataKey, handlerType)
            );
        }
        // The suffix names the activity so each error message says where the class name came from.
        return initializeActionHandler(handlerType, className,
            String.format("configured for activity '%s' in the 'AndroidManifest.xml'", activity.getClass()));
    }

    /**
     * Initializes and returns an instance of the configured action handler specified by a given class name.
     * <p>
     * This convenience method effectively delegates to:
     * <pre>
     *     {@code
     *     ActionHandlerHelper.initializeActionHandler(handlerType, className, "")
     *     }
     * </pre>
     * <p>
     * For more detail, see
     * {@link ActionHandlerHelper#initializeActionHandler(Class, String, String)}.
     *
     * @param handlerType the type of handler being initialized, such as {@link ClickActionHandler}
     * @param className the name of the handler to initialize and return
     * @param <T> the type of the action handler being initialized
     * @return an instance of the action handler whose class is specified by {@code className}; {@code null} is returned
     *         if the given class name is {@code null}
     */
    @SuppressWarnings("unchecked")
    public static <T> T initializeActionHandler(@NonNull Class<T> handlerType, @Nullable String className) {
        // An empty suffix leaves the error messages with a doubled space where the source would
        // go.
        return initializeActionHandler(handlerType, className, "");
    }

    /**
     * Private implementation of getting an action handler instance for a named class.
     */
    @SuppressWarnings("unchecked")
    private static <T> T initializeActionHandler(@NonNull Class<T> handlerType, @Nullable String className, @NonNull String messageSuffix) {
        // A null name means no handler is configured, which callers get as null rather than an
        // error.
        if (className == null) {
            return null;
        }
        // Attempt to load the class corresponding to className
        final Class handlerClass;
        try {
            // Loads and initializes the class, so a failing static initializer surfaces here as an
            // Error rather than an IllegalArgumentException.
            handlerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(
              String.format("The action handler class '%s' %s couldn't be loaded.", className, messageSuffix), e
            );
        }
        // Ensure that the class extends the class of type T
        if (!handlerType.isAssignableFrom(handlerClass)) {
            throw new IllegalArgumentException(
              String.format("The action handler class '%s' %s does not %s '%s'.",
                className, messageSuffix, handlerType.isInterface() ? "implement" : "extend", handlerType)
            );
        }
        // Attempt to get the expected default, no-arg constructor on the handler type
        final Constructor constructor;
        try {
            // getConstructor only finds public constructors, so a private or package-private
            // no-arg constructor is rejected here.
            constructor = handlerClass.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(
              String.format("The action handler class '%s' %s does not have a default, public, no-arg constructor, " +
                "as would otherwise be required.", className, messageSuffix), e);
        }
        // Attempt to make an instance of the handler type
        try {
            // InvocationTargetException wraps whatever the handler's own constructor threw.
            return (T) constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException(
              String.format("Error occurred when trying to instantiate the action handler class '%s' %s.", className, messageSuffix), e);
        }
    }
}
