/*
 * Base for tasks that hold a required fragment, an action handler supplied after construction and
 * a cancellation flag. Activity results go to the handler, whose boolean reply becomes the
 * cancelled state, so setActionHandler must run before any result arrives.
 */
package com.sap.cloud.mobile.onboarding.utility;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * An abstract base task implementation to simplify {@link ActionHandlerTask} custom implementations.
 */
public abstract class AbstractActionHandlerTask implements ActionHandlerTask {
    protected ActionHandler actionHandler;
    protected boolean cancelled = false;
    protected boolean waitForUI = false;
    protected Fragment fragment;

    public AbstractActionHandlerTask(Fragment fragment) {
        // Rejects null at construction, so getFragment never returns null unless a subclass
        // reassigns the field.
        Objects.requireNonNull(fragment, "Invalid null fragment for ActionHandlerTask");
        this.fragment = fragment;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void setCancelled(boolean flag) {
        cancelled = flag;
    }

    @Override
    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // The handler must be an ActivityResultActionHandler; another type throws
        // ClassCastException and null throws NullPointerException.
        boolean flag = ((ActivityResultActionHandler) actionHandler).onActivityResult(fragment, requestCode, resultCode, data);
        setCancelled(flag);
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }
}
