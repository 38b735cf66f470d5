package com.galmevik.ws.mnova.server.rest;

import org.apache.commons.codec.digest.DigestUtils;

public class HashGeneratorUtils {

	/**
	 * The SHA-256 of the UTF-8 text, in lower-case hex.
	 */
	public static String generateSHA256(String message) {
		// The result is always 64 lower-case hex characters, whatever the message length.
		return DigestUtils.sha256Hex(message);
	}
}
