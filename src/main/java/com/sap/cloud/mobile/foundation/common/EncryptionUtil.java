package com.sap.cloud.mobile.foundation.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * This class helps to remove a passcode-derived encryption key from main memory as soon as possible
 * by storing the components used to generate the key and regenerating the key only as needed.
 */
public class EncryptionUtil {
    /**
     * Always an application context, so a static reference does not keep an Activity alive. It
     * stays null until initialize() runs, and getInstance() fails while it is null.
     */
    private static Context appContext;
    /**
     * One helper per alias, created on first use. HashMap is not thread-safe; every access goes
     * through a static synchronized method holding the class lock.
     */
    private static final HashMap<String, EncryptionHelper> helperMap = new HashMap<>();

    /**
     * Private Constructor.
     */
    private EncryptionUtil() {
    }

    /**
     * Stores the application context used to create the per-alias helpers.
     * @param context application context
     */
    public static synchronized void initialize(@NonNull Context context) {
        // Calling this again replaces the context for helpers created later; helpers already in
        // the map keep the context they were built with.
        appContext = context.getApplicationContext();
    }

    /**
     * Generate a new or return an existing encryption key for the given alias.
     * This method is meant for "No Passcode" (i.e. non-passcode) encryption.
     *
     * @param alias Alias identifying the encryption key.
     * @return a new or existing key
     * @throws EncryptionError encryption failure
     */
    public static synchronized byte[] getEncryptionKey(@NonNull String alias) throws EncryptionError {
        return getInstance(alias).getEncryptionKey();
    }

    /**
     * Generate a new or return an existing encryption key for the given alias.
     * This method is meant for "Passcode Only" encryption with no biometric support.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode Passcode string used to encrypt/decrypt. The caller should destroy this parameter after
     *                        use, if the caller allocated the memory.
     * @return a new or existing key
     * @throws EncryptionError encryption failure
     */
    public static synchronized byte[] getEncryptionKey(@NonNull String alias, char[] offlinePasscode)
            throws EncryptionError {
        return getInstance(alias).getEncryptionKey(offlinePasscode, true);
    }

    /**
     * Generate a new or return an existing encryption key for the given alias.
     * This method is meant for "Passcode Biometric" encryption when the cipher has been initialized.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode Passcode string used to encrypt/decrypt. The caller should destroy this parameter after
     *                        use, if the caller allocated the memory.
     * @param cipher Initialized cipher from app.
     * @return a new or existing key
     * @throws EncryptionError encryption failure
     */
    public static synchronized byte[] getEncryptionKey(@NonNull String alias, char[] offlinePasscode, Cipher cipher)
            throws EncryptionError {
        return getInstance(alias).getEncryptionKey(offlinePasscode, cipher);
    }

    /**
     * Generate a new or return an existing encryption key for the given alias.
     * This method is meant for "Biometric Only" encryption, and is called after biometric authentication.
     *
     * @param alias Alias identifying the encryption key.
     * @param cipher Initialized cipher from app.
     * @return a new or existing key
     * @throws EncryptionError encryption failure
     */
    public static synchronized byte[] getEncryptionKey(@NonNull String alias, @NonNull Cipher cipher)
            throws EncryptionError {
        return getInstance(alias).getEncryptionKey(cipher);
    }

    /**
     * Change the offline passcode used for authentication.
     *
     * @param alias Alias identifying the encryption key.
     * @param oldOfflinePasscode old passcode string, to match existing key.
     *                           The caller should destroy this parameter after use, if the caller allocated the memory.
     * @param newOfflinePasscode new passcode string, to create new key.
     *                           The caller should destroy this parameter after use, if the caller allocated the memory.
     * @throws EncryptionError encryption failure
     */
    public static synchronized void changePasscode(@NonNull String alias, char[] oldOfflinePasscode,
                                                   char[] newOfflinePasscode) throws EncryptionError {
        getInstance(alias).changePasscode(oldOfflinePasscode, newOfflinePasscode);
    }

    /**
     * Enables the offline passcode used for authentication for the given alias.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode User's passcode string, to create new key.
     *                        The caller should destroy this parameter after use, if the caller allocated the memory.
     * @throws EncryptionError encryption failure
     */
    public static synchronized void enablePasscode(@NonNull String alias, char[] offlinePasscode)
            throws EncryptionError {
        getInstance(alias).enablePasscode(offlinePasscode, true);
    }

    /**
     * Enables the offline encryption used for passcode and biometric authentication for the given alias.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode User's passcode string, to create new key.
     *                        The caller should destroy this parameter after use, if the caller allocated the memory.
     * @param cipher Initialized cipher from app.
     * @throws EncryptionError encryption failure
     */
    public static synchronized void enableBiometric(@NonNull String alias, char[] offlinePasscode, @NonNull Cipher cipher)
            throws EncryptionError {
        getInstance(alias).enableBiometric(offlinePasscode, cipher);
    }

    /**
     * Disables passcode protection for the given alias.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode old passcode string, to match existing key.
     *                        The caller should destroy this parameter after use, if the caller allocated the memory.
     * @throws EncryptionError encryption failure
     */
    public static synchronized void disablePasscode(@NonNull String alias, char[] offlinePasscode)
            throws EncryptionError {
        getInstance(alias).disablePasscode(offlinePasscode);
    }

    /**
     * Disables passcode protection for the given alias.
     *
     * @param alias Alias identifying the encryption key.
     * @param cipher old encryption cipher from app
     * @throws EncryptionError encryption failure
     */
    public static synchronized void disablePasscode(@NonNull String alias, @NonNull Cipher cipher)
            throws EncryptionError {
        getInstance(alias).disablePasscode(cipher);
    }

    /**
     * Disables biometric re-authentication for the given alias.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode passcode string
     *                        The caller should destroy this parameter after use, if the caller allocated the memory.
     * @throws EncryptionError encryption failure
     */
    public static synchronized void disableBiometric(@NonNull String alias, char[] offlinePasscode)
            throws EncryptionError {
        getInstance(alias).disableBiometric(offlinePasscode);
    }

    /**
     * Define a new PBKDF2 iteration count for the given alias.
     *
     * @param alias Alias identifying the encryption key.
     * @param offlinePasscode passcode string to authenticate
     *                        The caller should destroy this parameter after use, if the caller allocated the memory.
     * @param iterationCount iterationCount PBKDF2 iteration count
     * @throws EncryptionError encryption failure
     */
    public static synchronized void changeIterationCount(@NonNull String alias, char[] offlinePasscode,
                                                         int iterationCount) throws EncryptionError {
        getInstance(alias).changeIterationCount(offlinePasscode, iterationCount);
    }

    /**
     * Delete the encryption data for the given alias and forget its helper.
     *
     * @param alias Alias identifying the encryption key.
     * @throws EncryptionError encryption failure
     */
    public static synchronized void delete(@NonNull String alias) throws EncryptionError {
        // The helper's delete runs first; if it throws, the helper stays in the map. Removing it
        // afterwards means the next call for this alias builds a fresh helper. An alias with no
        // helper gets one created here just to be deleted.
        getInstance(alias).delete();
        helperMap.remove(alias);
    }

    /**
     * Return the cipher used for biometric authentication
     *
     * @param alias Alias identifying the encryption key.
     * @return Cipher
     */
    public static synchronized Cipher getCipher(@NonNull String alias) throws EncryptionError {
        return getInstance(alias).getCipher();
    }

    /**
     * Determine whether the current configuration supports "NO_PASSCODE", "PASSCODE" or "PASSCODE+BIOMETRIC"
     *
     * INIT No encryption enabled
     * NO_PASSCODE Encryption enabled, without passcode.
     * PASSCODE_ONLY Encryption enabled, with key protected by passcode.
     * PASSCODE_BIOMETRIC Biometric authentication enabled (and passcode enabled).
     *
     * @param alias Alias identifying the encryption key.
     * @return EncryptionState enum
     */
    public static synchronized EncryptionState getState(@NonNull String alias) {
        if (alias.isEmpty()) {
            throw new IllegalArgumentException("Empty alias.");
        }
        // Querying an unknown alias creates and keeps a helper for it as a side effect.
        return getInstance(alias).getCurrentState();
    }

    /**
     * Return safe instance or create one if it does not exist
     * @param alias alias
     * @return EncryptionHelper
     */
    private static synchronized EncryptionHelper getInstance(@NonNull String alias) {
        // A null alias fails here with NullPointerException rather than IllegalArgumentException.
        if (alias.isEmpty()) {
            throw new IllegalArgumentException("Empty alias.");
        }
        // Checked before the map lookup, so after resetContext() even aliases with existing
        // helpers fail until initialize() is called again.
        if (appContext == null) {
            throw new IllegalStateException("Null context, call EncryptionUtil.initialize(Context).");
        }
        // A created helper stays in the map until delete(alias); there is no other eviction.
        if (!aliasExists(alias)) {
            helperMap.put(alias, new EncryptionHelper(appContext, alias));
        }
        return helperMap.get(alias);
    }

    private static synchronized boolean aliasExists(@NonNull String alias) {
        return helperMap.containsKey(alias);
    }

    // DO NOT PROVIDE PUBLIC FUNCTIONALITY
    // Following methods are "unsafe" package-private methods needed for unit tests to access EncryptionHelper instance

    /**
     * DO NOT CALL - NOT CLEAN
     *
     * Create an instance of EncryptionUtil for testing only.
     */
    @VisibleForTesting
    static void newEncryptionUtil() {
        new EncryptionUtil();
    }

    /**
     * DO NOT CALL - NOT CLEAN
     *
     * Set the context to null.
     */
    @VisibleForTesting
    static void resetContext() {
        // Existing helpers stay in the map; only new lookups are blocked.
        appContext = null;
    }

    /**
     * DO NOT CALL - NOT CLEAN
     *
     * Delete the entry in the keystore for the given alias.
     */
    @VisibleForTesting
    static void deleteKeyStoreEntry(String alias) throws EncryptionError {
        // Not synchronized itself; the class lock is taken inside getInstance().
        getInstance(alias).deleteKeyStoreEntry();
    }

    /**
     * DO NOT CALL - NOT CLEAN
     *
     * Return the passcode iteration count
     */
    @VisibleForTesting
    static int getIterationCount(String alias) {
        return getInstance(alias).getIterationCount();
    }
}
