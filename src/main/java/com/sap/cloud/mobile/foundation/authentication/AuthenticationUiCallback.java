/*
 * Reports whether the app currently permits showing authentication prompts to users.
 */
package com.sap.cloud.mobile.foundation.authentication;

public interface AuthenticationUiCallback {

    boolean allowShowingUiToAuthenticate();
}
