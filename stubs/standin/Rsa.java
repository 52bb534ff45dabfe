/*
 * Stand-in network: the server's half of the app's textbook RSA (the app's own RsaUtil does the arithmetic). The app
 * encrypts with the asset public.key (segments joined by "border"); the private half lives beside this file. Answers
 * to a request that carries its own public key (header "pk", Base64 X.509) are encrypted with that key in the same
 * segmented form.
 */
package standin;

import com.nordetra.http.RsaUtil;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.json.JSONObject;

public final class Rsa {
	private static byte[] privateKey;

	private Rsa() {
	}

	private static synchronized byte[] privateKey() throws Exception {
		if (privateKey == null) {
			try (InputStream in = Rsa.class.getResourceAsStream("/standin/private.key");
					ObjectInputStream objects = new ObjectInputStream(in)) {
				privateKey = (byte[]) objects.readObject();
			}
		}
		return privateKey;
	}

	/** Decrypts text that the app encrypted with public.key (what the app encrypted: URL-decode it where the app encoded it). */
	public static String decrypt(String cipherText) throws Exception {
		StringBuilder plain = new StringBuilder();
		for (String segment : cipherText.trim().split("border")) {
			plain.append(RsaUtil.decryptWithPrivateKey(segment.trim(), privateKey()));
		}
		return plain.toString();
	}

	/** The "ex" envelope of a tweservice request, which the app encrypted with public.key (URL-encoded or not). */
	static JSONObject request(StandInNetwork.Call call) throws Exception {
		String json = decrypt(call.text());
		if (!json.startsWith("{")) {
			json = URLDecoder.decode(json, StandardCharsets.UTF_8);
		}
		return new JSONObject(json).optJSONObject("ex");
	}

	/** The answer to a tweservice request, encrypted for the key that the request carries. */
	static StandInNetwork.Reply reply(StandInNetwork.Call call, JSONObject answer) throws Exception {
		return StandInNetwork.Reply.text(encryptFor(call.headers.get("pk"), answer.toString()));
	}

	/**
	 * Encrypts an answer with the key the app sent in its "pk" header (URL-encoded Base64 X.509); the app URL-decodes
	 * what it decrypts, so the answer is URL-encoded first.
	 */
	private static String encryptFor(String pkHeader, String answer) throws Exception {
		String text = URLEncoder.encode(answer, StandardCharsets.UTF_8);
		String base64 = URLDecoder.decode(pkHeader, StandardCharsets.UTF_8).replaceAll("\\s", "");
		RSAPublicKey key = (RSAPublicKey) RsaUtil.parsePublicKey(Base64.getDecoder().decode(base64));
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
