/*
 * Sends statistics JSON to a fixed server and keeps a local log of reports that were not
 * delivered. sendDataByPost queues a task on a three-thread pool, and that task calls httpPost,
 * which URL-encodes the JSON, encrypts it with encryptStr and posts it. A reply other than "1", or
 * any thrown exception, makes saveReportedData append the JSON to data.log in the app's files
 * directory. readReportedData returns that log and reportedFileDelete removes it. The file and key
 * helpers read the shared static context, so it must be set before any of them runs.
 */
package com.nordetra.util;

import android.text.TextUtils;

import com.nordetra.sdk.NordetraStatistics;
import com.nordetra.sdk.Logcat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 负责与服务器的网络连接
 */
public class HttpUtil {

    /**
     * Three worker threads, so up to three posts may run at once; this is why the file methods are
     * static synchronized.
     */
    private ExecutorService service;
    private static volatile HttpUtil instance = null;
    /**
     * Chunk size, in characters of the URL-encoded text, used by encryptStr.
     */
    private final int MAX_LENGTH = 128;

    private HttpUtil() {
        service = Executors.newFixedThreadPool(3);
    }

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the inner check stops two threads that both saw null from creating two pools.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }

        return instance;
    }

    /**
     * 以“post”的方式进行网络请求
     */
    public void sendDataByPost(final JSONObject json) {

        // Runs off the caller's thread; on any failure the JSON is stored so it is kept, and the
        // task itself never rethrows.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    httpPost(json);
                } catch (Exception e) {
                    try {
                        HttpUtil.saveReportedData(json);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    public void httpPost(JSONObject json) throws Exception {

        URL url = new URL("http://203.0.113.10/wlanapi/dataservice");
        Logcat.loge("json: " + json.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(5000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-type", "application/json");
        StringBuffer sb = new StringBuffer();
        try {
            OutputStream os = connection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            // URL encoding first makes the text ASCII, so each character that encryptStr splits on
            // is one byte in encrypt.
            String uploadData = encryptStr(URLEncoder.encode(json.toString(), "UTF-8"));
            byte[] data = uploadData.getBytes();
            dos.write(data, 0, data.length);
            dos.flush();
            dos.close();
            os.close();
            // The whole response body is read and joined without line breaks before it is compared
            // below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } finally {
            connection.disconnect();
        }
        String result = sb.toString();
        Logcat.loge(result);

        // Only the exact body "1" counts as delivered; anything else, including an empty reply, is
        // kept for a later upload.
        if ("1".equals(result)) {
            Logcat.loge("数据上报完成");
        } else {
            saveReportedData(json);

        }

    }

    /**
     * 删除本地保存的上报数据文件
     */
    public static void reportedFileDelete() {
        // Uses the same file that saveReportedData and readReportedData write and read.
        File file = new File(NordetraStatistics.mContext.getFilesDir(), "data.log");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Appends one record to data.log; when the file already holds text the record is prefixed with
     * "###boarderline###" so records can be told apart, and the first record gets no prefix.
     */
    public synchronized static void saveReportedData(JSONObject data) throws IOException {
        Logcat.loge("=============save log===============");
        File file = new File(NordetraStatistics.mContext.getFilesDir(),
                "data.log");
        StringBuffer sb = new StringBuffer(data.toString());
        if (!file.exists()) {
            file.createNewFile();
        } else {
            String exist = readReportedData();
            if (exist == null || TextUtils.isEmpty(exist) || exist.length() <= 0) {
            } else {
                sb.insert(0, "###boarderline###");
            }
        }
        FileOutputStream fos = new FileOutputStream(file, true);
        fos.write(sb.toString().getBytes());
        fos.flush();
        fos.close();
    }

    /**
     * 读取上一次没有上传成功的数据
     *
     * @throws IOException
     */
    public synchronized static String readReportedData() throws IOException {
        File file = new File(NordetraStatistics.mContext.getFilesDir(),
                "data.log");
        StringBuffer stringBuffer = new StringBuffer();
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader read = new BufferedReader(new InputStreamReader(fis));
            String temp;
            while ((temp = read.readLine()) != null) {
                stringBuffer.append(temp);
            }
            fis.close();
        }

        return stringBuffer.toString();
    }

    /**
     * jsonData在此加密
     *
     * @throws Exception
     */
    public String encryptStr(String param) throws Exception {
        // The asset holds a serialized byte array with the encoded key, and it is read again on
        // every call.
        ObjectInputStream keyStream = new ObjectInputStream(
                NordetraStatistics.mContext.getResources().getAssets()
                        .open("public.key"));
        byte[] key;
        try {
            key = (byte[]) keyStream.readObject();
        } finally {
            keyStream.close();
        }
        RSAPublicKey pbk = (RSAPublicKey) getPublicKey(key);
        BigInteger e = pbk.getPublicExponent();
        BigInteger n = pbk.getModulus();
        // Example with 300 characters: the first pass takes 0..128 and leaves 172, the second
        // takes 128..256 and leaves 44, and the third takes 256..300 through the remainder branch
        // and leaves 0. Each piece is encrypted and followed by "border", and the trailing
        // "border" is cut, giving three numbers joined by "border".
        if (param.length() > MAX_LENGTH) {
            int endFlag = 0;
            int contentLenth = param.length();
            StringBuffer sb = new StringBuffer();
            int startFlag = 0;
            while (contentLenth > 0) {
                if (contentLenth / MAX_LENGTH >= 1) {
                    startFlag = endFlag;
                    endFlag += MAX_LENGTH;
                    contentLenth -= MAX_LENGTH;
                } else {
                    startFlag = endFlag;
                    endFlag += contentLenth % MAX_LENGTH;
                    contentLenth -= contentLenth % MAX_LENGTH;
                }
                sb.append(encrypt(param.substring(startFlag, endFlag), e, n)).append("border");
            }
            sb.delete(sb.lastIndexOf("border"), sb.length());
            return sb.toString();
        } else {
            return encrypt(param, e, n);
        }
    }

    /**
     * Treats the UTF-8 bytes as one big-endian signed integer and raises it to e modulo n; the
     * result is returned as a decimal string.
     */
    public String encrypt(String keyStore, BigInteger e, BigInteger n) throws Exception {
        String result = null;
        byte[] ptext = keyStore.getBytes("UTF-8");
        BigInteger m = new BigInteger(ptext);
        BigInteger c = m.modPow(e, n);
        result = c.toString();
        return result;
    }

    public PublicKey getPublicKey(byte[] keyBytes) throws NoSuchAlgorithmException,
            InvalidKeySpecException {

        // keyBytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key, otherwise
        // generatePublic throws InvalidKeySpecException.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }
}
