/*
 * Runs the connect screen: it lists nearby WiFi hotspots and drives the portal login panel. A
 * WifiScanner created in onCreate reports access point, radio and connection changes to the
 * listener built by createScanListener. That listener sorts hotspots into three sections by point
 * type, rebuilds wifiItems, and hands them to the ConnectPanelView together with the row, login
 * and password click listeners. Row clicks join networks through WifiTool, while the login button
 * runs a free login or an account login through WlanServiceConnector and passes the mapped result
 * to handleLoginResult, which moves the shared LoginState2 state. A successful login also triggers
 * POSTs for a pop-up ad and activity banners, and each newly connected access point gets a quality
 * check. The elapsed login time and login way survive recreation through the saved-instance Bundle
 * and a private SharedPreferences file.
 */
package com.nordetra.android.wlandialer.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.BuyTimeCardActivity;
import com.nordetra.android.wlandialer.activity.HotActivity;
import com.nordetra.android.wlandialer.activity.LoginFace;
import com.nordetra.android.wlandialer.activity.MainActivity;
import com.nordetra.android.wlandialer.activity.MyLoginActivity;
import com.nordetra.android.wlandialer.activity.WebViewActivity;
import com.nordetra.android.wlandialer.bean.UpLoadInfo;
import com.nordetra.android.wlandialer.click.FlashAdClickListener;
import com.nordetra.android.wlandialer.click.LayoutCallback;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.ActivityListResponse;
import com.nordetra.android.wlandialer.data.AdClickEvent;
import com.nordetra.android.wlandialer.data.BlacklistResponse;
import com.nordetra.android.wlandialer.data.DetailResponse;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.dialog.FloatAdDialog;
import com.nordetra.android.wlandialer.dialog.HintDialog;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.dialog.WifiPasswordDialog;
import com.nordetra.android.wlandialer.receiver.SmsPasswordReceiver;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;
import com.nordetra.android.wlandialer.service.ESurflingWiFiService;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.ConnectPanelView;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.view.LoginPanelLayout;
import com.nordetra.android.wlandialer.view.TimerView;
import com.nordetra.android.wlandialer.view.WifiStatePanelView;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifi.BaseMessage;
import com.nordetra.android.wlandialer.wifi.ConfigurableMessage;
import com.nordetra.android.wlandialer.wifi.Hotspot;
import com.nordetra.android.wlandialer.wifi.HotspotErrorCodes;
import com.nordetra.android.wlandialer.wifi.LoginMessage;
import com.nordetra.android.wlandialer.wifi.LoginState2;
import com.nordetra.android.wlandialer.wifi.StatusMessage;
import com.nordetra.android.wlandialer.wifi.TypedMessageTwo;
import com.nordetra.android.wlandialer.wifi.WifiScanner;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.stats.StatisticsAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.analytics.agent.Analytics;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Registers itself as LoginState2's listener in setupPanel and as the banner-layout callback with
 * WifiStatePanelView in onCreate. The scan listener, login callbacks, dialogs and lifecycle
 * methods all read and write the fields below.
 */
public class ConnectFragment extends TrackingFragment implements LayoutCallback, LoginState2.LoginStateListener {
    /**
     * Set in onCreateView from WlanServiceConnector.getInstance. The password listener returns
     * early while it is null, but logout, freeLogin and the account login call it directly, so
     * they rely on onCreateView having run first.
     */
    protected WlanServiceConnector loginService;

    /**
     * One-shot hook that fixWifi installs into pendingStateListener. The scan listener forwards
     * radio state changes to onWifiStateChanged and, on reconnection, calls onHotspotChanged,
     * which clears the field again.
     */
    private interface StateListener {
        void onHotspotChanged();

        void onWifiStateChanged(int wifiState);
    }

    /**
     * The hosting activity, captured in onCreateView. It is null before that, which is what the
     * context checks in the SMS, buy-card and dialog code guard against.
     */
    private Context context;  
    private RelativeLayout wifiListPanel;
    private ConnectPanelView connectPanel;
    private CustTitle titleBar;

    private LinearLayout activityLayout;

    /**
     * Set in onCreateView. The scan listener, click listeners and restoreLoginState all use it
     * without a null check.
     */
    private WifiTool wifiHelper;

    private WifiScanner wifiScanner;
    private WifiScanner.WifiScanListener scanListener;
    /**
     * Counts portal errors across login attempts. A success does not reset it; only reaching 2 in
     * retryOnLoginError does.
     */
    private int retryCount = 0;
    /**
     * Flat list that the panel renders. For each non-empty section it holds a TypedMessageTwo
     * header followed by one LoginMessage per hotspot. setupPanel passes this same instance, and
     * each scan clears it and refills it in place before passing it again.
     */
    private ArrayList<BaseMessage> wifiItems = new ArrayList<BaseMessage>();
    /**
     * Signal icons indexed by level 0 to 3, used for point type 1. The next table serves type 2,
     * and the third serves type 0 hotspots that isTelecom rejects. Each table has four entries, so
     * only levels 0 to 3 may index them.
     */
    private int[] signalIcons = { R.drawable.rssi_0, R.drawable.rssi_1, R.drawable.rssi_2,
            R.drawable.rssi_3 };
    private int[] mobileSignalIcons = { R.drawable.rssi_m_0, R.drawable.rssi_m_1,
            R.drawable.rssi_m_2, R.drawable.rssi_m_3 };
    private int[] operatorSignalIcons = { R.drawable.rssi_op_0, R.drawable.rssi_op_1,
            R.drawable.rssi_op_2, R.drawable.rssi_op_3 };

    /**
     * The access point last seen CONNECTED in a scan. A later CONNECTED item that is not isSame
     * with it counts as a switch, which restarts the login session.
     */
    private Hotspot connectedAp = null;
    /**
     * The hotspot row most recently tapped for joining. When the user taps a different
     * unconfigured hotspot, it is used to clear the old row's status text.
     */
    private Hotspot clickedAp = null;
    /**
     * The hotspot for which the password dialog was last offered after a disconnect error.
     * Comparing against it stops later scans of the same failure from reopening the dialog.
     */
    private Hotspot disconnectedAp = null;
    /**
     * Set by onPause and by the free-login permission hint. onResume refreshes the adapter once
     * and then clears it.
     */
    private boolean paused = false;
    /**
     * Armed when the user taps a point-type-0 hotspot. onConnectedChanged consumes it to open the
     * web login once, and only if the joined SSID is listed but rejected by isOperatorHotspot.
     */
    private boolean pendingHotspotCheck = false;

    /**
     * Prevents password dialogs from stacking. It is false while one is on screen and reset by
     * that dialog's dismiss listener.
     */
    private boolean dialogShowable = true;

    private StateListener pendingStateListener = null;

    /**
     * Page that openWebLogin loads in WebViewActivity.
     */
    private static final String BOOTSTRAP_URL = "http://www.qq.com";

    private Account account = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls run on the same
     * activity.
     */
    private SmsPasswordReceiver smsReceiver;
    private static final String TAG_LOGIN_STATUS = "LoginStatus";
    /**
     * True when a restored login should resume the panel timer. restoreLoginState sets it from the
     * saved Bundle and can clear it there if too much time has passed; onStateShow reads it.
     */
    private boolean loginStatus = false;
    /**
     * The free-login callback sets 4 and the account-login callback sets 5. restoreLoginState
     * allows one hour of elapsed time for 4 and two hours for any other value.
     */
    private int loginWay = 4;//默认免费登陆。
    /**
     * Elapsed login time in milliseconds, shown by the panel timer. -1 means unknown, and
     * onStateShow resumes only when the value is above 0.
     */
    private long panelTime = -1;

    /**
     * Worked example: a first portal error makes retryCount 1. A second makes it 2, which resets
     * it to 0 and shows the fix-WiFi dialog. Codes that isPortalError rejects leave the count
     * unchanged, and any exception is only logged.
     */
    private void retryOnLoginError(int resultCode) {
        try {
            if (HotspotErrorCodes.isPortalError(resultCode)) {
                retryCount++;
                if (retryCount >= 2) { // let user fix wifi
                    retryCount = 0;
                    showFixWifiDialog();
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    //处理登录结果
    private void handleLoginResult(int type, String errortip) {
        // type is a result already passed through HotspotErrorCodes.mapErrorCode, and errortip is
        // its message. The animation stops and the hint is shown whatever the type.
        try {
            connectPanel.stopPanelAnimation();

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showHint(errortip);
            }
            // 10000 restores the header and sets LOGIN_TIME_OUT. 20360 restores it and sets
            // LOGIN_FAILED. 0 is success. Any other type only shows the hint and changes no state.
            switch (type) {
                case 10000:
                    Analytics.onEvent(getActivity(), "charge_login_chinanet_timeout");
                    connectPanel.restoreHeaderItems();
                    LoginState2.setState(LoginState2.LoginState.LOGIN_TIME_OUT);
                    break;
                case 20360:
                    Analytics.onEvent(getActivity(), "charge_login_chinanet_failure");
                    connectPanel.restoreHeaderItems();

                    LoginState2.setState(LoginState2.LoginState.LOGIN_FAILED);
                    break;
                case 0:
                    Analytics.onEvent(getActivity(), "charge_login_chinanet_success");
                    LoginState2.setState(LoginState2.LoginState.LOGIN_SUCCESS);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).updateAutoDisconnect();
                    }
                    // The header reads the have_login text joined with the SSID current at the
                    // moment the result arrives.
                    String connectInfo = getResources().getString(R.string.have_login)
                            + wifiHelper.getCurrentSsid();
                    connectPanel.setHeaderText(connectInfo);
                    connectPanel.setCircleImageViewEnable(true);
                    if (connectedAp != null) {
                        connectedAp.setStatusText(getResources().getString(
                                R.string.have_login_use_account_login));
                    }
                    // Success triggers the pop-up ad and banner requests. Message 110, posted one
                    // second later, asks MainActivity to select its second tab.
                    showPopAd();
                    loadActivityAds();
                    uiHandler.sendEmptyMessageDelayed(110, 1000);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            LogTool.e(e);
        }

    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * delayed messages below run on that thread. Every branch swallows its own exceptions.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 120:
                        connectPanel.restoreHeaderItems();
                        break;
                    // There is no break here, so the message falls into default, which does
                    // nothing more.
                    case 110:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).selectTabTwo();
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    };

    /**
     * Joins the tapped hotspot. If the radio is off, the tap only turns WiFi on, and a second tap
     * is needed to connect. Tapping the network that is already current does nothing. A hotspot
     * without a saved configuration is added as a new network, except point type 2, which opens
     * the password dialog instead. A hotspot that has a saved configuration is enabled by its
     * stored networkId.
     */
    private ConnectPanelView.ItemClickListener itemClickListener = new ConnectPanelView.ItemClickListener() {
        @Override
        public void onItemClick(View v, Object tag) {
            try {

                // Stays null on the type-2 dialog path, so the addNetwork step below is skipped
                // and the dialog's OK button does that work instead.
                WifiConfiguration wifiCfg = null;
                if (v.getTag() instanceof Hotspot) {
                    Analytics.onEvent(getActivity(), "hot_point_click");
                    if (!wifiHelper.isWifiEnabled()) {
                        wifiHelper.setWifiEnabled(true);
                    } else {
                        Hotspot itemHotspot = (Hotspot) v.getTag();
                        // The very first tap only records the hotspot. Later taps compare against
                        // this record to clear the previous row's status text.
                        if (clickedAp == null) {
                            clickedAp = itemHotspot;
                        }
                        // Compares the hotspot's network-form SSID with the current one. A match
                        // means the tap falls through with no action.
                        if (itemHotspot.getNetworkSsid().equals(wifiHelper.getCurrentSsid())) {

                        } else {
                            StatisticsAgent.onEvent("1", "connectWifi", "");
                            if (itemHotspot.getConfiguration() == null) { //wifi设置信息为空,可以认为是未连接过的，进行连接操作
                                String tip = getActivity().getString(R.string.wifi_is_connecting);
                                if (clickedAp != itemHotspot) { //点击了不同的wifi条目
                                    clickedAp.setStatusText("");
                                }

                                clickedAp = itemHotspot;

                                if (itemHotspot.getPointType() == 2) {
                                    showConnectDialog(itemHotspot, -1);
                                } else {
                                    wifiCfg = wifiHelper.buildConfiguration(itemHotspot, null);
                                    itemHotspot.setStatusText(tip);
                                }

                                // The id returned by addNetwork goes straight to enableNetwork.
                                // CONNECTING is set first so the panel shows progress while the
                                // device joins.
                                if (wifiCfg != null) {
                                    LoginState2.setState(LoginState2.LoginState.CONNECTING);
                                    int networkId = wifiHelper.addNetwork(wifiCfg);
                                    wifiHelper.enableNetwork(networkId, true);
                                }
                            } else {
                                //已经连接过的wifi，后续使用同样的设置信息直接连接即可
                                String tip = getActivity().getString(R.string.wifi_is_connecting);
                                itemHotspot.setStatusText(tip);
                                LoginState2.setState(LoginState2.LoginState.CONNECTING);
                                WifiConfiguration config = itemHotspot.getConfiguration();
                                int networkId = config.networkId;
                                wifiHelper.enableNetwork(networkId, true);
                            }

                            // Only operator-type hotspots (point type 0) arm the web-login check
                            // that onConnectedChanged runs once the connection comes up.
                            if (itemHotspot.getPointType() == 0) {
                                pendingHotspotCheck = true;
                            }
                            // Redraws the rows so the new "connecting" status text becomes
                            // visible.
                            connectPanel.notifyListChanged();
                        }
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
            }

        }
    };

    /**
     * Stops scan-driven updates while the list is being dragged or is settling, and resumes them
     * once it is idle, so rows are not replaced under the user's finger.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            try {
                super.onScrollStateChanged(recyclerView, newState);
                boolean reschedule = newState != RecyclerView.SCROLL_STATE_SETTLING
                        && newState != RecyclerView.SCROLL_STATE_DRAGGING;
                if (!reschedule) {
                    wifiScanner.pauseScanning();
                } else {
                    wifiScanner.resumeScanning();
                }
            } catch (Exception e) {
                LogTool.e(e);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /***
     * 获取短信密码
     */
    private ConnectPanelView.PasswordClickListener passwordClickListener = new ConnectPanelView.PasswordClickListener() {
        // Requests an SMS password for the account in the first panel view. The progress dialog
        // opens before the phone-number check and is dismissed on both outcomes. The button stays
        // disabled from the request until the countdown ends.
        @Override
        public void onPasswordClick(View v, View firstView) {
            try {
                if (loginService == null) {
                    return;
                }

                if (firstView instanceof LoginPanelLayout) {

                    Analytics.onEvent(getActivity(), "click_to_get_connect_sms");
                    WlanUtils.showProgressDialog(getActivity(), true, getActivity().getString(R.string.get_password_now), -1); //去获取密码。
                    final LoginPanelLayout panelLayout = (LoginPanelLayout) firstView;
                    final Account account = panelLayout.getAccount();
                    final TimerView timer = panelLayout.getTimerView();

                    // Non-phone account names stop here with a toast, and the button is left
                    // enabled.
                    if (!NordetraUtil.isPhone(account.getAccountName())) { //短信只支持电信用户，所以这里需要判断账号是否为手机号，如果不是则提示。
                        WlanUtils.dismissProgressDialog();
                        Toast.makeText(context, getResources().getString(R.string.only_chinanet_phone_getpwd), Toast.LENGTH_SHORT).show();
                    } else {
                        panelLayout.setPasswordButtonEnable(false);
                        // The connector's login call is used here to ask for the password. The
                        // callback's result code decides the message shown below.
                        loginService.login(account, new WlanServiceConnector.LoginCallback() {
                            @Override
                            public void onResult(int result) {
                                try {
                                    WlanUtils.dismissProgressDialog();
                                    if (timer != null) {
                                        // Starts a 60-step countdown. When it runs out, the label
                                        // returns to the get_password text and the button is
                                        // enabled again.
                                        timer.startCountdown(60);
                                        timer.setOnTimeConsumedListener(new TimerView.OnTimeConsumedListener() {
                                            @Override
                                            public void onTimeConsumed() {
                                                timer.setText(context.getString(R.string.get_password));
                                                panelLayout.setPasswordButtonEnable(true);
                                            }
                                        });
                                    }

                                    // The button is disabled again so it stays off during the
                                    // countdown, whatever result came back.
                                    panelLayout.setPasswordButtonEnable(false);

                                    if (context != null) {
                                        String reqResult = "";
                                        // Result mapping: -1 is a failed connection. Results 1 to
                                        // 5 index the password_ret string array, so result 3 shows
                                        // its fourth entry. Every other value, including 0, counts
                                        // as sent. The array must therefore hold at least six
                                        // entries.
                                        if (result == -1) {
                                            Analytics.onEvent(getActivity(), "send_connect_sms_failure");
                                            reqResult = context.getResources().getString(R.string.failedconn);
                                        } else if (result > 0 && result < 6) {
                                            Analytics.onEvent(getActivity(), "send_connect_sms_failure");
                                            String[] reqResults = context.getResources().getStringArray(R.array.password_ret);
                                            reqResult = reqResults[result];
                                        } else {
                                            Analytics.onEvent(getActivity(), "send_connect_sms_success");
                                            reqResult = context.getResources().getString(R.string.requir);
                                        }
                                        new HintDialog(context, reqResult).show();
                                    }
                                } catch (Exception e) {
                                    LogTool.e(e);
                                }

                            }
                        });
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
            }

        }
    };

    /** Logs off at the portal: a tap on the state panel's circle once logged in, and the settings' auto-disconnect. */
    public void logout() {
        StatisticsAgent.onEvent("1", "logout", "");
        Analytics.onEvent(getActivity(), "click_logout_chinanet");
        // The logoff goes through startSession on the connector. The panel then stops its timer,
        // disables the circle and falls back to the plain header items.
        loginService.startSession();
        connectPanel.stopPanelTimer();
        connectPanel.setCircleImageViewEnable(false);
        connectPanel.restoreHeaderItems();
    }

    /***
     * 连接点击登录按钮
     */
    private ConnectPanelView.LoginClickListener loginClickListener = new ConnectPanelView.LoginClickListener() {

        // Clicks are ignored while the state is LOGING. When the state is LOGIN_SUCCESS, the
        // button logs out. Otherwise position selects the method: 4 is free login, and 5 or 6 is
        // account login, which differ only in the analytics event.
        @Override
        public void onLoginClick(View v, View firstView, int position) {
            try {
                if (LoginState2.getState() != LoginState2.LoginState.LOGING) {
                    if (LoginState2.getState() == LoginState2.LoginState.LOGIN_SUCCESS) {
                        logout();
                    } else {
                        switch (position) {
                            case 4:
                                StatisticsAgent.onEvent("1", "freeLogin", "");
                                Analytics.onEvent(getActivity(), "click_free_login_chinanet");
                                // Free login proceeds only on hotspots that isChinaTelecom
                                // accepts. For other SSIDs the click does nothing.
                                if (!wifiHelper.isChinaTelecom(wifiHelper.getCurrentSsid())) { //不是ChinaNet热点
                                } else {
                                    PrefsCache prefsCache = PrefsCache.getInstance();
                                    // Without a session id, the user first sees the permission
                                    // hint, whose yes button opens LoginFace.
                                    boolean isAuthorised = prefsCache.hasSessionId();
                                    if (isAuthorised) { //已获取登录权限

                                        // Integer division: getType() of 120 gives 60 and logs in
                                        // at once, while 119 gives 59 and falls through to the
                                        // checks below. There, 0 offers earning time, 1 to 9 (and
                                        // any negative value) offers buying time, and 10 to 119
                                        // still log in.
                                        if (prefsCache.getType() / 2 >= 60) {
                                            /**
                                             * 正常登陆（剩余时间足够）
                                             */
                                            connectPanel.startPanelAnimation();
                                            connectPanel.setHeaderText(getResources().getString(R.string.free_login_ing));
                                            freeLogin();
                                        } else {
                                            /**
                                             * 剩余时间不足时提示对话框；
                                             */
                                            if (prefsCache.getType() == 0) {
                                                showEarnBeanDialog();
                                            } else if (prefsCache.getType() < 10) {
                                                showBuyTimeDialog();
                                            } else {
                                                connectPanel.startPanelAnimation();
                                                connectPanel.setHeaderText(getResources().getString(R.string.free_login_ing));
                                                freeLogin();
                                            }
                                        }

                                    } else {
                                        paused = true;
                                        showFreeLoginHint(); //展示获取权限框。
                                    }
                                }
                                break;
                            case 5:
                            case 6:
                                if (position == 5) {
                                    Analytics.onEvent(getActivity(), "click_phone_login_chinanet");
                                } else {
                                    Analytics.onEvent(getActivity(), "click_other_login_chinanet");
                                }

                                // The first panel view must be the LoginPanelLayout that holds the
                                // typed account. validateAccount can reject it before any state or
                                // storage changes.
                                if (firstView != null) {
                                    StatisticsAgent.onEvent("1", "accountLogin", "");
                                    if (firstView instanceof LoginPanelLayout) {
                                        connectPanel.hideSoftInput();
                                        final LoginPanelLayout panelLayout = (LoginPanelLayout) firstView;
                                        final Account account = panelLayout.getAccount();
                                        if (account != null && WlanUtils.validateAccount(getActivity(), account)) {
                                            // The account is stored as default before the attempt,
                                            // whereas saveAccount in the callback runs only on a
                                            // success code.
                                            LocalDataDao.saveDefaultAccount(account);//将最近使用的账号存入通用表
                                            String connectInfo = getResources().getString(
                                                    R.string.use_account_login);
                                            connectPanel.setHeaderText(connectInfo);
                                            connectPanel.startPanelAnimation();
                                            // LOGING makes further button clicks no-ops until the
                                            // callback delivers a result.
                                            LoginState2.setState(LoginState2.LoginState.LOGING);
                                            SdkLogger.info("Nordetra:ConnectFragment", "account is =>" + account.getAccountName());

                                            loginService.connectWithAccount(account, new WlanServiceConnector.ConnectCallback() {
                                                @Override
                                                public void onResult(final int result) {
                                                    // Handled the same way as freeLogin, except that
                                                    // loginWay becomes 5 and reportResult gets kind 2
                                                    // instead of 1.
                                                    SdkLogger.info("Nordetra:ConnectFragment", "login return Code =" + result);
                                                    loginWay = 5;
                                                    if(HotspotErrorCodes.isSuccessCode(result)) {
                                                        LocalDataDao.saveAccount(account);
                                                    }
                                                    HotspotErrorCodes.reportResult(result, 2, loginService);
                                                    final int type = HotspotErrorCodes.mapErrorCode(result);
                                                    String errortip = HotspotErrorCodes.getErrorMessage(getActivity(), result);

                                                    handleLoginResult(type, errortip);

                                                    retryOnLoginError(result);
                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
            } catch (Exception e) {
                LogTool.e(e);
            }

        }
    };

    /**
     * 显示连接热点对话框；
     *
     * @param errorCode
     */
    private void showConnectDialog(final Hotspot itemHotspot, int errorCode) {
        // errorCode is -1 when the dialog comes from a row tap and positive when the scan listener
        // saw a disconnect with an error. Only one dialog can be on screen at a time.
        try {
            if (dialogShowable) {
                dialogShowable = false;
                final WifiPasswordDialog dlg = new WifiPasswordDialog(getActivity(), itemHotspot, errorCode);
                dlg.show();
                // The dismiss listener resets dialogShowable on every dismissal, including the
                // dismiss that follows OK.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowable = true;
                    }
                });
                dlg.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null configuration from buildConfiguration leaves the networks
                        // unchanged, but the dialog still closes.
                        WifiConfiguration cfg = wifiHelper.buildConfiguration(itemHotspot,
                                dlg.getPassword());
                        if (cfg != null) {
                            int networkId = wifiHelper.addNetwork(cfg);
                            wifiHelper.enableNetwork(networkId, true);
                            itemHotspot.setStatusText(getActivity().getString(R.string.wifi_is_connecting));
                        }
                        dlg.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Posts the device info plus an ex object holding op, bssid and ssid to the service, network
     * only. A reply with code 0 and black equal to 1 shows a poor-signal dialog. Failures and any
     * other reply are ignored.
     */
    private void queryHotspotQuality(String bss, String ssid) {
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            // getInfoWithTimestamp must return a JSON object string. A parse failure is caught and
            // logged, and nothing is sent.
            JSONObject msg = new JSONObject(deviceInfo.getInfoWithTimestamp());
            JSONObject ex = new JSONObject();
            ex.put("op", "get.bssid.quality");
            ex.put("bssid", bss);
            ex.put("ssid", ssid);
            msg.put("ex", ex);
            NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, msg.toString(), null, new Callback() {
                @Override
                public void onStart2() {

                }

                @Override
                public void onRequestFailed(Request request, Exception ex) {

                }

                @Override
                public void onNetworkResponse(Response headersTemp) {

                }

                @Override
                public void onSuccess(String response, int statusCode, Request request) {
                    try {
                        BlacklistResponse resp = new BlacklistResponse(response);
                        if (resp.getCode() == 0 && resp.getInfo() != null) {
                            if (resp.getInfo().getBlack() == 1) {
                                MessageDialog.getInstance(getActivity()).setDescription("请稍后再试！").setTitle("该热点当前信号较差").setPositiveText("换个试试").setNegativeText("稍后再试").show();
                            }
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Appends one section: a header whose count field holds the section title's string resource
     * id, then one LoginMessage per hotspot. An empty list adds nothing, not even the header.
     */
    private void addWifiSection(ArrayList<Hotspot> hotspots, int apTypeResourceId) {
        try {
            if (hotspots.size() > 0) {
                TypedMessageTwo type = new TypedMessageTwo();
                type.count = apTypeResourceId;
                wifiItems.add(wifiItems.size(), type);
                for (Hotspot item : hotspots) {
                    LoginMessage hotSpot = new LoginMessage();
                    hotSpot.ssid = item.getSsid();
                    hotSpot.pointType = item.getPointType();
                    hotSpot.level = item.getLevel();
                    hotSpot.iconRes = item.getIconRes();
                    // Example: a type-1 hotspot at level 2 gets signalIcons[2]. Levels outside 0
                    // to 3 keep the icon copied from the hotspot, so the four-entry tables are
                    // never indexed out of range.
                    if (hotSpot.level >= 0 && hotSpot.level < 4) {
                        if (hotSpot.pointType == 1) {
                            hotSpot.iconRes = signalIcons[hotSpot.level];
                        } else if (hotSpot.pointType == 2) {
                            hotSpot.iconRes = mobileSignalIcons[hotSpot.level];
                        } else if (hotSpot.pointType == 0) {
                            if (!item.isTelecom()) {
                                hotSpot.iconRes = operatorSignalIcons[hotSpot.level];
                            } else {
                                hotSpot.iconRes = R.drawable.china_telecom;
                            }
                        }
                    }
                    hotSpot.hotspot = item;
                    wifiItems.add(hotSpot);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Links the title bar to HotActivity on the right and MyLoginActivity on the left, attaches
     * the scroll listener, sets up LoginState2 and gives the panel the still-empty wifiItems. It
     * must run after onCreateView has found connectPanel and titleBar.
     */
    private void setupPanel() {
        try {
            titleBar.setLeftImage(R.drawable.mine);
            titleBar.setCenterText(R.string.app_name);
            titleBar.setRightImage(R.drawable.map_button);
            titleBar.setOnClickRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        StatisticsAgent.onEvent("1", "clickToHotMap", "");
                        Analytics.onEvent(getActivity(), "wifi_map_click");
                        Intent hotMap = new Intent(context, HotActivity.class);
                        context.startActivity(hotMap);
                    } catch (Exception e) {
                        LogTool.e(e);
                    }

                }
            });

            titleBar.setOnClickLeftListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    StatisticsAgent.onEvent("1", "mycenterclick", "");
                    Intent userCenter = new Intent(getActivity(), MyLoginActivity.class);
                    startActivity(userCenter);
                }
            });

            connectPanel.setOnScrollerListener(scrollListener);

            // init runs before setListener so this fragment is registered on LoginState2 once it
            // is set up.
            LoginState2.init(getActivity());
            LoginState2.setListener(this);
            connectPanel.setWifiItemsInformation(wifiItems);

        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * 注册接收短信密码的广播接收器；
     */
    private void registerSmsReceiver() {
        // Fills a received SMS password into the phone login layout and refreshes the adapter so
        // it shows. The filter asks for the highest priority, so this receiver sits early in the
        // ordered SMS broadcast. It is called from onCreate, and the callback's toast uses
        // context, which is only set once onCreateView has run.
        try {
            smsReceiver = new SmsPasswordReceiver(getActivity(), new SmsPasswordReceiver.PasswordListener() {
                @Override
                public void onPasswordReceived(String password) {

                    if (connectPanel != null) {
                        Analytics.onEvent(getActivity(), "get_connect_sms_success");
                        connectPanel.setPhoneLayoutPassword(password);
                        //刷新界面 显示密码
                        connectPanel.refreshAdapter();
                        Toast.makeText(context, context.getText(R.string.prompt_getpassword), Toast.LENGTH_LONG).show();
                    }

                }
            });
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            receiverFilter.setPriority(Integer.MAX_VALUE);
            getActivity().registerReceiver(smsReceiver, receiverFilter);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 时间不足时显示“赚取时长”的对话框；
     */
    private void showEarnBeanDialog() {
        // Offers to earn more time when getType() is 0. Button index 0 switches MainActivity to
        // its third tab; any other index only dismisses.
        try {
            Analytics.onEvent(getActivity(), "show_go_to_earn_dialog");
            final MessageDialog dialog = MessageDialog.getInstance(context);
            dialog.setDescription(context.getString(R.string.bean_is_not_enough));
            dialog.setPositiveText(context.getString(R.string.free_min_dialog_no));
            dialog.setNegativeText(context.getString(R.string.free_min_dialog_ok));
            dialog.setDialogListener(new MessageDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v, int index) {
                    dialog.dismiss();
                    if (index == 0) { //yes
                        StatisticsAgent.onEvent("1", "dialogToEarnBean", "");
                        Analytics.onEvent(getActivity(), "click_to_earn_dialog");
                        openEarnPage();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 购买更多时长的对话框;
     */
    private void showBuyTimeDialog() {
        // Offers to buy time when getType() is from 1 to 9, or negative. Button index 0 opens
        // BuyTimeCardActivity; any other index only dismisses.
        try {
            Analytics.onEvent(getActivity(), "show_go_to_buy_dialog");
            final MessageDialog dialog = MessageDialog.getInstance(context);
            dialog.setDescription(context.getString(R.string.free_min_is_not_enough));
            dialog.setPositiveText(context.getString(R.string.free_min_dialog_no));
            dialog.setNegativeText(context.getString(R.string.free_min_dialog_ok));
            dialog.setDialogListener(new MessageDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v, int index) {
                    dialog.dismiss();
                    if (index == 0) { //yes
                        StatisticsAgent.onEvent("1", "dialogToBuyCard", "");
                        Analytics.onEvent(getActivity(), "click_to_buy_dialog");
                        openBuyCardPage();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Shown by retryOnLoginError after two portal errors, with the current SSID formatted into the
     * text. Button index 0 runs fixWifi.
     */
    private void showFixWifiDialog() {
        try {
            Analytics.onEvent(getActivity(), "show_fix_wifi_dialog");
            final MessageDialog dialog = MessageDialog.getInstance(context);
            dialog.setDescription(String.format(context.getString(R.string.wifi_restart_fix_info), wifiHelper.getCurrentSsid()));
            dialog.setPositiveText(context.getString(R.string.fix_wifi_dialog_no));
            dialog.setNegativeText(context.getString(R.string.fix_wifi_dialog_ok));
            dialog.setDialogListener(new MessageDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v, int index) {
                    dialog.dismiss();
                    if (index == 0) { //yes
                        StatisticsAgent.onEvent("1", "dialogToFixWiFi", "");
                        Analytics.onEvent(getActivity(), "click_fix_wifi_dialog");
                        fixWifi();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Shown when free login has no session id yet. Button index 0 opens LoginFace.
     */
    private void showFreeLoginHint() {
        try {
            Analytics.onEvent(getActivity(), "show_hint_dialog");
            final MessageDialog dialog = MessageDialog.getInstance(context);
            dialog.setDescription(context.getString(R.string.free_min_dialog_hint));
            dialog.setPositiveText(context.getString(R.string.free_min_dialog_no));
            dialog.setNegativeText(context.getString(R.string.free_min_dialog_ok));
            dialog.setDialogListener(new MessageDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v, int index) {
                    dialog.dismiss();
                    if (index == 0) { //yes
                        StatisticsAgent.onEvent("1", "dialogToLogin", "");
                        Analytics.onEvent(getActivity(), "click_hint_dialog");
                        openLoginFace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    private void openLoginFace() {
        try {
            Intent intent = new Intent(getActivity(), LoginFace.class);
            startActivity(intent);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    //修复Wifi。
    private void fixWifi() {
        // Toggles the radio off and on for the current network. If that network's SSID is listed,
        // it also installs a one-shot StateListener that reconnects to the matching hotspot. When
        // no saved configuration matches the current network id, nothing is toggled, but the
        // progress dialog stays up until onConnectedChanged next sees a connection.
        try {
            String ssid = wifiHelper.getCurrentSsid();

            WifiConfiguration cfg = null;
            WifiInfo wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();
            if (wifiInfo != null) {
                // The WifiScanner looks up the saved configuration by the network id that
                // WifiManager reports for the current link.
                cfg = wifiScanner.getConfiguration(wifiInfo.getNetworkId());
            }
            WlanUtils.showProgressDialog(getActivity(), false, getActivity().getString(R.string.wifi_restarting), R.drawable.icon);
            if (cfg != null) {
                if (wifiHelper.isWifiEnabled()) {
                    wifiHelper.setWifiEnabled(false); //关闭wifi
                }
                wifiHelper.setWifiEnabled(true); //打开wifi
                // The list is read right after the toggle, so it is whatever the scanner held at
                // that moment.
                final Collection<Hotspot> hotspots = wifiScanner.getHotspots();
                if (wifiHelper.isHotspotListed(ssid)) {
                    for (final Hotspot hotspot : hotspots) {
                        if (hotspot.matches(cfg)) {
                            // onWifiStateChanged reconnects once the radio reports ENABLED.
                            // onHotspotChanged clears the listener, reconnecting first if the
                            // device came back on a different SSID.
                            pendingStateListener = new StateListener() {
                                @Override
                                public void onHotspotChanged() {
                                    String ssid = wifiHelper.getCurrentSsid();
                                    if (hotspot.getSsid().equals(ssid)) {
                                        pendingStateListener = null;
                                    } else {
                                        wifiHelper.connectTo(hotspot);
                                        pendingStateListener = null;
                                    }
                                }

                                @Override
                                public void onWifiStateChanged(int wifiState) {
                                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                                        wifiHelper.connectTo(hotspot);
                                    }
                                }
                            };
                            // Only the first hotspot that matches the configuration is used.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Sets LOGING and then connects without an account. The callback records loginWay 4, reports
     * with kind 1, maps the code for handleLoginResult and counts portal errors.
     */
    private void freeLogin() {
        try {
            LoginState2.setState(LoginState2.LoginState.LOGING);
            loginService.connect(new WlanServiceConnector.ConnectCallback() {
                @Override
                public void onResult(final int result) {
                    Log.d("Nordetra:ConnectFragment", "free Login Code =>" + result);
                    loginWay = 4;
                    HotspotErrorCodes.reportResult(result, 1, loginService);
                    final int type = HotspotErrorCodes.mapErrorCode(result);
                    String errortip = HotspotErrorCodes.getErrorMessage(getActivity(), result);

                    handleLoginResult(type, errortip);

                    retryOnLoginError(result);
                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    //去赚时长。
    private void openEarnPage() {
        // Only does something when hosted by MainActivity; other hosts are ignored.
        try {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectTabThree();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    //去购买时长。
    private void openBuyCardPage() {
        try {
            if (context != null) {
                Intent intent = new Intent(context, BuyTimeCardActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    //打开webView。
    private void openWebLogin() {
        // Shows a toast, then opens WebViewActivity with the app name as title and BOOTSTRAP_URL
        // as page. It is reached from onConnectedChanged when pendingHotspotCheck is armed.
        try {
            Toast.makeText(context, context.getResources().getString(R.string.ongoing_to_web_login),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", context.getString(R.string.app_name));
            intent.putExtra("url", BOOTSTRAP_URL);
            startActivity(intent);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Requests connect-page banners with op q.conpageactads and fills the ImageViews in
     * activityLayout, which addToLayout supplies. The layout becomes visible only when code is 0
     * and at least one item is returned.
     */
    private void loadActivityAds() {
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            JSONObject msg = new JSONObject(deviceInfo.getInfoWithTimestamp());
            JSONObject ex = new JSONObject();
            ex.put("op", "q.conpageactads");
            msg.put("ex", ex);
            NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, msg.toString(), null, new Callback() {
                @Override
                public void onStart2() {

                }

                @Override
                public void onRequestFailed(Request request, Exception ex) {

                }

                @Override
                public void onNetworkResponse(Response headersTemp) {

                }

                @Override
                public void onSuccess(String response, int statusCode, Request request) {
                    try {
                        ActivityListResponse resp = new ActivityListResponse(response);
                        if (resp.getCode() == 0) {
                            if (resp.getActivities() != null && resp.getActivities().size() > 0) {
                                if (activityLayout != null) {
                                    activityLayout.setVisibility(View.VISIBLE);
                                    ImageView[] activities = new ImageView[]{(ImageView) activityLayout.findViewById(R.id.connect_activity_1st),
                                            (ImageView) activityLayout.findViewById(R.id.connect_activity_2st), (ImageView) activityLayout.findViewById(R.id.connect_activity_3st)};
                                    int[] defaultBmp = {R.mipmap.active_top, R.mipmap.active_mid, R.mipmap.active_bot};

                                    // Slots map by index: item 0 goes to the first view with
                                    // active_top as placeholder, item 1 to the second with
                                    // active_mid, and so on. The view and placeholder arrays each
                                    // hold three entries, so the reply must hold at most three
                                    // items.
                                    for (int i = 0; i < resp.getActivities().size(); i++) {
                                        // A null item leaves its slot as it was.
                                        if (resp.getActivities().get(i) != null) {
                                            Analytics.onEvent(getActivity(), "show_connect_ad");
                                            ActivityListResponse.ActivityItem item = resp.getActivities().get(i);
                                            activities[i].setVisibility(View.VISIBLE);
                                            // The same placeholder covers loading, empty URI and
                                            // failure. Images are cached in memory and on disk and
                                            // follow EXIF orientation.
                                            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultBmp[i]).showImageForEmptyUri(defaultBmp[i]).showImageOnFail(defaultBmp[i]).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
                                            ImageLoader.getInstance().displayImage(item.getImage(), activities[i], displayOptions);
                                            // Each banner's click carries its act type, URL,
                                            // title, stid and tracks into an AdClickEvent named
                                            // flashadclick.
                                            activities[i].setOnClickListener(new FlashAdClickListener(new AdClickEvent(item.getActType(), item.getUrl(), item.getTitle(), "flashadclick", item.getStid(), item.getTracks())));
                                        }

                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * 显示弹框广告。
     */
    private void showPopAd() {

        // Requests a pop-up ad with op pop.ads. A reply with code 0 and info builds a
        // FloatAdDialog in the FloatDialog style and shows it; anything else is dropped.
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            JSONObject msg = new JSONObject(deviceInfo.getInfoWithTimestamp());
            JSONObject ex = new JSONObject();
            ex.put("op", "pop.ads");
            msg.put("ex", ex);
            NordetraHttpUtil.getInstance().postWithPolicy("http://203.0.113.10/wlanapi/twexpservice", CachePolicy.ONLY_NETWORK, msg.toString(), null, new Callback() {
                @Override
                public void onStart2() {

                }

                @Override
                public void onRequestFailed(Request request, Exception ex) {

                }

                @Override
                public void onNetworkResponse(Response headersTemp) {

                }

                @Override
                public void onSuccess(String response, int statusCode, Request request) {
                    try {
                        DetailResponse resp = new DetailResponse(response);
                        if (resp.getCode() == 0) {
                            if (resp.getInfo() != null) {
                                Analytics.onEvent(getActivity(), "show_float_ad");
                                FloatAdDialog dlg = new FloatAdDialog(context, R.style.FloatDialog, resp);
                                dlg.showAd();
                            }
                        }

                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Builds the scanner's listener, stores it in scanListener and returns it for the WifiScanner
     * constructor in onCreate. Its callbacks use connectPanel, wifiHelper and loginService, which
     * only exist after onCreateView; scanning starts in onResume.
     */
    public WifiScanner.WifiScanListener createScanListener() {
        scanListener = new WifiScanner.WifiScanListener() {
            @Override
            public void onAccessPointChanged() {
                try {
                    // Rebuilds are skipped while a panel input has focus, so typing an account or
                    // password is not disturbed by the list changing.
                    if (connectPanel == null || !connectPanel.hasInputFocus()) {

                        final Collection<Hotspot> hotspots = wifiScanner.getHotspots();
                        ArrayList<Hotspot> operators = new ArrayList<Hotspot>();
                        ArrayList<Hotspot> publics = new ArrayList<Hotspot>();
                        ArrayList<Hotspot> privates = new ArrayList<Hotspot>();

                        for (Hotspot item : hotspots) {
                            NetworkInfo.DetailedState state = item.getDetailedState();

                            // A first CONNECTED item is only recorded and quality-checked. A
                            // CONNECTED item that differs from the recorded one is
                            // quality-checked, triggers a state reset and a session restart, and
                            // becomes the new record.
                            if (state == NetworkInfo.DetailedState.CONNECTED) { //连接状态
                                Log.d("Nordetra:ConnectFragment", "onAccessPointChanged..=>888" + item.getSsid());
                                if (connectedAp == null) { //之前没有连接状态的AP。
                                    connectedAp = item;
                                    if (item.getWifiInfo() != null) {
                                        queryHotspotQuality(item.getWifiInfo().getBSSID(), item.getSsid());
                                    }
                                } else { //之前有连接的AP。
                                    if (!connectedAp.isSame(item)) { //连接的AP发生变化。
                                        if (item.getWifiInfo() != null) {
                                            queryHotspotQuality(item.getWifiInfo().getBSSID(), item.getSsid());
                                        }

                                        // DISCONNECTED comes before CONNECTED, so the panel passes
                                        // through a disconnect before showing the new link.
                                        LoginState2.setState(LoginState2.LoginState.DISCONNECTED);
                                        LoginState2.setState(LoginState2.LoginState.CONNECTED);
                                        // The old session is stopped before a new one starts for
                                        // the new access point.
                                        loginService.stopSession();
                                        loginService.startSession();
                                        connectPanel.stopPanelAnimation();
                                        connectedAp = item;
                                    }
                                }
                            } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                                // A disconnected hotspot with a positive error code has its saved
                                // network disabled and removed and the link dropped. The password
                                // dialog is then offered again with that code, but not for the
                                // same hotspot twice in a row.
                                int errorCode = item.getErrorCode();
                                if (errorCode > 0) {
                                    WifiConfiguration cfg = item.getConfiguration();
                                    if (cfg != null) {
                                        wifiHelper.getWifiManager().disableNetwork(cfg.networkId);
                                        wifiHelper.getWifiManager().removeNetwork(cfg.networkId);
                                        wifiHelper.getWifiManager().disconnect();
                                    }
                                    if (disconnectedAp == null || !item.equals(disconnectedAp)) {
                                        disconnectedAp = item;
                                        showConnectDialog(item, errorCode);
                                    }
                                }
                            }

                            // Hotspots of any other point type are left out of the list.
                            int apType = item.getPointType();
                            if (apType == 0) { //运营商
                                operators.add(item);
                            } else if (apType == 1) { //公共
                                publics.add(item);
                            } else if (apType == 2) { //自由
                                privates.add(item);
                            }
                        }

                        // Sections are always rebuilt in the same order: operator, public, then
                        // private.
                        wifiItems.clear();
                        addWifiSection(operators, R.string.wifi_operator);
                        addWifiSection(publics, R.string.wifi_public);
                        addWifiSection(privates, R.string.wifi_private);
                        // If WiFi is not connected after a scan, the state becomes CONNECT_FAILED,
                        // whatever it was before.
                        if (!WlanUtils.isWifiConnected(context)) {
                            LoginState2.setState(LoginState2.LoginState.CONNECT_FAILED);
                        }
                        connectPanel.setWifiItemsInformation(wifiItems);
                        // The click listeners are set again on each rebuild, right after the
                        // items.
                        connectPanel.setOnItemClickListener(itemClickListener);
                        connectPanel.setOnClickLoginButtonListener(loginClickListener);
                        connectPanel.setOnClickPasswordButtonListener(passwordClickListener);
                        // The circle is only ever enabled here; a non-matching SSID does not
                        // disable it.
                        if (wifiHelper.isChinaTelecom(wifiHelper.getCurrentSsid())) {
                            connectPanel.setCircleImageViewEnable(true);
                        }


                    } else {

                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }

            }

            @Override
            public void onStateChanged(int state) {
                // The pending fixWifi hook sees each radio state first. Radio off then sets
                // WLAN_CLOSE and stops the animation.
                try {
                    Log.d("Nordetra:ConnectFragment", "state Changed =" + state);
                    if (pendingStateListener != null) {
                        pendingStateListener.onWifiStateChanged(state);
                    }
                    if (state == WifiManager.WIFI_STATE_DISABLED) {
                        LoginState2.setState(LoginState2.LoginState.WLAN_CLOSE);
                        connectPanel.stopPanelAnimation();
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }

            }

            @Override
            public void onConnectedChanged(boolean connected) {
                // Handles link up or down. Header items are stashed first; everything else is
                // skipped while a panel input has focus.
                try {
                    Log.d("Nordetra:ConnectFragment", "onConnectedChanged=" + wifiHelper.getCurrentSsid());

                    connectPanel.stashHeaderItems();
                    if (connectPanel == null || !connectPanel.hasInputFocus()) {
                        if (connected) {
                            // A new link closes the fixWifi progress dialog and lets the pending
                            // hook check which SSID came back.
                            WlanUtils.dismissProgressDialog();
                            if (pendingStateListener != null) {
                                pendingStateListener.onHotspotChanged();
                            }
                        }

                        // Before login, a link sets CONNECTED. On a listed SSID that
                        // isOperatorHotspot rejects, an armed pendingHotspotCheck opens the web
                        // login once and then disarms.
                        if (!LoginState2.isLoggedIn() && connected) {
                            LoginState2.setState(LoginState2.LoginState.CONNECTED);

                            String ssid = wifiHelper.getCurrentSsid();

                            SdkLogger.info("Nordetra:ConnectFragment", "has Connect hotspot:" + ssid);
                            if (wifiHelper.isHotspotListed(ssid)) {
                                if (!wifiHelper.isOperatorHotspot(ssid)) { //不是中国运营商
                                    if (pendingHotspotCheck) {
                                        openWebLogin();
                                        pendingHotspotCheck = false;
                                    }
                                }
                            }
                        }

                        // Header content before login: operator hotspots get default items;
                        // hotspots accepted by isChinaTelecom get type 5, level 5 and a disabled
                        // status item. Any other network removes the header and uploads a
                        // connection record. When logged in or disconnected, the header is
                        // removed.
                        if (!LoginState2.isLoggedIn() && connected) {

                            ConfigurableMessage operatorItem = new ConfigurableMessage();
                            StatusMessage statusItem = new StatusMessage();

                            //连接中国运营商热点,显示热点图标
                            if (wifiHelper.isOperatorHotspot(wifiHelper.getCurrentSsid())) {
                                connectPanel.addHeaderItems(operatorItem, statusItem);
                            } else if (wifiHelper.isChinaTelecom(wifiHelper.getCurrentSsid())) {
                                operatorItem.setType(5);
                                statusItem.setLevel(5);
                                statusItem.setEnabled(false);
                                connectPanel.addHeaderItems(operatorItem, statusItem);
                            } else {
                                connectPanel.removeHeaderItems();
                                // 其他wifi，统计连接
                                if (context != null) {
                                    UpLoadInfo.getInstance(context).loginUplaod();
                                }
                            }
                        } else {
                            connectPanel.removeHeaderItems();
                        }
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }

            }
        };
        return scanListener;
    }

    /**
     * Writes the panel time and the login way to the private save_instance file, with one
     * synchronous commit per value. onStateShow calls it with -1 and 4 to clear the file after
     * reading.
     */
    public void saveLoginState(long panelTime, int loginWay) {
        try {
            SharedPreferences sp = context.getSharedPreferences("save_instance", Context.MODE_PRIVATE);
            sp.edit().putLong("save_instance_key_time", panelTime).commit();
            sp.edit().putInt("save_instance_key_way", loginWay).commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Worked example: a login saved at time T with 30 minutes on the panel and restored 20 minutes
     * later on the same SSID gives panelTime of 50 minutes. Free login (4) keeps loginStatus
     * because this is under 60 minutes; other ways allow 120. WiFi off or a different or empty
     * SSID keeps loginStatus true and leaves panelTime unchanged.
     */
    public void restoreLoginState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                loginStatus = savedInstanceState.getBoolean(TAG_LOGIN_STATUS, false);
                if (loginStatus) {
                    Analytics.onEvent(getActivity(), "retry_to_connect_time");
                    long currentTime = savedInstanceState.getLong("currentTime", 0L);
                    long currentPanelTime = savedInstanceState.getLong("currentPanelTime", -1L);
                    String currentConnectSSID = savedInstanceState.getString("currentConnectSSID", "");
                    long nowTime = System.currentTimeMillis();
                    loginWay = savedInstanceState.getInt("currentLoginWay", 4);
                    if (wifiHelper.isWifiEnabled()) {
                        String ssid = wifiHelper.getCurrentSsid();
                        if (ssid != null && !TextUtils.isEmpty(ssid) && currentConnectSSID != null && !TextUtils.isEmpty(currentConnectSSID) && ssid.equals(currentConnectSSID)) {
                            // Wall-clock time since the save is added to the panel time recorded
                            // at save time.
                            panelTime = (nowTime - currentTime) + currentPanelTime;
                            if (loginWay == 4) {
                                if (panelTime > 60 * 60 * 1000) {
                                    loginStatus = false;
                                }
                            } else {
                                if (panelTime > 60 * 60 * 1000 * 2) {
                                    loginStatus = false;
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
                LogTool.e(e);
            }

        }
    }

    @Override
    public void addToLayout(LinearLayout layout) {
        activityLayout = layout;
    }

    @Override
    public void onLoginStateChanged(LoginState2.LoginState loginState) {
        try {

            if (loginState == LoginState2.LoginState.LOGIN_SUCCESS) {
                connectPanel.startPanelTimer();
            } else {
                if (loginState == LoginState2.LoginState.USER_NOT_LOGIN || loginState == LoginState2.LoginState.PRE_LOGIN) {
                    connectPanel.setCircleImageViewEnable(true);
                } else {
                    connectPanel.setCircleImageViewEnable(false);
                }
                String[] statusString = LoginState2.getStateTexts(getActivity());
                connectPanel.setPanelState(statusString);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Defaults -1 and 4 mean no saved login, matching what saveLoginState(-1, 4) writes.
     */
    public long getSavedLoginTime() {
        SharedPreferences sp = context.getSharedPreferences("save_instance", Context.MODE_PRIVATE);
        return sp.getLong("save_instance_key_time", -1L);
    }

    public int getSavedLoginWay() {
        SharedPreferences sp = context.getSharedPreferences("save_instance", Context.MODE_PRIVATE);
        return sp.getInt("save_instance_key_way", 4);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The scanner and SMS receiver are created before the view exists. Scanning itself
            // starts in onResume, after onCreateView has set the fields its callbacks use.
            WifiScanner.WifiScanListener scanListener = createScanListener();
            wifiScanner = new WifiScanner(getActivity(), scanListener, true, true);
            registerSmsReceiver();
            WifiStatePanelView.setConnectActivityLayoutInitedListener(this);
        } catch (Exception e) {
            LogTool.e(e);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        context = getActivity();
        View tmpview = null;
        tmpview = inflater.inflate(R.layout.main_fragment_connect, null);
        try {
            wifiListPanel = (RelativeLayout) tmpview.findViewById(R.id.wifi_list_panel);
            connectPanel = (ConnectPanelView) wifiListPanel.findViewById(R.id.wifi_operator);
            titleBar = (CustTitle) tmpview.findViewById(R.id.title_layout);
            wifiHelper = WifiTool.getInstance(getActivity());
            loginService = WlanServiceConnector.getInstance(getActivity());

            setupPanel();
            // The WiFi service is started on every view creation.
            getActivity().startService(new Intent(getActivity(), ESurflingWiFiService.class));
            // On WiFi that is neither an operator hotspot nor accepted by isChinaTelecom, and
            // unless the activity intent carries earnbean true, the ads and the tab switch run at
            // once, as after a login.
            if (WlanUtils.isWifiConnected(getActivity())) {
                String ssid = wifiHelper.getCurrentSsid();
                if (!wifiHelper.isOperatorHotspot(ssid) && !wifiHelper.isChinaTelecom(ssid)) { //不是中国运营商
                    if (!getActivity().getIntent().getBooleanExtra("earnbean", false)) {
                        showPopAd();
                        loadActivityAds();
                        uiHandler.sendEmptyMessage(110);
                    }
                }
            }
            // Runs last because it needs wifiHelper.
            restoreLoginState(savedInstanceState);
        } catch (Exception e) {
            LogTool.e(e);
        }
        return tmpview;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (smsReceiver != null) {
            // Unregisters on the same activity that registerSmsReceiver used.
            getActivity().unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Scanning stops while the fragment is hidden, and paused makes onResume refresh the
            // list.
            paused = true;
            wifiScanner.stopScanning();
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Scanning restarts. The bind listener is installed again on every resume.
            wifiScanner.startScanning();
            connectPanel.setOnStatePanelViewBindListener(new ConnectPanelView.StatePanelListener() {
                @Override
                public void onStateShow() {
                    try {
                        // A LOGIN_SUCCESS that loginStatus does not yet reflect takes its time and
                        // way from the preferences, which are then cleared with -1 and 4.
                        if (loginStatus == false && LoginState2.getState() == LoginState2.LoginState.LOGIN_SUCCESS) {
                            panelTime = getSavedLoginTime();
                            loginWay = getSavedLoginWay();
                            loginStatus = true;
                            saveLoginState(-1, 4);
                        }
                        // A positive panelTime resumes the timer from that value and writes it
                        // back to the preferences, so a later launch can read it.
                        if (loginStatus && panelTime > 0) {
                            saveLoginState(panelTime, loginWay);
                            connectPanel.setCurrentPanelTime(panelTime);//设置时间。
                            LoginState2.setState(LoginState2.LoginState.LOGIN_SUCCESS);
                            connectPanel.startPanelTimer();
                            String connectInfo = getResources().getString(R.string.have_login) + wifiHelper.getCurrentSsid();
                            connectPanel.setHeaderText(connectInfo);
                            connectPanel.setCircleImageViewEnable(true);
                            connectPanel.setStatePanelViewClickCircleEvent(loginWay);
                            SdkLogger.info("Nordetra:ConnectFragment", "mCurrentLoginTime =" + panelTime);
                        }
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }

                @Override
                public void onStateHide() {

                }
            });

            if (paused) {
                connectPanel.refreshAdapter();
                paused = false;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a successful login is saved, together with the wall-clock save time, so
        // restoreLoginState can add the gap to the panel time.
        try {
            super.onSaveInstanceState(outState);
            if (LoginState2.getState() == LoginState2.LoginState.LOGIN_SUCCESS) {
                outState.putBoolean(TAG_LOGIN_STATUS, true);
                outState.putLong("currentTime", System.currentTimeMillis());
                outState.putLong("currentPanelTime", connectPanel.getCurrentPanleTime());
                outState.putString("currentConnectSSID", wifiHelper.getCurrentSsid());
                outState.putInt("currentLoginWay", loginWay);
            } else {
                outState.putBoolean(TAG_LOGIN_STATUS, false);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

    }
}
