package com.sap.cloud.mobile.foundation.authentication;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 *  Callback within a CertificateRequest to be called in two ways.
 *  ignore() if no certificate is provided OR
 *  proceed(privateKey, certificateChain) after the certificate has been acquired.
 */
interface CertificateRequestCallback {
    /**
     * Receives the selected private key together with its certificate chain for the pending
     * request.
     */
    void proceed(PrivateKey key, X509Certificate[] chain);
    void ignore();
}
