/*
 * Keeps one random 32-byte encryption key in a per-alias SharedPreferences file and wraps it in
 * one of three ways: with an AES key held in the Android key store, with an AES-GCM key derived
 * from a passcode by PBKDF2, or with a caller-supplied biometric cipher alongside a passcode copy.
 * Each wrapped value is an EncryptionData that stores its ciphertext and IV as Base64 strings
 * under two preference names. The current state is inferred from which of these entries exist, not
 * stored separately. The operations first reject states they do not support, then unwrap the key
 * under the old protection, write it under the new one and clear the old entries. Clearing an
 * entry also clears its sub-entries: salt and passcode check hang under the passcode key, which
 * hangs under the biometric key.
 */
package com.sap.cloud.mobile.foundation.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that keeps an encryption key in {@link SharedPreferences}, protected by a key in
 * the Android key store, by a passcode, or by a passcode together with a biometric cipher,
 * depending on the current {@link EncryptionState}.
 */
final class EncryptionHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionHelper.class);
    /**
     * Shared by every instance and loaded once in the static block; a failure there is only
     * logged, not thrown.
     */
    private static KeyStore keyStore;
    static final String TRANSFORMATION = "AES/GCM/NoPadding";
    static final String ALGORITHM = "AES";
    /**
     * 12-byte nonce used for every GCM cipher here: key-store keys, passcode-derived keys and the
     * biometric cipher.
     */
    static final int IV_LENGTH = 12;
    /**
     * GCM appends a 16-byte tag, so a 32-byte key is stored as 48 bytes; a wrong key or altered
     * bytes make doFinal throw a BadPaddingException subtype.
     */
    static final int GCM_AUTHENTICATION_TAG_LENGTH = 128;

    private static final String PBKDF2_HMAC_SHA1_ALGORITHM = "PBKDF2WithHmacSHA1";
    /**
     * Also the length generateRandom() uses for new encryption keys, which makes them 256 bits
     * long.
     */
    private static final int SALT_LENGTH_IN_BYTES = 32;
    private static final int KEY_LENGTH_IN_BYTES = 32;
    private static final int KEY_LENGTH_IN_BITS = KEY_LENGTH_IN_BYTES * 8;
    private static final String PADDING = "NoPadding";
    private static final String SHARED_PREFERENCES_SUFFIX = "_sharedPreference##";
    private final static String IV_PREFERENCE_SUFFIX = "_i_v";
    /**
     * Filled by the EncryptionData constructor for each entry built with a non-null state;
     * getCurrentState and delete reach the entries through it.
     */
    private EnumMap<EncryptionState, EncryptionData> stateMap =
            new EnumMap<>(EncryptionState.class);
    static final int MIN_ITERATION_COUNT = 1000;
    /**
     * 36 bytes: the 32-byte salt followed by the iteration count as a 4-byte big-endian int; this
     * length is how a stored salt shows it carries its own count.
     */
    private static final int SALT_WITH_ITERATION_LENGTH_IN_BYTES = SALT_LENGTH_IN_BYTES + 4;

    private String alias;

    /**
     * Preference holding the biometric cipher's IV, kept apart from the entry IVs because that
     * cipher is built outside any EncryptionData.
     */
    private String cipherIvPreference;
    private SharedPreferences sharedPreferences;
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String BLOCK_MODE = "GCM";
    private boolean hasStrongBox;

    /**
     * Has no ciphertext of its own; the salt bytes, with or without the trailing count, live in
     * its IV preference through saveIv and getIv.
     */
    private EncryptionData salt;
    /**
     * Holds the salt encrypted under the passcode-derived key; decrypting it back to the salt
     * proves the passcode.
     */
    private EncryptionData passcodeCheck;

    private EncryptionData autoEncryptionKey;
    private EncryptionData passcodeEncryptionKey;
    private EncryptionData biometricEncryptionKey;

    /**
     * Key-store alias of the authentication-bound key behind the biometric cipher, separate from
     * alias, whose key wraps the automatic key.
     */
    private String cipherAlias;

    static {
        // The Android key store provider takes a null load parameter; this runs once, when the
        // class is first used.
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
            LOGGER.error("Unexpected Exception in {}", " key store initialization", e);
        }
    }

    /**
     * Creates an instance of this class. Initialize the encrypted data preferences
     *
     * @param context the current Android context
     * @param alias   the key alias for the keyStore
     */
    EncryptionHelper(Context context, String alias) {
        // A null alias fails here with a NullPointerException before any preference file is
        // opened.
        if (alias.isEmpty()) {
            throw new IllegalArgumentException("Empty alias.");
        }
        this.alias = alias;
        this.cipherIvPreference = alias + "_ci_iv";
        String PREFERENCE_NAME = alias + SHARED_PREFERENCES_SUFFIX;
        // MODE_PRIVATE limits the file to this app; one file per alias keeps helpers with
        // different aliases apart.
        this.sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.salt = new EncryptionData(alias + "_s", null);
        this.passcodeCheck = new EncryptionData(alias + "p_chk", null);
        // No field keeps the INIT entry; it is reached only through stateMap, for example by
        // delete and getCurrentState.
        new EncryptionData(alias + "init_iv_verifier", EncryptionState.INIT);
        this.autoEncryptionKey = new EncryptionData(alias + "_auto_key",
                EncryptionState.NO_PASSCODE);
        // Salt and passcodeCheck are sub-entries, so clearing the passcode key removes them too.
        this.passcodeEncryptionKey = new EncryptionData(alias + "_pCode_key",
                EncryptionState.PASSCODE_ONLY, salt, passcodeCheck);
        // The passcode key is a sub-entry, so clearing biometric data cascades to the passcode
        // key, salt and check.
        this.biometricEncryptionKey = new EncryptionData(alias + "_b_m_pCode_key",
                EncryptionState.PASSCODE_BIOMETRIC, passcodeEncryptionKey);
        this.cipherAlias = alias + "_biometric";
        this.hasStrongBox = false;
        // StrongBox is requested later only when the device reports the feature, which exists from
        // API 28 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            hasStrongBox = context.getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
    }

    /**
     * Get the automatically generated secret. If not exists, generate it and encrypt it.
     *
     * @return the secret key
     * @throws EncryptionError the exception shows failure while decrypting data
     */
    byte[] getEncryptionKey() throws EncryptionError {
        reject(EncryptionState.PASSCODE_ONLY, EncryptionState.PASSCODE_BIOMETRIC);
        byte[] key;
        // The first call creates a random key and wraps it under a fresh key-store key, which
        // moves the state to NO_PASSCODE; later calls unwrap it with the stored IV.
        if (!autoEncryptionKey.exists()) {
            key = generateRandom();
            autoEncryptionKey.encrypt(key);
        } else {
            key = autoEncryptionKey.decrypt();
        }
        return key;
    }

    /**
     * Get the encryption key from the secured {@link SharedPreferences}
     *
     * @param passcode is the passcode password being used.
     * @param cipher    encryption or decryption cipher from the prompt
     * @return the encryption key from the secured {@link SharedPreferences}
     * @throws EncryptionError the exception shows failure while decrypting data
     */
    byte[] getEncryptionKey(char[] passcode, Cipher cipher) throws EncryptionError {
        reject(EncryptionState.NO_PASSCODE, EncryptionState.PASSCODE_ONLY);
        // With biometric data present the passcode is checked before the cipher is used, so both
        // factors are needed; otherwise biometric and passcode protection are set up together.
        if (biometricEncryptionKey.exists()) {
            verifyPasscode(passcode);
            return biometricEncryptionKey.decrypt(cipher);
        } else {
            return enableBiometric(passcode, cipher);
        }
    }

    /**
     * Get the encrypted data with biometric enabled.
     *
     * @param cipher biometric cipher
     * @return the decrypted data
     * @throws EncryptionError the exception shows failure while decrypting data
     */
    byte[] getEncryptionKey(Cipher cipher) throws EncryptionError {
        // The cipher must be in decrypt mode over the stored biometric IV, as getCipher() returns
        // in the biometric state, and already unlocked by user authentication.
        reject(EncryptionState.INIT,
                EncryptionState.NO_PASSCODE,
                EncryptionState.PASSCODE_ONLY);

        return biometricEncryptionKey.decrypt(cipher);
    }


    /**
     * Unwraps the key with the passcode, or sets up passcode protection when no passcode key
     * exists yet. With rejectState false the state checks here and in enablePasscode are skipped;
     * disablePasscode relies on that in the biometric state.
     */
    byte[] getEncryptionKey(char[] passcode, boolean rejectState) throws EncryptionError {
        reject(rejectState, EncryptionState.NO_PASSCODE);
        if (!passcodeEncryptionKey.exists()) {
            return enablePasscode(passcode, rejectState);
        } else {
            Key secretKey = verifyPasscode(passcode);
            return passcodeEncryptionKey.decrypt(secretKey);
        }
    }

    void changeIterationCount(char[] passcode, int iterationCount)
            throws EncryptionError {
        reject(EncryptionState.INIT, EncryptionState.NO_PASSCODE);
        // Counts below MIN_ITERATION_COUNT are refused before the passcode is even checked.
        if (!isValid(iterationCount)) {
            throw new IllegalArgumentException("Invalid iteration count, must >= " +
                    MIN_ITERATION_COUNT + ".");
        }
        Key secretKey = verifyPasscode(passcode);
        byte[] encryptionKey = this.passcodeEncryptionKey.decrypt(secretKey);
        // clear() also drops salt and check, so saveEncryptionKey finds no salt and writes a new
        // 36-byte salt recording the new count; the key was unwrapped just before, so it is not
        // lost.
        this.passcodeEncryptionKey.clear();
        saveEncryptionKey(passcode, true, iterationCount, encryptionKey);

    }

    /**
     * Store the encryption key (passcode encrypted) from the secured
     * {@link SharedPreferences}
     *
     * @param passcode  the user's passcode
     * @param rejectState the state check is skipped if it is {@code false}
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    byte[] enablePasscode(char[] passcode, boolean rejectState)
            throws EncryptionError {
        reject(rejectState, EncryptionState.PASSCODE_ONLY,
                EncryptionState.PASSCODE_BIOMETRIC);
        byte[] encryptionKey;
        // An existing automatic key is carried over so callers keep getting the same key;
        // otherwise a new random one is made.
        if (autoEncryptionKey.exists()) {
            encryptionKey = autoEncryptionKey.decrypt();
        } else {
            encryptionKey = generateRandom();
        }
        saveEncryptionKey(passcode, encryptionKey);
        // Cleared only after the passcode copy is written, so a failure in saveEncryptionKey
        // leaves the automatic key in place; removing it is what moves the state off NO_PASSCODE.
        autoEncryptionKey.clear();
        return encryptionKey;
    }

    /**
     * Store the encryption key (biometric and passcode encrypted) into the secured
     * {@link SharedPreferences}
     *
     * @param passcode is the entered passcode
     * @param cipher    is a biometric cipher for data encryption
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    byte[] enableBiometric(char[] passcode, Cipher cipher)
            throws EncryptionError {
        reject(EncryptionState.PASSCODE_BIOMETRIC);
        byte[] encryptionKey;
        // Key source in order: automatic key, passcode key after the passcode is verified, or a
        // new random key.
        if (autoEncryptionKey.exists()) {
            encryptionKey = autoEncryptionKey.decrypt();
        } else if (passcodeEncryptionKey.exists()) {
            Key secretKey = verifyPasscode(passcode);
            encryptionKey = passcodeEncryptionKey.decrypt(secretKey);
        } else {
            encryptionKey = generateRandom();
        }
        // The cipher must be in encrypt mode, as getCipher() returns outside the biometric state;
        // the passcode copy is written too, because later biometric reads through
        // getEncryptionKey(passcode, cipher) verify the passcode first.
        biometricEncryptionKey.encrypt(cipher, encryptionKey);
        saveEncryptionKey(passcode, encryptionKey);
        autoEncryptionKey.clear();
        return encryptionKey;
    }

    /**
     * Clear PasscodeData and store encryption key in NoPasscodeData
     *
     * @param passcode is the user's passcode
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    void disablePasscode(char[] passcode) throws EncryptionError {
        reject(EncryptionState.INIT, EncryptionState.NO_PASSCODE);
        // false skips the state checks, so this also works in the biometric state, where the
        // passcode key exists beside the biometric data.
        byte[] encryptionKey = getEncryptionKey(passcode,false);
        // Clearing the current state's entry cascades: passcode data takes salt and check with it,
        // biometric data also takes the passcode key.
        getEncryptionData(getCurrentState()).clear();
        // Writing the automatic key generates a new key-store key and IV, so the key becomes
        // readable without any passcode.
        autoEncryptionKey.encrypt(encryptionKey);
    }

    /**
     * Disable passcode by clearing PassscodeBiometricData, PasscodeData and store encryption
     * key in NoPasscodeData
     *
     * @param cipher is used to decrypt BiometricData
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    void disablePasscode(Cipher cipher) throws EncryptionError {
        reject(EncryptionState.INIT,
                EncryptionState.NO_PASSCODE,
                EncryptionState.PASSCODE_ONLY);
        // The key is read before anything is cleared; a cipher that is not authenticated or not in
        // decrypt mode fails here.
        byte[] encryptionKey = getEncryptionKey(cipher);
        // Also removes the passcode key, salt and check through the sub-entry chain, leaving only
        // the automatic key written next.
        this.biometricEncryptionKey.clear();
        autoEncryptionKey.encrypt(encryptionKey);
    }

    /**
     * Disable biometric by clearing BiometricData and storing encryption
     * key in state PasscodeData
     *
     * @param passcode is needed to decrypt PasscodeData
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    void disableBiometric(char[] passcode) throws EncryptionError {
        reject(EncryptionState.INIT,
                EncryptionState.NO_PASSCODE,
                EncryptionState.PASSCODE_ONLY);
        Key secretKey = verifyPasscode(passcode);
        byte[] encryptionKey = this.passcodeEncryptionKey.decrypt(secretKey);
        // Clearing biometric data also removes the passcode key, salt and check, so
        // saveEncryptionKey writes a new salt with the default count and rewraps the key under the
        // same passcode.
        this.biometricEncryptionKey.clear();
        saveEncryptionKey(passcode, encryptionKey);
    }

    /**
     * Change passcode. Decrypt passcode data. Then store new passcode encrypted data in
     * PasscodeData
     *
     * @param passcode is the current passcode
     * @param newPasscode is the changed passcode
     *
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    void changePasscode(char[] passcode, char[] newPasscode) throws EncryptionError {
        reject(EncryptionState.INIT, EncryptionState.NO_PASSCODE);
        Key secretKey = verifyPasscode(passcode);
        byte[] encryptionKey = this.passcodeEncryptionKey.decrypt(secretKey);
        // The stored salt and its count are reused; passcodeCheck and the passcode key get fresh
        // IVs under the new passcode, and biometric data is left untouched.
        saveEncryptionKey(newPasscode, encryptionKey);
    }

    /**
     * Generate the salt (if it does not exist). After generating secret key, store the encrypted
     * encryption key and store key
     *
     * @param passcode is the user's passcode
     * @throws EncryptionError the exception shows failure while generating encryption Key
     */
    private void saveEncryptionKey(char[] passcode, byte[] encryptionKey)
            throws EncryptionError {
        // The default count applies only to a new salt or a 32-byte salt without count; a 36-byte
        // salt keeps its stored count.
        saveEncryptionKey(passcode, false, getDefaultIterationCount(), encryptionKey);
    }

    /**
     * A stored salt is reused; a 36-byte salt supplies its own count unless customIterationCount
     * is true, a 32-byte salt uses the given count, and a missing salt is created with the given
     * count appended.
     */
    private void saveEncryptionKey(char[] passcode, boolean customIterationCount,
                                   int iterationCount, byte[] encryptionKey)
            throws EncryptionError {
        byte[] salt;
        int iterationCountToUse;
        if (this.salt.exists()) {
            byte[] saltWithOrWithoutIterationCount = this.salt.getIv();
            if (containsIterationCount(saltWithOrWithoutIterationCount)) {
                if (customIterationCount) {
                    iterationCountToUse = iterationCount;
                } else {
                    iterationCountToUse = decodeIterationCount
                            (saltWithOrWithoutIterationCount);
                }
                salt = Arrays.copyOfRange(saltWithOrWithoutIterationCount, 0,
                        SALT_LENGTH_IN_BYTES);
            } else {
                iterationCountToUse = iterationCount;
                salt = saltWithOrWithoutIterationCount;
            }

        } else {
            // Example: a count of 10000 is 0x00002710, so bytes 32 to 35 become 00 00 27 10; only
            // bytes 0 to 31 feed PBKDF2.
            byte[] saltWithIterationCount = generateRandom(
                    SALT_WITH_ITERATION_LENGTH_IN_BYTES);
            encodeIterationCount(saltWithIterationCount, iterationCount);
            iterationCountToUse = iterationCount;
            this.salt.saveIv(saltWithIterationCount);
            salt = Arrays.copyOfRange(saltWithIterationCount, 0, SALT_LENGTH_IN_BYTES);
        }
        Key secretKey = generateSecretKey(passcode, iterationCountToUse, salt);
        // The check value is the salt itself encrypted under the derived key; verifyPasscode
        // decrypts it and compares it with the salt.
        this.passcodeCheck.encrypt(secretKey, salt);
        // Each encrypt call generates and saves a fresh random IV for its entry before encrypting.
        this.passcodeEncryptionKey.encrypt(secretKey, encryptionKey);
    }


    /**
     * Overwrites the last four random bytes with the count, most significant byte first.
     */
    private void encodeIterationCount(byte[] saltWithIterationCount, int iterationCount) {
        int saltWithIterationCountLength = saltWithIterationCount.length;
        saltWithIterationCount[saltWithIterationCountLength - 4] = (byte)(iterationCount >> 24);
        saltWithIterationCount[saltWithIterationCountLength - 3] = (byte)(iterationCount >> 16);
        saltWithIterationCount[saltWithIterationCountLength - 2] = (byte)(iterationCount >> 8);
        saltWithIterationCount[saltWithIterationCountLength - 1] = (byte)iterationCount;
    }

    private int decodeIterationCount(byte[] saltWithIterationCount) {
        int saltWithIterationCountLength = saltWithIterationCount.length;
        // The top byte needs no 0xFF mask because its sign-extended bits are shifted out by << 24;
        // the lower three are masked so a negative byte cannot set higher bits. Example: 00 00 27
        // 10 gives 10000.
        int iterationCount =
                saltWithIterationCount[saltWithIterationCountLength - 4] << 24 |
                (saltWithIterationCount[saltWithIterationCountLength - 3] &0xFF) << 16 |
                (saltWithIterationCount[saltWithIterationCountLength - 2] &0xFF) << 8 |
                (saltWithIterationCount[saltWithIterationCountLength - 1] &0xFF);
        return iterationCount;
    }

    int getIterationCount() {
        // With no salt stored this is an empty array, so the default count is returned, as for a
        // 32-byte salt.
        byte[] saltWithOrWithoutIterationCount = this.salt.getIv();
        int iterationCount = getDefaultIterationCount();
        if (containsIterationCount(saltWithOrWithoutIterationCount)) {
            iterationCount = decodeIterationCount(saltWithOrWithoutIterationCount);
        }
        return iterationCount;
    }

    /**
     * Derive the secret key from the passcode and check it against the stored passcode check
     * data
     *
     * @param secret is the user's secret passcode
     * @return the secret key derived from the passcode
     * @throws EncryptionError the exception shows failure while decrypting passcode data or an
     *                         incorrect passcode
     */
    private Key verifyPasscode(char[] secret) throws EncryptionError {
        // With no salt stored this is an empty array, which PBEKeySpec rejects with an
        // IllegalArgumentException during key derivation.
        byte[] saltWithIterationCount = this.salt.getIv();
        int iterationCount = getDefaultIterationCount();
        byte[] salt;
        if (containsIterationCount(saltWithIterationCount)) {
            iterationCount = decodeIterationCount(saltWithIterationCount);
            salt =
                    Arrays.copyOfRange(saltWithIterationCount, 0, SALT_LENGTH_IN_BYTES);
        } else {
            salt = saltWithIterationCount;
        }
        Key secretKey = generateSecretKey(secret, iterationCount,  salt);
        // A wrong passcode normally fails here already, because the GCM tag does not verify; the
        // comparison below catches a value that decrypts but differs from the salt.
        byte[] checkResultBytes = passcodeCheck.decrypt(secretKey);
        if (!Arrays.equals(salt, checkResultBytes)) {
            throw new EncryptionError("Incorrect passcode.");
        }
        return secretKey;
    }

    private boolean containsIterationCount(byte[] saltWithOrWithoutIterationCount) {
        // Only the exact 36-byte length counts; any other length, including the empty array for a
        // missing salt, is treated as a salt without count.
        return saltWithOrWithoutIterationCount.length == (SALT_WITH_ITERATION_LENGTH_IN_BYTES);
    }

    /**
     * This method generates a SecretKey object based on the passed in parameters
     *
     * @param secret     the passcode
     * @param saltBytes   the salt for the key derivation.
     * @return The secret key
     * @throws EncryptionError exception from SecretKeyFactory.getInstance and generateSecret
     */
    private Key generateSecretKey(char[] secret, int iterationCount, byte[] saltBytes)
            throws EncryptionError {
        // PBKDF2 with HMAC-SHA1 stretches the passcode into a 256-bit key; a higher iteration
        // count makes each derivation, and so each passcode check, slower.
        PBEKeySpec keySpec = new PBEKeySpec(secret, saltBytes, iterationCount,
                KEY_LENGTH_IN_BITS);
        SecretKey secretKey;
        try {
            secretKey = SecretKeyFactory
                    .getInstance(PBKDF2_HMAC_SHA1_ALGORITHM).generateSecret(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new EncryptionError("Error generating secret key",e);
        }
        return secretKey;
    }

    /**
     * Generate random bytes of the default length
     *
     * @return random data
     */
    private static byte[] generateRandom() {
        return generateRandom(SALT_LENGTH_IN_BYTES);
    }

    private static byte[] generateRandom(int lengthInBytes) {
        // Zero or negative lengths are refused; the callers here pass 12, 32 or 36.
        if (lengthInBytes <= 0) {
            throw new IllegalArgumentException("generateRandom: invalid length.");
        }
        byte[] saltBytes = new byte[lengthInBytes];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(saltBytes);
        return saltBytes;
    }

    void delete() throws EncryptionError {
        // Clears each state's entry together with its sub-entries, then removes the key-store key
        // under alias.
        for (EncryptionState state : EncryptionState.values()) {
            getEncryptionData(state).clear();
        }
        deleteKeyStoreEntry();
    }

    void deleteKeyStoreEntry() throws EncryptionError {
        try {
            keyStore.deleteEntry(this.alias);
        } catch (KeyStoreException e) {
            throw new EncryptionError("Failed to delete Android Key Store entry."
                    + e.getLocalizedMessage(), e);
        }
    }


    /**
     * @return the current {@link EncryptionState}
     */
    EncryptionState getCurrentState() {
        // Each state whose entry exists overwrites the result, so when several exist the one
        // declared last in EncryptionState wins; INIT is returned when none exists.
        EncryptionState state = EncryptionState.INIT;
        for (EncryptionState candidateState : EncryptionState.values()) {
            if (getEncryptionData(candidateState).exists()) {
                state = candidateState;
            }
        }
        return state;
    }


    /**
     * Check if states should be rejected
     *
     * @param states list of rejected {@link EncryptionState}
     */
    private void reject(EncryptionState... states) {
        reject(true, states);
    }

    private void reject(boolean forceRejection, EncryptionState... states) {
        // false turns the check into a no-op with a debug log; otherwise the current state is
        // recomputed and an IllegalStateException names it if it is listed.
        if (!forceRejection) {
            LOGGER.debug("Skipping State check.");
            return;
        }
        List<EncryptionState> rejectedStates = Arrays.asList(states);
        EncryptionState currentState = getCurrentState();
        if (rejectedStates.contains(currentState)) {
            throw new IllegalStateException(currentState + " is not allowed");
        }
    }


    private void saveCipherIv(byte[] value) {
        savePreference(cipherIvPreference, value);
    }

    private byte[] getCipherIv() {
        return getPreference(cipherIvPreference);
    }


    private byte[] getCipherIv(boolean checkNull) {
        byte[] iv;
        // true means encrypt: a new 12-byte IV is generated and saved over the old one; false
        // reads the stored IV, or an empty array if none is stored.
        if (checkNull) {
            iv = generateRandom(IV_LENGTH);
            saveCipherIv(iv);
        } else {
            iv = getCipherIv();
        }
        return iv;
    }

    private byte[] getPreference(String preferenceName) {
        // A missing preference reads as an empty array, so length checks such as
        // containsIterationCount need no null check.
        if (!hasPreference(preferenceName)) {
            //to avoid NullPointerException
            return new byte[0];
        }
        String ivString = sharedPreferences.getString(preferenceName, null);
        return Base64.decode(ivString, Base64.DEFAULT);
    }

    private boolean hasPreference(String preferenceName) {
        return sharedPreferences.contains(preferenceName);
    }

    private void savePreference(String preferenceName, byte[] value) {
        String encodedString = Base64.encodeToString(value, Base64.DEFAULT);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process see the value immediately.
        sharedPreferences.edit().putString(preferenceName, encodedString).apply();
    }

    /**
     * Convenient class to contain relevant data for encryption
     */
    class EncryptionData {
        private String preference;
        /**
         * Entries cleared together with this one.
         */
        private EncryptionData[] subEncryptionData;
        /**
         * The two names whose presence makes this entry exist.
         */
        private List<String> preferenceList = new ArrayList<>();
        private String ivPreference;

        EncryptionData(String preference, EncryptionState state,
                       EncryptionData... encryptionData) {
            this.preference = preference;
            // The varargs array is cloned, so later changes to the caller's array cannot alter the
            // cascade.
            this.subEncryptionData = encryptionData.clone();
            this.ivPreference = preference + IV_PREFERENCE_SUFFIX;
            preferenceList.add(preference);
            preferenceList.add(ivPreference);
            // Runs inside the outer constructor; stateMap is already set because field
            // initializers run before the constructor body.
            if (state != null) {
                stateMap.put(state, this);
            }
        }

        byte[] getIv() {
            return getPreference(ivPreference);
        }

        private byte[] getIv(boolean checkNull) {
            byte[] iv;
            if (checkNull) {
                iv = generateRandom(IV_LENGTH);
                saveIv(iv);
            } else {
                iv = getIv();
            }
            return iv;
        }

        void saveIv(byte[] iv) {
            savePreference(ivPreference, iv);
        }


        private void encrypt(byte[] raw) throws EncryptionError {
            try {
                // getCipher(true) creates a new key-store key under alias and a new IV, replacing
                // both, so only the value written last under that alias stays decryptable.
                byte[] encrypted = getCipher(true).doFinal(raw);
                saveEncrypted(encrypted);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new EncryptionError("Failed to encrypt",e);
            }
        }

        private void encrypt(Key secretKey, byte[] raw) throws EncryptionError {
            try {
                byte[] encrypted = getCipher(secretKey, true).doFinal(raw);
                saveEncrypted(encrypted);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new EncryptionError("Failed to encrypt with a secret key.", e);
            }
        }

        private void encrypt(Cipher cipher, byte[] raw) throws EncryptionError {
            try {
                // Key and IV come from the caller's cipher; for biometric data getCipher() saved
                // that IV under cipherIvPreference, so this entry's own IV preference stays
                // unwritten.
                byte[] encrypted = cipher.doFinal(raw);
                saveEncrypted(encrypted);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new EncryptionError("Failed to encrypt with the provided cipher", e);
            }
        }

        private Cipher getCipher(boolean checkIv) throws EncryptionError {
            Cipher cipher = getCipherInstance();
            // Encrypt mode generates a new key-store key and IV; decrypt mode loads the existing
            // key and stored IV, and a missing key-store entry raises an EncryptionError.
            byte[] iv = getIv(checkIv);

            GCMParameterSpec spec = new GCMParameterSpec(GCM_AUTHENTICATION_TAG_LENGTH, iv);
            try {
                cipher.init(checkIv ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, getKeyStoreKey(false,
                        checkIv), spec);
            } catch (InvalidKeyException|InvalidAlgorithmParameterException e) {
                throw new EncryptionError("Failed to get AES cipher",e);
            }
            return cipher;
        }

        private Cipher getCipher(Key secretKey, boolean checkIv) throws EncryptionError {
            Cipher cipher = getCipherInstance();
            byte[] iv = getIv(checkIv);

            try {
                cipher.init(checkIv ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey,
                        new GCMParameterSpec(GCM_AUTHENTICATION_TAG_LENGTH, iv));
            } catch (InvalidKeyException|InvalidAlgorithmParameterException e) {
                throw new EncryptionError("Failed to get AES cipher with a secret key",e);
            }
            return cipher;
        }


        private byte[] decrypt() throws EncryptionError {
            try {
                return getCipher(false).doFinal(getEncrypted());
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new EncryptionError("Failed to decrypt",e);
            }
        }

        private byte[] decrypt(Key secretKey) throws EncryptionError {
            try {
                return getCipher(secretKey, false).doFinal(getEncrypted());
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new EncryptionError("Failed to decrypt with a secret key", e);
            }
        }

        private byte[] decrypt(Cipher cipher) throws EncryptionError{
            try {
                return cipher.doFinal(getEncrypted());
            } catch (IllegalBlockSizeException|BadPaddingException e) {
                throw new EncryptionError("Failed to decrypt with the provided cipher", e);
            } catch (IllegalStateException e) {
                throw new EncryptionError("Encryption cipher is used for decryption.", e);
            }
        }

        private byte[] getEncrypted() {
            return getPreference(this.preference);
        }

        private void saveEncrypted(byte[] value) {
            savePreference(this.preference, value);
        }

        boolean exists() {
            // True if either the ciphertext or the IV preference is present, so an entry holding
            // only an IV, like the salt, still counts.
            boolean exists = false;
            for (String preference : preferenceList) {
                if (sharedPreferences.contains(preference)) {
                    exists = true;
                }
            }
            return exists;
        }

        void clear() {
            // An absent entry returns early without visiting its sub-entries.
            if (!exists()) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (String preference : preferenceList) {
                editor.remove(preference);
            }
            // Both names go in one editor commit before the sub-entries are cleared.
            editor.apply();
            for (EncryptionData encryptionData : this.subEncryptionData) {
                encryptionData.clear();
            }

        }
    }

    /**
     * This method generates, or loads from the Android key store, the AES key that will be used
     * to encrypt and decrypt data.
     *
     */
    private Key getKeyStoreKey(boolean isBiometric, boolean isGenerate) throws EncryptionError {
        String keyAlias = isBiometric ? cipherAlias : alias;
        if (isGenerate) {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                // Randomized encryption is turned off because the code supplies its own IV when
                // encrypting, which the key store otherwise refuses.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes( KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false);
                if (isBiometric) {
                    // This key works only after the user authenticates, so its cipher fails until
                    // it has been unlocked.
                    builder.setUserAuthenticationRequired(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    builder.setIsStrongBoxBacked(hasStrongBox);
                }
                keyGenerator.init(builder.build());
                // Generating under an existing alias replaces the old key, so values wrapped with
                // the old key can no longer be decrypted.
                return keyGenerator.generateKey();
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
                throw new EncryptionError("Failed to generate key from key store.", e);
            }
        } else {
            try {
                // getEntry returns null for a missing alias, which is turned into an
                // EncryptionError below.
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, null);
                if (secretKeyEntry == null) {
                    throw new EncryptionError("KeyStore entry does not exist.");
                }
                return secretKeyEntry.getSecretKey();
            } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
                throw new EncryptionError("Failed to get key from key store.", e);
            }
        }
    }

    Cipher getCipher() throws EncryptionError {
        // In the biometric state a decrypt cipher over the stored IV and existing key is returned;
        // in any other state a new authentication-bound key and IV are made and an encrypt cipher
        // is returned for enableBiometric.
        boolean isEncrypt = getCurrentState() != EncryptionState.PASSCODE_BIOMETRIC;
        return getCipher(getCipherInstance(), isEncrypt);
    }

    private Cipher getCipher(Cipher cipher, boolean isEncrypt) throws EncryptionError {
        // isEncrypt doubles as the IV flag: true generates and saves a new IV, false reads the
        // stored one.
        GCMParameterSpec spec = new GCMParameterSpec(GCM_AUTHENTICATION_TAG_LENGTH, getCipherIv(isEncrypt));
        try {
            cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, getKeyStoreKey(true, isEncrypt), spec);
        } catch (InvalidKeyException|InvalidAlgorithmParameterException e) {
            throw new EncryptionError("Failed to get AES cipher",e);
        }
        return cipher;
    }

    private Cipher getCipherInstance() throws EncryptionError {
        /*
         * Encrypting and decrypting using an AES cipher. The cipher works in
         * Galois/Counter Mode (GCM) mode. GCM is a cipher method designed to provide both
         * data authenticity (integrity) and confidentiality.
         */
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new EncryptionError("Failed to get cipher instance",e);
        }
    }

    static void fakeState(Context appContext, String defaultPasscodeAlias, EncryptionState state) {
        // Writes fixed zero-filled arrays as ciphertext and 12-byte IV into the given state's
        // entry; only their presence matters, since getCurrentState then reports that state, and
        // no real ciphertext is written.
        EncryptionData data =
                new EncryptionHelper(appContext,
                        defaultPasscodeAlias).getEncryptionData(state);
        byte[] tagLengthBytes = new byte[32];
        data.saveEncrypted(tagLengthBytes);
        byte[] iv = new byte[IV_LENGTH];
        data.saveIv(iv);
    }

    private static int getDefaultIterationCount() {
        return MIN_ITERATION_COUNT;
    }

    private static boolean isValid(int iterationCount) {
        // 1000 itself is allowed and is also the default count.
        return iterationCount >= MIN_ITERATION_COUNT;
    }

    private EncryptionData getEncryptionData(EncryptionState state) {
        // Returns null for a state with no registered entry.
        return stateMap.get(state);
    }
}
