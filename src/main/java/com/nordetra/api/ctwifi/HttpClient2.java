package com.nordetra.api.ctwifi;

import com.nordetra.wifi.util.HttpUtil;

import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * The dialer's second HTTP client: the same requests as wifi.util.HttpUtil, answered with the
 * redirect location as well.
 */
public class HttpClient2 {

	private final HttpUtil http;

	public HttpClient2(String userAgent, int connectTimeout, int soTimeout, boolean autoRedirect) {
		http = new HttpUtil(userAgent, connectTimeout, soTimeout, autoRedirect);
	}

	public ClientResponse get(String url, boolean noCache) {
		return new ClientResponse(http.doHttpGet(url, noCache));
	}

	public ClientResponse post(String url, UrlEncodedFormEntity entity, boolean noCache) {
		return new ClientResponse(http.doHttpRequest(2, url, null, entity, noCache));
	}

	public static class ClientResponse {
		private final int code;
		private final String data;
		private final String location;

		ClientResponse(HttpUtil.HttpResponseData response) {
			code = response.getCode();
			data = response.getDataString();
			location = response.getLocation();
		}

		public int getCode() {
			return code;
		}

		public String getData() {
			return data;
		}

		public String getLocation() {
			return location;
		}
	}
}
