/*
 * Sends GET and POST requests over HTTPS with HttpsURLConnection, in the same shape as the plain
 * requester and returning the same HttpResponse2. Before each request it builds a TLS context
 * whose trust manager wraps the platform default, and installs it, with a hostname verifier that
 * forwards to the platform verifier, as the process-wide HttpsURLConnection defaults. Those
 * defaults are shared state and apply to every HttpsURLConnection created afterwards in the
 * process. Exceptions are caught, so a failed call returns a response still at its default values.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;
import android.util.Log;

import com.nordetra.wifi.http.HttpUtil2.Header2;
import com.nordetra.wifi.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsRequester {
	private static final String TAG = "NORDETRA_http";

	/**
	 * Failures here are only printed to standard error, not written through LogUtil as doPost
	 * does.
	 */
	public static HttpResponse2 doGet(String userAgent, String urlText, List<Header2> headers, int ConnectTimeout,
			int ReadTimeout) {
		HttpResponse2 response = new HttpResponse2();
		HttpsURLConnection urlConnection = null;
		StringBuffer sb = new StringBuffer("");
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new CertTrustManager(
					null) }, new SecureRandom());
			// The defaults must be installed before openConnection, since a new HttpsURLConnection
			// takes the default socket factory and hostname verifier when it is created.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
			HttpsURLConnection
					.setDefaultHostnameVerifier(new DelegatingHostnameVerifier());
			URL url = new URL(urlText);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestProperty("connection", "close");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setConnectTimeout(ConnectTimeout);
			urlConnection.setReadTimeout(ReadTimeout);
			// When a redirect is followed, status, body and Location come from the last response.
			urlConnection.setInstanceFollowRedirects(true);
			if (userAgent != null && !TextUtils.isEmpty(userAgent)) {
				urlConnection.setRequestProperty("User-agent", userAgent);
			}

			if (null != headers) {
				for (Header2 header : headers) {
					urlConnection.setRequestProperty(header.name, header.value);
				}
			}

			urlConnection.connect();
			Log.d(TAG,"https getURL ="+urlConnection.getURL());
			// getInputStream throws for statuses of 400 and above, so those replies end in the
			// catch block with status -100.
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			response.setBody(HttpUtil2.readAll(in));
			response.setStatusCode(urlConnection.getResponseCode());
			response.setMessage(urlConnection.getResponseMessage());
			response.setLocation(urlConnection.getHeaderField("location"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return response;
	}

	/**
	 * No request method is set; with doOutput enabled HttpURLConnection sends POST once the output
	 * stream is requested, which also connects, so all properties must come first.
	 */
	public static HttpResponse2 doPost(String userAgent, String urlText, byte[] params,
			int ConnectTimeout, int ReadTimeout, List<Header2> headers) {
		HttpResponse2 response = new HttpResponse2();
		HttpsURLConnection conn = null;
		BufferedReader reader = null;

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new CertTrustManager(
					null) }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
			HttpsURLConnection
					.setDefaultHostnameVerifier(new DelegatingHostnameVerifier());
			StringBuffer sb = new StringBuffer("");
			URL url = new URL(urlText);
			conn = (HttpsURLConnection) url.openConnection();
			
			if (userAgent != null && !TextUtils.isEmpty(userAgent)) {
				conn.setRequestProperty("User-agent", userAgent);
			}
			conn.setRequestProperty("connection", "close");
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Charset", "UTF-8");

			Log.d(TAG,"https post getURL ="+conn.getURL());
			
			
			if (null != headers) {
				for (Header2 header : headers) {
					conn.setRequestProperty(header.name, header.value);
				}
			}
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(ConnectTimeout);
			conn.setReadTimeout(ReadTimeout);
			OutputStream out = conn.getOutputStream();
			out.write(params);
			// Request the response from the input stream
			InputStream input = conn.getInputStream();
			response.setBody(HttpUtil2.readAll(input));
			response.setStatusCode(conn.getResponseCode());
			response.setMessage(conn.getResponseMessage());
			response.setLocation(conn.getHeaderField("location"));
			input.close();

		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			LogUtil.WriteLog("doHttpRequest:[%s] %s failed:%s", "POST", urlText, sw.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

		}
		return response;
	}

	/**
	 * 证书管理器，委托系统默认的信任管理器校验证书
	 */
	private static class CertTrustManager implements X509TrustManager {
		private X509TrustManager delegate = null;

		/**
		 * A null trustStore makes the factory load the system default trust store; only its first
		 * trust manager is kept, and an empty list raises NoSuchAlgorithmException, which the
		 * requesters catch as a failed call.
		 */
		public CertTrustManager(KeyStore trustStore)
				throws KeyStoreException, NoSuchAlgorithmException {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(trustStore);
			TrustManager[] trustManagers = factory.getTrustManagers();
			if (trustManagers.length == 0) {
				throw new NoSuchAlgorithmException("no trust manager found");
			}
			delegate = (X509TrustManager) trustManagers[0];
		}

		/**
		 * @see X509TrustManager#checkClientTrusted(X509Certificate[],String
		 *      authType)
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			delegate.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// The platform manager throws CertificateException for a server chain it does not
			// trust, which aborts the handshake and so the request.
			delegate.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}

	/**
	 * 设置主机名验证器（用于管理HttpsURLConnection的主机名管理，在使用HTTPS URL连接时使用）
	 */
	private static class DelegatingHostnameVerifier implements HostnameVerifier {
		// 在默认验证器被替换之前取得系统的主机名验证器
		private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

		/**
		 * The class is initialized by the first new DelegatingHostnameVerifier(), which is
		 * evaluated as an argument before setDefaultHostnameVerifier runs, so the field captures
		 * the verifier that was default then and later calls reuse it.
		 */
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_VERIFIER.verify(hostname, session);
		}
	}

}
