package com.ixtetor.wifi.ct;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNCheckingInternetException;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the roaming SDK's integer results onto RoamingStatus values. Every call goes through the
 * shared roaming singleton, so all instances of this class share one module state.
 */
public class Roamings 
{
	// INSTANCE VARIABLES
	// The context of the application
	private Context mContext = null;
	
	// CONSTRUCTOR
	/**
	 * Constructor
	 * 
	 * @param context the context of the application
	 */
	public Roamings(Context context)
	{
		// Fails fast, because the SSID lookup and moduleInit both use this context.
		if (null == context) {
			throw new NullPointerException("Roamings.context");
		}
		mContext = context;
	}
	
	private String getCurrentSSID()
	{
    	// Returns null when the Wi-Fi service or the connection info is missing. The platform may
    	// wrap the SSID in double quotes, and it is passed on unchanged as the lookup key.
    	WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);    	
    	if (wifiMgr == null) return null;
    	WifiInfo info = wifiMgr.getConnectionInfo();
    	if (info == null) return null;
    	return info.getSSID();
	}
	
	// PUBLIC METHODS
	/**
	 * Get the HotspotInfo list with Priority, Country, Operators, and Keys.
	 * 
	 * @param hotspotList the list of hotspot information
	 * @return the list of HotspotInfo objects
	 */
	public List<HotspotInfo> getHotspotInfo(List<HotspotInfo> hotspotList)
	{
    	// Always returns a new list, which is empty for null input. The HotspotInfo objects
    	// themselves are updated in place and added, not copied.
    	List<HotspotInfo> list = new ArrayList<HotspotInfo>();    	
    	if (hotspotList == null) return list;
    	for (int i = 0; i < hotspotList.size(); i++) {
    		HotspotInfo info = hotspotList.get(i);
    		IxtetorHotspotInfo roamingInfo = IxtetorWifiRoaming.sharedInstance().getHotspotInfo(info.getSSID());
    		// An SSID the roaming module does not know gets priority -1 and keeps its other fields
    		// untouched.
    		if (roamingInfo == null) {
    			info.setPriority(-1);
    		} else {
    			info.setPriority(roamingInfo.getPriority());
    			info.setCountry(roamingInfo.getCountryName());
    			info.setKeys(roamingInfo.getWEPKey());
    			info.setOperators(roamingInfo.getOperatorName());
    		}
    		list.add(info);
    	}
    	return list;
	}
	
	/**
	 * Get the roaming package version.
	 * 
	 * @return the roaming package version
	 */
	public String getPackageVersion()
	{
		Version version = ACNConfigDb.getInstance().getRoamingSDKVersion();	
		return version.toString();
	}
	
	/**
	 * Get the roaming provider's name.
	 * 
	 * @return the roaming provider's name
	 */
	public String getProviderName()
	{
		return "Ixtetor";
	}
	
	/**
	 * Initialize the roaming package.
	 * 
	 * @return the ROAMING_NO_ERROR value if successful, or other if not.
	 */
	public RoamingStatus initialize()
	{
		// Any nonzero result from moduleInit is reported as ROAMING_FAILURE.
		RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;
		int result = IxtetorWifiRoaming.sharedInstance().moduleInit(mContext);
		if (result == 0) {
			status = RoamingStatus.ROAMING_NO_ERROR;
		} else {
			status = RoamingStatus.ROAMING_FAILURE;
		}
		return status;
	}
	
	/**
	 * Check to see if we are login.
	 * 
	 * @return the ROAMING_NO_ERROR if we are not login, ROAMING_LOGIN_ABORT if we are login,
	 * 			ROAMING_ACCESS_NETWORK_ERROR if we have network error.
	 */
	public RoamingStatus isLogin()
	{
		RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;
		
		String SSID = getCurrentSSID();
		// With no connected SSID there is nothing to check, so this returns ROAMING_FAILURE rather
		// than "not logged in".
		if (TextUtils.isEmpty(SSID)) {
			status = RoamingStatus.ROAMING_FAILURE;
			return status;
		}
		
		boolean isLogin = false;
		try {
			ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", SSID);
			ACNConfigDb configDb = ACNConfigDb.getInstance();
			String checkingPage = null;
			String HTML = null;
			String userAgent = null;
			// Per-SSID phone book values take precedence. Each empty one falls back to its config
			// default on its own.
			if (record != null) {
				checkingPage = record.getCheckingPage();
				HTML = record.getCheckingPageContent();
				userAgent = record.getUserAgent();
			}
			if (TextUtils.isEmpty(checkingPage)) checkingPage = configDb.getValueForKey("DefaultCheckingPage");
			if (TextUtils.isEmpty(HTML)) HTML = configDb.getValueForKey("DefaultCheckingPageContent");
			if (TextUtils.isEmpty(userAgent)) userAgent = "Ixtetor";
			// The config value is in seconds, so "10" gives 10000 ms. A missing or non-numeric
			// value throws here and ends up treated as not logged in.
			int timeout = Integer.parseInt(configDb.getValueForKey("CheckInternetTimeout")) * 1000;
			isLogin = IxtetorWifiRoaming.sharedInstance().isInternetConnect(checkingPage, 
						userAgent, HTML, timeout);
		} catch (ACNCheckingInternetException e) {
			// A failed checking-page request is reported separately from "not logged in".
			status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
			return status;
		} catch (Exception e) {
			// assume no login in all other exceptions
		}
		
		// An existing session maps to ROAMING_LOGIN_ABORT. Not logged in, or any other exception
		// above, maps to ROAMING_NO_ERROR.
		if (isLogin) {
			status = RoamingStatus.ROAMING_LOGIN_ABORT;
		} else {
			status = RoamingStatus.ROAMING_NO_ERROR;
		}
		
		return status;
	}
	
	/**
	 * Login.
	 * 
	 * @param userId login ID
	 * @param passwd login password
	 * @param mac the device's mac
	 * @return ROAMING_NO_ERROR if success
	 */
	public RoamingStatus login(String userId, String passwd, String mac)
	{
		int login = IxtetorWifiRoaming.sharedInstance().login(userId, passwd, mac);
		RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;
		
		// Only 0 means success. The listed codes are grouped by status, and any unlisted code
		// becomes ROAMING_FAILURE.
		switch (login) {
		case 0:
			status = RoamingStatus.ROAMING_NO_ERROR;
			break;
		case 21:
		case 255:
		case 1009:
		case 8000:
			status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
			break;
		case 100:
		case 102:
		case 1021:
		case 1023:
			status = RoamingStatus.ROAMING_LOGIN_RADIUS_ERROR;
			break;
		case 1040:
			status = RoamingStatus.ROAMING_LOGIN_ABORT;
			break;
		default:
			status = RoamingStatus.ROAMING_FAILURE;
			break;
		}
		
		return status;
	}
	
	/**
	 * Logoff.
	 * 
	 * @return ROAMING_NO_ERROR if success
	 */
	public RoamingStatus logoff()
	{
		int logoff = IxtetorWifiRoaming.sharedInstance().logoff();
		RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;
		// Uses the same network-error codes as login, but has no RADIUS or abort mapping.
		switch (logoff) {
		case 0:
			status = RoamingStatus.ROAMING_NO_ERROR;
			break;
		case 21:
		case 255:
		case 1009:
		case 8000:
			status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
			break;
		default:
			status = RoamingStatus.ROAMING_FAILURE;
			break;
		}
		return status;
	}
	
	/**
	 * Release the roaming package.
	 * 
	 * @return ROAMING_NO_ERROR if success
	 */
	public RoamingStatus release()
	{
		RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;
		int result = IxtetorWifiRoaming.sharedInstance().moduleRelease();
		if (result == 0) {
			status = RoamingStatus.ROAMING_NO_ERROR;
		} else {
			status = RoamingStatus.ROAMING_FAILURE;
		}	
		return status;
	}
	
	/**
	 * Update the roaming package.
	 * 
	 * @return ROAMING_NO_ERROR if success
	 */
	public RoamingStatus update()
	{
		int upgrade = IxtetorWifiRoaming.sharedInstance().upgrade();
		RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;
		// Only 0 counts as success; every other result is ROAMING_FAILURE.
		switch (upgrade) {
		case 0:
			status = RoamingStatus.ROAMING_NO_ERROR;
			break;
		default:
			status = RoamingStatus.ROAMING_FAILURE;
			break;
		}
		return status;
	}

}
