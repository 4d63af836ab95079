package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>One Time Password (OTP) flow configuration parameters to be used with SMP backend
 * applications and services that implement the OTP protocol.</p>
 * <p>The parameters include the notification header name and value that is used to trigger
 * the OTP flow and the authorization and finish URLs to use when processing the flow.</p>
 * <p>Use of this class by an application is optional and is only required if not using the
 * discovery API in conjunction with an {@link OtpProcessor}.</p>
 */
public class OtpConfiguration {
    private static Logger sLogger = LoggerFactory.getLogger(OtpConfiguration.class);

    /**
     * Get the name of the OTP challenge notification header that indicates that an OTP flow must be run in
     * an OTP preemptive flow.
     *
     * @return the name of the OTP challenge notification header that indicates that an OTP flow must be run in
     * an OTP preemptive flow.
     */
    public String getChallengeHeaderName() {
        return challengeHeaderName;
    }

    /**
     * Get the value of the OTP challenge notification header that indicates that an OTP flow must be run in
     * an OTP preemptive flow.
     *
     * @return the value of the OTP challenge notification header that indicates that an OTP flow must be run in
     * an OTP preemptive flow.
     */
    public String getChallengeHeaderValue() {
        return challengeHeaderValue;
    }

    /**
     * Get the URL to use for finishing the OTP authentication flow that was preemptively requested prior to
     * a client operation. Its purpose is to allow for avoiding the flow ending with a page that requires the
     * user to take a further action. For example the server may be able to return a page confirming that
     * authentication succeeded and that the user can now close the page (for example, via a back button or gesture).
     *
     * @return the URL to use for finishing the OTP authentication flow that was preemptively requested prior to
     * a client operation.
     */
    public String getFinishEndpointUrl() {
        return finishEndpointUrl;
    }

    /**
     * Get the URL to use for running the OTP authentication flow when a client operation has been automatically
     * blocked and prompted for an OTP authentication flow, or when the client has preemptively requested an OTP
     * authentication flow.
     *
     * @return the URL to use for running the OTP authentication flow when a client operation has been automatically
     * blocked and prompted for an OTP authentication flow, or when the client has preemptively requested an OTP
     * authentication flow.
     */
    public String getAuthorizationEndpointUrl() {
        return authorizationEndpointUrl;
    }

    private final String challengeHeaderName;
    private final String challengeHeaderValue;
    private final String finishEndpointUrl;
    private final String authorizationEndpointUrl;

    private OtpConfiguration( String challengeHeaderName, String challengeHeaderValue, String finishEndpointUrl, String authorizationEndpointUrl ) {
        this.challengeHeaderName = challengeHeaderName;
        this.challengeHeaderValue = challengeHeaderValue;
        this.finishEndpointUrl = finishEndpointUrl;
        this.authorizationEndpointUrl = authorizationEndpointUrl;
    }

    /**
     * A builder providing staged construction of {@link OtpConfiguration}. The builder must be
     * "ready for build" before {@link #build()} is called, which requires the authorization and
     * finish URLs to be set.
     */
    public static class Builder {
        /**
         * Defaults describe the server's challenge header; a response must carry exactly this name
         * and value for the interceptor to start a flow.
         */
        private String builderChallengeHeaderName = "x-smp-authentication";
        private String builderChallengeHeaderValue = "otp-challenge";
        private String builderFinishEndpointUrl = "";
        private String builderAuthorizationEndpointUrl = "";

        /**
         * Appended as an already-encoded path, so the slash is kept and not escaped.
         */
        private static final String OTP_AUTH_PATH = "mobileservices/OTPForm";

        /**
         * Creates an instance of the {@link OtpConfiguration.Builder} with defaults set for the OTP challenge header
         * name and value.
         * The authorization and finish URLs are set from {@link SettingsProvider}'s {@link SettingsProvider#getBackendUrl()} value
         * if available.
         */
        public Builder() {
            // For backward compatibility, SettingProvider.getBackendUrl() may not be set for code before 2.2 release.
            try {
              // Thrown IllegalStateException, when no settings are available, leaves both URLs
              // empty, so build() fails unless they are set explicitly.
              Uri.Builder uribuilder = Uri.parse(SettingsProvider.get().getBackendUrl().toString()).buildUpon();
              builderAuthorizationEndpointUrl = uribuilder.appendEncodedPath(OTP_AUTH_PATH).build().toString();
              builderFinishEndpointUrl = uribuilder.appendQueryParameter("finished", "true").build().toString();
            } catch (IllegalStateException e) {
              sLogger.debug("For backward compatibility, SettingsProvider is not set for code before 2.2 release: ", e);
            }
        }

        /**
         * Creates an instance of the {@link OtpConfiguration.Builder} with defaults set for the OTP challenge header
         * name and value, and destination and finish URLs set from the
         * specified supplier {@link SettingsParameters#getBackendUrl()} application
         * backend URL.
         * @param parameters the {@link SettingsParameters} to use by the builder.
         */
        public Builder(SettingsParameters parameters) {
            // Unlike the no-argument constructor, this has no fallback; the parameters must supply
            // a backend URL.
            Uri.Builder uribuilder = Uri.parse(parameters.getBackendUrl().toString()).buildUpon();
            builderAuthorizationEndpointUrl = uribuilder.appendEncodedPath(OTP_AUTH_PATH).build().toString();
            builderFinishEndpointUrl = uribuilder.appendQueryParameter("finished", "true").build().toString();
        }

        /**
         * Set the name of the OTP challenge notification header that indicates that an OTP flow
         * must be run in an OTP challenge response to a service request.
         *
         * @return a Builder with the specified value assigned
         */
        public Builder challengeHeaderName(String headerName) {
            this.builderChallengeHeaderName = headerName;
            return this;
        }

        /**
         * Set the value of the OTP challenge notification header that indicates that an OTP flow must be run in
         * an OTP challenge response to a service request.
         *
         * @return a Builder with the specified value assigned
         */
        public Builder challengeHeaderValue(String headerValue) {
            this.builderChallengeHeaderValue = headerValue;
            return this;
        }

        /**
         * Set the URL to use for finishing the OTP authentication flow that was preemptively requested prior to
         * a client operation. Its purpose is to allow for avoiding the flow ending with a page that requires the
         * user to take a further action. For example the server may be able to return a page confirming that
         * authentication succeeded and that the user can now close the page (for example, via a back button or gesture).
         *
         * @return a Builder with the specified value assigned
         */
        public Builder finishEndpointUrl(String url) {
            this.builderFinishEndpointUrl = url;
            return this;
        }

        /**
         * Set the URL to use for running the OTP authentication flow when a client operation has been automatically
         * blocked and prompted for an OTP authentication flow, or when the client has preemptively requested an OTP
         * authentication flow.
         *
         * @return a Builder with the specified value assigned
         */
        public Builder authorizationEndpointUrl(String url) {
            this.builderAuthorizationEndpointUrl = url;
            return this;
        }

        /**
         * Creates an instance of the {@link OtpConfiguration}.
         *
         * @return An instance of {@link OtpConfiguration}
         * @throws IllegalStateException if the builder is not "ready for build" i.e. not all required properties have
         *         been assigned and build cannot succeed
         */
        public OtpConfiguration build() {
            // Check for all required parameters and throw an IllegalStateException if any are not set
            if ( builderAuthorizationEndpointUrl == null || builderAuthorizationEndpointUrl.isEmpty() ) {
                throw new IllegalStateException( "Required parameter authorizationEndpointUrl not set before build() was invoked." );
            }
            if ( builderFinishEndpointUrl == null || builderFinishEndpointUrl.isEmpty() ) {
                throw new IllegalStateException( "Required parameter finishEndpointUrl not set before build() was invoked." );
            }
            return new OtpConfiguration( builderChallengeHeaderName, builderChallengeHeaderValue, builderFinishEndpointUrl, builderAuthorizationEndpointUrl );
        }
    }
}
