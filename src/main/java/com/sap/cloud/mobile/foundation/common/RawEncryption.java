package com.sap.cloud.mobile.foundation.common;

import androidx.annotation.NonNull;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RawEncryption class allows simple encryption and decryption of data without
 * having to deal with Android's keystore.
 *
 * It is expected that the key used is protected by some passcode mechanism.
 * To also afford simple key storage, see {@link EncryptionUtil}.
 */
public class RawEncryption {
    /**
     * Only the read granularity of the copy loops; each chunk read goes straight to the cipher
     * stream.
     */
    private static final int STREAM_CHUNK_SIZE = 1024;

    /**
     * Private constructor to prevent instantiation.
     */
    private RawEncryption() {}

    /**
     * Encrypts a file.
     * @param sourcePath Unencrypted (plaintext) source
     * @param destPath Encrypted ciphertext destination
     * @param key Key used to encrypt destination
     * @throws IOException An error occurred
     */
    public static void encryptFile(@NonNull String sourcePath, @NonNull String destPath, @NonNull byte[] key)
        throws IOException {
        // The destination is truncated on open, so a failure partway leaves a partial file. Both
        // files are closed even on error.
        try (FileInputStream inStream = new FileInputStream(sourcePath);
             FileOutputStream outStream = new FileOutputStream(destPath)) {
            encryptStream(inStream, outStream, key);
        }
    }

    /**
     * Decrypts a file.
     * @param sourcePath Encrypted ciphertext source
     * @param destPath Unencrypted (plaintext) destination
     * @param key Key needed to decrypt source
     * @throws IOException An error occurred
     */
    public static void decryptFile(@NonNull String sourcePath, @NonNull String destPath, @NonNull byte[] key)
        throws IOException {
        try (FileInputStream inStream = new FileInputStream(sourcePath);
             FileOutputStream outStream = new FileOutputStream(destPath)) {
            decryptStream(inStream, outStream, key);
        }
    }

    /**
     * Encrypts everything read from the input stream into the output stream.
     * @param raw Unencrypted (plaintext) input stream
     * @param enc Encrypted output stream, closed when done
     * @param key Key used to encrypt destination
     * @throws IOException An error occurred
     */
    public static void encryptStream(@NonNull InputStream raw, @NonNull OutputStream enc, @NonNull byte[] key)
        throws IOException {
        // Closing os finalizes the cipher and closes enc as well; the caller's output stream is
        // closed on return, and raw is left open.
        try (EncryptionOutputStream os = new EncryptionOutputStream(enc, true, key)) {
            byte[] buffer = new byte[STREAM_CHUNK_SIZE];
            int bytesRead = raw.read(buffer);
            // Only -1 ends the loop; a read of 0 bytes just writes nothing and reads again.
            while (bytesRead > -1) {
                os.write(buffer, 0, bytesRead);
                bytesRead = raw.read(buffer);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
                | InvalidKeyException e) {
            throw new IOException(e);
        }
    }


    /**
     * Decrypts everything read from the input stream into the output stream.
     * @param enc Encrypted input stream
     * @param raw Unencrypted (plaintext) output stream, closed when done
     * @param key Key used to decrypt source
     * @throws IOException An error occurred
     */
    public static void decryptStream(@NonNull InputStream enc, @NonNull OutputStream raw, @NonNull byte[] key)
        throws IOException {
        // Finalization errors on decrypt surface when os closes at the end of this try, after all
        // data has been written.
        try (EncryptionOutputStream os = new EncryptionOutputStream(raw, false, key)) {
            byte[] buffer = new byte[STREAM_CHUNK_SIZE];
            int bytesRead = enc.read(buffer);
            while (bytesRead > -1) {
                os.write(buffer, 0, bytesRead);
                bytesRead = enc.read(buffer);
            }
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException e) {
            throw new IOException(e);
        }
    }

    /**
     * Encrypts a byte array using AES GCM mode.
     * @param raw byte[] to Encrypt
     * @param key Key used to encrypt destination
     * @return Encrypted byte[], prefixed with the 12-byte IV
     * @throws IOException If an error occurred
     */
    public static byte[] encrypt(@NonNull byte[] raw, @NonNull byte[] key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecureRandom random = new SecureRandom();
            // 12 bytes is the standard GCM nonce length. A fresh random IV per call matters:
            // reusing an IV with the same key breaks GCM confidentiality and authenticity.
            byte[] initVector = new byte[12];
            random.nextBytes(initVector);
            // doFinal appends a 16-byte tag. Output length is 12 + raw.length + 16, e.g. 100 plain
            // bytes give 128.
            GCMParameterSpec gpSpec = new GCMParameterSpec(128, initVector);
            // The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException (wrapped as
            // IOException).
            SecretKeySpec skSpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skSpec, gpSpec);
            byte[] enc = cipher.doFinal(raw);
            // Layout is the IV followed by the ciphertext and tag; decrypt() reads the same
            // layout.
            byte[] bytes = new byte[enc.length+ initVector.length];
            System.arraycopy(initVector, 0, bytes, 0, initVector.length);
            System.arraycopy(enc, 0, bytes, initVector.length, enc.length);
            return bytes;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            throw new IOException(e);
        }
    }

    /**
     * Decrypts a byte array using AES GCM mode.
     * @param enc Encrypted source, prefixed with the 12-byte IV
     * @param key Key needed to decrypt source
     * @return Unencrypted byte[]
     * @throws IOException If an error occurred
     */
    public static byte[] decrypt(@NonNull byte[] enc, @NonNull byte[] key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] initVector = new byte[12];
            // Input shorter than 12 bytes throws IndexOutOfBoundsException here instead of
            // IOException.
            System.arraycopy(enc, 0, initVector, 0, initVector.length);
            byte[] sub = new byte[enc.length - initVector.length];
            System.arraycopy(enc, initVector.length, sub, 0, sub.length);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, initVector);
            SecretKeySpec skSpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skSpec, gcmSpec);
            // doFinal checks the tag. A wrong key or any altered byte throws AEADBadTagException,
            // a BadPaddingException caught below, and no partial plaintext is returned.
            return cipher.doFinal(sub);
        } catch (NoSuchAlgorithmException | InvalidKeyException | BadPaddingException
                | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException e) {
            throw new IOException(e);
        }
    }
}
