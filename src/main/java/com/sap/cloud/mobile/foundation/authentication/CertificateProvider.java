package com.sap.cloud.mobile.foundation.authentication;

/**
 * Provides authentication assets (X509 certs and the respective private keys) for the V2 Advanced flow.
 */
public interface CertificateProvider {
    /**
     * Called when a client certificate is requested.
     * The CertificateRequest provides the key types, principals and host information.
     * Once the information is obtained, proceed or ignore is called.
     * Proceed takes as an argument information needed for mTLS. Ignore does not provide that information and should be used
     * if the implementation doesn't provide a client certificate in response to the current request.
     *
     * @param request Request
     */
    void onCertificateRequest(CertificateRequest request);


    /**
     * Clear stored certificates from storage.
     */
    void clear();


    /**
     * Clear stored certificate for the given host.
     * @param hostName - host name
     * @param id - identifier of the stored certificate
     */
    void clear(String hostName, int id);
}
