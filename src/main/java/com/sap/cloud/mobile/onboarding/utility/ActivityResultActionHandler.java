package com.sap.cloud.mobile.onboarding.utility;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * An {@link ActionHandler} that starts activities from its actions and receives their results.
 */
public interface ActivityResultActionHandler extends ActionHandler {

    /**
     * Receives the result of an activity started by one of the handler's actions.
     *
     * @param fragment    the fragment running the task whose action started the activity
     * @param requestCode the request code the activity was started with
     * @param resultCode  the result code the activity returned
     * @param data        the data the activity returned
     * @return true if the task is to be treated as cancelled
     */
    boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);
}
