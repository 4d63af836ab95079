package com.sap.cloud.mobile.foundation.authentication;

import com.sap.cloud.mobile.foundation.model.AbstractOAuthClient;
import com.sap.cloud.mobile.foundation.model.OAuthConfig;
import com.sap.cloud.mobile.foundation.networking.HttpException;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OAuth2ClientCredentialGrantProcessor processes the client credential grant type authentication
 * flow. This class extends {@link OAuth2Processor} and makes the token request via HTTP POST.
 */
public class OAuth2ClientCredentialGrantProcessor extends OAuth2Processor {
    private static final String TOKEN_REQUEST_CLIENT_CREDENTIALS_TYPE = "client_credentials";
    private static final String TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED = "grant_type=%s";

    /**
     * Instantiates a new OAuth2ClientCredentialGrantProcessor with an {@link OAuth2Configuration}.
     *
     * @param configuration a valid {@link OAuth2Configuration}
     * @deprecated Use {@link #OAuth2ClientCredentialGrantProcessor(OAuthConfig)}
     */
    @Deprecated
    public OAuth2ClientCredentialGrantProcessor(OAuth2Configuration configuration) {
        super(configuration);
    }

    /**
     * Instantiates a new OAuth2ClientCredentialGrantProcessor with an {@link OAuth2Configuration}
     * and {@link OkHttpClient}.
     *
     * @param configuration a valid {@link OAuth2Configuration}
     * @param client a valid {@link OkHttpClient}
     * @deprecated Use {@link #OAuth2ClientCredentialGrantProcessor(OAuthConfig, AbstractOAuthClient, OkHttpClient)}
     */
    @Deprecated
    public OAuth2ClientCredentialGrantProcessor(OAuth2Configuration configuration, OkHttpClient client) {
        super(configuration, client);
    }

    /**
     * Instantiates a new OAuth2ClientCredentialGrantProcessor with an {@link OAuthConfig}.
     *
     * @param config a valid {@link OAuthConfig}
     */
    public OAuth2ClientCredentialGrantProcessor(OAuthConfig config) {
        super(config);
    }

    /**
     * Instantiates a new OAuth2ClientCredentialGrantProcessor given a {@link OAuthConfig}
     * and predefined {@link AbstractOAuthClient}, and {@link OkHttpClient}.
     *
     * @param config a valid {@link OAuthConfig}
     * @param oAuthClient a valid {@link AbstractOAuthClient}
     * @param client a valid {@link OkHttpClient}
     */
    public OAuth2ClientCredentialGrantProcessor(OAuthConfig config, AbstractOAuthClient oAuthClient, OkHttpClient client) {
        super(config, oAuthClient, client);
    }

    /**
     * For a {@link #OAuth2ClientCredentialGrantProcessor} this cancel does nothing as it is not an
     * interactive login.
     */
    @Override
    public void cancelAuthentication() {
       // nothing to do, this flow is not interactive
    }

    /**
     * Perform the authentication and return the token synchronously.
     *
     * @return an {@link OAuth2Token}
     * @throws IOException if the token request fails
     */
    @Override
    public OAuth2Token authenticate() throws IOException {
        // Blocks on network I/O, so this must run on a worker thread; the check rejects callers on
        // the main thread before any request is built.
        ThreadSafety.checkWorker();
        MediaType encodedType = MediaType.parse("application/x-www-form-urlencoded");
        // The body is the fixed form string "grant_type=client_credentials"; no scope or other
        // parameters are sent.
        RequestBody tokenRequestBody = RequestBody.create(encodedType, String.format(TOKEN_REQUEST_HTTP_BODY_PARAMETERIZED, TOKEN_REQUEST_CLIENT_CREDENTIALS_TYPE));
        // Client ID and secret travel only in the HTTP Basic Authorization header, never in the
        // form body.
        okhttp3.Request request = new okhttp3.Request.Builder().url(oAuthConfig.getTokenEndpoint())
                .post(tokenRequestBody)
                .header("Authorization", Credentials.basic(oAuthClient.getClientID(), getSecret()))
                .tag(Tag.class, new OAuth2Processor.Tag())
                .build();

        // Try-with-resources closes the response on every path, including the error throw, so the
        // connection is released.
        try (Response httpResponse = getOKHttpClient().newCall(request).execute()) {
            if (!httpResponse.isSuccessful()) {
                if (logger.isErrorEnabled()) {
                    // Reading the error body here consumes it; it is only read when error logging
                    // is enabled, and the HttpException below gets the same response object.
                    logger.error("Token request failed with HTTP code {} and body: {}", httpResponse.code(), httpResponse.body().string());
                }
                // A non-2xx status surfaces as an IOException wrapping HttpException, so callers
                // handle it like any other transport failure.
                throw new IOException(new HttpException(httpResponse));
            }
            // The token is parsed from the stream before the try block closes the response, so the
            // parse must stay inside the block.
            InputStream tokenResponse = httpResponse.body().byteStream();
            return new OAuth2Token.Builder(tokenResponse).build();
        }
    }

}
