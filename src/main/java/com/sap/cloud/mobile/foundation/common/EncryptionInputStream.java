package com.sap.cloud.mobile.foundation.common;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class is an InputStream wrapper that encrypts or decrypts bytes as they are read.
 */
@SuppressWarnings("JavadocReference")
public class EncryptionInputStream extends FilterInputStream {
    /**
     * Bytes pulled from the wrapped stream per refill(); the amount of output each refill yields
     * is decided by the cipherer, not by this size.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * Set only after the wrapped stream returned -1 and noMoreInput() succeeded; from then on
     * refill() never reads the wrapped stream again.
     */
    private boolean endOfInput;
    private boolean isClosed;
    private Cipherer cipherer;
    private byte[] inputBuffer;

    /**
     * Create cipher input stream for file encryption or decryption.
     * @param in Java InputStream to be filtered
     * @param encrypt requested output will be interpreted as true - encrypted, false - decrypted
     * @param encryptionKey encryption key Must be 128, 192, or 256 bits long
     * @throws NoSuchAlgorithmException requested CPIS algorithm is not available from provider
     * @throws NoSuchPaddingException requested CPIS padding is not available from provider
     * @throws InvalidAlgorithmParameterException encryption key is not one of 128, 192, or 256 bits long
     * @throws InvalidKeyException encryption key is not suitable
     */
    public EncryptionInputStream(@NonNull InputStream in, boolean encrypt, byte[] encryptionKey) throws
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        super(in);
        cipherer = new Cipherer(encrypt, encryptionKey);
        inputBuffer = new byte[BUFFER_SIZE];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        // A refill can leave zero processed bytes without reaching the end, so keep refilling;
        // otherwise a single-byte read could return -1 before the data is really exhausted.
        while ((cipherer.getNumberOfProcessedBytes() == 0) && (!endOfInput)) {
            refill();
        }
        // Zero here means input has ended and finalization produced no further bytes.
        if (cipherer.getNumberOfProcessedBytes() == 0) {
            return -1;
        } else {
            // Masked so byte values 0x80-0xFF come back as 128-255 and never as -1.
            return cipherer.getNextByte() & 0xff;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(@NonNull byte[] b) throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        return read(b, 0, b.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        // Like read(), keep refilling until bytes are processed or input ends, so a short chunk
        // that the cipher buffers does not make this return 0 before end of stream.
        while ((cipherer.getNumberOfProcessedBytes() == 0) && (!endOfInput)) {
            refill();
        }
        if (cipherer.getNumberOfProcessedBytes() == 0) {
            if (endOfInput) {
                return -1;
            } else {
                return 0;
            }
        }
        return cipherer.fillByteBuffer(b, off, len);
    }

    /**
     * Operation not supported
     */
    @SuppressWarnings("squid:S1130")
    @Override
    public long skip(long n) {
        // Skipping is not offered; this throws for every n, including 0.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int available() throws IOException {
        if (isClosed) {
            throw new IOException("Method called after close()");
        }
        // Counts only bytes already processed, not what the wrapped stream still holds, so 0 does
        // not mean end of stream.
        return cipherer.getNumberOfProcessedBytes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        // If closing the wrapped stream throws, the cipherer stays open and isClosed stays false.
        in.close();
        inputBuffer = null;
        cipherer.close();
        isClosed = true;
    }

    /**
     * Unsupported method
     */
    @Override
    public synchronized void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    /**
     * Operation not supported
     */
    @SuppressWarnings("squid:S1130")
    @Override
    public synchronized void reset() {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    private void refill() throws IOException {
        if (endOfInput) {
            return;
        }
        int bytesRead = in.read(inputBuffer);
        if (bytesRead == -1) {
            try {
                // Finalization errors are wrapped in IOException to fit the InputStream contract;
                // endOfInput stays false when this throws.
                cipherer.noMoreInput();
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                throw new IOException(e);
            }
            endOfInput = true;
        } else {
            try {
                cipherer.processBytes(inputBuffer, 0, bytesRead);
            } catch (InvalidAlgorithmParameterException | InvalidKeyException e) {
                throw new IOException(e);
            }
        }
    }
}
