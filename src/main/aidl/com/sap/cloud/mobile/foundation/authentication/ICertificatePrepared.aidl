package com.sap.cloud.mobile.foundation.authentication;

/**
 * Reports the result of the certificate selection in ChooseCertificateActivity.
 */
interface ICertificatePrepared {
    /**
     * The certificate with this alias was imported and can be used.
     */
    void onCertificateSelected(String alias);

    /**
     * The selection failed; errResId names the string resource describing why.
     */
    void onCertificateSelectedFailed(int errResId);
}
