/*
 * Holds one process-wide RSA key pair and uses it to encrypt and decrypt strings of any length.
 * The constructor asks RsaUtil to generate a 1024-bit pair and passes itself as the RsaInit
 * receiver, whose setters store the keys in static fields. encryptStr cuts long input into pieces
 * and joins their ciphertexts with the literal "border". decryptStr splits on that marker and
 * concatenates the decrypted pieces.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.Context;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.httputil.RsaInit;
import com.nordetra.http.RsaUtil;

import java.security.NoSuchAlgorithmException;

/**
 * RSA 工具类
 */
public class RsaManager implements RsaInit {
    private static String publicKey;
    private static byte[] privateKey;

    private static volatile RsaManager manager = null;

    private RsaManager() {
        try {
            RsaUtil.generateKeyPair(this, 1024);
        } catch (NoSuchAlgorithmException e) {
            LogTool.e(e);
        }
    }

    public static RsaManager getInstance() {
        if (manager == null) {
            // Double-checked locking on the class, together with the volatile field, keeps first
            // calls from several threads down to one instance and so one key generation.
            synchronized (RsaManager.class) {
                if (manager == null) {
                    manager = new RsaManager();
                }
            }
        }
        return manager;
    }

    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public void setPublicKey(String publicKey) {
        RsaManager.publicKey = publicKey;
    }

    @Override
    public void setPrivateKey(byte[] privateKey) {
        RsaManager.privateKey = privateKey;
    }

    /**
     * Chunk size is counted in String characters, not bytes.
     */
    private final static int MAX_LENGTH = 128;

    public String encryptStr(Context context, String encryptResult) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            if (encryptResult.length() > MAX_LENGTH) {
                int contentLenth = encryptResult.length();
                int startFlag = 0;
                int endFlag = 0;
                while (contentLenth > 0) {
                    endFlag = startFlag;
                    // Full chunks of 128 are taken while at least 128 characters remain, and the
                    // remainder becomes the last chunk. For example, 300 characters give chunks
                    // [0,128), [128,256) and [256,300), while exactly 256 characters give two
                    // chunks.
                    if (contentLenth / MAX_LENGTH >= 1) {
                        endFlag = endFlag + MAX_LENGTH;
                        contentLenth = contentLenth - MAX_LENGTH;
                    } else {
                        endFlag = endFlag + contentLenth % MAX_LENGTH;
                        contentLenth = contentLenth - contentLenth % MAX_LENGTH;
                    }
                    String tmpEncryOnetResult = encryptResult.substring(startFlag, endFlag);
                    String tmpEnctyLastResult = RsaUtil.encryptWithPublicKey(context, tmpEncryOnetResult);
                    sb.append(tmpEnctyLastResult).append("border");
                    startFlag = endFlag;
                }
                // Drops the separator that was appended after the last chunk.
                sb.delete(sb.lastIndexOf("border"), sb.length());
            } else {
                sb.append(RsaUtil.encryptWithPublicKey(context, encryptResult));
            }
        } catch (Exception e) {
            LogTool.e(e);
            throw e;
        }

        return sb.toString();
    }

    public String decryptStr(String result) throws Exception {
        StringBuffer sb = new StringBuffer();
        try {
            // Each "border"-separated piece is decrypted on its own with the stored private key,
            // and the plaintexts are joined in their original order.
            String[] requestResults = result.split("border");
            for (int i = 0; i < requestResults.length; i++) {
                String tmpRequstString = requestResults[i];
                String decryOnce = RsaUtil.decryptWithPrivateKey(tmpRequstString, privateKey);
                sb.append(decryOnce);
            }
        } catch (Exception e) {
            LogTool.e(e);
            throw e;
        }

        return sb.toString();
    }
}
