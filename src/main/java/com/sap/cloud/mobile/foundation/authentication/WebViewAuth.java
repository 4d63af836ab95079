package com.sap.cloud.mobile.foundation.authentication;

/**
 * Holds the certificate provider that is used during authentication.
 */
class WebViewAuth {

    /**
     * Static, process-wide, and read on every client-certificate request. It may be null.
     */
    private static CertificateProvider sCertificateProvider;

    private WebViewAuth() {
        // Private constructor for utility class
    }

    /**
     * Return the certificate provider that is used when authenticating
     *
     * @return A certificate provider, may return null
     */
    public static CertificateProvider getCertificateProvider() {
        return sCertificateProvider;
    }

    /**
     * Sets the certificate provider that is used when authenticating
     *
     * @param sCertificateProvider A certificate provider
     */
    public static void setCertificateProvider(CertificateProvider sCertificateProvider) {
        WebViewAuth.sCertificateProvider = sCertificateProvider;
    }

}
