/*
 * Runs the background hotspot login session. start() registers broadcast receivers, makes the
 * service foreground, and applies network settings when already connected to an SSID of auth type
 * 0. It then attaches a listener to the shared ConnectionManager and launches a CheckThread;
 * stop() undoes these steps. The static helpers take the service as an argument and read or change
 * its fields: the binder's authenticated flag and status, the running flag, and tasks on one
 * shared Timer. The running flag makes start() and stop() each act once per session, and status
 * changes reach bound clients through binder.notifyStatusChanged() and broadcasts.
 */
package com.nordetra.android.wlandialer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvilio.wifi.roaming.API;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class WisprService extends Service {
	/**
	 * Returned from every onBind call; its authenticated flag and status are what the CTCW success
	 * and failure handlers flip.
	 */
	WisprBinder binder = new WisprBinder(this);
	int networkType = -1;
	/**
	 * Shared by the heartbeat and reconnect tasks. stop() cancels and nulls it, so every
	 * scheduling site checks for null first.
	 */
	Timer timer = new Timer();
	private NetworkSettings networkSettings = null;
	private NotificationManager notificationManager;
	TimerTask checkTask, heartbeatTask, statusTask, reconnectTask;
	AuthTask authTask;
	/**
	 * Set in start() and cleared in stop(); notifyAutoLoginResult drops its broadcast while it is
	 * false.
	 */
	boolean running = false;
	ConnectionManager connectionManager;
	String userName = null;
	String password = null;
	private BroadcastReceiver airplaneReceiver = new AirplaneReceiver(this);
	private BroadcastReceiver closeReceiver = new CloseReceiver(this);
	private PppoeReceiver pppoeReceiver;
	private WifiCtcwReceiver ctcwReceiver;
	private ConnectionListener connectionListener = new ConnectionListenerImpl(
			this);

	static void refreshSettingsAndCloseMain(WisprService service) {
		// Re-reads the enabled flag from a fresh NetworkSettings before sending the close action,
		// which start() registered closeReceiver for.
		MainActivity.settingsEnabled = new NetworkSettings(service).isEnabled();
		service.sendBroadcast(new Intent("com.nordetra.android.wlandialer.WisprService.closeMainActivity"));
	}

	static void notifyAutoLoginResult(WisprService service, int ret) {
		if (service.running) {
			Intent intent = new Intent("com.nordetra.android.wlandialer.WisprService.autologinfinish");
			intent.putExtra("ret", ret);
			service.sendBroadcast(intent);
		}
	}

	static void startBackgroundThread(WisprService service) {
		new BackgroundThread(service).start();
	}

	static void cancelReconnectTask(WisprService service) {
		if (service.reconnectTask != null) {
			service.reconnectTask.cancel();
			service.reconnectTask = null;
		}
	}

	static void refreshStatus(WisprService service) {
		service.binder.notifyStatusChanged();
	}

	static void updateStatus(WisprService service) {
		service.binder.notifyStatusChanged();
	}

	// 一分钟后重新执行一次
	static void scheduleReconnect(WisprService service) {
		// Cancelling the previous task first keeps at most one reconnect pending. If the timer is
		// null because the service stopped, the new task is stored but never scheduled.
		if (service.reconnectTask != null) {
			service.reconnectTask.cancel();
		}
		service.reconnectTask = new ReconnectTask(service);
		if (service.timer != null) {
			service.timer.schedule(service.reconnectTask, 60000L);
		}
	}

	static void onCtcwAuthFailed(WisprService service) {
		// Acts only on a change from authenticated to not, so repeated failure events send one
		// broadcast; status 1 marks failure here, and status 0 marks success below.
		if (service.binder.authenticated) {
			service.binder.setStatus(1);
			if (service.authTask != null && service.authTask instanceof AuthTypeUtils) {
				((AuthTypeUtils) service.authTask).startTime = -1L;
			}
			service.binder.authenticated = false;
			service.sendBroadcast(new Intent("com.nordetra.android.wlandialer.WisprService.autologinfinish"));
			service.binder.notifyStatusChanged();
		}
	}

	static void onCtcwAuthSuccess(WisprService service) {
		// A success first stops any running auth attempt, then, like the failure path, broadcasts
		// only when the flag actually changes.
		if (service.authTask != null && service.authTask.isRunning()) {
			service.authTask.setRunning(false);
		}
		if (!service.binder.authenticated) {
			Logger.debug("WisprService", "CTCWAuthSuccess update status");
			service.binder.setStatus(0);
			service.binder.authenticated = true;
			service.sendBroadcast(new Intent("com.nordetra.android.wlandialer.WisprService.autologinfinish"));
			service.binder.notifyStatusChanged();
		}
	}

	static void clearReconnectTask(WisprService service) {
		// Drops the reference without cancelling, unlike cancelReconnectTask.
		service.reconnectTask = null;
	}

	/**
	 * With a client bound, the notification opens MainActivity; otherwise it launches
	 * StartActivity as a launcher entry in a new or reset task.
	 */
	private Intent launchIntent() {
		Intent intent;
		if (binder.isClientBound()) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName("com.nordetra.android.wlandialer", "com.nordetra.android.wlandialer.StartActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  | Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public final void showIdleNotification() {
		String auth = getString(R.string.welcome_showIcon);
		Notification notification = new Notification(R.drawable.notify_gray, auth, System
				.currentTimeMillis());

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and notification id
		// 315433 is shared with showNotification, so each call replaces the last.
		PendingIntent intent = PendingIntent.getActivity(this, 0, launchIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.welcome_showIcon), intent);
		notificationManager.notify(315433, notification);
	}

	public final void showNotification(boolean connected) {
		String safety = getString(R.string.conectChinaNet);
		boolean isChinaNet = false;
		if (connectionManager != null) {
			String ssid = connectionManager.getSsid();
			// Auth type 2 counts as a private SSID, e.g. "Cafe" gives the conectprivatessid text
			// followed by "Cafe". Any other type keeps the connect text with the fixed network
			// name swapped for a non-empty SSID.
			int authType = AuthTypeUtils.getAuthType(ssid);
			isChinaNet = authType != 2;
			if (isChinaNet){
				if(!TextUtils.isEmpty(ssid))
				safety = safety.replace("ChinaNet", ssid);
			}else {
				safety = getString(R.string.conectprivatessid) + ssid;
			}
		}
		String auth;
		// Ticker text: welcome when disconnected, connOk when connected to a non-private SSID, the
		// private SSID text otherwise.
		if (!connected) {
			// 获取通知栏的提示语和图标
			auth = getString(R.string.welcome_showIcon);
		} else if (isChinaNet) {
			auth = getString(R.string.connOk);
		} else {
			auth = safety;
		}
		Notification notification = new Notification(
				connected ? R.drawable.notify : R.drawable.notify_gray, auth,
				System.currentTimeMillis());

		PendingIntent intent = PendingIntent.getActivity(WisprService.this, 0, launchIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// The detail line shows contrue only when connected to a non-private SSID; every other
		// case shows the safety text built above.
		notification.setLatestEventInfo(this, getString(R.string.app_name),
				connected && isChinaNet ? getString(R.string.contrue)
						: safety, intent);

		notificationManager.notify(315433, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called for later binds.
		return false;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
	}

	public final void stop() {
		// No-op unless start() ran, so receivers are never unregistered twice.
		if (running == false)
			return;
		Logger.debug("service_exit", "hc_service_exit");
		try {
			// Release errors are printed and ignored so the rest of the teardown still runs.
			if (MainActivity.roamingApi != null) {
				MainActivity.roamingApi.release();
				MainActivity.roamingApi = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Receivers are unregistered under the same flags that registered them in start(), since
		// unregistering an unknown receiver throws.
		if (MainActivity.ctcwSupported) {
			unregisterReceiver(ctcwReceiver);
		}
		unregisterReceiver(airplaneReceiver);
		MainActivity.serviceRunning = false;
		running = false;
		notificationManager.cancel(315433);
		connectionManager.removeListener(connectionListener);

		// Cancelling the Timer discards every scheduled task; a cancelled Timer cannot schedule
		// again, so start() builds a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		checkTask = heartbeatTask = null;
		if(authTask!=null)
		authTask.stop();
		userName = password = null;

		// Any exception here, including one from restore(), skips stopForeground and instead
		// cancels id 0, the fallback notification id used by start().
		try {
			if (MainActivity.settingsEnabled)
				networkSettings.restore();
			Method method = getClass().getMethod("stopForeground",
					new Class[] { boolean.class });
			method.invoke(WisprService.this, true);
		} catch (Exception e) {
			notificationManager.cancel(0);
		}
		if (MainActivity.pppoeSupported)
			unregisterReceiver(pppoeReceiver);

		connectionManager.release();
		authTask = null;
		unregisterReceiver(closeReceiver);
	}

	public final void startHeartbeat() {
		// A non-null heartbeatTask means one is already scheduled; it first runs after 60 s and
		// then every 60 s. Scheduling errors are swallowed.
		if (heartbeatTask == null) {
			heartbeatTask = new HeartbeatTask(this);
			try {
				if(timer!=null)
				timer.schedule(heartbeatTask, 60000L, 60000L);
			} catch (Exception e) {
			}
		}
	}

	public final void start() {
		if (running == false) {
			// The roaming API is created once and kept in a static MainActivity field; if creation
			// fails it stays null.
			if (MainActivity.roamingApi == null) {
				try {
					MainActivity.roamingApi = new API(this);
					MainActivity.roamingApi.initialize();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		   // Without CTCW support, the connection notifier is probed instead; its result feeds the
		   // settings check below.
		   if(MainActivity.ctcwSupported){
			ctcwReceiver = new WifiCtcwReceiver(this);
			registerReceiver(ctcwReceiver, new IntentFilter("android.net.wifi.WIFI_CTCW_STATE_CHANGED"));
		   }else {
			   MainActivity.notifierSupported = new ConnectionNotifier(this).isSupported();
		   }
		   IntentFilter filter = new IntentFilter();
		   filter.addAction("com.nordetra.android.wlandialer.WisprService.closeMainActivity");
		   registerReceiver(closeReceiver, filter);
		   registerReceiver(airplaneReceiver, 
					new IntentFilter("android.intent.action.AIRPLANE_MODE"));
			// stop() cancels and clears the old Timer, so a new one is made when none is left.
			if (timer == null)
				timer = new Timer();
			Logger.info("service_enter", "hc_service_enter");
			running = true;
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			/*
			 * 兼容系统版本
			 */
			try {
				Method method = getClass().getMethod("startForeground",
						new Class[] { int.class, Notification.class });
				// Calls startForeground through reflection with id 11 and a blank notification; if
				// that fails, a blank notification is posted under id 0, which stop() cancels.
				method.invoke(WisprService.this, 11, new Notification());
			} catch (Exception e) {
				notificationManager.notify(0, new Notification());
			}

			// 初始化NetworkSettings对象
			networkSettings = new NetworkSettings(getApplicationContext());
	
			connectionManager = ConnectionManager.getInstance();
			connectionManager.addListener(connectionListener);
			try {
				// Settings are applied only when already connected to an SSID whose normalized
				// auth type is 0, a state source is supported, and settings are enabled; errors
				// are printed and start-up continues.
				if (connectionManager.getState() == ConnectionState.connected) {
					String ssid = AuthTypeUtils.normalizeSsid(connectionManager.getSsid());
					if (AuthTypeUtils.getAuthType(ssid) == 0) {
						MainActivity.settingsEnabled = networkSettings.isEnabled();
						if ((MainActivity.ctcwSupported || MainActivity.notifierSupported)
								&& MainActivity.settingsEnabled) {
							networkSettings.apply();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			MainActivity.currentInfo = connectionManager.getCurrentInfo();
			new CheckThread(this).start();
			if (MainActivity.pppoeSupported) {
				pppoeReceiver = new PppoeReceiver(this);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter
						.addAction("android.net.wifi.PPPOE_COMPLETED_ACTION");
				intentFilter.addAction("android.net.wifi.PPPOE_STATE_CHANGED");
				registerReceiver(pppoeReceiver, intentFilter);
			}
			binder.notifyStatusChanged();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; this method
		// itself never calls start().
		return START_STICKY;
	}
}
