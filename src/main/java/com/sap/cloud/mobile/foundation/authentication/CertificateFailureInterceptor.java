package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retries a request once if it failed with an IOException
 * after a certificate had already been selected and recorded with the SslClientAuth instance
 * for the request's host and port.
 */
public class CertificateFailureInterceptor implements Interceptor {
    private static Logger sLogger = LoggerFactory.getLogger(CertificateFailureInterceptor.class);
    private SslClientAuth sslClientAuth;

    /**
     * @param sslClientAuth an instance of the class that handles certificates
     */
    public CertificateFailureInterceptor(SslClientAuth sslClientAuth) {
        this.sslClientAuth = sslClientAuth;
    }

    /**
     * Sends the request to the server. If that fails with an IOException and a session certificate
     * is present for the request's host, the request is sent once more.
     *
     * @param chain the chain holding the request that is to be sent
     * @return the response of the first attempt, or of the retry
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            // Retrying by calling proceed again works only when this is registered as an
            // application interceptor. OkHttp rejects network interceptors that call proceed more
            // than once.
            return chain.proceed(request);
        } catch (IOException e) {
            // IOException might be thrown for a variety of reasons.
            // Recording cert before that happens is one factor to consider, but it's not foolproof.
            if (isSessionCertificatePresent(request)) {
                sLogger.debug("Retry request after handshake error");
                // There is only one retry. An IOException from this call is not caught and reaches
                // the caller.
                return chain.proceed(request);  // Retry.
            } else {
                throw e;
            }
        }
    }

    private boolean isSessionCertificatePresent(Request request) {
        HttpUrl httpUrl = request.url();
        // HttpUrl.port() returns the scheme's default port when the URL gives none, so the lookup
        // key matches requests with and without an explicit default port.
        return sslClientAuth.getSessionPrivateKey(httpUrl.host(), httpUrl.port()) != null;
    }
}
