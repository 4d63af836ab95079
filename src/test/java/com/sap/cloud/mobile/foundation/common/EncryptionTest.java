/*
 * Exercises the SDK's encryption layers with fixed test data. First EncryptionUtil, which keeps a
 * key under an alias while the key's passcode protection is switched on, changed, switched off and
 * deleted. Then RawEncryption on byte arrays and files, and EncryptionOutputStream and
 * EncryptionInputStream with their boolean mode flag. Each test encrypts, decrypts, and compares
 * the result with the original. The stream test also shows that output from one entry point can be
 * read back through another.
 */
package com.sap.cloud.mobile.foundation.common;

import com.sap.cloud.mobile.foundation.testing.FoundationTest;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.*;

public class EncryptionTest extends FoundationTest {

    /**
     * The key and data come from seeded Random instances, so every run uses the same 32-byte key
     * and 5000 bytes of data.
     */
    private static final byte[] KEY = new byte[32];
    private static final byte[] DATA = new byte[5000];

    static {
        new Random(7).nextBytes(KEY);
        new Random(8).nextBytes(DATA);
    }

    /** S12: a key kept in the device key store, then guarded by a passcode, changed and released. */
    @Test
    public void s12_encryptionUtil_keyThroughPasscodeStates() throws Exception {
        String alias = "s12alias";
        // The first request for an alias creates the key; every later step must return these same
        // bytes, because only the key's protection changes.
        byte[] key = EncryptionUtil.getEncryptionKey(alias);
        assertEquals(EncryptionState.NO_PASSCODE, EncryptionUtil.getState(alias));
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey(alias));

        EncryptionUtil.enablePasscode(alias, "1234".toCharArray());
        assertEquals(EncryptionState.PASSCODE_ONLY, EncryptionUtil.getState(alias));
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey(alias, "1234".toCharArray()));
        try {
            // A wrong passcode must throw EncryptionError instead of returning the key or some
            // other bytes.
            EncryptionUtil.getEncryptionKey(alias, "9999".toCharArray());
            fail("a wrong passcode gave the key");
        } catch (EncryptionError expected) {
        }

        // Changing the passcode needs the current one; afterwards the same key is returned only
        // under the new one.
        EncryptionUtil.changePasscode(alias, "1234".toCharArray(), "5678".toCharArray());
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey(alias, "5678".toCharArray()));
        EncryptionUtil.disablePasscode(alias, "5678".toCharArray());
        assertEquals(EncryptionState.NO_PASSCODE, EncryptionUtil.getState(alias));
        assertArrayEquals(key, EncryptionUtil.getEncryptionKey(alias));

        EncryptionUtil.delete(alias);
        assertEquals(EncryptionState.INIT, EncryptionUtil.getState(alias));
    }

    @Test
    public void rawEncryption_bytesRoundTrip_wrongKeyRefused() throws Exception {
        byte[] enc = RawEncryption.encrypt(DATA, KEY);
        // Skips the first 12 bytes of the output and compares the next DATA.length bytes with the
        // plaintext; the test fails if the data appears there unencrypted.
        assertFalse(java.util.Arrays.equals(DATA, java.util.Arrays.copyOfRange(enc, 12, 12 + DATA.length)));
        assertArrayEquals(DATA, RawEncryption.decrypt(enc, KEY));
        byte[] other = KEY.clone();
        // Changing just the first byte of the key must make decrypt throw IOException instead of
        // returning wrong data.
        other[0]++;
        try {
            RawEncryption.decrypt(enc, other);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void rawEncryption_fileRoundTrip() throws Exception {
        File dir = app.getFilesDir();
        // All three files sit in the app's files directory: plaintext in raw, the encrypted copy
        // in enc, and the decrypted copy in dec.
        File raw = new File(dir, "raw"), enc = new File(dir, "enc"), dec = new File(dir, "dec");
        Files.write(raw.toPath(), DATA);
        RawEncryption.encryptFile(raw.getPath(), enc.getPath(), KEY);
        RawEncryption.decryptFile(enc.getPath(), dec.getPath(), KEY);
        assertArrayEquals(DATA, Files.readAllBytes(dec.toPath()));
    }

    /** What an output stream encrypts, an input stream decrypts, and the other way round. */
    @Test
    public void encryptionStreams_roundTrip() throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The flag true here sets the stream to encrypt; the input stream below gets false and
        // decrypts. The try block closes the stream before its bytes are read.
        try (EncryptionOutputStream out = new EncryptionOutputStream(encrypted, true, KEY)) {
            // The data is written as a 100-byte slice, then a single byte, then the rest, so all
            // three write overloads must join into one stream that decrypts in one piece.
            out.write(DATA, 0, 100);
            out.write(DATA[100]);
            out.write(DATA, 101, DATA.length - 101);
        }
        assertArrayEquals(DATA, readAll(new EncryptionInputStream(new ByteArrayInputStream(encrypted.toByteArray()), false, KEY)));

        // An input stream in encrypting mode produces bytes that RawEncryption.decryptStream must
        // accept, so both encrypted forms have to match.
        byte[] encryptedByInput = readAll(new EncryptionInputStream(new ByteArrayInputStream(DATA), true, KEY));
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        RawEncryption.decryptStream(new ByteArrayInputStream(encryptedByInput), decrypted, KEY);
        assertArrayEquals(DATA, decrypted.toByteArray());
    }

    /** Decrypted text reads through a Reader, which refuses a stream that returns zero bytes. */
    @Test
    public void encryptionInputStream_readThroughReader() throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        try (EncryptionOutputStream out = new EncryptionOutputStream(encrypted, true, KEY)) {
            // The text is encrypted as one write and read back line by line, so the decrypting
            // stream must serve the small reads a Reader makes without ever returning zero bytes.
            out.write("first line\nsecond line".getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new EncryptionInputStream(new ByteArrayInputStream(encrypted.toByteArray()), false, KEY), StandardCharsets.UTF_8))) {
            assertEquals("first line", reader.readLine());
            assertEquals("second line", reader.readLine());
        }
    }

    /**
     * Closes the given stream and copies it out in 333-byte reads until read returns -1; each read
     * writes only the count it returned.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            byte[] buffer = new byte[333];
            while ((b = stream.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
            return out.toByteArray();
        }
    }
}
