/*
 * Offers the GET and POST entry points, which pick the HTTPS or plain requester by URL prefix and
 * fill in default timeouts, plus the body reader both requesters share. A URL starting with
 * neither prefix is logged and answered with null.
 */
package com.nordetra.wifi.http;

import com.nordetra.api.ctwifi.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

// 按网络地址前缀分发请求：https:// 开头的地址走 HttpsRequester，http:// 开头的地址走 HttpRequester
public class HttpUtil2 {

	/**
	 * GET defaults: 6000 ms connect and read timeouts, no user agent and no extra headers.
	 */
	public static HttpResponse2 get(String urlText) {
		return request(null, urlText, null, 6000, 6000);
	}
	
	public static HttpResponse2 get(String userAgent, String urlText) {
		return request(userAgent, urlText, null, 6000, 6000);
	}
	
	public static HttpResponse2 request(String userAgent,String urlText, List<Header2> headers, int ConnectTimeout,
			int ReadTimeout) {
		// The https test must come first because every https URL also starts with http; matching
		// is case-sensitive, and a null urlText throws NullPointerException.
		if (urlText.startsWith("https")) {
			return HttpsRequester.doGet(userAgent ,urlText, headers, ConnectTimeout, ReadTimeout);
		} else if (urlText.startsWith("http")) {
			return HttpRequester.doGet(userAgent, urlText, headers, ConnectTimeout, ReadTimeout);
		} else {
			DebugLog.error("NORDETRA_HttpUtil",
					"the request url is not correct!! please check =>"
							+ urlText);
			return null;
		}
	}
	
	/**
	 * Package-private fields and no constructor mean only this package can fill in a header.
	 */
	public static class Header2 {
		String name;
		String value;
	}
	
	public static HttpResponse2 post(String userAgent,String urlText, byte[] params) {
		int ConnectTimeout = 10000;// 10秒
		int ReadTimeout = 10000;// 10秒
		return post(userAgent, urlText, params, ConnectTimeout,
				ReadTimeout, null);
	}

	public static HttpResponse2 post(String userAgent,String urlText, byte[] params,
			int ConnectTimeout, int ReadTimeout, List<Header2> headers) {
		if (urlText.startsWith("https")) {
			
			return HttpsRequester.doPost(userAgent,urlText, params, ConnectTimeout,
					ReadTimeout, headers);
		} else if (urlText.startsWith("http")) {
			return HttpRequester.doPost(userAgent, urlText, params, ConnectTimeout,
					ReadTimeout, headers);
		} else {
			DebugLog.error("NORDETRA_HttpUtil",
					"the request url is not correct!! please check =>"
							+ urlText);
			return null;
		}
	}

	
	/**
	 * Reads 100-byte chunks until read returns 0 or less, so a 250-byte body takes reads of 100,
	 * 100 and 50, then -1; the stream stays open for the caller to close.
	 */
	public static final byte[] readAll(InputStream in) throws IOException {
		final int BUFFER_LEN = 100;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int readlen = 0;
		byte buffer[] = new byte[BUFFER_LEN];
		do {
			readlen = in.read(buffer, 0, BUFFER_LEN);
			if (readlen > 0) {
				bao.write(buffer, 0, readlen);
			} else {
				break;
			}
		} while (true);
		return bao.toByteArray();
	}
	
	

}
