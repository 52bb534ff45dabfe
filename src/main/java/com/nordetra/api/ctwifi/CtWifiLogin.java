/*
 * Logs a device into and out of a hotspot portal that answers with XML wrapped in a
 * WISPAccessGatewayParam element. login checks the Wi-Fi state and replays any stored logoff URL.
 * It then probes a public page to catch the portal redirect, reads the login URL from the portal
 * page's XML, posts the credentials and stores the returned logoff URL in shared preferences,
 * which doLogout later reads. Both flows hold a class-wide lock, share one HTTP client and report
 * through the listener. cancel sets a flag that both flows check between steps.
 */
package com.nordetra.api.ctwifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CtWifiLogin implements CtWifiLoginService {

	/**
	 * Static monitor shared by all instances, so a login and a logout never run at the same time,
	 * even on different objects.
	 */
	private static final Object[] lock = new Object[0];

	private Context context;

	private CtWifiApi.CtWifiListener listener;

	public static boolean debugEnabled = false;

	private static String ssidName = "ChinaNet";
	private static String domain = "wlan.sck.chntel.com";

	private String userName;

	/**
	 * Set from the Location header by findPortalUrl and then fetched by findEntry.
	 */
	private String redirectUrl = null; // 重定向URL
	private String entryUrl = null;
	private String responseXml = null;
	/**
	 * Logoff URL from the last successful login; logout reads the copy stored under LOGOFF_URL,
	 * not this field.
	 */
	private String logoffUrl = "";
	private ResourceBundle messages = null;

	private HttpClient2 httpClient;

	/**
	 * Set by cancel from any thread; login and doLogout clear it when they start, so a cancel sent
	 * before a flow starts has no effect.
	 */
	private volatile boolean cancelled = false;

	private WifiManager wifiManager;
	
	private WifiStateManager wifiState;

	public CtWifiLogin(Context context,WifiStateManager wifiState, CtWifiApi.CtWifiListener listener) {
		// The parameter is replaced with the application context, so this object never keeps a
		// shorter-lived context.
		context = context.getApplicationContext();
		this.httpClient = new HttpClient2("CDMA+WLAN", 5000, 5000, false);
		this.context = context;
		this.listener = listener;
		this.wifiState = wifiState;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 导入国际化资源
		messages = ResourceBundle.getBundle("com.nordetra.api.ctwifi.res.ctwifi_scstr",context.getResources().getConfiguration().locale);
	}

	/**
	 * Returns the first span from an XML declaration up to the nearest closing
	 * WISPAccessGatewayParam tag, matched lazily and ignoring case, or null when data is null or
	 * has no such span; surrounding HTML is dropped.
	 */
	private String extractXml(String data) {
		if(data != null) {
			String pattern = "<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>";
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(data);

			if (m.find()) {
				int start = m.start();
				int end = m.end();

				if (start >= 0 && end >= 0) {
					return data.substring(start, end);
				}
			}
		}
		
		return null;
	}

	/*
	 * 0 has portal, 1 no portal, -1 failed
	 */
	private int findPortalUrl() {
		// A 3xx reply (302 / 100 = 3) means a portal intercepted the request, and its Location
		// header becomes redirectUrl. A 2xx reply (204 / 200 = 1) whose body contains the marker
		// text means the internet is already reachable. Anything else, including a null response,
		// gives -1.
		HttpClient2.HttpResponse2 wspar = null;
		wspar = this.httpClient.get("http://www.baidu.com", true);
		if (wspar != null) {
			if (wspar.getStatusCode() / 100 == 3) {

				redirectUrl = wspar.getHeader("location");
				wspar.close();
				DebugLog.info("CTLOGIN", "redirectUrl=" + redirectUrl);
				return 0;
			} else if(wspar.getStatusCode() / 200 == 1) {
				String data = wspar.getBody();
				DebugLog.info("CTLOGIN", "data=" + data);
				if(data != null && data.indexOf("百度")>-1){
					wspar.close();
					return 1;
				}
			}
			wspar.close();
		}
		
		return -1;
	}

	// 获取登录页面的地址
	private int findEntry() {

		DebugLog.info("CTLOGIN", "findEntry:start");
		
		int res = -1;
		// Cleared first so a failed call never leaves a stale URL. The method returns 0 when the
		// marker text shows open internet, 1 when the page XML has message type 100 and its
		// message becomes entryUrl, and -1 otherwise.
		entryUrl = null;

		HttpClient2.HttpResponse2 resp = httpClient.get(redirectUrl, true);
		if(resp != null) {
			int statusCode = resp.getStatusCode();
			String data = resp.getBody();
			resp.close();
			
			if(statusCode != -1) {
				
				DebugLog.info("CTLOGIN", "["+statusCode+"]data:" + data);
				
				if(statusCode / 200 == 1 && data != null) {
					if(data.indexOf("百度")>-1) {
						res = 0;
					} else {
						// 找到xml, 表示找到了入口页面
						responseXml = extractXml(data);
						if(responseXml != null) {
							ResponseParser wsipr = new ResponseParser(responseXml);
							if(wsipr.getMsgType() == 100) {
								entryUrl = wsipr.getMessage();
								res = 1;
							}
						}
					}
				}
			}
		}

		return res;
	}

	// 判断是否已经登录计时卡
	public int queryTimeCard(String userName) {
		// Accounts that are not time cards give -1; otherwise the remaining time comes from the
		// state manager.
		if (CtWifiApi.isTimeCard(userName)) {
			return this.wifiState.getLeftTime(userName);
		}
		return -1;
	}

	// 登录
	@Override
	public synchronized int login(String userName, String password) {
		DebugLog.info("CTLOGIN", "login waiting.....");
		// The synchronized method guards this object only, while this static lock also serialises
		// login against doLogout and against other instances.
		synchronized(lock) {
			DebugLog.info("CTLOGIN", "login go ahead.....");
			cancelled = false;
			int res = -1;
			// Checked again before each phase: -1 ends the flow with 10010 and 1 ends it with
			// 10015.
			int wifiInfoRet = wifiState.updateWifiInfo();
			DebugLog.info("CTLOGIN", "1-getWifiInfo="+wifiInfoRet);
			if (wifiInfoRet == -1) { // 当前网络未连接到ctwifi网络
				listener.onLoginResult(10010);
				return 10010;
			}
			if (wifiInfoRet == 1) { // 已登录
				listener.onLoginResult(10015);
				return 10015;
			}
			/*----begin：登录前先自动注销输-----*/
			SharedPreferences sp = null;
			String urlPcwifiLogout = "";
			// Up to two attempts to send a logoff left over from an earlier session. The stored
			// URL is removed only after HTTP 200; a null response or a missing URL just uses up an
			// attempt.
			for(int i = 0; i < 2; i++){
				sp = context.getSharedPreferences("NORDETRA_CTWIFI", Context.MODE_PRIVATE);
				urlPcwifiLogout = sp.getString("LOGOFF_URL", null);
				if(urlPcwifiLogout != null && !"".equals(urlPcwifiLogout)){
					if (cancelled) {
						listener.onLoginResult(10005);
						return 10005;							
					}
					//-----------------send logout request---------------------
					 HttpClient2.HttpResponse2 response =this.httpClient.get(urlPcwifiLogout,false);					 
					 if(response !=null){
						 	int statusCode =response.getStatusCode();
						 	response.close();
						 	if (statusCode !=HttpURLConnection.HTTP_OK) {
						 		continue;
							}else{
								//清空
								sp.edit().remove("LOGOFF_URL").commit();	
								break;
							}
					 }
				}
			}
			if (cancelled) {
				listener.onLoginResult(10005);
				return 10005;							
			}
			/*----------------end----------------*/
			wifiInfoRet = wifiState.updateWifiInfo();
			DebugLog.info("CTLOGIN", "2-getWifiInfo="+wifiInfoRet);
			if (wifiInfoRet == -1) { // 当前网络未连接到ctwifi网络
				listener.onLoginResult(10010);
				return 10010;
			}
			if (wifiInfoRet == 1) { // 已登录
				listener.onLoginResult(10015);
				return 10015;
			}

			// Progress steps 1, 2 and 3 of 3 are reported before the probe, before the post and
			// after the reply.
			listener.onTrafficUpdate(1001, 1, 3);
			res = findPortalUrl();
			DebugLog.info("CTLOGIN", "1-findPortalUrl="+res);
			// Only a redirect with a non-empty Location header continues, through the empty
			// branch, to findEntry.
			if (res == 0 && redirectUrl != null && redirectUrl.length() > 0) {
			} else if(res == 1) {
				// 百度，验证成功，已登录
				listener.onLoginResult(10020);
				return 10020;
			} else {
				// 发送不了请求，热点未成功
				listener.onLoginResult(10100);
				return 10100;
			}
			DebugLog.info("CTLOGIN", "2.重定向到portal地址成功="+redirectUrl);

			res = findEntry();
			DebugLog.info("CTLOGIN", "1-findEntry="+res);
			// 获取entry, 再一次
			if (res == 0) {
				// 百度，验证成功，已登录
				this.userName = userName;
				// 登录成功
				listener.onLoginResult(10020);
				return 10020;
			}
			// A result of -1 from the first findEntry call gets exactly one retry.
			if (res != 1) {
				res = findEntry();
				if (res == 0) {
					// 百度，验证成功，已登录
					this.userName = userName;
					listener.onLoginResult(10020);
					return 10020;
				}
			}
			if (res != 1) { // 请求entry页面失败
				listener.onLoginResult(10110);
				return 10110;
			}

			if (entryUrl == null) {
				listener.onLoginResult(10110);
				return 10110;
			}
			if (cancelled) {
				listener.onLoginResult(10005);
				return 10005;
			}

			wifiInfoRet = wifiState.updateWifiInfo();
			DebugLog.info("CTLOGIN", "3-getWifiInfo="+wifiInfoRet);
			if (wifiInfoRet == -1) { // 当前网络未连接到ctwifi网络
				listener.onLoginResult(10010);
				return 10010;
			}
			if (wifiInfoRet == 1) { // 已登录
				listener.onLoginResult(10015);
				return 10015;
			}
			
			// The licence value is fixed at 0 and is only passed on to the listener.
			int licenceCheck = 0;
			DebugLog.info("CTLOGIN", "LicenceCheck="+licenceCheck);
			listener.onLicenceError(licenceCheck);

			if (cancelled) {
				listener.onLoginResult(10005);
				return 10005;
			}

			wifiInfoRet = wifiState.updateWifiInfo();
			DebugLog.info("CTLOGIN", "4-getWifiInfo="+wifiInfoRet);
			if (wifiInfoRet == -1) { // 当前网络未连接到ctwifi网络
				listener.onLoginResult(10010);
				return 10010;
			}
			if (wifiInfoRet == 1) { // 已登录
				listener.onLoginResult(10015);
				return 10015;
			}

			// Stays 0 on success, and that 0 is both returned and sent to onLoginResult.
			int loginret = 0;

			// 登录账户
			listener.onTrafficUpdate(1002, 2, 3);

			String username = userName;
			String pwd = password;

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("button", "Login"));
			pairs.add(new BasicNameValuePair("FNAME", "0"));
			pairs.add(new BasicNameValuePair("OriginatingServer","http://www.origin.example"));
			// The account is sent as name@domain, using the static domain field.
			pairs.add(new BasicNameValuePair("UserName", String.format("%s@%s",username, domain)));
			pairs.add(new BasicNameValuePair("Password", pwd));

			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(pairs);
			} catch (Exception e) {
				DebugLog.errorWithException("CTLOGIN", "login Failed with UrlEncodedFormEntity", e);
			}

			HttpClient2.HttpResponse2 response = this.httpClient.post(entryUrl, entity, false);
			// 31000 means no reply or an empty body, 31005 means no XML, 31010 means a message
			// type other than 120, and 30000 plus the portal response code means a rejected login
			// (for example, code 100 gives 30100).
			if(response != null && response.getBody() != null) {
				
				String data = response.getBody();
				
				//entry failed
				String responseXml = this.extractXml(data);
				response.close();
				if (responseXml == null) {
					loginret = 31005;
				} else  {
					ResponseParser wsipr = new ResponseParser(responseXml);
					DebugLog.writeLog("Return MessageType: %d,message logoffurl:%s,response code: %d", wsipr.getMsgType(),wsipr.getAltMessage(), wsipr.getResponseCode());
					if(wsipr.getMsgType() != 120){
						loginret = 31010;
					}else if (wsipr.isSuccess()) {// 登录成功
						DebugLog.writeLog("wsipr.IsSuccess(): true, loginret: -1");
						//记录退出URL
						this.userName = username;
						logoffUrl = wsipr.getAltMessage();
						// The logoff URL is persisted so that both the next login and doLogout can
						// use it; WIFI_INFO is only read back for logging.
						sp = context.getSharedPreferences("NORDETRA_CTWIFI", Context.MODE_PRIVATE);
						sp.edit().putString("LOGOFF_URL", logoffUrl).
						putString("WIFI_INFO", this.wifiState.getInfo()).commit();
						
					} else {// 登录失败
						loginret = 30000 + wsipr.getResponseCode();
						DebugLog.writeLog("wsipr.IsSuccess(): false, loginret: "+ loginret);
					}
				}

				listener.onTrafficUpdate(1003, 3, 3);
				listener.onLoginResult(loginret);
			} else {
				loginret = 31000;
				listener.onLoginResult(loginret);
			}

			return loginret;
		}

	}

	@Override
	public String getMessage(int code) {
		try {
			// Return codes are looked up as string keys; a missing key or any other failure gives
			// null.
			return messages.getString(Integer.toString(code));
		}  catch (Exception e) {
			return null;
		}
	}

	/**
	 * Results go to listener.onError: 100 at start, then 101 on success, 30000 plus the portal
	 * code when the logoff is refused, 102 on other failures, -4 when unsuccessful and not on the
	 * hotspot SSID, or 10005 when cancelled. With no stored URL it returns without notifying.
	 */
	private synchronized void doLogout() {
		DebugLog.info("CTLOGIN", "logout waiting");
		synchronized(lock) {
			DebugLog.info("CTLOGIN", "logout go ahead");
			cancelled = false;
			int res = 100;

			SharedPreferences sp = context.getSharedPreferences("NORDETRA_CTWIFI",Context.MODE_PRIVATE);
			String urlPcwifiLogout = sp.getString("LOGOFF_URL", null);
			DebugLog.info("CTLOGIN", "wifi_debug_info:"+context.getSharedPreferences("NORDETRA_CTWIFI",Context.MODE_PRIVATE).getString("WIFI_INFO", null) +",logoffUrl:"+urlPcwifiLogout);
			if(urlPcwifiLogout == null || "".equals(urlPcwifiLogout)) {
				return;
			}

			DebugLog.info("CTLOGIN", "logout start");
			listener.onError(100);
			// Up to three tries; a try that starts while the SSID does not match is skipped
			// without sending a request.
			for(int i = 0; i < 3; i++) {

				// 未连接ctwifi时跳过本次尝试
				if(!isConnectedToCtWifi()) {
					continue;
				}

				if (cancelled) {
					listener.onError(10005);
					return;
				}

				HttpClient2.HttpResponse2 response = this.httpClient.get(urlPcwifiLogout,false);
				if (response == null) {
					res = 102;
					continue;
				}
				
				int statusCode = response.getStatusCode();
				String data = response.getBody();
				response.close();
				
				
				if(statusCode/200 == 1) {
					String responseXml = this.extractXml(data);
					DebugLog.info("CTLOGIN", "logout start");
					
					DebugLog.writeLog("logoutInthread:" + responseXml);
					if (responseXml != null) {
						ResponseParser wsipr = new ResponseParser(responseXml);
						DebugLog.writeLog("Return MessageType: %d,,response code: %d", wsipr.getMsgType(),wsipr.getResponseCode());
						// Only a type 130 reply clears the stored URL and ends the loop, whether
						// the logoff succeeded or not; any other reply falls through to 102 and
						// the loop tries again.
						if(wsipr.getMsgType() == 130) {
							if (wsipr.isSuccess()) {// 退出登录
								DebugLog.info("ctlogin", "logout succ");
								res = 101;
							} else {// 退出登录失败
								res = 30000 + wsipr.getResponseCode();
							}
							sp.edit().remove("LOGOFF_URL").commit();	
							break;
						}
					}
					
				}
				// 默认退出失败
				res = 102;
			}

			if(res != 101 && !isConnectedToCtWifi()) {
				// 没有连上ctwifi
				res = -4;
			}
			
			DebugLog.info("CTLOGIN", "logout finished");
			listener.onError(res);
		}
	}

	/**
	 * True only when the current SSID, with quotes stripped, equals ssidName; null info or any
	 * exception gives false.
	 */
	private boolean isConnectedToCtWifi() {
		boolean connectedToCtWifi = false;
		try {
			WifiInfo id = wifiManager.getConnectionInfo();
			if (id != null) {
				connectedToCtWifi = ssidName.equals(QuoteStripper
						.stripQuotes(id.getSSID()));
			}
		} catch (Exception e) {
		}
		return connectedToCtWifi;
	}

	@Override
	public void logout() {
		// Android forbids network calls on the main thread, so there the work moves to a new
		// thread; elsewhere it runs on the caller's thread. Either way, the result arrives only
		// through the listener.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					doLogout();
				}
			});
			t.start();
		} else {
			doLogout();
		}
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public int checkTimeCard() {
		// Uses the name saved by the last successful login, which is null before any login.
		return queryTimeCard(userName);
	}

	@Override
	public void cancel() {
		// Only sets the flag: a running HTTP request is not interrupted, and the flow stops at its
		// next check.
		cancelled = true;
	}

}
