/*
 * Logs a device in to and out of a captive-portal Wi-Fi network that answers with WISPr XML, and
 * reports progress and numeric result codes to a WifiAPI.IDialerListener. login takes user
 * credentials, while freeLogin asks the listener for a card. Both probe fixed test pages to locate
 * the portal, fetch the portal to read a WISPr redirect that holds the entry URL, post the
 * credentials there and parse the authentication reply. The logoff URL from a successful reply is
 * stored in shared preferences, where logoutInthread and the next login read it. The login methods
 * and logoutInthread lock both the instance and a static lock, so they run one at a time across
 * all instances; PortalUrl and mEntryUrl are shared state that discovery writes and the later
 * steps read.
 */
package com.nordetra.wifi.ct;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import com.nordetra.api.ctwifi.HttpUtil;
import com.nordetra.wifi.BaseWifi;
import com.nordetra.wifi.IWifiDialer;
import com.nordetra.wifi.LicenceManager;
import com.nordetra.wifi.WifiAPI;
import com.nordetra.wifi.WisprReply;
import com.nordetra.wifi.http.HttpResponse;
import com.nordetra.wifi.util.LogUtil;
import com.nordetra.wifi.util.WifiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 中国电信WIFI登录登出类
 */
public class ChinaNetWifi extends BaseWifi implements IWifiDialer {
	/**
	 * Sent as the User-Agent header on every portal request this class makes through doHttpGet and
	 * doHttpPost.
	 */
	public static final String USER_AGENT = "CDMA+WLAN";
	private static final String TAG = "NETDIAL-ChinaNetWifi";
	public static boolean LOGENABLE = false;
	private static String login_domain = "wlan.sck.chntel.com";

	private static String SSID_CHINANET = "ChinaNet";
	private WifiManager wifi;

	/**
	 * Results of portal discovery; findPortalUrl and handleHttpResponceToGetEntry return these
	 * values, and the login methods branch on them.
	 */
	private static final int FIND_PORTAL_FAILED = -1;
	
	private static final int FIND_PORTAL_SUCCESS = 0;
	
	//返回的是Entry
	private static final int FIND_PORTAL_RETURN_ENTRY = 5;
	
	/**
	 * The probe page returned its expected keyword, meaning the device already has open Internet
	 * access.
	 */
	private static final int DEVICE_CONNECTED = 1;
	

	// 无线登陆的状态,用于通知。
	private static final int LOGIN_STATE_FINDENTRY = 1;
	private static final int LOGIN_STATE_LOGINING = 2;
	private static final int LOGIN_STATE_FINISH = 3;

	private ResourceBundle resource = null;

	private static final String REGEXP_WISPR = "<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>";
	/**
	 * Static, so login, freeLogin and logoutInthread serialize across every ChinaNetWifi instance,
	 * not only within one.
	 */
	private static final Object[] sIntrinsicLock = new Object[0];

	/**
	 * Preference file holding the stored logoff URL and the debug info saved beside it on a
	 * successful login.
	 */
	private static final String SP_NAME = "NORDETRA_CTWIFI";
	private static final String SP_LOGINUSER_KEY = "LOGIN_USER_URL";
	private static final String SP_LOGOFF_KEY = "LOGOFF_URL";
    private static final String SP_WIFI_DEBUG_INFO = "WIFI_INFO";

	/**
	 * Logoff URL of the current session; the copy stored in preferences is the one that logout
	 * reads.
	 */
	private String mLogoffUrl = "";
	private String loginUser;

	/**
	 * Volatile so that cancel() can set it from another thread while a login holds the locks; it
	 * is checked only at fixed points between network steps, and each login clears it at the
	 * start.
	 */
	private volatile boolean isCancel = false;
	private WifiAPI.IDialerListener listener;
	private LicenceManager licence;
	
	/**
	 * The two clients differ in their numeric arguments and final flag; discovery uses
	 * httpAutoRedirect when it needs the page at the end of a redirect chain.
	 */
	private HttpUtil http = new HttpUtil(USER_AGENT, 5000, 5000, false);
	private HttpUtil httpAutoRedirect = new HttpUtil(USER_AGENT, 10000, 10000, true);
	private Context mContext;
	private boolean mHasEntry = false;

	/**
	 * Full constructor; the resource bundle it loads is keyed by result code and matches the
	 * device locale.
	 */
	public ChinaNetWifi(Context context, LicenceManager licence,
			WifiAPI.IDialerListener dialerListener) {
		super(context);
		mContext = context.getApplicationContext();
		listener = dialerListener;
		this.licence = licence;
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		resource = ResourceBundle.getBundle(
				"com.nordetra.api.ctwifi.res.ctwifi_scstr", context
						.getResources().getConfiguration().locale);
	}

	/**
	 * Initialises only the base class, so listener, licence, wifi, mContext and resource stay
	 * null, and any login, logout or message lookup needs the other constructor.
	 */
	public ChinaNetWifi(Context context) {
		super(context);
	}
	
	/**
	 * Ends a session left over from an earlier login before a new one starts. It makes up to two
	 * GETs to the stored logoff URL. On a 200 reply the key is removed whatever the WISPr result,
	 * and only a successful type-130 logoff reply also fires onSafeLogout. A null or non-200 reply
	 * leaves the key in place and triggers a retry. With no stored URL the loop exits at once; an
	 * empty stored URL passes both rounds without any request.
	 */
	private void checkLogoutStatusAndLogoutIfNeeded(){
		for(int i = 0; i < 2; i++){
			String logoffurl = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_LOGOFF_KEY, null);
			if(logoffurl == null) {
				break;
			}else{
				if(logoffurl != null && !"".equals(logoffurl)){
					com.nordetra.wifi.http.HttpResponse response = com.nordetra.wifi.http.HttpUtil.doHttpGet(logoffurl);
					if(response != null){
						int statusCode = response.getResponseCode();
						String statusText = response.getResponseDataString();
						if(statusCode == 200){
							String content = FixWisprData(statusText);
							LogUtil.d(TAG, "logout start");
							LogUtil.WriteLog("logoutInthread:" + content);
							if (content != null) {
								WisprReply wsipr = new WisprReply(content);
								LogUtil.WriteLog(
										"Return MessageType: %d,,response code: %d",
										wsipr.GetMessageType(),
										wsipr.GetResponseCode());
								if (wsipr.GetMessageType() == 130) {
									if (wsipr.IsSuccess()) {
										mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(SP_LOGOFF_KEY).commit();
										listener.onSafeLogout();
										LogUtil.d("netdial", "safe logout succ");
										return;
									} else {
										LogUtil.d("netdial", "safe logout failed code" + wsipr.GetResponseCode());
									}
								}
							}
							// Reached on any 200 reply that is not a successful logoff, such as an
							// unparsable body or another message type, so a stale URL is dropped
							// instead of being retried on every login.
							mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(SP_LOGOFF_KEY).commit();
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Logs in with a time card supplied by the listener and returns the same code it reports
	 * through onLoginResult, except in the two card checks below. Codes: 10010 or 10015 from
	 * licence state, 10005 cancelled, 10020 already online, 10100 no portal found, 10110 no entry
	 * URL, 31000 the request failed, 31005 the reply had no WISPr data, 31010 the reply was not
	 * type 120, 30000 plus the WISPr response code on rejection, and 0 on success.
	 */
	@Override
	public synchronized int freeLogin() {
		synchronized (sIntrinsicLock) {
			int loginret = -1;
			mHasEntry = false;
			isCancel = false;
			
			// Only -1 and 1 stop the login here; any other value goes on to portal discovery.
			int wifiInfo = licence.getWifiInfo();
			LogUtil.d(TAG, "1-getWifiInfo=" + wifiInfo);
			switch (wifiInfo) {
			case -1:
				loginret = 10010;
				listener.onLoginResult(loginret);
				return 10010;
			case 1:
				loginret = 10015;
				listener.onLoginResult(loginret);
				return 10015;
			}
			if (isCancel) {
				loginret = 10005;
				listener.onLoginResult(loginret);
				return 10005;
			}

			// Discovery accepts either a non-empty portal URL or a direct entry URL (mHasEntry).
			// The result 0 with an empty PortalUrl is reported as 10100.
			int resCode = findPortalUrl();
			if (resCode == FIND_PORTAL_SUCCESS && PortalUrl != null
					&& TextUtils.isEmpty(PortalUrl) == false) {
				LogUtil.d(TAG, "2.重定向到portal地址成功=" + PortalUrl);
			}else if(resCode == FIND_PORTAL_RETURN_ENTRY) {
				mHasEntry = true;
			} 
			else {
				if (resCode == DEVICE_CONNECTED) {
					loginret = 10020;
					listener.onLoginResult(loginret);
					return 10020;
				}else {
					loginret = 10100;
					listener.onLoginResult(loginret);
					return 10100;
				}
			}
			

			if (isCancel) {
				loginret = 10005;
				listener.onLoginResult(loginret);
				return 10005;
			}
			
			// Runs after discovery and before the entry lookup, so an old session is closed on the
			// portal network before new credentials are posted.
			checkLogoutStatusAndLogoutIfNeeded();
			
			// The portal is fetched only when discovery did not already yield an entry URL. A
			// first failure is retried with redirects followed in one step; result 0 from
			// findEntryURL means the page showed the online marker.
			if (!mHasEntry || (mEntryUrl == null || TextUtils.isEmpty(mEntryUrl))) {
				resCode = findEntryURL(PortalUrl, false);
				LogUtil.d(TAG, "1-findEntry=" + resCode);
				// 0: 设备已联网
				if (resCode == 0) {
					loginret = 10020;
					listener.onLoginResult(loginret);
					return 10020;
				}
				
				// 1: 获取Entry成功
				if (resCode != 1) {
					
					// 用一步完成重定向,再进行一次获取重定向。
					resCode = findEntryURL(PortalUrl, true);
					
					/**
					 * 重新解析*/
					if(resCode != 1){
						loginret = 10110;
						listener.onLoginResult(loginret);
						return 10110;
					}
				}
			}


			if (isCancel) {
				loginret = 10005;
				listener.onLoginResult(loginret);
				return 10005;
			}
			// findEntryURL can return 1 with an empty URL when the redirect reply held no usable
			// login address, so emptiness is checked here as well as null.
			if (mEntryUrl == null || TextUtils.isEmpty(mEntryUrl)) {
				listener.onAutoGetTimeCard(false);
				loginret = 10110;
				listener.onLoginResult(loginret);
				return 10110;

			}
			// The card request happens only after an entry URL exists; the false call above tells
			// the listener that no card is needed.
			WifiAPI.CardInfo cardInfo = listener.onAutoGetTimeCard(true);
			
			// These two exits return without calling onLoginResult; a card with no number passes
			// the listener's own code back to the caller.
			if(cardInfo == null) {
				loginret = 50110;
				return loginret;
			}
			
			if (cardInfo.cardNo == null || TextUtils.isEmpty(cardInfo.cardNo)) {
				loginret = cardInfo.code;
				return loginret;
			}

			if (isCancel) {
				loginret = 10005;
				listener.onLoginResult(loginret);
				return 10005;
			}
			loginUser = cardInfo.cardNo;
			String content;
			try {
				// Form body in URL-encoded form; the log line below cuts the body at the password
				// field so the secret is masked.
				content = "button=" + URLEncoder.encode("Login", "UTF_8")
						+ "&FNAME=" + URLEncoder.encode("0", "UTF_8")
						+ "&OriginatingServer="
						+ URLEncoder.encode("http://www.netdial.example", "UTF_8") 
						+ "&UserName=" + URLEncoder.encode(cardInfo.cardNo, "UTF-8") 
						+ "&Password=" 
						+ URLEncoder.encode(cardInfo.password, "UTF-8");
				LogUtil.d(TAG, "content =" + content.substring(0, content.indexOf("&Password=")) + "&Password=***");
			} catch (UnsupportedEncodingException e) {
				LogUtil.d(TAG, "tranfer to content error");
				e.printStackTrace();
				loginret = 31000;
				return loginret;
			}
			// First attempt goes through the shared HTTP helper with 15-second limits. A null
			// response or body falls back to HttpClientAuth, which posts the same fields as a form
			// entity.
			com.nordetra.wifi.http.HttpResponse response = com.nordetra.wifi.http.HttpUtil.
					doHttpPost(USER_AGENT, mEntryUrl, content.getBytes(),
									15000, 15000, null);
			if (response != null) {
				LogUtil.d(TAG, "auth result =" + response.toString());
			}
			String wisprOrginString = null;
			if (response == null || response.getResponseDataString() == null) {
				HttpUtil.HttpResponseData data = HttpClientAuth(cardInfo.cardNo,
						cardInfo.password, mEntryUrl);
				if (data == null || data.getDataString() == null) {
					loginret = 31000;
					listener.onLoginResult(loginret);
					return loginret;
				}
				wisprOrginString = data.getDataString();
			} else {
				wisprOrginString = response.getResponseDataString();
			}
			// FixWisprData extracts the WISPr XML; WISPr message type 120 is the authentication
			// reply, and its response code tells success from rejection.
			String wsiprContent = FixWisprData(wisprOrginString);
			if (wsiprContent == null) {
				loginret = 31005;
			} else {
				WisprReply wsipr = new WisprReply(wsiprContent);
				LogUtil.WriteLog(
						"Return MessageType: %d,message logoffurl:%s,response code: %d",
						wsipr.GetMessageType(), wsipr.GetLogoffURL(),
						wsipr.GetResponseCode());
				if (wsipr.GetMessageType() != 120) {
					loginret = 31010;
				} else {
					if (wsipr.IsSuccess()) {
						LogUtil.WriteLog("wsipr.IsSuccess(): true, loginret: "
								+ loginret);
						mLogoffUrl = getLogoffUrl(wsipr);
						mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
								.edit().putString(SP_LOGOFF_KEY, mLogoffUrl)
								.putString(SP_WIFI_DEBUG_INFO, licence.getWifi_debug_info())
								.commit();
						loginret = 0;
					} else {
						// Rejection codes are offset into the 30000 range, for example WISPr
						// response code 100 gives 30100.
						loginret = 30000 + wsipr.GetResponseCode();
						LogUtil.WriteLog(
								"wsipr.IsSuccess(): false, loginret: "
										+ loginret);
					}
				}
			}
			// Status step 3 of 3; it is also sent on failure results that reach this point.
			listener.onLoginStatusMessage(1003, 3, 3);

			listener.onLoginResult(loginret);
			return loginret;
		}
	}

	/**
	 * Logs in with the given credentials and returns the code it also reports to onLoginResult. It
	 * follows the same discovery, post and parse steps as freeLogin, plus a licence check that
	 * yields 12000 when the flag is positive or 10015 when it is -1, and progress messages 1001,
	 * 1002 and 1003 for steps 1, 2 and 3 of 3.
	 */
	@Override
	public synchronized int login(String username, String password) {
		int loginret = -1;
		LogUtil.d(TAG, "login waiting.....");
		synchronized (sIntrinsicLock) {
			
			mHasEntry = false;
			
			LogUtil.d(TAG, "login go ahead.....");
			LogUtil.d(TAG, "login one and username: " + username);
			//修改7天卡账号登陆问题。
			final String keyword = "@id.sh.chntel.com";
			// Cuts anything after the fixed account suffix, for example a name made of "abc", the
			// suffix and "xyz" becomes "abc" plus the suffix. A name that ends with the suffix, or
			// does not contain it, is left unchanged.
			if (username.contains(keyword) && username.endsWith(keyword)!=true){
				username = username.substring(0, username.indexOf(keyword)+keyword.length());
			}
			LogUtil.d(TAG, "login one and new username: " + username);
			isCancel = false;
			// Here the leftover session is closed before discovery, whereas freeLogin does it
			// after discovery.
			checkLogoutStatusAndLogoutIfNeeded();
			boolean succ = true;
			if (isCancel) {
				loginret = 10005;
				listener.onLoginResult(loginret);
				return 10005;
			}
			listener.onLoginStatusMessage(1001, 1, 3);

			int resCode = findPortalUrl();
			LogUtil.d("NETDIAL", "1-findPortalUrl=" + resCode);
			if (resCode == FIND_PORTAL_SUCCESS && PortalUrl != null
					&& PortalUrl.length() > 0) {
				LogUtil.d(TAG, "2.重定向到portal地址成功=" + PortalUrl);
			}else if(resCode == FIND_PORTAL_RETURN_ENTRY) {
				mHasEntry = true;
			} 
			else {
				if (resCode == DEVICE_CONNECTED) {
					loginret = 10020;
					listener.onLoginResult(loginret);
					return 10020;
				}else {
					loginret = 10100;
					listener.onLoginResult(loginret);
					return 10100;
				}
			}

			if (!mHasEntry || (mEntryUrl == null || TextUtils.isEmpty(mEntryUrl))) {
				resCode = findEntryURL(PortalUrl, false);
				LogUtil.d(TAG, "1-findEntry=" + resCode);
				// 0: 设备已联网
				if (resCode == 0) {
					loginUser = username;
					loginret = 10020;
					listener.onLoginResult(loginret);
					return 10020;
				}
				
				// 1: 获取Entry成功
				if (resCode != 1) {
					
					// 再进行一次获取。
					resCode = findEntryURL(PortalUrl, false);
					
					/**
					 * 重新解析*/
					if(resCode != 1){
						loginret = 10110;
						listener.onLoginResult(loginret);
						return 10110;
					}
				}
			}
			if (mEntryUrl == null) {
				loginret = 10110;
				listener.onLoginResult(loginret);
				return loginret;
			}
			if (succ) {
				if (isCancel) {
					loginret = 10005;
					listener.onLoginResult(loginret);
					return 10005;
				}
				// A flag of 0, or any value below -1, lets the login go on.
				int flag = licence.LicenceCheck(mContext); 
				LogUtil.d(TAG, "LicenceCheck=" + flag);
				listener.onLicenceStateMessage(flag);
				

				if (flag > 0) {
					loginret = 12000;
					listener.onLoginResult(loginret);
					return 12000;

				} else if (flag == -1) {
					loginret = 10015;
					listener.onLoginResult(loginret);
					return 10015;
				}
				if (isCancel) {
					loginret = 10005;
					listener.onLoginResult(loginret);
					return 10005;
				}

				listener.onLoginStatusMessage(1002, 2, 3);

				String content = null;
				try {
					content = "button=" + URLEncoder.encode("Login", "UTF_8")
							+ "&FNAME=" + URLEncoder.encode("0", "UTF_8")
							+ "&OriginatingServer="
							+ URLEncoder.encode("http://www.netdial.example", "UTF_8") + "&UserName="
							+ URLEncoder.encode(username, "UTF-8") + "&Password="
							+ URLEncoder.encode(password, "UTF-8");
					LogUtil.d(TAG, "content =" + content.substring(0, content.indexOf("&Password=")) + "&Password=***");
				} catch (UnsupportedEncodingException e) {
					LogUtil.d(TAG, "tranfer to content error");
					content = null;
					e.printStackTrace();
				}
				com.nordetra.wifi.http.HttpResponse response = com.nordetra.wifi.http.HttpUtil.
						doHttpPost(USER_AGENT, mEntryUrl, content.getBytes(),
										15000, 15000, null);
				if (response != null) {
					LogUtil.d(TAG, "auth result =" + response.toString());
				}
				String wisprOrginString = null;
				if (response == null || response.getResponseDataString() == null) {
					HttpUtil.HttpResponseData data = HttpClientAuth(username,
							password, mEntryUrl);
					if (data == null || data.getDataString() == null) {
						loginret = 31000;
						listener.onLoginResult(loginret);
						return loginret;
					}
					wisprOrginString = data.getDataString();
				} else {
					wisprOrginString = response.getResponseDataString();
				}
				String wsiprContent = FixWisprData(wisprOrginString);
				if (wsiprContent == null) {
					loginret = 31005;
				} else {
					WisprReply wsipr = new WisprReply(wsiprContent);
					LogUtil.WriteLog(
							"Return MessageType: %d,message logoffurl:%s,response code: %d",
							wsipr.GetMessageType(), wsipr.GetLogoffURL(),
							wsipr.GetResponseCode());
					if (wsipr.GetMessageType() != 120) {
						loginret = 31010;
					} else {
						if (wsipr.IsSuccess()) {
							LogUtil.WriteLog(
									"wsipr.IsSuccess(): true, loginret: "
											+ loginret);
							loginUser = username;
							mLogoffUrl = getLogoffUrl(wsipr);
							mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
									.edit().putString(SP_LOGOFF_KEY, mLogoffUrl)
									.putString(SP_WIFI_DEBUG_INFO, licence.getWifi_debug_info())
									.commit();
							loginret = 0;
						} else {
							loginret = 30000 + wsipr.GetResponseCode();
							LogUtil.WriteLog(
									"wsipr.IsSuccess(): false, loginret: "
											+ loginret);
						}
					}
				}
			}
			listener.onLoginStatusMessage(1003, 3, 3);

			listener.onLoginResult(loginret);
			return loginret;
		}
	}

	/**
	 * Posts the login form with a form entity through the instance client. It is used as a
	 * fallback when the first POST yields nothing, and it returns null fields the same way the
	 * caller checks.
	 */
	public HttpUtil.HttpResponseData HttpClientAuth(String username,
			String password, String entryURL) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("button", "Login"));
		nameValuePairs.add(new BasicNameValuePair("FNAME", "0"));
		nameValuePairs.add(new BasicNameValuePair("OriginatingServer",
				"http://www.netdial.example"));
		nameValuePairs.add(new BasicNameValuePair("UserName", username));
		nameValuePairs.add(new BasicNameValuePair("Password", password));
		UrlEncodedFormEntity entity = null;
		try {
			// If encoding fails the entity stays null and the post is still made with it.
			entity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (Exception e) {
			LogUtil.e("NETDIAL", "login Failed with UrlEncodedFormEntity", e);
		}
		HttpUtil.HttpResponseData data = http.doHttpPost(entryURL, entity,
				false);
		return data;
	}



	/**
	 * Network I/O must stay off the main thread, so a call from the main looper spawns a worker
	 * thread; any other caller runs logoutInthread itself. The result arrives only through
	 * onLogoutStatusMessage.
	 */
	@Override
	public void logout() {
		if(Looper.myLooper() == Looper.getMainLooper()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					logoutInthread();
				}
			}).start();
		}else{
			logoutInthread();
		}
	}

	/**
	 * Sends the stored logoff URL up to three times and reports 100 at the start, then one final
	 * code: 101 on success, 102 when the attempts fail, 30000 plus the WISPr code when logoff is
	 * refused, 10005 on cancel, or -4 when the device is off the network without success. With no
	 * stored URL it returns silently.
	 */
	private synchronized void logoutInthread() {
		LogUtil.d(TAG, "logout waiting");
		synchronized (sIntrinsicLock) {
			LogUtil.d("NETDIAL", "logout go ahead");
			isCancel = false;
			String logoffUrl = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_LOGOFF_KEY, null);
            String wifi_debug_info = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_WIFI_DEBUG_INFO, null);
            LogUtil.d(TAG, "wifi_debug_info:"+wifi_debug_info+",logoffUrl:"+logoffUrl);
			int logoutret = 100;
			// A logout that has nothing to end sends no status to the listener.
			if(logoffUrl == null || "".equals(logoffUrl)){
				return;
			}
			LogUtil.d(TAG, "logout start");
			listener.onLogoutStatusMessage(100);
			// An attempt made while the device is not on the network is skipped, so three such
			// rounds send no request.
			for(int i = 0; i < 3; i++){
				if (!isConnectChinaNet()) {
					continue;
				}
				if (isCancel) {
					logoutret = 10005;
					listener.onLogoutStatusMessage(logoutret);
					return;
				}
				com.nordetra.wifi.http.HttpResponse response = com.nordetra.wifi.http.HttpUtil.doHttpGet(USER_AGENT, logoffUrl);
				if (response == null) {
					logoutret = 102;
					continue;
				}
				int statuscode = response.getResponseCode();
				String statusText = response.getResponseDataString();
				// Integer division makes any status from 200 to 399 pass, for example 302 / 200 ==
				// 1.
				if(statuscode / 200 == 1){
					String content = FixWisprData(statusText);
					LogUtil.d(TAG, "logout start");
					LogUtil.WriteLog("logoutInthread:" + content);
					if (content != null) {
						WisprReply wsipr = new WisprReply(content);
						LogUtil.WriteLog(
								"Return MessageType: %d,,response code: %d",
								wsipr.GetMessageType(),
								wsipr.GetResponseCode());
						if (wsipr.GetMessageType() == 130) {
							if (wsipr.IsSuccess()) {
								logoutret = 101;
								mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
										.edit().remove(SP_LOGOFF_KEY).commit();
								LogUtil.d("netdial", "logout succ");
								break;
							}
							// A type-130 logoff reply that refuses the request ends the loop at
							// once with its code, and the stored URL is kept.
							logoutret = 30000 + wsipr.GetResponseCode();
							break;
						}
					}
				}
				// Reached by a 2xx or 3xx body that was not a logoff reply and by any other
				// status, so the next round retries.
				logoutret = 102;
			}
			// Being off the network outweighs any failure code, including the 30000-range refusal.
			if (!isConnectChinaNet() && logoutret != 101) {
				logoutret = -4;
			}
			LogUtil.d(TAG, "logout finished");
			listener.onLogoutStatusMessage(logoutret);
		}
		return;
	}

	/**
	 * Looks up the message for a result code in the locale bundle; a missing key, or a bundle left
	 * null by the short constructor, yields null.
	 */
	@Override
	public String getMsgString(int code) {
		String msg = null;
		try {
			msg = resource.getString(Integer.toString(code));
		} catch (Exception e) {
		}
		return msg;
	}

	@Override
	public String getLoginAccount() {
		return loginUser;
	}

	@Override
	public int getTimeLeft() {
		return getRemainTime(loginUser);
	}

	/**
	 * Returns -1 for an account that WifiAPI does not treat as a time card; otherwise the licence
	 * manager supplies the remaining time.
	 */
	public int getRemainTime(String account) {
		if (!WifiAPI.isTimeCard(account)) {
			return -1;
		}
		return licence.getlefttime(account);
	}

	/**
	 * Compares the current SSID, after WifiUtil normalises it, with the fixed network name; any
	 * exception counts as not connected.
	 */
	private boolean isConnectChinaNet() {
		boolean isChinaNet = false;
		try {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				
				if (SSID_CHINANET.equals(WifiUtil
				.replaceApSSID(info.getSSID()))) {
					isChinaNet = true;
				}

			}
		} catch (Exception e) {
		}
		return isChinaNet;
	}

	/**
	 * Only raises the flag. A running login or logout stops at its next check and reports 10005; a
	 * call made before a login starts is cleared by that login.
	 */
	@Override
	public void cancel() {
		isCancel = true;
	}

	/**
	 * Clears PortalUrl and mEntryUrl, then probes the first fixed page without the entry fallback.
	 * Any result other than 0, including 1 for already online and 5 for an entry URL, leads to a
	 * second probe whose result is returned instead.
	 */
	private int findPortalUrl() {
		LogUtil.WriteLog("findPortalUrl start");
		PortalUrl = null;
		mEntryUrl = null;
		
		int resCode = findPortalUrl("http://www.apple.com/library/test/success.html", "Success", false);
		
		if(resCode == FIND_PORTAL_SUCCESS){
			LogUtil.WriteLog("findPortalUrl apple Success");
		}else{
			resCode = findPortalUrl("http://203.0.113.176/js/net.txt", "netdial", true);
			if (resCode == FIND_PORTAL_SUCCESS || resCode == DEVICE_CONNECTED) {
				LogUtil.WriteLog("findPortalUrl netdial Success");
			} else if (resCode == FIND_PORTAL_RETURN_ENTRY){
				LogUtil.WriteLog("findPortalUrl return Entry success");
			} else {
				LogUtil.WriteLog("findPortalUrl failed, the WLAN is ready?");
			}
		}
		return resCode;
	}

	
	/**
	 * Parses a page reached through auto-redirect and closes it after reading. It returns 0 when
	 * the online marker text is present (the same value as FIND_PORTAL_SUCCESS, though PortalUrl
	 * is not set), 5 when a WISPr type-100 redirect gives the login URL as mEntryUrl, and -1
	 * otherwise.
	 */
	private int handleHttpResponceToGetEntry(HttpUtil.HttpResponseData data){
		int findstate = FIND_PORTAL_FAILED;
		if(data != null){
			int code = data.getCode();
			String content = data.getDataString();
			data.close();
			if(code == -1){
				LogUtil.d("NETDIAL", "[" + code + "]data:" + content);				
			}else{
				LogUtil.d("NETDIAL", "[" + code + "]data:" + content);
				// Any code from 200 to 399 with a body is parsed; code -1 is only logged.
				if(code / 200 == 1 && content != null){
					if(content.indexOf("百度") > -1){
						findstate = 0;
					}else{
						mWispStr = FixWisprData(content);
						if(mWispStr != null){
							WisprReply wr = new WisprReply(mWispStr);
							LogUtil.d("NETDIAL",	"fwr.GetMessageType() ="+ wr.GetMessageType());
							// The raw login URL is taken here without the relative-URL repair that
							// getEntryURL performs.
							if (wr.GetMessageType() == 100) {
								mEntryUrl = wr.GetLoginURL();
								findstate = FIND_PORTAL_RETURN_ENTRY;
							}
						}
					}
				}
			}
		}
		return findstate;
	}
	
	/**
	 * Probes one URL and classifies the reply. A 3xx Location header becomes PortalUrl. A 2xx body
	 * containing keyWord means the device is online. Otherwise a meta-refresh target, or one of
	 * two fixed portal addresses, becomes PortalUrl. Anything else is fetched again with redirects
	 * followed and parsed for a WISPr entry.
	 */
	private int findPortalUrl(String url, String keyWord, boolean isGetEntryUrl){
		final String AUTO_URL = "http://www.apple.com/library/test/success.html";
		int findState = FIND_PORTAL_FAILED;
		if (url == null) {
			LogUtil.e("NETDIAL", "bad url => null");
		}else{
			LogUtil.e("NETDIAL", " url => "+ url+"; keyword ="+keyWord);
			com.nordetra.wifi.http.HttpResponse response = com.nordetra.wifi.http.HttpUtil.doHttpGet(USER_AGENT, url);
			if(response != null){
				// A non-redirect reply with no body gets one more GET before it is classified;
				// redirects are left alone because their body may legitimately be empty.
				if(response.getResponseCode()/100 != 3 && response.getResponseDataString() == null ){
					LogUtil.d("NETDIAL", "data is null & code is not equal to 302...get portal again");
					response = com.nordetra.wifi.http.HttpUtil.doHttpGet(USER_AGENT, url);
				}
			}else{
				LogUtil.d("NETDIAL", "findPortalURl , return null");
			}
			if(response != null){
				LogUtil.d("NETDIAL", "r.getCode =" + response.getResponseCode());
				// The code -100 falls back to the fixed probe page only on the second probe, where
				// isGetEntryUrl is true.
				if(response.getResponseCode() == -100 && isGetEntryUrl){
					HttpUtil.HttpResponseData data = httpAutoRedirect.doHttpGet(AUTO_URL, true);
					findState = handleHttpResponceToGetEntry(data);
				}else if (response.getResponseCode()/ 100 == 3) { //处理r.getCode() == 302
					// response code = 302, 2 ways.1:链接。 2.data解析
					PortalUrl = response.getHeaderLocation();
					LogUtil.d("NETDIAL", "redirectUrl=" + PortalUrl);
					// A redirect without a usable Location header falls back to the fixed probe
					// page with redirects followed.
					if (PortalUrl != null && TextUtils.isEmpty(PortalUrl) == false) {
						findState = FIND_PORTAL_SUCCESS;
					} else {
						HttpUtil.HttpResponseData data = httpAutoRedirect.doHttpGet(AUTO_URL, true);
						findState = handleHttpResponceToGetEntry(data);
					}
				}else if (response.getResponseCode()/ 200 == 1) { //处理r.getCode() == 200
					String str = response.getResponseDataString();
					LogUtil.d("NETDIAL", "code is 200 pass" + url);
					if(str != null){
						if(str.indexOf(keyWord) > -1){
							findState = DEVICE_CONNECTED;
						}else{
							// Takes the text between the refresh prefix and the next quote and
							// bracket, for example a tag with URL=X followed by a quote and
							// bracket yields X.
							if (str.indexOf("<META HTTP-EQUIV=\"Refresh\" Content=\"0; URL=") > -1){
								int start = -1;
								int end = -1;
								start = str
										.indexOf("<META HTTP-EQUIV=\"Refresh\" Content=\"0; URL=");
								if (start > -1) {
									start += "<META HTTP-EQUIV=\"Refresh\" Content=\"0; URL=".length();
									end = str.indexOf("\">", start);
									if (end > -1) {
										PortalUrl = str.substring(start, end);
										LogUtil.d("NETDIAL", "redirectUrl_111=" + PortalUrl);
										findState = FIND_PORTAL_SUCCESS;
									}
								}
							}else if(str.indexOf("https://wlan.ct10000.com") > -1){
								PortalUrl = "https://wlan.ct10000.com";
								LogUtil.d("NETDIAL", "redirectUrl_222=" + PortalUrl);
								findState = FIND_PORTAL_SUCCESS;
							}else if(str.indexOf("http://wlan.ct10000.com") > -1){
								PortalUrl = "http://wlan.ct10000.com";
								LogUtil.d("NETDIAL", "redirectUrl_333=" + PortalUrl);
								findState = FIND_PORTAL_SUCCESS;
							}else{ //直接解析数据
								LogUtil.d("NETDIAL", "str=" + str);
								// Fetches the same URL again with redirects followed, for pages
								// that embed WISPr data instead of redirecting.
								HttpUtil.HttpResponseData data = httpAutoRedirect.doHttpGet(url, true);
								findState = handleHttpResponceToGetEntry(data);
							}
						}
					}
				}
			}
		}
		return findState;
	}

	// 获取登陆页面URL, 返回0: 设备已联网, 1: 获取成功
	private int findEntryURL(String url, boolean isAutoRedirect) {
		// Fetches the portal page and returns 0 when the online marker is present, 1 when a WISPr
		// type-100 redirect was parsed, and -1 otherwise. On 1, mEntryUrl holds the URL from
		// getEntryURL, which may be empty.
		LogUtil.d("NETDIAL", "findEntry:start, isAutoRedirect ="+isAutoRedirect);
		int findstate = FIND_PORTAL_FAILED;
		// Cleared first, so every result other than 1 leaves no entry URL behind.
		mEntryUrl = null;
		String content = null;
		HttpUtil.HttpResponseData result = null;
		com.nordetra.wifi.http.HttpResponse response = null;
		if(isAutoRedirect){
			result = httpAutoRedirect.doHttpGet(url, false);
		}else{
			// The direct path uses 15-second limits and does not follow redirects; redirects are
			// followed through the recursive auto-redirect call below.
			response = com.nordetra.wifi.http.HttpUtil.doHttpGet(USER_AGENT, url, null, 15000, 15000);
		}
		
		if (!isAutoRedirect && response != null) {
			int code = response.getResponseCode();
			content = response.getResponseDataString();
			if (code == -1) {
				LogUtil.d("NETDIAL", "[" + code + "]data:" + content);
				findstate = FIND_PORTAL_FAILED;
			} else {
				LogUtil.d("NETDIAL", "[" + code + "]data:" + content);
				// Any code from 300 up to 599 satisfies this test, so such replies are handled as
				// redirects.
				if(code / 300 == 1){
					LogUtil.d("NETDIAL", "findEntry:re-try, one step to get loginUrl");
					PortalUrl = response.getHeaderLocation();
					if (PortalUrl != null && TextUtils.isEmpty(PortalUrl) == false) {
						LogUtil.d("NETDIAL", "findEntry:re-try, portal url =>" + PortalUrl);
						// Recursion is at most one level deep, because the auto-redirect branch
						// never calls findEntryURL again. The Location header also replaces
						// PortalUrl.
						findstate = findEntryURL(PortalUrl, true);
					} else {
						// With no Location header the fixed probe page is fetched through
						// redirects in the hope that it lands on the portal.
						findstate =findEntryURL("http://www.apple.com/library/test/success.html", true);
					}
				}else if (code / 200 == 1) {
					if (content != null) {
						if (content.indexOf("百度") > -1) {
							findstate = 0;
						} else {
							mWispStr = FixWisprData(content);
							if (mWispStr != null) {
								WisprReply wr = new WisprReply(mWispStr);
								LogUtil.d("NETDIAL",
										"fwr.GetMessageType() ="
												+ wr.GetMessageType());
								if (wr.GetMessageType() == 100) {
									// getEntryURL turns the redirect into an absolute URL or an
									// empty string.
									mEntryUrl = getEntryURL(wr);
									findstate = 1;
								}
							}
						}
					}
				} 
			}
		} else if (isAutoRedirect && result != null) {
			int code = result.getCode();
			content = result.getDataString();
			// The response is closed as soon as its code and body are read, and both are used only
			// after that.
			result.close();
			if (code / 200 == 1) {
				if (content != null) {
					if (content.indexOf("百度") > -1) {
						findstate = 0;
					} else {
						mWispStr = FixWisprData(content);
						if (mWispStr != null) {
							WisprReply wr = new WisprReply(mWispStr);
							LogUtil.d("NETDIAL",
									"fwr.GetMessageType() ="
											+ wr.GetMessageType());
							if (wr.GetMessageType() == 100) {
								mEntryUrl = getEntryURL(wr);
								findstate = 1;
							}
						}
					}
				}
			} 
		}
		return findstate;
	}
	
	/**
	 * Runs discovery and then the entry lookup without logging in, and returns the entry URL or an
	 * empty string when none is found.
	 */
	@Override
	public String getEntry() {
		String entryURL = "";
		int resCode = findPortalUrl();
		if (resCode == FIND_PORTAL_SUCCESS && PortalUrl != null && PortalUrl.length() > 0) {
			resCode = findEntryURL(PortalUrl, false);
			if (resCode == 1) {
				entryURL = mEntryUrl;
			}
		}else if(resCode == FIND_PORTAL_RETURN_ENTRY) {
			entryURL = mEntryUrl;
		} 
		return entryURL;
	}

	/**
	 * Returns the login URL of a WISPr redirect reply, or an empty string for null input, other
	 * reply types or a URL that cannot be repaired.
	 */
	private String getEntryURL(WisprReply wr) {
		String entryURL = "";
		if (wr == null) {
			return entryURL;
		}
		if (wr.GetType() == WisprReply.REP_TYPE.REP_REDIRECT) {
			entryURL = wr.GetLoginURL();
			// A login URL that does not start with "http" is treated as relative to the
			// abort-login URL.
			if (entryURL == null || entryURL.startsWith("http") == false) {
				// Unstandard Reply URL
				String loginUrl = wr.GetLoginURL();
				String loginResultUrl = wr.GetAbortLoginURL();
				entryURL = "";
				// Only a query string is repaired. For example, a loginUrl of "?id=7" and an abort
				// URL of "base" with a trailing newline become "base?id=7", after tabs, spaces and
				// newlines are stripped from the base and tabs from the query.
				if (loginUrl != null && loginUrl.startsWith("http") == false
						&& loginUrl.startsWith("?") &&
						TextUtils.isEmpty(loginResultUrl) == false) {
					StringBuffer sb = new StringBuffer();
					loginResultUrl = loginResultUrl.replace("\t", "").replace(
							" ", "").replace("\n", "");
					loginUrl = loginUrl.replace("\t", "");
					sb.append(loginResultUrl).append(loginUrl);
					entryURL = sb.toString();
					LogUtil.d(TAG, "abortLoginUrl + loginUrl =" + sb);
				}
			}
		}
		return entryURL;
	}

	/**
	 * Returns the logoff URL from a successful authentication reply, repairing a relative one, or
	 * null when none is usable; this value becomes the stored logoff URL.
	 */
	private String getLogoffUrl(WisprReply wr) {
		String logoffUrl = null;
		if (wr == null) {
			return logoffUrl;
		}
		logoffUrl = wr.GetLogoffURL();
		// A non-empty relative logoff URL is appended to the login-results URL, and both must be
		// present.
		if (logoffUrl == null || logoffUrl.startsWith("http") == false) {
			// Unstandard Reply URL
			String loginResultUrl = wr.GetLoginResultsURL();
			if ( logoffUrl != null && TextUtils.isEmpty(logoffUrl) == false
					&& loginResultUrl != null && TextUtils.isEmpty(loginResultUrl) == false) {
				StringBuffer sb = new StringBuffer();
				logoffUrl = logoffUrl.replace("\t", "");
				// A query-string logoff URL uses a fixed logoff endpoint as its base instead of
				// the login-results URL, so "?s=1" becomes that endpoint followed by "?s=1".
				if(logoffUrl.startsWith("?")){
					loginResultUrl = "https://portal.wifi.189.cn/logoff";
				}
				sb.append(loginResultUrl).append(logoffUrl);
				LogUtil.d(TAG, "Unstandard Url =" + sb);
				logoffUrl = sb.toString();
			} else {
				// Null here means a later logout finds no URL in preferences and does nothing.
				logoffUrl = null;
			}
		}
		return logoffUrl;
	}
}
