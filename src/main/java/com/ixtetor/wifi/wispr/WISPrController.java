/*
 * Drives a WISPr captive-portal session for one phone-book record. activate fetches a checking
 * page and follows NextURL tags, HTTP 301/302 Location headers, META REFRESH tags or
 * window.location scripts until a WISPr XML block yields a LoginURL. login then POSTs the
 * customer's formatted credentials to that URL and polls while the gateway reports authentication
 * pending. logoff and loginAbort call URLs taken from the earlier replies. The three response
 * objects are fields shared across calls, so activate must run before login, and login (or a
 * stored cookie) supplies the logoff URL. Each chain of page fetches is bounded by a shrinking
 * timeout and by MAX_REDIRECT_NUM hops.
 */
package com.ixtetor.wifi.wispr;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginConnectedInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.net.URLSplit;
import com.ixtetor.wifi.wispr.net.VisitPage;
import com.ixtetor.wifi.wispr.util.ACNXMLDecoder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WISPrController {
	/**
	 * Gateway ResponseCode values written in hex. The XML carries decimal text, so
	 * <ResponseCode>50</ResponseCode> parses to 0x32 and matches RESPONSE_CODE_LOGIN_OK. Several
	 * names share one value (0xC8, 0xFF), so a switch can list only one name for each.
	 */
	public static final int RESPONSE_CODE_NO_ERROR = 0;
	public static final int RESPONSE_CODE_LOGIN_OK = 0x32;	
	public static final int RESPONSE_CODE_LOGIN_AUTH_PENDING = 0xC9;
	public static final int RESPONSE_CODE_LOGIN_ABORT = 0x97;
	public static final int RESPONSE_CODE_LOGOFF_OK = 0x96;	
	public static final int RESPONSE_CODE_PROXY_DETECTION = 0xC8;
	public static final int RESPONSE_CODE_LOGIN_REJECTED = 0x64;
	public static final int RESPONSE_CODE_LOGIN_RADIUS_ERROR_OR_TIMEOUT = 0x66;	
	public static final int RESPONSE_CODE_GW_INTERNAL_ERROR = 0xFF;
	public static final int RESPONSE_CODE_REPEAT_OPERATION = 0xC8;
	public static final int RESPONSE_CODE_RADIUS_NOT_ENABLED = 0x69;
	public static final int RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR = 0xFF;
	public static final int RESPONSE_CODE_LOGOFF_GW_NTERNAL_ERROR = 0xFF;
	/**
	 * MessageType values that parseResponseDataByString switches on to decide which shared
	 * response object a gateway reply fills.
	 */
	public static final int WISPR_ACTIVATE_RESPONSE_REDIRECT = 100;
	public static final int WISPR_ACTIVATE_RESPONSE_PROXY = 110;
	public static final int WISPR_AUTH_RESPONSE_REPLY = 120;
	public static final int WISPR_LOGOFF_RESPONSE = 130;
	public static final int WISPR_AUTH_RESPONSE_POLLING = 140;
	
	/**
	 * PARSE_XML_DATA_EMPTY is stored in _nLastErrorCode when parseResponseDataByString gets an
	 * empty string.
	 */
	public static final int PARSE_XML_DATA_OK = 0;
	public static final int PARSE_XML_DATA_ERROR = -1879048192;
	public static final int PARSE_XML_DATA_EMPTY = -1879048191;
		
	/**
	 * Supplies the user agent, checking page, user-name format and login parameter template.
	 * activate, login and both builders call methods on it directly, so it must be set before
	 * them; only logoff tries to look it up when it is null.
	 */
	private ACNPhoneBookDbRecord _customer; 
	private String _strWISPrLoginUrl = "";
	private String _strWISPrLogoffUrl = "";
	/**
	 * When empty, activate fills it once from the customer's checking page, and it keeps that
	 * value for later calls.
	 */
	private String _strActivateURL = "";
	
	private String TAG = "WISPrController";
	/**
	 * Each recursive hop passes this count minus one and stops at zero, so one call makes at most
	 * 10 page fetches.
	 */
	private int MAX_REDIRECT_NUM = 10;
	
	/**
	 * These objects live for the whole controller. Each parse overwrites only some of their
	 * fields, so values from an earlier reply can stay behind when a later reply lacks a tag.
	 */
	private ActivationResponse _activationResponse = new ActivationResponse();
	private LoginResponse _loginResponse = new LoginResponse();
	private LogoffResponse _logoffResponse = new LogoffResponse();
	private LoginRequest _loginRequest = new LoginRequest();
	private int _nLastErrorCode;
	
	public WISPrController() {
	}
	
	public WISPrController(ACNPhoneBookDbRecord customer) {
		this();
		_customer = customer;
	}
	
	public ACNPhoneBookDbRecord getCustomer() {
		return _customer;
	}
	
	public void setCustomer(ACNPhoneBookDbRecord customerData) {
		_customer = customerData;
	}
	
	public String getActivationURL() {
		return _strActivateURL;
	}
	
	public void setActivationURL(String url) {
		_strActivateURL = url;
	}
	
	/**
	 * Returns nothing. Results land in _activationResponse and collectedInfo, and callers read
	 * getActivationResponse().getLoginUrl() to learn whether a login URL was found.
	 */
	public void activate(int timeout, ACNLoginConnectedInfo collectedInfo) {
		ACNLog.d(TAG, "===>activate");
		
		if (TextUtils.isEmpty(_strActivateURL) && _customer != null) {
			_strActivateURL = _customer.getCheckingPage();
		}
			
		doActivate(_strActivateURL,timeout, collectedInfo, MAX_REDIRECT_NUM);
	}
	
	private String trimCDataFromURL(String url){
		String result = url;
		if(TextUtils.isEmpty(url))
			return result;
		result = url.trim();
		final String CDataStart = "<![CDATA[";
		final String CDataEnd = "]]>";
		if(result.startsWith(CDataStart)
				&& result.endsWith(CDataEnd)){
			result = result.substring(CDataStart.length(), result.length()-CDataEnd.length());	
		}
		return result;
	}
	
	/**
	 * Fetches one page and recurses on the next URL it points to, with the remaining time and
	 * maxRedirectCount minus one. The chain stops on an empty URL, an exhausted budget, a timeout,
	 * a found LoginURL, or a page that is neither WISPr nor a redirect.
	 */
	private void doActivate(String url, int timeout, ACNLoginConnectedInfo collectedInfo, int maxRedirectCount) {
		if(TextUtils.isEmpty(url))
			return;
		
		if (maxRedirectCount <= 0) {
			ACNLog.d(TAG, "Reaches max redirection time, activate failed, can not find login url");
			return;
		}
		
		ACNLog.d(TAG, "doActivate: " + url);
		
		// Started before the fetch so that getRemainTime later hands the next hop only the time
		// this fetch left over.
		ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeout);
		
		VisitPage vp = new VisitPage(url, _customer.getUserAgent());
		
		vp.get(timeout, false);
		// A fetch that used up the whole budget ends the chain without touching
		// _activationResponse.
		if(timeoutChecker.isExpiredNow()) {
			ACNLog.d(TAG, "Do activiate timeout");
			return;
		}
		
		PageResult result = new PageResult(vp);
		
		ACNLog.d("WISPrController", "The next_url is:"+_activationResponse.getNextUrl()+"\r\n");
		// Clears NextURL so a value from an earlier hop cannot trigger another redirect when this
		// page has none. The login and abort URLs are rewritten only when this page carries WISPr
		// XML.
		_activationResponse.setNextUrl("");
		
		boolean bWISPrFound = TextUtils.isEmpty(result.getXmlFormatData()) == false;
		if (bWISPrFound) {
			// Each URL tag is URL-decoded and then CDATA-stripped. A missing tag yields "", so the
			// setter receives an empty string.
			String next_url = getTagValue(result.getXmlFormatData(), "NextURL", "");
			next_url = decodeURL(next_url);
			_activationResponse.setNextUrl(trimCDataFromURL(next_url));
			
			String login_url = getTagValue(result.getXmlFormatData(), "LoginURL", "");
			login_url = decodeURL(login_url);
			_activationResponse.setLoginUrl(trimCDataFromURL(login_url));
			
			String abort_url = getTagValue(result.getXmlFormatData(), "AbortLoginURL", "");
			abort_url = decodeURL(abort_url);
			_activationResponse.setAbortLoginUrl(trimCDataFromURL(abort_url));
			
			String locationName = getTagValue(result.getXmlFormatData(), "LocationName", "");
			// collectedInfo is dereferenced here, so it must be non-null whenever a page carries
			// WISPr XML.
			collectedInfo.setWisprLocationName(locationName);
			
			// Finding a LoginURL ends the chain. MessageType and ResponseCode go through
			// Integer.valueOf, so non-numeric tag text throws NumberFormatException out of
			// activate.
			if (!TextUtils.isEmpty(_activationResponse.getLoginUrl())) {
				_activationResponse.setResponseString(result.getXmlFormatData());
				ACNLog.i(TAG, "The WISPr URL to login:" + _activationResponse.getLoginUrl());
				
				String tempStr = getTagValue(result.getXmlFormatData(), "MessageType", "");
				if(TextUtils.isEmpty(tempStr) == false) {
					_activationResponse.setMessageType(Integer.valueOf(tempStr));
				}
				
				tempStr = getTagValue(result.getXmlFormatData(), "ResponseCode", "");
				if(TextUtils.isEmpty(tempStr) == false) {
					_activationResponse.setResponseCode(Integer.valueOf(tempStr));
				}
				
				return;
			}
		}
		
		// Reached when the XML had a NextURL but no LoginURL, in which case that URL is followed.
		if (!TextUtils.isEmpty(_activationResponse.getNextUrl())) {
			int remainTime = timeoutChecker.getRemainTime();
			doActivate(_activationResponse.getNextUrl(), remainTime, collectedInfo, maxRedirectCount - 1);
		} else if(bWISPrFound == false && 
				TextUtils.isEmpty(_activationResponse.getLoginUrl()) && 
				TextUtils.isEmpty(_activationResponse.getNextUrl())){
			
			// No WISPr XML was found, so the body is searched for a META REFRESH URL or a
			// window.location script instead.
			String refreshUrl = diggRedirectUrl(result.getRawResponseData());
			// The page counts as a redirect for a 301 or 302 status, or for any status when the
			// body contains a refresh or script URL.
			boolean isRedirectStatus = (result.getStatusCode() == 302) || ((result.getStatusCode()) == 301) || TextUtils.isEmpty(refreshUrl) == false;
			// Runs once. The return inside leaves early on a redirect, and falling through records
			// failure.
			do {
				if(isRedirectStatus && !bWISPrFound) {
					// Even if the status code is HTTP 301 or 302, it may not be a real-redirect page but an echo page.
					// So to determined whether this is a redirect page, we should check whether we get a location.
					if(!TextUtils.isEmpty(result.getLocation())){
						_activationResponse.setNextUrl(result.getLocation());
					}
					else if(!TextUtils.isEmpty(refreshUrl)){
						_activationResponse.setNextUrl(refreshUrl);
					}
					else{
						_activationResponse.setNextUrl(result.getLocation());
					}
					
					int remainTime = timeoutChecker.getRemainTime();
					doActivate(_activationResponse.getNextUrl(), remainTime, collectedInfo, maxRedirectCount - 1);
					return;
				}
				
				// A page that is neither WISPr nor a redirect clears both URLs so that login finds
				// no login URL and returns.
				_activationResponse.setNextUrl("");
				_activationResponse.setLoginUrl("");
				_nLastErrorCode = VisitPage.VISIT_PAGE_NOT_FOUND_LOGIN_URL;
			} while(false);
		}
	}
	

	/**
	 * Requires a prior activate that found a LoginURL, and a filled LoginRequest. The outcome is
	 * left in _loginResponse instead of being returned.
	 */
	public void login(int timeout) {
		ACNLog.d(TAG, "===>login");
		
		ACNLog.v(TAG, "Activate info:" + this.getActivationResponse());
		ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeout);
		
		String login_url = this.getActivationResponse().getLoginUrl();
		if (ACNUtility.isStringEmptyOrNull(login_url)) {
			ACNLog.d(TAG, "No login url, can not do login");
			return;
		}
		
		// First build the parameters with user information provided by customer
		// and will deduce later there are some parameters in the redirection url
		String provider_url = buildLoginUrl();
        // The regex blanks the password value in the log: "a=1&Password=pw&b=2" is logged as
        // "a=1&Password=&b=2".
        ACNLog.v(TAG, "buildLoginUrl:" + provider_url.replaceAll("&Password=[^&]*", "&Password="));
        
        String[] arrays = login_url.split("\\?");
        String parameters = buildLoginParameters();
        
        //Some of wispr parameters are in login url, so connect them together
        if (arrays.length == 2) {
        	parameters = arrays[1] + "&" + parameters;
        }

        timeoutChecker.getRemainTime();
        String user_angent = _customer.getUserAgent();
        String body = parameters; 
        // A page counts as a match when its raw body contains this marker, compared
        // case-insensitively.
        String[] queryStrings = {"WISPAccessGatewayParam"};
        FoundResult foundResult = doRedirectUntilFoundMatchedWISPr(user_angent, 
        		login_url, "POST", body, queryStrings, timeoutChecker.getRemainTime(), MAX_REDIRECT_NUM);
            	
        // A non-null result always has a non-null foundIndex, because
        // doRedirectUntilFoundMatchedWISPr returns a FoundResult only after adding at least one
        // index.
        if (foundResult == null || foundResult.foundIndex.size() <= 0) {
        	ACNLog.d(TAG, "Can't get login response.");
        	return;
        }
    	
        try {
        	// Fills _loginResponse only for MessageType 120 or 140. Other known types fill the
        	// activation or logoff object, and an unknown type throws.
        	parseResponseDataByString(foundResult.wisprString);
        } catch (ACNWISPrParseException exp) {
        	ACNLog.d(TAG, "Can't parse response WISPr message with exception: " + exp);
        	return;
        }
        
        ACNLog.d(TAG, "Login response:" + _loginResponse);

        // Polls LoginResultsURL at most 5 times while the code stays at the auth-pending value
        // 0xC9. A poll that finds no WISPr leaves _loginResponse unchanged, so the loop repeats
        // until its count runs out.
        int pending_count = 0;
        
        while (_loginResponse.getResponseCode() == 0xC9 && pending_count < 5) {
        	pending_count++; //Limit the number of auth reply loop till 5
        	
        	int delay_time = this._loginResponse.getDelay();
        	ACNLog.d(TAG, "Authentication pending, send back delay time: " + delay_time);
            // Sleeps only for Delay values from 1 to 19 seconds; Delay 3 sleeps 3000 ms. Zero,
            // negative or larger values poll at once.
            if (delay_time > 0 && delay_time < 20) {
            	try {
            		// An interruption is logged, and the poll proceeds without the full wait.
            		Thread.sleep(delay_time*1000);	        
            	} catch (InterruptedException interruptExp) {
            		ACNLog.d(TAG, "sleep interrupted");
            	}
        	} 
            
        	String nextToGo = _loginResponse.getLoginResultUrl();
        	String[] qstrs = {"WISPAccessGatewayParam"};

        	foundResult = doRedirectUntilFoundMatchedWISPr(
        			user_angent, nextToGo, "GET", null,
        			qstrs, timeoutChecker.getRemainTime(), MAX_REDIRECT_NUM);
            
        	if (foundResult != null && foundResult.foundIndex.size() > 0) {
        		try {
        			parseResponseDataByString(foundResult.wisprString);
        		} catch (ACNWISPrParseException exp) {
        			ACNLog.d(TAG, "Can't parse response WISPr message with exception: " + exp);
        			return;
        		}
        	}
            
            ACNLog.d(TAG, "Login response in pending model:" + _loginResponse);
        }
        
	}

	/**
	 * foundIndex holds the positions in queryStrings whose marker appeared in the body and is null
	 * when none did. wisprString is the extracted XML, and nextToGo is the URL the page pointed
	 * to.
	 */
	private class FoundResult {
		public ArrayList<Integer> foundIndex;
		public String wisprString;
		public String nextToGo;
	}
	
	/**
	 * Fetches startURL with the given method, then either returns a match or follows the page's
	 * next URL with GET. Only the first hop can be a POST, and each hop passes the remaining time
	 * and count minus one. Returns null when the count is exhausted, the method is unknown, or no
	 * next URL exists.
	 */
	private FoundResult doRedirectUntilFoundMatchedWISPr(String sUserAgent, String startURL, String startMethod, String startBody, String[] queryStrings, int timeout, int maxRedirectCount) {
        // if you want to exit the redirection loop:
        // 1. need 0 < redirection count to avoid endless redirection loop
        // 2. found matched wispr
        // 3. request web page failed
		
		ACNLog.d(TAG, "doRedirectUntilFoundMatchedWISPr count: " + maxRedirectCount);
		
		if (maxRedirectCount <= 0) {
			/*** need 0 < redirection count to avoid endless redirection loop ***/
			ACNLog.d(TAG, "Redirection reaches max count, stop jumping to other location.");
			return null;
		}
		
		
		ACNTimeoutChecker timeoutChecker = new ACNTimeoutChecker(new Date(), timeout);
		
		VisitPage vp = null;
    	// The method name is compared case-insensitively; anything other than GET or POST returns
    	// null.
    	if(startMethod.equalsIgnoreCase("GET")) {
			vp = new VisitPage(startURL, sUserAgent);
			vp.get(timeout, false);
    	} else if(startMethod.equalsIgnoreCase("POST")) {
			vp = new VisitPage(startURL, sUserAgent);
			vp.post(startBody, timeout, false);
    	} else {
    		ACNLog.d(TAG, "Wrong HTTP method: " + startMethod);
    		return null;
    	}
		  
		PageResult pageResult = new PageResult(vp);
		String responseBody = pageResult.getRawResponseData();
		
		// An empty body is followed only through its Location header, and the follow-up request is
		// a GET with no body.
		if(ACNUtility.isStringEmptyOrNull(responseBody)) {
			if(ACNUtility.isStringEmptyOrNull(pageResult.getLocation())) {
				ACNLog.d(TAG, "No redirection info, and no response body, can not do redirect anymore.");
				return null;
			}

			int remainTime = timeoutChecker.getRemainTime();
			return doRedirectUntilFoundMatchedWISPr(sUserAgent, pageResult.getLocation(), "GET", null,
					queryStrings, remainTime, maxRedirectCount - 1);
		}
		
		FoundResult foundResult = new FoundResult();
		//get matched position of wispr xml 
		for(int i=0 ; i< queryStrings.length ; i++){
			// Both sides are upper-cased, so "wispaccessgatewayparam" in the raw body also
			// matches.
			if(responseBody.toUpperCase().contains(queryStrings[i].toUpperCase())) {
				if(foundResult.foundIndex == null) {
					foundResult.foundIndex = new ArrayList<Integer>();
				}
				foundResult.foundIndex.add(i);
			}
		}
		
		//get location
		String nextToGet = null;
		// Next URL priority is NextURL, then LoginResultsURL, then the Location header, then a
		// META REFRESH or script URL from the body.
		String wisprMessage = pageResult.getXmlFormatData();
		if(!ACNUtility.isStringEmptyOrNull(wisprMessage)){
			nextToGet = getTagValue(wisprMessage, "NextURL", "");
			if(ACNUtility.isStringEmptyOrNull(nextToGet)){
				nextToGet = getTagValue(wisprMessage, "LoginResultsURL", "");
			}
		}  

		if(ACNUtility.isStringEmptyOrNull(nextToGet)) {
		    nextToGet = pageResult.getLocation();
        }
		
		if(ACNUtility.isStringEmptyOrNull(nextToGet)) {
			nextToGet = diggRedirectUrl(responseBody);
		}

		//matchedWispr is found, finish redirection action
		if(foundResult.foundIndex != null) {
			foundResult.nextToGo = nextToGet;  
			foundResult.wisprString = pageResult.getXmlFormatData();
			return foundResult;
		} 
		
		if(ACNUtility.isStringEmptyOrNull(nextToGet)) {
			ACNLog.d(TAG, "Can not redirect to another web page");
			return null;
		}
		
		//doRedirect
		//url is not null, do redirection until matched wispr is found
		int remainTime = timeoutChecker.getRemainTime();
		foundResult = doRedirectUntilFoundMatchedWISPr(sUserAgent,nextToGet, "GET", null,
				queryStrings, remainTime, maxRedirectCount - 1);
		
		return foundResult;
	}

	
	
	/**
	 * Returns the parsed response object, which is whichever shared object the reply's MessageType
	 * selects. Returns null when no URL is known, nothing matched, or parsing failed.
	 */
	public ResponseInfo logoff(int timeout) {
		ACNLog.d(TAG, "===>logoff");
		String logoffURL = _loginResponse.getLogoffUrl();
		String ssid = "";
		// Without a logoff URL from this session's login, falls back to the stored cookie, which
		// also supplies the SSID used for the phone-book lookup.
		if (ACNUtility.isStringEmptyOrNull(logoffURL)) {
			ACNLog.d("WISPrController", "no logoff url found in memory");
			ACNWISPrCookieManager cookieMgr = new ACNWISPrCookieManager(IxtetorWifiRoaming.sharedInstance().getContext());
			ACNWISPrCookie cookie = cookieMgr.getWISPrCookie();
			if (cookie == null) {
				ACNLog.d(TAG, "No wispr cookie found, can not obtain logoff url");
				return null;
			}
			logoffURL = cookie.getLogoffURL();
			ssid = cookie.getSSID();
			if (ACNUtility.isStringEmptyOrNull(logoffURL)) {
				ACNLog.d(TAG, "No logoff url found in wispr cookie");
				return null;
			}
			
			ACNLog.d(TAG, "Use logoff url in wispr cookie");
		} else {
			ACNLog.d(TAG, "Use logoff url in memory");
			// Android reports the SSID of a UTF-8 network wrapped in double quotes, so
			// "\"CafeNet\"" becomes CafeNet before the lookup.
			final WifiManager wifiManager = (WifiManager) IxtetorWifiRoaming.sharedInstance().getContext().getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null){				
				String prefix = "\"";
				String suffix = "\"";
				ssid = wifiInfo.getSSID();
				if(ssid.startsWith(prefix) && ssid.endsWith(suffix)){
					ssid = ssid.substring(1, ssid.length()-1);
				}
			}
		}
		
		// Looks up the record whose SSID column equals the current network, so logoff can run on a
		// fresh controller.
		if(_customer == null) {
			ACNLog.d(TAG, "_customer is null, try to query in phone book database");
			ACNPhoneBookDb pb = ACNPhoneBookDb.getInstance();
			_customer = pb.getRecord("SSID", ssid);  
		}
		
		ACNLog.d(TAG, "Logoff URL: " + logoffURL);
		ResponseInfo logoffResponse = null;
		
		//send logoff request until matched WISPr message is found
		String[] queryStrings = {"WISPAccessGatewayParam"};
		FoundResult foundResult = doRedirectUntilFoundMatchedWISPr(
						_customer.getUserAgent(), 
						logoffURL, "GET", null,
						queryStrings, timeout, MAX_REDIRECT_NUM);
		
		
		if(foundResult != null && foundResult.foundIndex.size() > 0) {
			try{
				logoffResponse = parseResponseDataByString(foundResult.wisprString);
			}catch (ACNWISPrParseException exp) {
	        	ACNLog.d(TAG, "Can't parse response WISPr message with exception: " + exp);
	        }
		}
		
		return logoffResponse;
	}
	
	/**
	 * Returns 0 when the gateway acknowledges the abort and 0x32 when it reports the login already
	 * succeeded. Returns 0xFF on a gateway error, 1027 when a login URL exists but no abort URL
	 * does, and 1000 in all other cases, including a missing ResponseCode (parsed as -1) or a
	 * non-WISPr page.
	 */
	public int loginAbort(int timeout) {
		int ret;
		boolean bWISPrFound = false;
		String abortURL = this.getActivationResponse().getAbortLoginUrl();
		if (ACNUtility.isStringEmptyOrNull(abortURL)) {
			String loginURL = this.getActivationResponse().getLoginUrl();
			if (!ACNUtility.isStringEmptyOrNull(loginURL)) {
				ret = 1027;
				ACNLog.d(TAG, "No abort url returned from ACG");
			} else {
				ret = 1000;
				ACNLog.d(TAG, "No abort url and login url");
			}
			return ret; //No abort url, can't abort.
		}
		
		VisitPage vp = new VisitPage(abortURL, "ixtetor");
		vp.get(timeout, true);
		PageResult result = new PageResult(vp);
		bWISPrFound = TextUtils.isEmpty(result.getXmlFormatData()) == false;
		if (bWISPrFound) {
			String tempStr = getTagValue(result.getXmlFormatData(), "ResponseCode", "");
			ret = TextUtils.isEmpty(tempStr) ? -1 : Integer.valueOf(tempStr);
			switch (ret) {
				case RESPONSE_CODE_LOGIN_OK:
					ACNLog.d(TAG, "Login succeeded already");
					break;
				case RESPONSE_CODE_LOGIN_ABORT:
					// The abort acknowledgement 0x97 is mapped to 0, so callers can treat 0 as
					// success.
					ret = 0; //this is the correct response code
					break;
				case RESPONSE_CODE_GW_INTERNAL_ERROR:
					ACNLog.d(TAG, "Access gateway error");
					break;				
				default:
					ACNLog.d(TAG, "Abort return unknown response code in WISPr message");
					ret = 1000;
					break;
			}
		} else {
			ACNLog.d(TAG, "Login succeeded already");
			ret = 1000;
		}
		
		return ret;		
	}
	
	private String getTagValue(String xml, String tag){
		return getTagValue(xml, tag, "");
	}
	
	private String getTagValue(String xml, String tag, String attribute_string){
		String begin_tag = "<"+tag;
		if (!TextUtils.isEmpty(attribute_string)) {
			begin_tag += (" "+attribute_string);
		}
		begin_tag += ">";
		
		String end_tag = "</"+tag+">";
		int pos1 = xml.indexOf(begin_tag);
		int pos2 = xml.indexOf(end_tag);
		String val = "";
		
		if(pos1==-1 || pos2==-1)
			return val;
		
		int tag_length = begin_tag.length();
		val = ACNXMLDecoder.decode(xml.substring(pos1+tag_length,pos2)).trim();
		return val;
	}
	
	private String diggRedirectUrlByREFRESH (String content) {
		//example of a REFRESH tag to get the url from:
		//<META HTTP-EQUIV="REFRESH" CONTENT="0; URL=http://portal.example/login.html">
		String strData = content;
		strData = strData.toUpperCase();
		int pos1 = strData.indexOf("REFRESH");
		if (pos1 == -1) 
			return "";
		
		int pos2 = strData.indexOf("URL",pos1);
		if (pos2 == -1) 
			return "";
		
		int pos3 = strData.indexOf(">",pos2);
		if (pos3 == -1)
			return "";

		//+4 is len(URL)+1 to remove "url" keyword
		strData = content.substring(pos2+4,pos3-1);
		
		return strData;
	}
	
	private String diggRedirectUrlByScript(String content) {
		if(ACNUtility.isStringEmptyOrNull(content)) return null;
		
		// Matches window.location = "...", window.location.href = "..." and
		// window.location.replace("..."). Group 5 is the text inside double quotes; since (.*) is
		// greedy and does not cross newlines, it runs to the last double quote on that line.
		// Returns null on no match or empty content.
		Pattern compiled = Pattern.compile("window\\.location((\\s*=)|(\\.href\\s*=)|(\\.replace\\(\\s*))\\s*\"(.*)\"", Pattern.CASE_INSENSITIVE);
		Matcher matcher = compiled.matcher(content);
		String ret = null;
		if(matcher.find()) { 
			ret = matcher.group(5);
		}
		
		if(ret != null) {
			ret = ret.trim();
		}
		
		return ret;
	}
	
	/**
	 * Tries REFRESH first and the script pattern second, so the result may be "" or null when
	 * neither matches.
	 */
	private String diggRedirectUrl(String content) {
		String ret = diggRedirectUrlByREFRESH(content);
		if(ACNUtility.isStringEmptyOrNull(ret)) {
			ret = diggRedirectUrlByScript(content);
		}
		
		return ret;
	}
	
	private String buildLoginParameters() {
		String strBody = "";
		
		// First build the parameters with user information provided by customer
		// and will deduce later there are some parameters in the redirection url
		String login_url = _activationResponse.getLoginUrl();
		_customer.getWisprLoginParameters();
		
		String wispr_login_formatted_string = BuildLoginUrlFilter(_customer, login_url);
		String username = "";
		if (_customer.getUserNameFormat().compareToIgnoreCase("PREFIX") == 0) {
			String prefix = _customer.getUserNamePrefix();
			if(TextUtils.isEmpty(prefix) == false)
				username += (prefix);
			username += _loginRequest.getUserName();
		} else if (_customer.getUserNameFormat().compareToIgnoreCase("SUFFIX") == 0) {
			username += _loginRequest.getUserName();
			String suffix = _customer.getUserNameSuffix();
			if(TextUtils.isEmpty(suffix) == false)
				username += (suffix);	
		} else if (_customer.getUserNameFormat().compareToIgnoreCase("BOTH") == 0) {
			String prefix = _customer.getUserNamePrefix();
			if(TextUtils.isEmpty(prefix) == false)
				username += (prefix);
			
			username += _loginRequest.getUserName();
			
			String suffix = _customer.getUserNameSuffix();
			if(TextUtils.isEmpty(suffix) == false)
				username += (suffix);	
		} else {
			username += (_loginRequest.getUserName());
		}
		
		// convert the input param into login format 
		String tempStr1 = String.format(wispr_login_formatted_string, username, _loginRequest.getPassword(), _loginRequest.getOriginatingServer());
		strBody += tempStr1;
		ACNLog.v(TAG, "Build the body to login:"+strBody.replaceAll("&Password=[^&]*", "&Password="));
		return strBody;
	}
	
	/**
	 * Produces the same credentials as buildLoginParameters but appends them to the login URL.
	 * login uses the result only for the log.
	 */
	private String buildLoginUrl() {
		String login_url = _activationResponse.getLoginUrl();
		_customer.getWisprLoginParameters();
		String wispr_login_formatted_string = BuildLoginUrlFilter(_customer, login_url);
		
		login_url = getLoginURL(_customer, login_url);
		if (login_url.indexOf('?') != -1) {
			login_url += "&";
		} else {
			login_url += "?";
		}
		
		String username = "";
		if (_customer.getUserNameFormat().compareToIgnoreCase("PREFIX") == 0) {
			username += (_customer.getUserNamePrefix());
			username += _loginRequest.getUserName();
		} else if (_customer.getUserNameFormat().compareToIgnoreCase("SUFFIX") == 0) {
			username += _loginRequest.getUserName();
			username += (_customer.getUserNameSuffix());	
		} else if (_customer.getUserNameFormat().compareToIgnoreCase("BOTH") == 0) {
			username += (_customer.getUserNamePrefix());
			username += _loginRequest.getUserName();
			username += (_customer.getUserNameSuffix());	
		} else {
			username += (_loginRequest.getUserName());
		} 
		String tempStr1 = String.format(wispr_login_formatted_string, username, _loginRequest.getPassword(), _loginRequest.getOriginatingServer());
		login_url +=  tempStr1;
		ACNLog.v(TAG, "Build the url to login:"+login_url.replaceAll("&Password=[^&]*", "&Password="));
		return login_url;
	}
	
	/**
	 * For customized protocol 1, reads UURL, OS, SC, MA, UI and RN from the login URL's query and
	 * URL-decodes them. It builds RM as the current millisecond count followed by MA, UI and RN;
	 * with millis 12345, MA "aa" and UI "u1" that gives "12345aau1". Any other protocol returns
	 * the template untouched.
	 */
	private String BuildLoginUrlFilter(ACNPhoneBookDbRecord customer,String loginUrl){
		String temp = null;
		if(customer.getCustomizedProtocol() == 1){
			URLSplit url = new URLSplit(loginUrl);
			Hashtable loginMap = url.getParameters();
			try {		
				String uurl = "";
				Object o = loginMap.get("UURL");
				if(o != null){
					uurl = URLDecoder.decode(o.toString(), "UTF-8");
				}
				
				String os = "";
				o = loginMap.get("OS");
				if(o != null){
					os = URLDecoder.decode(o.toString(), "UTF-8");
				}
				
				String sc = "";
				o = loginMap.get("SC");
				if(o != null){
					sc = URLDecoder.decode(o.toString(), "UTF-8");
				}
				
				long time = System.currentTimeMillis();
				String RM = Long.valueOf(time).toString();
				o = loginMap.get("MA");
				if(o != null){
					RM += URLDecoder.decode(o.toString(), "UTF-8");
				}
				
				o = loginMap.get("UI");
				if(o != null){
					RM += URLDecoder.decode(o.toString(), "UTF-8");
				}
				
				o = loginMap.get("RN");
				if(o != null){
					RM += URLDecoder.decode(o.toString(), "UTF-8");
				}
				
				temp = customer.getWisprLoginParameters();
				// The template needs six %s. The first two receive a literal "%s" so that the
				// later String.format can still insert the username and password. The originating
				// server passed as a third argument there is ignored, because String.format drops
				// extra arguments.
				temp = String.format(temp, "%s", "%s", uurl, os, sc, RM);
			} catch (Exception e) {
				// Any failure in decoding or formatting falls back to the same template with the
				// four extra slots empty.
				temp = String.format(customer.getWisprLoginParameters(), "%s", "%s", "", "", "", "");
			}	
		}
		else{
			temp = customer.getWisprLoginParameters();
		}	
		return temp;
	}
	
	private String getLoginURL(ACNPhoneBookDbRecord customer,String loginUrl){
		return loginUrl;
	}
	
	/**
	 * Dispatches on MessageType. ResponseCode and Delay are set only when present, so earlier
	 * values survive a reply that lacks them, while URL and text fields are always rewritten,
	 * empty if missing. A missing or non-numeric type gives -1 and throws like any unknown type.
	 */
	private ResponseInfo parseResponseDataByString(String response_data) throws ACNWISPrParseException {
		String tempStr;
		ResponseInfo wisprResponse = null;   
                
		ACNLog.v(TAG, "Parse Response Data:");
		if (TextUtils.isEmpty(response_data)) {
			_nLastErrorCode = PARSE_XML_DATA_EMPTY;
			throw new ACNWISPrParseException("Empty WISPr message");
		}
		ACNLog.v(TAG, response_data);
		int msg_type = getMessageType(response_data);
		ACNLog.v(TAG, "msg_type = "+msg_type);
		
		switch (msg_type) {
		case WISPR_ACTIVATE_RESPONSE_REDIRECT:
			_activationResponse.setMessageType(msg_type);
			_activationResponse.setResponseString(response_data);

			tempStr = getTagValue(response_data, "ResponseCode");
			if(TextUtils.isEmpty(tempStr)==false){
				_activationResponse.setResponseCode(Integer.valueOf(tempStr));
			}
			_activationResponse.setAccessProcedure(getTagValue(response_data, "AccessProcedure"));
			_activationResponse.setAccessLocaiton(getTagValue(response_data, "AccessLocation"));
			_activationResponse.setLocaitonName(getTagValue(response_data, "LocationName"));
			_activationResponse.setLoginUrl(trimCDataFromURL(getTagValue(response_data, "LoginURL")));
			_activationResponse.setAbortLoginUrl(trimCDataFromURL(getTagValue(response_data, "AbortLoginURL")));
			wisprResponse = _activationResponse;
			break;
			
		case WISPR_ACTIVATE_RESPONSE_PROXY:
			_activationResponse.setMessageType(msg_type);
			_activationResponse.setResponseString(response_data);
			
			tempStr = getTagValue(response_data, "ResponseCode");
			if(TextUtils.isEmpty(tempStr)==false)
				_activationResponse.setResponseCode(Integer.valueOf(tempStr));
			
			// In proxy replies NextURL is stored without CDATA stripping, unlike the URLs in the
			// other branches.
			_activationResponse.setNextUrl(getTagValue(response_data, "NextURL"));
			
			tempStr = getTagValue(response_data, "Delay");
			if(TextUtils.isEmpty(tempStr)==false)
				_activationResponse.setDelay(Integer.valueOf(tempStr));
			
			wisprResponse = _activationResponse;
			break;
			
		case WISPR_AUTH_RESPONSE_POLLING:
		case WISPR_AUTH_RESPONSE_REPLY:
			_loginResponse.setMessageType(msg_type);
			_loginResponse.setResponseString(response_data);
			
			tempStr = getTagValue(response_data, "ResponseCode");
			if(TextUtils.isEmpty(tempStr)==false)
				_loginResponse.setResponseCode(Integer.valueOf(tempStr));
			
			_loginResponse.setReplyMessage(getTagValue(response_data, "ReplyMessage"));

			// Polling replies also update Delay. A plain reply leaves the previous Delay in place,
			// so login's pending loop may reuse it.
			if (msg_type == WISPR_AUTH_RESPONSE_POLLING) {
				tempStr = getTagValue(response_data, "Delay");
				if(TextUtils.isEmpty(tempStr)==false)
					_loginResponse.setDelay(Integer.valueOf(tempStr));
				_loginResponse.setLogoffUrl(trimCDataFromURL(getTagValue(response_data, "LogoffURL")));
				_loginResponse.setLoginResultUrl(trimCDataFromURL(getTagValue(response_data, "LoginResultsURL")));
			} else {
				_loginResponse.setLoginResultUrl(trimCDataFromURL(getTagValue(response_data, "LoginResultsURL")));
				_loginResponse.setLogoffUrl(trimCDataFromURL(getTagValue(response_data, "LogoffURL")));
			}
			wisprResponse = _loginResponse;
			break;
		
		case WISPR_LOGOFF_RESPONSE:
			_logoffResponse.setMessageType(msg_type);
			_logoffResponse.setResponseString(response_data);
			
			tempStr = getTagValue(response_data, "ResponseCode");
			if(TextUtils.isEmpty(tempStr)==false){
				_logoffResponse.setResponseCode(Integer.valueOf(tempStr));
			}
			wisprResponse = _logoffResponse;
			break;
			
		default:
			throw new ACNWISPrParseException("Unknown message type: " + msg_type);
		}
		
		return wisprResponse;
	}

	
	/**
	 * Change the encoded string to the original string.
	 */
	private String decodeURL(String encodedURL){
		// Null or empty input gives "". The one-argument URLDecoder.decode uses the platform
		// default charset, turns '+' into a space and "%3A" into ':', and throws
		// IllegalArgumentException on a malformed % sequence.
		String decodedURL = encodedURL;
		
		if (TextUtils.isEmpty(decodedURL)) {
			decodedURL = "";
		} else {
			decodedURL = URLDecoder.decode(encodedURL);
		}
		
		return decodedURL;
	}
	
	/**
	 * Returns -1 when the tag is missing or its text is not an integer, and
	 * parseResponseDataByString rejects that value as an unknown type.
	 */
	private int getMessageType (String response_data) {
		int return_val = -1;
		String val = "";
		val = getTagValue(response_data, "MessageType", val);
		if (!TextUtils.isEmpty(val)) {
			try {
				return_val = Integer.valueOf(val);
			} catch (Exception exp) {

			}
		}
		return return_val;
	}
	
	/**
	 * Returns the shared field itself, so callers see, and can change, the state that login and
	 * loginAbort later read.
	 */
	public ActivationResponse getActivationResponse() {
		return _activationResponse;
	}
	
    public String getWISPrLoginUrl() {
    	return _strWISPrLoginUrl;
    }
    
    public String getWISPrLogoffUrl() {
    	return _strWISPrLogoffUrl;
    }
    
    public void setWISPrLoginUrl(String url) {
    	_strWISPrLoginUrl = url;
    }
    
    public void setWISPrLogoffUrl(String url) {
    	_strWISPrLogoffUrl = url;
    }
	
    /**
     * The user name, password and originating server must be set on this object before login,
     * because both builders read them.
     */
    public LoginRequest getLoginRequest(){
		return _loginRequest;
	}
    
	public LoginResponse getLoginResponse() {
    	return _loginResponse;
    }
	
	public LogoffResponse getLogoffResponse() {
		return _logoffResponse;
	}
}
