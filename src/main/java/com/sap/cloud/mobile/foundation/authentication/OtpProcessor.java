package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

/**
 * OtpProcessor is an interface that supports running an OTP authentication flow, which is commonly required to be
 * handled by an application that is communicating with an SCP backend via HTTP.
 * <p>
 * The entry point is the {@link #authenticate()} method.
 * see {@link OtpWebViewProcessor} for an interactive implementation.
 */
public interface OtpProcessor {

    /**
     * Performs the OTP authentication flow on request.
     *
     * @throws IOException if the flow failed or was cancelled due to an exception.
     */
    void authenticate() throws IOException;

    /**
     * The {@link OtpInterceptor} that is currently executing an authentication may need to cancel it and inform
     * the concrete implementation of that {@link OtpProcessor} so that it may take required actions.
     */
    void cancelAuthentication();
}
