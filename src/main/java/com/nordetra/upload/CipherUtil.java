package com.nordetra.upload;

import java.net.URLEncoder;

/**
 * Encrypts a report field the way DataUploader encrypts a whole report: URL-encoded, then RSA with public.key.
 */
public class CipherUtil {

	public static String encrypt(String text) {
		try {
			return DataUploader.getInstance().encrypt(URLEncoder.encode(text, "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
