package com.nordetra.wlandialer;

/**
 * Keys shared with the app's server. desKey: the 3DES key of the shop's answers (DesDecryptor), 24 characters.
 */
public class CryptoConfig {
	public static final String desKey = "FeYTRB9pIyOujyHayBX43NvV";
}
