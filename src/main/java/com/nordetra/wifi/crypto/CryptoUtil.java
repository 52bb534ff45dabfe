package com.nordetra.wifi.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes (MD5, upper-case hex) for the session key and signatures, and the transport encoding
 * (Base64) of the login reports.
 */
public class CryptoUtil {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static String hashBytes(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hashText(String text) {
		return hashBytes(text.getBytes(StandardCharsets.UTF_8));
	}
}
