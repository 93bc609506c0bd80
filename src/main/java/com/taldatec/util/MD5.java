/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.taldatec.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密，返回小写十六进制
 */
public class MD5 {

	public static String getMD5(String source) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] hash;
		try {
			hash = digest.digest(source.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Reached only if UTF-8 is unsupported; the platform default charset then gives
			// different bytes, and a different hash, for non-ASCII input.
			hash = digest.digest(source.getBytes());
		}
		StringBuilder sb = new StringBuilder(2 * hash.length);
		for (byte b : hash) {
			// b & 0xFF lifts the signed byte into 0 to 255, so -1 prints as ff rather than
			// ffffffff, and %02x pads 10 to 0a.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
