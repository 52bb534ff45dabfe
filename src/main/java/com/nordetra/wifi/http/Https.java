/*
 * Sends HTTPS GET and POST requests through HttpsURLConnection and copies the body, status code,
 * status message and Location header into an HttpResponse; it also provides an SSL socket factory
 * and a string-to-map splitter. Before opening its connection, each request method builds a TLS
 * SSLContext whose trust manager passes every check to the platform's default trust manager. It
 * then installs that context's socket factory and a forwarding hostname verifier as process-wide
 * defaults. Exceptions are caught inside both request methods, so each returns an HttpResponse
 * object, whose fields may be left unset. EasySSLSocketFactory builds its own TLSv1 context on
 * first use and limits the sockets it creates to TLSv1 through TLSv1.2.
 */
package com.nordetra.wifi.http;

import android.text.TextUtils;
import android.util.Log;

import com.nordetra.wifi.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Https {

	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String TAG = "NORDETRA_http";

	/**
	 * Timeouts are in milliseconds and are passed straight to setConnectTimeout and
	 * setReadTimeout. Any exception is printed and leaves the fields unset. This includes a 4xx or
	 * 5xx status, because getInputStream throws for those before any field is filled.
	 */
	public static HttpResponse doHttpGet(String agent, String strUrl, List<HttpUtil.HttpHeader> heads, int conTimeOut, int socketTimeOut) {
		HttpResponse response = new HttpResponse();
		StringBuffer sb = new StringBuffer("");
		HttpsURLConnection con = null;
		try {

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, new SecureRandom());
			// These setters change the defaults for every HttpsURLConnection opened later in the
			// process, not just this one. The connection below picks them up only because it is
			// opened after this point.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

			URL url = new URL(strUrl);
			con = (HttpsURLConnection) url.openConnection();
			con.setRequestProperty("connection", "close");
			con.setRequestProperty("Charset", "UTF-8");
			con.setConnectTimeout(conTimeOut);
			con.setReadTimeout(socketTimeOut);
			con.setInstanceFollowRedirects(true);

			if (agent != null && !TextUtils.isEmpty(agent))
				con.setRequestProperty("User-agent", agent);

			if (heads != null) {
				for (HttpUtil.HttpHeader head : heads) {
					// Caller headers are applied after the built-in ones, and setRequestProperty
					// overwrites. So a head whose field is "Charset" replaces the UTF-8 value set
					// above.
					con.setRequestProperty(head.mFiled, head.mValue);
				}
			}

			con.connect();
			Log.d(TAG, "https getURL =" + con.getURL());

			// The body is read fully before the status is queried. If reading fails, the code and
			// message are never set either.
			InputStream in = new BufferedInputStream(con.getInputStream());
			response.setResponseData(HttpUtil.inputStreamTobyte(in));
			response.setResponseCode(con.getResponseCode());
			response.setResponseMessage(con.getResponseMessage());
			response.setHeaderLocation(con.getHeaderField("location"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success path and the failure path, so the connection is released
			// even when the request fails.
			if (con != null) {
				con.disconnect();
			}
		}
		return response;
	}

	/**
	 * Takes the same inputs as doHttpGet but in a different parameter order: postData comes third
	 * and heads comes last. Failures are written through LogUtil with the URL rather than only
	 * printed.
	 */
	public static HttpResponse doHttpPost(String agent, String strUrl, byte[] postData,
 int conTimeOut, int socketTimeOut, List<HttpUtil.HttpHeader> heads) {
		HttpsURLConnection con = null;
		BufferedReader reader = null;
		boolean hasReader = false;
		HttpResponse response = new HttpResponse();
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

			StringBuffer sb = new StringBuffer("");

			URL url;
			url = new URL(strUrl);
			con = (HttpsURLConnection) url.openConnection();

			if (agent != null && !TextUtils.isEmpty(agent))
				con.setRequestProperty("User-agent", agent);

			con.setRequestProperty("connection", "close");
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("Charset", "UTF-8");
			Log.d(TAG, "https post getURL =" + con.getURL());

			if (heads != null) {
				for (HttpUtil.HttpHeader head : heads) {
					con.setRequestProperty(head.mFiled, head.mValue);
				}
			}

			// setDoOutput must be called before getOutputStream, and the timeouts must be set
			// before it too, because getOutputStream opens the connection. A null postData makes
			// write throw, which ends up in the catch below.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(conTimeOut);
			con.setReadTimeout(socketTimeOut);
			con.getOutputStream().write(postData);

			// This call completes the request and waits for the response. As in doHttpGet, an
			// error status throws here, before any response field is set.
			InputStream responeStream = con.getInputStream();
			response.setResponseData(HttpUtil.inputStreamTobyte(responeStream));
			response.setResponseCode(con.getResponseCode());
			response.setResponseMessage(con.getResponseMessage());
			response.setHeaderLocation(con.getHeaderField("location"));
			responeStream.close();
		} catch (Exception e) {
			// Renders the whole stack trace into a string so that it fits the single %s slot of
			// the log format.
			StringWriter responseStringBuf = new StringWriter();
			PrintWriter responseBuf = new PrintWriter(responseStringBuf);
			e.printStackTrace(responseBuf);

			LogUtil.WriteLog("doHttpRequest:[%s] %s failed:%s", POST, strUrl, responseStringBuf
					.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
			if (hasReader) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * Obtains the platform's trust manager from a TrustManagerFactory using the default algorithm.
	 * A null keystore makes the factory fall back to the system trust store, and every check is
	 * forwarded to that trust manager.
	 */
	private static class EasyX509TrustManager implements X509TrustManager {

		private X509TrustManager standardTrustManager = null;

		public EasyX509TrustManager(final KeyStore keystore)
				throws NoSuchAlgorithmException, KeyStoreException {

			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			factory.init(keystore);
			TrustManager[] trustmanagers = factory.getTrustManagers();
			// Fails construction when the factory offers no trust manager. The first entry is then
			// cast to X509TrustManager.
			if (trustmanagers.length == 0) {
				throw new NoSuchAlgorithmException("no trust manager found");
			}
			this.standardTrustManager = (X509TrustManager) trustmanagers[0];
		}

		public void checkClientTrusted(X509Certificate[] certificates, String authType)
				throws CertificateException {
			this.standardTrustManager.checkClientTrusted(certificates, authType);
		}

		public void checkServerTrusted(X509Certificate[] certificates, String authType)
				throws CertificateException {
			this.standardTrustManager.checkServerTrusted(certificates, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return this.standardTrustManager.getAcceptedIssuers();
		}

	}

	public static class EasySSLSocketFactory extends SSLSocketFactory {

		private SSLContext mSslcontext = null;

		/**
		 * Any failure while building the context is rethrown as an IOException that keeps only the
		 * original message.
		 */
		private static SSLContext createEasySSLContext() throws IOException {
			try {
				SSLContext context = SSLContext.getInstance("TLSv1");
				context.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
				return context;
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}

		/**
		 * The context is created on first use and then reused for every socket this instance
		 * makes.
		 */
		private SSLContext getSSLContext() throws IOException {
			if (this.mSslcontext == null) {
				this.mSslcontext = createEasySSLContext();
			}
			return this.mSslcontext;
		}

		public EasySSLSocketFactory() {
			super();
		}

		/**
		 * Timeouts come from the Apache HttpParams. A socket passed in is reused; otherwise an
		 * unconnected one comes from createSocket(). For example, a null localAddress with
		 * localPort -1 skips binding, while a set localAddress with localPort -1 binds to port 0.
		 */
		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
				int localPort, HttpParams params) throws IOException, UnknownHostException,
				ConnectTimeoutException {
			int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

			if ((localAddress != null) || (localPort > 0)) {
				// we need to bind explicitly
				if (localPort < 0) {
					localPort = 0; // indicates "any"
				}
				InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
				sslsock.bind(isa);
			}

			// Socket.connect treats a connTimeout of 0 as waiting without limit.
			sslsock.connect(remoteAddress, connTimeout);
			sslsock.setSoTimeout(soTimeout);
			return sslsock;

		}

		@Override
		public Socket createSocket() throws IOException {
			SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket();
			// setEnabledProtocols replaces the socket's default protocol list. It throws
			// IllegalArgumentException if the provider does not support one of these names.
			String[] newProtocols = { "TLSv1", "TLSv1.1", "TLSv1.2" };
			sslsock.setEnabledProtocols(newProtocols);
			return sslsock;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket,
					host, port, autoClose);
			String[] newProtocols = { "TLSv1", "TLSv1.1", "TLSv1.2" };
			sslsock.setEnabledProtocols(newProtocols);
			return sslsock;
		}

		/**
		 * Reports every socket as secure, whatever is passed in.
		 */
		public boolean isSecure(Socket socket) throws IllegalArgumentException {
			return true;
		}

		@Override
		public boolean equals(Object obj) {
			// Any two instances compare equal, and hashCode below returns a matching class-wide
			// value.
			return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
		}

		@Override
		public int hashCode() {
			return EasySSLSocketFactory.class.hashCode();
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return null;
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return null;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
			SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(host,
					port);
			String[] newProtocols = { "TLSv1", "TLSv1.1", "TLSv1.2" };
			sslsock.setEnabledProtocols(newProtocols);

			return sslsock;
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
				throws IOException, UnknownHostException {
			SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(host,
					port, localHost, localPort);
			String[] newProtocols = { "TLSv1", "TLSv1.1", "TLSv1.2" };
			sslsock.setEnabledProtocols(newProtocols);

			return sslsock;
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return null;
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
				int localPort) throws IOException {
			return super.createSocket();
		}

	}

	/**
	 * StringTokenizer treats each character of delim as a separator and skips empty tokens, and
	 * each token is split at the first occurrence of identifier. For example, "a=1=2&b&=c" with
	 * "&" and "=" gives {a="1=2", b=null, "=c"=null}. A repeated key keeps its first position but
	 * takes the later value, and an empty strSrc gives an empty map.
	 */
	public static Map<String, String> String2Map(String strSrc, String delim, String identifier)
			throws NoSuchMethodException {
		if (strSrc == null)
			return null;
		Map<String, String> ret;

		StringTokenizer keyValueTokens;
		String field, key, value;
		int token_pos;

		{
			ret = new LinkedHashMap<String, String>();

			keyValueTokens = new StringTokenizer(strSrc, delim);
			while (keyValueTokens.hasMoreTokens()) {
				field = keyValueTokens.nextToken();
				token_pos = field.indexOf(identifier);

				// without a separator after the first character the whole token is the key
				key = (token_pos > 0) ? field.substring(0, token_pos) : field;

				// such a key gets a null value
				value = (token_pos > 0) ? field.substring(token_pos + identifier.length()) : null;

				try {
					ret.put(key, value);
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}

	/**
	 * Each verify call returns whatever SYSTEM_VERIFIER returns for the same hostname and session.
	 */
	private static class MyHostnameVerifier implements HostnameVerifier {
		// captured before this verifier is installed as the default
		private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

		public boolean verify(String hostname, SSLSession session) {
			return SYSTEM_VERIFIER.verify(hostname, session);
		}
	}
}
