/*
 * Wraps a shared OkHttp client to send GET and POST requests under a cache policy and reports
 * results to a Callback on the Android main thread. Requests are built in sendRequest or in the
 * two fallback methods and enqueued asynchronously. Each outcome is posted as a Message whose what
 * code (0 start, 1 finish, 2 failure, 4 success) MainHandler turns into a callback call. The
 * fallback policies chain two requests: one forces network or cache, and on failure or a non-200
 * status the request is repeated with the other control. Encrypted posts send RSA-encrypted chunks
 * with the public key in a pk header, and replies to them are decrypted with the static private
 * key before onSuccess.
 */
package com.nordetra.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.cache.CacheBody;
import app.cache.CacheDao;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class NordetraHttpUtil implements KeyReceiver{

	/**
	 * Singleton created lazily by getInstance.
	 */
	private static NordetraHttpUtil instance;
	/**
	 * The key pair is static and so shared by every instance; publicKey goes out in the pk header
	 * and privateKey decrypts replies.
	 */
	private static String publicKey;
	private static byte[] privateKey;
	public OkHttpClient httpClient;
	/**
	 * When true, executeRequest logs each request.
	 */
	private boolean debug = true;
	private Cache responseCache;
	public OkHttpClient.Builder clientBuilder;
	private MainHandler handler;
	private CacheDao cacheManager;
	/**
	 * Policy used by get, getWithTag and post.
	 */
	private CachePolicy defaultMode = CachePolicy.ONLY_NETWORK;
	public static Context appContext;
	/**
	 * Maximum number of plaintext characters that encryptBody encrypts as one RSA block.
	 */
	private final int chunkSize = 128;

	/**
	 * Bound to the main looper so every callback method runs on the main thread.
	 */
	private static class MainHandler extends Handler {
		public MainHandler() {
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			CallbackPayload payload = (CallbackPayload) msg.obj;
			com.nordetra.http.Callback callback = payload.getCallback();
			// Finish messages are posted even when no callback was given; they stop here.
			if (callback == null) return;

			switch (msg.what) {
				case 4: {
					Request request = payload.getRequest();
					String body = payload.getBody(); 
					int code = payload.getCode();
					Logger.log("==================headers====================" + request.headers().toMultimap());
					// responses sent with a "pk" header are RSA-encrypted chunks separated by "border"
					if (request.headers().get("pk") != null && !"".equals(request.headers().get("pk"))) {
						
						StringBuffer stringBuffer = new StringBuffer();
						try {
							// For example "AborderB" yields "A" and "B", which are decrypted
							// separately and concatenated in order; the result is then URL-decoded
							// to undo the encoding that postEncrypted applied.
							String[] cars = body.split("border");
							
							for (String part : cars){								
								stringBuffer.append(RsaUtil.decryptWithPrivateKey(part, privateKey));
							}

							callback.onSuccess(URLDecoder.decode(stringBuffer.toString(), "UTF-8"), code, request);
						} catch (Exception e) {
							// A decryption or decoding failure is reported as a failure; the
							// finish event comes separately from sendRequest's own message.
							callback.onNetFailure(request, e);
							e.printStackTrace();
						}

					} else {
						callback.onSuccess(body, code, request);
					}
					break;
				}
				case 0:
					callback.onStart2();
					break;
				case 1:
					callback.onFinish();
					break;
				case 2:
					callback.onNetFailure(payload.getRequest(), payload.getError());
					break;
			}
		}
	}

	/**
	 * Only the two timeouts have setters. The other fields keep their defaults: 24 h max-age, an 8
	 * MiB cache, 5 idle connections kept for 5 minutes, and 5000 ms timeouts.
	 */
	public static final class Builder {
		private File cacheDir;
		private boolean debug = true;
		private boolean cacheEnabled = true;
		private boolean poolEnabled;
		private CachePolicy defaultMode = CachePolicy.ONLY_NETWORK;
		private int maxAge = 24 * 60 * 60;
		private int cacheSize = 8 * 1024 * 1024;
		private int maxIdleConnections = 5;
		private int keepAliveSeconds = 5 * 60;
		private long connectTimeoutMs = 5000;
		private long readTimeoutMs = 5000;

		public Builder readTimeout(long readTimeoutMs) {
			this.readTimeoutMs = readTimeoutMs;
			return this;
		}

		public Builder connectTimeout(long connectTimeoutMs) {
			this.connectTimeoutMs = connectTimeoutMs;
			return this;
		}

		public NordetraHttpUtil build() {
			try {
				return new NordetraHttpUtil(connectTimeoutMs, readTimeoutMs, cacheSize, defaultMode, maxAge, debug, cacheEnabled, cacheDir, poolEnabled, maxIdleConnections, keepAliveSeconds);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			// If the crypto setup throws, build falls back to the static instance field.
			return instance;

		}
	}

	private NordetraHttpUtil(long connectTimeoutMs, long readTimeoutMs, int cacheSize, CachePolicy defaultMode, 
					final int maxAge, boolean debug, boolean cacheEnabled, 
					File cacheDir, boolean poolEnabled, int maxIdleConnections,
					int keepAliveSeconds) 
							throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
		Logger.log("================AkazamHttpUtil==================");	        
        Interceptor rewriteCacheControlInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
            	return chain.proceed(chain.request())
                        .newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", String.format("max-age=%d", maxAge))
                        .build();
            }
        };

		this.debug = debug;
		this.defaultMode = defaultMode;
		handler = new MainHandler();
		try {
			// The keys are static, so only an instance built while either key is missing generates
			// a 1024-bit pair; this object is passed as the KeyReceiver for it.
			if (publicKey == null || privateKey == null) {
				RsaUtil.generateKeyPair(this, 1024);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		clientBuilder = new OkHttpClient.Builder();
		clientBuilder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true)
				.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
				.addNetworkInterceptor(rewriteCacheControlInterceptor);
		// Without poolEnabled the client keeps OkHttp's default connection pool.
		if (poolEnabled) {
			ConnectionPool connectionPool = new ConnectionPool(maxIdleConnections, keepAliveSeconds,
					TimeUnit.SECONDS);
			clientBuilder.connectionPool(connectionPool);
		}

		// No Cache is attached without a directory. A FORCE_CACHE request then cannot be
		// satisfied, and OkHttp answers it with 504, which the response handlers treat as failure.
		if (cacheEnabled && cacheDir != null) {
			responseCache = new Cache(cacheDir, cacheSize);

			clientBuilder.cache(responseCache);
		}
		cacheManager = CacheDao.getInstance();

		// TLS context built on DelegatingTrustManager; hostname checks are delegated to the
		// platform default verifier.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		X509TrustManager trustManager = new DelegatingTrustManager(null);
	    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
	    
		clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
		clientBuilder.hostnameVerifier(new HostnameVerifier() {
			
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		httpClient = clientBuilder.build();

	}

	
	
	/**
	 * Enqueues the call, so httpCallback is invoked from OkHttp's dispatcher threads and not from
	 * the caller's thread. Returns null if newCall or enqueue throws.
	 */
	private Call executeRequest(Request request, nordetra.Callback httpCallback) {
		
		if (debug) {
			Logger.log(request.toString());
		}

		Call call = null;
		try {
			call = httpClient.newCall(request);
			call.enqueue(httpCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return call;
		
	}

	/**
	 * Lazily builds the client with the default Builder settings on first use.
	 */
	public static NordetraHttpUtil getInstance() {

		if (instance == null) {
			instance = new Builder().build();
		}
		
		return instance;
	}

	/**
	 * Builds the request and posts a start event unless fromCache is set. fromCache marks the
	 * second leg of a fallback chain that has already posted one. It then turns the outcome into a
	 * success or failure event, followed by a finish event on every path.
	 */
	private void sendRequest(String url, String method, RequestBody body, CacheControl cacheControl, 
							Headers headers, Object tag, 
							final Callback callback, boolean fromCache) {

		Request.Builder builder = new Request.Builder().url(url).cacheControl(cacheControl);

		if (headers != null) {
			builder.headers(headers);
		}
		builder.method(method, body);
		
		// Untagged requests are tagged with their URL.
		if (tag == null) tag = url;
			
		builder.tag(tag);

		final Request request = builder.build();
		if (!fromCache) {
			Message message = handler.obtainMessage();
			CallbackPayload payload = new CallbackPayload();
			payload.setCallback(callback);
			message.obj = payload;
			message.what = 0;
			handler.sendMessage(message);
		}

		executeRequest(request, new nordetra.Callback() {
			
			@Override
			public void onNetFailure(Request request, Exception e) {
				if (callback != null) {
					Message message = handler.obtainMessage();
					CallbackPayload payload = new CallbackPayload();
					payload.setCallback(callback);
					payload.setError(e);
					payload.setRequest(request);
					message.obj = payload;
					message.what = 2;
					handler.sendMessage(message);
				}
				
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				message.obj = payload;
				message.what = 1;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onNetResponse(Response response) throws IOException {
				Logger.log("Nordetra_response_code: " + response.code());
				
				// Only 200 counts as success; a 504 from a forced cache miss, or any other status,
				// goes to the failure branch.
				if (response.code() == 200) {
					if (callback != null) {
						Message message = handler.obtainMessage();
						CallbackPayload payload = new CallbackPayload();
						payload.setCallback(callback);
						payload.setCode(response.code());
						// The body is read fully on the worker thread so that no network I/O
						// happens on the main thread.
						payload.setBody(response.body().source().readUtf8());
						payload.setRequest(response.request());
						message.obj = payload;
						message.what = 4;
						handler.sendMessage(message);
					}
				} else {
					// Closing releases the connection, since this body is not used.
					response.body().close();
					if (callback != null) {
						Message message = handler.obtainMessage();
						CallbackPayload payload = new CallbackPayload();
						payload.setCallback(callback);
						payload.setError(new IOException("site can't reached exception or cache not found exception!"));
						payload.setRequest(request);
						message.obj = payload;
						message.what = 2;
						handler.sendMessage(message);
					}
				}
					
				// Finish is posted after either branch.
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				message.obj = payload;
				message.what = 1;
				handler.sendMessage(message);
				
			}
			
		});

	}
	
	/**
	 * Posts the single start event for a fallback chain; the second leg passes fromCache=true so
	 * the start is not repeated.
	 */
	private void postStart(Callback callback) {
		CallbackPayload payload = new CallbackPayload();
		payload.setCallback(callback);
		handler.obtainMessage(0, payload).sendToTarget();
	}

	/**
	 * NETWORK_ELSE_CACHED: first forces the network. On a failure or a non-200 status it repeats
	 * the request through requestFromCache, and that leg posts the failure and finish events. The
	 * inner Callback relays success and finish to the caller's callback through the handler.
	 */
	private void networkThenCache(final String url ,final String method,final RequestBody body,
			final Headers headers,final Object tag,final Callback callback) {
		Logger.log("===================netRequestPripored=====================");
		postStart(callback);
		CacheControl mCc = CacheControl.FORCE_NETWORK;
		Request.Builder builder = new Request.Builder().url(url).cacheControl(mCc);
		if (headers != null) builder.headers(headers);
		builder.method(method, body);
		// Unlike sendRequest, no URL tag is set when tag is null.
		if (tag == null) {
			builder.url(url);
		} else {
			builder.tag(tag);
		}
		
		executeRequest(builder.build(), new Callback() {

			@Override
			public void onStart2() {
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				message.obj = payload;
				message.what = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onNetFailure(Request request, Exception e) {
				Logger.log("====================onNetFailure=====================");
				// This leg posts nothing itself on failure; the cache leg reports both outcome and
				// finish.
				requestFromCache(url, method, body, headers, tag, callback, true);
			}

			@Override
			public void onSuccess(String response, int code, Request request) {
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				payload.setCode(code);
				payload.setBody(response);
				payload.setRequest(request);
				message.obj = payload;
				message.what = 4;
				handler.sendMessage(message);
			}

			@Override
			public void onFinish() {
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				message.obj = payload;
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onNetResponse(Response response) throws IOException {
				
				if (response.code() == 200) {
					// Posts success, then finish. MainHandler still decrypts the body if the
					// request carried a pk header.
					onSuccess(response.body().source().readUtf8(), response.code(), response.request());
					onFinish();
				} else {
					response.body().close();
					requestFromCache(url, method, body, headers, tag, callback, true);
				}
			}
		
		});
		
	}
	
	/**
	 * CACHED_ELSE_NETWORK: mirrors networkThenCache, trying FORCE_CACHE first and falling back to
	 * a forced network request.
	 */
	private void cacheThenNetwork(final String url ,final String method,final RequestBody body,
			final Headers headers,final Object tag,final Callback callback) {
		Logger.log("===================cacheRequestPripored=====================");
		postStart(callback);
		CacheControl mCc = CacheControl.FORCE_CACHE;
		Request.Builder builder = new Request.Builder().url(url).cacheControl(mCc);
		if (headers != null) builder.headers(headers);
		builder.method(method, body);
		if (tag == null) {
			builder.url(url);
		} else {
			builder.tag(tag);
		}
		
		executeRequest(builder.build(), new Callback() {

			@Override
			public void onStart2() {
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				message.obj = payload;
				message.what = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onNetFailure(Request request, Exception e) {
				// A cache miss normally arrives as a 504 in onNetResponse below; this path covers
				// transport errors.
				requestFromNetwork(url, method, body, headers, tag, callback, true);
			}

			@Override
			public void onSuccess(String response, int code, Request request) {
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				payload.setRequest(request);
				payload.setCode(code);
				payload.setBody(response);
				message.obj = payload;
				message.what = 4;
				handler.sendMessage(message);
			}

			@Override
			public void onFinish() {
				Message message = handler.obtainMessage();
				CallbackPayload payload = new CallbackPayload();
				payload.setCallback(callback);
				message.obj = payload;
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onNetResponse(Response response) throws IOException {
				if (response.code() == 200) {
					onSuccess(response.body().source().readUtf8(), response.code(), response.request());
					onFinish();
				} else {
					response.body().close();
					requestFromNetwork(url, method, body, headers, tag, callback, true);
				}
			}

		});
		
	}
    
	/**
	 * Splits plainText into chunkSize-character pieces, encrypts each with the public key, and
	 * joins the ciphertexts with "border", the delimiter MainHandler splits on. Text of chunkSize
	 * characters or fewer is encrypted as one block with no delimiter.
	 */
	public RequestBody encryptBody(Context context, String plainText) throws IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException {
		StringBuffer sBuffer = new StringBuffer();
		
		if (plainText.length() > chunkSize) {
            int length = plainText.length();
            int p1 = 0;
            int p2;

            while (length > 0) {
            	// Takes a full chunk while at least chunkSize characters remain, otherwise the
            	// remainder. For 300 characters this gives [0,128), [128,256) and [256,300), and
            	// length reaches 0 after the third chunk.
            	if ((length / chunkSize) >= 1) {
            		p2 = p1 + chunkSize;
            	} else {
            		p2 = p1 + (length % chunkSize);
            	}
            	
            	length -= ((p2 - p1));

            	sBuffer.append(RsaUtil.encryptWithPublicKey(context, plainText.substring(p1, p2))).append("border");
            	p1 += ((p2 - p1));
            }

            // Removes the delimiter appended after the last chunk.
            int idx = sBuffer.lastIndexOf("border");
            sBuffer.delete(idx, sBuffer.length());
        } else {
        	sBuffer.append(RsaUtil.encryptWithPublicKey(context, plainText));
        }
		
		
		Logger.log("encrypt_size: " + sBuffer.toString().length());
		return toRequestBody(sBuffer.toString());
	}

	/**
	 * Stores the given entry through CacheDao at once.
	 */
	public void setCacheListener(CacheBody cacheBody) {
		cacheManager.saveCache(cacheBody);
	}

	public RequestBody toRequestBody(String value) {
		return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), value);
	}

	/**
	 * Looks up an entry saved through CacheDao by its hash-code key.
	 */
	public CacheBody getCacheEntry(String hashCode) {
		return cacheManager.getByHashcode(hashCode);
	}

	public void requestFromNetwork(String url, String method, RequestBody body, 
			Headers headers, Object tag, Callback callback, boolean fromCache) {
		Logger.log("===================requestFromNetwork=====================");
		sendRequest(url, method, body, CacheControl.FORCE_NETWORK, headers, tag, callback, fromCache);
		
	}

	public void requestFromCache(String url, String method, RequestBody body, Headers headers, 
			Object tag, Callback callback, boolean fromCache) {
		Logger.log("===================requestFromCached=====================");
		sendRequest(url, method, body, CacheControl.FORCE_CACHE, headers, tag, callback, fromCache);
	}

	/**
	 * The ONLY_* policies pass fromCache=false, so sendRequest posts the start event; the fallback
	 * policies post it themselves.
	 */
	public void request(String url, CachePolicy cachePolicy, String method, RequestBody body, 
			Headers headers, Object tag, Callback callback) {
		switch (cachePolicy) {
		case NETWORK_ELSE_CACHED:
			networkThenCache(url, method, body, headers, tag, callback);
			break;
		case CACHED_ELSE_NETWORK:
			cacheThenNetwork(url, method, body, headers, tag, callback);
			break;
		case ONLY_NETWORK:
			requestFromNetwork(url, method, body, headers, tag, callback, false);	
			break;
		case ONLY_CACHED:
			requestFromCache(url, method, body, headers, tag, callback, false);
			break;
		}
	}
	
	

	public void get(String url, Callback callback) {
		request(url, defaultMode, "GET", null, null, null, callback);
	}
	
	public void getWithTag(String url, Object tag, Callback callback) {
		request(url, defaultMode, "GET", null, null, tag, callback);
	}
	
	public void getWithPolicy(String url, CachePolicy cachePolicy, Object tag, Callback callback) {
		request(url, cachePolicy, "GET", null, null, tag, callback);
	}

	public void post(String url, String json, Object tag, Callback callback) {
		request(url, defaultMode, "POST", toRequestBody(json), null, tag, callback);
	}
	
	/**
	 * URL-encodes the JSON, encrypts it in chunks, and sends the URL-encoded public key in a pk
	 * header, always with ONLY_NETWORK. The pk header is what makes MainHandler decrypt the reply.
	 */
	public void postEncrypted(String url, Context context, String json, Object tag, Callback callback) {
		try {
			appContext = context.getApplicationContext();
			String encodedStr = URLEncoder.encode(json, "UTF-8");
			request(url, CachePolicy.ONLY_NETWORK, "POST", encryptBody(context, encodedStr),  
						new Headers.Builder().add("pk", URLEncoder.encode(publicKey, "UTF-8")).build(), tag, callback);
		} catch (Exception e) {
			e.printStackTrace();
			CallbackPayload payload = new CallbackPayload();
			payload.setCallback(callback);
			payload.setError(e);
			// A setup error is reported as failure and then finish, the same order as for network
			// errors, so callers see the usual event sequence.
			handler.obtainMessage(2, payload).sendToTarget();
			handler.obtainMessage(1, payload).sendToTarget();
		}
		
	}
	
	public void postWithPolicy(String url, CachePolicy cachePolicy, String json, Object tag, Callback callback) {
		request(url, cachePolicy, "POST", toRequestBody(json), null, tag, callback);
	}

	/**
	 * Writes the static field, so the key is shared by every instance.
	 */
	@Override
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

}
