package com.sap.cloud.mobile.foundation.authentication;

/**
 * Store for {@link OAuth2Token}, intended for use with
 * {@link OAuth2Processor}.
 */
public interface OAuth2TokenStore {

    /**
     * Stores a token.
     * @param token token to store
     * @param accessUrl the access URL of the token to store
     */
    void storeToken(OAuth2Token token, String accessUrl);

    /**
     * Retrieves a token.
     * @param accessUrl the access URL of the token to retrieve
     * @return found token or null
     */
    OAuth2Token getToken(String accessUrl);

    /**
     * Deletes a token.
     * @param accessUrl delete token with this URL
     */
    void deleteToken(String accessUrl);
}
