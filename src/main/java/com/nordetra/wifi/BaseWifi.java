/*
 * Detects captive portals and checks connectivity over plain HTTP. findPortalUrlByBaidu fetches a
 * public page and records a redirect target in PortalUrl. findEntryByBaidu then fetches PortalUrl,
 * so it must be called afterwards, and extracts an embedded WISPr XML block whose login URL goes
 * into mEntryUrl. checkWifiStatus is independent: it uses its own client against a fixed server
 * and reports 1 or 66.
 */
package com.nordetra.wifi;

import android.content.Context;
import android.util.Log;

import com.nordetra.wifi.util.HttpUtil;
import com.nordetra.wifi.util.LogUtil;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseWifi
{
	/**轮询的百度随机地址*/
	public static final String TEST_ENTRY_BAIDU = "http://www.baidu.com";
	/**轮询的腾讯随机地址*/
	public static final String TEST_ENTRY_QQ = "http://www.qq.com";
	/**CAPTIVE API地址*/
	public static final String TEST_ENTRY_APPLE = "http://www.apple.com/library/test/success.html";
	/**CAPTIVE 关键字*/
	public static final String TEST_ENTRY_KeyWord_APPLE = "Success";
	/**自家webservice轮询的异空间地址*/
	
	public static final String TEST_OUR_SERVER_ADDRESS = "http://203.0.113.10/dw/test/js/net.txt";
	/**akazam轮询的异空间地址*/
    public static final String TEST_ENTRY_NORDETRA = "http://203.0.113.20/js/net.txt";
    /**akazam轮询的地址关键字*/
    public static final String TEST_ENTRY_KeyWord_NORDETRA= "nordetra";
    /**百度轮询的关键字*/
	public static final String TEST_ENTRY_KeyWord = "百度";
	/**腾讯轮询的关键字*/
	public static final String TEST_ENTRY_KeyWord_QQ = "腾讯";
	/**轮询地址被重定向的关键字*/
	public static final String TEST_ENTRY_REFRESH = "<META HTTP-EQUIV=\"Refresh\" Content=\"0; URL=";
	public static final String USER_AGENT = "CDMA+WLAN";
	
	/**
	 * Shared client for the portal probes, sending USER_AGENT with both timeouts at 5000.
	 */
	protected HttpUtil http = new HttpUtil(USER_AGENT, 5000, 5000, false);
	protected String PortalUrl = null;
	protected String mEntryUrl = null;
	protected String mWispStr = null;
	public static final String PORTAL_URL_HTTPS_KEY = "https://wlan.ct10000.com";
	public static final String PORTAL_URL_HTTP_KEY = "http://wlan.ct10000.com" ;
	
	protected static final String REGEXP_WISPR  = "<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>" ;
	
	/**
	 * Separate client with no user agent, used only by checkWifiStatus.
	 */
	private HttpUtil mCheckWifiHttpUtil = new HttpUtil(null, 5000, 5000, false);
	
	
	public BaseWifi(Context context)
	{
		mContext = context;
	}
	
	protected Context mContext;
	/**
	 * Returns 0 when redirected (portal found, PortalUrl set), 1 when the real page with its
	 * keyword arrives (no interception), and -1 otherwise.
	 */
	protected int findPortalUrlByBaidu() 
	{
		long startTime = System.currentTimeMillis();
	    HttpUtil.HttpResponseData r= http.doHttpGet(TEST_ENTRY_BAIDU, true);
	    long endTime = System.currentTimeMillis();
	    Log.d("NORDETRA", "findPortalUrlByBaidu -- costTime ="+(endTime-startTime));
	    Log.d("NORDETRA", "r="+r);
		if (r != null)
		{
			// Integer division maps 300–399 to 3, e.g. 302/100 = 3, so any redirect takes its
			// Location header.
			if (r.getCode()/100==3)
			{
				PortalUrl = r.getHeaderValue("location");
				LogUtil.d("NORDETRA","redirectUrl="+PortalUrl);
				r.close();
				return 0;
			}else if (r.getCode()/200 == 1){
				String str = r.getDataString();
				LogUtil.d("NORDETRA","data="+str);
				if ((str != null ) && (str.indexOf(TEST_ENTRY_KeyWord) > -1))//百度
				{
					r.close();
					return 1;
				}
				
			} 	
			r.close();
		}
	    
		return -1;
	}
	
	protected int findEntryByBaidu()
	{
		int result = 1;
		int findstate= -1;
		LogUtil.d("NORDETRA","findEntry:start");
		
		
		// Cleared first so a failed search never leaves a login URL from an earlier call.
		mEntryUrl = null;
		
		HttpUtil.HttpResponseData r = http.doHttpGet(PortalUrl, true);
		if (r!=null)
		{
			int code = r.getCode();
			String content = r.getDataString();
			r.close();
			if(code == -1)
			{
				return -1;
			}
			LogUtil.d("NORDETRA","["+code+"]data:"+content);
			// Result is 0 if the page still holds the keyword, 1 (from result) if a WISPr reply of
			// type 100 gives a login URL, else -1.
			if (code / 200 == 1 && content != null) // find
			{
				if (content.indexOf(TEST_ENTRY_KeyWord) > -1)
				{
					findstate = 0;
				}else{
					
					mWispStr = FixWisprData(content);
					if(mWispStr!=null)
					{
						WisprReply wr = new WisprReply(mWispStr);
						// 100: WISPr authentication reply
						if (wr.GetMessageType() == 100)
						{
							mEntryUrl = wr.GetLoginURL();
							findstate = result;
						}
					}
				}
			}
		}
		return findstate;
	}
	
	/**
	 * Returns the text from the first "<?xml" to the nearest "</WISPAccessGatewayParam>", matched
	 * case-insensitively and lazily, or null for null input or no match.
	 */
	protected String FixWisprData(String str)
	{
		String wispStr = null;
		if(str!=null)
		{
			Matcher m = Pattern.compile(REGEXP_WISPR, Pattern.CASE_INSENSITIVE).matcher(str);
			if (m.find())
			{
				int s = m.start();
				int e = m.end();
				if (s >= 0 && e >= 0) {
					wispStr = str.substring(s, e);
				}
			}
		}
		return wispStr;
	}
	
	
	/**
	 * 访问AKAZAM的网络检测接口判断网络情况：
	 * 特殊检测地址
	 * @return 1表示可用,66表示不可用
	 */
	public synchronized int checkWifiStatus()
	{
		// Stays 66 unless the response code is exactly 200; a 302 from a portal, for example,
		// yields 66.
		int resCode = 66;
		HttpUtil.HttpResponseData resData = null;
		try
		{
			resData = mCheckWifiHttpUtil.doHttpGet(TEST_OUR_SERVER_ADDRESS, false);
		}catch(Exception e)
		{
			if(e instanceof SocketTimeoutException)
			{
				LogUtil.d("NORDETRA", "check Wifi Status, timeout, failed");
			}
			// Any exception from the request returns 66; timeouts are only logged specially.
			return resCode;
		}
		if(resData.getCode()==200)
		{
			LogUtil.d("NORDETRA", "check Wifi Status is OK");
			resCode = 1;
		}else{
			LogUtil.d("NORDETRA", "check Wifi Status is failed");
		}
		resData.close();
		return resCode;
	}
}
