package com.minobex.uzlearning.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; the server computes the same.
	 */
	public static String encrypt(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps bytes above 127 positive, so each one prints as exactly
				// two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
