/*
 * Runs a sticky, bindable Android service that owns one WifiAPI. It exposes login, logout and
 * status queries through an in-process Binder, and it rebroadcasts the API's listener callbacks as
 * Intents. onCreate loads notification texts, creates and initializes the API, tries to enter the
 * foreground through reflection, and posts a status notification. A successful login and any
 * logout then update that notification. onLoadData fills only texts that are still null, so texts
 * set before onCreate are kept.
 */
package com.nordetra.wifi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.nordetra.wifi.WifiAPI;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

public class WifiService extends Service {
	public static final String CONNECTIONLOST_ACTION = "com.nordetra.android.ctwifi.CONNECTIONLOST";
	public static final String LOGIN_STATUS_ACTION = "com.nordetra.android.ctwifi.LOGIN_STATUS";
	public static final String LOGIN_RESULT_ACTION = "com.nordetra.android.ctwifi.LOGIN_RESULT";
	/**
	 * CODE travels with the status, result, licence and logout broadcasts, while the two step
	 * extras go only with LOGIN_STATUS_ACTION.
	 */
	public static final String EXTRA_CODE = "CODE";
	public static final String EXTRA_STEP_CURRENT = "STEP_CUR";
	public static final String EXTRA_STEP_TOTAL = "STEP_TOT";
	public static final String LICENCE_STATUS_ACTION = "com.nordetra.android.ctwifi.LICENCE_STATUS";
	public static final String LOGOUT_STATUS_ACTION = "com.nordetra.android.ctwifi.LOGOUT_STATUS";

	/**
	 * Every status update reuses this ID, keeping it apart from ID 0, which the foreground
	 * fallback uses.
	 */
	protected static int NOTIFY_ID = 315433;
	/**
	 * The activity opened when the notification is tapped. While it is null, the PendingIntent
	 * wraps an Intent with no target.
	 */
	protected static Class INT_ACT = null;
	protected static int ICON_NOTIFY_GRAY = android.R.drawable.stat_sys_warning;
	/**
	 * showNotification compares this value against stat_sys_warning to decide whether the
	 * notification can be cleared.
	 */
	protected static int ICON_NOTIFY = android.R.drawable.stat_sys_warning;
	protected static String STR_APPNAME = null;
	protected static String MSG_WELCOME = null;
	protected static String MSG_CONNECTED = null;
	protected static String MSG_DISCONNECTED = null;
	protected static String MSG_CONNECTIONLOST = null;

	private NotificationManager _nm;
	private ServiceBinder sbind = new ServiceBinder();

	public interface IService {
		public int login(String username, String password, int loginTimeOut);

		public void logout(int logoutTimeOut);

		public int getLoginTime();

		public int getTimeLeft(); // left time

		public boolean isLogined();

		public String getStatusMsg(int code);

		public WifiAPI getApi();

		public void init(Context context, WifiAPI.IDialerListener listener);

		public void release();

	}

	/**
	 * Every method here works on the outer api field, which onCreate assigns before the platform
	 * calls onBind.
	 */
	private class ServiceBinder extends Binder implements IService {

		/**
		 * Only a return code of 0 switches the notification to connected; any other code is handed
		 * back unchanged.
		 */
		public int login(String username, String password, int loginTimeout) {
			int ret_code = api.login(username, password, loginTimeout);
			if (ret_code == 0)
				DoOnConnected();
			return ret_code;
		}

		/**
		 * The notification switches to the disconnected state after api.logout returns, whatever
		 * that call did.
		 */
		public void logout(int logoutTimeout) {
			if (api != null) {
				api.logout(logoutTimeout);
				DoOnDisconnected();
			}
		}

		/**
		 * -1 means there is no API to ask; getTimeLeft below uses the same convention.
		 */
		public int getLoginTime() {
			return api == null ? -1 : api.getLoginTime();
		}

		public int getTimeLeft() {
			return api == null ? -1 : api.getTimeLeft();
		}

		public boolean isLogined() {
			return api == null ? false : api.isLogined();
		}

		public String getStatusMsg(int code) {
			return api == null ? null : api.getStatusMsg(code);
		}

		public WifiAPI getApi() {
			return api;
		}

		/**
		 * Passes the caller's context and listener to api.init; onCreate has already called init
		 * once with the broadcasting listener.
		 */
		public void init(Context context, WifiAPI.IDialerListener listener) {
			if (api != null)
				api.init(context, listener);
		}

		public void release() {
			if (api != null)
				api.release();
		}
	}

	private WifiAPI api;

	@Override
	public IBinder onBind(Intent arg0) {
		return sbind;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, in which case
		// onStartCommand may receive a null intent.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		// Texts must be loaded first, because showNotification at the end of onCreate uses them.
		onLoadData();
		api = new WifiAPI();
		// Each callback turns into a broadcast carrying the codes it received, except
		// onAutoGetTimeCard, which returns null, and onSafeLogout, which does nothing.
		api.init(this, new WifiAPI.IDialerListener() {

			public void onLoginStatusMessage(int code, int curStep, int totalStep) {

				Intent intent = new Intent(LOGIN_STATUS_ACTION);
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STEP_CURRENT, curStep);
				intent.putExtra(EXTRA_STEP_TOTAL, totalStep);
				sendBroadcast(intent);
			}

			public void onLoginResult(int code) {
				Intent intent = new Intent(LOGIN_RESULT_ACTION);
				intent.putExtra(EXTRA_CODE, code);
				sendBroadcast(intent);
			}

			public void onConnectionLost() {
				Intent intent = new Intent(CONNECTIONLOST_ACTION);
				sendBroadcast(intent);
			}

			public WifiAPI.CardInfo onAutoGetTimeCard(boolean isAutoGetTimeCard) {
				return null;
			}

			public void onLicenceStateMessage(int code) {
				Intent intent = new Intent(LICENCE_STATUS_ACTION);
				intent.putExtra(EXTRA_CODE, code);
				sendBroadcast(intent);
			}

			public void onSafeLogout() {
			}

			public void onLogoutStatusMessage(int statecode) {
				Intent intent = new Intent(LOGOUT_STATUS_ACTION);
				intent.putExtra(EXTRA_CODE, statecode);
				sendBroadcast(intent);
			}

		});

		_nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// startForeground is looked up and called reflectively. If the lookup or the call fails,
		// an empty notification is posted under ID 0 instead.
		try {
			Method mStartForeground = getClass().getMethod("startForeground",
					new Class[] { int.class, Notification.class });
			mStartForeground.invoke(this, new Object[] { 0, new Notification() });
		} catch (Exception e) {
			_nm.notify(0, new Notification());
		}

		// The first notification shows the welcome ticker with the disconnected text.
		showNotification(false);
	}

	@Override
	public void onDestroy() {
		_nm.cancel(NOTIFY_ID);

		// If api.release throws, stopForeground is skipped and the catch cancels ID 0 instead.
		try {
			if (api != null)
				api.release();
			Method mStopForeground = getClass().getMethod("stopForeground",
					new Class[] { boolean.class });
			mStopForeground.invoke(this, new Object[] { true });
		} catch (Exception e) {
			_nm.cancel(0);
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	protected void onLoadData() {
		// The bundle is looked up by base name for the device locale. getString throws
		// MissingResourceException if a key is absent, and nothing here catches it.
		ResourceBundle rb = ResourceBundle.getBundle("com.nordetra.api.ctwifi.res.ctwifi_service",
				this.getResources().getConfiguration().locale);
		if (MSG_WELCOME == null)
			MSG_WELCOME = rb.getString("notify_welcome");

		if (MSG_CONNECTED == null)
			MSG_CONNECTED = rb.getString("notify_connected");

		if (MSG_DISCONNECTED == null)
			MSG_DISCONNECTED = rb.getString("notify_disconnected");

		if (MSG_CONNECTIONLOST == null)
			MSG_CONNECTIONLOST = rb.getString("notify_connectionlost");

		if (STR_APPNAME == null)
			STR_APPNAME = rb.getString("app_name");
	}

	private void DoOnConnected() {
		showNotification(true);
	}

	private void DoOnDisconnected() {
		showNotification(false);
	}

	/**
	 * The ticker shows MSG_CONNECTED or MSG_WELCOME, while the content text shows MSG_CONNECTED or
	 * MSG_DISCONNECTED. The gray icon is used whenever bConnected is false.
	 */
	private void showNotification(boolean bConnected) {
		Intent it = new Intent();
		if (INT_ACT != null)
			it.setClass(this, INT_ACT);

		// a custom icon makes the notification non-clearable, the default one auto-cancels
		boolean ICON_SET = false;
		if (ICON_NOTIFY != android.R.drawable.stat_sys_warning)
			ICON_SET = true;
		Notification notification = new Notification(bConnected ? ICON_NOTIFY : ICON_NOTIFY_GRAY,
				bConnected ? MSG_CONNECTED : MSG_WELCOME, System.currentTimeMillis());

		// The flag is OR-ed in so that bits already set on the notification are kept.
		notification.flags |= (ICON_SET ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL);

		// With request code 0 and FLAG_UPDATE_CURRENT, reposting updates the extras of the
		// existing PendingIntent instead of creating another one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, STR_APPNAME,
				bConnected ? MSG_CONNECTED : MSG_DISCONNECTED, contentIntent);
		// Reposting under the same NOTIFY_ID updates the one notification in place instead of
		// adding another.
		_nm.notify(NOTIFY_ID, notification);

	}
}
