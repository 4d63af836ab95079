package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

/**
 * Processor for SAML logon
 *
 * This interface defines the contract between the client and the processor that handles
 * the SAML authentication challenge.
 *
 * Classes implementing this interface must synchronously display the SAML authentication flow when
 * {@link #authenticate()} is called, returning when the flow is finished or throwing an IOException if the process was
 * cancelled, e.g. by the user pressing the back button.
 */
public interface SamlProcessor {

    /**
     * Synchronously performs the authentication flow.
     * @throws IOException on error or IO cancelation.
     */
    void authenticate() throws IOException;

    /**
     * Cancels the authentication flow.
     */
    void cancelAuthentication();
}
