/*
 * Shows a web page for the object passed in the "message" intent extra. The extra's runtime type
 * picks the URL and title, and some URLs get extra query parameters, including a signed "info"
 * payload. The activity is registered with the WebView under the name "javatojs". Its
 * String-taking methods parse JSON and start background tasks or save local data. Load results
 * travel as Handler messages that switch between the loading layout and the WebView. LoginTask
 * logs the dialer out and back in with a card fetched from the current URL, reloads the page, then
 * starts a once-a-minute connectivity check.
 */
package com.nordetra.android.wlandialer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordetra.core.db.entity.Account;
import com.nordetra.android.wlandialer.api.ApiClient;
import com.nordetra.android.wlandialer.asynctask.InviteCodeTask;
import com.nordetra.android.wlandialer.asynctask.RobGoodsTask;
import com.nordetra.android.wlandialer.asynctask.SendBeansTask;
import com.nordetra.android.wlandialer.bean.DiscoverItem;
import com.nordetra.android.wlandialer.bean.ExchangeItem;
import com.nordetra.android.wlandialer.bean.PushMessage;
import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.fragment.ShareDialogFragment;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.UrlSigner;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.wlandialer.Capi;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageActivity extends WlanFragmentActivity implements
        View.OnClickListener {
    private WebView webView;
    private MyLoadingLayout loadingLayout;

    /**
     * Stays empty unless the extra is a PushMessage or a DiscoverItem ("movies"). It selects how
     * the URL is extended and how links are handled.
     */
    private String messageType = "";
    /**
     * Second colon-separated piece of the starting URL for the aipingji channel. Later links
     * containing it stay inside the WebView.
     */
    private String aipingjiKey = "";
    private String channel = "";

    /**
     * Current page. onCreate extends it, and same-host navigation replaces it, so the retry tap,
     * MSG_RELOAD and LoginTask's card request all use the last page shown.
     */
    private String url = "";

    /**
     * Written on LoginTask's background thread and read in onPostExecute. Nothing resets it to
     * false, so after one success every later LoginTask also reloads and calls checkLogin.
     */
    boolean loginSucceeded = false;

    /**
     * Created at most once by checkLogin. The null test stops a second periodic schedule when
     * LoginTask succeeds again.
     */
    TimerTask loginCheckTask;

    /**
     * onDestroy cancels it. A cancelled Timer throws on schedule, and checkLogin's catch absorbs
     * that.
     */
    private Timer timer = new Timer();

    /**
     * Set only for an ExchangeItem; robGoods does nothing while it is empty.
     */
    private String goodsId = "";

    private ShareDialogFragment shareFragment = null;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the activity finishes before any layout is set. With an unrecognised type
        // it finishes and returns after the layout is set.
        Serializable bundleObj = getIntent().getSerializableExtra("message");
        if (bundleObj == null) {
            finish();
        } else {
            setContentView(R.layout.push_message);
            TextView title = (TextView) findViewById(R.id.title);
            if (bundleObj instanceof PushMessage2) {
                PushMessage2 pushMessage = (PushMessage2) bundleObj;
                url = pushMessage.url;
                // Type 1 records the first click of each push id in preferences as
                // {"pushs":[{"id":..,"clickDate":..}]}. Any other type sets the detail title
                // instead.
                if (pushMessage.type == 1) {
                    String pid = pushMessage.id;
                    int id = Integer.parseInt(pid);
                    SharedPreferences sp = getSharedPreferences(
                            "WLAN_LOGIN_INFOS", Context.MODE_PRIVATE);
                    String local = sp.getString("push_message", null);
                    JSONObject json = null;
                    try {
                        // A missing or empty stored string starts a fresh object; a stored object
                        // without "pushs" gets an empty array added.
                        if (TextUtils.isEmpty(local)) {
                            json = new JSONObject();
                        } else {
                            json = new JSONObject(local);
                        }
                        JSONArray records = json.optJSONArray("pushs");
                        if (records == null) {
                            records = new JSONArray();
                            json.put("pushs", records);
                        }
                        // Linear search by id. For example, opening push 7 twice leaves a single
                        // entry, so clickDate keeps the time of the first click.
                        boolean exist = false;
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject node = records.getJSONObject(i);
                            if (id == node.optInt("id")) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            JSONObject ob = new JSONObject();
                            ob.put("id", id);
                            ob.put("clickDate", DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                            records.put(ob);
                            // Written only when a new entry was appended; commit saves
                            // synchronously.
                            sp.edit().putString("push_message", json.toString()).commit();
                        }
                    }catch (Exception e){

                    }
                } else {
                    title.setText(R.string.notify_detail_title);
                }
            } else if (bundleObj instanceof PushMessage) {
                PushMessage pushMessage = (PushMessage) bundleObj;
                url = pushMessage.url;
                messageType = pushMessage.type;
                channel = pushMessage.channel;
                title.setText(pushMessage.title);
            } else if (bundleObj instanceof DiscoverItem) {
                DiscoverItem item = (DiscoverItem) bundleObj;
                url = item.url;
                messageType = "movies";
                title.setText(item.title);
            } else if (bundleObj instanceof ExchangeItem) {
                ExchangeItem item = (ExchangeItem) bundleObj;
                url = item.url;
                // Concatenating "" turns the item's goodsId into the String that robGoods and
                // RobGoodsTask use.
                goodsId = item.goodsId + "";
                title.setText(getResources().getString(R.string.welfare_commune_title));
            } else {
                finish();
                return;
            }

            loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);
            findViewById(R.id.btnback).setOnClickListener(this);
            webView = (WebView) findViewById(R.id.webviewhelp);
            // Registered before JavaScript is enabled and before the first load, so the first
            // page's scripts can already find the object.
            webView.addJavascriptInterface(this, "javatojs");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Lottery pages get a JSON payload of key, phone (empty when logged out), device id
            // and os "AD", passed through UrlSigner.sign. The URL must already carry a query,
            // because "&" is appended. For example, "…?type=lottery" becomes
            // "…?type=lottery&method=clientReq&info=<signed>". On any exception the URL stays as
            // it was.
            if (url != null && url.indexOf("type=lottery") >= 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("LOTTERY_KEY", "YOUR_LOTTERY_KEY");
                    boolean isLogin = UserSession.isLoggedIn();
                    json.put("phone", isLogin ? UserSession.getUserInfo().phone : "");
                    json.put("cuid", new Capi().getid(this));
                    json.put("os", "AD");
                    String protoMessage = UrlSigner.sign(json.toString());
                    url += "&method=clientReq&info=" + protoMessage;
                } catch (Exception e) {

                }
            }

            if (PushMessage.TYPE_EXTERNAL.equals(messageType) && !TextUtils.isEmpty(channel) && channel.equals("aipingji")) {
                String[] keys = url.split(":");
                aipingjiKey = keys[1];
                int type = NetworkUtil.getNetworkType(this, 0);
                String wf = "";
                if (type == 3) {
                    wf = "&wf=0";
                } else {
                    wf = "&wf=1";
                }
                url += "&ct=A&imei=" + new Capi().getid(this) + wf;
            } else if ("movies".equals(messageType)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("FREEZONE_KEY", "YOUR_FREEZONE_KEY");
                    boolean isLogin = UserSession.isLoggedIn();
                    json.put("phone", isLogin ? UserSession.getUserInfo().phone : "");
                    json.put("cuid", new Capi().getid(this));
                    json.put("os", "AD");
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String imsi = tm.getSubscriberId();
                    String imei = tm.getDeviceId();
                    if (TextUtils.isEmpty(imsi)) {
                        imsi = "";
                    }
                    if (TextUtils.isEmpty(imei)) {
                        imei = "";
                    }
                    json.put("imsi", imsi);
                    json.put("imei", imei);
                    String protoMessage = UrlSigner.sign(json.toString());
                    url += "&info=" + protoMessage;
                    Logger.debug("test", "move url:" + url);
                } catch (Exception e) {

                }
            }

            // Tapping the failure layout retries the current url and puts the layout back into its
            // loading state.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(url);
                    loadingLayout.setLoading(true);
                    loadingLayout.setLoadFailed(false);

                }
            });
            webView.loadUrl(url);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // errorReceived is never cleared, so after one error this client no longer posts
            // success. The chrome client's progress-100 signal still can.
            webView.setWebViewClient(new WebViewClient() {
                private boolean errorReceived = false;
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Aipingji links without the key open through ACTION_VIEW, and the WebView
                    // steps back. Links with the key are reloaded with the same wf, ct and imei
                    // parameters appended again.
                    if (PushMessage.TYPE_EXTERNAL.equals(messageType) && !TextUtils.isEmpty(channel) && channel.equals("aipingji")) {
                        if (url.indexOf(aipingjiKey) < 0) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                            view.goBack();
                        } else {
                            int type = NetworkUtil.getNetworkType(PushMessageActivity.this, 0);
                            String wf = "";
                            if (type == 3) {
                                wf = "&wf=0";
                            } else {
                                wf = "&wf=1";
                            }
                            view.loadUrl(url + "&ct=A&imei=" + new Capi().getid(PushMessageActivity.this) + wf);
                        }
                    } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(PushMessageActivity.this.url).getHost())) {
                        // A link to another site opens in the browser, away from the javatojs bridge.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        // Same-host links become the new current url, so retry and reload return
                        // here.
                        PushMessageActivity.this.url = url;
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Posts the failure state and sets the flag that suppresses the success
                    // message from onPageFinished.
                    handler.sendEmptyMessage(MSG_LOAD_FALIED);
                    errorReceived = true;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!errorReceived) {
                        handler.sendEmptyMessage(MSG_LOAD_SUCCESSED);
                    }
                    super.onPageFinished(view, url);
                }
            });
            
            // Reaching 100% posts success whatever the WebViewClient saw, so a finished load can
            // bring the WebView back after an error.
            webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int progress) {
					if(progress == 100){
						handler.sendEmptyMessage(MSG_LOAD_SUCCESSED);
					}
				}
           	});	
            // Downloads are not handled in the WebView; the URL goes to ACTION_VIEW.
            webView.setDownloadListener(new DownloadHandler());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PushMessageScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Schedules one task that runs first after 60 s and then every 60 s on the Timer's thread.
     * Each run that finds no connection on a "movies" page starts a new LogoutThread.
     */
    public void checkLogin() {
        if (loginCheckTask == null) {
            loginCheckTask = new TimerTask() {

                @Override
                public void run() {
                    if (!NetworkUtil.isConnected()) {
                        if ("movies".equals(messageType)) {
                            Thread t = new LogoutThread(PushMessageActivity.this);
                            t.start();
                        }
                    }
                }
            };

            try {
                if (timer != null) {
                    timer.schedule(loginCheckTask, 60000, 60000);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PushMessageScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the periodic check so it does not outlive the activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Expects JSON such as {"type":"lottery","account":"a","pwd":"p","sumpoints":"120"}. getString
     * throws when a key is missing, and the catch ignores it. The account is stored only when
     * "account" is non-empty, but the points are updated either way; here user.points becomes 120.
     */
    public void saveCard(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                if (json.getString("type").equals("lottery")) {
                    if (!TextUtils.isEmpty(json.getString("account"))) {
                        Account acc = new Account();
                        acc.name = json.getString("account");
                        acc.password = json.getString("pwd");
                        // The millisecond clock is narrowed to int by the cast.
                        acc.addTime = (int) System.currentTimeMillis();
                        acc.provider = "ChinaNet";
                        acc.used = false;
                        DbHelper helper = new DbHelper(this);
                        helper.insertAccount(acc);
                    }
                    UserInfo user = UserSession.getUserInfo();
                    int points = Integer.parseInt(json.getString("sumpoints"));
                    user.points = points;
                    UserSession.saveUserInfo(this, user);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The reload is posted right after the task starts, so the page does not wait for RobGoodsTask
     * to finish.
     */
    public void robGoods() {
        try {
            if (!TextUtils.isEmpty(goodsId)) {
                new RobGoodsTask(this, goodsId).execute();
                handler.sendEmptyMessage(MSG_RELOAD);
            }
        } catch (Exception e) {

        }
    }

    /**
     * All three keys are required; if any is missing, getString throws and no task starts.
     */
    public void sendBeans(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                String activityId = json.getString("activityId");
                String taskId = json.getString("taskId");
                String description = json.getString("description");
                new SendBeansTask(this, activityId, taskId, description).execute();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The raw content string goes to the share dialog unparsed, and a new fragment replaces the
     * previous reference each call.
     */
    public void shareMessage(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                shareFragment = new ShareDialogFragment(content);
                shareFragment.show(this.getSupportFragmentManager(), "share");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"inviteCode":...}; empty or malformed content starts no task.
     */
    public void inviteCode(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                String inviteCode = json.getString("inviteCode");
                new InviteCodeTask(this, inviteCode).execute();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The main screen is launched first, then the default handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        launchMain();
        super.onBackPressed();
    }

    /**
     * Opens MainActivity when there is no dialer or it is ready. Otherwise StartActivity is
     * launched by component as a launcher entry. NEW_TASK is set either way.
     */
    private void launchMain() {
        Intent i = null;
        if (MainActivity.dialer == null || MainActivity.dialer.isReady()) {
            i = new Intent(this, MainActivity.class);
        } else {
            i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.nordetra.android.wlandialer", "com.nordetra.android.wlandialer.StartActivity");
            i.setComponent(cn);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.startActivity(i);
    }

    /**
     * Fetches a card for the current url on a background thread and logs the dialer in with it,
     * showing a cancelable progress dialog meanwhile.
     */
    final class LoginTask extends AsyncTask<Object, Object, JSONObject> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PushMessageActivity.this, null,
                    getString(R.string.requesttencard), true, true);
        }

        private JSONObject doLogin() {
            JSONObject result = ApiClient.getInstance().requestCard(PushMessageActivity.this, url);
            try {
                if (result != null) {
                    int ret = result.getInt("result");
                    if (ret == 0) {
                        String username = result.getString("username");
                        String password = result.getString("password");
                        AccountHelper helper = AccountHelper.getInstance(PushMessageActivity.this);

                        CustomerManager.getInstance();
                        CustomerManager.CustomerInfo cinfo = null;
                        // No lookup happens for an empty username, so cinfo stays null and the
                        // default domain is used.
                        if (!TextUtils.isEmpty(username)) {
                            cinfo = CustomerManager.findByAccount(username);
                        }
                        // The domain comes from the matched customer, otherwise from
                        // CustomerManager.getDomain("zx"). For example, an unknown "u1" logs in as
                        // "u1@" plus that domain.
                        String customer = "zx";

                        if (cinfo != null) {
                            customer = cinfo.domain;
                        } else {
                            customer = CustomerManager.getDomain(customer);
                        }
                        String customerImsi = "@" + customer;
                        int retCode = MainActivity.dialer.login(helper.getSsid(), username + customerImsi, password,
                                helper.getLoginMode(), false, false, false);
                        
                        // Only return code 0 counts as success; any other code leaves the flag
                        // unchanged.
                        if (retCode == 0){
                        	loginSucceeded = true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("test", "move error:" + e.getMessage());
            }

            return result;
        }

        @Override
        protected JSONObject doInBackground(Object... arg0) {
            return doLogin();
        }

        /**
         * A null result means no card response. The dialog then names the SSID, finishes the
         * activity when OK is pressed, and is skipped if the activity is already finishing.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            JSONObject jo = result;
            try {
                progressDialog.dismiss();
                // Reload the page with the new login, then start the periodic connectivity check.
                if (loginSucceeded) {
                    handler.sendEmptyMessage(MSG_RELOAD);
                    checkLogin();
                }
                if (jo == null) {
                    Dialog dlg = new MyAlertDialog.Builder(PushMessageActivity.this).init()
                            .setTitle(R.string.tip)
                            .setMessage(String.format(getString(R.string.wifi_restarting),
                                    AccountHelper.getInstance(PushMessageActivity.this).getSsid()))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            }).build();
                    if (!PushMessageActivity.this.isFinishing()) {
                        dlg.show();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each download URL is handed to whichever app handles ACTION_VIEW for it.
     */
    private final class DownloadHandler implements DownloadListener {

        @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
      		Uri uri = Uri.parse(url);
      		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
      		startActivity(intent); 
        }
    }

    /**
     * The handler is created with the activity, on its thread, so every case below touches views
     * safely. Messages arriving after finish begins are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (!isFinishing()) {
                switch (message.what) {
                    case MSG_RELOAD:
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        }
                        break;
                    // Logs out, reports code 11001, then starts a fresh LoginTask.
                    case MSG_LOGIN_AGAIN:
                        Logger.info("PushMessageActivity", "MSG_GETCARD_LOAD, will call wispr logout");
                        if (MainActivity.reporter != null) {
                            MainActivity.reporter.report("登出", 11001);
                        }
                        MainActivity.dialer.logout(true);
                        new LoginTask().execute();
                        break;
                    case MSG_LOAD_FALIED:
                        // Failure hides the WebView and turns the loading layout into a tappable
                        // retry.
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setLoading(false);
                        loadingLayout.setLoadFailed(true);
                        webView.setVisibility(View.GONE);
                        break;
                    case MSG_LOAD_SUCCESSED:
                        loadingLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        }
    };

    /**
     * Back launches the main screen and finishes. The gift-card button repeats the MSG_LOGIN_AGAIN
     * steps, reporting code 11003 instead.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                launchMain();
                finish();
                break;
            case R.id.btngetgiftCard:
                Logger.info("PushMessageActivity", "onClick btngetgiftCard, will call wispr logout");
                if (MainActivity.reporter != null) {
                    MainActivity.reporter.report("登出", 11003);
                }
                MainActivity.dialer.logout(true);
                new LoginTask().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Handler message codes, posted by the WebView callbacks, robGoods and LoginTask, and read in
     * handleMessage.
     */
    private static final int MSG_RELOAD = 1;
    private static final int MSG_LOGIN_AGAIN = 2;
    private static final int MSG_LOAD_FALIED = 3;
    private static final int MSG_LOAD_SUCCESSED = 4;
}
