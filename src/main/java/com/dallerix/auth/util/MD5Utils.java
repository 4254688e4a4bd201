/*
 * Hashes text as MD5 over its UTF-8 bytes, written as 32 lower-case hex digits, and checks a plain
 * password against a stored hash.
 */
package com.dallerix.auth.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords are stored as the 32 lower-case hex digits of their MD5.
 */
public class MD5Utils {

	public static String string2MD5(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x prints each byte as two digits with a leading zero, for example 0x0a as
				// "0a", and prints negative bytes unsigned.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean passwordIsTrue(String plain, String stored) {
		// A null stored hash gives false. A null plain password hashes to null, which never equals
		// a stored hash.
		return stored != null && stored.equals(string2MD5(plain));
	}
}
