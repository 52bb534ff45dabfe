/*
 * Runs an Android service that owns a single CtWifiApi, hands it to bound clients through a binder
 * implementing IService, and turns each dialer callback into a broadcast intent. onCreate loads
 * the localized texts before it builds the api and the foreground notification, because every
 * notification reads those static strings. A successful login switches the status notification to
 * its connected form, and a logout switches it back. onDestroy removes the notification, releases
 * the api and leaves the foreground state.
 */
package com.nordetra.api.ctwifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

public class CtWifiService extends Service {
	public static final String LOGIN_STATUS_ACTION = "com.nordetra.android.ctwifi.LOGIN_STATUS";
	public static final String LOGIN_RESULT_ACTION = "com.nordetra.android.ctwifi.LOGIN_RESULT";
	public static final String CONNECTIONLOST_ACTION = "com.nordetra.android.ctwifi.CONNECTIONLOST";
	public static final String LICENCE_STATUS_ACTION = "com.nordetra.android.ctwifi.LICENCE_STATUS";
	public static final String LOGOUT_STATUS_ACTION = "com.nordetra.android.ctwifi.LOGOUT_STATUS";
	public static final String EXTRA_CODE = "CODE";
	public static final String EXTRA_STEP_TOTAL = "STEP_TOT";
	public static final String EXTRA_STEP_CURRENT = "STEP_CUR";
	/**
	 * Protected statics shared by all instances; onLoadData fills only the message and name fields
	 * that are still null, so values assigned before onCreate are kept.
	 */
	protected static int NOTIFY_ID = 315433;
	protected static Class INT_ACT = null;
	protected static int ICON_NOTIFY_GRAY = android.R.drawable.stat_sys_warning;
	protected static int ICON_NOTIFY = android.R.drawable.stat_sys_warning;
	protected static String STR_APPNAME = null;
	// 提示消息
	protected static String MSG_WELCOME = null;
	protected static String MSG_CONNECTED = null;
	protected static String MSG_DISCONNECTED = null;
	protected static String MSG_CONNECTIONLOST = null;

	/**
	 * Delegates every call to the outer api field; the query methods return -1, false or null
	 * while api is null.
	 */
	private class ServiceBinder extends Binder implements IService {
		@Override
		public int login(String name, String password, int timeout) {
			// Only LOGIN_SUCCESS (0) switches the notification to the connected icon and text; any
			// other code is returned without touching it.
			int loginRet = api.login(name, password, timeout);
			if (loginRet == IWifiDialer.LOGIN_SUCCESS)
				DoOnConnected();
			return loginRet;
		}

		@Override
		public void logout(int timeout) {
			if (api != null) {
				api.logout(timeout);
				// Runs after api.logout returns, whatever the logout outcome, because logout
				// reports no result here.
				DoOnDisconnected();
			}
		}

		@Override
		public int getLoginTime() {
			return api == null ? -1 : api.getLoginTime();
		}

		@Override
		public int getTimeLeft() {
			return api == null ? -1 : api.getTimeLeft();
		}

		@Override
		public boolean isLogined() {
			return api == null ? false : api.isLogined();
		}

		@Override
		public String getStatusMsg(int code) {
			return api == null ? null : api.getStatusMsg(code);
		}

		@Override
		public CtWifiApi getApi() {
			return api;
		}

		@Override
		public void init(Context c, CtWifiApi.IDialerListener listener) {
			if (api != null)
				api.init(c, listener);
		}

		@Override
		public void release() {
			if (api != null)
				api.release();
		}

	}

	public interface IService {
		CtWifiApi getApi();

		int login(String name, String password, int timeout);

		void logout(int timeout);

		int getLoginTime();

		int getTimeLeft();

		boolean isLogined();

		String getStatusMsg(int code);

		void init(Context c, CtWifiApi.IDialerListener listener);

		void release();
	}

	private CtWifiApi api;

	/**
	 * The same binder object is returned to every client that binds.
	 */
	private ServiceBinder sbind = new ServiceBinder();
	private NotificationManager _nm;

	@Override
	public IBinder onBind(Intent arg0) {
		return sbind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		// START_STICKY asks the system to recreate the service if it is killed; the start intent
		// itself is ignored.
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		// Must come first, since the notifications posted below read MSG_WELCOME and the other
		// texts, which stay null until loaded.
		onLoadData();
		this.api = new CtWifiApi();
		// Each callback becomes a broadcast with one of the action constants; receivers read
		// EXTRA_CODE, and login progress also carries EXTRA_STEP_CURRENT and EXTRA_STEP_TOTAL (for
		// example 2 of 5).
		this.api.init(this, new CtWifiApi.IDialerListener() {

			@Override
			public void onLoginStatusMessage(int code, int curStep, int totalStep) {
				Intent intent = new Intent(LOGIN_STATUS_ACTION);
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STEP_CURRENT, curStep);
				intent.putExtra(EXTRA_STEP_TOTAL, totalStep);
				sendBroadcast(intent);
			}

			@Override
			public void onLoginResult(int code) {
				Intent intent = new Intent(LOGIN_RESULT_ACTION);
				intent.putExtra(EXTRA_CODE, code);
				sendBroadcast(intent);
			}

			@Override
			public void onConnectionLost() {
				Intent intent = new Intent(CONNECTIONLOST_ACTION);
				sendBroadcast(intent);
			}

			@Override
			public void onLicenceStateMessage(int code) {
				Intent intent = new Intent(LICENCE_STATUS_ACTION);
				intent.putExtra(EXTRA_CODE, code);
				sendBroadcast(intent);
			}

			@Override
			public void onLogoutStatusMessage(int statecode) {
				Intent intent = new Intent(LOGOUT_STATUS_ACTION);
				intent.putExtra(EXTRA_CODE, statecode);
				sendBroadcast(intent);
			}

		});
		
		_nm = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		
		// 显示通知
		try{
			// startForeground is looked up by reflection. If that fails, a plain notification with
			// NOTIFY_ID is posted instead.
			Method mStartForeground = getClass().getMethod("startForeground", new Class[]{int.class, Notification.class});
			mStartForeground.invoke(this, NOTIFY_ID, new Notification(ICON_NOTIFY_GRAY, MSG_WELCOME, System.currentTimeMillis()));
		}catch(Exception e){
			_nm.notify(NOTIFY_ID, new Notification(ICON_NOTIFY_GRAY, MSG_WELCOME, System.currentTimeMillis()));
		}
		
		// Reposts under the same NOTIFY_ID, replacing the welcome notification with one that shows
		// MSG_DISCONNECTED and carries the click intent.
		showNotification(false);
        
	}

	@Override
	public void onDestroy() {
		_nm.cancel(NOTIFY_ID);
		
		try {
			if (api != null)
				api.release();
			// stopForeground(true) also removes the notification that was attached by
			// startForeground.
			Method mStopForeground = getClass().getMethod("stopForeground", new Class[]{boolean.class});
			mStopForeground.invoke(this, true);
		} catch (Exception e) {
			_nm.cancel(0);
		}
	}
	
	protected void onLoadData() {
		// Uses the device locale to pick the bundle; getString throws MissingResourceException if
		// a key is absent.
		ResourceBundle r = ResourceBundle.getBundle(
				"com.nordetra.api.ctwifi.res.ctwifi_service",
				this.getResources().getConfiguration().locale);

		if (MSG_WELCOME == null)
			MSG_WELCOME = r.getString("notify_welcome");
		if (MSG_CONNECTED == null)
			MSG_CONNECTED = r.getString("notify_connected");
		if (MSG_DISCONNECTED == null)
			MSG_DISCONNECTED = r.getString("notify_disconnected");
		if (MSG_CONNECTIONLOST == null)
			MSG_CONNECTIONLOST = r.getString("notify_connectionlost");
		if (STR_APPNAME == null)
			STR_APPNAME = r.getString("app_name");
	}

	private void DoOnConnected() {
		showNotification(true);
	}

	private void DoOnDisconnected() {
		showNotification(false);
	}

	private void showNotification(boolean connected) {
        // get intent for notification click
        Intent it = new Intent();
        // Without INT_ACT the click intent has no target class.
        if(INT_ACT != null){
        	it.setClass(this, INT_ACT);
        }
        // ICON_SET is true only when ICON_NOTIFY was changed from its default. With the default,
        // the notification gets FLAG_AUTO_CANCEL and a tap dismisses it; with a custom icon it
        // gets FLAG_NO_CLEAR and survives clear-all. In the disconnected case the ticker is
        // MSG_WELCOME while the detail text is MSG_DISCONNECTED.
        boolean ICON_SET = ICON_NOTIFY != android.R.drawable.stat_sys_warning;
        // notification
        Notification notification = new Notification( 
        		connected ? ICON_NOTIFY : ICON_NOTIFY_GRAY, 
        		connected ? MSG_CONNECTED : MSG_WELCOME, 
        				System.currentTimeMillis());
        notification.flags |= ICON_SET ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(
        		this, 0, 
        		it, 
        		PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, STR_APPNAME, 
        		connected ? MSG_CONNECTED : MSG_DISCONNECTED, 
        		contentIntent);

        // notify
        _nm.notify(NOTIFY_ID, notification);
	}
}
