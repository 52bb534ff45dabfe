/*
 * Decrypts a string with Triple DES in CBC mode with PKCS5 padding. The input is first decoded to
 * bytes by ByteCodec. The key comes from CryptoConfig.desKey's bytes in the platform default
 * charset, and the IV is the fixed 8-byte array v. The plaintext is read as UTF-8. The key and
 * cipher are static fields reassigned on every call, and any failure is logged and returns null.
 */
package com.nordetra.api.ctwifi.service;

import com.nordetra.android.wlandialer.common.LogTool;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesDecryptor {
    
    private static SecretKey secretKey = null;

    private static Cipher cipher = null;
	
	private static byte[] v = new byte[] {
		    (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08};
	
	private static String algorithm ="DESede/CBC/PKCS5Padding";
	
    public static String decrypt(String secrets) {
        
        String plain = "";
        
        try {
            secretKey = new SecretKeySpec(com.nordetra.wlandialer.CryptoConfig.desKey.getBytes(), "DESede");

            cipher = Cipher.getInstance(algorithm);
            IvParameterSpec spec = new IvParameterSpec(v);

            byte[] decrypted = com.nordetra.codec.ByteCodec.decode(secrets);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

            byte[] textBuffer = cipher.doFinal(decrypted);
            plain = new String(textBuffer, "UTF-8");
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }

        return plain;
    }

}
