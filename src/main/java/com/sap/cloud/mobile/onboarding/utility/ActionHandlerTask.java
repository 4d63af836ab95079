package com.sap.cloud.mobile.onboarding.utility;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * A unit of work that calls an {@link ActionHandler} for a screen. {@link ActionHandlerTaskFragment} runs
 * {@link #execute()} in its background thread and then {@link #after()} on the UI thread.
 */
public interface ActionHandlerTask {

    /**
     * Does the task's work in the background thread, usually by calling the action handler.
     *
     * @throws InterruptedException if the task is interrupted while it runs
     */
    void execute() throws InterruptedException;

    /**
     * Called on the UI thread once {@link #execute()} has finished, to hand the outcome back to the screen.
     */
    void after();

    /**
     * Marks the task as cancelled (or not); {@link #after()} passes this state on to the screen.
     *
     * @param flag true if the task was cancelled
     */
    void setCancelled(boolean flag);

    /**
     * Receives the result of an activity that the task (its action handler) started.
     *
     * @param fragment    the fragment running the task
     * @param requestCode the request code the activity was started with
     * @param resultCode  the result code the activity returned
     * @param data        the data the activity returned
     */
    void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

    /**
     * @return the fragment that runs this task
     */
    Fragment getFragment();
}
