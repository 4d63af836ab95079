package com.sap.cloud.mobile.foundation.networking;

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates;
import com.sap.cloud.mobile.foundation.mobileservices.SDKEvent;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * This class is an OKHTTP interceptor that intercepts the response to a network call. It checks the
 * response code and the response headers to see whether there are specific conditions and takes
 * action in each case.
 *
 * If this indicates that there is an SSL connection issue, it triggers SessionStart event before
 * rethrowing the exception for the caller.
 *
 * If this indicates that SAML or OTP is required, it triggers a SessionStart event and allows
 * the response to be returned to the caller.
 *
 * If the response is successful, it triggers a SessionCreated event.
 *
 * If the response has a 401 or 403 status code, it triggers a SessionStart event.
 */
public class SessionCreatedCheckInterceptor implements Interceptor
{
    private static final String samlChallengeHeaderName = "com.sap.cloud.security.login";
    private static final String samlChallengeHeaderValue = "login-request";
    private static final String otpChallengeHeaderName = "x-smp-authentication";
    private static final String otpChallengeHeaderValue = "otp-challenge";
    private static final Object sync = new Object();

    /**
     * Implementation Interceptor interface.
     *
     * Intercepts the response, including any headers, so here we can check the values and if needed
     * take appropriate actions.
     *
     * @param chain The short-circuit to allow us to continue processing the intercept.
     * @return The response.
     * @throws IOException
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Response response;
        try
        {
            response = chain.proceed(chain.request());
        }
        catch (SSLHandshakeException e)
        {
            // WARNING - Cannot access String message from e here, as the underlying stack may or may
            // not contain the information. Instead, cover all bases by generating the session start.
            triggerSessionStartedEvent();
            // The event fires for every handshake failure, and the same exception is rethrown to
            // the caller.
            throw e;
        }

        int statusCode = response.code();

        // The lock serializes event firing across concurrent calls, so each response's events are
        // emitted as one step.
        synchronized (sync) {
            // The challenge headers are checked first, so a 2xx response that carries a SAML or
            // OTP challenge starts a session instead of reporting one created.
            if (isSamlChallenge(response) || isOTPChallenge(response)) {
                //the backend asks for SAML or OTP authentication, so trigger the SDKEvent and return the response to allow further processing
                triggerSessionStartedEvent();
            } else if (response.isSuccessful()) {
                //if no SAML given and we got a success then SessionCreated event can be triggered
                triggerSessionCreatedEvent();
            } else if (isChallengeCode(statusCode)) {
                //SAML or OTP not specified, but we have a challenge code, so trigger the SDKEvent and return the response to allow further processing
                triggerSessionStartedEvent();
            }
        }
        return response;
    }

    private void triggerSessionStartedEvent() {
        ApplicationStates.fireEvent(SDKEvent.SessionStart.INSTANCE);
    }

    private void triggerSessionCreatedEvent() {
        ApplicationStates.fireEvent(SDKEvent.SessionCreated.INSTANCE);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isSamlChallenge(Response response) {
        // The value match is exact and case-sensitive.
        return response.header(samlChallengeHeaderName) != null &&
                response.header(samlChallengeHeaderName).equals(samlChallengeHeaderValue);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isOTPChallenge(Response response) {
        return response.header(otpChallengeHeaderName) != null &&
                response.header(otpChallengeHeaderName).equals(otpChallengeHeaderValue);
    }

    private boolean isChallengeCode(int statusCode) {
        return (statusCode == 401 || statusCode == 403);
    }
}
