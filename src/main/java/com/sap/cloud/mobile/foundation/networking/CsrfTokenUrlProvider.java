package com.sap.cloud.mobile.foundation.networking;

/**
 * The CsrfTokenUrlProvider interface provides application-specific logic for
 * mapping request URLs to CSRF token URLs used by the {@link CsrfTokenInterceptor}.
 */
interface CsrfTokenUrlProvider {
    /**
     * Get the token URL for the given request URL.
     * @param url Request URL
     * @return Token URL for the given request URL
     */
    String getTokenUrl(String url);
}
