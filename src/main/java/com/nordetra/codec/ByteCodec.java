package com.nordetra.codec;

import android.util.Base64;

/**
 * The text form of binary data in the server's answers: Base64.
 */
public class ByteCodec {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
