/*
 * Receives a public key as text and a private key as raw bytes.
 */
package com.nordetra.http;

public interface KeyReceiver {
	public void setPublicKey(String publicKey);
	public void setPrivateKey(byte[] privateKey);
}
