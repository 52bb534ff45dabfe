/*
 * Wraps an OkHttp client for an Android app, covering GET and POST calls with form or plain-text
 * bodies, RSA-encrypted posts, file upload and download, and a database-backed JSON cache. GET and
 * POST calls pass through request(), which picks a path by CacheType: network only, cache only, or
 * one source tried first with the other as the fallback when it fails or returns a status other
 * than 200. Network callbacks arrive off the main thread and are turned into Message objects with
 * codes 0 start, 1 finish, 2 failure and 4 result. InternalHandler delivers these to the caller's
 * MyCallBack on the main looper. One RSA key pair lives in static fields shared by all instances:
 * postEncrypt sends the public key in a "pk" header, and the handler decrypts any result whose
 * request carries that header.
 */
package com.nordetra.httputil;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.cache.CacheBody;
import com.nordetra.http.RsaUtil;
import app.cache.CacheDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * mContext 目前只在加密解密时使用,由 postEncrypt 进行初始化
 * <p/>
 * 1.请求分类:
 * get,post;
 * 2.请求类型:
 * ONLY_NETWORK("纯网络请求"), ONLY_CACHED("获取缓存数据"), CACHED_ELSE_NETWORK("获取缓存数据,缓存数据获取不到则获取服务器数据"),
 * NETWORK_ELSE_CACHED("获取服务器数据,服务器不可到达则获取缓存")
 * <p/>
 * 3.考虑入参类型
 * Map<String,String> 常规字符串请求
 * Strng 大数据字符串请求
 * 4.自定义回调
 */
public class NordetraHttpUtil implements RsaInit {
	/**
	 * Only controls whether request(Request, Callback) logs each outgoing Request.
	 */
	private boolean DEBUG = true;// 是否为调试模式
	/**
	 * Used by every get/post overload that takes no CacheType; the value comes from the Builder.
	 */
	private CacheType cacheType = CacheType.ONLY_NETWORK;// 请求类型;
	/**
	 * Kept after the constructor calls build(); later changes to it do not reach client unless a
	 * new client is built from it.
	 */
	public OkHttpClient.Builder clientBuilder;// 请求信息定制化类
	private InternalHandler handler;// 异步消息管理器
	/**
	 * Chunk size in characters for encryptStrConvertParam; InternalHandler splits results on the
	 * same "border" joint when it decrypts them.
	 */
	private final int MAX_LENGTH = 128;// 单次RSA加密所处理字符串最大长度
	/**
	 * Static and written only through setPrivateKey during key generation; InternalHandler reads
	 * it to decrypt results of "pk" requests.
	 */
	private static byte[] privateKey;// RSA加密所需私钥
	/**
	 * Sent URL-encoded in the "pk" header by postEncrypt.
	 */
	private static String publicKey;// RSA加密所需公钥
	/**
	 * Assigned only by getInstance; instances made directly through Builder.build are not stored
	 * here.
	 */
	private static NordetraHttpUtil mHttpUtil;// 单列模式
	private CacheDao dbManager;// 数据库操作处理类
	/**
	 * setCertificates can replace this, and all later calls use the replacement.
	 */
	public OkHttpClient client;// 请求执行器
	/**
	 * Stays null unless the Builder enabled caching and supplied a cache directory.
	 */
	private Cache cache;// 缓存管理类
	/**
	 * Static, so the context set by postEncrypt lasts as long as the class is loaded.
	 */
	public static Context mContext;// 加密解密所需

	/**
	 * 建造者模式构造器
	 *
	 * @param connectionTimeOut 链接超时
	 * @param socketTimeOut
	 * @param maxCachedSize
	 * @param cacheType
	 * @param maxCacheAge
	 * @param debug
	 * @param isCache
	 * @param cacheFile
	 * @param isAsync
	 * @param maxConnectionCount
	 * @param keepAliveTime
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 */
	@SuppressWarnings("deprecation")
	private NordetraHttpUtil(long connectionTimeOut, long socketTimeOut, int maxCachedSize,
						   CacheType cacheType, final int maxCacheAge, boolean debug, boolean isCache, File cacheFile,
						   boolean isAsync, int maxConnectionCount, int keepAliveTime)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException {
		Logcat.log("================AkazamHttpUtil==================");
		Interceptor cacheInterceptor = new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Response originalResponse = chain.proceed(chain.request());
				return originalResponse
						.newBuilder()
						.removeHeader("Pragma")
						.header("Cache-Control",
								String.format("max-age=%d", maxCacheAge))
						.build();
			}
		};// 本地缓存拦截器
		// 判定和初始化参数
		this.DEBUG = debug;
		this.cacheType = cacheType;
		// The handler is bound to the main looper, whatever thread runs this constructor.
		this.handler = new InternalHandler();
		// 设置生成公钥私钥
		try {
			// Passes itself as the RsaInit receiver. The key setters write static fields, so the
			// pair is generated once and then shared by every instance.
			if (publicKey == null || privateKey == null) {
				// Generates a 1024-bit pair only while either static key is still missing.
				RsaUtil.generateKeyPair(this, 1024);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 设置基础参数
		this.clientBuilder = new OkHttpClient.Builder();
		// Both timeouts are in milliseconds, with a Builder default of 5000 each.
		this.clientBuilder
				.connectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS)
				.retryOnConnectionFailure(true)
				.readTimeout(socketTimeOut, TimeUnit.MILLISECONDS)
				.addNetworkInterceptor(cacheInterceptor);
		// Without isAsync, OkHttp keeps its own default pool. With it, up to maxConnectionCount
		// idle connections stay open for keepAliveTime seconds.
		if (isAsync) {
			ConnectionPool connectionPool = new ConnectionPool(maxConnectionCount,
					keepAliveTime, TimeUnit.SECONDS);
			this.clientBuilder.connectionPool(connectionPool);
		}
		// maxCachedSize is in bytes. Without a Cache, a FORCE_CACHE request can never be
		// satisfied, so the cache-first paths always move on to the network.
		if (isCache && cacheFile != null) {
			this.cache = new Cache(cacheFile, maxCachedSize);
			clientBuilder.cache(cache);
		}
		// Serves only the JSON cache methods below; it is separate from OkHttp's HTTP cache.
		dbManager = CacheDao.getInstance();// 开启数据库单例
		// Hands the check to the platform's default HttpsURLConnection verifier.
		clientBuilder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		this.client = clientBuilder.build();
	}

	/**
	 * 获取请求整体管理类
	 * @return
	 */
	public static NordetraHttpUtil getInstance() {
		// The first call builds an instance with the Builder defaults, and every later call
		// returns that same object.
		if (mHttpUtil == null) {
			mHttpUtil = new Builder().build();
		}
		return mHttpUtil;
	}

	/**
	 * 以get方式执行网络请求
	 *
	 * @param url
	 *            请求的路径
	 * @param cacheType
	 *            请求类型
	 * @param tag
	 *            请求的标签
	 * @param CallBack
	 *            回调
	 */
	public void get(String url, CacheType cacheType, Object tag,
			MyCallBack CallBack) {
		// GET requests carry no body or headers. A null tag is later replaced by the url.
		request(url, cacheType, "GET", null, null, tag, CallBack);
	}

	/**
	 * 以get方式执行网络请求
	 *
	 * @param url
	 *            请求的路径
	 * @param tag
	 *            请求的标签
	 * @param CallBack
	 *            回调
	 */
	public void get(String url, Object tag, MyCallBack CallBack) {
		// Overloads without a CacheType use the instance default from the Builder.
		request(url, cacheType, "GET", null, null, tag, CallBack);
	}

	/**
	 * 以get方式执行网络请求
	 * 
	 * @param url
	 *            请求的路径
	 * @param cacheType
	 *            请求类型
	 * @param CallBack
	 *            回调
	 */
	public void get(String url, CacheType cacheType, MyCallBack CallBack) {
		request(url, cacheType, "GET", null, null, null, CallBack);
	}

	/**
	 * 以get方式执行网络请求
	 * 
	 * @param url
	 *            请求的路径
	 * @param CallBack
	 *            回调
	 */
	public void get(String url, MyCallBack CallBack) {
		request(url, cacheType, "GET", null, null, null, CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url 请求路径
	 * @param cacheType 请求类型
	 * @param params 请求参数
	 * @param headers 请求头
	 * @param tag 请求标签,用来带入参数
	 * @param CallBack 回调
	 */
	public void post(String url, CacheType cacheType,
			Map<String, String> params, Headers headers, Object tag,
			MyCallBack CallBack) {
		// A Map becomes a form body through createRequestBody; the String overloads below send a
		// text/plain body instead.
		request(url, cacheType, "POST", createRequestBody(params), headers, tag,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url 请求路径
	 * @param cacheType 请求类型
	 * @param params 请求参数
	 * @param tag 请求标签,用来带入参数
	 * @param CallBack 回调
	 */
	public void post(String url, CacheType cacheType,
			Map<String, String> params, Object tag, MyCallBack CallBack) {
		request(url, cacheType, "POST", createRequestBody(params), null, tag,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url 请求路径
	 * @param params 请求参数
	 * @param tag 请求标签,用来带入参数
	 * @param CallBack 回调
	 */
	public void post(String url, Map<String, String> params, Object tag,
			MyCallBack CallBack) {
		request(url, cacheType, "POST", createRequestBody(params), null, tag,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url 请求路径
	 * @param cacheType 请求类型
	 * @param params 请求参数,以纯文本请求体发送
	 * @param headers 请求头
	 * @param tag 请求标签,用来带入参数
	 * @param CallBack 回调
	 */
	public void post(String url, CacheType cacheType, String params,
			Headers headers, Object tag, MyCallBack CallBack) {
		request(url, cacheType, "POST", strConvertParam(params), headers, tag,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url 请求路径
	 * @param cacheType 请求类型
	 * @param params 请求参数,以纯文本请求体发送
	 * @param tag 请求标签,用来带入参数
	 * @param CallBack 回调
	 */
	public void post(String url, CacheType cacheType, String params,
			Object tag, MyCallBack CallBack) {
		request(url, cacheType, "POST", strConvertParam(params), null, tag,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url 请求路径
	 * @param params 请求参数
	 * @param tag 请求标签,用来带入参数
	 * @param CallBack 回调
	 */
	public void post(String url, String params, Object tag, MyCallBack CallBack) {
		request(url, cacheType, "POST", strConvertParam(params), null, tag,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * @param url
	 * @param params
	 * @param CallBack
	 */
	public void post(String url, String params, MyCallBack CallBack) {
		request(url, cacheType, "POST", strConvertParam(params), null, null,
				CallBack);
	}

	/**
	 * 以post方式执行带参数的网络请求
	 * 
	 * @param url
	 * @param params
	 * @param CallBack
	 */
	public void post(String url, Map<String, String> params, MyCallBack CallBack) {
		request(url, cacheType, "POST", createRequestBody(params), null, null,
				CallBack);
	}

	/**
	 * 以post方式,通过RSA加密算法执行带参数网络请求
	 * @param url
	 * @param context
	 * @param params
	 * @param tag
	 * @param CallBack
	 */
	public void postEncrypt(String url, Context context, String params,
			Object tag, MyCallBack CallBack) {
		try {
			// Keeps the application context rather than the caller's, so the static field does not
			// hold an Activity.
			mContext = context.getApplicationContext();
			// params is URL-encoded as UTF-8 before encryption, and InternalHandler URL-decodes
			// after decrypting. The mode is always ONLY_NETWORK, so encrypted posts never touch
			// either cache.
			request(url, CacheType.ONLY_NETWORK, "POST",
					encryptStrConvertParam(context,
							java.net.URLEncoder.encode(params, "UTF-8")),
					new Headers.Builder().add("pk",
							java.net.URLEncoder.encode(publicKey, "UTF-8"))
							.build(), tag, CallBack);
		} catch (Exception e) {
			// Covers encoding or encryption errors, and a null context. Codes 0, 2 and 1 are
			// posted in that order, so the caller sees start, failure, finish as with a failed
			// call, but with a null Request.
			e.printStackTrace();
			if (CallBack != null) {
				for (int what : new int[] { 0, 2, 1 }) {
					Message msg = handler.obtainMessage();
					HandlerResultBean resultBean = new HandlerResultBean();
					resultBean.setCallBack(CallBack);
					resultBean.setException(e);
					msg.obj = resultBean;
					msg.what = what;
					handler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * 添加json缓存到数据库
	 * @param cache
	 */
	public void addJsonCache(CacheBody cache) {
		// These JSON cache methods pass straight through to the CacheDao singleton and do not
		// touch OkHttp's cache.
		dbManager.saveCache(cache);
	}

	/**
	 * 根据主键hashCode获取缓存实体
	 * @param hashCode
	 * @return
	 */
	public CacheBody getCachedJson(String hashCode) {
		return dbManager.getByHashcode(hashCode);
	}

	/**
	 * 获取所有缓存的数量
	 * @return
	 */
	public int getCacheCount() {
		return dbManager.getCacheCount();
	}

	/**
	 * 根据主键删除一条数据记录
	 * @param hashCode
	 * @return
	 */
	public int deleteCacheJson(String hashCode) {
		return dbManager.deleteCacheJson(hashCode);
	}

	/**
	 * 获取requesr执行器
	 * @return
	 */
	public OkHttpClient getClient() {
		// Returns the client as it is now; a setCertificates call may have replaced it.
		return client;
	}


	/**
	 * 支待缓存策略的 根据缓存类型执行不同请求
	 *
	 * @param url 请求路径
	 * @param cacheType 请求类型
	 * @param method 请求方法名称
	 * @param requestBody 请求体
	 * @param headers 请求头
	 * @param tag 请求标签,用于带入参数和回调
	 * @param myCallBack 回调
	 */
	public void request(String url, CacheType cacheType, String method,
			RequestBody requestBody, Headers headers, Object tag,
			MyCallBack myCallBack) {
		// Switching on a null cacheType throws NullPointerException.
		switch (cacheType) {
		case ONLY_NETWORK:
			// isStart false makes the shared request method post the start message.
			requestFromNetwork(url, method, requestBody, headers, tag,
					myCallBack, false);
			break;
		case ONLY_CACHED:
			requestFromCached(url, method, requestBody, headers, tag,
					myCallBack, false);
			break;
		case CACHED_ELSE_NETWORK:
			// Cache first; if the cache fails or returns non-200, the same request goes to the
			// network.
			cacheRequestPripored(url, method, requestBody, headers, tag,
					myCallBack);
			break;
		case NETWORK_ELSE_CACHED:
			// Network first; if the network fails or returns non-200, the same request is retried
			// from the cache.
			netRequestPripored(url, method, requestBody, headers, tag,
					myCallBack);
			break;
		default:
			break;
		}
	}

	/**
	 * 发起字符串RSA算法非对称加密,超长字符串分段加密并以"border"连接
	 *
	 * @param context
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public RequestBody encryptStrConvertParam(Context context, String param)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		// Strings up to 128 characters are encrypted whole, and longer ones in slices. Example for
		// length 300: [0,128) leaves 172, [128,256) leaves 44, and [256,300) leaves 0.
		if (param.length() > MAX_LENGTH) {
			int contentLenth = param.length();// 总长度
			int endFlag = 0;// 结束字符串
			int startFlag = 0;// 开始字符串
			while (contentLenth > 0) {
				// At least 128 characters left means a full slice. Otherwise remainder % 128
				// equals the remainder, so the last slice takes the rest and the count drops to 0,
				// which ends the loop.
				if (contentLenth / MAX_LENGTH >= 1) {
					startFlag = endFlag;
					endFlag = startFlag + MAX_LENGTH;
					contentLenth -= MAX_LENGTH;
				} else {
					startFlag = endFlag;
					endFlag += contentLenth % MAX_LENGTH;
					contentLenth -= contentLenth % MAX_LENGTH;
				}
				sb.append(
						RsaUtil.encryptWithPublicKey(context,
								param.substring(startFlag, endFlag)))
						.append("border");
			}
			// Removes the joint added after the last slice, so pieces are separated but not
			// terminated.
			sb.delete(sb.lastIndexOf("border"), sb.length());
		} else {
			sb.append(RsaUtil.encryptWithPublicKey(context, param));
		}
		Logcat.log("encrypt_size: " + sb.toString().length());
		// The joined cipher text is sent as a text/plain body.
		return strConvertParam(sb.toString());
	}

	/**
	 * 发起字符串请求
	 *
	 * @param param
	 * @return
	 */
	public RequestBody strConvertParam(String param) {
		return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), param);
	}

	/**
	 * 发起post请求时候请求参数构建
	 *
	 * @param params
	 * @return
	 */
	private RequestBody createRequestBody(Map<String, String> params) {
		// A null or empty map still yields an empty form body, which matters because OkHttp
		// rejects a POST with no body.
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null && !params.isEmpty()) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				builder.add(key, params.get(key));
				builder.addEncoded("UTF-8", "UTF-8");
			}
		}
		return builder.build();
	}

	/**
	 * 设置单向认证
	 *
	 * @param certificates
	 *            xxxx.cer or *.cer
	 */
	public void setCertificates(InputStream... certificates) {
		// newBuilder keeps the pool, cache, interceptors and timeouts, and only the SSL socket
		// factory changes. clientBuilder is not updated.
		client = getClient().newBuilder()
				.sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, null, null))
				.build();
	}

	/**
	 * 请求提供外部使用
	 *
	 * @param url
	 * @param method
	 * @param requestBody
	 * @param headers
	 * @param tag
	 * @param CallBack
	 * @param isStart
	 *            false标记开启并只开启一次onStart;true标记不执行
	 */
	public void requestFromNetwork(String url, String method,
			RequestBody requestBody, Headers headers, Object tag,
			MyCallBack CallBack, boolean isStart) {
		Logcat.log("===================requestFromNetwork=====================");
		// FORCE_NETWORK skips the cache for the read, but the response can still be stored in it.
		request(url, method, requestBody, CacheControl.FORCE_NETWORK, headers,
				tag, CallBack, isStart);
	}

	/**
	 * 请求提供外部使用
	 *
	 * @param url
	 * @param method
	 * @param requestBody
	 * @param headers
	 * @param tag
	 * @param CallBack
	 * @param isStart
	 *            false标记开启并只开启一次;true标记不执行
	 */
	public void requestFromCached(final String url, final String method,
			final RequestBody requestBody, final Headers headers,
			final Object tag, MyCallBack CallBack, boolean isStart) {
		Logcat.log("===================requestFromCached=====================");
		// FORCE_CACHE never goes to the network. When nothing is cached, OkHttp answers with a
		// 504, which request() reports as a failure.
		request(url, method, requestBody, CacheControl.FORCE_CACHE, headers,
				tag, CallBack, isStart);
	}

	/**
	 * 网络失败后优先本地缓存的方式进行请求
	 */
	private void netRequestPripored(final String url, final String method,
			final RequestBody requestBody, final Headers headers,
			final Object tag, final MyCallBack mCallBack) {
		Logcat.log("===================netRequestPripored=====================");
		// Builds the request like the shared request method, but wraps mCallBack so that a failed
		// or non-200 network reply can move on to the cache.
		Request.Builder requestBuilder = new Request.Builder().url(url)
				.cacheControl(CacheControl.FORCE_NETWORK);
		if (headers != null) {
			requestBuilder.headers(headers);
		}
		requestBuilder.method(method, requestBody);
		// A null tag is replaced by the url, so cancelling by tag can use the url.
		requestBuilder.tag(tag == null ? url : tag);
		Request request = requestBuilder.build();
		request(request, new MyCallBack() {
			@Override
			public void onNetStart() {
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();resultBean.setCallBack(mCallBack);
				msg.obj = resultBean;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onNetFinish() {
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();
				resultBean.setCallBack(mCallBack);
				msg.obj = resultBean;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onNetFailure(Request request, Exception e) {
				Logcat.log("====================onNetFailure=====================");
				// isStart true keeps the fallback from posting a second start. The caller's final
				// result, or failure plus finish, comes from the cache request.
				requestFromCached(url, method, requestBody, headers, tag,
						mCallBack, true);
			}

			@Override
			public void onNetResponse(Response response) throws IOException {
				// Only 200 counts as success. Other codes close the body to release the connection
				// before falling back.
				if (response.code() == 200) {
					// The body is read fully as UTF-8 on the OkHttp thread. The result is posted
					// before finish, so the handler delivers them in that order.
					onNetResult(response.body().source().readUtf8(), response.code(),response.request());
					onNetFinish();
				} else {
					response.body().close();
					requestFromCached(url, method, requestBody, headers, tag,
							mCallBack, true);
				}
			}

			@Override
			public void onNetResult(String reslut, int statusCode, Request request) {
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();
				resultBean.setStatusCode(statusCode);
				resultBean.setCallBack(mCallBack);
				resultBean.setmRequest(request);
				resultBean.setResult(reslut);
				msg.obj = resultBean;
				// Code 4 means a result; the handler decrypts it first if the request has a "pk"
				// header.
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 本地缓存优先的方式进行请求
	 */
	private void cacheRequestPripored(final String url, final String method,
			final RequestBody requestBody, final Headers headers,
			final Object tag, final MyCallBack mCallBack) {
		Logcat.log("===================cacheRequestPripored=====================");
		Request.Builder requestBuilder = new Request.Builder().url(url)
				.cacheControl(CacheControl.FORCE_CACHE);
		if (headers != null) {
			requestBuilder.headers(headers);
		}
		requestBuilder.method(method, requestBody);
		requestBuilder.tag(tag == null ? url : tag);
		Request request = requestBuilder.build();
		request(request, new MyCallBack() {
			@Override
			public void onNetStart() {
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();
				resultBean.setCallBack(mCallBack);
				msg.obj = resultBean;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onNetFinish() {
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();
				resultBean.setCallBack(mCallBack);
				msg.obj = resultBean;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onNetFailure(Request request, Exception e) {
				// isStart true keeps the network retry from posting a second start.
				requestFromNetwork(url, method, requestBody, headers, tag,
						mCallBack, true);
			}

			@Override
			public void onNetResponse(Response response) throws IOException {
				if (response.code() == 200) {
					onNetResult(response.body().source().readUtf8(), response.code(),response.request());
					onNetFinish();
				} else {
					response.body().close();
					requestFromNetwork(url, method, requestBody, headers, tag,
							mCallBack, true);
				}
			}

			@Override
			public void onNetResult(String reslut, int statusCode, Request request) {
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();
				resultBean.setCallBack(mCallBack);
				resultBean.setmRequest(request);
				resultBean.setStatusCode(statusCode);
				resultBean.setResult(reslut);
				msg.obj = resultBean;
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 根据缓存类型生成请求体并且发起请求
	 *
	 * @param url 请求路径
	 * @param method post或者get
	 * @param requestBody 请求体
	 * @param cacheControl 缓存类型(即请求类型)
	 * @param headers 请求头
	 * @param tag 请求标签 可用于带参数和回调
	 * @param CallBack 回调
	 * @param isStart false标记开启并只开启一次onStart;true标记不执行
	 */
	private void request(String url, String method, RequestBody requestBody,
			CacheControl cacheControl, Headers headers, Object tag,
			final MyCallBack CallBack, boolean isStart) {
		// Common path for the direct modes and for the fallbacks of the two cache-ordered modes.
		Request.Builder requestBuilder = new Request.Builder()
				.url(url)
				.cacheControl(cacheControl);
		if (headers != null) {
			requestBuilder.headers(headers);
		}
		requestBuilder.method(method, requestBody);
		requestBuilder.tag(tag != null ? tag : url);
		final Request request = requestBuilder.build();
		// Fallback calls pass true, so each caller-level request sees one start message at most.
		if (isStart == false) {// 只被执行一次
			Message msg = handler.obtainMessage();
			HandlerResultBean resultBean = new HandlerResultBean();
			resultBean.setCallBack(CallBack);
			msg.obj = resultBean;
			msg.what = 0;
			handler.sendMessage(msg);
		}
		request(request, new nordetra.Callback() {
			@Override
			public void onNetFailure(Request request, Exception e) {
				// A failure is followed by finish, so the caller sees start, failure, finish.
				if (CallBack != null) {
					Message msg = handler.obtainMessage();
					HandlerResultBean resultBean = new HandlerResultBean();
					resultBean.setCallBack(CallBack);
					resultBean.setException(e);
					resultBean.setmRequest(request);
					msg.obj = resultBean;
					msg.what = 2;
					handler.sendMessage(msg);
				}
				Message msg = handler.obtainMessage();
				HandlerResultBean resultBean = new HandlerResultBean();
				resultBean.setCallBack(CallBack);
				msg.obj = resultBean;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onNetResponse(Response response) throws IOException {
				Logcat.log("Nordetra_response_code: " + response.code());
				// Any non-200 reply, including OkHttp's 504 for an unsatisfied FORCE_CACHE,
				// becomes a generic IOException failure. The body is closed first.
				if (response.code() != 200) {
					response.body().close();
					if (CallBack != null) {
						Message msg = handler.obtainMessage();
						HandlerResultBean resultBean = new HandlerResultBean();
						resultBean.setCallBack(CallBack);
						resultBean
								.setException(new IOException(
										"site can't reached exception or cache not found exception!"));
						resultBean.setmRequest(request);
						msg.obj = resultBean;
						msg.what = 2;
						handler.sendMessage(msg);
					}
					Message msg = handler.obtainMessage();
					HandlerResultBean resultBean = new HandlerResultBean();
					resultBean.setCallBack(CallBack);
					msg.obj = resultBean;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					if (CallBack != null) {
						Message msg = handler.obtainMessage();
						HandlerResultBean resultBean = new HandlerResultBean();
						resultBean.setCallBack(CallBack);
						resultBean.setStatusCode(response.code());
						// The body is read on the OkHttp thread. response.request() is the last
						// request after any redirects.
						resultBean.setResult(response.body().source().readUtf8());
						resultBean.setmRequest(response.request());
						msg.obj = resultBean;
						msg.what = 4;
						handler.sendMessage(msg);
					}
					Message msg = handler.obtainMessage();
					HandlerResultBean resultBean = new HandlerResultBean();
					resultBean.setCallBack(CallBack);
					msg.obj = resultBean;
					msg.what = 1;
					handler.sendMessage(msg);

				}
			}

		});

	}

	/**
	 * 重新进行request请求
	 * 
	 * @param request
	 * @param callBack
	 */
	public Call retryRequest(Request request, MyCallBack callBack) {
		// Enqueues the given Request as it is, with no start message and no debug logging. Returns
		// null if newCall or enqueue throws.
		Call call = null;
		try {
			call = client.newCall(request);
			call.enqueue(callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return call;
	}

	/**
	 * 执行网络请求
	 * 
	 * @param request
	 * @param callBack
	 * @return
	 */
	private Call request(Request request, nordetra.Callback callBack) {
		// Logging happens only in debug mode.
		if (DEBUG) {
			Logcat.log(request.toString());
		}
		Call call = null;
		try {
			// Any exception from newCall or enqueue is printed, and null is returned in place of a
			// Call.
			call = client.newCall(request);
			call.enqueue(callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return call;
	}

	/**
	 * 文件上传管理器
	 *
	 * @param url 上传路径
	 * @param file 上传文件
	 * @param headers 上传请求头
	 * @param uploadListener 上传回调
	 * @return
	 */
	public Call uploadFile(String url, File file, Headers headers,
			UploadListener uploadListener) {
		// A single form part whose part headers are the given headers, which may be null.
		MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
		multipartBodyBuilder.addPart(headers,
				createUploadRequestBody(MultipartBody.FORM, file, uploadListener));
		Request request = new Request.Builder().url(url)
				.post(multipartBodyBuilder.build()).build();
		Call call = client.newCall(request);
		// The listener itself serves as the OkHttp callback for the upload result.
		call.enqueue(uploadListener);
		return call;
	}

	/**
	 * 文件下载器
	 *
	 * @param url
	 * @param fileDir
	 * @param fileName
	 * @param listener
	 * @return
	 */
	public Call downLoadFile(String url, final String fileDir,
			final String fileName, final DownLoadListener listener) {
		// onStart runs on the caller's thread before enqueueing. All later listener calls run on
		// OkHttp's thread, not the main looper.
		listener.onStart();
		Request request = new Request.Builder().url(url).get().build();
		Call call = client.newCall(request);
		call.enqueue(new nordetra.Callback() {
			@Override
			public void onNetFailure(Request request, Exception e) {
				listener.onFailed(e);
			}

			@Override
			public void onNetResponse(Response response) throws IOException {
				InputStream is = null;
				byte[] buffer = new byte[4096];
				int len = 0;
				FileOutputStream fos = null;

				try {
					is = response.body().byteStream();
					// contentLength is -1 when the size is unknown; the check below then skips
					// progress reports.
					long total = response.body().contentLength();
					long sum = 0;

					Log.e("TAG", "fileSize: " + total / 1024 + "KB");

					File dir = new File(fileDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, fileName);
					if (!file.exists()) {
						file.createNewFile();
					}

					// Opening the stream overwrites any existing file with the same name.
					fos = new FileOutputStream(file);
					while ((len = is.read(buffer)) != -1) {
						sum += len;
						fos.write(buffer, 0, len);
						if (total > 0) {
							// Example: total 10000 and sum 4096 give 409600 / 10000 = 40.
							listener.onProgress((int) (sum * 100 / total));
						}
					}
					fos.flush();
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				// Reached only if the copy loop completes. An exception leaves onNetResponse after
				// the streams are closed, and onFinish is skipped.
				listener.onFinish();
			}
		});
		return call;
	}

	/**
	 * 文件上传请求体管理器
	 *
	 * @param contentType
	 * @param file
	 * @param listener
	 * @return
	 */
	public RequestBody createUploadRequestBody(final MediaType contentType,
			final File file, final UploadListener listener) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return contentType;
			}

			@Override
			public long contentLength() {
				// File.length() returns 0 for a missing file, so such a body is announced as
				// empty.
				return file.length();

			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = null;
				try {
					source = Okio.source(file);
					Buffer buf = new Buffer();
					// Counts down from the full length as chunks are written, to drive the
					// percentage.
					long remaining = contentLength();
					// Each read takes up to 2048 bytes, and -1 marks the end of the file.
					for (long readCount; (readCount = source.read(buf, 2048)) != -1;) {
						sink.write(buf, readCount);
						if (listener != null) {
							remaining -= readCount;
							// Example: a 10000-byte file after 2048 bytes has 7952 left. 100 *
							// 7952 / 10000 = 79, so the report is 21. It reaches 100 when nothing
							// is left.
							listener.onProgress(100
									- (int) (100 * remaining / contentLength()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Wraps any other exception as an IOException, so OkHttp reports it as a
					// failed upload.
					throw e instanceof IOException ? (IOException) e : new IOException(e);
				} finally {
					if (source != null) {
						source.close();
					}
				}
			}
		};
	}

	/**
	 * 设置公钥
	 */
	@Override
	public void setPublicKey(String key) {
		// Static, so a new value replaces the key for every instance.
		publicKey = key;
	}

	/**
	 * 设置私钥
	 */
	@Override
	public void setPrivateKey(byte[] key) {
		privateKey = key;
	}

	/**
	 * 配置管理器
	 *
	 */
	public static final class Builder {
		private boolean debug = true;
		private boolean isCache = true;
		private CacheType cacheType = CacheType.ONLY_NETWORK;
		private File cacheFile;
		/**
		 * In seconds, which is one day; it feeds the max-age set by the interceptor.
		 */
		private int maxCacheAge = 60 * 60 * 24;
		/**
		 * 8 MiB in bytes.
		 */
		private int maxCacheSize = 1024 * 1024 * 8;
		/**
		 * Passed to ConnectionPool as its limit on idle connections, and used only when isAsync is
		 * true.
		 */
		private int maxConnectionCount = 5;
		/**
		 * In seconds, which is five minutes.
		 */
		private int keepAliveDuration = 5 * 60;
		/**
		 * Defaults to false, which keeps OkHttp's default connection pool.
		 */
		private boolean isAsync;
		/**
		 * Both timeouts are in milliseconds.
		 */
		private long maxConnectionTime = Long.valueOf(5 * 1000);
		private long maxReadSocketTime = Long.valueOf(5 * 1000);

		public Builder() {
		}

		// ms 单位
		public NordetraHttpUtil build() {
			try {
				return new NordetraHttpUtil(maxConnectionTime,
						maxReadSocketTime, maxCacheSize, cacheType,
						maxCacheAge, debug, isCache, cacheFile, isAsync,
						maxConnectionCount, keepAliveDuration);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			// When construction throws, this returns whatever getInstance has stored, which is
			// null before its first call.
			return mHttpUtil;
		}

		/**
		 * 设置调试模式
		 *
		 * @param debug
		 * @return
		 */
		public Builder debug(boolean debug) {
			this.debug = debug;
			return this;
		}

		/**
		 * 设置是否开启缓存策略
		 *
		 * @param isCache
		 * @return
		 */
		public Builder isCache(boolean isCache) {
			this.isCache = isCache;
			return this;
		}

		/**
		 * 设置最大超时时间
		 *
		 * @param time
		 * @return
		 */
		public Builder maxConnectionTime(long time) {
			this.maxConnectionTime = time;
			return this;
		}

		/**
		 * 设置最大读套接字超时时间
		 *
		 * @param time
		 * @return
		 */
		public Builder maxReadSocketTime(long time) {
			this.maxReadSocketTime = time;
			return this;
		}

		/**
		 * 设置默认请求策略
		 *
		 * @param cacheType
		 * @return
		 */
		public Builder cacheType(CacheType cacheType) {
			this.cacheType = cacheType;
			return this;
		}

		/**
		 * 设置最大并发请求数
		 *
		 * @param count
		 * @return
		 */
		public Builder maxConnectionCount(int count) {
			this.maxConnectionCount = count;
			return this;
		}

		/**
		 * 设置本地缓存文件
		 *
		 * @param file
		 * @return
		 */
		public Builder cacheFile(File file) {
			this.cacheFile = file;
			return this;
		}

		/**
		 * 设置长连接存活起始时间
		 *
		 * @param time
		 * @return
		 */
		public Builder keepAliveDuration(int time) {
			this.keepAliveDuration = time;
			return this;
		}

		/**
		 * 设置是否开启异步
		 *
		 * @param isAsync
		 * @return
		 */
		public Builder isAsync(boolean isAsync) {
			this.isAsync = isAsync;
			return this;
		}

		/**
		 * 根据上下文设置本地缓存文件
		 *
		 * @param context
		 * @return
		 */
		public Builder cacheFileByContext(Context context) {
			// getExternalCacheDir() can return null when external storage is unavailable, and then
			// no cache file is set.
			File externalCacheDir = context.getExternalCacheDir();
			cacheFile = externalCacheDir != null ? externalCacheDir.getAbsoluteFile() : null;
			return this;
		}
	}

	private static class InternalHandler extends Handler {
		public InternalHandler() {
			// Ties every callback delivery to the main thread, whatever thread posted the message.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Every sender puts a HandlerResultBean in obj, holding at least the callback.
			HandlerResultBean resultBean = (HandlerResultBean) msg.obj;
			MyCallBack callBack = resultBean.getCallBack();
			switch (msg.what) {
			case 0:
				callBack.onNetStart();
				break;
			case 1:
				callBack.onNetFinish();
				break;
			case 2:
				// The request is null when postEncrypt failed before any call was made.
				callBack.onNetFailure(resultBean.getmRequest(), resultBean.getException());
				break;
			case 4:
				final Request request = resultBean.getmRequest(); 
				String result = resultBean.getResult();
				int statusCode = resultBean.getStatusCode();
				Logcat.log("==================headers====================" + request.headers().toMultimap());
				// 带有公钥请求头的请求,其结果需按"border"分段解密
				if (request.headers().get("pk") != null
						&& !"".equals(request.headers().get("pk"))) {
					StringBuffer sb = new StringBuffer();
					try {
						// Each piece between "border" joints is one encrypted slice, decrypted in
						// order and concatenated.
						String[] requestResults = result.split("border");
						for (int i = 0; i < requestResults.length; i++) {
							sb.append(RsaUtil.decryptWithPrivateKey(requestResults[i],
									privateKey));
						}
						// Undoes the URL encoding that postEncrypt applied before encrypting.
						callBack.onNetResult(java.net.URLDecoder.decode(
								sb.toString(), "UTF-8"), statusCode,request);
					} catch (Exception e) {
						// A decryption error becomes a failure. The finish message queued by the
						// sender still follows.
						callBack.onNetFailure(request, e);
						e.printStackTrace();
					}
				} else {
					// Results of requests without a "pk" header pass through unchanged.
					callBack.onNetResult(result, statusCode,request);
				}
			// Case 4 runs on into default, which does nothing.
			default:
				break;
			}
		}
	}
}
