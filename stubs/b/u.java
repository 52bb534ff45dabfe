/* Stand-in: okhttp3.OkHttpClient under its ProGuard name "b.u"; hands on to the real okhttp 3.12. */
package b;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class u {
	final OkHttpClient client;

	public u() {
		this(new OkHttpClient());
	}

	u(OkHttpClient client) {
		this.client = client;
	}

	/** newCall */
	public e_2 a(x request) {
		return new e_2(client.newCall(request.request));
	}

	/** OkHttpClient.Builder */
	public static class a_2 {
		private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

		/** connectTimeout */
		public a_2 a(long timeout, TimeUnit unit) {
			builder.connectTimeout(timeout, unit);
			return this;
		}

		/** readTimeout */
		public a_2 b(long timeout, TimeUnit unit) {
			builder.readTimeout(timeout, unit);
			return this;
		}

		/** retryOnConnectionFailure */
		public a_2 a(boolean retry) {
			builder.retryOnConnectionFailure(retry);
			return this;
		}

		/** addNetworkInterceptor */
		public a_2 a(final s interceptor) {
			builder.addNetworkInterceptor(new Interceptor() {
				@Override
				public okhttp3.Response intercept(final Chain chain) throws IOException {
					return interceptor.a(new s.a_2() {
						@Override
						public x a() {
							return new x(chain.request());
						}

						@Override
						public z a(x request) throws IOException {
							return new z(chain.proceed(request.request));
						}
					}).response;
				}
			});
			return this;
		}

		/** connectionPool */
		public a_2 a(j pool) {
			builder.connectionPool(pool.pool);
			return this;
		}

		/** cache */
		public a_2 a(c_2 cache) {
			builder.cache(cache.cache);
			return this;
		}

		/** sslSocketFactory: the callers trust every certificate, so the trust manager does too. */
		public a_2 a(SSLSocketFactory factory) {
			builder.sslSocketFactory(factory, new X509TrustManager() {
				@Override
				public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
				}

				@Override
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return new java.security.cert.X509Certificate[0];
				}
			});
			return this;
		}

		/** hostnameVerifier */
		public a_2 a(HostnameVerifier verifier) {
			builder.hostnameVerifier(verifier);
			return this;
		}

		/** build */
		public u a() {
			return new u(builder.build());
		}
	}
}
