package com.nordetra.android.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts a request entity to the app's server with fixed timeouts, through com.nordetra.wifi.http.HttpUtil2.
 */
public class HttpUtil2 {
	private final String userAgent;
	private final int connectTimeout;
	private final int readTimeout;

	public HttpUtil2(String userAgent, int connectTimeout, int readTimeout) {
		this.userAgent = userAgent;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/** Posts the entity's bytes; with retry, a failed post is sent once more. */
	public HttpResponse2 post(String url, HttpEntity entity, boolean retry) {
		try {
			byte[] body = EntityUtils.toByteArray(entity);
			com.nordetra.wifi.http.HttpResponse2 response = com.nordetra.wifi.http.HttpUtil2.post(userAgent, url, body,
					connectTimeout, readTimeout, null);
			if (retry && response.getStatusCode() != 200) {
				response = com.nordetra.wifi.http.HttpUtil2.post(userAgent, url, body, connectTimeout, readTimeout, null);
			}
			return new HttpResponse2(response.getStatusCode(), response.body);
		} catch (IOException e) {
			return null;
		}
	}

	/** A response's status and body. */
	public static class HttpResponse2 {
		private final int statusCode;
		private final byte[] bytes;

		HttpResponse2(int statusCode, byte[] bytes) {
			this.statusCode = statusCode;
			this.bytes = bytes;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public byte[] getBytes() {
			return bytes;
		}

		/** The body as UTF-8 text, or null when there is none. */
		public String getText() {
			return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
		}
	}
}
