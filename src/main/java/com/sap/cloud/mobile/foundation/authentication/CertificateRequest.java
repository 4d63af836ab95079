package com.sap.cloud.mobile.foundation.authentication;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Request that waits for a certificate to be selected.
 * Once the selection is made, the method proceed should be called with the selected certificate and the private key.
 * If no certificate is to be provided, ignore is called.
 */
public class CertificateRequest {
    private final CertificateRequestCallback callback;
    private final String[] keyTypes;
    private final Principal[] principals;
    private final String host;
    private final int port;

    /**
     * The arrays are cloned, so later changes by the creator do not show through the getters. A
     * null array stays null.
     */
    CertificateRequest(CertificateRequestCallback callback, String[] keyTypes, Principal[] principals, String host, int port) {
        this.callback = callback;
        this.keyTypes = keyTypes != null ? keyTypes.clone() : null;
        this.principals = principals != null ? principals.clone() : null;
        this.host = host;
        this.port = port;
    }

    /**
     * Each call returns a fresh copy, so callers cannot alter the stored key types.
     */
    public String[] getKeyTypes() {
        return keyTypes != null ? keyTypes.clone() : null;
    }

    public Principal[] getPrincipals() {
        return principals != null ? principals.clone() : null;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Passes the selection straight to the callback. The class contract expects either this or
     * ignore to be called for the request.
     */
    public void proceed(PrivateKey privateKey, X509Certificate[] certificateChain) {
        callback.proceed(privateKey, certificateChain);
    }

    public void ignore() {
        callback.ignore();
    }
}
