package com.sap.cloud.mobile.foundation.securestore;

/**
 * Implementations receive the store itself, so they can run schema statements on it during
 * creation or upgrade.
 */
public interface CreateDatabaseCallback {
    /**
     * Called once when a {@link SecureDatabaseStore} was created.
     *
     * @param connection The associated {@link SecureDatabaseStore}
     */
    void onCreate(SecureDatabaseStore connection);

    /**
     * Called every time when an existing database file is opened and a {@link #onCreate(SecureDatabaseStore)} was not called before.
     *
     * @param connection The associated {@link SecureDatabaseStore}
     * @param oldVesion  Version of existing database
     * @param newVersion Version of database to be created
     */
    void onUpgrade(SecureDatabaseStore connection, int oldVesion, int newVersion);
}
