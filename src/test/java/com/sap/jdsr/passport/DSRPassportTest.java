/*
 * Tests the passport's net encoding by round trips: a passport is built from the fixed arguments
 * in passport(), given items, turned into bytes by getNetPassport and read back by
 * EncodeDecode.decodeBytePassport, then its fields and items are compared. The same path checks
 * four more things: a copy made with setPassport and a DSRPassportJco keep their fields and items,
 * damaged bytes decode to null, and strings that are too long come back cut.
 */
package com.sap.jdsr.passport;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class DSRPassportTest {

    /**
     * Filled with 0xA5 in the static block, so the root context id compared after decoding is a
     * non-zero pattern rather than an array of zeros.
     */
    private static final byte[] ROOT = new byte[16];
    private static final byte[] CONNECTION = {1, 2, 3, 4, 5, 6};

    static {
        Arrays.fill(ROOT, (byte) 0xA5);
    }

    private static DSRPassport passport() {
        return new DSRPassport(3, 1, "COMP", 0, "user", "HTTP_Request", 11, "PREV",
                "0123456789ABCDEF0123456789ABCDEF", "", 2, ROOT, CONNECTION, 300);
    }

    /** S30: a passport encoded to its net form and decoded gives the same fields and items back. */
    @Test
    public void s30_passport_encodeDecodeRoundTrip() {
        DSRPassport p = passport();
        p.addVarItemString(5, 6, "text");
        // 70000 is above 65535, so it only comes back equal if the integer item keeps more than
        // two bytes.
        p.addVarItemInteger(5, 7, 70000);
        // The bytes 0xFF and 0 check that both a high byte and a zero byte inside a value survive
        // the trip.
        p.addSystemVarItemBytes(9, 1, new byte[]{(byte) 0xFF, 0});

        DSRPassport d = EncodeDecode.decodeBytePassport(p.getNetPassport());

        assertNotNull(d);
        assertEquals(1, d.getTraceFlag());
        assertEquals("COMP", d.getCompName());
        assertEquals("user", d.getUserId());
        assertEquals("HTTP_Request", d.getAction());
        assertEquals(11, d.getActionType());
        assertEquals("PREV", d.getPrevCompName());
        assertEquals("0123456789ABCDEF0123456789ABCDEF", d.getTransId());
        assertEquals(2, d.getSystemType());
        assertArrayEquals(ROOT, d.getRootContextIdBytes());
        // Only the first 12 hex digits, which are the six CONNECTION bytes, are compared. The id
        // that is sent is 16 bytes long, as the JCo test shows, and its other digits go unchecked.
        assertEquals("010203040506", d.getConnectionIdHex().substring(0, 12));
        assertEquals(300, d.getConnectionCounter());
        assertEquals("text", d.getItem(5, 6).getStrValue());
        assertEquals(70000, d.getItem(5, 7).getIntValue());
        assertArrayEquals(new byte[]{(byte) 0xFF, 0}, d.getItem(9, 1).getBytes());
    }

    /** A system item added as a part stays a system item in a copied passport. */
    @Test
    public void systemItemPart_copiedAsSystemItem() {
        DSRPassport p = passport();
        p.addSystemVarItem(new DSRPassportApplVarPart(9, 1, 42));
        DSRPassport copy = new DSRPassport();
        copy.setPassport(p);

        DSRPassport d = EncodeDecode.decodeBytePassport(copy.getNetPassport());
        assertEquals(42, d.getItem(9, 1).getIntValue());
    }

    /** A byte item without a value is sent as a header-only item. */
    @Test
    public void byteItemWithoutValue_isSentEmpty() {
        DSRPassport p = passport();
        p.addVarItemBytes(5, 8, null);

        DSRPassport d = EncodeDecode.decodeBytePassport(p.getNetPassport());
        // A null value comes back as an empty array, not as null.
        assertEquals(0, d.getItem(5, 8).getBytes().length);
    }

    /** A JCo passport copies another passport's fields and items, and reads a net passport. */
    @Test
    public void jcoPassport_copiesFieldsAndItems() {
        DSRPassport p = passport();
        p.addVarItemString(5, 6, "text");
        DSRPassportJco jco = new DSRPassportJco(p);
        jco.setConnectionIdBytes(new byte[20]);
        jco.setConnectionCounter(9);

        DSRPassport sent = EncodeDecode.decodeBytePassport(jco.getNetPassport());
        // The 20-byte connection id set above is sent as 16 bytes.
        assertEquals(16, sent.getConnectionIdBytes().length);
        assertEquals(9, sent.getConnectionCounter());

        DSRPassportJco read = new DSRPassportJco();
        assertTrue(read.setByNetPassport(jco.getNetPassport()));
        assertEquals("COMP", read.getCompName());
        assertEquals("text", read.getItem(5, 6).getStrValue());
    }

    /**
     * Each kind of damage makes decodeBytePassport return null instead of a passport: one byte
     * missing at the end, one bit flipped in the first byte, or one bit flipped in the last byte.
     * setByNetPassport answers false for three bytes.
     */
    @Test
    public void damagedBytes_areRefused() {
        byte[] net = passport().getNetPassport();
        assertNull(EncodeDecode.decodeBytePassport(Arrays.copyOf(net, net.length - 1)));
        byte[] badEye = net.clone();
        badEye[0] ^= 1;
        assertNull(EncodeDecode.decodeBytePassport(badEye));
        byte[] badEnd = net.clone();
        badEnd[net.length - 1] ^= 1;
        assertNull(EncodeDecode.decodeBytePassport(badEnd));
        assertFalse(new DSRPassportJco().setByNetPassport(new byte[3]));
    }

    @Test
    public void longFields_areCutToTheirWidths() {
        String longText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghij";
        // longText has 46 chars, so compName and userId come back cut to 32 and action to 40. The
        // nulls put in place of the trans id and connection id used by passport() do not stop the
        // encoding.
        DSRPassport p = new DSRPassport(3, 1, longText, 0, longText, longText, 11, longText,
                null, "", 2, ROOT, null, 0);
        DSRPassport d = EncodeDecode.decodeBytePassport(p.getNetPassport());
        assertEquals(longText.substring(0, 32), d.getCompName());
        assertEquals(longText.substring(0, 32), d.getUserId());
        assertEquals(longText.substring(0, 40), d.getAction());
    }
}
