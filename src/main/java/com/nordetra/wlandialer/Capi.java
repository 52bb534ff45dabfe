package com.nordetra.wlandialer;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client's cipher, shared with the app's server: AES with one fixed key. ae/ad protect stored fields (Base64
 * text; the same input always gives the same text, so stored values can be looked up by their ae form). zc and ec
 * make request bodies; de opens what the server sends, and the server opens zc/ec bodies with de.
 */
public class Capi {
	private static final byte[] KEY = { 110, -31, 115, -16, -44, -101, 119, -71, -33, 107, 59, 58, 71, 105, 117, -100 };

	private static byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(data);
	}

	/** Encrypts a stored field; null stays null. */
	public String ae(Context context, String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts what ae made; null, or text that ae did not make, gives null. */
	public String ad(Context context, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/** A request body: the text, encrypted. */
	public byte[] zc(Context context, String text) {
		try {
			return crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A request body for a named method: {"method":method,"params":params}, encrypted. */
	public byte[] ec(Context context, String method, String params) {
		try {
			return zc(context, new JSONObject().put("method", method).put("params", params).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts a body made by zc or ec; data that they did not make gives null. */
	public byte[] de(byte[] data) {
		try {
			return crypt(Cipher.DECRYPT_MODE, data);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/** This device's id. */
	public String getid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
