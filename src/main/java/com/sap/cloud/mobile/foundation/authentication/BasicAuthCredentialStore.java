package com.sap.cloud.mobile.foundation.authentication;

/**
 * Keyed by origin plus realm; implementations decide how long credentials live.
 */
public interface BasicAuthCredentialStore {

    /**
     * Store the username/password for the specified origin/realm.  Each origin-realm pair has a
     * single entry.  If there was already an entry for the origin/realm in the store, it will
     * be replaced.
     *
     * @param origin the web origin
     * @param realm the realm
     * @param credential the credential to store can be empty/null to store blank credentials.
     */
    void storeCredential(String origin, String realm, String[] credential);

    /**
     * Get the credential stored for the specified origin/realm.
     *
     * @param origin the web origin
     * @param realm the realm
     * @return the credential. If there is no credential stored, null will be returned.
     */
    String[] getCredential(String origin, String realm);


    /**
     * Delete the stored credential for the origin/realm.
     * @param origin the web origin
     * @param realm the realm
     */
    void deleteCredential(String origin, String realm);

    /**
     * Delete all stored credentials.
     */
    void deleteAllCredentials();
}
