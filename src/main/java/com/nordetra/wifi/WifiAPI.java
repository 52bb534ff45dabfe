/*
 * Front end of the Wi-Fi login SDK. init builds a dialer, a licence manager and a ListenerProxy
 * around the caller's listener, and gives the proxy to the dialer. login, freeLogin and logout
 * then drive the dialer, each optionally guarded by a one-shot timeout task. The proxy checks the
 * licence before forwarding login results, progress and logout. It also records the login time,
 * writes session details to the LASTLOGININFO preferences and sends session reports. After a
 * successful login a timer task checks connectivity every minute. release undoes init so that it
 * can run again.
 */
package com.nordetra.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.nordetra.wifi.chinanet.ChinaNetWifi;
import com.nordetra.wifi.network.NetworkMode;
import com.nordetra.wifi.util.HttpUtil;
import com.nordetra.wifi.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WifiAPI {

    public class PortalResponse {

        public int resultCode;
        public String url;
        public String message;
    }

    /**
     * Scheduled by onLoginResult on timer, first after 500 ms and then every 60 s.
     */
    private class ConnectivityCheckTask extends TimerTask {

        @Override
        public void run() {
            // With no listener, or with an invalid or expired licence, this run is skipped but the
            // task stays scheduled.
            if (null == listener || null == loginRecorder || !loginRecorder.isLicenceValid()
                    || loginRecorder.isLicenceExpired()) {

                return;
            }

            HttpUtil http = new HttpUtil(NetworkMode.getModeName(), 5000, 5000, false);
            HttpUtil.HttpResponseData rc = http
                    .doHttpGet("http://www.apple.com/library/test/success.html", true);

            int status = rc.getCode();

            rc.close();

            // A code of -1 gets one retry before the result is judged. Any other non-200 code
            // counts as lost connectivity at once.
            if (-1 == status) {
                rc = http.doHttpGet("http://www.apple.com/library/test/success.html", true);
                status = rc.getCode();

                rc.close();
            }

            if (200 == status) {

                saveLoginInfo();
            } else {

                // The task cancels itself and clears the field. The proxy's onLogout then resets
                // loginTime and timeLeftStart before telling the caller.
                this.cancel();
                connectivityTask = null;

                if (null != listener) {

                    listener.onLogout();
                }
            }
        }
    }

    public interface WifiListener {

        public void onLoginResult(int result);

        public void onError(int err);

        public void onLogout();

        public PortalResponse getLoginInfo(boolean isUpdate);

        public void onProgress(int type, int soFar, int total);

        public void onLicenseError(int err);

        public void onLoginStarted();
    }

    private Context context;

    public static final String TEST_OUR_SERVER_ADDRESS = "http://203.0.113.10/dw/test/js/net.txt";

    public static final String TEST_ENTRY_BAIDU = "http://www.baidu.com";

    public static final String TEST_ENTRY_APPLE = "http://www.apple.com/library/test/success.html";

    public static final String TEST_ENTRY_KeyWord = "百度";

    public static final int LOGIN_FAILED_CONNECTED = 10020;

    private boolean connectivityCheckEnabled = true;

    public static final int LOGIN_SUCCESS = 0;

    private ListenerProxy listener;

    /**
     * Wraps the caller's listener and keeps WifiAPI's own state in step with each event before
     * forwarding it. A null delegate just drops forwarded events.
     */
    private class ListenerProxy implements WifiListener {

        private WifiListener delegate;

        public ListenerProxy(final WifiListener delegate) {

            this.delegate = delegate;
        }

        @Override
        public PortalResponse getLoginInfo(final boolean isUpdate) {

            return delegate != null ? delegate.getLoginInfo(isUpdate) : null;
        }

        @Override
        public void onLogout() {

            // Cleared before the licence check, so isLogined and getTimeLeft see a logout even
            // when the caller is not told.
            loginTime = -1;
            timeLeftStart = -1;

            if (delegate != null && loginRecorder != null && loginRecorder.isLicenceValid()
                    && !loginRecorder.isLicenceExpired()) {

                delegate.onLogout();
            }
        }

        @Override
        public void onError(final int err) {
            // Marking the callback as sent stops a pending timeout from reporting again. Error 101
            // also stores the logged-out flag.
            callbackSent = true;
            cancelTimeoutTimer();
            if (err == 101)
            {
                saveLoginState(false);
            }
            if (delegate != null)
                delegate.onError(err);
        }

        @Override
        public void onProgress(final int type, final int soFar, final int total) {

            if (delegate != null && loginRecorder != null && loginRecorder.isLicenceValid()
                    && !loginRecorder.isLicenceExpired()) {

                delegate.onProgress(type, soFar, total);
            }
        }

        @Override
        public void onLoginStarted() {

            if (delegate != null) {

                delegate.onLoginStarted();
            }
        }

        @Override
        public void onLoginResult(final int result) {
            // With an invalid or expired licence the result is dropped entirely: no timer cancel,
            // no report and no callback.
            if (loginRecorder != null && loginRecorder.isLicenceValid()
                    && !loginRecorder.isLicenceExpired()) {

                cancelTimeoutTimer();
                if (result == LOGIN_SUCCESS) {
                    // loginTime changes only on success, so after a failure the report below still
                    // carries the previous value, usually -1.
                    loginTime = System.currentTimeMillis();
                }
                // The last session's values are read before saveLoginInfo() overwrites them.
                SharedPreferences last = context.getSharedPreferences("LASTLOGININFO", Context.MODE_PRIVATE);
                final String lastAccount = last.getString(LASTLOGIN_ACCOUNT, "");
                final String lastLoginTime = last.getString(LASTLOGIN_LOGINTIME, "");
                final String lastDuration = last.getString(LASTLOGIN_DURATION, "");
                final String lastFlux = last.getString(LASTLOGIN_LASTFLUX, "0");
                // The report goes out on its own thread, which reads loginTime, dialer and
                // loginRecorder when it runs, not when it is started.
                new Thread() {
					@Override
					public void run() {
						if (loginRecorder != null) {
							// Example, a failed first attempt: loginTime is -1, and -1 / 1000 is 0
							// in long arithmetic, so "0" is sent as the start time and
							// getLoginTime() gives -1 as the duration.
							loginRecorder.reportSession(0, result, String.valueOf(loginTime / 1000),
									dialer.getLoginAccount(), String.valueOf(getLoginTime()), "0", 
									lastAccount, lastLoginTime, lastDuration, lastFlux
									);
						}
					}
                }.start();

                if (result == LOGIN_SUCCESS) {

                    if (connectivityCheckEnabled) {

                        // Replacing any previous task keeps a single periodic check per login.
                        // After release, timer is null and nothing is scheduled.
                        if (connectivityTask != null) {

                            connectivityTask.cancel();
                        }

                        connectivityTask = new ConnectivityCheckTask();

                        if (null != timer) {

                            timer.schedule(connectivityTask, 500, 60 * 1000);
                        }
                    }

                    // The stored flag lets a later logout go ahead even when loginTime is -1, as
                    // in a new process.
                    saveLoginState(true);
                    saveLoginInfo();

                    // Success is delivered whatever callbackSent says. A failure below is
                    // delivered only if nothing has been reported for this attempt yet.
                    if (delegate != null) {
                        delegate.onLoginResult(result);
                        callbackSent = true;
                    }

                    cancelTimeoutTimer();
                } else {
                    if (delegate != null && !callbackSent) {
                        delegate.onLoginResult(result);
                        callbackSent = true;
                    }
                    cancelTimeoutTimer();
                }
            }
        }

        @Override
        public void onLicenseError(final int err) {

            if (delegate != null) {

                delegate.onLicenseError(err);
            }
        }
    }

    /**
     * The running periodic check, or null. It is cancelled by login, freeLogin, logout, release
     * and by the task itself.
     */
    private TimerTask connectivityTask;

    /**
     * Wall-clock milliseconds of the last successful login, or -1. isLogined, getLoginTime and
     * every timeout task read it.
     */
    private long loginTime = -1;

    /**
     * Milliseconds left as the dialer reported them at timeLeftStart. getTimeLeft counts down from
     * this pair locally.
     */
    private int timeLeft = -1;

    private long timeLeftStart = -1;

    private Timer timer;

    private LicenceManager loginRecorder;

    private IWifiDialer dialer;

    private boolean initialized = false;

    /**
     * True once a result or error has reached the caller for the current operation. Timeout tasks
     * and the failure path check it, and login, freeLogin and logout reset it.
     */
    private boolean callbackSent = false;

    public static final String SP_NAME = "NORDETRA_CTWIFI";
    public static final String SP_NAME_KEY = "LAST_LOGIN_INFO";
    public static final String SP_NAME_ACCOUNT = "LAST_LOGIN_ACCOUNT";
    public static final String SP_NAME_PWD = "LAST_LOGIN_PWD";

    public static final String LASTLOGININFO = "lastLoginInfo";
    public static final String LASTLOGIN_ACCOUNT = "lastaccount";
    public static final String LASTLOGIN_LASTFLUX = "lastflux";
    public static final String LASTLOGIN_LOGINTIME = "LOGINTIME";
    public static final String LASTLOGIN_DURATION = "lastduration";
    public static final String LASTLOGIN_STATE = "LOGINSTATE";

    private Timer timeoutTimer = null;

    private void saveLoginState(boolean state) {
        SharedPreferences preferences = context.getSharedPreferences("LASTLOGININFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LASTLOGIN_STATE, state);
        editor.commit();
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // A cancelled Timer cannot take new tasks, so the field is cleared and a fresh Timer
            // is built next time.
            timeoutTimer = null;
        }
    }

    /**
     * Called on each successful login and each passing connectivity check, so the stored duration
     * grows with the session. Flux is always stored as "0".
     */
    private void saveLoginInfo() {
        SharedPreferences preferences = context.getSharedPreferences("LASTLOGININFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LASTLOGIN_LOGINTIME, String.valueOf(loginTime));
        editor.putString(LASTLOGIN_DURATION, String.valueOf(getLoginTime()));
        editor.putString(LASTLOGIN_ACCOUNT, dialer.getLoginAccount());
        editor.putString(LASTLOGIN_LASTFLUX, "0");
        editor.commit();
    }

    public static boolean isTimeCard(String account) {
        return true;
    }

    public void cancelLogin() {
        if (dialer != null) {
            dialer.cancel();
        }
    }

    /**
     * 0 means init has not created a dialer yet. Any other value comes from the dialer.
     */
    public int checkWifiStatus() {
        int status;

        if (dialer != null) {

            status = dialer.checkWifiStatus();
        } else {
            status = 0;

            Log.e("WLANSDK-WifiAPI", "Please init Wifi first");
        }

        return status;
    }

    private void cancelDialer() {
        if (dialer != null) {
            dialer.cancel();
        }
    }

    /**
     * Works like login but with no account check and no licence check. timeout is in seconds: 30
     * schedules the task 30000 ms later, and 0 or less schedules none. Returns 10001 before init,
     * and otherwise the dialer's own code.
     */
    public int freeLogin(int timeout) {
        if (!initialized) {
            return 10001; // not initialized
        }
        callbackSent = false;
        if (connectivityTask != null) {
            connectivityTask.cancel();
            connectivityTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (timeout > 0) {
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // getLoginTime() stays -1 until onLoginResult records a success, so the task
                    // acts only on an attempt that has not succeeded. It then reports 10000
                    // through the proxy and cancels the dialer.
                    if (getLoginTime() == -1) {
                        if (listener != null && callbackSent == false) {
                            listener.onLoginResult(10000);
                            callbackSent = true;
                        }
                        cancelDialer();
                    }
                }
            };
            if (timeoutTimer == null) {
                timeoutTimer = new Timer();
            }
            timeoutTimer.schedule(task, timeout * 1000);
        }
        return dialer.freeLogin();
    }

    public String getEntry() {

        return dialer != null ? dialer.getEntry() : "";
    }

    public String getLoginAccount() {

        return dialer != null ? dialer.getLoginAccount() : "";
    }

    /**
     * Whole seconds since the last success, or -1. Example: a login 90500 ms ago gives 90. The
     * cast applies to the millisecond difference before dividing, so spans fit only up to 2^31 - 1
     * ms, about 24.8 days.
     */
    public int getLoginTime() {

        return loginTime > 0 ? (int) (System.currentTimeMillis() - loginTime) / 1000 : -1;
    }

    public String getStatusMsg(int statusCode) {

        return initialized && loginRecorder.isLicenceValid() && !loginRecorder.isLicenceExpired() ? dialer
                .getMsgString(statusCode)
                : null;
    }

    /**
     * The first call after a login asks the dialer once and stores its answer with the current
     * time. Later calls subtract the elapsed time locally and never go below 0. Example: the
     * dialer reports 600000 ms, and 45 s later this returns 555. If the dialer reports -1, later
     * calls return -1. Only logout paths reset timeLeftStart.
     */
    public int getTimeLeft() {

        int timeInSec = -1;

        if (loginTime != -1 && loginRecorder.isLicenceValid() && !loginRecorder.isLicenceExpired()) {

            if (timeLeftStart == -1) {

                timeLeftStart = System.currentTimeMillis();
                timeLeft = dialer.getTimeLeft();
                timeInSec = timeLeft / 1000;
            } else if (timeLeft != -1) {

                int timeLeftNow = timeLeft - (int) (System.currentTimeMillis() - timeLeftStart);

                timeInSec = timeLeftNow > 0 ? timeLeftNow / 1000 : 0;
            }
        }

        return timeInSec;
    }

    public int getWifiWeight() {

        return 1;
    }

    /**
     * Runs only once until release; later calls, along with their listener, are ignored. The
     * application context is kept, so a passed Activity is not retained. A bad licence is reported
     * through onLicenseError (54 for invalid, 55 for expired), but init still completes. Any
     * exception while building the objects is rethrown as a RuntimeException whatever its cause.
     */
    public void init(Context context, WifiListener listener) {

        if (!initialized) {
            initialized = true;
            this.context = context.getApplicationContext();
            callbackSent = false;
            try {

                this.listener = new ListenerProxy(listener);
                timer = new Timer();
                loginRecorder = new LicenceManager(this.context);

                switch (NetworkMode.getMode()) {

                    case 1:
                        dialer = new ChinaNetWifi(this.context, loginRecorder,
                                this.listener);

                        break;
                    default:
                        dialer = new ChinaNetWifi(this.context, loginRecorder,
                                this.listener);

                        break;
                }

                if (!loginRecorder.isLicenceValid()) {

                    this.listener.onLicenseError(54);
                } else if (loginRecorder.isLicenceExpired()) {

                    this.listener.onLicenseError(55);
                }

            } catch (Exception e) {

                throw new RuntimeException("licence file ‘ctwifiapi.lic’ not found in asset.", e);
            }
        }
    }

    public void init(Context context, WifiListener listener, int networkMode) {

        // The mode is set even when init then returns early because the object is already
        // initialized.
        NetworkMode.setMode(networkMode);
        init(context, listener);
    }

    /**
     * Looks only at loginTime in memory. The stored LOGINSTATE flag can disagree with it, and
     * logout checks both.
     */
    public boolean isLogined() {

        return loginTime != -1;
    }

    /**
     * Checks in order: not initialized gives 10001, an empty account gives 10002, and an invalid
     * or expired licence returns 0 without a timeout or a dialer call. The connectivity check is
     * cancelled before the account test, so even a rejected call stops it.
     */
    public int login(final String account, final String pwd, int timeout) {

        if (!initialized) {

            return 10001; // not initialized
        }
        callbackSent = false;
        if (connectivityTask != null) {

            connectivityTask.cancel();
            connectivityTask = null;
        }

        if (TextUtils.isEmpty(account) || !isTimeCard(account)) {

            return 10002; // empty account or not a time card
        }

        if (loginRecorder.isLicenceValid() && !loginRecorder.isLicenceExpired()) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            if (timeout > 0) {
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        if (getLoginTime() == -1) {
                            if (listener != null && callbackSent == false) {
                                listener.onLoginResult(10000); // 超时
                                callbackSent = true;
                            }
                            cancelDialer();
                        }
                    }
                };
                if (timeoutTimer == null) {
                    timeoutTimer = new Timer();
                }
                timeoutTimer.schedule(task, timeout * 1000);
            }
            return dialer.login(account, pwd);
        }

        return 0;
    }

    public void logout(int timeout) {
        if (!initialized) {
            return;
        }
        callbackSent = false;
        // Any pending timeout from an earlier call is cancelled first. timeout is in seconds, as
        // in login.
        cancelTimeoutTimer();
        if (timeout > 0) {
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    if (getLoginTime() == -1) {
                        if (listener != null && callbackSent == false) {
                            listener.onError(10000); // 超时
                            callbackSent = true;
                        }
                        cancelDialer();
                    }
                }
            };
            if (timeoutTimer == null) {
                timeoutTimer = new Timer();
            }
            timeoutTimer.schedule(task, timeout * 1000);
        }

        SharedPreferences preferences = context.getSharedPreferences("LASTLOGININFO", Context.MODE_PRIVATE);
        // Either the stored flag or the in-memory time is enough, so a session started in an
        // earlier process can still be logged out.
        if ((preferences.getBoolean(LASTLOGIN_STATE, false) || this.isLogined())
                && loginRecorder.isLicenceValid() && !loginRecorder.isLicenceExpired()) {
            if (connectivityTask != null) {

                connectivityTask.cancel();
            }
            String actName = dialer.getLoginAccount();
            long time = loginTime;
            // Without an account or a time in memory, the stored values are used: a stored
            // LOGINTIME of "120000" is sent as "120".
            if (dialer.getLoginAccount() == null || loginTime == -1) {
                actName = preferences.getString(LASTLOGIN_ACCOUNT, "");
                time = Long.valueOf(preferences.getString(LASTLOGIN_LOGINTIME, "-1"));
            }

            loginRecorder.reportSession(1, 0, String.valueOf(time / 1000),
                    actName, String.valueOf(getLoginTime()), "0",
                    null, null, null, null);
            dialer.logout();
            loginTime = -1;
            timeLeftStart = -1;
        }
    }

    /**
     * Cancels the check task and both timers, then drops every reference so that init can run
     * again with a new context and listener.
     */
    public void release() {
        if (initialized) {
            if (connectivityTask != null) {
                connectivityTask.cancel();
                connectivityTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            callbackSent = false;
            loginRecorder = null;
            dialer = null;
            initialized = false;
            listener = null;
            context = null;
        }
    }

    public void setDebug(boolean isDebug) {

        LogUtil.EnableLogFile(isDebug);
    }

}
