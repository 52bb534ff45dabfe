/*
 * Stand-in network: the server's half of the app's textbook RSA. The app encrypts with the asset public.key (segments
 * joined by "border"); the private half lives beside this file. Answers to a request that carries its own public key
 * (header "pk", Base64 X.509) are encrypted with that key in the same segmented form.
 */
package standin;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class Rsa {
	private static RSAPrivateKey privateKey;

	private Rsa() {
	}

	private static synchronized RSAPrivateKey privateKey() throws Exception {
		if (privateKey == null) {
			try (InputStream in = Rsa.class.getResourceAsStream("/standin/private.key");
					ObjectInputStream objects = new ObjectInputStream(in)) {
				privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA")
						.generatePrivate(new PKCS8EncodedKeySpec((byte[]) objects.readObject()));
			}
		}
		return privateKey;
	}

	/** Decrypts text that the app encrypted with public.key (what the app encrypted: URL-decode it where the app encoded it). */
	public static String decrypt(String cipherText) throws Exception {
		RSAPrivateKey key = privateKey();
		StringBuilder plain = new StringBuilder();
		for (String segment : cipherText.trim().split("border")) {
			byte[] bytes = new BigInteger(segment.trim()).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
			plain.append(new String(bytes, StandardCharsets.UTF_8));
		}
		return plain.toString();
	}

	/**
	 * Encrypts an answer with the key the app sent in its "pk" header (URL-encoded Base64 X.509); the app URL-decodes
	 * what it decrypts, so the answer is URL-encoded first.
	 */
	public static String encryptFor(String pkHeader, String answer) throws Exception {
		String text = URLEncoder.encode(answer, StandardCharsets.UTF_8);
		String base64 = URLDecoder.decode(pkHeader, StandardCharsets.UTF_8).replaceAll("\\s", "");
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
		StringBuilder cipher = new StringBuilder();
		for (int start = 0; start < text.length(); start += 100) {
			String part = text.substring(start, Math.min(text.length(), start + 100));
			if (cipher.length() > 0) {
				cipher.append("border");
			}
			cipher.append(new BigInteger(1, part.getBytes(StandardCharsets.UTF_8))
					.modPow(key.getPublicExponent(), key.getModulus()));
		}
		return cipher.toString();
	}
}
