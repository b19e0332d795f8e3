package com.meldevo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lower-case hex, to keep and compare secrets and texts without the text itself.
 */
public final class HashUtils {

	private HashUtils() {
	}

	public static String hash(String text) throws NoSuchAlgorithmException {

		// UTF-8 gives the same hash for the same text on every device; a null text throws.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// %02x keeps leading zeros ("0a", not "a"), so the result is always 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** A name without surrounding white space, or null when nothing is left of it. */
	public static String normalize(String name) {

		if (name == null) {
			return null;
		}
		String trimmed = name.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	public static String computeHash(String text) {

		try {
			return hash(text);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
