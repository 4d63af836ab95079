/*
 * Keeps credentials in a HashMap that lasts only as long as this object, keyed by origin and
 * realm. Every method is synchronized on the instance, so threads can share one store.
 */
package com.sap.cloud.mobile.foundation.authentication;

import java.util.HashMap;

public class BasicAuthInMemoryStore implements BasicAuthCredentialStore {

    private HashMap<String, String[]> storedCredentials = new HashMap<String, String[]>();

    @Override
    public synchronized void storeCredential(String origin, String realm, String[] credentials) {
        storedCredentials.put(makeKey(origin, realm), credentials);
    }

    @Override
    public synchronized String[] getCredential(String origin, String realm) {
        return storedCredentials.get(makeKey(origin, realm));
    }

    @Override
    public synchronized void deleteCredential(String origin, String realm) {
        storedCredentials.remove(makeKey(origin, realm));
    }

    @Override
    public synchronized void deleteAllCredentials() {
        storedCredentials.clear();
    }

    private String makeKey(String origin, String realm) {
        return origin + "::" + realm;
    }
}
