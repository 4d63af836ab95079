/*
 * Sends the library's dump messages to one shared java.util.logging logger at level FINE.
 */
package com.sap.jdsr.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostic dump output of the passport library. Dumps go to the java.util.logging logger
 * "com.sap.jdsr" at level FINE, so they are active when that logger is configured to show FINE.
 */
public class DSRTrace {

	private static final Logger LOGGER = Logger.getLogger("com.sap.jdsr");

	/**
	 * @return whether dump messages are written
	 */
	public static boolean isDumpActive() {
		// Callers can check this first and skip building dump text when FINE is not enabled.
		return LOGGER.isLoggable(Level.FINE);
	}

	/**
	 * Writes a dump message.
	 * 
	 * @param message	the message
	 */
	public static void dump(String message) {
		LOGGER.fine(message);
	}
}
