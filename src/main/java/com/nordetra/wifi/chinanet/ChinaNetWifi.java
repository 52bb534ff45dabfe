/*
 * Logs a device into the captive portal of a Wi-Fi network whose SSID is "ChinaNet" using the
 * gateway XML exchange. findPortalUrl probes test pages to find the portal's redirect address, and
 * findEntry fetches that page to get the form target. The results land in the inherited loginUrl
 * and logoutUrl fields. login or freeLogin then posts the credentials to that target and parses
 * the reply. A successful login stores the logoff address in shared preferences under
 * "LOGOFF_URL", which doLogout and logoutWithStoredUrl later use and clear. Results go to the
 * WifiListener callback as numeric codes.
 */
package com.nordetra.wifi.chinanet;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import com.nordetra.api.ctwifi.HttpClient2;
import com.nordetra.wifi.BaseDialer;
import com.nordetra.wifi.IWifiDialer;
import com.nordetra.wifi.LicenceManager;
import com.nordetra.wifi.LoginReply;
import com.nordetra.wifi.WifiAPI;
import com.nordetra.wifi.http.HttpResponse2;
import com.nordetra.wifi.http.HttpUtil2;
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

public class ChinaNetWifi extends BaseDialer implements IWifiDialer {

	public static boolean debugEnabled = false;
	private Context appContext;
	private static String wlanHost = "wlan.sck.chntel.com";
	/**
	 * Compared with the connected network's SSID in isConnectedToChinaNet, after that SSID passes
	 * through WifiUtil.replaceApSSID.
	 */
	private static String chinaNetSsid = "ChinaNet";
	/**
	 * Static, so login, freeLogin and doLogout are serialized across every instance, not just this
	 * one. Each takes the instance monitor first and this lock second, always in the same order.
	 */
	private static final Object[] logoutLock = new Object[0];
	private String loginAccount;
	/**
	 * Logoff address built from the last successful login reply; the same value is persisted under
	 * "LOGOFF_URL".
	 */
	private String logoffUrl = "";
	private LicenceManager wifiSource;
	private WifiManager wifiManager;
	/**
	 * Keyed by the decimal text of a result code, as looked up in getMsgString.
	 */
	private ResourceBundle messages = null;
	private WifiAPI.WifiListener callback;
	/**
	 * Written by cancel on any thread and polled between network steps. Each login, freeLogin and
	 * doLogout run resets it to false on entry, so a cancel issued before a run starts has no
	 * effect on that run.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Set when probing already yielded a gateway entry (probe result 5). That lets the entry
	 * lookup be skipped if logoutUrl is also filled.
	 */
	private boolean entryReady = false;

	/**
	 * 快速Client，发起登录请求用
	 */
	private HttpClient2 shortTimeoutClient = new HttpClient2("CDMA+WLAN", 5000,5000, false);
	/**
	 * 慢速Client
	 */
	private HttpClient2 longTimeoutClient = new HttpClient2("CDMA+WLAN", 10000,10000, true);

	public ChinaNetWifi(Context context, LicenceManager wifiSource, WifiAPI.WifiListener callback) {

		super(context);
		// The application context is kept for the shared-preference reads and writes done in the
		// login and logout paths.
		this.appContext = context.getApplicationContext();
		this.callback = callback;
		this.wifiSource = wifiSource;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// getBundle throws MissingResourceException if no bundle of that base name exists, so
		// construction fails in that case.
		messages = ResourceBundle.getBundle(
				"com.nordetra.api.ctwifi.res.ctwifi_scstr",
				context.getResources().getConfiguration().locale);

	}

	/**
	 * 检测异步请求数据是否合法,如果合法则从中截取出redirect url
	 */
	private int checkPortalResponse(HttpClient2.ClientResponse r) {

		// Returns -1 on no response or no match, and 0 when the body contains the "百度" keyword. It
		// returns 5 when the body holds gateway XML of message type 100; in that case it also sets
		// logoutUrl from the reply's redirect URL.
		int result = -1;
		if (r != null) {
			int code = r.getCode();
			String data = r.getData();
			r.getLocation();
			if (code == -1)
				LogUtil.d("VENDOR", "[" + code + "]data:" + data);
			else {
				LogUtil.d("VENDOR", "[" + code + "]data:" + data);

				// Integer division makes this true for every code from 200 to 399. For example,
				// 302 / 200 = 1, so redirects are inspected as well as 2xx bodies.
				if (code / 200 == 1) {
					// 尝试去找百度关键字
					if (data != null) {
						if (data.indexOf("百度") > -1) {
							result = 0;
						} else {
							// replyXml is an inherited field, so this assignment stays visible
							// after the method returns, even when no match is found.
							replyXml = extractAccessGatewayXml(data);
							if (replyXml != null) {
								LoginReply fwr = new LoginReply(replyXml);
								LogUtil.d("VENDOR", "fwr.GetMessageType() ="
										+ fwr.getMessageType());
								if (fwr.getMessageType() == 100) {
									logoutUrl = fwr.getRedirectUrl();
									result = 5;
								}
							}
						}
					}
				}
			}
		}
		return result;

	}

	/**
	 * 请求url并判断网络状态
	 * 
	 * @return -1: failed 0: got portal redirect 1: keyword found 5: got
	 *         WISPr entry
	 **/
	private int probeUrl(String url, String keyWord, boolean allowFallback) {

		// Returns -1, 0, 1 or 5. A result of 0 can also come from checkPortalResponse finding the
		// "百度" keyword, not only from a portal redirect.
		int result = -1;
		if (url == null)
			LogUtil.e("VENDOR", "" + "bad url => null");
		else {
			LogUtil.e("VENDOR", " url => " + url + "; keyword ="
					+ keyWord);
			HttpResponse2 r = HttpUtil2.get("CDMA+WLAN", url);
			if (r != null) {
				// A non-3xx response with no body is fetched once more before it is classified. A
				// 3xx with no body is kept, since its Location is what matters.
				if (r.getStatusCode() / 100 != 3 && r.getBodyString() == null) {
					LogUtil.d("VENDOR","data is null & code is not equal to 302...get portal again");
					r = HttpUtil2.get("CDMA+WLAN", url);
				}
			} else {
				LogUtil.d("VENDOR", "findPortalURl , return null");
			}

			if (r != null) {
				LogUtil.d("VENDOR", "r.getCode =" + r.getStatusCode());

				// A status of -100 from HttpUtil2 switches to the Apple test page on the slow
				// client, but only when the caller allows fallback. Otherwise the result stays -1.
				if (r.getStatusCode() == -100 && allowFallback) {
					// 尝试去找apple
					HttpClient2.ClientResponse r_1 = longTimeoutClient.get(
							"http://www.apple.com/library/test/success.html", true);
					result = checkPortalResponse(r_1);

				} else if (r.getStatusCode() / 100 == 3) {
					// The Location header of any 3xx becomes the login page address. An empty or
					// missing header falls back to the Apple page on the slow client.
					loginUrl = r.getLocation();
					LogUtil.d("VENDOR", "redirectUrl=" + loginUrl);

					if (loginUrl != null && !TextUtils.isEmpty(loginUrl))
						result = 0;
					else {
						// 尝试去找apple
						HttpClient2.ClientResponse r_1 = longTimeoutClient.get(
								"http://www.apple.com/library/test/success.html", true);
						result = checkPortalResponse(r_1);
					}

				} else if (r.getStatusCode() / 200 == 1) {

					// 尝试去找keyword关键字
					String str = r.getBodyString();
					LogUtil.d("VENDOR", "code is 200 pass" + url);
					if (str != null) {
						int p = str.indexOf(keyWord);
						if (p > -1)
							result = 1;
						else {
							String VALUE = "<META HTTP-EQUIV=\"Refresh\" Content=\"0; URL=";

							if (str.indexOf(VALUE) > -1 && str.indexOf("\">",
									str.indexOf(VALUE) + VALUE.length()) > -1) {
								p = str.indexOf(VALUE) + VALUE.length();
								loginUrl = str.substring(p, str.indexOf(
										"\">", p));
								LogUtil.d("VENDOR", "redirectUrl_111="
										+ loginUrl);
								result = 0;
							} else if (str
									.indexOf("https://wlan.ct10000.com") > -1) {
								loginUrl = "https://wlan.ct10000.com";
								LogUtil.d("VENDOR", "redirectUrl_222="
										+ loginUrl);
								result = 0;
							} else if (str
									.indexOf("http://wlan.ct10000.com") > -1) {
								loginUrl = "http://wlan.ct10000.com";
								LogUtil.d("VENDOR", "redirectUrl_333="
										+ loginUrl);
								result = 0;
							} else
							{
								LogUtil.d("VENDOR", "str="+str);
								// 用慢速Client重试
								HttpClient2.ClientResponse r_1 = longTimeoutClient
										.get(url, true);
								result = checkPortalResponse(r_1);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Fetches the portal page and reads its gateway XML. It returns 1 with logoutUrl set from
	 * buildAbortUrl when a type-100 message is found, 0 when the body contains "百度", and -1
	 * otherwise. With isAutoRedirect true, it uses the slow client and reads clientResponse;
	 * otherwise it uses HttpUtil2.request with 15-second timeouts and reads r.
	 */
	private int findEntry(String url, boolean isAutoRedirect) {

		HttpResponse2 r = null;
		HttpClient2.ClientResponse clientResponse = null;
		int result = -1;
		LogUtil.d("VENDOR", "findEntry:start, isAutoRedirect ="
				+ isAutoRedirect);
		// Cleared first so that a failed lookup cannot leave an address from an earlier probe
		// behind.
		logoutUrl = null;
		if (isAutoRedirect)
			clientResponse = longTimeoutClient.get(url, false);
		else
			r = HttpUtil2.request("CDMA+WLAN", url, null,
					15000, 15000);

		if (r != null) {

			int code = r.getStatusCode();
			String data = r.getBodyString();
			if (code == -1)
				LogUtil.d("VENDOR", "[" + code + "]data:" + data);
			else {
				LogUtil.d("VENDOR", "[" + code + "]data:" + data);
				// Integer division makes this true for every code from 300 to 599, so 4xx and 5xx
				// responses also take this branch.
				if (code / 300 == 1) {
					// 一次性获取重定向URL
					LogUtil.d("VENDOR",
							"findEntry:re-try, one step to get loginUrl");
					loginUrl = r.getLocation();
					if (loginUrl != null && !TextUtils.isEmpty(loginUrl)) {
						LogUtil.d("VENDOR",
								"findEntry:re-try, portal url =>" + loginUrl);
						// The recursive call uses the slow-client branch, which never recurses, so
						// the nesting is at most one level deep.
						result = findEntry(loginUrl, true);
					} else {
						result = findEntry(
								"http://www.apple.com/library/test/success.html",
								true);
					}
				} else if (code / 200 == 1 && data != null) {
					// 尝试去找百度关键字
					if (data.indexOf("百度") > -1)
						result = 0;
					else {
						replyXml = extractAccessGatewayXml(data);
						if (replyXml != null) {
							LoginReply fwr = new LoginReply(replyXml);
							LogUtil.d("VENDOR", "fwr.GetMessageType() ="
									+ fwr.getMessageType());
							if (fwr.getMessageType() == 100) {
								logoutUrl = buildAbortUrl(fwr);
								result = 1;
							}
						}
					}
				}
			}
		} else if (clientResponse != null) {
			int code = clientResponse.getCode();
			String data = clientResponse.getData();
			// 200 to 399 pass here, the same range check as in checkPortalResponse.
			if (code / 200 == 1 && data != null) {
				if (data.indexOf("百度") > -1)
					result = 0;
				else {
					replyXml = extractAccessGatewayXml(data);
					if (replyXml != null) {
						LoginReply fwr = new LoginReply(replyXml);
						LogUtil.d("VENDOR", "fwr.GetMessageType() ="
								+ fwr.getMessageType());
						if (fwr.getMessageType() == 100) {
							logoutUrl = buildAbortUrl(fwr);
							result = 1;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 返回标准的redirect url,否则返回空串
	 **/
	private String buildAbortUrl(LoginReply o) {

		String url = "";
		if (o == null)
			return url;

		if (o.getReplyType() == LoginReply.ReplyType.REP_REDIRECT) {
			url = o.getRedirectUrl();
			if (url != null && url.startsWith("http")) {
				// 标准
				return url;
			} else {
				String tmpUrl = o.getRedirectUrl();
				String abortUrl = o.getRedirectAbortUrl();

				if (tmpUrl != null && !tmpUrl.startsWith("http") && tmpUrl.startsWith("?")
						&& !TextUtils.isEmpty(abortUrl)) {
					StringBuffer sb = new StringBuffer();
					// Tabs, spaces and newlines are stripped from the abort URL, but only tabs
					// from the query part.
					sb.append(abortUrl.replace("\t", "").replace(" ", "")
							.replace("\n", "")).append(
							tmpUrl.replace("\t", ""));
					LogUtil.d("VENDOR-ChinaNetWifi", "abortLoginUrl + loginUrl ="
							+ sb);
					return sb.toString();
				}
			}
		}
		return "";

	}

	/**
	 * Runs up to two passes to end a session whose logoff address is still stored. The first 200
	 * response removes the stored address, whether or not the reply confirms the logoff. A null or
	 * non-200 response triggers another pass, and after two such passes the address stays stored.
	 * An empty stored string makes both passes do nothing.
	 */
	private void logoutWithStoredUrl() {
		for (int i = 0; i < 2; i++) {
			String url =
					appContext.getSharedPreferences("NORDETRA_CTWIFI",
							Context.MODE_PRIVATE)
							.getString("LOGOFF_URL", null);
			if (url == null)
				break;
			if (url != null && !"".equals(url)) {
				HttpResponse2 response = HttpUtil2.get(url);
				if (response != null) {
					int code = response.getStatusCode();
					String data = response.getBodyString();
					if (code == 200) {
						String xml = extractAccessGatewayXml(data);

						LogUtil.d("VENDOR-ChinaNetWifi", "logout start");
						LogUtil.WriteLog("logoutInthread:" + xml);
						if (xml != null) {
							LoginReply o = new LoginReply(xml);
							LogUtil.WriteLog(
									"Return MessageType: %d,,response code: %d",
									o.getMessageType(), o.getResponseCode());

							// Type 130 is the same reply type that doLogout checks after a logoff
							// request.
							if (o.getMessageType() == 130) {
								if (o.isSuccess()) {
									appContext
											.getSharedPreferences(
													"NORDETRA_CTWIFI",
													Context.MODE_PRIVATE).edit()
											.remove("LOGOFF_URL")
											.commit();
									// On confirmed success, callback.onLoginStarted is reported
									// before returning.
									callback.onLoginStarted();
									LogUtil.d("vendor", "safe logout succ");
									return;
								} else
									LogUtil.d("vendor",
											"safe logout failed code" + o.getResponseCode());
							}
						}
						appContext
								.getSharedPreferences("NORDETRA_CTWIFI",
										Context.MODE_PRIVATE).edit()
								.remove("LOGOFF_URL").commit();
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns an absolute http logoff address unchanged. Otherwise it joins two parts: the reply's
	 * logoff text and the tab-stripped URL. When the URL starts with "?", a fixed portal logoff
	 * address replaces the text. For example, "\t?id=5" becomes that fixed address followed by
	 * "?id=5". Returns null when either part is null or empty.
	 */
	private String buildLogoffUrl(LoginReply o) {

		if (o == null)
			return null;
		String url = o.getLogoffUrl();

		if (url != null && url.startsWith("http")) {
			// 标准
			return url;
		} else {
			// 非标准url
			String tmpUrl = o.getLogoffText();

			if (url != null && !TextUtils.isEmpty(url) && tmpUrl != null
					&& !TextUtils.isEmpty(tmpUrl)) {

				StringBuffer sb = new StringBuffer();
				String tmpStr = url.replace("\t", "");
				if (tmpStr.startsWith("?"))
					tmpUrl = "https://portal.wifi.189.cn/logoff";

				sb.append(tmpUrl).append(tmpStr);
				url = sb.toString();
				LogUtil.d("VENDOR-ChinaNetWifi", "Unstandard Url =" + url);
				return url;
			}
		}
		return null;
	}

	/**
	 * Reports through callback.onError, first 100 and then a final code. The final code is 101 on
	 * success, 30000 plus the response code on a type-130 failure, 102 when the attempts gave no
	 * such reply, and -4 when not connected to the network without success. Returns with no
	 * callback when nothing is stored, and with 10005 when cancelled.
	 */
	private synchronized void doLogout() {

		LogUtil.d("VENDOR-ChinaNetWifi", "logout waiting");
		synchronized (logoutLock) {
			LogUtil.d("VENDOR", "logout go ahead");
			cancelled = false;
			String storedLogoffUrl = appContext.getSharedPreferences(
					"NORDETRA_CTWIFI", Context.MODE_PRIVATE)
					.getString("LOGOFF_URL", null);
			String wifiKey = appContext.getSharedPreferences(
					"NORDETRA_CTWIFI", Context.MODE_PRIVATE)
					.getString("WIFI_INFO", null);

			LogUtil.d("VENDOR-ChinaNetWifi", "wifi_debug_info:" + wifiKey
					+ ",logoffUrl:" + storedLogoffUrl);

			if (storedLogoffUrl == null || "".equals(storedLogoffUrl))
				return;

			LogUtil.d("VENDOR-ChinaNetWifi", "logout start");

			int logoutResult = 100;
			callback.onError(logoutResult);
			// An attempt is spent even when the device is not on the network; in that case no
			// request is made and the code stays unchanged.
			for (int i = 0; i < 3; i++) {

				if (isConnectedToChinaNet()) {
					if (cancelled) {
						callback.onError(10005);
						return;
					}
					HttpResponse2 response = HttpUtil2.get(
							"CDMA+WLAN", storedLogoffUrl);
					if (response != null) {
						int code = response.getStatusCode();
						String data = response.getBodyString();
						if (code / 200 == 1) {
							String xml = extractAccessGatewayXml(data);
							LogUtil.d("VENDOR-ChinaNetWifi", "logout start");
							LogUtil.WriteLog("logoutInthread:" + xml);
							if (xml != null) {
								LoginReply o = new LoginReply(xml);
								LogUtil.WriteLog(
										"Return MessageType: %d,,response code: %d",
										o.getMessageType(), o.getResponseCode());
								if (o.getMessageType() == 130) {
									if (o.isSuccess()) {
										appContext
												.getSharedPreferences(
														"NORDETRA_CTWIFI",
														Context.MODE_PRIVATE)
												.edit()
												.remove("LOGOFF_URL")
												.commit();
										LogUtil.d("vendor", "logout succ");
										logoutResult = 101;
										break;
									}
									// A type-130 reply that is not a success ends the retries, and
									// the stored address is kept.
									logoutResult = 30000 + o.getResponseCode();
									break;
								}
							}
						}
					}
					logoutResult = 102;
				}
			}

			if (!isConnectedToChinaNet() && logoutResult != 101)
				logoutResult = -4;
			LogUtil.d("VENDOR-ChinaNetWifi", "logout finished");
			callback.onError(logoutResult);
		}

	}

	/**
	 * Any exception from the Wi-Fi manager counts as not connected.
	 */
	private boolean isConnectedToChinaNet() {

		boolean isConned = false;
		try {
			WifiInfo wfinfo = wifiManager.getConnectionInfo();
			if (wfinfo != null
					&& chinaNetSsid.equals(WifiUtil.replaceApSSID(wfinfo
							.getSSID()))) {
				isConned = true;
			}
		} catch (Exception e) {
		}

		return isConned;
	}
	
	/**
	 * Clears both inherited addresses, then probes the Apple page without fallback. Only a 0 from
	 * that first probe returns at once. Any other value, including 1 when "Success" is found,
	 * leads to the second probe with fallback on, and that probe's result (-1, 0, 1 or 5) is
	 * returned.
	 */
	private int findPortalUrl() {

		LogUtil.WriteLog("findPortalUrl start");
		
		int result;
		loginUrl = null;
		logoutUrl = null;
		if ((result = probeUrl("http://www.apple.com/library/test/success.html", "Success", false)) == 0) {
			// Wifi network ready
			LogUtil.WriteLog("findPortalUrl apple Success");
		} else if ((result = probeUrl("http://203.0.113.10/js/net.txt", "vendor", true)) == 0
				|| result == 1) {
			LogUtil.WriteLog("findPortalUrl vendor Success");
		} else if (result == 5) {
			LogUtil.WriteLog("findPortalUrl return Entry success"); 
		}  else {
			LogUtil.WriteLog("findPortalUrl failed, the WLAN is ready?");
		}
			
		return result;

	}

	/**
	 * Fallback used when the raw POST returns no body. It sends the same five form fields through
	 * the 5-second client. If the form entity cannot be built, the request is still posted with a
	 * null entity.
	 */
	public HttpClient2.ClientResponse postLoginForm(String user, String pwd,
			String req) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("button", "Login"));
		ps.add(new BasicNameValuePair("FNAME", "0"));
		ps.add(new BasicNameValuePair("OriginatingServer",
				"http://www.vendor.example"));
		ps.add(new BasicNameValuePair("UserName", user));
		ps.add(new BasicNameValuePair("Password", pwd));

		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(ps);

		} catch (Exception e) {
			LogUtil.e("VENDOR", "login Failed with "
					+ "UrlEncodedFormEntity", e);
			entity = null;
		}
		// 5s
		return shortTimeoutClient.post(req, entity, false);
	}
	
	public int redeemTimeCard(String code) {
		
		// Codes that WifiAPI.isTimeCard rejects return -1 without asking wifiSource.
		if (!WifiAPI.isTimeCard(code))
			return -1;

		return wifiSource.checkTimeCard(code);		
	}
	
	@Override
	public void cancel() {
		// Only sets the flag; a request already in flight runs to its end before the next check
		// sees it.
		cancelled = true;
	}
	
	@Override
	public synchronized int freeLogin() {
		
		int int_result = 10005;
		synchronized (logoutLock) {
			entryReady = false;
			cancelled = false;

			int resWifiInfo = wifiSource.refreshWifiInfo();
			LogUtil.d("VENDOR-ChinaNetWifi", "1-getWifiInfo="	+ resWifiInfo);
			mainlogic: switch (resWifiInfo) {
			case -1:
				callback.onLoginResult(int_result = 10010);
				break mainlogic;

			case 1:
				callback.onLoginResult(int_result = 10015);
				break mainlogic;

			default:
				if (cancelled) {
					callback.onLoginResult(10005);
					break mainlogic;
				}
				int resProbe = findPortalUrl();
				if (resProbe == 0 && 
						loginUrl != null && !TextUtils.isEmpty(loginUrl)) {
					LogUtil.d("VENDOR-ChinaNetWifi", "2.重定向到portal地址成功="
							+ loginUrl);
				} else {
					if (resProbe == 1) {
						callback.onLoginResult(int_result = 10020);
						break mainlogic;
					}
					if (resProbe != 5) {
						callback.onLoginResult(int_result = 10100);
						break mainlogic;
					}
					entryReady = true;
				}

				if (cancelled) {
					callback.onLoginResult(10005);
					break mainlogic;
				}
				logoutWithStoredUrl();

				// trigger我们的 WISPR ENTRY
				if (!entryReady || logoutUrl == null
						|| TextUtils.isEmpty(logoutUrl)) {
					int res_Entry = findEntry(loginUrl, false);
					LogUtil.d("VENDOR-ChinaNetWifi", "1-findEntry="	+ res_Entry);
					if (res_Entry == 0) {
						callback.onLoginResult(int_result = 10020);
						break mainlogic;
					}
					if (res_Entry != 1
							&& findEntry(loginUrl, true) != 1) {
						callback.onLoginResult(int_result = 10110);
						break mainlogic;
					}
				}

				if (cancelled) {
					callback.onLoginResult(10005);
					break mainlogic;
				}

				if (logoutUrl == null || TextUtils.isEmpty(logoutUrl)) {
					// getLoginInfo(false) is called and its result ignored before 10110 is
					// reported.
					callback.getLoginInfo(false);
					callback.onLoginResult(int_result = 10110);
					break mainlogic;
				}

				WifiAPI.PortalResponse wres = 
						callback.getLoginInfo(true);
				// The null and empty-message exits below return a code without calling
				// onLoginResult.
				if (wres == null) {
					int_result = 50110;
					break mainlogic;
				}

				if (wres.message == null
						|| TextUtils.isEmpty(wres.message))
				{
					int_result = wres.resultCode;
					break mainlogic;
				}

				if (cancelled) {
					callback.onLoginResult(10005);
					break mainlogic;
				}

				// The account is recorded before authentication, so it stays set even if the login
				// then fails. wres.url is sent as the password field.
				loginAccount = wres.message;
				String content = null;
				try {
					content = "button"
							+ '='
							+ URLEncoder.encode("Login", "UTF-8")
							+ "&"
							+ "FNAME"
							+ '='
							+ URLEncoder.encode("0", "UTF-8")
							+ "&"
							+ "OriginatingServer"
							+ '='
							+ URLEncoder.encode("http://www.vendor.example",
									"UTF-8")
							+ "&"
							+ "UserName"
							+ '='
							+ URLEncoder.encode(wres.message, "UTF-8")
							+ "&"
							+ "Password"
							+ '='
							+ URLEncoder.encode(wres.url, "UTF-8");

				} catch (UnsupportedEncodingException e1) {
					// UTF-8 is a charset every Java platform must support, so this path is not
					// expected to run.
					LogUtil.d("VENDOR-ChinaNetWifi",
							"tranfer to content error");
					e1.printStackTrace();
					int_result = 31000;
					break mainlogic;
				}
				String xml = null;
				// Posts the hand-built body to logoutUrl, which here holds the gateway's login
				// form target.
				HttpResponse2 r = HttpUtil2.post("CDMA+WLAN",
						logoutUrl, content.getBytes(), 15000, 15000, null);
				
				if (r != null)
					LogUtil.d("VENDOR-ChinaNetWifi", "auth result ="
							+ r.toString());
				if (r != null && r.getBodyString() != null)
					xml = r.getBodyString();
				else {

					HttpClient2.ClientResponse clientResponse = postLoginForm(wres.message,wres.url,logoutUrl);
					if (clientResponse == null || clientResponse.getData() == null) {
						callback.onLoginResult(int_result = 31000);
						break mainlogic;
					}
					xml = clientResponse.getData();
				}

				xml = extractAccessGatewayXml(xml);
				if (xml == null) {
					int_result = 31005;
				} else {
					LoginReply reply = new LoginReply(xml);
					LogUtil.WriteLog(
							"Return MessageType: %d,message logoffurl:%s,response code: %d",
							reply.getMessageType(), reply.getLogoffUrl(),
							reply.getResponseCode());

					// Only message type 120 is accepted as a login reply. A successful one
					// persists the logoff address and the Wi-Fi info text together.
					if (reply.getMessageType() != 120) {
						int_result = 31010;
					} else if (reply.isSuccess()) {
						LogUtil.WriteLog("wsipr.IsSuccess(): true, loginret: -1");

						logoffUrl = buildLogoffUrl(reply);
						appContext
								.getSharedPreferences("NORDETRA_CTWIFI",
										Context.MODE_PRIVATE)
								.edit()
								.putString("LOGOFF_URL", logoffUrl)
								.putString("WIFI_INFO", wifiSource.getWifiInfoText())
								.commit();
						int_result = 0;
					} else {
						int_result = 30000 + reply.getResponseCode();
						LogUtil.WriteLog("wsipr.IsSuccess(): false, loginret: "
								+ int_result);
					}
				}

				// Codes 31005, 31010, 0 and 30000 plus the response code all reach the callback
				// here, after the final progress step.
				callback.onProgress(1003, 3, 3);
				callback.onLoginResult(int_result);
				break mainlogic;
			}

			return int_result;	
		}
	
	}

	@Override
	public String getEntry() {
		int resultCode = findPortalUrl();
		String logoutUrl = "";
		int result = 0;
		if (resultCode == 0 && loginUrl != null && loginUrl.length() > 0) {
			result = findEntry(loginUrl, false);
			if (result == 1) {
				logoutUrl = this.logoutUrl;
			}
		} else if (resultCode == 5){
			logoutUrl = this.logoutUrl;
		}
		return  logoutUrl;
	}

	@Override
	public String getLoginAccount() {
		return loginAccount;
	}

	@Override
	public String getMsgString(int code) {

		String msg = null;
		try {
			// A missing key throws MissingResourceException, which is swallowed, so the method
			// returns null.
			msg = messages.getString(Integer.toString(code));
		} catch (Exception e) {
		}

		return msg;

	}

	@Override
	public int getTimeLeft() {
		// loginAccount is null until a run has set it.
		return redeemTimeCard(loginAccount);
	}

	@Override
	public synchronized int login(String user, String pwd) {
		int int_result = 10005;
		LogUtil.d("VENDOR-ChinaNetWifi", "login waiting.....");
		synchronized (logoutLock) {
			entryReady = false;
			LogUtil.d("VENDOR-ChinaNetWifi", "login go ahead.....");
			cancelled = false;
			
			logoutWithStoredUrl();
			
			if (cancelled ) {
				callback.onLoginResult(10005);
				return int_result;
			}
			
			callback.onProgress(1001, 1, 3);
			
			// 重定向到Portal
			int resultCode = findPortalUrl();
			LogUtil.d("VENDOR", "1-findPortalUrl=" + resultCode);
			if (resultCode == 0 && loginUrl != null
					&& loginUrl.length() > 0)
				LogUtil.d("VENDOR-ChinaNetWifi", "2.重定向到portal地址成功=" + loginUrl);
			else if (resultCode == 1) {
				callback.onLoginResult(int_result = 10020);
				return int_result;
			} else if (resultCode == 5) {
				entryReady = true;
			} else {
				callback.onLoginResult(int_result = 10100);
				return int_result;
			}
			
			// 查找WISPR入口
			if (!entryReady || logoutUrl == null
					|| TextUtils.isEmpty(logoutUrl)) {
				int result = findEntry(loginUrl, false);
				LogUtil.d("VENDOR-ChinaNetWifi", "1-findEntry=" +result);
				if (result == 0) {
					loginAccount = user;
					callback.onLoginResult(int_result = 10020);
					return int_result;
				} else if (result != 1	&& findEntry(loginUrl, false) != 1) {
					callback.onLoginResult(int_result = 10110);
					return int_result;
				} 
			}
			
			if (logoutUrl == null || TextUtils.isEmpty(logoutUrl)) {
				callback.onLoginResult(int_result = 10110);
				return int_result;
			} 
			
			if (cancelled ) {
				callback.onLoginResult(10005);
				return int_result;
			}

			// Every licence value is passed to onLicenseError. A value above 0 ends with 12000, -1
			// ends with 10015, and any other value continues to the login.
			int lres = wifiSource.getLeftTimeDefault(appContext);
			LogUtil.d("VENDOR-ChinaNetWifi", "LicenceCheck="
					+ lres);
			callback.onLicenseError(lres);
			
			if (lres > 0) {
				callback.onLoginResult(int_result = 12000);
				return int_result;
			} else if (lres == -1) {
				callback.onLoginResult(int_result = 10015);
				return int_result;
			}

			if (cancelled ) {
				callback.onLoginResult(10005);
				return int_result;
			}

			callback.onProgress(1002, 2, 3);
			String content = null;
			try {

				// The form body is built by hand with URL encoding, so "a b" is sent as "a+b". The
				// field names and values match postLoginForm.
				content = "button"
						+ '='
						+ URLEncoder.encode("Login", "UTF-8")
						+ "&"
						+ "FNAME"
						+ '='
						+ URLEncoder.encode("0", "UTF-8")
						+ "&"
						+ "OriginatingServer"
						+ '='
						+ URLEncoder.encode("http://www.vendor.example",
								"UTF-8")
						+ "&"
						+ "UserName"
						+ '='
						+ URLEncoder.encode(user, "UTF-8")
						+ "&"
						+ "Password"
						+ '='
						+ URLEncoder.encode(pwd, "UTF-8");

			} catch (UnsupportedEncodingException e1) {
				LogUtil.d("VENDOR-ChinaNetWifi",
						"tranfer to content error");
				e1.printStackTrace();
				content = null;
			}
			HttpResponse2 r = HttpUtil2.post("CDMA+WLAN",
					logoutUrl, content.getBytes(), 15000, 15000, null);
			if (r != null)
				LogUtil.d("VENDOR-ChinaNetWifi", "auth result ="
						+ r.toString());
			String xml = null;
			if (r != null && r.getBodyString() != null)
				xml = r.getBodyString();
			else {

				HttpClient2.ClientResponse clientResponse = postLoginForm(user,
						pwd, logoutUrl);
				if (clientResponse == null || clientResponse.getData() == null) {
					callback.onLoginResult(int_result = 31000);
					return int_result;
				} else
					xml = clientResponse.getData();
			}

			xml = extractAccessGatewayXml(xml);
			if (xml == null) {
				int_result = 31005;
			} else {
				LoginReply o = new LoginReply(xml);
				LogUtil.WriteLog(
						"Return MessageType: %d,message logoffurl:%s,response code: %d",
						o.getMessageType(), o.getLogoffUrl(),
						o.getResponseCode());
				if (o.getMessageType() != 120) {
					int_result = 31010;
				} else if (o.isSuccess()) {
					LogUtil.WriteLog("wsipr.IsSuccess(): true, loginret: -1");

					// The account is recorded only after a successful type-120 reply, unlike
					// freeLogin.
					loginAccount = user;
					logoffUrl = buildLogoffUrl(o);
					appContext
							.getSharedPreferences("NORDETRA_CTWIFI",
									Context.MODE_PRIVATE)
							.edit()
							.putString("LOGOFF_URL", logoffUrl)
							.putString("WIFI_INFO", wifiSource.getWifiInfoText())
							.commit();
					int_result = 0;
				} else {
					int_result = 30000 + o.getResponseCode();
					LogUtil.WriteLog("wsipr.IsSuccess(): false, loginret: "
							+ int_result);
				}
			}

			callback.onProgress(1003, 3, 3);
			callback.onLoginResult(int_result);
			return int_result;
		}

	}

	@Override
	public void logout() {

		// On the main thread, doLogout runs on a new thread because it performs blocking network
		// calls. On any other thread, it runs inline and blocks the caller until the logoff
		// attempts finish.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(
				new Runnable() {
					@Override
					public void run() {
						doLogout();
					}
				}).start();
		} else {
			doLogout();
		}
	}
}
