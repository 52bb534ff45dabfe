/*
 * Sets up process-wide state when the application starts. That state covers logging, the user and
 * customer singletons, one shared pooled HTTP client, the app version and the tester config. It
 * also installs a crash hook that closes the download list, a repeating five-hour broadcast alarm
 * and a first-load database migration. The app also binds to WisprService on demand; when the
 * binder arrives it is stored here and in MainActivity.wisprService, and a background thread hands
 * it to each queued OnServiceBindListener. Other code reaches all this through the static instance
 * set in onCreate, so it is usable only after onCreate has run.
 */
package com.nordetra.android.wlandialer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.nordetra.core.common.config.AppConfig;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.wispr.WisprBinder;
import com.nordetra.android.wlandialer.download.DownloadTaskManager;
import com.nordetra.android.wlandialer.download.UIManager;
import com.nordetra.android.wlandialer.receiver.WifiConnectedReceiver;
import com.nordetra.android.wlandialer.service.WisprService;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.wlantester.TesterSdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class WlanAPP extends Application {
	/**
	 * Single pooled client shared by callers of getHttpClient; it is null until onCreate builds
	 * it, and on low memory or termination its connection manager is shut down while the reference
	 * itself is kept.
	 */
	private HttpClient httpClient;

	/**
	 * Assigned in onCreate, so getInstance returns null before the application object has been
	 * created.
	 */
	public static WlanAPP instance;

	// 服务提供者，wispr拨号
	private WisprBinder wisprBinder = null;

	private boolean enabled = true;
	
	public static WlanAPP getInstance() {
		return instance;
	}

	/**
	 * Does nothing once a binder is held; otherwise it binds with BIND_AUTO_CREATE, which starts
	 * the service if needed, and the binder arrives later through wisprConnection.
	 */
	public final void bindWisprService() {
		if (wisprBinder != null) {
			return;
		}
		Intent intent = new Intent(WlanAPP.this, WisprService.class);
		bindService(intent, wisprConnection, Service.BIND_AUTO_CREATE);
	}

	/**
	 * Exceptions from unbindService are swallowed, and the binder is cleared either way so the
	 * next bindWisprService binds again.
	 */
	public final void unbindWisprService() {
		if (wisprBinder != null) {
			try {
				unbindService(wisprConnection);
			} catch (Exception e) {
			}
			wisprBinder = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		shutdownHttpClient();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		shutdownHttpClient();
	}

	/**
	 * Both lifecycle hooks route here; the null checks make it a no-op when onCreate never got as
	 * far as building the client.
	 */
	private void shutdownHttpClient() {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public final HttpClient getHttpClient() {
		return httpClient;
	}

	@Override
	public void onCreate() {
		Logger.debug("MyCon!!!!!!!!!!!!!!!", "WlanAPP");
		super.onCreate();
		instance = this;
		// Sets the standard JDK switch that makes object sorts use the legacy merge sort, which
		// does not throw when a comparator breaks its contract.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		UIManager.getInstance().setBaseContext(getBaseContext());
		DownloadTaskManager.getInstance().start();

		try {
			// Logging is on for the whole start-up and is turned off again below when the build is
			// not debuggable.
			Logger.enable();

			UserSession.init(this);
			CustomerManager.init(this);
			// HTTP/1.1 with ISO-8859-1 as default content charset, Expect: 100-continue, 20-second
			// connect and read timeouts and an 8 KB socket buffer.
			BasicHttpParams httpparams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpparams, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(httpparams, true);
			HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
			HttpConnectionParams.setSoTimeout(httpparams, 20000);
			HttpConnectionParams.setSocketBufferSize(httpparams, 8192);

			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// The thread-safe manager lets many threads send requests through the one shared
			// client at the same time.
			final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpparams, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, httpparams);

			// Runs after the client is built, so a failed package lookup, the only exception
			// caught here, leaves the client usable and versionName not updated.
			AppConfig.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("test", "getPackageInfo failed", e);
		}

		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			Logger.disable();
		}

		AccountHelper.getInstance(this);

		// TesterSdk must be initialised before its config is read and handed to the account
		// helper.
		TesterSdk.init(this);
		AccountHelper.getInstance(this).setTesterConfig(TesterSdk.getInstance().getTesterConfig());

		// The previous default handler is captured so the crash still reaches it after the
		// download list is closed; if there was none, the exception is only logged.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logger.error("test", "uncaughtException", ex);
				if (defaultHandler != null) {
					// 走到这里,说明程序可能遇到问题了,主动关闭下载列表
					DownloadTaskManager.getInstance().close();
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});

		// Fires a WIFI_MESSAGE_ACTION broadcast to WifiConnectedReceiver at once and then every
		// five hours of elapsed time, waking the device if it is asleep.
		Intent intent = new Intent(this, WifiConnectedReceiver.class);
		intent.setAction("WIFI_MESSAGE_ACTION");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, AlarmManager.INTERVAL_HOUR * 5, pi);

		SharedPreferences pref = getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
		// A missing flag counts as true, so the database migration runs on a fresh install.
		boolean firstLoad = pref.getBoolean("firstLoad", true);
		if (firstLoad) {
			(new DbHelper(this)).migrateDatabase();
		}
	}

	/**
	 * Keeps wisprBinder in step with the service and mirrors it into MainActivity.wisprService on
	 * connection.
	 */
	private ServiceConnection wisprConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.debug("test", "hc_Application_Disconnected");
			wisprBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			if (service instanceof WisprBinder) {
				wisprBinder = (WisprBinder) service;
				MainActivity.wisprService = wisprBinder;
				SharedPreferences sp = WlanAPP.this.getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE);
				// onAppStart is forwarded only when the app_start flag in WLAN_LOGIN_INFOS is
				// true.
				if (sp.getBoolean("app_start",false)){
					wisprBinder.onAppStart();
				}
				Logger.debug("test", "hc_Application_Connected" + wisprBinder);

				// Drains pendingListeners from the end, so the last listener added is served
				// first. Each listener is removed under the lock but called outside it, so it may
				// register further listeners, which this loop also serves.
				new Thread() {
					public void run() {
						while (true) {
							OnServiceBindListener listener;
							synchronized (pendingListeners) {
								if (pendingListeners.isEmpty()) {
									break;
								}
								listener = pendingListeners.remove(pendingListeners.size() - 1);
							}
							Logger.debug("test", "OnServiceBindListener");
							listener.onServiceBind(wisprBinder);
						}
					}
				}.start();
			}
		}
	};

	public static interface OnServiceBindListener {
		void onServiceBind(WisprBinder serviceBinder);
	}

	/**
	 * Guarded by its own monitor; a listener already present by equals is not added twice, and
	 * entries stay queued until a connection drains them.
	 */
	private List<OnServiceBindListener> pendingListeners = new ArrayList<OnServiceBindListener>();

	/**
	 * Logs an error but still returns null while no service is bound, so callers must check the
	 * result.
	 */
	public final synchronized WisprBinder getWisprService() {
		if (wisprBinder == null) {
			Logger.error("test", "wisprService is null");
		}
		return wisprBinder;
	}

	public final void addServiceBindListener(OnServiceBindListener listener) {
		synchronized (pendingListeners) {
			if (!pendingListeners.contains(listener)) {
				pendingListeners.add(listener);
			}
		}
	}
}
