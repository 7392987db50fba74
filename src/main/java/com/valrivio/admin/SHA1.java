/*
 * Turns text into the lower-case hex form of its SHA-1 digest, so equal texts always give equal
 * strings.
 */
package com.valrivio.admin;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/**
	 * SHA-1 of the text's UTF-8 bytes, as 40 lower-case hex digits.
	 */
	public static String getHash(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Each of the 20 digest bytes becomes two digits; %02x prints a negative byte as its
			// unsigned value, so the byte 0xAB gives "ab", never a minus sign.
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown unchecked rather than passed to callers.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
