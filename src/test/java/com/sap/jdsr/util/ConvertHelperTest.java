/*
 * Writes one, two and four bytes at offsets 0, 1 and 3 of a seven-byte buffer, giving the hex
 * string FE BEEF 80000001 without gaps. It then reads each value back from the same offsets.
 */
package com.sap.jdsr.util;

import org.junit.Test;

import static org.junit.Assert.*;

/** The passport's numbers are written big-endian in fixed widths and read back unsigned. */
public class ConvertHelperTest {

    @Test
    public void numbers_bigEndianRoundTrip() {
        byte[] b = new byte[7];
        ConvertHelper.int2OneByte(0xFE, b, 0);
        ConvertHelper.int2TwoByte(0xBEEF, b, 1);
        ConvertHelper.int2FourByte(0x80000001, b, 3);
        assertEquals("FEBEEF80000001", ConvertHelper.byteArrayToHex(b));
        assertEquals(0xFE, ConvertHelper.oneByte2Int(b, 0));
        assertEquals(0xBEEF, ConvertHelper.twoByte2Int(b, 1));
        assertEquals(0x80000001, ConvertHelper.fourByte2Int(b, 3));
        // A null array gives null, not an empty string.
        assertNull(ConvertHelper.byteArrayToHex(null));
    }
}
