package com.sap.cloud.mobile.foundation.common;

import androidx.annotation.NonNull;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an OutputStream wrapper that encrypts or decrypts bytes as they are written.
 * @see EncryptionInputStream
 */
@SuppressWarnings("JavadocReference")
public class EncryptionOutputStream extends FilterOutputStream {
    private static Logger sLogger = LoggerFactory.getLogger(EncryptionOutputStream.class);
    private boolean isClosed;
    private Cipherer cipherer;

    /**
     * Create cipher output stream for file encryption or decryption.
     * @param out Java OutputStream to be filtered
     * @param encrypt requested output will be interpreted as true - encrypted, false - decrypted
     * @param encryptionKey encryption key Must be 128, 192, or 256 bits long
     * @throws NoSuchAlgorithmException requested CPIS algorithm is not available from provider
     * @throws NoSuchPaddingException requested CPIS padding is not available from provider
     * @throws InvalidAlgorithmParameterException encryption key is not one of 128, 192, or 256 bits long
     * @throws InvalidKeyException encryption key is not suitable
     */
    public EncryptionOutputStream(@NonNull OutputStream out, boolean encrypt, byte[] encryptionKey) throws
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        super(out);
        cipherer = new Cipherer(encrypt, encryptionKey);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void write(int b) throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        // A single byte goes through the same processBytes path as array writes.
        byte[] byteArray = new byte[1];
        byteArray[0] = (byte)b;
        try {
            cipherer.processBytes(byteArray, 0,1);
            // Processing may yield no output yet, so the wrapped stream is written only when bytes
            // are ready.
            if (cipherer.getNumberOfProcessedBytes() > 0) {
                cipherer.writeProcessedBytes(out);
            }
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new IOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(@NonNull byte[] bytes) throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        write(bytes, 0, bytes.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(@NonNull byte[] bytes, int off, int len) throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        try {
            cipherer.processBytes(bytes, off, len);
            if (cipherer.getNumberOfProcessedBytes() > 0) {
                cipherer.writeProcessedBytes(out);
            }
        } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new IOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        out.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        try {
            // Finalize before closing the wrapped stream so the last processed bytes still reach
            // it.
            cipherer.noMoreInput();
            if (cipherer.getNumberOfProcessedBytes() > 0) {
                cipherer.writeProcessedBytes(out);
            }
            out.flush();
        } catch (BadPaddingException | IllegalBlockSizeException | IllegalStateException  e) {
            throw new IOException(e);
        } finally {
            // Runs even when finalization failed, so the wrapped stream and cipherer are always
            // released. A failure while closing them is only logged at debug and never reaches the
            // caller; isClosed is then left false.
            try {
                if (out != null) {
                    out.close();
                }
                cipherer.close();
                isClosed = true;
            } catch (IOException e) {
                sLogger.debug("Error closing EncryptionOutputStream: ", e);
            }
        }
    }
}
