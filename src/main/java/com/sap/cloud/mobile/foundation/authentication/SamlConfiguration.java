package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;
import android.webkit.URLUtil;

import com.sap.cloud.mobile.foundation.common.SettingsParameters;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The information needed to process a SAML challenge.
 */
public class SamlConfiguration {

    /**
     * Immutable after build(); all values come from the Builder.
     */
    private final static Logger sLogger = LoggerFactory.getLogger(SamlConfiguration.class);
    private final String challengeHeaderName;
    private final String challengeHeaderValue;
    private final String authUrl;
    private final String finishUrl;

    private SamlConfiguration(String challengeHeaderName, String challengeHeaderValue, String authUrl,
            String finishUrl) {
        this.challengeHeaderName = challengeHeaderName;
        this.challengeHeaderValue = challengeHeaderValue;
        this.authUrl = authUrl;
        this.finishUrl = finishUrl;
    }

    public String getChallengeHeaderName() {
        return challengeHeaderName;
    }

    public String getChallengeHeaderValue() {
        return challengeHeaderValue;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    /**
     * The Builder is used to configure a new SamlConfiguration instance.
     */
    public static class Builder {
        private final static String SAML_AUTH_PATH = "SAMLAuthLauncher";
        private final static String SAML_FINISHED_PARAM = "finishEndpointParam";
        /**
         * The value only makes the finish URL differ from the auth URL; it is never read.
         */
        private final static String SAML_FINISHED_PARAM_VALUE = "someUnusedValue";

        /**
         * This constructor is for backward compatibility: if no SettingsParameters, uses SettingsProvider.
         */
        public Builder() {
            // Leaves both URLs null when SettingsProvider is not initialised, so build() then
            // fails unless authUrl() was called.
            try {
                Uri.Builder uriBuilder = Uri.parse(SettingsProvider.get().getBackendUrl())
                        .buildUpon()
                        .appendPath(SAML_AUTH_PATH);
                builderAuthUrl = uriBuilder.build().toString();
                Uri finishUri = uriBuilder
                        .appendQueryParameter(SAML_FINISHED_PARAM, SAML_FINISHED_PARAM_VALUE)
                        .build();
                builderFinishUrl = finishUri.toString();
            } catch (IllegalStateException e) {
                // For backward compatibility, SettingsProvider is not set for code before 2.2 release.
                sLogger.debug("For backward compatibility, SettingsProvider is not set for code before 2.2 release: ",
                        e);
            }
        }

        private String builderChallengeHeaderName = "com.sap.cloud.security.login";
        private String builderChallengeHeaderValue = "login-request";
        private String builderAuthUrl = null;
        private String builderFinishUrl = null;

        /**
         * Creates a builder initialized with the backend URL and typical SAML settings.
         *
         * @param params Settings parameters containing the backend URL.
         */
        public Builder(SettingsParameters params) {
            Uri.Builder uriBuilder =  Uri.parse(params.getBackendUrl())
                    .buildUpon()
                    .appendPath(SAML_AUTH_PATH);
            builderAuthUrl = uriBuilder.build().toString();
            Uri finishUri = uriBuilder
                    .appendQueryParameter(SAML_FINISHED_PARAM, SAML_FINISHED_PARAM_VALUE)
                    .build();
            builderFinishUrl = finishUri.toString();
        }

        /**
         * Specifies the name of the WWW-Authenticate header used to identify SAML challenges
         *
         * @param challengeHeaderName Header name, e.g. "com.sap.cloud.security.login"
         * @return Builder
         */
        public Builder challengeHeaderName(String challengeHeaderName) {
            this.builderChallengeHeaderName = challengeHeaderName;
            return this;
        }

        /**
         * Specifies the value of the WWW-Authenticate header used to identify SAML challenges
         *
         * @param challengeHeaderValue Header value, e.g. "login-request"
         * @return Builder
         */
        public Builder challengeHeaderValue(String challengeHeaderValue) {
            this.builderChallengeHeaderValue = challengeHeaderValue;
            return this;
        }

        /**
         * Specifies the URL to launch in a WebView to solve a SAML challenge
         *
         * @param authUrl Authentication URL
         * @return Builder
         */
        public Builder authUrl(String authUrl) {
            this.builderAuthUrl = authUrl;
            return this;
        }

        /**
         * Specifies the URL captured in a WebView to indicate successful completion of SAML authentication
         *
         * @param finishUrl Authentication success URL
         * @return Builder
         */
        public Builder finishUrl(String finishUrl) {
            this.builderFinishUrl = finishUrl;
            return this;
        }

        /**
         * Constructs the {@link SamlConfiguration} instance specified by this {@link Builder}.
         *
         * @throws IllegalArgumentException If any of the URLs are invalid.
         * @throws NullPointerException If the {@code authUrl} is {@code null}.
         * @return SamlConfiguration instance.
         */
        public SamlConfiguration build() {
            // finishUrl may be left null; only authUrl is required.
            Objects.requireNonNull(builderAuthUrl, "AuthUrl was not set on SamlConfiguration.Builder before build() was called.");
            String finishUrl = builderFinishUrl;
            // A finish URL is derived only when none was set, so setting authUrl() alone gives a
            // matching finish URL.
            if (finishUrl == null) {
                finishUrl = Uri.parse(builderAuthUrl)
                        .buildUpon()
                        .appendQueryParameter(SAML_FINISHED_PARAM, SAML_FINISHED_PARAM_VALUE)
                        .build()
                        .toString();
            }
            // Both URLs must use http or https; other schemes are rejected here rather than when
            // the WebView opens.
            if (!URLUtil.isNetworkUrl(builderAuthUrl)) {
                throw new IllegalArgumentException("Invalid auth URL.");
            }
            if (!URLUtil.isNetworkUrl(finishUrl)) {
                throw new IllegalArgumentException("Invalid finish URL.");
            }
            return new SamlConfiguration(builderChallengeHeaderName, builderChallengeHeaderValue, builderAuthUrl, finishUrl);
        }
    }
}
