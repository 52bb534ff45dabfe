/*
 * Delivers statistics reports to a remote endpoint and keeps the ones it could not deliver in a
 * local file. uploadAsync runs postLog on a three-thread pool. postLog URL-encodes the JSON,
 * encrypts it with an RSA public key read from the app assets, posts it, and counts only a
 * response body of "1" as delivered. Other responses, and any exception inside the pooled task,
 * append the report to data.log through saveLog. readLog and deleteLog read and remove that file,
 * and all three file methods need StatisticsAgent.appContext to be set.
 */
package com.nordetra.upload;

import android.text.TextUtils;

import com.nordetra.stats.SdkLog;
import com.nordetra.stats.StatisticsAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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

public class DataUploader {
	/**
	 * Volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built object.
	 */
	private static volatile DataUploader instance;
	/**
	 * Number of characters of URL-encoded text per RSA block; longer input is split into pieces of
	 * this size.
	 */
	private final int segmentSize = 128;
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	private DataUploader() {
	}

	public static DataUploader getInstance() {
		if (null == instance) {
			synchronized (DataUploader.class) {
				if (null == instance) {
					instance = new DataUploader();
				}
			}
		}
		return instance;
	}

	public static void deleteLog() {
		File file = new File(StatisticsAgent.appContext.getFilesDir(), "data.log");
		if (file.exists())
			file.delete();
	}

	/**
	 * Joins the file's lines without separators. saveLog writes no newlines, so the records come
	 * back with their "###boarderline###" separators intact. A missing file gives an empty string.
	 */
	public static synchronized String readLog() throws IOException {
		File file = new File(StatisticsAgent.appContext.getFilesDir(), "data.log");
		StringBuffer buffer = new StringBuffer();
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			BufferedReader bis = new BufferedReader(new InputStreamReader(in));
			for (String line = bis.readLine(); line != null; line = bis.readLine()) {
				buffer.append(line);
			}
			in.close();
		}
		return buffer.toString();
	}

	/**
	 * Adds the separator only when the file already has content, so saving A and then B leaves
	 * A###boarderline###B. The nested readLog call reenters the same class monitor.
	 */
	public static synchronized void saveLog(JSONObject json) throws IOException {
		SdkLog.log("=============save log===============");
		File file = new File(StatisticsAgent.appContext.getFilesDir(), "data.log");
		StringBuffer buffer = new StringBuffer(json.toString());
		if (!file.exists()) {
			file.createNewFile();
		} else {
			String fileContent = readLog();
			if (fileContent != null && !TextUtils.isEmpty(fileContent) && fileContent.length() > 0) {
				buffer.insert(0, "###boarderline###");
			}
		}
		FileOutputStream out = new FileOutputStream(file, true);
		out.write(buffer.toString().getBytes());
		out.flush();
		out.close();
	}

	/**
	 * Reloads the key on every call from the asset public.key, which holds a serialized byte array
	 * with an X.509-encoded key. Input of up to segmentSize characters gives one decimal
	 * ciphertext. Longer input gives one ciphertext per piece, joined by "border".
	 */
	public String encrypt(String data) throws IOException, ClassNotFoundException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		ObjectInputStream ois = new ObjectInputStream(StatisticsAgent.appContext.getResources().getAssets()
				.open("public.key"));
		PublicKey publicKey;
		try {
			publicKey = loadPublicKey((byte[]) ois.readObject());
		} finally {
			ois.close();
		}
		RSAPublicKey rsaPublicKeyObj = (RSAPublicKey) publicKey;
		BigInteger e = rsaPublicKeyObj.getPublicExponent();
		BigInteger m = rsaPublicKeyObj.getModulus();
		StringBuffer buffer = new StringBuffer();
		if (data.length() > segmentSize) { // 长度大于最大的加密分段长度，分段加密
			int followLength = data.length();// 初始位置为0所以starIndex为0
			int starIndex = 0;
			int endIndex = 0;
			// 记录加密后结果，以“border”作为分割
			while (followLength > 0) {
				// Example with 300 characters: the pieces are [0,128) and [128,256), then
				// followLength is 44, so the last piece is [256,300) and the loop ends at 0.
				if (followLength / segmentSize >= 1) {
					endIndex = segmentSize + starIndex;

					followLength -= segmentSize;
				} else {
					endIndex = followLength % segmentSize + starIndex;

					followLength -= followLength % segmentSize;
				}
				String subStr = data.substring(starIndex, endIndex);
				// 加密
				buffer.append(encryptSegment(subStr, e, m)).append("border");
				starIndex = endIndex;
			}
			buffer.delete(buffer.lastIndexOf("border"), buffer.length()); // 去掉最后一个border
		} else {// 小于等于最大加密分段长度，直接加密
			buffer.append(encryptSegment(data, e, m));
		}

		return buffer.toString();
	}

	/**
	 * Reads the UTF-8 bytes as one signed big-endian integer and returns its e-th power mod m as a
	 * decimal string.
	 */
	public String encryptSegment(String data, BigInteger e, BigInteger m) throws UnsupportedEncodingException {
		byte[] b = data.getBytes("UTF-8");
		BigInteger biPlainText = new BigInteger(b);
		String cipherText = biPlainText.modPow(e, m).toString();
		return cipherText;
	}

	/**
	 * Tạo khóa mở
	 * @param data chuỗi khóa công khai được lưu trữ trong mảng byte
	 * @return PublicKey
	 */
	public PublicKey loadPublicKey(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException {
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(data);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);
		return pubKey;
	}

	/**
	 * Returns at once. Any failure in postLog, whether from the network or from encryption, is
	 * handled in the worker by saving the report locally.
	 */
	public void uploadAsync(final JSONObject object) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					postLog(object);
				} catch (Exception e) {
					try {
						saveLog(object);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		});
	}

	public void postLog(JSONObject json) throws IOException, ClassNotFoundException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		URL url = new URL("http://203.0.113.10/wlanapi/dataservice");
		SdkLog.log("json: " + json.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-type", "application/json");
		// 得到输出流

		String result;
		try {
			OutputStream out = conn.getOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			// Encoding comes first, so decrypting the blocks and joining them yields URL-encoded
			// JSON text.
			byte[] bytes = encrypt(URLEncoder.encode(json.toString(), "UTF-8")).getBytes();
			dos.write(bytes, 0, bytes.length);
			dos.flush();
			dos.close();
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer buffer = new StringBuffer();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp);
			}
			reader.close();
			result = buffer.toString();
		} finally {
			// Runs even when writing or reading throws. The exception then reaches the caller,
			// which decides whether to save the report.
			conn.disconnect();
		}
		SdkLog.log(result);
		// An empty body, or any other body, also counts as not delivered, and the report is
		// appended to data.log.
		if ("1".equals(result)) {
			SdkLog.log("数据上报完成");
		} else {
			saveLog(json);
		}
	}
}
