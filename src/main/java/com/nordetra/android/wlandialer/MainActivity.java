/*
 * Hosts a five-tab screen in which the tab buttons swap fragments inside one container, and ties
 * network checks, login state and dialogs to a shared connection service. getNetworkType sorts the
 * active connection into codes 0 to 4. onConnectClick and the update menu item turn those codes
 * into dialogs or actions. Static fields such as accountManager, exiting and resumedOnce are
 * shared with helper classes (handler, receivers, listeners) that are built with this activity as
 * an argument. onCreate registers three receivers, the wispr listener and the points notifier, and
 * onDestroy removes each of them.
 */
package com.nordetra.android.wlandialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nordetra.android.wlandialer.user.UserSession;
import com.nordetra.android.wlandialer.view.DialogBuilder;
import com.zalvilio.wifi.roaming.API;

import java.lang.reflect.Method;
import java.util.Timer;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

public class MainActivity extends WlanFragmentActivity implements
		View.OnClickListener, PointsChangeNotify {
	// 连接管理器
	public static ConnectionService accountManager = null;
	public static boolean loginPending = false;
	public static AccountDao appState;
	/**
	 * Read by recheckNetwork, which skips the recheck while this is true.
	 */
	public static boolean exiting = false;
	public static boolean networkConnected = false;
	public static boolean wifiOpened = false;
	// 自动判断有没cw功能
	public final static boolean cwEnabled = isCtcwDevice();
	// 是否是pppoe设备
	public final static boolean pppoeEnabled = isPppoeDevice();
	public static API roamingApi = null;
	/**
	 * onResume posts message 3 to uiHandler on each resume while this stays false.
	 */
	public static boolean resumedOnce = false;
	// 是否再按一次退出
	boolean backPressedOnce = false;

	// hot热点(hot地图)
	private HotFragment hotFragment;
	private BuytimeFragment buytimeFragment;
	private WiFiListFragment wifiListFragment;
	private TabMainFragment mainFragment;
	private CommonSetFragment commonSetFragment;
	private FragmentManager fragmentManager;
	private ChangeActivityReceiver launchReceiver;
	LocationHelper updateChecker;

	// wisper connection manager
	ConnectionManager wisprManager;
	private ConnectionListener wisprListener;

	/**
	 * Reads a system property through reflection on the hidden SystemProperties.getInt, with 0 as
	 * the default. It returns true only when the value is exactly 1. Any reflection or cast
	 * failure is logged and yields false. The result feeds a static final field, so it is
	 * evaluated once, when the class loads.
	 */
	private static boolean isPppoeDevice() {
		try {
			Method localMethod = Class.forName("android.os.SystemProperties")
					.getDeclaredMethod("getInt",
							new Class[] { String.class, Integer.TYPE });
			Object[] arrayOfObject = new Object[2];
			arrayOfObject[0] = "ro.config.pppoe_enable";
			arrayOfObject[1] = Integer.valueOf(0);
			Integer result = (Integer) localMethod.invoke(null, arrayOfObject);
			if (result != null) {
				return result.intValue() == 1;
			}
		} catch (Exception e) {
			Logger.error("NORDETRA", "isPPPoe", e);
		}
		return false;
	}

	/**
	 * Same reflective lookup as isPppoeDevice, but for the cw property key: 1 gives true, and any
	 * other value or failure gives false.
	 */
	private static boolean isCtcwDevice() {
		try {
			Method localMethod = Class.forName("android.os.SystemProperties")
					.getDeclaredMethod("getInt",
							new Class[] { String.class, Integer.TYPE });
			Object[] arrayOfObject = new Object[2];
			arrayOfObject[0] = "ro.config.cwenable";
			arrayOfObject[1] = Integer.valueOf(0);
			Integer localInteger = (Integer) localMethod.invoke(null,
					arrayOfObject);
			if (localInteger != null) {
				return localInteger.intValue() == 1;
			}
		} catch (Exception e) {
			Logger.error("NORDETRA", "isCTCWDevice", e);
		}
		return false;
	}

	/**
	 * 获取网络状态。
	 */
	public static int getNetworkType(Context context, int type) {
		// Codes: 0 means no available network, or Wi-Fi without a network id. 1 is returned
		// whenever type is 1. With type 0 on Wi-Fi, 2 means an operator SSID with the service null
		// or online, 3 means an operator SSID while offline, and 4 means any other SSID.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) {
			return 0;
		}
		switch (type) {
		case 0:
			if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				WifiInfo wifiInfo = wifiManager.getConnectionInfo();

				// A network id of -1 means the Wi-Fi connection is not tied to a configured
				// network, so it is reported as 0.
				if (wifiInfo.getNetworkId() != -1) {
					String SSID = AuthTypeUtils.trimSsid(wifiInfo.getSSID());
					int exist = AuthTypeUtils.getAuthType(SSID);
					// Only an auth type of 0 takes the operator branch. Any other value for the
					// trimmed SSID gives 4.
					if (exist == 0) {
						// 运营商网
						if (accountManager == null || accountManager.isOnline())
							return 2;
						else
							return 3;
					} else {
						// 非运营商网
						return 4;
					}
				} else {
					return 0;
				}
			}
		// Case 0 falls through here when the active network is not Wi-Fi, so a type-0 query on a
		// non-Wi-Fi network also returns 1.
		case 1:
			return 1;
		}
		return 0;
	}

	/**
	 * 检测网络状态。
	 * 
	 * @param context
	 */
	public static void checkNetwork(Context context) {
		// Each call starts a new thread, and nothing prevents several checks from running at once.
		NetworkCheckThread networkCheckThread = new NetworkCheckThread(context);
		networkCheckThread.start();
	}

	/**
	 * 已在线且未退出时重新检测网络
	 */
	static void recheckNetwork(MainActivity activity) {
		// Only runs while a session is online and the app is not exiting. It also posts the same
		// message 3 that onResume sends on its early resumes.
		if (accountManager != null && accountManager.isOnline() && !exiting) {
			checkNetwork(activity);
			activity.uiHandler.sendMessage(Message.obtain(activity.uiHandler,
					3, null));
		}
	}

	static void showExitDialog(MainActivity activity) {
		// Id 1 is the quit confirmation built in onCreateDialog.
		activity.showDialog(1);
	}

	static void resetBackPressed(MainActivity activity) {
		// Clearing the flag means the next back press shows the hint again instead of finishing.
		activity.backPressedOnce = false;
	}

	/**
	 * UI线程，负责显示界面
	 */
	Handler uiHandler = new UiHandler(this);

	/**
	 * 本地服务登录监听
	 */
	private ServiceStateListener loginListener = new AppLoginListener(this);

	/**
	 * Service调用方法
	 */
	private BroadcastReceiver activityReceiver = new ActivityReceiver(this);

	/**
	 * 监听登录完成广播
	 */
	private BroadcastReceiver loginFinishReceiver = new LoginFinishReceiver(
			this);

	/**
	 * 监听点击“连接”
	 */
	public final void onConnectClick() {
		// 判断网络 状态
		int netWorkCode = getNetworkType(MainActivity.this, 0);
		// Codes 1, 2 and 4, or an online session, count as connected. Only then is the login state
		// checked. Example: code 3 with the service offline shows dialog 2, and code 0 shows
		// dialog 4.
		if (netWorkCode != 1 && netWorkCode != 2 && netWorkCode != 4
				&& (accountManager == null || !accountManager.isOnline())) {
			if (netWorkCode == 3) {
				showDialog(2);
			} else if (netWorkCode == 0) {
				showDialog(4);
			}
		} else if (!UserSession.isLoggedIn()) {
			// Dialog 3 offers login, continue or cancel.
			showDialog(3);
		} else {
			// A logged-in user with no welcome message goes straight to the offers wall. Otherwise
			// dialog 5 shows the message first.
			String welcomMessage = UserSession.getWelcomeMessage(this);
			if (TextUtils.isEmpty(welcomMessage)) {
				OffersManager.getInstance(this).showOffersWall();
			} else {
				showDialog(5);
			}
		}
	}

	/**
	 * Resets all five tab icons to their normal image, hides every fragment created so far, then
	 * creates the chosen fragment on its first selection and shows it. An unknown type leaves
	 * every fragment hidden.
	 */
	public final void showTab(String type) {
		((ImageButton) this.findViewById(R.id.btnnetwork))
				.setImageResource(R.drawable.tab_hot_n);
		((ImageButton) this.findViewById(R.id.btnmap))
				.setImageResource(R.drawable.tab_map_n);
		((ImageButton) this.findViewById(R.id.btnmain))
				.setImageResource(R.drawable.tab_main_n);
		((ImageButton) this.findViewById(R.id.btnbuy))
				.setImageResource(R.drawable.tab_buy_n);
		((ImageButton) this.findViewById(R.id.btnset))
				.setImageResource(R.drawable.tab_set_n);

		// All hides, the add and the show go through one transaction. It is committed with state
		// loss allowed, so it does not throw if state was already saved.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有 fragment
		if (wifiListFragment != null) {
			transaction.hide(wifiListFragment);
		}
		if (hotFragment != null) {
			transaction.hide(hotFragment);
		}
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (buytimeFragment != null) {
			transaction.hide(buytimeFragment);
		}
		if (commonSetFragment != null) {
			transaction.hide(commonSetFragment);
		}

		// 点击网络
		if (type.equals("NETWORK")) {
			((ImageButton) this.findViewById(R.id.btnnetwork))
					.setImageResource(R.drawable.tab_hot_d);
			// 如果 fragment 为空 就进行初始化
			if (wifiListFragment == null) {
				wifiListFragment = new WiFiListFragment();
				// Adding happens only on first use. Later selections only show the existing
				// instance, so the fragment keeps its state.
				transaction.add(R.id.main_tab_container, wifiListFragment);
			}
			// 进行显示
			transaction.show(wifiListFragment);

		}
		// 点击HOT地图（附近）
		else if (type.equals("MAP")) {
			// 改变按钮颜色
			((ImageButton) this.findViewById(R.id.btnmap))
					.setImageResource(R.drawable.tab_map_d);
			// 如果 fragment 为空 就进行初始化
			if (hotFragment == null) {
				hotFragment = new HotFragment();
				transaction.add(R.id.main_tab_container, hotFragment);
			}
			// 进行显示
			transaction.show(hotFragment);
		}
		// 点击主页
		else if (type.equals("MAIN")) {
			// 改变按钮颜色
			((ImageButton) this.findViewById(R.id.btnmain))
					.setImageResource(R.drawable.tab_main_d);
			if (mainFragment == null) {
				mainFragment = new TabMainFragment();
				transaction.add(R.id.main_tab_container, mainFragment);
			}
			transaction.show(mainFragment);
		}
		// 点击购买时长
		else if (type.equals("BUY")) {
			// 改变按钮颜色
			((ImageButton) this.findViewById(R.id.btnbuy))
					.setImageResource(R.drawable.tab_buy_d);
			if (buytimeFragment == null) {
				buytimeFragment = new BuytimeFragment();
				transaction.add(R.id.main_tab_container, buytimeFragment);
			}
			transaction.show(buytimeFragment);

		} else if (type.equals("SET")) {
			// 改变按钮颜色
			((ImageButton) this.findViewById(R.id.btnset))
					.setImageResource(R.drawable.tab_set_d);
			if (commonSetFragment == null) {
				commonSetFragment = new CommonSetFragment();
				transaction.add(R.id.main_tab_container, commonSetFragment);
			}
			transaction.show(commonSetFragment);
		}
		// 提交事务
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every fragment created so far receives the result, whatever the requestCode.
		if (wifiListFragment != null) {
			wifiListFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (hotFragment != null) {
			hotFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (mainFragment != null) {
			mainFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (buytimeFragment != null) {
			buytimeFragment.onActivityResult(requestCode, resultCode, data);
		}

		if (commonSetFragment != null) {
			commonSetFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {

		// A second press while the flag is still set finishes the activity and marks the service
		// as running in the background.
		if (backPressedOnce) {
			this.finish();
			if (accountManager != null) {
				accountManager.setInBackground(true);
			}
		} else {
			backPressedOnce = true;
			Toast.makeText(this, R.string.back_hint, Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();

			// BackPressResetTask runs on the Timer's thread after 2000 ms.
			timer.schedule(new BackPressResetTask(this), 2000);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Each tab button id maps to one showTab type. Unknown ids do nothing.
		switch (arg0.getId()) {
		// 点击主页
		case R.id.btnmain:
			Logger.info("MainActivity", "onClick btnmain");
			showTab("MAIN");
			break;
		// 点击网络
		case R.id.btnnetwork:
			Logger.info("MainActivity", "onClick btnsetting");
			showTab("NETWORK");

			break;
		// 点击购买时长
		case R.id.btnbuy:
			Logger.info("MainActivity", "onClick btnbuy");
			showTab("BUY");

			break;
		// 点击设置
		case R.id.btnset:
			Logger.info("MainActivity", "onClick btnmap");
			showTab("SET");

			break;
		case R.id.btnmap:
			Logger.info("MainActivity", "onClick btnmap");
			showTab("MAP");

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Passing null instead of savedInstanceState keeps the support library from restoring old
		// fragments. showTab then builds fresh ones without duplicates.
		super.onCreate(null);
		WlanAPP app = (WlanAPP) this.getApplication();
		// The application is initialised before the AccountDao and the service lookup below use
		// it.
		app.init();
		appState = new AccountDao(this);

		// 微信分享
		wxApi = com.tencent.mm.sdk.openapi.n.a(this, "YOUR_WECHAT_APP_ID");
		wxApi.a("YOUR_WECHAT_APP_ID");

		//wisper initialize
		wisprManager = ConnectionManager.getInstance();
		// Removed again in onDestroy.
		wisprListener = new WisprListener(this);
		wisprManager.addListener(wisprListener);

		super.onRetainCustomNonConfigurationInstance();

		// 判断分辨率高度，窄屏幕无标题
		if (getWindowManager().getDefaultDisplay().getHeight() < 330) {
			// Displays shorter than 330 px drop the title bar. The request must precede
			// setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.main);

		// Unregistered in onDestroy, along with the two receivers below.
		launchReceiver = new ChangeActivityReceiver(this);
		registerReceiver(launchReceiver, new IntentFilter(
				"com.nordetra.intent.action.CHANGE_ACTIVITY"));
		fragmentManager = getSupportFragmentManager();

		// 连接管理器为空，则从注册中取
		accountManager = app.getConnectionService();
		// With a service, it is refreshed now. Without one, loginListener is registered with the
		// application and removed in onDestroy.
		if (accountManager != null) {
			accountManager.refresh();
			if (TextUtils.equals("open", this.getIntent().getStringExtra(
					"wifi"))) {
				// Only the "open" value of the wifi extra touches the shared wifiOpened flag.
				wifiOpened = false;
			}
		} else {
			app.addServiceListener(loginListener);
		}
		// 监听当前页面是否被隐藏
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.nordetra.android.wlandialer.WisprService.closeMainActivity");
		registerReceiver(activityReceiver, intentFilter);

		IntentFilter loginFinishFilter = new IntentFilter();
		loginFinishFilter
				.addAction("com.nordetra.android.wlandialer.WisprService.autologinfinish");
		// 监听PPPOE登录完成的Receiver
		loginFinishFilter
				.addAction("com.nordetra.android.wlandialer.WisprService.pppoeloginfinish");
		registerReceiver(loginFinishReceiver, loginFinishFilter);

		findViewById(R.id.btnnetwork).setOnClickListener(this);
		findViewById(R.id.btnmap).setOnClickListener(this);
		findViewById(R.id.btnmain).setOnClickListener(this);
		findViewById(R.id.btnbuy).setOnClickListener(this);
		findViewById(R.id.btnset).setOnClickListener(this);

		updateChecker = new LocationHelper(MainActivity.this, true);
		updateChecker.startCheck(null);
		// A missing or zero type extra opens MAIN. Any other value, e.g. 2, opens NETWORK.
		int i = this.getIntent().getIntExtra("type", 0);
		if (i == 0) {
			// 显示主Fragment
			showTab("MAIN");
		} else {
			// 显示网络Fragment
			showTab("NETWORK");

		}
		// The welcome task is shown only on the first run recorded by AccountStore.
		if (AccountStore.isFirstRun(this)) {
			DialogHelper.show(new WelcomeTask(this), null, this);
		}

		// Ad manager setup with its debug log turned off.
		AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID",
				"YOUR_YOUMI_APP_SECRET", false);
		AdManager.getInstance(this).setEnableDebugLog(false);

		// Makes onPointBalanceChange receive point updates. It is unregistered in onDestroy.
		PointsManager.getInstance(this).registerNotify(this);
		OffersManager.getInstance(this).onAppLaunch();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for unknown ids, and for id 5 when there is no welcome message.
		AlertDialog dialog = null;
		switch (id) {
		// 退出
		case 1:
			dialog = new DialogBuilder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.squit)
					.setPositiveButton(android.R.string.ok, new QuitListener(this))
					.setNegativeButton(android.R.string.cancel, null).create();
			break;
		// Shown when the Wi-Fi is an operator network but the session is offline (code 3).
		case 2:
			dialog = new DialogBuilder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.tip).setMessage(getString(R.string.mapDialer))
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		// 未登录
		case 3:
			dialog = new DialogBuilder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.tip)
					.setMessage(getString(R.string.shop_no_login))
					.setPositiveButton(R.string.user_login_title, new LoginClickListener(this))
					.setNeutralButton(getString(R.string.coninnue), new ContinueClickListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create();
			break;
		// 没有可用的连接
		case 4:
			dialog = new DialogBuilder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.tip).setMessage(getString(R.string.noNetnotify))
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case 5:

			// Activity.showDialog reuses a dialog after creating it once, so dialog 5 keeps the
			// message read here the first time.
			String welcomMessage = UserSession.getWelcomeMessage(this);
			if (!TextUtils.isEmpty(welcomMessage)) {
				dialog = new DialogBuilder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.tip)
				.setMessage(UserSession.getWelcomeMessage(this))
				.setConfirmButton(getString(R.string.coninnue),
						new ContinueListener(this))
				.setNegativeButton(R.string.cancel, null).create();
			}
			break;
		}
		return dialog;
	}

	/**
	 * 选项菜单。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Items are added as (group, id, order, title). On screen they appear as update, minimize,
		// about, exit, comment, message, while onOptionsItemSelected matches on the ids.
		menu.add(0, 0, 0, R.string.update);
		menu.add(0, 2, 2, R.string.about);
		menu.add(0, 4, 3, R.string.menu_comment);
		menu.add(0, 1, 1, R.string.minimize);
		menu.add(0, 3, 5, R.string.exit);
		menu.add(0, 5, 4, R.string.message);
		return result;
	}

	@Override
	protected void onDestroy() {
		Logger.debug("test", "mainavtivity finish");
		// Undoes the listener and receiver registrations from onCreate. Each receiver was
		// registered there unconditionally, so unregisterReceiver does not throw.
		wisprManager.removeListener(wisprListener);

		unregisterReceiver(launchReceiver);
		unregisterReceiver(activityReceiver);
		unregisterReceiver(loginFinishReceiver);

		((WlanAPP) this.getApplication()).removeServiceListener(loginListener);

		wxApi.a();
		PointsManager.getInstance(this).unRegisterNotify(this);
		super.onDestroy();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent so later getIntent calls see the new extras. onCreate's extra
		// handling does not run again.
		this.setIntent(intent);
	}

	/**
	 * 选项菜单作单击事件处理。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			// 先判断是否有可用的网络
			int netWorkCode = getNetworkType(MainActivity.this, 0);
			// The update check needs code 1 or 2, or an online session. Here code 4 counts as no
			// network, unlike in onConnectClick.
			if ((netWorkCode == 1) || (netWorkCode == 2)
					|| (accountManager != null && accountManager
							.isOnline())) {
				UpdateChecker updateChecker = new UpdateChecker(this, false);
				updateChecker.check("");
				break;
			}
			String message = "";
			// Example: code 3 shows the mapDialer text. Codes 0 and 4 show noNetnotify.
			if (netWorkCode == 3) {
				message = getString(R.string.mapDialer);
			} else if (netWorkCode == 0 || netWorkCode == 4) {
				message = getString((R.string.noNetnotify));
			}
			AlertDialog dialog = new DialogBuilder(this).setIcon(R.drawable.icon)
					.setTitle(R.string.tip).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).create();
			dialog.setOnDismissListener(new DismissListener(this));
			dialog.show();

			break;
		}
		case 1:
			// Minimize behaves like the second back press: it finishes and puts the service in the
			// background.
			this.finish();
			if (accountManager != null) {
				accountManager.setInBackground(true);
			}
			break;
		case 2: {
			HelpActivity.launch(this);
			break;
		}
		case 3:
			// Exit asks for confirmation through dialog 1.
			showDialog(1);
			break;
		case 4:
			Intent intent_comment = new Intent();
			// The username extra is null when there is no connection service.
			intent_comment.putExtra("username",
					accountManager != null ? accountManager.getUsername() : null);
			intent_comment.setClass(this, Feedback.class);
			startActivity(intent_comment);
			break;
		case 5:
			new MessageTask(this).show();
			break;
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug("test", "main onpause");
	}

	/**
	 * 积分变化时更新
	 */
	@Override
	public void onPointBalanceChange(int arg0) {
		// The callback's argument is ignored. The balance is re-read from AccountHelper, and only
		// a positive one starts PointsTask.
		int point = AccountHelper.getPoints(this);
		if (point>0){
			new PointsTask(this).execute(point);
		}
	}

	/**
	 * 恢复。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("test", "main onresume");
		// Empty cached data is reloaded on each resume.
		if(TextUtils.isEmpty(wisprManager.getCachedData())){
			wisprManager.reloadData();
		}
		if (!resumedOnce) {
			uiHandler.sendMessage(Message.obtain(uiHandler, 3, null));
		}
		// The manager is switched back on if something disabled it while paused.
		if (!wisprManager.isEnabled()) {
			wisprManager.setEnabled(true);
		}

		if (accountManager != null) {
			// Returning to the screen marks the service as running in the foreground.
			accountManager.setInBackground(false);
		}
		// Records this class as the current activity in AccountHelper.
		AccountHelper.currentActivity = MainActivity.class;
	}

	/**
	 * 微信api
	 */
	private com.tencent.mm.sdk.openapi.e wxApi;

}
