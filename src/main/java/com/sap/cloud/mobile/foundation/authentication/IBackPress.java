package com.sap.cloud.mobile.foundation.authentication;

/**
 * general interface for calling onBackPressed
 */
public interface IBackPress {
    /**
     * This method is used when you want to trigger the action of  {@link android.app.Activity#onBackPressed()} method.
     */
    void onBackPress();
}
