package com.dorvatro.editor.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {

	/**
	 * @return The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits, or null when MD5 is
	 *         not available.
	 */
	public static String calculateMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints "ff"; %02x keeps the
				// leading zero, 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Callers get null instead of an exception; ConfigDataManager then treats the file as
			// not downloaded.
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
