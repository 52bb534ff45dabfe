package com.nordetra.wifi.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * HTTP client with fixed user agent, timeouts and redirect policy. Requests never throw and never
 * return null: a failed request gives a response whose code is -1.
 */
public class HttpUtil {

	private final String userAgent;
	private final int connectTimeout;
	private final int soTimeout;
	private final boolean autoRedirect;

	public HttpUtil(String userAgent, int connectTimeout, int soTimeout, boolean autoRedirect) {
		this.userAgent = userAgent;
		this.connectTimeout = connectTimeout;
		this.soTimeout = soTimeout;
		this.autoRedirect = autoRedirect;
	}

	public HttpResponseData doHttpGet(String url, boolean noCache) {
		return doHttpRequest(1, url, null, null, noCache);
	}

	/**
	 * @param method 2 for POST, anything else for GET
	 */
	public HttpResponseData doHttpRequest(int method, String url, List<Header> headers, HttpEntity entity,
			boolean noCache) {
		HttpResponseData response = new HttpResponseData();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setInstanceFollowRedirects(autoRedirect);
			conn.setUseCaches(!noCache);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			if (method == 2) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (entity != null && entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
			}
			response.code = conn.getResponseCode();
			response.location = conn.getHeaderField("Location");
			InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			response.data = body.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.WriteLog("doHttpRequest %s failed: %s", url, e);
			response.code = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	public static class HttpResponseData {
		int code = -1;
		String data;
		String location;

		public int getCode() {
			return code;
		}

		public String getDataString() {
			return data;
		}

		public String getLocation() {
			return location;
		}

		public void close() {
			data = null;
		}
	}
}
