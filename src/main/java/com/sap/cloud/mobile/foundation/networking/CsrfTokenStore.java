package com.sap.cloud.mobile.foundation.networking;

/**
 * The CsrfTokenStore interface allows an application to provide its own store for
 * CSRF tokens used by the {@link CsrfTokenInterceptor}.
 */
interface CsrfTokenStore {
    /**
     * Set the token for the given URL key.
     * @param token CSRF Token
     * @param key URL key whose token is to be stored
     */
    void setToken(String token, String key);

    /**
     * Get the token for the given URL key.
     * @param key URL key whose token is to be retrieved
     * @return The token for the given URL key
     */
    String getToken(String key);

    /**
     * Delete the token for the given URL key.
     * @param key URL key whose token is to be deleted
     */
    void deleteToken(String key);
}
