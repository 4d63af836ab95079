package com.sap.jdsr.passport;

/**
 * Constants of the passport's binary layout.
 */
class Constants {

	/**
	 * The 4-byte marker "*TH*" that opens and closes an encoded passport and opens each block of
	 * its variable part.
	 */
	static final byte[] eyeCatcher = { 0x2A, 0x54, 0x48, 0x2A };
}
