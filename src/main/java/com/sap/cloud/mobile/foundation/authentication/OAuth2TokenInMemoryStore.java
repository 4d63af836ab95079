package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

import java.util.HashMap;

/**
 * In-memory store for {@link OAuth2Token}, intended for use with
 * {@link OAuth2Processor}.
 */
public class OAuth2TokenInMemoryStore implements OAuth2TokenStore {

    @Override
    public void storeToken(OAuth2Token token, String url) {
        // Tokens are keyed by host only, so URLs with different paths or ports on the same host
        // share one token. A URL without a host keys under null, which HashMap allows.
        tokenMap.put(key(url), token);
    }

    @Override
    public OAuth2Token getToken(String url) {
        return tokenMap.get(key(url));
    }

    @Override
    public void deleteToken(String url) {
        tokenMap.remove(key(url));
    }

    /**
     * The map of tokens keyed by host.
     */
    HashMap<String, OAuth2Token> tokenMap = new HashMap<>();

    /**
     * Returns a key for the provided URL.
     *
     * @param url to generate key for
     * @return the host of the URL.
     */
    private String key(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }
}
