/*
 * Drives the connect screen: a status and timer view, a login panel with a bean mode (0) and two
 * account modes (1 and 2), and three content sections (navigation grid, news, app wall). Each
 * section is drawn from a cached JSON copy when one parses, and otherwise by an AsyncTask that
 * renders on success. Logins run on a worker thread through the ConnectionManager singleton. Their
 * results, like most network and service events, reach the views as numbered uiHandler messages.
 * loginMode, beanBalance and the pending flags are shared between the click listeners, the handler
 * and the callbacks, and MainActivity.wlanService must be bound before performLogin runs.
 */
package com.nordetra.android.wlandialer.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.sdk.account.model.Account;
import com.nordetra.android.wlandialer.AppDetailActivity;
import com.nordetra.android.wlandialer.FreeWifiActivity;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.RegisterActivity;
import com.nordetra.android.wlandialer.WebViewActivity;
import com.nordetra.android.wlandialer.WlanAPP;
import com.nordetra.android.wlandialer.adapter.WifiEventAdapter;
import com.nordetra.android.wlandialer.api.NordetraImageLoader;
import com.nordetra.android.wlandialer.bean.AppInfo;
import com.nordetra.android.wlandialer.bean.LoginResult;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.customer.AccountManager;
import com.nordetra.android.wlandialer.customer.AccountUtil;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.data.AppWallResult;
import com.nordetra.android.wlandialer.data.BeanResult;
import com.nordetra.android.wlandialer.data.FreeSurfResult;
import com.nordetra.android.wlandialer.data.FreeTimeResult;
import com.nordetra.android.wlandialer.data.HottestNewsResult;
import com.nordetra.android.wlandialer.data.NavigateResult;
import com.nordetra.android.wlandialer.portal.ForceLogoffHelper;
import com.nordetra.android.wlandialer.service.NetworkStateListener;
import com.nordetra.android.wlandialer.service.WlanService;
import com.nordetra.android.wlandialer.service.callback.LoginCallback;
import com.nordetra.android.wlandialer.state.ConnectState;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.ErrorMessages;
import com.nordetra.android.wlandialer.util.HttpClient;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PasswordUtil;
import com.nordetra.android.wlandialer.util.PrefUtil;
import com.nordetra.android.wlandialer.util.SessionInfo;
import com.nordetra.android.wlandialer.util.UserProfile;
import com.nordetra.android.wlandialer.view.ContentNavigate;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.view.HottestGames;
import com.nordetra.android.wlandialer.view.HottestNews;
import com.nordetra.android.wlandialer.view.LoginPanel;
import com.nordetra.android.wlandialer.view.TimeView;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;
import com.nordetra.wlandialer.Capi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFragment_New extends WlanFragment {

	/**
	 * Inflated once in onCreateView and returned from it; every view lookup in this fragment goes
	 * through it.
	 */
	private View rootView;

	private CustTitle titleView;
	/**
	 * Also receives uiHandler as its external handler, and its action button reads a String tag
	 * ("switch" or "logout") to decide what a click does.
	 */
	TimeView timeView;// 此类型用来动态设置显示的内容
	private ScrollView scrollView;
	LoginPanel loginPanel;// 登陆选择面板
	/** 导航栏 */
	private LinearLayout navigateLayout;
	/** 编辑推荐 */
	private HottestNews newsView;
	/** 游戏推荐 */
	private LinearLayout gamesLayout;
	private LinearLayout gamesTitleContainer;
	private TextView gamesTitleView;
	Context context;
	/**
	 * UserProfile singleton that supplies the SSID, connection state and network type.
	 * networkStateListener is registered on it in onCreateView and removed in onDestroyView.
	 */
	UserProfile wifiConnector;

	private ProgressDialog progressDialog;

	/** 线程使用 */
	private AppWallTask appWallTask;
	/**
	 * Each task field holds one AsyncTask instance, and an instance can execute only once. The
	 * start helpers near the end replace an instance once it is FINISHED instead of executing it
	 * again.
	 */
	HottestNewsTask hottestNewsTask;
	FreeSurfTask freeSurfTask;
	private FreeTimeTask freeTimeTask;
	private BeanInfoTask beanTask;
	private NavigateLoadTask navigateTask;

	/**
	 * Assigned near the end of onCreateView, after the listeners that use it are set; those
	 * listeners read it only when clicked.
	 */
	AccountManager accountManager;

	/**
	 * Loaded once per view creation from DbHelper for a fixed provider key. The select-account
	 * listener offers exactly this list.
	 */
	private List<Account> accounts;

	/** 为hottest News API 添加参数 */

	String channelId = "1";
	/**
	 * Passed by position into the HottestNewsTask constructor, whose parameters are named
	 * userName, password, channel and status, so channelId fills userName, serviceId fills
	 * password, userType fills channel and extraId fills status. renderHottestNews overwrites
	 * extraId from each result, so the next task built by startHottestNewsTask sends the latest
	 * value.
	 */
	String serviceId = "3";
	String userType = "1";
	String extraId = "0";

	private ConnectionManager loginManager = ConnectionManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Raised by renderTimeCardInfo only for error codes 30100, 30255 and 91005. When it reaches 3
	 * it is set back to 0 and message 7 posts the wrong-password dialog.
	 */
	int errorCount = 0;

	/**
	 * beanLoginPending is set when a bean-mode login starts and is read by renderTimeCardInfo on
	 * success to trigger the bean description load.
	 */
	boolean beanLoginPending = false;
	/**
	 * True from the start of a performLogin attempt until renderTimeCardInfo runs, a weak password
	 * is rejected, or the user logs out; networkStateListener checks it when Wi-Fi changes.
	 */
	boolean loginInProgress = false;
	boolean reconnectPending = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_connect, container, false);
		wifiConnector = UserProfile.getInstance(getActivity());
		timeView = (TimeView) rootView.findViewById(R.id.connect_layout);
		// uiHandler is a field initialised at declaration, so it already exists when onCreateView
		// passes it here.
		timeView.setExternalHandler(uiHandler);
		context = getActivity();
		navigateTask = new NavigateLoadTask(context);
		appWallTask = new AppWallTask(context);
		hottestNewsTask = new HottestNewsTask(context, channelId, serviceId, userType, extraId);
		freeSurfTask = new FreeSurfTask(context);
		freeTimeTask = new FreeTimeTask(context);
		beanTask = new BeanInfoTask(context);
		scrollView = (ScrollView) rootView.findViewById(R.id.connect_scrollview);
		scrollView.setSmoothScrollingEnabled(true);
		titleView = (CustTitle) rootView.findViewById(R.id.title_layout);
		titleView.init();
		titleView.setLogo(R.drawable.top_logo);
		titleView.setTitleText(getResources().getString(R.string.app_name));
		// 0 equals View.VISIBLE, but the whole title is set to GONE two lines later.
		titleView.setLeftButtonVisibility(0);
		titleView.setRightButtonVisibility(0);
		titleView.setVisibility(View.GONE);
		// 导航栏控件
		navigateLayout = (LinearLayout) rootView.findViewById(R.id.content_navigate_layout);
		newsView = (HottestNews) rootView.findViewById(R.id.hottest_news_layout);
		newsView.init(context);
		gamesLayout = (LinearLayout) rootView.findViewById(R.id.hottest_games_title_layout);
		gamesTitleContainer = (LinearLayout) rootView.findViewById(R.id.ver_lineraner);
		gamesTitleContainer.setVisibility(View.GONE);
		gamesTitleView = (TextView) rootView.findViewById(R.id.hottest_games_title);
		loginPanel = (LoginPanel) rootView.findViewById(R.id.login_select);
		loginPanel.init();
		updateBeanDisplay();
		// Shows the default of 30 until FreeTimeTask returns a length from the server.
		loginPanel.setFreeTimeLength(freeTimeLength);
		newsView.setBackToTopListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				scrollView.smoothScrollTo(0, 0);
			}
		});
		// The two mode tabs store 1 or 2 in loginMode. performLogin, the password listeners and
		// the uiHandler cases that restore the panel all read that value.
		loginPanel.setFirstModeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginMode = 1;
				loginPanel.setMode(loginMode);
			}
		});
		loginPanel.setSecondModeClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginMode = 2;
				loginPanel.setMode(loginMode);
			}
		});
		// Saves a non-empty password into the current account. An empty password only shows the
		// hint toast, and nothing is stored while no current account exists. The remember-password
		// listener below does the same.
		loginPanel.setSavePasswordListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = loginPanel.getPassword(loginMode);
				if (TextUtils.isEmpty(pwd)) {
					showToast(getActivity().getString(R.string.pwedithint));
					return;
				}
				Account account = accountManager.getCurrentAccount();
				if (account != null) {
					account.password = pwd;
					accountManager.setCurrentAccount(account);
				}
			}
		});
		loginPanel.setRememberPasswordListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String pwd = loginPanel.getPassword(loginMode);
				if (TextUtils.isEmpty(pwd)) {
					showToast(getActivity().getString(R.string.pwedithint));
					return;
				}
				Account account = accountManager.getCurrentAccount();
				if (account != null) {
					account.password = pwd;
					accountManager.setCurrentAccount(account);
				}
			}
		});

		// Offers the accounts list loaded at the end of onCreateView; a null or empty list gives a
		// toast instead.
		loginPanel.setSelectAccountListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (accounts != null && accounts.size() > 0) {
					loginPanel.setAccounts(accounts);
				} else {
					showToast("没有可选的账户");
				}
			}
		});
		loginPanel.setRegisterListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Opens the same registration screen as the register button, started from the fragment
		// instead of the activity.
		loginPanel.setForgetPasswordListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				startActivity(intent);
			}
		});
		// Untagged clicks are ignored. "switch" posts message 59, which ends as the generic
		// failure text through messages 2 and 6. "logout" clears loginInProgress, asks the bound
		// service to log out and redraws the bean counts.
		timeView.setButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (view.getTag() == null) {
					return;
				}
				String tag = (String) view.getTag();
				if ("switch".equals(tag)) {
					uiHandler.sendEmptyMessage(59);
				} else if ("logout".equals(tag)) {
					loginInProgress = false;
					if (MainActivity.wlanService != null) {
						MainActivity.wlanService.logout(true);
					}
					updateBeanDisplay();
				}
			}
		});
		// When the service is not yet bound, the click only sets autoLoginPending, and
		// serviceBindListener calls performLogin once binding completes.
		loginPanel.setLoginListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (MainActivity.wlanService != null) {
					performLogin();
				} else {
					// 服务绑定后再登录
					autoLoginPending = true;
				}
			}
		});
		// Uses the same reuse rule as the start helpers: a finished task is replaced, and a
		// running one is not started again.
		loginPanel.setFreeSurfListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (freeSurfTask == null || freeSurfTask.getStatus() == AsyncTask.Status.FINISHED) {
					freeSurfTask = new FreeSurfTask(context);
				}
				if (freeSurfTask.getStatus() != AsyncTask.Status.RUNNING) {
					freeSurfTask.execute();
				}
			}
		});
		// Initial status comes straight from ConnectivityManager's Wi-Fi NetworkInfo. A supported
		// network hides the action button and enables login. Any other network shows the
		// switch-network button, disables login and hides the panel 300 ms later. The timer is
		// hidden in every case.
		if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			timeView.setStatusText("已连接" + wifiConnector.getSsid());
			Logger.info("ConnectFragment_New", "已连接" + wifiConnector.getSsid());
			if (wifiConnector.isSupportedNetwork()) {
				timeView.setButtonVisibility(View.GONE);
				loginPanel.setLoginEnabled(true);
			} else {
				hideLoginPanelDelayed();
				timeView.setButtonText("切换网络");
				timeView.setTag("switch");
				loginPanel.setLoginEnabled(false);
			}
			timeView.setTimerVisibility(View.GONE);
		} else {
			timeView.setStatusText("未连接WiFi,请先连接运营商热点");
			timeView.setButtonVisibility(View.GONE);
			timeView.setTimerVisibility(View.GONE);
			hideLoginPanelDelayed();
		}
		// Reused by message 4, which shows it while Wi-Fi is switched off and on again.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setTitle(R.string.app_name);
		// Paired with removeStateListener in onDestroyView.
		wifiConnector.addStateListener(networkStateListener);
		Date date = new Date();
		// "freetime_rec" stores the date free time was last taken as year, month and day. The
		// panel is marked received when that date is today and not received when it is earlier. A
		// stored date after today matches neither branch, so the panel keeps whatever state init
		// left.
		SharedPreferences preferences = context.getSharedPreferences("freetime_rec", Context.MODE_PRIVATE);
		int year = preferences.getInt("year", 0);
		int month = preferences.getInt("month", 0);
		int day = preferences.getInt("day", 0);
		Log.d("SharedPreferenceUtils", "get year = " + year);
		Log.d("SharedPreferenceUtils", "get month = " + month);
		Log.d("SharedPreferenceUtils", "get day = " + day);

		Date last = null;
		// A zero year or day means no date was stored. month is not tested because Date months are
		// 0-based, so January is stored as 0.
		if (year != 0 && day != 0)
			last = new Date(year, month, day);
		if (last == null) {
			loginPanel.setFreeTimeReceived(false);
		} else if (last.getYear() == date.getYear() && last.getMonth() == date.getMonth() && last.getDate() == date.getDate()) {
			loginPanel.setFreeTimeReceived(true);
		} else if (date.after(last)) {
			loginPanel.setFreeTimeReceived(false);
		}
		// Cache first: a fetch starts only when the cached JSON is missing or fails to parse and a
		// network is connected. The app wall follows the same rule in onResume.
		if (!loadCachedNavigate(context) && NetworkUtil.isConnected(context)) {
			startNavigateTask();
		}
		if (!loadCachedHottestNews(context) && NetworkUtil.isConnected(context)) {
			startHottestNewsTask();
		}
		loginPanel.selectTab(0);
		// Executes the instance built earlier in this method; each new view creation builds its
		// own.
		freeTimeTask.execute();
		accountManager = AccountManager.getInstance();
		accounts = new DbHelper(getActivity()).getAccounts("ChinaNet");
		loginPanel.setAccountManager(accountManager);
		loginPanel.setAccounts(accounts);
		WlanAPP wlanAPP = WlanAPP.getInstance();
		if (wlanAPP != null) {
			wlanAPP.setServiceBindListener(serviceBindListener);
		}
		return rootView;
	}

	/**
	 * Parses the free-time length before the try, so a non-numeric value throws out of this
	 * method. The length is stored under "freetime_info" for handleFreeSurfResult. Today counts as
	 * inside the free period when it falls on or between the begin and end days, compared by
	 * calendar day through compareDates. A begin time later today still counts, because same-day
	 * compares as 0. If the times fail to parse, the exception is printed and the panel's period
	 * state is left unchanged.
	 */
	private void applyFreeTimeInfo(FreeTimeResult result) {
		int freeTimeLen = Integer.parseInt(result.getFreeTimeLength());
		SharedPreferences.Editor editor = context.getSharedPreferences("freetime_info", Context.MODE_PRIVATE).edit();
		editor.putInt("freetimelen", freeTimeLen);
		editor.commit();
		String beginTime = result.getBeginTime();
		String endTime = result.getEndTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date beginDate = sdf.parse(beginTime);
			Date endDate = sdf.parse(endTime);
			Date systemDate = new Date();

			if (compareDates(beginDate, systemDate) <= 0 && compareDates(systemDate, endDate) <= 0) {
				loginPanel.setInFreePeriod(true);
			} else {
				loginPanel.setInFreePeriod(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the session's bean count and half of it using integer division, so 61 beans show 61
	 * and 30. Nothing changes while no user is in the session.
	 */
	private void updateBeanDisplay() {
		if (SessionInfo.getUserInfo() != null) {
			UserInfo userInfo = SessionInfo.getUserInfo();
			if (userInfo != null) {
				loginPanel.showBeans(userInfo.beanCount, userInfo.beanCount / 2);
			} else {
				loginPanel.showBeans(0, 0);
			}
		}
	}

	/**
	 * Only a code-0 result with data updates the display. Its balance is kept in beanBalance for
	 * performLogin, and any positive balance also marks free time as received. A null result falls
	 * back to the session's counts, and a non-zero code changes nothing.
	 */
	private void applyBeanResult(BeanResult result) {
		if (result != null) {
			if (result.getCode() == 0 && result.getData() != null) {
				int balance = result.getData().getBalance();
				beanBalance = balance;
				loginPanel.showBeanBalance(result.getData().getBeanCount(), result.getData().getBeanCount() / 2, balance);
				if (balance > 0) {
					loginPanel.setFreeTimeReceived(true);
				}
			}
		} else {
			updateBeanDisplay();
		}
	}

	/**
	 * Resets the status style first with applyStatus(-1), then redraws from wifiConnector's state.
	 * The disconnected, auth and connectFailed states hide the panel at once and stop the timer. A
	 * connected state whose SSID contains the platform's "<unknown ssid>" text shows the
	 * not-connected text and stops early, leaving timer and panel as they were. Any other state
	 * only gets the style reset.
	 */
	private void refreshConnectionStatus() {
		timeView.applyStatus(-1);
		switch (wifiConnector.getState()) {
		case disconnected:
		case auth:
		case connectFailed:
			timeView.setStatusText("未连接WiFi,请先连接运营商热点");
			timeView.stopTimer();
			timeView.setButtonVisibility(View.GONE);
			timeView.setTimerVisibility(View.GONE);
			loginPanel.setVisibility(View.GONE);
			break;
		case connected: {
			String ssid = wifiConnector.getSsid();
			if (ssid != null && !TextUtils.isEmpty(ssid) && ssid.indexOf("<unknown ssid>") >= 0) {
				timeView.setStatusText("未连接WiFi,请先连接运营商热点");
				timeView.setButtonVisibility(View.GONE);
				break;
			}
			timeView.setStatusText("已连接" + ssid);
			if (wifiConnector.isSupportedNetwork()) {
				// Logged in: the panel is hidden. Otherwise a hidden panel is revealed 300 ms
				// later through message 77, and an already visible one is left alone.
				if (MainActivity.wlanService != null && MainActivity.wlanService.isLoggedIn()) {
					hideLoginPanelDelayed();
				} else if (loginPanel.getVisibility() != View.VISIBLE) {
					uiHandler.sendEmptyMessageDelayed(77, 300L);
				}
				timeView.setButtonVisibility(View.GONE);
				loginPanel.setLoginEnabled(true);
			} else {
				hideLoginPanelDelayed();
				timeView.setButtonText("切换网络");
				timeView.setButtonVisibility(View.VISIBLE);
				timeView.setTag("switch");
				loginPanel.setLoginEnabled(false);
			}
			timeView.setTimerVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Posts message 74 only while the panel is visible. That message hides the panel and scrolls
	 * to the top after 300 ms, so repeated calls just hide it more than once.
	 */
	final void hideLoginPanelDelayed() {
		if (loginPanel.getVisibility() == View.VISIBLE) {
			uiHandler.sendEmptyMessageDelayed(74, 300);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops state callbacks from updating the views after they are destroyed.
		wifiConnector.removeStateListener(networkStateListener);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timeView != null) {
			// Slides the status view in from twice its width to its resting position over 800 ms
			// with deceleration.
			ObjectAnimator anim = ObjectAnimator.ofFloat(timeView, "translationX", timeView.getWidth() * 2, 0.0F);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(800);
			anim.start();
		}
		updateBeanDisplay();
		Logger.info("ConnectFragment_New", "initLoginPanelIfNeeded");
		Activity activity = getActivity();
		Intent intent = null;
		boolean isAutoLogin = false;
		if (activity != null) {
			intent = activity.getIntent();
			if (intent != null) {
				isAutoLogin = intent.getBooleanExtra("auto_login", false);
			}
		}
		// The auto_login extra is set back to false on the activity's intent, so later resumes do
		// not refill the panel. The account comes from the AccountManager when the service is
		// unbound or already logged in, and otherwise from the last saved account. Names that
		// AccountUtil treats as special select mode 2; all other names select mode 1.
		if (isAutoLogin) {
			intent.putExtra("auto_login", false);
			Account account = null;
			if (MainActivity.wlanService == null || MainActivity.wlanService.isLoggedIn()) {
				account = accountManager.getCurrentAccount();
			} else {
				account = PrefUtil.getLastAccount(getActivity());
			}
			if (account != null && account.username != null && !TextUtils.isEmpty(account.username)) {
				if (AccountUtil.isSpecialAccount(account.username)) {
					loginMode = 2;
					loginPanel.setMode(2);
				} else {
					loginMode = 1;
					loginPanel.setMode(1);
				}
				loginPanel.setAccount(account);
			}
		}
		if (!loadCachedAppWall(context)) {
			startAppWallTask();
		}
		// Bean counts are refreshed on every resume while a network is connected.
		if (NetworkUtil.isConnected(getActivity())) {
			startBeanTask();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Lays the items out in rows of three, but only for a code-0 result whose item count is a
	 * positive multiple of 3. Six items give two rows. Old rows are removed before the count is
	 * checked, so seven items leave the section empty.
	 */
	private void renderNavigate(NavigateResult contentNavigateInfo) {
		if (contentNavigateInfo == null) {
			return;
		}
		if (contentNavigateInfo.getCode() == 0 && contentNavigateInfo.getItems() != null) {
			if (navigateLayout.getChildCount() > 0) {
				navigateLayout.removeAllViews();
			}
			List<NavigateResult.NavigateItem> items = contentNavigateInfo.getItems();
			int size = items.size();
			if (size > 0 && (size % 3) == 0) {
				for (int i = 0; i < size; i += 3) {
					NavigateResult.NavigateItem item1 = items.get(i);
					NavigateResult.NavigateItem item2 = items.get(i + 1);
					NavigateResult.NavigateItem item3 = items.get(i + 2);
					ContentNavigate cn = (ContentNavigate) LayoutInflater.from(context).inflate(R.layout.content_navigate, null);
					cn.init();
					cn.bindFirstItem(context, item1.getIconUrl(), item1.getTitle());
					cn.bindSecondItem(context, item2.getIconUrl(), item2.getTitle());
					cn.bindThirdItem(context, item3.getIconUrl(), item3.getTitle());
					cn.setFirstItemClickListener(new NavigateClickListener(context, item1));
					cn.setSecondItemClickListener(new NavigateClickListener(context, item2));
					cn.setThirdItemClickListener(new NavigateClickListener(context, item3));
					navigateLayout.addView(cn);
				}
			}
		}
	}

	/**
	 * Returns true whenever the cached JSON parses, even if renderNavigate then draws nothing. In
	 * that case no fresh fetch is started from onCreateView.
	 */
	private boolean loadCachedNavigate(Context context) {
		String content = DbHelper.getCachedNavigate(context);
		boolean result = false;
		if (content != null && !TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObj = new JSONObject(content);
				NavigateResult cachedResult = new NavigateResult(jsonObj);
				renderNavigate(cachedResult);
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Starts at true and turns false only when the cache is missing, empty or unparsable. Content
	 * is enabled first, so the news view is interactive even without a cache.
	 */
	private boolean loadCachedHottestNews(Context context) {
		newsView.setContentEnabled(true);
		boolean result = true;
		String content = DbHelper.getCachedHottestNews(context);
		if (content != null && !TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObj = new JSONObject(content);
				HottestNewsResult cachedResult = new HottestNewsResult(jsonObj);
				renderHottestNews(cachedResult);
			} catch (JSONException e) {

				e.printStackTrace();
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/** 显示游戏推荐的历史纪录 */
	private boolean loadCachedAppWall(Context context) {
		String content = DbHelper.getCachedAppWall(context);
		boolean result = false;
		if (content != null && !TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObj = new JSONObject(content);
				AppWallResult cachedResult = new AppWallResult(jsonObj);
				renderAppWall(cachedResult);
				result = true;
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds 8 independent decimal digits, leading zeros allowed, such as "04719302". The result
	 * fills the [rnd] placeholder in tracking URLs.
	 */
	static String generateRandomDigits() {
		Random random = new Random();
		String result = "";
		for (int i = 0; i < 8; i++) {
			result += random.nextInt(10) + "";
		}
		return result;
	}

	/**
	 * Lays items out in rows of four. The loop runs while i + 3 < length, so 10 items make rows at
	 * 0 and 4 and the last two are not shown. A result with items makes the title container
	 * visible and clears old rows before the loop.
	 */
	private void renderAppWall(AppWallResult contentAppWallInfo) {

		if (contentAppWallInfo == null) {

			Logger.info("ConnectFragment_New", "contentAppWallInfo is null");
		} else if (contentAppWallInfo.getItems() == null) {
			Logger.info("ConnectFragment_New", "contentAppWallInfo.getDataList is null");
		} else {
			gamesTitleContainer.setVisibility(View.VISIBLE);
			if (gamesLayout.getChildCount() > 0) {
				gamesLayout.removeAllViews();
			}
			gamesTitleView.setText(contentAppWallInfo.getTitle());
			List<AppWallResult.AppWallItem> items = contentAppWallInfo.getItems();
			int length = items.size();
			for (int i = 0; i + 3 < length; i += 4) {
				AppWallResult.AppWallItem app1 = items.get(i);
				AppWallResult.AppWallItem app2 = items.get(i + 1);
				AppWallResult.AppWallItem app3 = items.get(i + 2);
				AppWallResult.AppWallItem app4 = items.get(i + 3);
				HottestGames games = (HottestGames) LayoutInflater.from(context).inflate(R.layout.hottest_games, null);
				games.init();
				games.bindFirstGame(app1.getName(), app1.getIconUrl());
				games.bindSecondGame(app2.getName(), app2.getIconUrl());
				games.bindThirdGame(app3.getName(), app3.getIconUrl());
				games.bindFourthGame(app4.getName(), app4.getIconUrl());
				if (i == 0) {
					// Rows starting at 0 and 4 get tracking URLs for each tile that differ only in
					// their cid value. Later rows are built without a tracking URL. The bracketed
					// placeholders are filled by reportTrackUrl on click.
					games.setFirstGameClickListener(new AppClickListener(context, app1, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600301&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
					games.setSecondGameClickListener(new AppClickListener(context, app2, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600302&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
					games.setThirdGameClickListener(new AppClickListener(context, app3, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600303&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
					games.setFourthGameClickListener(new AppClickListener(context, app4, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600304&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
				} else if (i == 4) {
					games.setFirstGameClickListener(new AppClickListener(context, app1, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600305&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
					games.setSecondGameClickListener(new AppClickListener(context, app2, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600306&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
					games.setThirdGameClickListener(new AppClickListener(context, app3, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600307&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
					games.setFourthGameClickListener(new AppClickListener(context, app4, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600308&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]"));
				} else {
					games.setFirstGameClickListener(new AppClickListener(context, app1));
					games.setSecondGameClickListener(new AppClickListener(context, app2));
					games.setThirdGameClickListener(new AppClickListener(context, app3));
					games.setFourthGameClickListener(new AppClickListener(context, app4));
				}

				// Checked inside the loop. Without a bound, non-empty phone number, the title and
				// container are hidden and the method returns before the first row is added, so
				// the section stays empty.
				String phoneNumber = SessionInfo.getUserInfo() != null ? SessionInfo.getUserInfo().phoneNumber : null;
				boolean isPhoneBinded = phoneNumber != null && SessionInfo.isPhoneBound() && !TextUtils.isEmpty(phoneNumber);
				if (!isPhoneBinded) {
					gamesTitleView.setVisibility(View.GONE);
					gamesTitleContainer.setVisibility(View.GONE);
					return;
				}
				gamesLayout.addView(games);
			}
		}
	}

	/**
	 * Needs at least one group holding at least four items. Items 0 to 3 are read before anything
	 * is bound, so a shorter group throws inside the try after extraId is updated, and nothing new
	 * is bound.
	 */
	private void renderHottestNews(HottestNewsResult contentHottestNewsInfo) {
		newsView.setContentEnabled(true);
		if (contentHottestNewsInfo == null) {
			return;
		}
		if (contentHottestNewsInfo.getGroups() != null) {
			List<HottestNewsResult.NewsGroup> dataList = contentHottestNewsInfo.getGroups();
			if (dataList == null || dataList.size() == 0) {
				return;
			}
			try {
				final HottestNewsResult.NewsGroup firstNews = dataList.get(0);
				extraId = String.valueOf(contentHottestNewsInfo.getExtraId());
				HottestNewsResult.NewsItem headNews = firstNews.items.get(0);
				HottestNewsResult.NewsItem secondaryNews1 = firstNews.items.get(1);
				HottestNewsResult.NewsItem secondaryNews2 = firstNews.items.get(2);
				HottestNewsResult.NewsItem secondaryNews3 = firstNews.items.get(3);
				Context context = this.context;
				float photoHeight = this.context.getResources().getDimension(R.dimen.hottest_news_layout_height);
				// 将布局高度换算为像素后附加到头条图片地址
				int height = (int) (context.getResources().getDisplayMetrics().density * photoHeight + 0.5f);
				StringBuffer headNewsPhotoUrl = new StringBuffer(headNews.imageUrl);
				headNewsPhotoUrl.append("&height=" + height);

				newsView.bindHeadNews(this.context, headNewsPhotoUrl.toString(), headNews.title);
				System.out.println("qqaaaa" + headNewsPhotoUrl.toString());
				newsView.bindFirstNews(this.context, secondaryNews1.imageUrl, secondaryNews1.title);
				newsView.bindSecondNews(this.context, secondaryNews2.imageUrl, secondaryNews2.title);
				newsView.bindThirdNews(this.context, secondaryNews3.imageUrl, secondaryNews3.title);
				newsView.setHeadNewsClickListener(new NewsClickListener(this.context, headNews));
				newsView.setFirstNewsClickListener(new NewsClickListener(this.context, secondaryNews1));
				newsView.setSecondNewsClickListener(new NewsClickListener(this.context, secondaryNews2));
				newsView.setThirdNewsClickListener(new NewsClickListener(this.context, secondaryNews3));
				// Reports the more-news tracking URL only while connected, then always opens the
				// first group's page in WebViewActivity.
				newsView.setMoreNewsClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (NetworkUtil.isConnected(ConnectFragment_New.this.context)) {
							reportTrackUrl(ConnectFragment_New.this.context, "http://203.0.113.10/wlanapi/wifiad/trk/?clk=1&cid=3600205&rnd=[rnd]&imei=[imei]&userid=[userid]&phone=[phone]&pid=[pid]");
						}
						Intent intent = new Intent(ConnectFragment_New.this.context, WebViewActivity.class);
						intent.putExtra("url", firstNews.url);
						intent.putExtra("titleName", firstNews.title);
						startActivity(intent);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the worker thread started by startLogin, which is why most view updates are posted
	 * to uiHandler. Code 0 reports success, queues a bean refresh after a bean-mode login, hides
	 * the panel and posts message 58. Code -200 posts a prompt with arg2 38. Code 40000 opens a
	 * fixed web page in the browser and posts a prompt. Code -4 does nothing. Every other code
	 * reports a failure and posts ErrorMessages' text through message 2.
	 */
	private void renderTimeCardInfo(int errorCode) {
		loginInProgress = false;
		boolean isLoginSuccess = errorCode == 0;
		if (isLoginSuccess) {
			if (MainActivity.eventReporter != null) {
				MainActivity.eventReporter.report("登录", 10000);
				MainActivity.eventReporter.flush();
			}

			// The bean description load is started only for a bean-mode login; its completion
			// callback then refreshes the bean counts.
			if (loginMode == 0 && beanLoginPending) {
				ConnectionManager.getInstance().setBeanDescriptionCallback(new ConnectionManager.BeanDescriptionLoadCallback() {

					@Override
					public void onBeanDescriptionLoadCompleted() {
						startBeanTask();
					}
				});
				ConnectionManager.getInstance().loadBeanDescription();
			}
			hideLoginPanelDelayed();
			uiHandler.sendEmptyMessage(58);
		} else if (errorCode == -200) {
			uiHandler.obtainMessage(2, 37, 38, getActivity().getString(R.string.pppoeLogining)).sendToTarget();
		} else if (errorCode == 40000) {
			Uri uri = Uri.parse("http://www.baidu.com");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			uiHandler.obtainMessage(2, 37, -1, getActivity().getString(R.string.browser_login)).sendToTarget();
		} else if (errorCode != -4) {
			if (MainActivity.eventReporter != null) {
				MainActivity.eventReporter.report("登录", 20360);
			}
			if (errorCode == 30100 || errorCode == 30255 || errorCode == 91005) {
				errorCount++;
			}
			if (errorCount == 3) {
				errorCount = 0;
				uiHandler.sendEmptyMessage(7);
			}
			// Code -3 also posts message 4, which offers to restart Wi-Fi. The error text is still
			// posted afterwards.
			if(errorCode==-3){
				Message msg = Message.obtain(uiHandler, 4);
				uiHandler.sendMessage(msg);
			}
			String showError = ErrorMessages.getMessage(getActivity(), errorCode);
			
			uiHandler.obtainMessage(2, 37, -1, showError).sendToTarget();
		}
	}

	/**
	 * True when ForceLogoffHelper reports hotspot type 0 or 7 for the current SSID, or when the
	 * network type is 1. performLogin returns early without starting a login unless this is true.
	 */
	final boolean canLogin() {
		return ForceLogoffHelper.getHotspotType(wifiConnector.getSsid()) == 0 || wifiConnector.getNetworkType() == 1 || ForceLogoffHelper.getHotspotType(wifiConnector.getSsid()) == 7;
	}

	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each call starts a new thread. isAuto selects the bean login keyed by phone; performLogin
	 * passes an empty phone for it. Otherwise it selects the username/password login. The try
	 * covers only the thread start; failures inside the thread are not caught here.
	 */
	final void startLogin(final String phone, final String pwd, final boolean isAuto) {
		try {
			new Thread() {

				@Override
				public void run() {
					int result;
					if (isAuto) {
						result = ConnectionManager.getInstance().beanLogin(getActivity(), phone);
					} else {
						result = ConnectionManager.getInstance().login(phone, pwd);
					}
					renderTimeCardInfo(result);
				}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showBindFreeHint() {
		showBindPhoneDialog(R.string.bind_bean_hint_free);
	}

	/**
	 * The dialog's positive button opens the registration screen. The message text doubles as the
	 * fragment-manager tag.
	 */
	private void showBindPhoneDialog(int resId) {
		Bundle bundle = new Bundle();
		bundle.putString("title", getResources().getString((R.string.alertdialog_title)));
		bundle.putString("msg", getResources().getString(resId));
		WlanAlertDialogFragment dlg = WlanAlertDialogFragment.newInstance(bundle);
		dlg.setPositiveButton(getResources().getString(R.string.goto_bind_phone), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (context != null) {
					startActivity(new Intent(context, RegisterActivity.class));
				}
			}
		});
		dlg.show(getFragmentManager(), getResources().getString(resId));
	}

	/**
	 * Callers must ensure MainActivity.wlanService is non-null, because the first test calls it
	 * directly. The login listener and serviceBindListener both check this. An allowed, already
	 * logged-in session only redraws the logged-in state through message 58. A fresh login needs
	 * canLogin. When login is not allowed and no current account exists, an account with an empty
	 * username is stored.
	 */
	private void performLogin() {
		if (MainActivity.wlanService.isLoggedIn() && canLogin()) {
			uiHandler.sendEmptyMessage(58);
		} else if (MainActivity.wlanService != null && !MainActivity.wlanService.isLoggedIn() && canLogin()) {
			loginInProgress = true;
			autoLoginPending = false;
			// loginCallback is installed only when the service has no callback yet, so an existing
			// callback is kept.
			if (MainActivity.wlanService.getLoginCallback() == null) {
				MainActivity.wlanService.setLoginCallback(loginCallback);
			}
			if (loginMode == 0) {
				Logger.info("BEAN", PasswordUtil.getTimestamp() + "bean Login start");
				if (SessionInfo.isPhoneBound()) {
					// Beans suffice with a positive server balance or at least 60 session beans. A
					// balance of 0 with 59 beans shows the not-enough dialog. The session count is
					// read only when the balance is not positive.
					boolean hasBeans = beanBalance > 0 || SessionInfo.getUserInfo().beanCount >= 60;
					if (!hasBeans) {
						Bundle bundle = new Bundle();
						bundle.putString("title", getResources().getString((R.string.alertdialog_title)));
						bundle.putString("msg", getResources().getString((R.string.bean_isnot_enough)));
						WlanAlertDialogFragment dlg1 = WlanAlertDialogFragment.newInstance(bundle);
						dlg1.setPositiveButton(getResources().getString(R.string.goto_bind_phone), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(getActivity(), RegisterActivity.class));
							}
						});
						dlg1.show(getFragmentManager(), getResources().getString(R.string.bean_isnot_enough));
					} else {
						// Mode 100 puts the panel in its progress display and step 0 starts the
						// progress. Auto login is turned off and message 73 shows the logging-in
						// state. beanLoginPending lets renderTimeCardInfo start the bean
						// description load after success.
						loginPanel.setMode(100);
						loginPanel.setProgressStep(0);
						ConnectionManager.getInstance();
						ConnectionManager.setAutoLogin(getActivity(), false);
						uiHandler.sendEmptyMessage(73);
						beanLoginPending = true;
						if (MainActivity.wlanService != null) {
							startLogin("", "", true);
						}
					}
				} else {
					showBindPhoneDialog(R.string.bind_bean_hint);
				}
			} else {
				String user = loginPanel.getAccountName(loginMode);
				if (TextUtils.isEmpty(user)) {
					showToast(getActivity().getString(R.string.accountedithint));
				} else {
					String pw = loginPanel.getPassword(loginMode);
					if (TextUtils.isEmpty(pw)) {
						showToast(getActivity().getString(R.string.pwedithint));
					} else {
						loginPanel.setMode(100);
						loginPanel.setProgressStep(0);
						// The weak-password check runs before anything is saved. A rejected
						// password clears loginInProgress and puts the panel back in the current
						// mode.
						if (PasswordUtil.isWeakPassword(pw, user)) {
							showToast(getActivity().getString(R.string.weak_pw_hint));
							loginInProgress = false;
							loginPanel.setMode(loginMode);
						} else {
							String name = user.trim();
							String ps = pw.trim();
							Account account = accountManager.getCurrentAccount();
							// The current account is reused unless its username differs from the
							// typed one. A replacement starts with id -1. A current account with a
							// null username is also reused.
							if (account == null || (account.username != null && !account.username.equals(name))) {
								account = new Account();
								account.id = -1;
							}
							account.username = name;
							account.checkCode = loginPanel.getCheckCode(loginMode);
							account.isEmployee = false;
							account.lastLoginTime = Integer.valueOf((int) System.currentTimeMillis());
							account.provider = "ChinaNet";
							account.password = ps;
							// saveAccount returns -1 when no id is assigned, and only a real id is
							// remembered as the last account.
							int id = PasswordUtil.saveAccount(getActivity(), account);
							if (id != -1) {
								PrefUtil.saveLastAccountId(getActivity(), id);
							}
							accountManager.setCurrentAccount(account);
							uiHandler.sendEmptyMessage(73);
							// Hotspot type 7 prefixes "ct/" to the username. Both branches append
							// the suffix PrefUtil gives for the account and send the trimmed
							// password.
							if (ForceLogoffHelper.getHotspotType(wifiConnector.getSsid()) == 7) {
								String userName = accountManager.getCurrentAccount().username;
								startLogin("ct/" + userName + PrefUtil.getAccountSuffix(account), accountManager.getCurrentAccount().password, false);
							} else {
								startLogin(accountManager.getCurrentAccount().username + PrefUtil.getAccountSuffix(account), accountManager.getCurrentAccount().password, false);
							}
						}
					}
				}
			}
		} else if (accountManager != null && accountManager.getCurrentAccount() == null) {
			Account account = new Account();
			account.username = "";
			accountManager.setCurrentAccount(account);
		}
	}

	/**
	 * Fills placeholders on a new thread and sends a GET. [rnd] is always replaced. The others are
	 * replaced only if found past index 0, which holds for any URL starting with a scheme. [imei]
	 * and [userid] both get capi.getid. [phone] gets the bound phone number, or an empty string
	 * when none is bound. Errors are printed, not rethrown.
	 */
	private void reportTrackUrl(final Context context, final String trackUrl) {
		new Thread() {

			@Override
			public void run() {
				try {
					Capi capi = new Capi();
					String tempUrl = trackUrl.replace("[rnd]", generateRandomDigits());
					if (tempUrl.indexOf("[pid]") > 0) {
						tempUrl = tempUrl.replace("[pid]", "1");
					}
					if (tempUrl.indexOf("[imei]") > 0) {
						tempUrl = tempUrl.replace("[imei]", capi.getid(context));
					}
					if (tempUrl.indexOf("[userid]") > 0) {
						tempUrl = tempUrl.replace("[userid]", capi.getid(context));
					}
					if (tempUrl.indexOf("[phone]") > 0) {
						tempUrl = tempUrl.replace("[phone]", SessionInfo.isPhoneBound() ? SessionInfo.getUserInfo().phoneNumber : "");
					}
					new HttpClient().get(tempUrl);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Compares by calendar day: two times on the same day return 0 whatever their hours, such as
	 * 09:00 and 23:00. Different days return -1 or 1 by instant order.
	 */
	private static int compareDates(Date date1, Date date2) {
		int result = 0;
		int year1st = date1.getYear(), month1st = date1.getMonth(), day1st = date1.getDate();
		int year2nd = date2.getYear(), month2nd = date2.getMonth(), day2nd = date2.getDate();

		if (year1st != year2nd || month1st != month2nd || day1st != day2nd) {
			if (date1.before(date2)) {
				result = -1;
			} else if (date1.after(date2)) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * The button text is reset before the code is examined. Codes -1, 1 and a null result show the
	 * system-error toast. Code 0 marks free time received, saves today's date, opens the
	 * free-Wi-Fi screen with the stored length and refreshes beans. Code 1003 does the same except
	 * the screen. Code 1002 unmarks and asks for a phone binding. Code 1000 asks only when no
	 * phone is bound, and needs a session user.
	 */
	private void handleFreeSurfResult(FreeSurfResult result) {
		loginPanel.setFreeSurfButtonText(getResources().getString(R.string.free_surf_state_receive));
		if (result == null) {
			Toast.makeText(context, getResources().getString(R.string.system_error), Toast.LENGTH_SHORT).show();
		} else {
			switch (result.getCode()) {
			case -1:
				Toast.makeText(context, getResources().getString(R.string.system_error), Toast.LENGTH_SHORT).show();
				break;
			case 0: {
				loginPanel.setFreeTimeReceived(true);
				PrefUtil.saveFreeTimeDate(context, new Date());
				Intent intent = new Intent(context, FreeWifiActivity.class);
				// Reads the length applyFreeTimeInfo stored; 0 is passed if FreeTimeTask has never
				// succeeded.
				intent.putExtra("freeTimeLen", context.getSharedPreferences("freetime_info", Context.MODE_PRIVATE).getInt("freetimelen", 0));
				startActivity(intent);
				startBeanTask();
				break;
			}
			case 1:
				Toast.makeText(context, getResources().getString(R.string.system_error), Toast.LENGTH_SHORT).show();
				break;
			case 1000: {
				String phoneNumber = SessionInfo.getUserInfo().phoneNumber;
				if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber) && SessionInfo.isPhoneBound()) {
					break;
				}
				showBindPhoneDialog(R.string.bind_bean_hint_free);
				break;
			}
			case 1002:
				Toast.makeText(context, getResources().getString(R.string.bind_bean_hint_free), Toast.LENGTH_SHORT).show();
				loginPanel.setFreeTimeReceived(false);
				showBindPhoneDialog(R.string.bind_bean_hint_free);
				break;
			case 1003:
				Toast.makeText(context, getResources().getString(R.string.freetime_received), Toast.LENGTH_SHORT).show();
				loginPanel.setFreeTimeReceived(true);
				PrefUtil.saveFreeTimeDate(context, new Date());
				startBeanTask();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment, so messages posted
	 * from the login and callback threads are handled there. Each case number names one screen
	 * update: failure texts, the logged-in state, the logging-in state, and panel show, hide and
	 * reset.
	 */
	Handler idleHandler = new Handler() {}, uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Relays the prompt to message 6 with both arguments unchanged; an empty text is
			// dropped.
			case 2: {
				String info = (String) msg.obj;
				Integer flag = msg.arg1;
				Integer color = msg.arg2;
				if (!TextUtils.isEmpty(info)) {
					uiHandler.obtainMessage(6, flag, color, info).sendToTarget();
				}
			}
				break;
			// Offers a Wi-Fi restart. The one-shot listener is added before Wi-Fi is switched off,
			// so the disable event cannot be missed. That event switches Wi-Fi back on and starts
			// a scan, and the enable event dismisses the dialog and removes the listener.
			case 4: {
				timeView.setProgressVisible(false);
				loginPanel.setLoginEnabled(true);
				WlanAlertDialogFragment dlg = WlanAlertDialogFragment.create(3);
				dlg.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.setMessage(getActivity().getString(R.string.wifi_restarting));
						progressDialog.show();
						wifiConnector.addStateListener(new WifiEventAdapter() {

							@Override
							public void onWifiDisable() {
								wifiConnector.setWifiEnabled(true);
								wifiConnector.startScan();
							}

							@Override
							public void onStateChange(boolean isWifiEnabled) {
								if (isWifiEnabled) {
									// The fragment may be detached by the time Wi-Fi returns, so
									// the dialog is dismissed only while the activity is alive and
									// the fragment is added.
									if (getActivity() != null && !getActivity().isFinishing()
											&& progressDialog.isShowing() && isAdded()) {
										progressDialog.dismiss();
									}
									wifiConnector.removeStateListener(this);
								}
							}
						});
						wifiConnector.setWifiEnabled(false);
					}
				});
				dlg.show(getFragmentManager(), "dialog");
			}
				break;
			// arg1 37 marks a login failure: the panel returns to the current mode. Any other arg1
			// only resets the status style. The progress view is hidden and login re-enabled
			// either way.
			case 6: {
				String info = (String) msg.obj;
				Integer flag = msg.arg1;
				Integer color = msg.arg2;
				timeView.setProgressVisible(false);
				loginPanel.setLoginEnabled(true);
				if (flag == 37) {
					timeView.applyStatus(37);
					loginPanel.setMode(loginMode);
				} else {
					timeView.applyStatus(-1);
				}
				Logger.debug("prompt", "prompt is " + info);
				timeView.setStatusText(info);
			}
				break;
			// The wrong-password dialog is shown only for modes 1 and 2. An employee account gets
			// a different message from the others.
			case 7: {
				timeView.setProgressVisible(false);
				loginPanel.setMode(loginMode);
				if (loginMode != 0) {
					final Bundle bundle = new Bundle();
					String message = "";
					if (accountManager.getCurrentAccount() != null && accountManager.getCurrentAccount().isEmployee) {
						message = getActivity().getString(R.string.wrongpwd_info);
					} else {
						message = getActivity().getString(R.string.timecard_wrongpwd_info);
					}
					bundle.putString("msg", message);
					WlanAlertDialogFragment dlg = WlanAlertDialogFragment.newInstance(bundle);
					dlg.show(getFragmentManager(), "dialog");
				}
			}
				break;
			// Returns to the login view: recomputes the status, shows the panel, marks the
			// connection offline, stops the timer and scrolls to the top. In bean mode it also
			// redraws and refetches the bean counts.
			case 50: {
				refreshConnectionStatus();
				loginPanel.setVisibility(View.VISIBLE);
				loginPanel.setMode(loginMode);
				ConnectionManager.getInstance().setOnline(false);
				if (loginMode == 0 && context != null) {
					updateBeanDisplay();
					new BeanInfoTask(context).execute();
				}
				timeView.stopTimer();
				scrollView.smoothScrollTo(0, 0);
			}
				break;
			case 56: {
				ConnectionManager.getInstance().getLoginState().setState(1);
			}
				break;
			// Shows a fixed entry-point failure text; the text carried in msg.obj is not used.
			case 57: {
				timeView.setStatusText("登陆失败，无法获取认证入口");
				loginPanel.setMode(loginMode);
				timeView.setProgressVisible(false);
				loginPanel.setLoginEnabled(true);
			}
				break;
			// Logged-in state: the timer restarts in bean mode when loginMode is 0, and news is
			// refetched. The action button becomes logout. The saved login type is 1 for bean mode
			// and 2 for the account modes.
			case 58: {
				timeView.setStatusText("已登陆" + wifiConnector.getSsid());
				timeView.setTimerVisibility(View.VISIBLE);
				timeView.setButtonVisibility(View.VISIBLE);
				hideLoginPanelDelayed();
				timeView.stopTimer();
				startHottestNewsTask();
				if (loginMode == 0) {
					timeView.startTimer(true);
				} else {
					timeView.startTimer(false);
				}
				timeView.setButtonText("登出");
				timeView.setTag("logout");
				timeView.setProgressVisible(false);
				loginPanel.setLoginEnabled(true);
				timeView.applyStatus(-1);
				if (loginMode == 0) {
					PrefUtil.saveLoginType(getActivity(), 1);
				} else {
					PrefUtil.saveLoginType(getActivity(), 2);
				}
			}
				break;
			case 59: {
				uiHandler.obtainMessage(2, 37, -1, "登录失败，请稍候重试！").sendToTarget();
			}
				break;
			// msg.obj must be an Integer; code 40000 restarts the timer in non-bean mode.
			case 68: {
				int code = (Integer) msg.obj;
				if (code == 40000) {
					timeView.stopTimer();
					timeView.startTimer(false);
				}
			}
				break;
			// Logging-in state: shows progress and disables login until message 6, 57 or 58
			// enables it again.
			case 73: {
				timeView.applyStatus(-1);
				timeView.setStatusText("正在登陆中，请稍后");
				timeView.setTimerVisibility(View.GONE);
				timeView.setButtonVisibility(View.GONE);
				timeView.setProgressVisible(true);
				loginPanel.setLoginEnabled(false);
			}
				break;
			case 74: {
				loginPanel.setVisibility(View.GONE);
				scrollView.smoothScrollTo(0, 0);
			}
				break;
			// Same as message 50 except that the online flag and the displayed bean counts are
			// left unchanged.
			case 75: {
				refreshConnectionStatus();
				loginPanel.setVisibility(View.VISIBLE);
				loginPanel.setMode(loginMode);
				if (loginMode == 0 && context != null) {
					new BeanInfoTask(context).execute();
				}
				timeView.stopTimer();
				scrollView.smoothScrollTo(0, 0);
			}
				break;
			// Posted by most network callbacks to redraw the status on the handler's thread.
			case 76: {
				timeView.setProgressVisible(false);
				refreshConnectionStatus();
			}
				break;
			case 77: {
				loginPanel.setVisibility(View.VISIBLE);
				loginPanel.setMode(loginMode);
				scrollView.smoothScrollTo(0, 0);
			}
				break;
			default:
				break;
			}
		}
	};
	private int freeTimeLength = 30;
	/** 当前赠送的积分 */
	int beanBalance = 0;
	/**
	 * 0 selects bean login; 1 and 2 are the two account tabs. Mode 100 is only ever passed to the
	 * panel and is never stored here.
	 */
	int loginMode = 0;
	/**
	 * Maps the service's step reports onto the panel and the handler. Step 0 success sets progress
	 * step 3, and failure posts message 59. Step 10 success sets progress step 1, and failure
	 * posts message 57. Step 20 success stores the session id and logoff URL before posting the
	 * result, choosing message 70 for ordinary hotspots and 49 for portable, partner or hotel
	 * Wi-Fi.
	 */
	LoginCallback loginCallback = new LoginCallback() {

		@Override
		public void onResult(int step, boolean result, Object data) {
			switch (step) {
			case 0: {
				if (result) {
					loginPanel.setProgressStep(3);
				} else {
					uiHandler.sendEmptyMessage(59);
				}
			}
				break;
			case 10: {
				if (result) {
					loginPanel.setProgressStep(1);
				} else {
					uiHandler.sendMessage(uiHandler.obtainMessage(57, "认证错误，请稍候重试！(1001)"));
				}
			}
				break;
			case 20: {
				if (result) {
					LoginResult loginResult = (LoginResult) data;
					if (loginResult != null) {
						ConnectionManager.getInstance().setSessionId(loginResult.getSessionId());
						ConnectionManager.getInstance().setLogoffUrl(loginResult.getLogoffUrl());
						if (!wifiConnector.isPortableWifi() && !wifiConnector.isPartnerWifi() && !wifiConnector.isHotelWifi()) {
							uiHandler.sendMessage(uiHandler.obtainMessage(70, loginResult));
						} else {
							uiHandler.sendMessage(uiHandler.obtainMessage(49, loginResult));
						}
					} else {
						uiHandler.sendMessage(uiHandler.obtainMessage(57, "认证错误，请稍候重试！(1003)"));
					}
				} else {
					// A failure with a prompt first reports its error code and posts the prompt as
					// message 62. Message 49 is posted with null in every failure case.
					LoginResult loginResult = (LoginResult) data;
					if (loginResult != null && loginResult.getPrompt() != null) {
						if (MainActivity.eventReporter != null) {
							MainActivity.eventReporter.report("登录", loginResult.getErrorCode());
						}
						uiHandler.sendMessage(uiHandler.obtainMessage(62, loginResult.getPrompt()));
					}
					uiHandler.sendMessage(uiHandler.obtainMessage(49, null));
				}
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Wi-Fi enabled restarts all four content loads. Wi-Fi disabled sets the service state to
	 * LOGOUT. The online flag is cleared on every state change.
	 */
	private NetworkStateListener networkStateListener = new WifiEventAdapter() {
		@Override
		public void onStateChange(boolean isWifiEnabled) {
			Logger.info("ConnectFragment_New", "onStateChange: ready" + isWifiEnabled);
			if (isWifiEnabled) {
				startBeanTask();
				startNavigateTask();
				startHottestNewsTask();
				startAppWallTask();
			}
			if (!isWifiEnabled && MainActivity.wlanService != null) {
				MainActivity.wlanService.setConnectState(ConnectState.Type.LOGOUT);
			}
			ConnectionManager.getInstance().setOnline(false);
			// && binds tighter than ||, so this reads isWifiEnabled || (context != null && Wi-Fi
			// not connected). A change during a login sets reconnectPending before the status
			// redraw.
			if (isWifiEnabled || context != null && !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				if (loginInProgress) {
					reconnectPending = true;
				}
				uiHandler.sendEmptyMessage(76);
			}

		}

		@Override
		public void onWifiEnable() {
			Logger.info("ConnectFragment_New", "onWifiEnable");
			uiHandler.sendEmptyMessage(76);
		}

		@Override
		public void onObtainIp() {
			Logger.info("ConnectFragment_New", "onObtainIp");
			uiHandler.sendEmptyMessage(76);
		}

		@Override
		public void onWifiDisable() {
			Logger.info("ConnectFragment_New", "onWifiDisable");
			if(MainActivity.wlanService!=null)
				MainActivity.wlanService.setConnectState(ConnectState.Type.LOGOUT);
			uiHandler.sendEmptyMessage(76);
		}

		// A network connect while the service is in LOGOUT state triggers a logout on a new
		// thread, but only when a logoff URL is saved under "LASTLOGININFO". The status redraw is
		// posted in every case.
		@Override
		public void onConnectNetwork(ScanResult result) {
			Logger.info("ConnectFragment_New", "onConnectNetWork");
			if (MainActivity.wlanService != null && MainActivity.wlanService.getConnectState() == ConnectState.Type.LOGOUT) {
				if (context == null) {
					return;
				}
				SharedPreferences preferences = context.getSharedPreferences("LASTLOGININFO", Context.MODE_PRIVATE);
				final String logUrl = preferences.getString("LOGOFF_URL", null);
				if (logUrl != null && !"".equals(logUrl)) {
					new Thread() {
						@Override
						public void run() {
							if (MainActivity.wlanService != null) {
								Logger.info("ConnectFragment_New", "logout from onConnectWork, will call wispr logout");
								if (MainActivity.eventReporter != null)
									MainActivity.eventReporter.report("登出", 11010);
								ConnectionManager.getInstance().setOnline(false);
								timeView.stopTimer();
								MainActivity.wlanService.logout(false);
							}
						}
					}.start();
				}
			}
			uiHandler.sendEmptyMessage(76);
		}

		// A switch to mobile data reloads all content. A switch to Wi-Fi clears the online flag,
		// and with mobile policy 1 it disconnects and reconnects through ConnectionManager.
		@Override
		public void onConnectivityChanged(int type) {
			Logger.info("ConnectFragment_New", "connectivityChandged type: " + type);
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE: {
				startBeanTask();
				startNavigateTask();
				startHottestNewsTask();
				startAppWallTask();
			}
				break;
			case ConnectivityManager.TYPE_WIFI: {
				ConnectionManager.getInstance().setOnline(false);
				if (PrefUtil.getMobilePolicy(context) == 1) {
					ConnectionManager.getInstance().disconnect(context);
					ConnectionManager.getInstance().reconnect(context);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set by the login click while the service is unbound; performLogin clears it once a login
	 * actually starts.
	 */
	boolean autoLoginPending = false;

	/**
	 * Runs on the UI thread and only while the fragment has an activity. It publishes the service
	 * through the static MainActivity.wlanService and initialises it. A pending click is replayed
	 * with performLogin followed by resumeLogin; otherwise the service is refreshed.
	 */
	private WlanAPP.ServiceBindListener serviceBindListener = new WlanAPP.ServiceBindListener() {

		@Override
		public void onServiceBound(final WlanService service) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MainActivity.wlanService = service;
						service.init();
						if (autoLoginPending) {
							performLogin();
							service.resumeLogin();
						} else {
							service.refresh("MainActivity_onServiceBind");
						}
					}
				});
			}
		}
	};

	/**
	 * A missing or FINISHED task is replaced by a new one using the current context. A RUNNING
	 * task is left alone, and a PENDING one is executed. The three helpers below follow the same
	 * rule.
	 */
	private void startBeanTask() {
		if (beanTask == null || beanTask.getStatus() == AsyncTask.Status.FINISHED) {
			beanTask = new BeanInfoTask(context);
		}
		if (beanTask.getStatus() != AsyncTask.Status.RUNNING) {
			beanTask.execute();
		}
	}

	private void startNavigateTask() {
		if (navigateTask == null || navigateTask.getStatus() == AsyncTask.Status.FINISHED) {
			navigateTask = new NavigateLoadTask(context);
		}
		if (navigateTask.getStatus() != AsyncTask.Status.RUNNING) {
			navigateTask.execute();
		}
	}

	private void startHottestNewsTask() {
		if (hottestNewsTask == null || hottestNewsTask.getStatus() == AsyncTask.Status.FINISHED) {
			// A new instance picks up the extraId stored by the last renderHottestNews.
			hottestNewsTask = new HottestNewsTask(context, channelId, serviceId, userType, extraId);
		}
		if (hottestNewsTask.getStatus() != AsyncTask.Status.RUNNING) {
			hottestNewsTask.execute();
		}
	}

	private void startAppWallTask() {
		if (appWallTask == null || appWallTask.getStatus() == AsyncTask.Status.FINISHED) {
			appWallTask = new AppWallTask(context);
		}
		if (appWallTask.getStatus() != AsyncTask.Status.RUNNING) {
			appWallTask.execute();
		}
	}

	/**
	 * Fetches only when the session has a non-empty phone number; otherwise it returns null and
	 * nothing is rendered. onPostExecute renders only a code-0 result.
	 */
	public final class AppWallTask extends AsyncTask<Void, Void, AppWallResult> {

		private Context context;

		@Override
		protected AppWallResult doInBackground(Void... params) {
			AppWallResult contentAppWallInfo = null;

			if (SessionInfo.getUserInfo() != null) {
				String phoneNumber = SessionInfo.getUserInfo().phoneNumber;
				if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
					contentAppWallInfo = NordetraImageLoader.loadAppWall(context);
				}
			}
			return contentAppWallInfo;
		}

		@Override
		protected void onPostExecute(AppWallResult result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 0) {
				renderAppWall(result);
			}
		}

		public AppWallTask(Context context) {
			this.context = context;
		}

	}

	/**
	 * Opens the app detail screen for its item. The tracking URL is reported only when one was
	 * given, which happens for the first two app-wall rows. A null item or a failed AppInfo
	 * conversion makes the click do nothing.
	 */
	private final class AppClickListener implements View.OnClickListener {
		private AppInfo appInfo;
		private String trackUrl = null;
		private Context context;
		private AppWallResult.AppWallItem item;

		public AppClickListener(Context context, AppWallResult.AppWallItem item) {
			this.context = context;
			this.item = item;
		}

		public AppClickListener(Context context, AppWallResult.AppWallItem item, String defaultUrl) {

			this.context = context;
			this.item = item;
			this.trackUrl = defaultUrl;
		}

		@Override
		public void onClick(View view) {
			appInfo = new AppInfo();
			if (item != null) {
				Intent intent = new Intent(context, AppDetailActivity.class);
				appInfo = AppInfo.fromAppWallItem(item);
				if (appInfo != null) {
					if (trackUrl != null) {
						reportTrackUrl(ConnectFragment_New.this.context, trackUrl);
					}
					intent.putExtra("app", appInfo);
					intent.putExtra("type", appInfo.type);
					startActivity(intent);
				}
			}
		}
	}

	private final class NavigateClickListener implements View.OnClickListener {

		private Context context;
		private NavigateResult.NavigateItem navigateItem;

		public NavigateClickListener(Context context, NavigateResult.NavigateItem navigateItem) {
			this.context = context;
			this.navigateItem = navigateItem;
		}

		/**
		 * Type "activity" either switches MainActivity to tab 1 for one URI scheme or opens the
		 * URI with ACTION_VIEW. Type "browser" opens WebViewActivity. Whatever the type, the first
		 * action's tracking URL is reported when present.
		 */
		@Override
		public void onClick(View view) {
			if (navigateItem != null) {
				Activity activity = getActivity();
				if (navigateItem.getType().equals("activity")) {
					Uri uri = Uri.parse(navigateItem.getUrl());
					if (uri.getScheme().equals("akazamhome")) {
						if (activity != null && activity instanceof MainActivity) {
							((MainActivity) activity).switchTab(1);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				} else if (navigateItem.getType().equals("browser")) {
					Intent startWebIntent = new Intent(ConnectFragment_New.this.context, WebViewActivity.class);
					startWebIntent.putExtra("url", navigateItem.getUrl());
					startWebIntent.putExtra("titleName", navigateItem.getTitle());
					ConnectFragment_New.this.startActivity(startWebIntent);
				}
				if (navigateItem.getActions() != null && !navigateItem.getActions().isEmpty() && navigateItem.getActions().get(0) != null) {
					String trackUrl = ((NavigateResult.NavigateAction) navigateItem.getActions().get(0)).getTrackUrl();
					if (trackUrl != null) {
						reportTrackUrl(ConnectFragment_New.this.context, trackUrl);
					}
				}
			}
		}
	}

	/**
	 * On code 0 it stores the length in freeTimeLength and the panel, then lets applyFreeTimeInfo
	 * save it and set the free-period state.
	 */
	public final class FreeTimeTask extends AsyncTask<Void, Void, FreeTimeResult> {
		private Context context;

		@Override
		protected FreeTimeResult doInBackground(Void... params) {
			return NordetraImageLoader.loadFreeTime(context);
		}

		@Override
		protected void onPostExecute(FreeTimeResult result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.d("ConnectFragment_New", result.toString());
				if (result.getCode() == 0) {
					freeTimeLength = Integer.valueOf(result.getFreeTimeLength());
					loginPanel.setFreeTimeLength(freeTimeLength);
					applyFreeTimeInfo(result);
				}
			}
		}

		public FreeTimeTask(Context context) {
			this.context = context;
		}
	}

	/**
	 * The panel shows loading between onPreExecute and onPostExecute; every result, including
	 * null, goes to handleFreeSurfResult.
	 */
	public final class FreeSurfTask extends AsyncTask<Void, Void, FreeSurfResult> {
		private Context context;

		@Override
		protected FreeSurfResult doInBackground(Void... params) {
			return NordetraImageLoader.requestFreeSurf(context);
		}

		@Override
		protected void onPostExecute(FreeSurfResult result) {
			super.onPostExecute(result);
			loginPanel.setFreeSurfLoading(context, false);
			handleFreeSurfResult(result);
		}

		public FreeSurfTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginPanel.setFreeSurfLoading(context, true);

		}
	}

	/**
	 * On a code-0 result it clears the stored navigate cache through DbHelper and renders the
	 * fresh items; other results leave the screen as it was.
	 */
	public final class NavigateLoadTask extends AsyncTask<Void, Void, NavigateResult> {

		private Context context;

		@Override
		protected NavigateResult doInBackground(Void... params) {
			return NordetraImageLoader.loadNavigate(context);
		}

		@Override
		protected void onPostExecute(NavigateResult contentNavigateInfo) {
			super.onPostExecute(contentNavigateInfo);
			if (contentNavigateInfo != null && contentNavigateInfo.getCode() == 0) {
				DbHelper.clearNavigateCache(context);
				renderNavigate(contentNavigateInfo);
			}
		}

		public NavigateLoadTask(Context context) {
			this.context = context;
		}
	}

	/**
	 * Uses the session phone number as the user id. Without a session user it returns null, and
	 * applyBeanResult then shows the session's counts.
	 */
	public final class BeanInfoTask extends AsyncTask<Void, Void, BeanResult> {
		private Context context;

		@Override
		protected BeanResult doInBackground(Void... params) {
			UserInfo userInfo = SessionInfo.getUserInfo();
			BeanResult result = null;
			if (userInfo != null) {
				String userId = userInfo.phoneNumber;
				result = NordetraImageLoader.loadBeanInfo(context, userId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BeanResult result) {
			super.onPostExecute(result);
			applyBeanResult(result);
		}

		public BeanInfoTask(Context context) {
			this.context = context;
		}
	}

	/**
	 * Shows progress and disables the news content before fetching, then re-enables it afterwards.
	 * A null result or code -1 shows the load error. Code 0 clears the cached news and renders.
	 * Other codes only hide the progress.
	 */
	public final class HottestNewsTask extends AsyncTask<Void, Void, HottestNewsResult> {

		private Context context;
		private String userName;
		private String password;
		private String channel;
		private String status;

		@Override
		protected HottestNewsResult doInBackground(Void... params) {
			return NordetraImageLoader.loadHottestNews(context, userName, password, channel, status);
		}

		@Override
		protected void onPostExecute(HottestNewsResult contentHottestNewsInfo) {
			super.onPostExecute(contentHottestNewsInfo);
			newsView.setProgressVisibility(View.GONE);
			newsView.setContentEnabled(true);
			if (contentHottestNewsInfo == null) {
				newsView.showLoadError();
			} else if (contentHottestNewsInfo.getCode() == 0) {
				DbHelper.clearHottestNewsCache(context);
				renderHottestNews(contentHottestNewsInfo);
				contentHottestNewsInfo.getExtraId();
				status = "0";
			} else if (contentHottestNewsInfo.getCode() == -1) {
				newsView.showLoadError();
			}

		}

		public HottestNewsTask(Context context, String userName, String password, String channel, String status) {
			this.context = context;
			this.userName = userName;
			this.password = password;
			this.channel = channel;
			this.status = status;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newsView.setProgressVisibility(View.VISIBLE);
			newsView.setContentEnabled(false);
		}
	}

	/**
	 * Opens the news page first, then reports the item's first tracker on a new thread with the
	 * same placeholder filling as reportTrackUrl. An empty tracker list throws inside that thread
	 * and is printed.
	 */
	private final class NewsClickListener implements View.OnClickListener {
		private Context context;
		private HottestNewsResult.NewsItem newsItem;

		public NewsClickListener(Context context, HottestNewsResult.NewsItem newsItem) {
			this.context = context;
			this.newsItem = newsItem;
		}

		@Override
		public void onClick(View view) {
			if (newsItem != null) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", newsItem.url);
				intent.putExtra("titleName", newsItem.title);
				startActivity(intent);
				new Thread() {
					@Override
					public void run() {
						try {
							if (newsItem.trackers != null && newsItem.trackers != null) {
								String newUrl = newsItem.trackers.get(0).url;
								if (newUrl != null && !TextUtils.isEmpty(newUrl)) {
									Capi capi = new Capi();
									newUrl = newUrl.replace("[rnd]", generateRandomDigits());
									if (newUrl.indexOf("[pid]") > 0) {
										newUrl = newUrl.replace("[pid]", "1");
									}
									if (newUrl.indexOf("[imei]") > 0) {
										newUrl = newUrl.replace("[imei]", capi.getid(NewsClickListener.this.context));
									}
									if (newUrl.indexOf("[userid]") > 0) {
										newUrl = newUrl.replace("[userid]", capi.getid(NewsClickListener.this.context));
									}
									if (newUrl.indexOf("[phone]") > 0) {
										newUrl = newUrl.replace("[phone]", SessionInfo.isPhoneBound() ? SessionInfo.getUserInfo().phoneNumber : "");
									}
									if (new HttpClient().get(newUrl).getStatusCode() == 200) {
									}
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}
}
