/*
 * Runs as a bound Android service that watches Wi-Fi, logs the device into captive-portal hotspots
 * and posts notifications about the login state. onCreate loads three notification text templates
 * and then, below API level M or once the phone-state permission is granted, initSdk builds the
 * WifiAPI, the helper singletons, a periodic scanner and a connection monitor. In-process clients
 * reach the service through LocalBinder and call login, freeLogin, getPasswordBySms or safeLogout,
 * while the scan listener and the WifiAPI listener call back into the same fields. loginState
 * records which login path ran last (500 free login, 501 portal account, 502 roaming) and steers
 * currentAccount and safeLogout. Every hotspot notification here uses id -9, so each new one
 * replaces the one before.
 */
package com.nordetra.android.wlandialer.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.nordetra.android.wlandialer.Constants;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.BuyTimeCardActivity;
import com.nordetra.android.wlandialer.bean.HotWord;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.AccountResponse;
import com.nordetra.android.wlandialer.data.PaymentResult;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.receiver.NotifictionClickListener;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.Encryptor;
import com.nordetra.android.wlandialer.util.ProvinceMapper;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifi.ConnectionMonitor;
import com.nordetra.android.wlandialer.wifi.Hotspot;
import com.nordetra.android.wlandialer.wifi.LoginController;
import com.nordetra.android.wlandialer.wifi.RoamingManager;
import com.nordetra.android.wlandialer.wifi.WifiInfoHelper;
import com.nordetra.android.wlandialer.wifi.WifiScanner;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.CachePolicy;
import com.nordetra.http.Callback;
import com.nordetra.http.Logger;
import com.nordetra.wifi.WifiAPI;
import com.nordetra.wifi.http.HttpUtil2;
import com.zalvilio.wifi.roaming.RoamingStatus;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ESurflingWiFiService extends Service {

    /**
     * Content type sent with the encrypted card request body in getLoginInfo.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private LocalBinder binder = new LocalBinder();
    /**
     * One client with 15 s connect and read timeouts; in this service it serves only the
     * synchronous card request in getLoginInfo.
     */
    private final OkHttpClient  httpClient = new OkHttpClient.Builder()
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .build();


    /**
     * Stays null until initSdk runs and is set back to null in onDestroy; freeLogin,
     * getPasswordBySms and safeLogout dereference it, so initSdk must have succeeded first.
     */
    private WifiAPI wifiApi;

    /**
     * Holds the portal URL of the last roaming login, which currentAccount reports while
     * loginState is 502.
     */
    private String roamingToken = "";

    /**
     * 500 after freeLogin, 501 at the start of login or a portal login, 502 after the roaming
     * branch of login; safeLogout and currentAccount branch on it.
     */
    private int loginState = 501;
    /**
     * Heartbeat interval taken from the last card response in getLoginInfo; it stays -1 until a
     * card with credentials arrives, and freeLogin passes it to startHeartbeat.
     */
    private int loginInterval = -1;

    private LoginController loginManager = null;
    private ConnectionMonitor connectionMonitor = null;
    private WifiScanner wifiScanner;
    private RoamingManager roamingManager;
    private WifiTool wifiHelper;
    /**
     * Replaced on each successful account login, which first cancels the old one, and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Format templates with one %s that receives an SSID; they are read from resources in
     * onCreate, so any formatting before onCreate would see null.
     */
    private String noticeContent;
    private String needLoginContent;
    private String loggedInContent;
    /**
     * SSID of the last hotspot matched by findChinaNetHotspot or findFavouriteHotspot;
     * onScanComplete and onConnectionChanged use it for notification text and comparison.
     */
    private String currentSsid;

    /**
     * Static, so the hotspot matched by the last scan is kept across service instances;
     * onStartCommand reconnects to it on request.
     */
    private static Hotspot connectedHotspot;
    /** The server's hot words still to show, first the next one; the search screen fills and takes from it. */
    public static final List<HotWord> hotWords = new ArrayList<HotWord>();
    private boolean isNoticeActive = false; // 标记是否已经弹出登陆
    /**
     * Passed to wifiApi.init in initSdk; WifiAPI calls it during login and logout and, in card
     * mode, asks it for card credentials.
     */
    private WifiAPI.WifiListener wifiApiListener = new WifiAPI.WifiListener() {
        @Override
        public void onLoginStarted() {
            try {
                // Only when the saved login way is 500 (free login) is the server told with code
                // 1100 before a new login; a return of 2 triggers exactly one retry.
                if (loginManager != null && loginManager.getLoginWay() == 500) {
                    int result = loginManager.sendNotice(1100, "");
                    if (result == 2) {
                        loginManager.sendNotice(1100, "");
                    }
                    SdkLogger.info("WifiService", "safe logout and notice server");
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

        @Override
        public void onLoginResult(int status) {

        }

        @Override
        public void onError(int errno) {
            // Reports the logout error together with the current account and the loginState that
            // was active.
            WifiInfoHelper.reportConnection("Logout", errno, currentAccount(), loginState);
            SdkLogger.info("Zephyr:WiFiService", "logout code =" + errno);
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onProgress(int second, int sdkReturn, int current) {

        }

        @Override
        public void onLicenseError(int type) {

        }

        @Override
        public WifiAPI.PortalResponse getLoginInfo(boolean bCardMode) {
            // Returns null outside card mode, on a non-success HTTP status, on any exception, and
            // when the card has no credentials and resultCode is 3000 or below.
            WifiAPI.PortalResponse resp = null;
            if (bCardMode && wifiApi != null) {
                WifiAPI.PortalResponse portalResponse = wifiApi.new PortalResponse();
                // If buildRequestJson fails it returns null, toString then throws, and the catch
                // below reports 59999.
                JSONObject jsonObj = buildRequestJson();
                try {
                    Encryptor encryptor = Encryptor.getInstance();
                    String content = encryptor .encrypt(getApplicationContext(), jsonObj.toString());
                    String pk = encryptor.getKeyString();
                    // The body is the encrypted JSON and the pk header carries the encryptor key
                    // string, URL-encoded, in the same request.
                    Request request = new Request.Builder()
                            .addHeader("pk", URLEncoder.encode(pk, "UTF-8"))
                            .url("http://203.0.113.10/wlanapi/tweservice")
                            .post(RequestBody.create(MEDIA_TYPE_MARKDOWN, content))
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String en = response.body().string();
                        // The response body is decrypted first and then URL-decoded before
                        // AccountResponse parses it.
                        String decryptStr = URLDecoder.decode(encryptor.decrypt(en), "UTF-8");
                        AccountResponse accountResponse = new AccountResponse(decryptStr);
                        String username = accountResponse.getCardNo();
                        String password = accountResponse.getCardPwd();

                        // 服务端返回码加上50000作为结果码
                        portalResponse.resultCode = accountResponse.getCode() + 50000;
                        if (accountResponse.isSuccess()) {
                            // A successful reply stores the free-time length as the interval; a
                            // special code also stores the count as the type.
                            PrefsCache.getInstance().setInterval(accountResponse.getFrTimeLen());
                            if (accountResponse.isSpecialCode()) {
                                PrefsCache.getInstance().setType(accountResponse.getScdCount());
                            }
                        }


                        if (username == null || TextUtils.isEmpty(username) || password == null || TextUtils.isEmpty(password)) {
                            SdkLogger.info("Zephyr:WiFiService", "fetch card ,return =>" + accountResponse.getCode());
                            WifiInfoHelper.reportConnection("Login", accountResponse.getCode() + 50000, currentAccount(), 1);
                            // With the 50000 offset, any server code above -47000 passes this
                            // test, so the coded response is still handed back without
                            // credentials, for example 50012 for code 12.
                            if (portalResponse.resultCode > 3000) {
                                resp = portalResponse;
                            }
                        } else {

                            // PortalResponse has no credential fields of its own here, so message
                            // carries the username and url carries the password.
                            portalResponse.message = username;
                            portalResponse.url = password;
                            // The heartbeat value from the card is kept for freeLogin's
                            // startHeartbeat call.
                            loginInterval = accountResponse.getHeartStatus();
                            resp = portalResponse;

                        }
                    } else {
                        response.body().close();
                    }
                } catch (Exception e) {
                    SdkLogger.info("Zephyr:WiFiService", "fetch card ,exception =>" + e);
                    // 59999 is the result code reported for any exception in fetching or decoding
                    // the card.
                    WifiInfoHelper.reportConnection("Login", 59999, currentAccount(), 1);
                    LogTool.e(e);
                }
            }
            return resp;
        }
    };

    /**
     * Posts a one-off alert that opens BuyTimeCardActivity; FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with request code 0.
     */
    private void showNotification(Context context, String contentInfo, String ticker, String title,
                                  String details) {
        try {
            Intent notificationIntent = new Intent(context, BuyTimeCardActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Bitmap map = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder compat = new NotificationCompat.Builder(
                    context);


            Notification notification = compat.setLargeIcon(map)
                    .setSmallIcon(R.drawable.icon)
                    .setContentInfo(contentInfo)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(details)
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).build();


            // Lights, vibration and the default sound are added to the defaults on top of the
            // explicit notification sound set above.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            // The id is the current time truncated to int, so each alert is posted separately
            // instead of replacing the last one.
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Results 0 and 10020 count as logged in: the success text is shown and isNoticeActive is set,
     * which makes onScanComplete return early and lets safeLogout act. Any other result shows the
     * need-login text and clears the flag.
     */
    private void notifyLoginResult(String ssid, int result) {
        try {
            if (result == 0 || result == 10020) {
                showHotspotNotification(ssid, String.format(noticeContent, ssid),
                        -9);
                isNoticeActive = true;
            } else {
                showHotspotNotification(ssid, String.format(needLoginContent, ssid),
                        -9);
                isNoticeActive = false;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Runs on the login Timer thread once a minute. It sends a signed get.Balance request for the
     * card number and posts a low-time alert when the reply has result 0 and a balance of 300 or
     * less. Usernames that fail isValidAccountName send nothing.
     */
    private void checkBalance(final Account account) {
        try {
            getResources().getString(R.string.left_time_mainland);
            JSONObject jo = new JSONObject();
            String url = "http://203.0.113.10//wlanapi/WlanSignServer.fcgi";
            jo.put("op", "get.Balance");
            jo.put("partner", "YOUR_PARTNER_ID");

            if (WlanUtils.isValidAccountName(account.getUsername())) {
                String key = "YOUR_SIGN_KEY";
                // The signature input is the partner, card number and key joined in this order and
                // format; any change to the order or separators changes the digest.
                String upperSign = "partner=" + "YOUR_PARTNER_ID" + "&cardnumber=" + account.getUsername()
                        + "&key=" + key;
                String sign = WlanUtils.digestToHex(upperSign);
                jo.put("sign", sign.toLowerCase());
                jo.put("timestamp", "" + System.currentTimeMillis());
                jo.put("cardnumber", account.getUsername());

                // ONLY_NETWORK keeps a cached balance from being used, so each tick reflects the
                // server's current value.
                NordetraHttpUtil.getInstance().postWithPolicy(
                        url,
                        CachePolicy.ONLY_NETWORK,
                        jo.toString(),
                        null,
                        new Callback() {
                            @Override
                            public void onSuccess(String result, int status,
                                                  Request request) {
                                try {
                                    PaymentResult r = new PaymentResult(result);
                                    if (r.getResult() == 0) {
                                        // A balance of exactly 300 still triggers the alert, and
                                        // since nothing records that it was shown, every later
                                        // tick at or below 300 posts another one.
                                        if (r.getBalance() <= 300) {
                                            showNotification(
                                                    getApplicationContext(),
                                                    "打开app购买时长卡",
                                                    "打开app购买时长卡",
                                                    "时长卡快用完了!",
                                                    "时长卡剩余时长不足5分钟");
                                        }
                                    }

                                } catch (Exception e) {
                                    LogTool.e(e);
                                }
                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {

                            }

                            @Override
                            public void onStart2() {

                            }

                            @Override
                            public void onResponse(Response response) {

                            }

                        });
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Starts from the device-info JSON with timestamp and nests an "ex" object holding the
     * operation, session token, device constants, the current SSID under the bssid key and the
     * request time in local "yyyy-MM-dd HH:mm:ss" form. Returns null on any exception.
     */
    private JSONObject buildRequestJson() {

        try {
            String reqinfo = DeviceInfo.getInstance(getApplicationContext()).getInfoWithTimestamp();
            JSONObject jo = new JSONObject(reqinfo);
            JSONObject joex = new JSONObject();
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String ts = format.format(d);
            joex.put("op", "tw.Card.ForSCD");
            joex.put("token", PrefsCache.getInstance().loadSessionId(this));
            joex.put("devicetype", Constants.DEVICE_TYPE);
            joex.put("manufac", Constants.DEVICE_MANUFACTURER);
            joex.put("bssid", wifiHelper.getCurrentSsid());
            joex.put("channel", "100");
            joex.put("imsi", "");
            joex.put("reqts", ts);

            jo.put("ex", joex);

            return jo;
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
    }

    /**
     * Returned from onBind so that clients in the same process get the service object and call its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public ESurflingWiFiService getService() {
            return ESurflingWiFiService.this;
        }
    }

    /**
     * Builds the listener given to WifiScanner in initSdk; its callbacks read wifiScanner,
     * wifiHelper and the text templates, so they rely on initSdk and onCreate having set them.
     */
    private WifiScanner.WifiScanListener createScanListener() {
        return new WifiScanner.WifiScanListener() {
            @Override
            public void onScanComplete() {
                try {
                    // 用户已经手动登陆了
                    if (isNoticeActive)
                        return;

                    // The hotspot with the literal SSID is tried before the favourites; both
                    // searches set currentSsid, which the notification text then uses.
                    List<Hotspot> hotspots = wifiScanner.getHotspots();

                    boolean find = findChinaNetHotspot(hotspots);

                    // 找到了ChinaNet
                    if (find) {
                        showHotspotNotification(currentSsid,
                                String.format(loggedInContent, currentSsid), -9);
                        return;
                    }
                    // 扫描到收藏的热点
                    find = findFavouriteHotspot(hotspots);
                    if (find) {
                        showHotspotNotification(currentSsid,
                                String.format(loggedInContent, currentSsid), -9);
                    } else {
                        // With no usable hotspot the -9 notice is cancelled, so an earlier prompt
                        // does not linger.
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(-9);
                        Logger.log("未发现可用的热点！");
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }
            }

            @Override
            public void onWifiStateChanged(int state) {
                // Only the disabled state is handled: the notice is cancelled, the heartbeat
                // stopped, and safeLogout runs on a new thread off the callback thread.
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(-9);
                        SdkLogger.info("Zephyr:WiFiService", "WiFi has been closed, safe logout...");
                        stopLoginManager();
                        new Thread() {
                            public void run() {
                                super.run();
                                safeLogout();

                            }

                            ;
                        }.start();

                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }
            }

            @Override
            public void onConnectionChanged(boolean connected) {
                try {
                    if (wifiHelper != null) {
                        String ssid = wifiHelper.getCurrentSsid();
                        if (connected && ssid.equals(currentSsid)) {
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                                    .cancel(-9);
                        }
                        if (connected
                                && (wifiHelper.isHotspotListed(ssid) || wifiHelper.isAccountSaved(ssid))) {

                            String noticeText = String.format(needLoginContent, ssid);
                            showHotspotNotification(ssid, noticeText, -9);

                        } else {
                            // 取消显示的Notification
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                                    .cancel(-9);
                        }
                    }
                } catch (Exception e) {
                    LogTool.e(e);
                }
            }
        };
    }

    /**
     * Sets loginState to 500 before calling wifiApi.freeLogin(100). On 0 it sends notice 1000 with
     * the account and saves way 500 on a background thread while starting the heartbeat with
     * loginInterval; on 10020 it restarts the heartbeat with 5. The raw result is returned and
     * also drives notifyLoginResult.
     */
    public int freeLogin() {
        SdkLogger.info("Zephyr:WiFiService", "free login start");
        loginState = 500;
        int result = wifiApi.freeLogin(100);
        try {
            if (result == 0) {
                new Thread() {
                    public void run() {
                        super.run();
                        loginManager.sendNotice(1000,
                                wifiApi.getLoginAccount());
                        loginManager.saveLoginWay(500);
                    }
                }.start();
                loginManager.startHeartbeat(loginInterval);
            } else if (result == 10020) {
                loginManager.stopHeartbeat();
                loginManager.startHeartbeat(5);
            }
            notifyLoginResult(wifiHelper.getCurrentSsid(), result);
        } catch (Exception e) {
            LogTool.e(e);
        }

        return result;
    }

    /**
     * With a saved account for the current SSID it logs in through RoamingManager (state 502,
     * result 0 or 20360); otherwise it saves way 501 and calls wifiApi.login. Returns -1 for an
     * empty username, a portal URL that cannot be formatted, or any exception.
     */
    public int login(final Account account) {
        int result = -1;
        try {
            Log.d("zephyrtag", "accountlogint");

            // Reset before validation, so early returns leave the state at 501 instead of a stale
            // 500 or 502.
            loginState = 501;

            if (account == null || account.getUsername() == null || TextUtils.isEmpty(account.getUsername())) {
                return -1;
            }

            String portalUrl = wifiHelper.formatLoginUrl(account);
            if (portalUrl == null || TextUtils.isEmpty(portalUrl)) {
                return -1;
            }

            String ssid = wifiHelper.getCurrentSsid();
            if (wifiHelper.isAccountSaved(ssid)) {
                // The formatted portal URL is kept as the roaming account that currentAccount
                // reports.
                roamingToken = portalUrl;
                loginState = 502;
                RoamingStatus status = roamingManager.login(ssid, portalUrl, account.getPassword());
                if (status == RoamingStatus.ROAMING_NO_ERROR) {
                    loginManager.saveLoginWay(502);
                    result = 0;
                    Log.d("zephyrtag", "accountlogint：success");
                } else {
                    result = 20360;
                    Log.d("zephyrtag", "accountlogint：failed");

                }
            } else {
                loginManager.saveLoginWay(501);
                result = wifiApi.login(portalUrl, account.getPassword(), 90);
                Log.d("zephyrtag", "accountlogint：successffffff：" + result);

            }

            if (result == 0) {
                // The previous timer is cancelled first; otherwise repeated logins would each
                // leave a balance check running.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        checkBalance(account);
                    }
                };
                // First check after 60 s, then every 60 s until the next login or onDestroy.
                timer.schedule(timerTask, 60000, 60000);

            }

            // The result is reported on both paths, including 20360 from a failed roaming login.
            notifyLoginResult(ssid, result);
        } catch (Exception e) {
            LogTool.e(e);
            result = -1;
        }
        return result;
    }

    /**
     * Posts a notice whose tap goes as a broadcast to NotifictionClickListener. The "ssid" extra
     * carries the full notice text, not the bare SSID. The id serves as both request code and
     * notification id, and FLAG_UPDATE_CURRENT refreshes the extra on an existing pending intent
     * with that id.
     */
    public void showHotspotNotification(String ssid, String hotspotNotice, int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent();
            notificationIntent.putExtra("ssid", hotspotNotice);
            notificationIntent.setClass(getApplicationContext(), NotifictionClickListener.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), id,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap map = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.icon);
            NotificationCompat.Builder compat = new NotificationCompat.Builder(
                    getApplicationContext());
            Notification notification = compat.setLargeIcon(map).setSmallIcon(R.drawable.icon)
                    .setContentTitle(ssid).setContentText(hotspotNotice)
                    .setContentIntent(contentIntent).setAutoCancel(true).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(id, notification);

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Stops at the first hotspot whose SSID equals the literal exactly; on a match it also updates
     * currentSsid and connectedHotspot. Returns false for an empty collection or on any exception.
     */
    public boolean findChinaNetHotspot(Collection<Hotspot> items) {
        boolean find = false;
        try {
            for (Hotspot item : items) {
                if (item.getSsid().equals("ChinaNet")) {
                    currentSsid = "ChinaNet";
                    connectedHotspot = item;
                    find = true;
                }
                if (find)
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return find;
    }

    /**
     * Asks the portal to send a password by SMS and returns the code parsed from the reply, or -1.
     * A body with <code>N</code> yields N, for example "<code> 3 </code>" gives 3; a one-character
     * body such as "0" is parsed directly; any other 200 body gives 10; a non-200 status leaves
     * -1.
     */
    public int getPasswordBySms(Account account) {
        int result = -1;
        try {
            int requestCode = -1;
            String mobilenum = account.getUsername();
            String entry = wifiApi.getEntry();
            String query = null;
            if (!TextUtils.isEmpty(entry)) {
                // Entries on the first host leave query null and so take the GET path below.
                if (entry.startsWith("https://wlan.ct10000.com")) {

                } else if (entry.startsWith("https://portal.wifi.189.cn") ||
                        entry.startsWith("http://portal.wifi.189.cn")) {
                    // Keeps everything after the first '?'; without one, indexOf returns -1, the
                    // start becomes 0, and the whole entry is used as the query.
                    query = entry.substring(entry.indexOf("?") + 1);
                }
            } else {
                android.util.Log.d("Zephyr:WiFiService", "[getPasswordBySMS]no login url parse");
            }
            if (TextUtils.isEmpty(query)) {
                String[] urls = new String[]{"https://wlan.ct10000.com/wclient/PasswordReq?MobileNumber=",
                        "http://wlan.ct10000.com/wclient/PasswordReq?MobileNumber="};
                if (mobilenum != null) {
                    ProvinceMapper.NetworkInfo2 result2 = ProvinceMapper.getInstance().resolveNetwork(mobilenum);
                    // For province codes "sn" and "yn" the HTTP URL is tried before the HTTPS one.
                    if (result2 != null && (result2.code.equals("sn") || result2.code.equals("yn"))) {
                        urls[0] = "http://wlan.ct10000.com/wclient/PasswordReq?MobileNumber=";
                        urls[1] = "https://wlan.ct10000.com/wclient/PasswordReq?MobileNumber=";
                    }
                }
                for (final String url : urls) {
                    com.nordetra.wifi.http.HttpResponse2 response2 = HttpUtil2
                            .get(url + mobilenum);
                    int rdret = -1;
                    if (response2 != null) {
                        rdret = response2.getStatusCode();
                        if (rdret == 200) {
                            Matcher m = Pattern.compile("<code>\\s*(\\d+)\\s*</code>", Pattern.CASE_INSENSITIVE)
                                    .matcher(response2.getBodyString());
                            if (m.find()) {
                                requestCode = Integer.parseInt(m.group(1));
                            } else if (response2.getBodyString().length() == 1) {
                                requestCode = Integer.parseInt(response2.getBodyString());
                            } else {
                                requestCode = 10;
                            }
                        }
                    }
                    android.util.Log.d("Zephyr:WiFiService",
                            "Requesting :[REDATA_CODE] %s ..." + rdret);
                    // Any positive status, even a non-200 one, ends the loop; only a missing
                    // response (rdret still -1) moves on to the second URL.
                    if (rdret > 0)
                        break;
                }
            } else {
                // The entry is replaced by a fixed base ending in '?', so the final URL is base +
                // "MobileNumber=<number>&" + the query copied from the original entry.
                entry = "https://portal.wifi.189.cn/wclient/PasswordReq?";
                String pswUrl = entry + "MobileNumber=" + mobilenum + "&" + query;
                com.nordetra.wifi.http.HttpResponse2 response2 = HttpUtil2.post(null,
                        pswUrl, new byte[0]);
                android.util.Log.d("Zephyr:WiFiService", " getPWSUrl: " + pswUrl);
                // A null response2 throws here, and the catch returns -1.
                if (response2.getStatusCode() == 200) {
                    Log.i("test", "getPw=" + response2.getBodyString());
                    Matcher m = Pattern.compile("<code>\\s*(\\d+)\\s*</code>", Pattern.CASE_INSENSITIVE)
                            .matcher(response2.getBodyString());
                    if (m.find()) {
                        requestCode = Integer.parseInt(m.group(1));
                    } else if (response2.getBodyString().length() == 1) {
                        requestCode = Integer.parseInt(response2.getBodyString());
                    } else {
                        requestCode = 10;
                    }
                }
            }
            android.util.Log.d("Zephyr:WiFiService", "Requesting :[RET] %s ..." + requestCode);
            result = requestCode;
        } catch (Exception e) {
            LogTool.e(e);
        }
        return result;
    }

    /**
     * Stops only the heartbeat; no logout request is sent.
     */
    public void stopLoginManager() {
        try {
            if (this.loginManager != null) {
                loginManager.stopHeartbeat();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Logs each hotspot until the first SSID that WifiTool lists, which becomes currentSsid and
     * connectedHotspot. Returns false for no match, an empty collection or any exception.
     */
    public boolean findFavouriteHotspot(Collection<Hotspot> items) {
        boolean find = false;
        try {
            for (Hotspot item : items) {
                Logger.log(item.getInfo().toString());

                if (WifiTool.getInstance(getApplicationContext()).isHotspotListed(
                        item.getSsid())) {
                    currentSsid = item.getSsid();
                    connectedHotspot = item;
                    find = true;
                }
                if (find)
                    break;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return find;
    }

    /**
     * Acts only after a logged-in result set isNoticeActive, and first re-posts the need-login
     * prompt. State 500 stops the heartbeat, sends notice 1100 on a thread (retried once on 2) and
     * then calls wifiApi.logout. State 502 only logs off roaming and returns early. State 501 goes
     * straight to wifiApi.logout.
     */
    public void safeLogout() {
        try {
            if (isNoticeActive) {
                String ssid = wifiHelper.getCurrentSsid();

                String noticeText = String.format(needLoginContent, ssid);
                showHotspotNotification(ssid, noticeText, -9);

                if (loginState == 500) {

                    loginManager.stopHeartbeat();
                    new Thread() {
                        public void run() {
                            try {
                                super.run();

                                int reponse = loginManager.sendNotice(
                                        1100,
                                        wifiApi.getLoginAccount());
                                if (reponse == 2) {
                                    loginManager.sendNotice(
                                            1100,
                                            wifiApi.getLoginAccount());
                                }
                            } catch (Exception e) {
                                LogTool.e(e);
                            }
                        }

                        ;
                    }.start();

                } else if (loginState == 502) {
                    roamingManager.logoff();
                    isNoticeActive = false;
                    return;
                }
                // Cleared before logout so that scan results can raise prompts again.
                isNoticeActive = false;
                wifiApi.logout(30);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Order matters: wifiApi gets its listener first, the helper singletons follow, and only then
     * do the scanner and monitor start, since their callbacks use the fields set above them. Any
     * exception stops setup partway and leaves the later fields null.
     */
    public void initSdk() {
        try {
            wifiApi = new WifiAPI();
            wifiApi.init(getApplicationContext(), wifiApiListener);

            wifiHelper = WifiTool.getInstance(getApplicationContext());
            loginManager = LoginController.getInstance(getApplicationContext());
            roamingManager = RoamingManager.getInstance(getApplicationContext());

            wifiApi.setDebug(true);

            WifiScanner.WifiScanListener scanHandler = createScanListener();
            wifiScanner = new WifiScanner(getApplicationContext(), scanHandler, true, true);
            // Scan period argument 3600 * 1000 = 3,600,000.
            wifiScanner.startScan(3600 * 1000);

            connectionMonitor = ConnectionMonitor.getInstance(getApplicationContext());
            connectionMonitor.start(5);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Returns the roaming URL in state 502, otherwise the WifiAPI login account, and "" when
     * wifiApi is null before initSdk or after onDestroy.
     */
    public String currentAccount() {
        String result = "";
        if (loginState == 502) {
            result = roamingToken;
        } else if (wifiApi != null) {
            result = wifiApi.getLoginAccount();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // The templates are loaded before initSdk so that callbacks formatting them find them
            // set.
            Resources r = getResources();
            loggedInContent = r.getString(R.string.m_logined_content);
            noticeContent = r.getString(R.string.notice_content);
            needLoginContent = r.getString(R.string.need_login_content);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                initSdk();
            } else {
                // Without the phone-state permission initSdk is skipped and wifiApi and the
                // helpers stay null; initSdk is public, so a caller can run it after the
                // permission is granted.
                if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    initSdk();
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (wifiApi != null) {
                wifiApi.release();
                wifiApi = null;
            }
            if (roamingManager != null) {
                roamingManager.release();
                roamingManager = null;
            }
            if (wifiScanner != null) {
                wifiScanner.stop();
            }

            if (connectionMonitor != null) {
                connectionMonitor.stop();
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                boolean reactiveLogin = intent.getBooleanExtra("connectHotspot", false);
                if (connectedHotspot != null && reactiveLogin) {
                    WifiTool.getInstance(getApplicationContext()).connectTo(connectedHotspot);
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return START_STICKY;
    }

}
