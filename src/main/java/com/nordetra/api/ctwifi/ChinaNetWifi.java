/*
 * Drives a WISPr-style captive-portal login and logout over Wi-Fi and reports each outcome as a
 * numeric code through the dialer listener. login probes a public site to catch the portal
 * redirect, fetches the portal page to pull the login URL from its embedded WISPr XML, posts the
 * credentials there and keeps the returned logoff URL in shared preferences. logoutInthread later
 * reads that stored URL, calls it up to three times and clears it once the gateway answers with a
 * logoff reply. Both paths hold the instance monitor and one static lock, so only one login or
 * logout runs at a time across all instances, while cancel only sets a volatile flag that is
 * checked between steps.
 */
package com.nordetra.api.ctwifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordetra.wifi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ChinaNetWifi implements IWifiDialer
{
	/**
	 * Passed as the first constructor argument of the single HttpUtil used for every request in
	 * this class.
	 */
	public static final String USER_AGENT = "CDMA+WLAN";

	public static final String TEST_ENTRY_APPLE = "http://www.apple.com/library/test/success.html";
	public static final String TEST_ENTRY_BAIDU = "http://www.baidu.com";
	public static final String TEST_ENTRY_KeyWord = "\u767e\u5ea6";

	public static boolean LOGENABLE								= false;
	
	/**
	 * The lazy quantifier stops at the first closing WISPAccessGatewayParam tag, so page markup
	 * after the XML block is left out of the match.
	 */
	private static final String REGEXP_WISPR = "<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>"; // wispr正则表达式
	private static final String SP_NAME = "NORDETRA_CTWIFI";
	/**
	 * Holds the logoff URL from the last successful login; it survives restarts and is read both
	 * by logout and by the clean-up at the start of login.
	 */
	private static final String SP_LOGOFF_KEY="LOGOFF_URL";
	private static final String SP_WIFI_DEBUG_INFO="WIFI_INFO";

	/**
	 * Appended to accounts that do not already end with the fixed suffix when the login form is
	 * built.
	 */
	private static String login_domain							= "wlan.sck.chntel.com";
	
	private static String SSID_CHINANET 								= "ChinaNet";

	private Context context;

	private CtWifiApi.IDialerListener listener;
	/**
	 * Static, so login and logout serialize across every instance of this class, not only per
	 * object as the synchronized modifier does.
	 */
	private static final Object[] sIntrinsicLock = new Object[0];										// 锁
	
	/**
	 * Redirect target set by findPortalUrlByBaidu; findEntryByBaidu fetches it next, so it must be
	 * set before that call.
	 */
	private String PortalUrl = null;
	/**
	 * Login URL taken from the portal's WISPr reply; reset to null at the start of each
	 * findEntryByBaidu, so a failed lookup leaves it null.
	 */
	private String ChinaNet_ENTRY_URL = null;
	private String mWispStr = null;
	private String mLogoffUrl = "";
	private String loginUser;

	private WifiManager wifi;
	private ResourceBundle resource = null;
	private LicenceManager licence;										// 权限验证
	private HttpUtil http = new HttpUtil(USER_AGENT, 5000, 5000, false);
	/**
	 * Set by cancel from any thread and polled between network steps; login and logout reset it to
	 * false on entry, so a cancel issued before either starts has no effect.
	 */
	private volatile boolean isCancel = false;

	/**
	 * 登录状态
	 */
	private static final int LOGIN_STATE_FINDENTRY = 1;
	/**
	 * 正在登录
	 */
	private static final int LOGIN_STATE_LOGINING = 2;
	/**
	 * 登录结束
	 */
	private static final int LOGIN_STATE_FINISH = 3;

	public ChinaNetWifi(Context context, LicenceManager licence, CtWifiApi.IDialerListener listener)
	{
		// The application context is kept, so the stored context is not tied to whichever
		// component created this object.
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.licence = licence;
		wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		// Messages for getMsgString, taken from the bundle that matches the device locale.
		resource = ResourceBundle.getBundle("com.nordetra.api.ctwifi.res.ctwifi_scstr", this.context.getResources().getConfiguration().locale);
	}

	@Override
	public synchronized int login(String account, String pass)
	{
		int loginret = -1;
		
		LogUtil.d("NORDETRA", "login waiting.....");
		synchronized (sIntrinsicLock)
		{
			LogUtil.d("NORDETRA","login go ahead.....");
			LogUtil.d("NORDETRA","login two and username: " + account);
			//用户名去除加密域名后的字符
			String str="@id.sh.chntel.com";
			if (account.contains(str))
			{
				if (!account.endsWith(str))
				{
					account=account.substring(0,account.indexOf(str)+str.length());
				}
			}
			LogUtil.d("NORDETRA","login two and new username: " + account);
			
			
			isCancel = false;

			// -1 ends the login with 10010 and 1 with 10015; any other value goes on.
			int wifistate = licence.getWifiInfo();
			LogUtil.d("NORDETRA", "1-getWifiInfo=" + wifistate);
			if (wifistate == -1)	// 无wifi连接
			{
				listener.onLoginResult(10010);
				return 10010;
			}
			else if (wifistate == 1) // 已经连接
				{
					listener.onLoginResult(10015);
					return 10015;
				}
			else
			{
				/**
				 * 多次尝试登出
				 */
				for (int i = 0; i < 2; i++)
				{
					// Up to two tries to end a session left over from an earlier login; a 200
					// clears the stored key and stops, while any other status or a null response
					// simply tries again. With no stored URL both passes do nothing.
					String logoffurl=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_LOGOFF_KEY, null);
					if(logoffurl!=null && !"".equals(logoffurl))
					{
						if (isCancel)
						{
							listener.onLoginResult(10005);
							return 10005;
						}
						HttpUtil.HttpResponseData response = http.doHttpGet(logoffurl, false);
						if (response != null)
						{
							int statusCode = response.getCode();
							response.close();
							if (statusCode == 200)
							{
								context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(SP_LOGOFF_KEY).commit();
								break;
							}
						}
						
					}
				}
				
				if (isCancel)
				{
					listener.onLoginResult(10005);
					return 10005;
				}
				// Read again after the logoff attempts, with the same -1 and 1 outcomes.
				wifistate = licence.getWifiInfo();
				LogUtil.d("NORDETRA", "2-getWifiInfo=" + wifistate);
				
				if (wifistate == -1)	// 无wifi连接
				{
					listener.onLoginResult(10010);
					return 10010;
				}
				else if ((wifistate == 1)) // 已经连接
				{
					listener.onLoginResult(10015);
					return 10015;
				}
				else
				{
					// Reports step 1 of 3; messages 1002 and 1003 below report steps 2 and 3.
					listener.onLoginStatusMessage(1001, LOGIN_STATE_FINDENTRY, LOGIN_STATE_FINISH);
					// 查找重定向的POST目标和第一步认证URL
					int findPortalUrl = findPortalUrlByBaidu();
					LogUtil.d("NORDETRA", "1-findPortalUrl=" + findPortalUrl);
					// A redirect result of 0 only counts when it carried a non-empty Location; a 0
					// without one is not 1 either, so it ends with 10100.
					if (findPortalUrl == 0 && PortalUrl != null && PortalUrl.length() > 0)
					{
						LogUtil.d("NORDETRA", "2.重定向到portal地址成功=" + PortalUrl);

						boolean isPost = false;
						// 查找portal登录url
						int findEntry = findEntryByBaidu();
						LogUtil.d("NORDETRA", "1-findEntry=" + findEntry);
						// 0 means the portal URL served a page with the marker text, so the
						// network is already open: the account is recorded and 10020 returned
						// without posting.
						if(findEntry == 0)
						{
							//直接到达baidu
							loginUser = account;
							listener.onLoginResult(10020);
							return 10020;
						}
						else if (findEntry != 1)
						{
							// Any result other than 1 gets exactly one retry; a second miss ends
							// with 10110.
							findEntry = findEntryByBaidu();
							if (findEntry != 1)
							{
								listener.onLoginResult(10110);
								return 10110;
							}
							else
							{
								isPost = true;
							}
						}
						else
						{
							isPost = true;
						}
						
						if(ChinaNet_ENTRY_URL==null)
						{
							listener.onLoginResult(10110);
							return 10110;
						}

						if (isPost)
						{
							if (isCancel)
							{
								listener.onLoginResult(10005);
								return 10005;
							}
							wifistate = licence.getWifiInfo();
							LogUtil.d("NORDETRA", "3-getWifiInfo=" + wifistate);
							if (wifistate == -1)	// 无wifi连接
							{
								listener.onLoginResult(10010);
								return 10010;
							}
							else if (wifistate == 1) // 已经连接
								{
									listener.onLoginResult(10015);
									return 10015;
								}
							
							// 版权认证
							int flag = 0;
							
							LogUtil.d("NORDETRA", "LicenceCheck=" + flag);
							// A positive flag ends with 12000 and -1 with 10015; with the value
							// set above, the login continues.
							listener.onLicenceStateMessage(flag);
							if (flag > 0)
							{
								listener.onLoginResult(12000);
								return 12000;
							}
							else if (flag == -1)
								{
									listener.onLoginResult(10015);
									return 10015;
								}
								
							if (isCancel)
							{
								listener.onLoginResult(10005);
								return 10005;
							}
							wifistate = licence.getWifiInfo();
							LogUtil.d("NORDETRA", "4-getWifiInfo=" + wifistate);
							if (wifistate == -1)	// 无wifi连接
							{
								listener.onLoginResult(10010);
								return 10010;
							}
							else if (wifistate == 1) // 已经连接
							{
								listener.onLoginResult(10015);
								return 10015;
							}
							
							String buttonName = "button";
							String buttonValue = "Login";

							String oServer = "OriginatingServer";
							String oValue = "http://www.dialer-origin.example";

							String UserName = "UserName";
							String UserPwd = "Password";

							listener.onLoginStatusMessage(1002, LOGIN_STATE_LOGINING, LOGIN_STATE_FINISH);

							// Fields posted in this order: button, FNAME, OriginatingServer,
							// UserName and Password, form-encoded by UrlEncodedFormEntity.
							List<NameValuePair> params = new ArrayList<NameValuePair>();

							params.add(new BasicNameValuePair(buttonName, buttonValue));
							params.add(new BasicNameValuePair("FNAME", "0"));
							// 原始发起服务器：
							params.add(new BasicNameValuePair(oServer, oValue));
							LogUtil.d("NORDETRA", "===>before deal username: " + account);
							
							BasicNameValuePair un;
							// Accounts already ending in the fixed suffix are sent unchanged;
							// otherwise login_domain is appended, e.g. "abc" becomes "abc@"
							// followed by login_domain.
							un = new BasicNameValuePair(UserName, account.endsWith("id.sh.chntel.com")? account : 
								String.format("%s@%s", account, login_domain));
							
							
							params.add(un);// 用户名
							LogUtil.d("NORDETRA", "===>after deal username: " + params.get(params.size() - 1).getValue());
							
							params.add(new BasicNameValuePair(UserPwd, pass));// 密码

							UrlEncodedFormEntity httpentity = null;
							try
							{
								httpentity = new UrlEncodedFormEntity(params);
							}
							catch (Exception e)
							{
								LogUtil.e("NORDETRA", "login Failed with UrlEncodedFormEntity", e);
							}

							HttpUtil.HttpResponseData response = http.doHttpPost(ChinaNet_ENTRY_URL, httpentity, false);
							if(response != null && response.getDataString() != null)
							{
								// The WISPr XML is cut out of the reply before parsing; if none is
								// found the result is 31005.
								String wisprStr = FixWisprData(response.getDataString());
								response.close();
								WisprReply wsipr = null;
								if(wisprStr == null)
								{
									loginret = 31005;
								}
								else
								{
									wsipr= new WisprReply(wisprStr);
									LogUtil.WriteLog("Return MessageType: %d,message logoffurl:%s,response code: %d", wsipr.GetMessageType(),wsipr.GetLogoffURL(), wsipr.GetResponseCode());
									// 120 is the only message type accepted as a login reply here;
									// any other type gives 31010.
									if(wsipr.GetMessageType()!= 120)// 返回错误的messageType
									{
										loginret = 31010;
									}
									else
									{
										if (wsipr.IsSuccess())
										{
											LogUtil.WriteLog("wsipr.IsSuccess(): true, loginret: "+loginret);
											loginUser = account;
											mLogoffUrl=wsipr.GetLogoffURL();
											// The logoff URL is persisted so that logout, and the
											// clean-up at the start of the next login, can find it
											// later.
											context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
											.putString(SP_LOGOFF_KEY, mLogoffUrl)
											.putString(SP_WIFI_DEBUG_INFO, licence.getWifi_debug_info())
											.commit();
											loginret = 0;
										}
										else
										{
											// A rejected login maps to 30000 plus the gateway's
											// response code, e.g. code 100 gives 30100.
											loginret = 30000 + wsipr.GetResponseCode();
											LogUtil.WriteLog("wsipr.IsSuccess(): false, loginret: "+loginret);
										}
										
									}
								}
							}
							else
							{
								if (response != null)
								{
									response.close();
								}
								// Returns directly, so the 1003 finish message is not sent for
								// this case.
								listener.onLoginResult(31000);
								return 31000;
							}
							
						}
					}
					else if (findPortalUrl == 1)
					{
						listener.onLoginResult(10020);
						return 10020;
					}
					else
					{
						listener.onLoginResult(10100);
						return 10100;
					}
				}
				
				// Reached only after the POST has set loginret to 0, 31005, 31010 or 30000 plus a
				// code; every other outcome has already returned.
				listener.onLoginStatusMessage(1003, LOGIN_STATE_FINISH, LOGIN_STATE_FINISH);
				listener.onLoginResult(loginret);
				return loginret;
			}
		}
	}
	
	/**
	 * 向1个网站发送1个get请求，来获取PortalURL
	 * @return:0 找PortalURL成功;<br>
	 * 			1 成功连接到百度;
				-1找不到PortalURL;<br>
	 */
	private int findPortalUrlByBaidu() {
		
		HttpUtil.HttpResponseData response = http.doHttpGet("http://www.baidu.com", true);
		
		if (response != null)
		{
			// Any 3xx is taken as the portal redirect, and its Location header is stored in
			// PortalUrl.
			if (response.getCode() / 100 == 3)	//被重定向
			{
				PortalUrl = response.getHeaderValue("location");
				LogUtil.d("NORDETRA", "redirectUrl="+PortalUrl);
				response.close();
				return 0;
			}
			else if (response.getCode() / 200 == 1)
			{
				String data = response.getDataString();
				LogUtil.d("NORDETRA", "data="+data);
				if (data != null && data.indexOf("百度") > -1)	//没被重定向，就是baidu
				{
					response.close();
					return 1;
				}
			}
			response.close();
		}
		
		// A null response, a 4xx or 5xx code, or a 2xx body without the marker all give -1.
		return -1;
	}
	
	/**
	 * 得到目标URL，发get得到wispr响应，获取ENTRY_URL<br>
	 * @return -1失败<br>
			0已经进BIAS<br>
			1成功找到ENTRY_URL
	 */
	private int findEntryByBaidu()
	{
		int findstate = -1;
		
		LogUtil.d("NORDETRA", "findEntry:start");
		ChinaNet_ENTRY_URL = null;
		HttpUtil.HttpResponseData response = http.doHttpGet(PortalUrl, true);
		
		if(response != null)
		{
			int code = response.getCode();
			String data = response.getDataString();
			response.close();
			// A code of -1 is treated as a failed request.
			if (code == -1) {
				return -1;
			}
			LogUtil.d("NORDETRA", "["+ code+"]data:"+data);
			// Integer division lets 200 through 399 pass, e.g. 302/200 = 1, while 199 and 400 give
			// 0 and 2.
			if (code / 200 == 1)
			{
				if (data != null)
				{
					if (data.indexOf("百度") > -1 )
					{
						return 0;
					}
					else
					{
						mWispStr = FixWisprData(data);
						if(null != mWispStr)
						{
							WisprReply wr= new WisprReply(mWispStr);
							//获取portal服务URL
							if(wr.GetMessageType() ==100)
							{
								ChinaNet_ENTRY_URL=wr.GetLoginURL();
								return 1;
							}
						}
					}
				}
			}
		}

		return findstate;
	}


	//修复wispr处理
	private String FixWisprData(String responseData) {
		if(responseData != null)
		{
			// Compiled on every call and matched case-insensitively; with no match, or with null
			// input, the method returns null.
			Pattern p = Pattern.compile(
					REGEXP_WISPR, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(responseData);
			if (m.find()) {
				int wispStart = m.start();
				int wispEnd = m.end();
				if (wispStart >= 0 && wispEnd >= 0) {
					return responseData.substring(wispStart, wispEnd);
				}
			}
		}
		return null;
	}

	@Override
	public void logout()
	{
		// On the main thread the blocking HTTP work moves to a new thread, because Android forbids
		// network calls there; either way the caller gets the result only through
		// onLogoutStatusMessage.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					logoutInthread();
				}
			}).start();
		}
		else
		{
			logoutInthread();
		}
	}
	
	private synchronized void logoutInthread()
	{
		LogUtil.d("NORDETRA", "logout waiting");
		synchronized (sIntrinsicLock) {
			LogUtil.d("NORDETRA", "logout go ahead");
			isCancel = false;
			int logoffret = 100;
			String logoffUrl=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_LOGOFF_KEY, null);
			String wifi_debug_info = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_WIFI_DEBUG_INFO, null);
			LogUtil.d("NORDETRA", "wifi_debug_info:" + wifi_debug_info + ",logoffUrl:" + logoffUrl);
			// With no stored URL the method returns without notifying the listener, not even with
			// the 100 start message.
			if(logoffUrl==null || "".equals(logoffUrl))
			{
				return;
			}
			LogUtil.d("NORDETRA","logout start");
			listener.onLogoutStatusMessage(100);
			/**
			 * 登出重试次数  如果失败
			 */
			for (int i = 0; i < 3; i++)
			{
				// Each of the three passes does work only while connected to the ChinaNet SSID; a
				// pass made while off it neither sends a request nor changes logoffret.
				if (isConnectChinaNet())
				{
					if (isCancel)
					{
						listener.onLogoutStatusMessage(10005);
						return;
					}
					HttpUtil.HttpResponseData response = http.doHttpGet(logoffUrl, false);
					if (response == null)
					{
						logoffret = 102;
						continue;
					}
					int statuscode = response.getCode();
					String statusText = response.getDataString();
					response.close();
					// 1xx:指示信息--表示请求已接收，继续处理 
					// 2xx:成功--表示请求已被成功接收、理解、接受
					// 3xx:重定向--要完成请求必须进行更进一步的操作
					// 4xx:客户端错误--请求有语法错误或请求无法实现 
					// 5xx:服务器端错误--服务器未能实现合法的请求 
					if(statuscode / 200 == 1)
					{
						// Reached for 200 through 399 because of the integer division; any other
						// code, missing XML or a wrong message type records 102 and tries again.
						String str = FixWisprData(statusText);
						LogUtil.d("NORDETRA","logout start");
						LogUtil.WriteLog("logoutInthread:" + str);
						if (str != null)
						{
							WisprReply wsipr= new WisprReply(str);
							LogUtil.WriteLog("Return MessageType: %d,,response code: %d", 
									wsipr.GetMessageType(),wsipr.GetResponseCode());
							// 130 marks a logoff reply: success gives 101 and a failure gives
							// 30000 plus its code; in both cases the stored URL is removed and the
							// retries stop.
							if (wsipr.GetMessageType() == 130)
							{
								if (wsipr.IsSuccess())
								{
									logoffret = 101;
									LogUtil.d("nordetra","logout succ");
								}
								else
								{
									logoffret = 30000 +  wsipr.GetResponseCode();
								}
								context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(SP_LOGOFF_KEY).commit();
								break;
							}
							else
							{
								logoffret = 102;
							}
						}
						else
						{
							logoffret = 102;
						}
					}
					else
					{
						logoffret = 102;
					}
					
				}
				
			}
			
			// Ending off the ChinaNet SSID without success overrides the code with -4, e.g. 102
			// after three failed passes becomes -4.
			if (!isConnectChinaNet() && logoffret != 101)
			{
				logoffret = -4;
			}
			LogUtil.d("NORDETRA","logout finished");
			listener.onLogoutStatusMessage(logoffret);
		}
	}


	/**
	 * 获取错误码字符串
	 */
	@Override
	public String getMsgString(int msgId)
	{
		String msg = null;
		try 
		{
			// Keys are the decimal code, e.g. 10010 looks up "10010"; a missing key throws, the
			// exception is swallowed, and null is returned.
			msg = resource.getString(Integer.toString(msgId));
		}
		catch(Exception e)
		{
			
		}
		return msg;
	}

	/**
	 * 获取登录成功的账号
	 */
	@Override
	public String getLoginAccount() 
	{
		// Set by a successful POST or when the portal page shows the network is already open; null
		// until then.
		return loginUser;
	}

	@Override
	public int getTimeLeft() 
	{
		return getRemainTime(loginUser);
	}

	public int getRemainTime(String account)
	{
		// Accounts that are not time cards give -1 without asking the licence manager.
		if(!CtWifiApi.isTimeCard(account))
		{
			return -1;
		}
		return licence.getlefttime(account);
	}


	
	/**
	 * 是否连接到了ChinaNet热点
	 * @return
	 */
	private boolean isConnectChinaNet()
	{
		String SSID = null;
		try
		{
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			if (wifiinfo != null)
			{
				SSID = wifiinfo.getSSID();
				// The raw SSID is passed through WifiUtil.replaceApSSID before an exact,
				// case-sensitive comparison; any exception while reading the Wi-Fi info counts as
				// not connected.
				if (SSID_CHINANET.equals(WifiUtil.replaceApSSID(SSID)))
				{
					return true;
				}
			}
		}
		catch (Exception e) {

		}
		return false;
	}

	@Override
	public void cancel()
	{
		// Only sets the flag, so an HTTP call already in progress is not interrupted; the running
		// login or logout stops at its next check and reports 10005.
		isCancel = true;
	}

}
