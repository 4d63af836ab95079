/*
 * Keeps OAuth2 tokens in a SecureKeyValueStore as one serialized map under a single key, with each
 * entry keyed by the host of the given URL. Every operation reads the whole map, changes it and
 * writes it back, and the synchronized methods keep these read-modify-write cycles on one instance
 * from interleaving.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;

import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Persistent store for {@link OAuth2Token}, intended for use with
 * {@link OAuth2Processor}.
 */
public class OAuth2TokenPersistentStore implements OAuth2TokenStore {

    @Override
    public synchronized void storeToken(OAuth2Token token, String url) {
        @SuppressWarnings("unchecked")
        Map<String, OAuth2Token> tokenMap = (Map<String, OAuth2Token>) secureStore.getSerializable(CRED_KEY);
        // The first store creates the map when none has been saved yet.
        if (tokenMap == null)
            tokenMap = new HashMap<>();
        tokenMap.put(makeKey(url), token);
        secureStore.put(CRED_KEY, tokenMap);
    }

    @Override
    public synchronized OAuth2Token getToken(String url) {
        @SuppressWarnings("unchecked")
        Map<String, OAuth2Token> tokenMap = (Map<String, OAuth2Token>) secureStore.getSerializable(CRED_KEY);
        if (tokenMap != null) {
            return tokenMap.get(makeKey(url));
        }
        return null;
    }

    @Override
    public synchronized void deleteToken(String url) {
        @SuppressWarnings("unchecked")
        Map<String, OAuth2Token> tokenMap = (Map<String, OAuth2Token>) secureStore.getSerializable(CRED_KEY);
        if (tokenMap != null) {
            tokenMap.remove(makeKey(url));
        }
        secureStore.put(CRED_KEY, tokenMap);
    }

    private SecureKeyValueStore secureStore;
    private static final String CRED_KEY = "oauth2_credentials";

    public OAuth2TokenPersistentStore(SecureKeyValueStore store) {
        this.secureStore = store;
    }

    private String makeKey(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }
}
