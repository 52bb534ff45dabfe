/*
 * Performs RSA encryption and decryption directly with BigInteger modular exponentiation, carrying
 * ciphertext as a decimal string, and converts encoded key bytes to Java key objects.
 * encryptWithPublicKey loads a serialized public key from the app's assets. decryptWithPrivateKey
 * takes PKCS#8 private key bytes, such as those generateKeyPair hands to a KeyReceiver. Both rely
 * on parsePublicKey or parsePrivateKey.
 */
package com.nordetra.http;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaUtil {
	
	public static String encryptWithPublicKey(Context context, String msg) 
			throws IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException {
		// The asset must hold a Java-serialized byte array of X.509 key bytes, and the stream is
		// closed in finally even if reading or parsing fails.
		InputStream keyIS = context.getResources().getAssets().open("public.key");
		PublicKey publicKey;
		try {
			ObjectInputStream objIS = new ObjectInputStream(keyIS);
			publicKey = RsaUtil.parsePublicKey((byte[]) objIS.readObject());
		} finally {
			keyIS.close();
		}
		RSAPublicKey pubKey = (RSAPublicKey) publicKey;
		
		BigInteger publicExponent = pubKey.getPublicExponent();
		BigInteger modulus = pubKey.getModulus();
		
		byte[] bytes = msg.getBytes("UTF-8");
		// Signum 1 reads the UTF-8 bytes as a non-negative number, e.g. "A" (0x41) becomes 65; the
		// number must be smaller than the modulus for decryption to give it back.
		BigInteger encryptedBytes = new BigInteger(1, bytes);
		encryptedBytes = encryptedBytes.modPow(publicExponent, modulus);
		// Base 10 is the form decryptWithPrivateKey parses back.
		return encryptedBytes.toString();
		
	}
	
	public static String decryptWithPrivateKey(String enStr, byte[] privateKey) 
			throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
		BigInteger decryptedBytes = new BigInteger(enStr);
		RSAPrivateKey priKey = (RSAPrivateKey) RsaUtil.parsePrivateKey(privateKey);
		BigInteger exponent = priKey.getPrivateExponent();
		BigInteger modulus = priKey.getModulus();
		
		decryptedBytes = decryptedBytes.modPow(exponent, modulus);
		byte[] plain = decryptedBytes.toByteArray();
		// toByteArray prepends a zero sign byte when the top bit is set, e.g. 0x80 becomes {0x00,
		// 0x80}, so a leading zero is dropped unless it is the only byte.
		int off = (plain.length > 1 && plain[0] == 0) ? 1 : 0;
		return new String(plain, off, plain.length - off, "UTF-8");
	}
	
	public static PublicKey parsePublicKey(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
		return KeyFactory.getInstance("RSA").generatePublic(keySpec);
	}
	
	public static void generateKeyPair(KeyReceiver keyReceiver, int length) throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
		keyPairGen.initialize(length);
		KeyPair keyPair = keyPairGen.genKeyPair();
		PublicKey publicKey = keyPair.getPublic();
		PrivateKey privateKey = keyPair.getPrivate();
		keyReceiver.setPrivateKey(privateKey.getEncoded());
		// Flag 0 is Base64.DEFAULT, which wraps output with line breaks; the private key is handed
		// over first as raw PKCS#8 bytes.
		keyReceiver.setPublicKey(new String(Base64.encode(publicKey.getEncoded(), 0)));
	}
	
	public static PrivateKey parsePrivateKey(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
		return KeyFactory.getInstance("RSA").generatePrivate(keySpec);
	}
}
