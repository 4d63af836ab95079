package com.sap.cloud.mobile.onboarding.utility;

/**
 * The base type of the handlers that an application hands in to the onboarding activities.
 * <p>
 * The application names its handler class in the activity's settings ({@link Settings#KEY_ACTION_HANDLER}) or in
 * the {@code action_handler} meta-data of the activity in its {@code AndroidManifest.xml}; the activity creates it
 * through {@link ActionHandlerHelper}. Each screen's handler interface extends this one with the actions that screen
 * triggers, and the screen runs those actions in {@link ActionHandlerTask}s off the UI thread.
 */
public interface ActionHandler {
}
