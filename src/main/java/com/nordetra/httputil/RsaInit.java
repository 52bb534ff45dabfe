/*
 * Key receiver that accepts a public key as text and a private key as bytes.
 */
package com.nordetra.httputil;

/**
 * 设置公钥、私钥
 * 
 * 
 */
public interface RsaInit extends com.nordetra.http.KeyReceiver {

	public  void setPublicKey(String key);
	public  void setPrivateKey(byte[] key);
	

}
