/*
 * Encrypts strings of any length with RSA by cutting them into fixed-size plain-text pieces.
 * Decryption splits on the same separator and decrypts each piece with the private key this class
 * received. Key generation runs once, inside the lazily created singleton, and fills the static
 * key fields through the receiver callbacks before getInstance returns.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.http.KeyReceiver;
import com.nordetra.http.RsaUtil;

import java.security.NoSuchAlgorithmException;

/**
 * Holds one process-wide 2048-bit RSA key pair. RsaUtil delivers the keys through the setPublicKey
 * and setPrivateKey callbacks.
 */
public class Encryptor implements KeyReceiver {

    private static String keyString;
    private static byte[] key;

    /**
     * Plain-text piece length in characters; strings of exactly this length or shorter are
     * encrypted whole, with no separator.
     */
    private final int chunkSize = 128;

    private static volatile Encryptor instance = null;

    /**
     * Double-checked locking on a volatile field, so at most one instance is built and key
     * generation runs at most once.
     */
    public static Encryptor getInstance() {
        if (instance == null) {
            synchronized (Encryptor.class) {
                if (instance == null) {
                    instance = new Encryptor();
                }
            }
        }
        return instance;
    }

    // singleton
    private Encryptor() {
        // If the algorithm is unavailable the error is only logged and both key fields stay unset.
        try {
            RsaUtil.generateKeyPair(this, 2048);
        } catch (NoSuchAlgorithmException e) {
            LogTool.e(e);
        }
    }

    /**
     * Sources over 128 chars are cut into 128-char pieces, each encrypted alone and joined with
     * "border". Example: 300 chars gives pieces of 128, 128 and 44, so three ciphertexts and two
     * separators. On failure, null is returned.
     */
    public String encrypt(Context context, String source) {
        StringBuffer sb = new StringBuffer();
        try {
            if (source.length() > chunkSize) {
                int count = source.length();
                int begin = 0;
                while (count > 0) {
                    int end;
                    // Each full piece consumes chunkSize; the else branch runs only for the final
                    // remainder and takes count to zero. A 256-char source makes two full pieces
                    // and never reaches it.
                    if ((count / chunkSize) >= 1) {
                        end = begin + chunkSize;
                        count -= chunkSize;
                    } else {
                        end = (count % chunkSize) + begin;
                        count -= (count % chunkSize);
                    }
                    sb.append(RsaUtil.encryptWithPublicKey(context, source.substring(begin, end))).append("border");
                    begin = end;
                }
                // Drops the separator appended after the last piece.
                sb.delete(sb.lastIndexOf("border"), sb.length());
            } else {
                sb.append(RsaUtil.encryptWithPublicKey(context, source));
            }
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
        return sb.toString();
    }

    @Override
    public void setPublicKey(String publicKey) {
        keyString = publicKey;
    }

    @Override
    public void setPrivateKey(byte[] privateKey) {
        key = privateKey;
    }

    public String getKeyString() {
        return keyString;
    }

    public String decrypt(String source) {
        StringBuffer sb = new StringBuffer();
        try {
            // Input without the separator is decrypted as one piece; decrypted pieces are appended
            // in order, and any failing piece makes the whole call return null.
            String[] strings = source.split("border");
            String str = "";
            for (int i = 0; i < strings.length; i++) {
                str = strings[i];
                sb.append(RsaUtil.decryptWithPrivateKey(str, key));
            }
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
        return sb.toString();
    }
}
