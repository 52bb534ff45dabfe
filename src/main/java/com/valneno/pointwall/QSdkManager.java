/*
 * Keeps the SDK's process-wide state in static fields: the latest Context, a single QSdkManager
 * and the QmOs object that does the offer-wall work. One of the init overloads must run first,
 * because until then getsdkInstance returns null and the instance methods that forward to
 * qumiOffers have nothing to call. The constructors pass the app id, the secret and an optional
 * channel and user name to SdkConfig.init. The cookie helpers read and write values through a
 * CookieStorage selected by name.
 */
package com.valneno.pointwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.sdk.ad.core.AdDownloader;
import com.sdk.app.config.CookieStorage;
import com.sdk.app.config.SdkConfig;

import java.io.File;
import java.security.MessageDigest;
import java.util.Timer;

public class QSdkManager {

	public static String displayAdURLParams;
	public static String us = "";
	// 用户id
	public static String mUserids="";
	public static int myirtime;
	// 应用key
	public static String myappkey = "";
	// 上下文
	public static Context ctx;
	// 单例
	private static QSdkManager qumiConnectInstance = null;
	private static QmOs qumiOffers = null;
	public static String andatastr = "";
	Timer timer;
	Timer timer1;

	private static String TEMP_STORGE_PATH_DIR = "/qumi/";

	private String QuMiOffersManager = "QuMiOffersManager";

	private String TEMP_STORGE_PATH_FILE = null;
	

	private boolean myFlag = true;


	public static boolean dcflg = true;
	public static int dctime = 0;

	
	public static boolean wlst = true;
	
	public int prvsadid = 0;
	public int prvsadnum = 0;


	public QSdkManager(Context context, String appId, String appSecret) {
		ctx = context;
		Log.i("qumi", "appid:" + appId);
		SdkConfig.init(context, appId, appSecret);
	}

	public QSdkManager(Context context, String appId,
			String appSecret, String channel) {
		ctx = context;
		Log.i("qumi", "appid:" + appId);
		SdkConfig.init(context, appId, appSecret, channel);
	}

	public QSdkManager(Context context, String appId,
			String appSecret, String channel, String userName) {
		ctx = context;
		Log.i("qumi", "appid:" + appId
				+ ", channel:" + channel + ", username:" + userName);
		SdkConfig.init(context, appId, appSecret, channel, userName);
	}

	public static String getUs() {
		return us;
	}

	public static String getcookie(String name, String key) {
		return new CookieStorage(ctx, name).get(key);
	}

	public static QSdkManager getsdkInstance() {
		return qumiConnectInstance;
	}

	/**
	 * Works like the no-argument form but first replaces the stored Context.
	 */
	public static QSdkManager getsdkInstance(Context context) {
		ctx = context;
		return qumiConnectInstance;
	}

	/**
	 * Reads the credentials from the app's manifest meta-data. If there is no meta-data or the
	 * package lookup fails, appid, appsec and username stay "" and channel stays 0, and init still
	 * runs with those values.
	 */
	public static void init(Context context) {
		ctx = context;
		String appid = "";
		String appsec = "";
		int channel = 0;
		String username = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				appid = info.metaData.getString("QuMiappid");
				appsec = info.metaData.getString("QuMiappsec");
				// The channel is read as an int and turned into text, so meta-data 12 reaches
				// SdkConfig as "12".
				channel = info.metaData.getInt("QuMiChannel");
				username = info.metaData.getString("QMUserAccountName");
				if (username == null)
					username = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		init(context, appid, appsec, String.valueOf(channel), username);
	}

	public static void init(Context context, String appid, String appsec) {
		ctx = context;
		myappkey = "";
		// Each init replaces both the singleton and qumiOffers, so references taken earlier keep
		// pointing at the old objects.
		qumiConnectInstance = new QSdkManager(context, appid, appsec);
		qumiOffers = new QmOs(context);
	}

	public static void init(Context context, String appid, String appsec,
			String channel, String username) {
		ctx = context;
		myappkey = "";
		qumiConnectInstance = new QSdkManager(context, appid, appsec, channel,
				username);
		qumiOffers = new QmOs(context);
	}

	/**
	 * Returns "" when no MD5 digest is available.
	 */
	public static String md5(String text) {
		String str = "";
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
		char[] chars = text.toCharArray();
		byte[] input = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Each char is narrowed to its low 8 bits, so only characters up to U+00FF hash as
			// their own byte.
			input[i] = ((byte) chars[i]);
		}
		byte[] hash = digest.digest(input);
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < hash.length; j++) {
			int value = 0xFF & hash[j];
			// Pads every byte to two hex digits, so a byte of 10 becomes "0a" and the 16-byte
			// digest becomes 32 characters.
			if (value < 16)
				buffer.append("0");
			buffer.append(Integer.toHexString(value));
		}
		str = buffer.toString();
		return str;
	}

	public static boolean queryflg() {
		return SdkConfig.queryFlag;
	}

	public static void savecookie(String name, String key,
			String value) {
		new CookieStorage(ctx, name).put(key, value);
	}

	public void awardPoints(QEarnNotifier notifier, int points) {
		qumiOffers.awardPoints(notifier, points);
	}

	public void downjfAd(String adData, Handler handler) {

		AdDownloader.getInstance().download(adData, handler);
	}

	public void initOfferAd(Context context) {
		// "mounted" is the state for readable and writable external storage. In that case the
		// folders go under external storage, and otherwise under the app's private files
		// directory.
		if (Environment.getExternalStorageState().equals("mounted")) {
			File cacheDir = new File(new StringBuilder()
					.append(Environment.getExternalStorageDirectory())
					.append("/qumi/cache/").toString());
			// mkdirs also creates missing parent folders such as qumi.
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			File apkDir = new File(new StringBuilder()
					.append(Environment.getExternalStorageDirectory())
					.append("/qumi/apk/").toString());
			if (!apkDir.exists())
				apkDir.mkdirs();
		} else {
			File cacheDir = new File(new StringBuilder()
					.append(context.getFilesDir()).append("/qumi/cache/")
					.toString());
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			File apkDir = new File(new StringBuilder()
					.append(context.getFilesDir()).append("/qumi/apk/")
					.toString());
			if (!apkDir.exists())
				apkDir.mkdirs();
		}
		qumiOffers.initOfferAd(context);
	}

	public synchronized void showOffers(QEarnNotifier notifier) {
		qumiOffers.showOffers(notifier);
	}

	public void showpoints(QEarnNotifier notifier) {
		// The notifier is set on the shared QmOs before the thread starts, and ShowPointsTask then
		// runs off the calling thread.
		qumiOffers.earnNotifier = notifier;
		new Thread(new ShowPointsTask(qumiOffers)).start();
	}

	public void spendPoints(QEarnNotifier notifier, int points) {
		qumiOffers.spendPoints(notifier, points);
	}

}
