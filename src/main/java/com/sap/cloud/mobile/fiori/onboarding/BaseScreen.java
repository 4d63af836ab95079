/*
 * Screens configured from a settings type, with an optional no-op teardown hook.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import com.sap.cloud.mobile.fiori.onboarding.ext.ScreenSettings;

public interface BaseScreen<T extends ScreenSettings> {
    void initialize(T settings);

    default void onScreenDestroy() {
    }
}
