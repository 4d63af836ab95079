package com.sap.cloud.mobile.onboarding.utility;

import android.content.Intent;

/**
 * A UI activity's (and handler's) configurable settings that can be marshalled to/from {@code Intent} input parameters.
 */
public abstract class Settings {

    /**
     * The extra key name used on the extra data of an {@code Intent} to include the name of the {@link ActionHandler}
     * class which receives event feedback from the UI activity.
     * <p>
     * The value of the extra data mapped to this key should be the fully qualified class name (i.e.
     * {@link Class#getName()}) of the {@link ActionHandler} class to be instantiated when activities receive this
     * extra.
     */
    public static final String KEY_ACTION_HANDLER = "action_handler";

    /** Name of the action handler whose instance will receive and process user inputs of an activity. */
    private String actionHandler;

    /**
     * A constructor to parse a configuration settings from an Intent.
     *
     * @param intent from which the configuration settings are to be retrieved
     */
    protected Settings(Intent intent) {
        // When the extra is absent, actionHandler stays null, so a later saveToIntent writes
        // nothing for it.
        if (intent.hasExtra(KEY_ACTION_HANDLER)) {
            actionHandler = intent.getStringExtra(KEY_ACTION_HANDLER);
        }
    }

    /**
     * A default constructor for initializing default setting values.
     */
    protected Settings() { }

    /**
     * Write all settings' details into the given intent.
     * @param intent to be used to carry settings from one activity to another.
     */
    public void saveToIntent(Intent intent) {
        // A null handler name is not written, so the receiving Settings sees the key as absent
        // rather than mapped to null.
        if (actionHandler != null) {
            intent.putExtra(KEY_ACTION_HANDLER, actionHandler);
        }
    }

    /**
     * Retrieve the name of the custom action handler class which allows custom actions to be implemented.
     * @return the name of the custom action handler class.
     */
    public String getActionHandler() {
        return actionHandler;
    }

    /**
     * Set the custom action handler to the given class.
     * @param handler the name of the custom action handler class to use.
     */
    public void setActionHandler(String handler) {
        // Accepts null, which clears the handler so saveToIntent omits it.
        actionHandler = handler;
    }
}
