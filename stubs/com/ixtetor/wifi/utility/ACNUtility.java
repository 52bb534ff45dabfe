/* Stand-in for the Ixtetor roaming SDK's helpers: empty-text test, and the phonebook's Base64 3DES-CBC column decryption. */
package com.ixtetor.wifi.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ACNUtility {
	public static boolean isStringEmptyOrNull(String text) {
		return text == null || text.length() == 0;
	}

	public static String decrypteUseBase643DES(String base64, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
