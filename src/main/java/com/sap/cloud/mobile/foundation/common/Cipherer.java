/*
 * Streams data through AES in GCM mode, encrypting or decrypting it in pieces. In encryption mode
 * a random 12-byte IV is made up front and becomes the first output bytes. In decryption mode the
 * first 12 input bytes are gathered, across as many calls as needed, as the IV before the cipher
 * starts. Output collects in one buffer that callers drain with fillByteBuffer,
 * writeProcessedBytes or getNextByte. Callers feed input with processBytes, call noMoreInput once,
 * then close; after close every other method throws IOException.
 */
package com.sap.cloud.mobile.foundation.common;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("WeakerAccess")
class Cipherer {

    static final String CALLED_AFTER_CLOSED = "Method called after close()";

    /**
     * Stays uninitialized in decryption mode until the full IV has arrived; isCipherInitialized
     * tracks this.
     */
    private Cipher cipher = null;
    /**
     * Only set in decryption mode, where cipher setup waits for the IV; it is zeroed once setup
     * succeeds or on close.
     */
    private byte[] encryptionKey;
    /**
     * In decryption mode, the IV bytes gathered so far, from zero up to 12.
     */
    private byte[] initializationVector;
    /**
     * Output not yet read starts at processedBytesStartIndex, so the unread count is the array
     * length minus that index.
     */
    private byte[] processedBytes;
    private int processedBytesStartIndex;
    private boolean isCipherInitialized;
    private boolean isClosed;

    /**
     * In bytes; it is multiplied by 8 because GCMParameterSpec takes the tag length in bits.
     */
    private final static int GCM_TAG_LENGTH = 16; // 128 bits
    private final static int GCM_IV_LENGTH = 12;  // 96 bits

    /**
     * Construct an object.
     * @param isEncryption     A flag to signal whether the cipherer is used for encryption or decryption.
     * @param encryptionKey    The encryption key of 128, 192 or 256 bits.
     */
    Cipherer (boolean isEncryption, byte[] encryptionKey)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecureRandom random = new SecureRandom();
        if (isEncryption) {
            initializationVector = new byte[Cipherer.GCM_IV_LENGTH];
            random.nextBytes(initializationVector);
            // Placing the IV at the front of the output lets the decrypting side read it back as
            // the first 12 bytes.
            processedBytes = initializationVector;
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, initializationVector);
            SecretKey key = new SecretKeySpec(encryptionKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec);
            isCipherInitialized = true;
            initializationVector = null;
        } else {
            processedBytes = new byte[] {};
            initializationVector = new byte[] {};
            // The key is copied because cipher setup happens later, in
            // processInitializationVector, and that copy is then zeroed.
            this.encryptionKey = Arrays.copyOf(encryptionKey, encryptionKey.length);

        }
    }

    void processBytes(byte[] buffer, int offset, int length)
    throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {
        if (isClosed) {
            throw new IOException(CALLED_AFTER_CLOSED);
        }
        if (!isCipherInitialized) {
            processInitializationVector(buffer, offset, length);
        } else {
            // update may return null or an empty array; in that case nothing is added to the
            // output.
            byte[] preliminaries = cipher.update(buffer, offset, length);
            if (preliminaries != null && preliminaries.length > 0) {
                // Unread output is kept ahead of the new bytes, and the already-read prefix is
                // dropped.
                if (getNumberOfProcessedBytes() > 0) {
                    byte[] temp = new byte[processedBytes.length - processedBytesStartIndex + preliminaries.length];
                    System.arraycopy(
                        processedBytes, processedBytesStartIndex, temp, 0, processedBytes.length - processedBytesStartIndex
                    );
                    System.arraycopy(
                        preliminaries, 0, temp, processedBytes.length - processedBytesStartIndex, preliminaries.length
                    );
                    processedBytes = temp;
                } else {
                    processedBytes = preliminaries;
                }
                processedBytesStartIndex = 0;
            }
        }
    }

    void noMoreInput() throws BadPaddingException, IllegalBlockSizeException, IOException {
        if (isClosed) {
            throw new IOException(CALLED_AFTER_CLOSED);
        }
        // In decryption mode this checks the tag and throws BadPaddingException on a mismatch; in
        // encryption mode it returns the remaining bytes plus the tag. The cipher must already be
        // initialized.
        byte[] bytes = cipher.doFinal();
        if (bytes != null) {
            if (getNumberOfProcessedBytes() > 0) {
                byte[] temp = new byte[processedBytes.length - processedBytesStartIndex + bytes.length];
                System.arraycopy(
                    processedBytes, processedBytesStartIndex, temp, 0, processedBytes.length - processedBytesStartIndex
                );
                System.arraycopy(
                    bytes, 0, temp, processedBytes.length - processedBytesStartIndex, bytes.length
                );
                processedBytes = temp;
            } else {
                processedBytes = bytes;
            }
            processedBytesStartIndex = 0;
        }
    }

    private void processInitializationVector(byte[] buffer, int offset, int length)
    throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {
        try {
            // Example: 5 IV bytes are held and 10 arrive, so residual = 3, temporaryIVLength = 12
            // and temporaryInputOffset = 7. Seven bytes complete the IV and the last 3 go to
            // processBytes. With 4 bytes instead, residual = -3 and the 9 bytes are stored for the
            // next call.
            int residual = length - (GCM_IV_LENGTH - initializationVector.length);
            int temporaryIVLength = Math.min(initializationVector.length + length, GCM_IV_LENGTH);
            byte[] temp = new byte[temporaryIVLength];
            int temporaryInputOffset = temporaryIVLength - initializationVector.length;
            System.arraycopy(initializationVector, 0, temp, 0, initializationVector.length);
            System.arraycopy(
                buffer, offset, temp, initializationVector.length,
                Math.min(length, temporaryIVLength - initializationVector.length)
            );
            if (temporaryIVLength == GCM_IV_LENGTH) {
                GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, temp);
                SecretKey key = new SecretKeySpec(encryptionKey, "AES");
                cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);
                isCipherInitialized = true;
                initializationVector = null;
                if (residual > 0) {
                    processBytes(buffer, offset + temporaryInputOffset, length - temporaryInputOffset);
                }
            } else {
                initializationVector = temp;
            }
        } finally {
            // The key is zeroed only after setup has succeeded, even if the recursive processBytes
            // call throws.
            if (isCipherInitialized) {
                Arrays.fill(encryptionKey, (byte) 0);
            }
        }
    }

    int getNumberOfProcessedBytes() throws IOException {
        if (isClosed) {
            throw new IOException(CALLED_AFTER_CLOSED);
        }
        return processedBytes.length - processedBytesStartIndex;
    }

    int fillByteBuffer(byte[] byteBuffer, int startIndex, int bufferLength) throws IOException {
        if (isClosed) {
            throw new IOException(CALLED_AFTER_CLOSED);
        }
        int amount = Math.min(bufferLength, getNumberOfProcessedBytes());
        System.arraycopy(
            processedBytes, processedBytesStartIndex, byteBuffer, startIndex, amount
        );
        processedBytesStartIndex += amount;
        return amount;
    }

    void writeProcessedBytes(OutputStream outputStream) throws IOException {
        // This call also gives the after-close check, because getNumberOfProcessedBytes throws
        // once closed.
        if (getNumberOfProcessedBytes() > 0) {
            int amount = processedBytes.length - processedBytesStartIndex;
            outputStream.write(processedBytes, processedBytesStartIndex, amount);
            processedBytesStartIndex += amount;
        }
    }

    byte getNextByte() throws IOException {
        if (isClosed) {
            throw new IOException(CALLED_AFTER_CLOSED);
        }
        // There is no count check here, so callers must first make sure getNumberOfProcessedBytes
        // is above zero.
        return processedBytes[processedBytesStartIndex++];
    }

    /**
     * close throws nothing and clears the key copy if one is still held.
     */
    void close() {
        processedBytesStartIndex = 0;
        processedBytes = null;
        cipher = null;
        isCipherInitialized = false;
        if (encryptionKey != null) {
            Arrays.fill(encryptionKey, (byte) 0);
        }
        isClosed = true;
    }
}
