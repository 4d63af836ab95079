/*
 * Persists credentials as a single serializable map stored under one key of a SecureKeyValueStore,
 * keyed by origin and realm. Each write reads the whole map, changes one entry and writes the
 * whole map back. The synchronized methods keep these read-modify-write cycles from interleaving
 * within one instance. Because the map lives under a single key, deleting that key erases every
 * credential.
 */
package com.sap.cloud.mobile.foundation.authentication;

import com.sap.cloud.mobile.foundation.securestore.SecureKeyValueStore;

import java.util.HashMap;
import java.util.Map;

public class BasicAuthPersistentStore implements BasicAuthCredentialStore {

    private static final String CRED_KEY = "basicauth_credentials";

    private SecureKeyValueStore secureStore;

    public BasicAuthPersistentStore(SecureKeyValueStore secureStore) {
        this.secureStore = secureStore;
    }

    @Override
    public synchronized void storeCredential(String origin, String realm, String[] credentials) {
        // The first store finds no saved map, so a new one is started.
        Map<String,String[]> value = (Map<String,String[]>) secureStore.getSerializable(CRED_KEY);
        if (value == null) {
            value = new HashMap<String,String[]>();
        }

        value.put(makeKey(origin, realm), credentials);

        // The entire map is written back, so the last writer's copy replaces what was saved.
        secureStore.put(CRED_KEY, value);
    }

    @Override
    public synchronized String[] getCredential(String origin, String realm) {
        Map<String,String[]> value = (Map<String,String[]>) secureStore.getSerializable(CRED_KEY);
        // Returns null both when nothing has been saved yet and when this origin and realm have no
        // entry.
        return value != null ? value.get(makeKey(origin, realm)) : null;
    }

    @Override
    public synchronized void deleteCredential(String origin, String realm) {
        Map<String,String[]> value = (Map<String,String[]>) secureStore.getSerializable(CRED_KEY);

        if (value != null) {
            value.remove(makeKey(origin, realm));
        }

        secureStore.put(CRED_KEY, value);
    }

    @Override
    public synchronized void deleteAllCredentials() {
        // Removing the single key drops every origin and realm entry at once.
        secureStore.remove(CRED_KEY);
    }

    private String makeKey(String origin, String realm) {
        return origin + "::" + realm;
    }
}
