/*
 * Packs ints into byte arrays big-endian and reads them back, and turns bytes into hex text. None
 * of these methods checks bounds: an offset too close to the end of the array raises
 * ArrayIndexOutOfBoundsException, and a null buffer raises NullPointerException.
 */
package com.sap.jdsr.util;

/**
 * Conversions between integers and the passport's byte fields, and hex text.
 * Multi-byte numbers are stored big-endian (most significant byte first), as the passport's
 * length, service and action type fields are; values read back are unsigned for one and two
 * bytes.
 */
public class ConvertHelper {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the bytes as upper-case hex text, two characters per byte.
	 * 
	 * @param data	the bytes
	 * @return the hex text, or null for null
	 */
	public static String byteArrayToHex(byte[] data) {
		if (data == null)
			return null;

		// Two hex characters per byte, so an empty array gives an empty string.
		char[] res = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Java bytes are signed, so the shift sign-extends, and the mask keeps only the high
			// nibble. For example, (byte) 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is 10, which
			// gives 'A'.
			res[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0f];
			res[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0f];
		}
		return new String(res);
	}

	/**
	 * Writes the lowest byte of value at buffer[offset].
	 */
	public static void int2OneByte(int value, byte[] buffer, int offset) {
		buffer[offset] = (byte) (value & 0xff);
	}

	/**
	 * Writes the lower two bytes of value at buffer[offset], most significant first.
	 */
	public static void int2TwoByte(int value, byte[] buffer, int offset) {
		// Bits above the lowest 16 are dropped; for example, 0x12345 is written as 0x23 0x45.
		buffer[offset] = (byte) ((value >> 8) & 0xff);
		buffer[offset + 1] = (byte) (value & 0xff);
	}

	/**
	 * Writes value in four bytes at buffer[offset], most significant first.
	 */
	public static void int2FourByte(int value, byte[] buffer, int offset) {
		buffer[offset] = (byte) ((value >> 24) & 0xff);
		buffer[offset + 1] = (byte) ((value >> 16) & 0xff);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xff);
		buffer[offset + 3] = (byte) (value & 0xff);
	}

	/**
	 * Reads buffer[offset] as an unsigned value (0 to 255).
	 */
	public static int oneByte2Int(byte[] buffer, int offset) {
		// The mask undoes sign extension, so (byte) 0xFF reads as 255 and not as -1.
		return buffer[offset] & 0xff;
	}

	/**
	 * Reads two bytes at buffer[offset], most significant first, as an unsigned value (0 to 65535).
	 */
	public static int twoByte2Int(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
	}

	/**
	 * Reads four bytes at buffer[offset], most significant first.
	 */
	public static int fourByte2Int(byte[] buffer, int offset) {
		// When the top byte is 0x80 or more, the int result is negative; for example, FF FF FF FF
		// gives -1.
		return ((buffer[offset] & 0xff) << 24)
				| ((buffer[offset + 1] & 0xff) << 16)
				| ((buffer[offset + 2] & 0xff) << 8)
				| (buffer[offset + 3] & 0xff);
	}
}
