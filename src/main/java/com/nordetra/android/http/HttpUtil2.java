package com.nordetra.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * JsonApi's HTTP client: posts an entity with the timeouts it was made with, through com.nordetra.wifi.http.HttpUtil2.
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

	/**
	 * Null when the entity can't be read or the URL is neither http nor https. isRetry asks once more when the first
	 * answer is not 200.
	 */
	public HttpResponse2 post(String url, HttpEntity entity, boolean isRetry) {
		try {
			byte[] body = EntityUtils.toByteArray(entity);
			com.nordetra.wifi.http.HttpResponse2 response = com.nordetra.wifi.http.HttpUtil2.post(userAgent, url, body,
					connectTimeout, readTimeout, null);
			if (isRetry && (response == null || response.getStatusCode() != 200)) {
				response = com.nordetra.wifi.http.HttpUtil2.post(userAgent, url, body, connectTimeout, readTimeout, null);
			}
			return response == null ? null : new HttpResponse2(response);
		} catch (IOException e) {
			return null;
		}
	}

	public static class HttpResponse2 {
		private final com.nordetra.wifi.http.HttpResponse2 response;

		HttpResponse2(com.nordetra.wifi.http.HttpResponse2 response) {
			this.response = response;
		}

		public int getStatusCode() {
			return response.getStatusCode();
		}

		public String getText() {
			return response.getBodyString();
		}

		public byte[] getBytes() {
			return response.body;
		}
	}
}
