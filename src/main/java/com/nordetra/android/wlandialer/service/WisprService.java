/*
 * A sticky, bound Android service that holds the Wi-Fi portal login state and keeps notification
 * 100 up to date. The binder's startRunning calls startWisprService, which registers receivers,
 * creates the Timer, starts AccountHelper and launches the upload-queue consumer. stopWisprService
 * undoes those steps. WisprBinder is the entry point for callers. Its login builds a new
 * WifiDialer for every attempt, follows LoginState through the dialer callbacks, and on success
 * schedules auto-disconnect, a once-a-minute online check and a notification refresh. The CTCW and
 * PPPoE receivers, the Wi-Fi listener and the timer tasks all read and write the same binder
 * fields, wifiDialer and timer from the main, timer and worker threads.
 */
package com.nordetra.android.wlandialer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.nordetra.android.wlandialer.BaiduSearchActivity;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.api.ApiClient;
import com.nordetra.android.wlandialer.api.AppJsonParser;
import com.nordetra.android.wlandialer.asynctask.DownloadReporter;
import com.nordetra.android.wlandialer.auth.AccountChecker;
import com.nordetra.android.wlandialer.auth.BackupDialer;
import com.nordetra.android.wlandialer.bean.AppInfo;
import com.nordetra.android.wlandialer.bean.HotWord;
import com.nordetra.android.wlandialer.config.AppConfig;
import com.nordetra.android.wlandialer.customer.CTWPhoneType;
import com.nordetra.android.wlandialer.dialer.IWisprBinder;
import com.nordetra.android.wlandialer.dialer.WifiDialer;
import com.nordetra.android.wlandialer.dialer.WifiStateListener;
import com.nordetra.android.wlandialer.download.DownloadUtil;
import com.nordetra.android.wlandialer.listener.WifiStateAdapter;
import com.nordetra.android.wlandialer.state.WisprStatus.LoginState;
import com.nordetra.android.wlandialer.util.APNUtil;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.AccountHelper.ConnectionState;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PPPOEUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.wlantester.DataUploader;
import com.nordetra.wlantester.TesterSdk;
import com.zalvilio.wifi.roaming.API;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WisprService extends Service {
	private NotificationManager notificationManager;
	/**
	 * Public static cache of hot words. The hot-word notification refills it from the network when
	 * it holds one entry or fewer, and locks on this list while building the notification.
	 */
	public static final List<HotWord> hotWords = new ArrayList<HotWord>();
	private Notification notification;

	/**
	 * The single binder returned from every onBind. The service's own code also calls it directly,
	 * so its fields live as long as the service object.
	 */
	WisprBinder binder = new WisprBinder();

	/**
	 * Holds the left-time value that login passes to setState after a success, and -1 until then.
	 * getState returns it.
	 */
	private int wisprState = -1;

	public final static String TAG = "WisprService";
	/**
	 * Shared by the login check, the CTCW poll, the PPPoE timeout and auto-disconnect.
	 * stopWisprService cancels it and sets it to null, and startWisprService creates a new one, so
	 * most schedule calls check it for null first.
	 */
	private Timer timer = new Timer();

	private WifiDialer.DialerListener dialerListener;
	private WifiDialer wifiDialer;
	private APNUtil apnUtil = null;

	/**
	 * Guards startWisprService and stopWisprService so each runs its body once per cycle. login
	 * also undoes a successful result while this is false.
	 */
	private boolean serviceStarted = false;
	/* 登录成功后立即把通知栏刷成已连接状态 */
	private boolean pendingLoginRefresh = false;

	/**
	 * Package-visible so that PppoeTimeoutTask can cancel and clear it.
	 */
	TimerTask pppoeTimeoutTask;
	/**
	 * Non-null means the periodic login check is scheduled. startLoginCheck adds no second task
	 * while it is set, and logout clears it.
	 */
	TimerTask loginCheckTask;
	TimerTask signalCheckTask;
	private CtcwStateReceiver ctcwReceiver;
	/**
	 * Only one auto-disconnect task exists at a time, because scheduleAutoDisconnect cancels the
	 * old one first.
	 */
	private TimerTask autoDisconnectTask;
	private PppoeReceiver pppoeReceiver;
	AccountHelper accountHelper;
	private BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			action.equals(WisprService.MAIN_ACTIVITY_EXTRA);
		}
	};

	/**
	 * Registered only when CTWPhoneType.cwEnabled is set. CWState values 10 to 13 all go through
	 * onCtcwDisconnected. Value 14 ends any portal login, marks CTCW as connected and starts a
	 * 2-second connection poll. Other values are ignored.
	 */
	final class CtcwStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.net.wifi.WIFI_CTCW_STATE_CHANGED")) {
				// A missing extra gives 0, which falls to the default case and is ignored.
				int ctcwState = intent.getIntExtra("CWState", 0);
				Logger.debug("ddd", "CWState : connected with a ctcw ap "
						+ ctcwState);
				switch (ctcwState) {
				case 10:
					AccountChecker.logf("CWState : %s", " connected with a ctcw ap 10");
					onCtcwDisconnected();
					break;
				case 11:
					AccountChecker.logf("CWState : %s", " sip auth started 11");
					onCtcwDisconnected();
					break;
				case 12:
					AccountChecker.logf("CWState : %s", " auth succeed 12");
					onCtcwDisconnected();
					break;
				case 13:
					AccountChecker.logf("CWState : %s", " pppoe started 13");
					onCtcwDisconnected();
					break;
				case 14:
					// logout(false) runs the dialer logout on a worker thread. onCtcwAuthSuccess
					// then logs out again if the dialer still reports a login.
					if (binder.isLoggedIn()) {
						Logger.debug(TAG, "3G open,  ChinaNet logout");
						if (MainActivity.eventReporter != null) {
							MainActivity.eventReporter.report("登出",11004);
						}
						binder.logout(false);
					}
					onCtcwAuthSuccess();
					// timer is null after stopWisprService, and then no poll is started.
					if (timer != null) {
						timer.schedule(new TimerTask() {
							// Counts consecutive failed polls, and any passing poll resets it to
							// 0. The first run is at 2 s and then every 2 s, so the 11th straight
							// failure sees checkCount 10 and disconnects, about 22 s after
							// scheduling.
							int checkCount = 0;

							@Override
							public void run() {
								Logger.debug(TAG, "CTCWAuth check");
								// A poll passes only when AccountHelper is connected, the
								// normalized SSID equals the fixed name in the literal, and
								// NetworkUtil reports online.
								if (accountHelper.getState() == ConnectionState.connected
										&& TextUtils
												.equals(AccountChecker
														.normalizeSsid(accountHelper
																.getSsid()),
														"ChinaNet")
										&& NetworkUtil.isOnline()) {
									checkCount = 0;
								} else {
									if (checkCount >= 10) {
										Logger.debug(TAG,
												"CTCWAuth check disconnect");
										onCtcwDisconnected();
										// This cancels only this polling task. The shared timer
										// keeps running.
										cancel();
									}
									checkCount++;
								}
							}
						}, 2000, 2000);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	// 天翼热点断开后复位状态
	private void onCtcwDisconnected() {
		// ctcwConnected makes this act once per CTCW session, so repeated states 10 to 13 do
		// nothing after the first. It applies state 1 and resets sessionStart to -1 only when the
		// dialer is an AccountChecker.
		if (binder.ctcwConnected) {
			binder.applyState(1);
			if (wifiDialer != null
					&& wifiDialer instanceof AccountChecker) {
				((AccountChecker) wifiDialer).sessionStart = -1L;
			}
			binder.ctcwConnected = false;
			sendBroadcast(new Intent(AUTOLOGIN_FINISH));
			binder.refreshNotification();
		}
	}

	// 天翼热点认证成功后更新状态
	private void onCtcwAuthSuccess() {
		// Any portal login held by the dialer is ended before the state is marked connected.
		if (wifiDialer != null && wifiDialer.isLoggedIn()) {
			Logger.debug(TAG, "Logout from CTCWAuthSuccess");
			wifiDialer.logout(false);
		}
		// Gated the same way as onCtcwDisconnected, so repeated state 14 broadcasts only log out
		// and restart the poll.
		if (!binder.ctcwConnected) {
			Logger.debug(TAG, "CTCWAuthSuccess update status");
			binder.applyState(0);
			binder.ctcwConnected = true;
			sendBroadcast(new Intent(AUTOLOGIN_FINISH));
			binder.refreshNotification();
		}
	}

	public WisprService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder instance.
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The start
		// intent is not used here.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		// Only the notification manager is set up here. Receivers, the timer and AccountHelper
		// wait for startWisprService.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Fetches open-screen ad data on a new thread, at most once per "MM-dd" day stamp stored under
	 * OPEN_AD in WLAN_LOGIN_INFOS.
	 */
	private void checkOpenAd(final String extra) {
		new Thread() {
			@Override
			public void run() {
				Context context = getApplication();
				SharedPreferences settings = context.getSharedPreferences(
						"WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"MM-dd");
				Date date = new Date();
				String currentDate = simpleDateFormat.format(date);
				String lastDate = settings.getString("OPEN_AD", null);
				// For example, today "03-14" against a stored "03-13" or a missing value triggers
				// a fetch, while a stored "03-14" skips it.
				boolean needShowAd = !TextUtils.equals(currentDate, lastDate);
				try {
					if (needShowAd) {
						// 开屏广告数据
						JSONObject openAd = ApiClient.getInstance().fetchOpenAd(
								WisprService.this.getApplication(), extra);
						if (openAd != null) {
							int result = openAd.optInt("result");
							// Result 190 stores the ad and downloads its image, and 191 deletes
							// the stored ad. Any other result only writes the day stamp.
							if (result == 190) {
								String redirectType = openAd
										.optString("redirectType");
								long date2Long = openAd.optLong("date");
								long expire = openAd.optLong("expire");
								String imageurl = openAd.optString("imgurl");
								int id = openAd.optInt("id");
								// A different ad id resets the stored open-ad record through
								// saveOpenAdRecord with 0 and the current time.
								if(id!= PrefsUtil.getOpenAdId(WisprService.this.getApplication())){
									PrefsUtil.saveOpenAdRecord(WisprService.this.getApplication(), 0, System.currentTimeMillis());
								}
								// The image named by the "image" field is downloaded only when the
								// local "openad" file is missing or the stored openad_date differs
								// from the response's date. Otherwise the cached file is kept.
								if (!WisprService.this.getFileStreamPath(
										"openad").exists()
										|| WisprService.this
												.getApplication()
												.getSharedPreferences(
														"WLAN_LOGIN_INFOS",
														Context.MODE_PRIVATE)
												.getLong("openad_date",
														-1) !=date2Long) {
									AccountChecker.downloadFile(openAd.optString("image"),
											WisprService.this
													.getFileStreamPath("openad"));
								}
								// 保存开屏广告数据
								WisprService.this
										.getApplication()
										.getSharedPreferences("WLAN_LOGIN_INFOS",Context.MODE_PRIVATE).edit()
										.putLong("openad_date",date2Long)
										.putLong("openad_expire",expire)
										.putString("openad_url", imageurl)
										.putInt("openad_id", id)
										.putString("openad_redirecttype",redirectType).commit();
								//保存缓存
								NetworkUtil.writeFile(new File(WisprService.this.getApplication().getCacheDir(),
										"openad_cachetag")
										,openAd.toString());
							} else if (result == 191) {
								// Result 191 removes the image file and the date and expire keys.
								// The url, id and redirecttype keys stay.
								File openAdFile = WisprService.this
										.getFileStreamPath("openad");
								if (openAdFile.exists()) {
									openAdFile.delete();
								}
								WisprService.this
										.getApplication()
										.getSharedPreferences(
												"WLAN_LOGIN_INFOS",
												Context.MODE_PRIVATE).edit()
										.remove("openad_date")
										.remove("openad_expire").commit();
							}
							// The day stamp is written for any non-null response. A null response
							// or an exception thrown before this point leaves it unwritten, so the
							// next call fetches again.
							WisprService.this
									.getApplication()
									.getSharedPreferences(
											"WLAN_LOGIN_INFOS",
											Context.MODE_PRIVATE)
									.edit()
									.putString(
											"OPEN_AD",
											new SimpleDateFormat("MM-dd")
													.format(new Date()))
									.commit();
						}
					}
				} catch (Exception e) {
					Logger.error("start", "get open ad failed ", e);
				}
			}
		}.start();
	}

	/**
	 * Each call also runs the daily ad check. At most one check task is scheduled, first after 60
	 * s and then every 60 s.
	 */
	public void startLoginCheck() {

		checkOpenAd("wisprService_checkLogin");
		if (loginCheckTask == null) {
			loginCheckTask = new TimerTask() {
				// Counts consecutive offline checks. The third one, about three minutes in, calls
				// logout, which also cancels this task and clears loginCheckTask.
				int failCount = 0;
				// The left-time warning fires once per task instance. A later login creates a new
				// task, which can warn again.
				boolean signalWarned = false;

				@Override
				public void run() {
					if (!NetworkUtil.isOnline()) {
						failCount++;
						if (failCount >= 3) {
							Logger.debug("Requesting",
									" logout: [checkLogin], will call wispr logout ");
							if(MainActivity.eventReporter!=null){
								MainActivity.eventReporter.report("登出",11014);
							}
							binder.logout(false);
							showIdleNotification();
						}
						return;
					}
					failCount = 0;
					// syncDialer creates an AccountChecker when no dialer exists, so getLeftTime
					// below always has one.
					binder.syncDialer();
					Integer leftTime = binder.getLeftTime();
					AccountChecker.logf(
							"Wisprservice checkLogin leftTime: %d", leftTime);
					if (leftTime == null) {
						return;
					} else {
						// Only a positive left time below 180000 triggers the notification and the
						// TIME_LESS broadcast, and only on the first such check.
						if ((leftTime != null) && (leftTime < 180000)
								&& (leftTime > 0) && (!signalWarned)) {
							signalWarned = true;
							notifyTimeLeft();
							Intent mTimeleft = new Intent(TIME_LESS);
							sendBroadcast(mTimeleft);
						}
					}
				}
			};

			try {
				// schedule throws on a cancelled Timer, and that exception is swallowed here.
				if (timer != null)
					timer.schedule(loginCheckTask, 60000L, 60000L);
			} catch (Exception localException) {
			}
		}
	}

	public static final String MAIN_ACTIVITY_EXTRA = "com.nordetra.android.wlandialer.WisprService.closeMainActivity";

	public static final String ACTION_PPPOE_CHANGE = "com.nordetra.android.wlandialer.WisprService.pppoestatechange";

	/**
	 * Broadcast with a "ret" extra after each login result except -200, -4 and the undone success.
	 * It is also sent without the extra on CTCW state changes.
	 */
	public static final String AUTOLOGIN_FINISH = "com.nordetra.android.wlandialer.WisprService.autologinfinish";

	public static final String TIME_LESS = "com.nordetra.android.wlandialer.WisprService.timeleftless";

	/**
	 * Sent for every non-empty PPPoE result and by PppoeTimeoutTask. A "status" extra is added
	 * only on failure or timeout.
	 */
	public static final String PPPOE_FINISH = "com.nordetra.android.wlandialer.WisprService.pppoeloginfinish";

	/**
	 * Sent as a sticky broadcast when Wi-Fi drops during a login. Every login removes it.
	 */
	public static final String LOSE_SIGNAL = "com.nordetra.android.wlandialer.WisprService.loseSignal";

	/**
	 * Sent after hot words are fetched and written to the HOTWORDS cache file.
	 */
	public static final String FILE_NULL = "com.nordetra.android.wlandialer.WisprService.fileIsNull";

	/**
	 * Reverses startWisprService. It runs only while serviceStarted is set and clears that flag
	 * early.
	 */
	public void stopWisprService() {

		if (serviceStarted) {
			try {
				if(MainActivity.roamingApi!=null){
				MainActivity.roamingApi.release();
				MainActivity.roamingApi = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Uses the same flag that guarded registration, so the unregister call matches it.
			if (CTWPhoneType.cwEnabled) {
				unregisterReceiver(ctcwReceiver);
			}
			serviceStarted = false;

			notificationManager.cancel(100);
			accountHelper.removeListener(wifiStateListener);

			// Cancelling the Timer drops every scheduled task. The field is set to null so later
			// schedule calls skip until the next start.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			signalCheckTask = null;
			loginCheckTask = null;

			if (wifiDialer != null) {
				wifiDialer.release();

			}
			// All steps from here share one try. If any of them throws, the rest are skipped and
			// notification 0 is cancelled instead.
			try {
				if (CTWPhoneType.forced) {
					WifiStateAdapter.restore();
				}
				// stopForeground(boolean) is looked up and called through reflection, with true so
				// the foreground notification is also removed.
				Method startForeground = getClass().getMethod(
						"stopForeground", new Class[] { Boolean.TYPE });
				startForeground.invoke(this, new Object[] { true });
				if (PPPOEUtil.supported) {
					unregisterReceiver(pppoeReceiver);
				}
				accountHelper.stop();
				wifiDialer = null;
				unregisterReceiver(packageReceiver);
				unregisterReceiver(closeActivityReceiver);

			} catch (Exception e) {
				notificationManager.cancel(0);
			}
		}

	}

	/**
	 * Runs only while serviceStarted is false. The roaming API object is created once and kept in
	 * a MainActivity static field across stop and start.
	 */
	public void startWisprService() {

		if (!serviceStarted) {
			if(MainActivity.roamingApi==null){
				try {
					MainActivity.roamingApi = new API(this);
					MainActivity.roamingApi.initialize();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Without CTCW support the phone type is detected instead, and the result in
			// CTWPhoneType.checked is used below.
			if (CTWPhoneType.cwEnabled) {
				ctcwReceiver = new CtcwStateReceiver();
				registerReceiver(ctcwReceiver, new IntentFilter(
						"android.net.wifi.WIFI_CTCW_STATE_CHANGED"));
			} else {
				CTWPhoneType thePhoneType = new CTWPhoneType(this);
				CTWPhoneType.checked = thePhoneType.detectPhoneType();
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction(MAIN_ACTIVITY_EXTRA);
			registerReceiver(closeActivityReceiver, filter);
			// A new Timer is needed because stopWisprService cancels the old one, and a cancelled
			// Timer cannot schedule tasks.
			timer = new Timer();
			Logger.info("service_enter", "hc_service_enter");
			serviceStarted = true;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Method startForeground;
			try {
				// startForeground is called through reflection with id 0 and an empty
				// Notification. If that throws, the same Notification is only posted.
				startForeground = getClass().getMethod("startForeground",
						new Class[] { Integer.TYPE, Notification.class });
				startForeground.invoke(this, new Object[] { 0,
						new Notification() });
			} catch (Exception e) {
				notificationManager.notify(0, new Notification());
			}
			apnUtil = new APNUtil(getApplicationContext());
			accountHelper = AccountHelper.getInstance(this);

			accountHelper.addListener(wifiStateListener);
			try {
				// Only when connected to an SSID of type 0 or 7 does WifiStateAdapter.check decide
				// CTWPhoneType.forced. Its apply step then runs only with CTCW enabled or a
				// detected phone type.
				if (accountHelper.getState() == ConnectionState.connected
						&& (AccountChecker.getSsidType(AccountChecker.normalizeSsid(accountHelper
								.getSsid())) == 0
						|| AccountChecker.getSsidType(AccountChecker.normalizeSsid(accountHelper
								.getSsid())) == 7)) {
					CTWPhoneType.forced = WifiStateAdapter.check();

					if (CTWPhoneType.cwEnabled||CTWPhoneType.checked) {
						if (CTWPhoneType.forced) {
							WifiStateAdapter.apply();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			new Thread() {

				@Override
				public void run() {
					// AccountHelper.start runs on a separate thread, so the rest of the setup does
					// not wait for it.
					accountHelper.start();
				}

			}.start();
			// The PPPoE receiver is registered only when PPPOEUtil.supported is set.
			// stopWisprService tests the same flag before unregistering.
			if (PPPOEUtil.supported) {
				pppoeReceiver = new PppoeReceiver();
				IntentFilter filterPppoe = new IntentFilter();
				filterPppoe
						.addAction("android.net.wifi.PPPOE_COMPLETED_ACTION");
				filterPppoe.addAction("android.net.wifi.PPPOE_STATE_CHANGED");
				registerReceiver(pppoeReceiver, filterPppoe);
			}
			binder.refreshNotification();
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("android.intent.action.PACKAGE_ADDED");
			filter2.addAction("android.intent.action.PACKAGE_REMOVED");
			filter2.addDataScheme("package");
			// Package add and remove broadcasts carry a "package:" data URI, so the filter needs
			// the data scheme to match them.
			registerReceiver(packageReceiver, filter2);
		}
	}

	/**
	 * Uses id 100, the same id as every other state notification, so it replaces whatever was
	 * shown.
	 */
	public void showIdleNotification() {
		Notification notification = new Notification(R.drawable.notify_gray,getString(R.string.welcome_showIcon), System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,buildContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(this, getString(R.string.app_name),getString(R.string.welcome_showIcon), pendingIntent);
		notificationManager.notify(100, notification);
	}

	/**
	 * Shows the left-time text through the hot-word notification, which runs on a worker thread.
	 */
	public void notifyTimeLeft() {
		showBaiduNotification(this,"今日热词",getString(R.string.app_name),getString(R.string.cardtimeless));
	}

	/**
	 * 通知栏点击后打开的页面
	 * 
	 * @return
	 */
	private Intent buildContentIntent() {
		Intent intent;
		// While auth is pending, a tap opens MainActivity directly. Otherwise it relaunches the
		// launcher activity with flags that bring an existing task to the front.
		if (binder.isPendingAuth()) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName("com.nordetra.android.wlandialer",
					"com.nordetra.android.wlandialer.StartActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		intent.putExtra("fromNotify", true);
		return intent;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called on later binds.
		return false;
	}

	/**
	 * Registered only when PPPoE is supported. It turns PPPoE completion and state broadcasts into
	 * binder state, notifications and PPPOE_FINISH or ACTION_PPPOE_CHANGE broadcasts.
	 */
	final class PppoeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.net.wifi.PPPOE_COMPLETED_ACTION")) {
				Logger.debug(
						"ddd",
						String.format("PPPOE getintent:[%s] ***[%s]",
								intent.getAction(),
								intent.getStringExtra("pppoe_result_status")));
				AccountChecker.logf("PPPOE getintent:[%s] ***[%s]",
						intent.getAction(),
						intent.getStringExtra("pppoe_result_status"));
				String pppoeInfo = intent.getStringExtra("pppoe_result_status");
				// An empty status is ignored, and any pending PPPoE timeout keeps running.
				if (!TextUtils.isEmpty(pppoeInfo)) {
					Intent intent2 = new Intent(PPPOE_FINISH);
					// SUCCESS and ALREADY_ONLINE are handled the same way. FAILURE only sets
					// LOGOUT and adds a status extra. An unknown value still sends the broadcast
					// and cancels the timeout.
					if (pppoeInfo.equals("SUCCESS")) {
						binder.applyState(0);
						startLoginCheck();
						binder.loginState = LoginState.LOGIN;
						binder.refreshNotification();
						binder.notifyQueue();
					} else if (pppoeInfo.equals("FAILURE")) {
						intent2.putExtra("status", "登录失败，PPPoE认证失败");
						binder.loginState = LoginState.LOGOUT;
					} else if (pppoeInfo.equals("ALREADY_ONLINE")) {
						binder.applyState(0);
						startLoginCheck();
						binder.loginState = LoginState.LOGIN;
						binder.refreshNotification();
						binder.notifyQueue();
					}
					sendBroadcast(intent2);
					// Cancelling here stops PppoeTimeoutTask from logging out after a result has
					// already arrived.
					if (pppoeTimeoutTask != null) {
						pppoeTimeoutTask.cancel();
						pppoeTimeoutTask = null;
					}
				}
			} else if (intent.getAction().equals(
					"android.net.wifi.PPPOE_STATE_CHANGED")) {
				AccountChecker.logf("PPPOE getintent:[%s] ***[%s]",
						intent.getAction(),
						intent.getStringExtra("pppoe_state"));
				Logger.debug(
						"ddd",
						String.format("PPPOE getintent:[%s] ***[%s]",
								intent.getAction(),
								intent.getStringExtra("pppoe_state")));
				String pppoeState = intent.getStringExtra("pppoe_state");
				if (!TextUtils.isEmpty(pppoeState)) {
					// Any non-empty state applies state 1 first. Only PPPOE_STATE_DISCONNECTED
					// goes on to reset the session and notify.
					binder.applyState(1);
					if (pppoeState.equals("PPPOE_STATE_DISCONNECTED")) {
						binder.loginState = LoginState.LOGOUT;
						if (wifiDialer != null
								&& wifiDialer instanceof AccountChecker) {
							((AccountChecker) wifiDialer).sessionStart = -1L;
						}
						if (pppoeTimeoutTask != null) {
							pppoeTimeoutTask.cancel();
							pppoeTimeoutTask = null;
						}
						Intent statusIntent = new Intent(ACTION_PPPOE_CHANGE);
						statusIntent.putExtra("status", "disconnect");
						sendBroadcast(statusIntent);
						binder.refreshNotification();
						// The login check is cancelled directly here, without calling logout.
						if (loginCheckTask != null) {
							loginCheckTask.cancel();
							loginCheckTask = null;
						}
					}
				}

			}

		}

	}

	private BroadcastReceiver noConnectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (!arg1.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

				binder.notifyQueue();
			}
		}
	};

	/**
	 * Working fields for the hot-word notification. The worker thread writes them while it holds
	 * the hotWords lock.
	 */
	private List<HotWord> hotWordList = new ArrayList<HotWord>();
	private HotWord currentAd;
	private String adUrl = "";;
	private String adName = "";
	private JSONObject hotWordsJson;
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getDataString();
			List<AppInfo> bgAppsList = new ArrayList<AppInfo>();
			// The recommended-app list is parsed from the MAKEBEAN cache file. A missing file or a
			// parse error leaves an empty list, and then nothing happens.
			String result = NetworkUtil.readFile((new File(getCacheDir(),
					"MAKEBEAN")));
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					bgAppsList = AppJsonParser
							.parseAppRecommend(jsonObject).appList;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bgAppsList != null && bgAppsList.size() > 0) {
				for (int i = 0; i < bgAppsList.size(); i++) {
					AppInfo appInfo = bgAppsList.get(i);
					// getDataString gives a value such as "package:com.example.app", so the
					// literal prefix is added before comparing.
					if (TextUtils.equals(msg, "package:"
							+ appInfo.packageName)) {
						// Only apps whose downloaded file is still present are reported, and only
						// installs trigger the report and the file deletion.
						if (DownloadUtil.isFileExist(WisprService.this,
								appInfo.downloadUrl)) {
							if (intent.getAction().equals(
									"android.intent.action.PACKAGE_ADDED")) {
								Logger.debug("APK", "=========================install");
								String fromWhere = "";
								// Network types 1 to 4 map to fixed source codes. Any other type
								// reports an empty string.
								switch (NetworkUtil
										.getNetworkType(WisprService.this, 0)) {
								case 1:
									fromWhere = "DN";
									break;

								case 2:
									fromWhere = "LGINCN";
									break;

								case 3:
									fromWhere = "LGOUTCN";
									break;

								case 4:
									fromWhere = "COMMONWIFI";
									break;

								default:
									break;
								}
								new DownloadReporter(WisprService.this, appInfo.id+"","2",fromWhere).execute();
								DownloadUtil.deleteFile(WisprService.this,appInfo.downloadUrl);
							} else if (intent.getAction().equals(
									"android.intent.action.PACKAGE_REMOVED")) {
								Logger.debug("APK", "=========================remove");
							}
						}
					}
				}
			}
		}
	};

	public void updateNotification(boolean isLogin) {
		String string = getString(R.string.conectChinaNet);
		boolean needReplaceDefault = false;
		String SSID  ="";
		if (accountHelper != null) {
			SSID = accountHelper.getSsid();
			// SSID type 2 shows the private-SSID text followed by the SSID. Other types replace
			// the fixed network name inside the resource text with the current SSID, when there is
			// one.
			needReplaceDefault = AccountChecker.getSsidType(SSID) != 2;
			if (!needReplaceDefault) {
				string = getString(R.string.conectprivatessid)+SSID;
			} else {
				if (!TextUtils.isEmpty(SSID)) {
					string = string.replace("ChinaNet", SSID);
				}
			}
		}
		// tickerText is read only in the else branch, where isLogin is false, so there it always
		// resolves to welcome_showIcon.
		String tickerText = isLogin ? needReplaceDefault ? getString(R.string.connOk)
				: string
				: getString(R.string.welcome_showIcon);
		// A logged-in state uses the hot-word notification. Type 2 shows the SSID text, and other
		// types show the contrue string.
		if (isLogin) {
			showBaiduNotification(WisprService.this,"今日热词",getString(R.string.app_name),
					isLogin ? (needReplaceDefault ? getString(R.string.contrue)
							: string) : getString(R.string.welcome_showIcon));
		} else {
			// Inside this branch isLogin is false, so the icon is notify_gray and the body is the
			// SSID text built above.
			Notification notification = new Notification(
					isLogin ? R.drawable.notify : R.drawable.notify_gray,
					tickerText, System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,buildContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(
					this,
					getString(R.string.app_name),
					isLogin ? (needReplaceDefault ? getString(R.string.contrue)
							: string) : string, pendingIntent);
			notificationManager.notify(100, notification);
		}

	}

	/**
	 * Reacts to Wi-Fi disable by ending any login and showing the idle notification. It reacts to
	 * enable by starting an unforced auto-login. Any state change cancels a pending PPPoE timeout.
	 */
	private WifiStateListener wifiStateListener = new WifiStateAdapter() {

		@Override
		public void onWifiDisabled() {
			if (binder.isLoggedIn()) {
				Logger.debug(
						TAG,
						"wifi onWifiDisable, will call wispr logout");
				if(MainActivity.eventReporter != null){
					MainActivity.eventReporter.report("登出",11006);
				}
				binder.logout(false);
				// sessionStart is reset on whichever dialer class is held.
				if (wifiDialer instanceof AccountChecker) {
					((AccountChecker) wifiDialer).sessionStart = -1L;
				} else {
					((BackupDialer) wifiDialer).sessionStart = -1L;
				}
				// The broadcast is sticky, so receivers registered later still get it until login
				// removes it.
				sendStickyBroadcast(new Intent(
						LOSE_SIGNAL));
			}
			showIdleNotification();
		}

		@Override
		public void onSupplicantStateChanged(SupplicantState state) {

		}

		@Override
		public void onScanResults(List<ScanResult> results) {

		}

		@Override
		public void onWifiStateChanged(boolean enbaled) {
			// Publishes the enabled flag globally through AppConfig.wifiServiceReady.
			AppConfig.wifiServiceReady = enbaled;
			if (!enbaled) {
				// Disabling Wi-Fi clears the CTCW flag directly, without the broadcast that
				// onCtcwDisconnected sends.
				binder.ctcwConnected = false;
				if (binder.isLoggedIn()) {
					Logger.debug(TAG,
							"wifi onstateChange, Variable.WIFI_SERVICE_READY is "
									+ enbaled + ", will call wispr logout");
					if(MainActivity.eventReporter!=null){
						MainActivity.eventReporter.report("登出",11005);
					}
					binder.logout(false);
					if (wifiDialer instanceof AccountChecker) {
						((AccountChecker) wifiDialer).sessionStart = -1L;
					} else {
						((BackupDialer) wifiDialer).sessionStart = -1L;
					}
					sendStickyBroadcast(new Intent(
							LOSE_SIGNAL));
				}
				showIdleNotification();
			} else {
				// Auto-login starts only when CTCW is not connected, the SSID type is not 2 and
				// the login mode is not 1.
				if(!binder.isCtcwConnected() && AccountChecker.getSsidType(accountHelper.currentSsid) != 2
						&& PrefsUtil.getLoginMode(WisprService.this) != 1) {
					Logger.debug(TAG, NetworkUtil.getCallerInfo());
					new AutoLoginThread(WisprService.this,false).start();
				}
			}
			if(pppoeTimeoutTask != null){
				pppoeTimeoutTask.cancel();
				pppoeTimeoutTask = null;
			}

		}
	};

	/**
	 * The IWisprBinder that callers use to drive logins. It holds login state, the PPPoE and CTCW
	 * flags, and a blocking queue of upload requests drained by one consumer thread.
	 */
	public final class WisprBinder extends Binder implements
			IWisprBinder {

		/**
		 * Written by the dialer callbacks, the receivers and login. AutoLoginThread reads it to
		 * avoid starting a login during LOGINING.
		 */
		LoginState loginState = LoginState.LOGOUT;
		private boolean pppoeLogin = false;
		private boolean ctcwConnected = false;
		private boolean pendingAuth = false;
		// 保证登录请求序列
		private LinkedBlockingQueue<List<BasicNameValuePair>> queue = new LinkedBlockingQueue<List<BasicNameValuePair>>();
		private boolean queueStopped = false;
		/**
		 * The thread running drainQueue, started by startRunning.
		 */
		private Thread queueThread;


		/**
		 * 自动登录
		 */
		@Override
		public void autoLogin() {
			Logger.debug(TAG, NetworkUtil.getCallerInfo());

			// Forced, so the auto-login preference is not checked.
			new AutoLoginThread(WisprService.this,true).start();
		}



		@Override
		public void checkOpenAd(String extra) {
			WisprService.this.checkOpenAd(extra);
		}

		@Override
		public void setListener(
				WifiDialer.DialerListener listener) {
			dialerListener = listener;
		}

		@Override
		public WifiDialer.DialerListener getListener() {
			return dialerListener;
		}

		/**
		 * Returns the dialer's result. A success is turned into -1 when the service is stopped or
		 * CTCW is connected. -200 leaves the state LOGINING, and -4 returns before the state is
		 * finalized or any broadcast is sent.
		 */
		@Override
		public int login(String ssid, String username, String password,
				int type, boolean isPPPOE, boolean isShowLoginActivity,
				boolean showMessage) {// 登录
			Logger.debug("LoginTrace", NetworkUtil.getCallerInfo() + " " + username);
			// loginState starts at LOGOUT for each attempt, and the dialer callbacks raise it to
			// FINDENTRY, LOGINING or LOGINFINISH.
			loginState = LoginState.LOGOUT;
			pppoeLogin = isPPPOE;
			Logger.info(TAG, "login type:" + type);
			if (wifiDialer != null) {
				wifiDialer.release();
			}
			// Type 0 builds an AccountChecker and other types build a BackupDialer. Both callbacks
			// map codes 101, 102, 103 and 106 to login states and rebroadcast every code as the
			// STATE extra.
			if (type == 0) {
				wifiDialer = new AccountChecker(
						WisprService.this,
						new WifiDialer.StateCallback() {

							@Override
							public void onStateChanged(int arg0, int arg1) {
								if (arg0 == 101) {
									loginState = LoginState.FINDENTRY;
								} else if (arg0 == 102) {
									loginState = LoginState.LOGINING;
								} else if (arg0 == 103) {
									loginState = LoginState.LOGINFINISH;
								} else if (arg0 == 106) {
									loginState = LoginState.LOGOUT;
								}
								Intent intent = new Intent("com.nordetra.android.intent.wlanstatus");
								intent.putExtra("STATE", arg0);
								sendBroadcast(intent);
							}
						});

			} else {
				wifiDialer = new BackupDialer(
						WisprService.this,
						new WifiDialer.StateCallback() {

							@Override
							public void onStateChanged(int arg0, int arg1) {
								if (arg0 == 101) {
									loginState = LoginState.FINDENTRY;
								} else if (arg0 == 102) {
									loginState = LoginState.LOGINING;
								} else if (arg0 == 103) {
									loginState = LoginState.LOGINFINISH;
								} else if (arg0 == 106) {
									loginState = LoginState.LOGOUT;
								}
								Intent intent = new Intent("com.nordetra.android.intent.wlanstatus");
								intent.putExtra("STATE", arg0);
								sendBroadcast(intent);
							}

						});

			}
			//描点上报
			if(AccountChecker.isTesterSsid(AccountHelper.getInstance(WisprService.this).currentSsid)){
				// Starts a tracking session for tester SSIDs. The user name and tracker are
				// attached only when the dialer is an AccountChecker.
				TesterSdk.getInstance().startSession();
				if(wifiDialer instanceof AccountChecker && AccountChecker.isTesterSsid(AccountHelper.getInstance(WisprService.this).currentSsid)){
					TesterSdk.getInstance().setUser(username);
					((AccountChecker)wifiDialer).setTracker(TesterSdk.getInstance().getSession());
				}
			}
			// The listener is attached before login, so it receives the events of this attempt.
			if (wifiDialer != null && dialerListener != null) {
				wifiDialer.setListener(dialerListener);
			}
			Logger.debug("LoginTrace", "ssid:" + ssid + " name:" + username);
			int result = wifiDialer.login(ssid, username, password, isPPPOE,
					isShowLoginActivity, showMessage);
			// A PPPoE login gets a 60 s timeout whatever the result. Any earlier pending timeout
			// is cancelled first, so only one can fire.
			if (isPPPOE) {
				if (pppoeTimeoutTask != null) {
					pppoeTimeoutTask.cancel();
				}
				pppoeTimeoutTask = new PppoeTimeoutTask(WisprService.this);
				if (timer != null) {
					timer.schedule(pppoeTimeoutTask,
							60000L);
				}
			}

			removeStickyBroadcast(new Intent(LOSE_SIGNAL));
			if (result == 0) {
				// A success while stopped or during CTCW is undone by a dialer logout and returns
				// -1 without a broadcast.
				if (!serviceStarted || ctcwConnected) {
					if (wifiDialer != null) {
						Logger.debug("Requesting",
								" login: [mWifiDialer.logout(isPPPOE)] ");
						wifiDialer.logout(isPPPOE);
					}
					return -1;
				}
				// apply auto disconnect time.
				scheduleAutoDisconnect();
				// update time left & state.
				Integer curLeftTime = getLeftTime();
				loginState = LoginState.LOGIN;
				// The left time, when known, is saved into wisprState through setState.
				if (null != curLeftTime) {
					setState(curLeftTime);
				}
				// query state & update notification.
				binder.refreshNotification();
				// launch queue
				binder.notifyQueue();
				// The flag is set by requestLoginRefresh and consumed by the first successful
				// login after it.
				if (pendingLoginRefresh) {
					updateNotification(true);
					pendingLoginRefresh = false;
				}
				// Starts the once-a-minute online check, which also runs the daily ad check.
				startLoginCheck();
			} else if (result == -200) {
				loginState = LoginState.LOGINING;
			} else {
				// A -4 result returns without a broadcast and keeps whatever state the callbacks
				// set after the reset to LOGOUT.
				if (result == -4) {
					return result;
				}
				loginState = LoginState.LOGOUT;
			}
			// Results other than -200 are broadcast with a "ret" extra, and only while the service
			// is started.
			if (result != -200) {
				if (serviceStarted) {// 根据请求结果通知
					Intent autoLoginFinish = new Intent(AUTOLOGIN_FINISH);
					autoLoginFinish.putExtra("ret", result);
					sendBroadcast(autoLoginFinish);
				}
			}
			return result;
		}

		@Override
		public void applyState(int arg0) {
			// Without a dialer, the state is applied through a throwaway AccountChecker that has a
			// null callback.
			if (wifiDialer != null) {
				wifiDialer.applyState(arg0);
			} else {
				new AccountChecker(
						WisprService.this, null).applyState(arg0);
			}
		}

		/**
		 * 登出
		 * 
		 * @param byPage
		 *            页面登出的时候主线程调用，广播收到的登出在子线程调用
		 */
		@Override
		public void logout(boolean byPage) {
			// Cancelling the login check first keeps its offline logout from running again during
			// this logout.
			Logger.debug("Requesting", "wispr logout");
			if (loginCheckTask != null) {
				loginCheckTask.cancel();
				loginCheckTask = null;
			}
			loginState = LoginState.LOGOUTING;
			if (wifiDialer != null) {
				// A page logout runs on the caller's thread. Other logouts use a worker thread,
				// which reads the wifiDialer field when it runs.
				if (byPage) {
					wifiDialer.logout(binder.pppoeLogin);
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							wifiDialer.logout(binder.isPppoeLogin());
						}
					}).start();
				}
			} else {
				// With no dialer, the static forceLogout is used instead.
				AccountChecker.forceLogout();
			}

			// The logged-out notification is posted here only for non-PPPoE, non-CTCW logins.
			// PPPoE refreshes it from its receiver on disconnect.
			if (!binder.pppoeLogin) {
				if(!binder.ctcwConnected){
					updateNotification(false);
				}
			}
		}

		@Override
		public int queryDialerState() {
			// The lazily created dialer only rebroadcasts state codes and does not change
			// loginState.
			if (wifiDialer == null)
				wifiDialer = new AccountChecker(
						WisprService.this,
						new WifiDialer.StateCallback() {

							@Override
							public void onStateChanged(int wisprState, int leftTime) {
								Intent intent = new Intent(
										"com.nordetra.android.intent.wlanstatus");
								intent.putExtra("STATE", wisprState);
								sendBroadcast(intent);
							}
						});
			return wifiDialer.queryState();
		}

		@Override
		public Integer getLeftTime() {
			if (wifiDialer == null)
				wifiDialer = new AccountChecker(
						WisprService.this,
						new WifiDialer.StateCallback() {
							@Override
							public void onStateChanged(int wisprState, int leftTime) {
								Intent intent = new Intent(
										"com.nordetra.android.intent.wlanstatus");
								intent.putExtra("STATE", wisprState);
								sendBroadcast(intent);
							}
						});
			// SSID types 0 and 7 call getLeftTime(true, false), and every other type calls
			// getLeftTime(false, true).
			if (AccountChecker.getSsidType(accountHelper.currentSsid) == 0
					|| AccountChecker.getSsidType(accountHelper.currentSsid) == 7)
				return wifiDialer.getLeftTime(true, false);
			return wifiDialer.getLeftTime(false, true);
		}

		/**
		 * When connected, the logged-in view is shown if the dialer reports a login, CTCW is
		 * connected, the SSID type is 2 or LASTLOGININFO holds LOGIN_STATE true. When not
		 * connected, the idle notification is shown.
		 */
		public void refreshNotification() {
			if (accountHelper!=null&&accountHelper.getState() == ConnectionState.connected) {
				SharedPreferences lastLogin = getSharedPreferences(
						"LASTLOGININFO", Context.MODE_PRIVATE);
				boolean loginState = lastLogin.getBoolean("LOGIN_STATE", false);
				if ((isLoggedIn() || ctcwConnected || AccountChecker
						.getSsidType(accountHelper.getSsid()) == 2)
						|| loginState) {
					updateNotification(true);
				} else {
					updateNotification(false);
				}
			} else {
				showIdleNotification();
			}

		}

		@Override
		public void requestLoginRefresh() {
			pendingLoginRefresh = true;
		}

		public void syncDialer() {
			if (null == wifiDialer) {
				wifiDialer = new AccountChecker(
						WisprService.this,
						new WifiDialer.StateCallback() {

							@Override
							public void onStateChanged(int wisprState, int leftTime) {
								Intent intent = new Intent(
										"com.nordetra.android.intent.wlanstatus");
								intent.putExtra("STATE", wisprState);
								sendBroadcast(intent);
							}
						});
			}
			wifiDialer.sync();
		}

		@Override
		public boolean isLoggedIn() {
			// With no dialer this reports false.
			return wifiDialer == null ? false : wifiDialer.isLoggedIn();
		}

		@Override
		public int getState() {
			return wisprState;
		}

		@Override
		public void setState(int state) {
			wisprState = state;
		}

		@Override
		public void stopRunning() {
			// isRun false is saved before the service stops. The queue consumer thread keeps
			// running.
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(WisprService.this).edit();
			editor.putBoolean("isRun", false);
			editor.commit();
			stopWisprService();
			loginState = LoginState.LOGOUT;
		}

		@Override
		public void startRunning() {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(WisprService.this).edit();
			editor.putBoolean("isRun", true);
			editor.commit();
			startWisprService();
			// The queue consumer is started on its own thread unless one is already running.
			if (queueThread == null || !queueThread.isAlive()) {
				// drainQueue blocks in take while the queue is empty, so this one thread serves
				// later starts too.
				queueThread = new Thread(new Runnable() {

					@Override
					public void run() {
						drainQueue();
					}
				});
				queueThread.start();
			}
		}

		@Override
		public void scheduleAutoDisconnect() {
			// apply auto disconnect time.
			if (accountHelper != null && isLoggedIn()
					&& (AccountChecker.getSsidType(accountHelper.currentSsid) == 0 || AccountChecker
							.getSsidType(accountHelper.currentSsid) == 7)) {
				// The saved index picks a minute count from the auto_disconnect_value resource
				// array, and 0 disables the task. For example, 30 gives 30 × 60000 = 1,800,000 ms.
				// The int product overflows above 35791 minutes.
				int delayIndex = PrefsUtil
						.getAutoDisconnectIndex(getApplication());
				int[] value = getResources().getIntArray(
						R.array.auto_disconnect_value);
				int delayMin = value[delayIndex];
				if (autoDisconnectTask != null) {
					autoDisconnectTask.cancel();
					autoDisconnectTask = null;
				}
				if (delayMin != 0) {
					autoDisconnectTask = new TimerTask() {

						@Override
						public void run() {
							Logger.debug("wisprService",
									" logout: [startAutoDisconnect] , will call wispr logout");
							if(MainActivity.eventReporter!=null){
								MainActivity.eventReporter.report("登出",11016);
							}
							logout(false);
						}
					};
					timer.schedule(autoDisconnectTask, delayMin * 60000);
				}
			}
		}

		@Override
		public boolean isServiceStarted() {
			return serviceStarted;
		}

		@Override
		public LoginState getLoginState() {
			return loginState;
		}

		@Override
		public void setLoginState(LoginState state) {
			this.loginState = state;
		}

		@Override
		public boolean isPppoeLogin() {
			return pppoeLogin;
		}

		@Override
		public boolean isCtcwConnected() {
			return ctcwConnected;
		}

		@Override
		public boolean isPendingAuth() {
			return pendingAuth;
		}

		@Override
		public void setPendingAuth(boolean pendingAuth) {
			// Refreshing the notification makes its tap target follow the new pending-auth value.
			this.pendingAuth = pendingAuth;
			refreshNotification();
		}



		/**
		 * Wakes a drainQueue that is waiting after a failed upload. It is called on enqueue, on a
		 * successful login and on PPPoE success.
		 */
		public void notifyQueue() {
			synchronized (queue) {
				queue.notifyAll();
			}
		}

		@Override
		public void enqueue(List<BasicNameValuePair> req) {
			// The queue is unbounded, so offer always adds the request.
			queue.offer(req);
			notifyQueue();
		}

		// 处理队列
		public void drainQueue() {
			// take blocks until a request is available. A null entry or a successful upload moves
			// to the next request. A failed one is marked for retry, put back at the tail, and the
			// loop then waits for notifyQueue.
			List<BasicNameValuePair> params = null;
			while (!queueStopped) {
				try {
					params = queue.take();
				} catch (Exception e) {
					Log.e("DS", "TAKE ERROR", e);
				}
				if (params == null
						|| DataUploader.getInstance().upload(
								params)) {
					continue;
				}
				// The retry goes to the tail, so requests queued earlier are tried before it.
				params = DataUploader.markRetry(params);
				queue.offer(params);
				Log.v("DS", "[" + queue.size() + "] returned to queque "
						+ params + "\n" + queue.toString());
				synchronized (queue) {
					try {
						// wait() with no argument has no timeout and returns only after notifyAll
						// from notifyQueue, or on an interrupt.
						queue.wait(); // 等待超时或unlock
					} catch (Exception e) {
						Log.e("DS", "WAIT ERROR", e);
					}
				}
			}
		}

	}


	/**
	 * Builds the logged-in notification on a new thread while holding the hotWords lock, network
	 * fetch included. Hot words are refetched when the cache holds one entry or fewer. A failed
	 * fetch or an empty result posts a plain notification 100 and returns. Otherwise the first hot
	 * word is shown.
	 */
	private void showBaiduNotification(final Context context,final String title,final String pageName,final String pageInfo){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context );
		        RemoteViews views = new RemoteViews(getPackageName(),R.layout.notification_baidu);
		        builder.setSmallIcon(R.drawable.notify);//设置状态栏通知图标
		        builder.setContentInfo(pageInfo);//设置内容信息
		        builder.setContentText(pageName);//设置内容文本框文字
				synchronized (hotWords) {
		        hotWordList = hotWords;
				// A size of at most 1 also covers null and empty. With one cached word, the
				// fetched words are appended, so the first entry shown stays the old one.
				if(hotWordList == null||hotWordList.isEmpty()||hotWordList.size()<=1){
					hotWordsJson = ApiClient.getInstance().fetchHotWords(context);
					if(hotWordsJson == null){
						
						Notification notification = new Notification(R.drawable.notify_gray,
								"", System.currentTimeMillis());
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,buildContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
						notification.flags |= Notification.FLAG_ONGOING_EVENT;
						notification.setLatestEventInfo(
								context,
								getString(R.string.app_name),
								 getString(R.string.conectprivatessid)
										, pendingIntent);
						notificationManager.notify(100, notification);
						return;
					}
					// The fetched JSON is written to the HOTWORDS cache file, FILE_NULL is
					// broadcast, and the file is read back and parsed.
					NetworkUtil.writeFile(new File(context.getCacheDir(), "HOTWORDS"), hotWordsJson.toString());
					Intent hotWordsIntent = new Intent(FILE_NULL);
					sendBroadcast(hotWordsIntent);
					String result = NetworkUtil.readFile((new File(context.getCacheDir(), "HOTWORDS")));
					JSONObject hotWordJsons = null;
					try {
						hotWordJsons = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(hotWordList == null){
						hotWordList = new ArrayList<HotWord>();
					}
					
					List<HotWord> hotWordListTemp = HotWord.parseList(hotWordJsons);
					
					if(hotWordListTemp !=null){
						hotWords.addAll(hotWordListTemp);
					}
					
					hotWordList = hotWords;
					if(hotWordList ==null||hotWordList.size()==0||hotWordList.isEmpty()){
						Notification notification = new Notification(R.drawable.notify_gray,
								"", System.currentTimeMillis());
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,buildContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
						notification.flags |= Notification.FLAG_ONGOING_EVENT;
						notification.setLatestEventInfo(
								context,
								getString(R.string.app_name),
								 getString(R.string.conectprivatessid)
										, pendingIntent);
						notificationManager.notify(100, notification);
						return;
					}
					
					int size = hotWordList.size();
					
					// Only the first hot word is used for the text and the click URL.
					currentAd = hotWordList.get(0);
					adName = hotWordList.get(0).word;
					adUrl = currentAd.url;
				}else{
					currentAd = hotWordList.get(0);
					adName = hotWordList.get(0).word;
					adUrl = currentAd.url;
				}
				views.setImageViewResource(R.id.img,R.drawable.notify);
		        views.setTextViewText(R.id.infoName, currentAd.word);
		        views.setTextViewText(R.id.titleName, title);
		        views.setTextViewText(R.id.mainPage, pageName);
		        views.setTextViewText(R.id.pageInfo, pageInfo);
		        final Intent resultIntent = new Intent(context, BaiduSearchActivity.class);
		        /**
		         * 根据不同的广告设置intent中的信息,到达指定页面
		         */
		        resultIntent.setData(Uri.parse(adUrl));
		        resultIntent.putExtra("fromNotifyBaidu", true);
		        resultIntent.putExtra("clickDown", currentAd.clickDown);
		        // hotWordList refers to the static ArrayList, which is Serializable, so this cast
		        // holds.
		        resultIntent.putExtra("listobj", (Serializable) hotWordList);
		        
		        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        // Two click areas are set: rl opens the search activity with the hot word, and
		        // rlWifi opens the app through buildContentIntent.
		        views.setOnClickPendingIntent(R.id.rl, resultPendingIntent);
		        PendingIntent resultPendingIntentFirst = PendingIntent.getActivity(context, 0,buildContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		        views.setOnClickPendingIntent(R.id.rlWifi, resultPendingIntentFirst);
		        builder.setContent(views);
		        notification = builder.build();
		        notification.contentView = views;
		        notification.contentIntent = resultPendingIntent;
		        // The later assignment wins, so contentIntent ends as the app-opening intent.
		        notification.contentIntent = resultPendingIntentFirst;
		        notification.flags |=Notification.FLAG_ONGOING_EVENT;
		        // Id 100 replaces the idle or logged-out notification.
		        notificationManager.notify(100, notification);
				}
			}
		}).start();
	}
}
