/*
 * Adapts the Ixtetor Roamings SDK to IAPI. Each method forwards to the SDK object built in the
 * constructor, logs the outcome, and converts the SDK's status enum to the local RoamingStatus by
 * position. The wrapper keeps that one SDK object until release drops it, after which every call
 * fails.
 */
package com.zalvilio.wifi.roaming;

import android.content.Context;

import com.ixtetor.wifi.ct.Roamings;
import com.zalvilio.utils.log.Loger;

/**
 * Ixtetor SDK。
 *
 */
public class API_Ixtetor implements IAPI {

	/**
	 * This wraps the Ixtetor Roamings SDK. Every call except getProviderName catches exceptions and
	 * returns ROAMING_FAILURE (or "" for the version) instead of throwing.
	 */
	private String _LogPath = "WifiRoamingSDK/";
	protected Context _Context;
	protected Roamings _Aicents;
	
	public API_Ixtetor(Context context) {
		this._Context = context;
		// The SDK object is built immediately and outside any try, so an exception from its
		// constructor reaches whoever creates this wrapper.
		_Aicents = new Roamings(context);
	}
	
	/**
	 * Aicent漫游SDK版本号
	 */
	@Override
	public String getPackageVersion() {
		
		String version = "";
	
		try {
			version = _Aicents.getPackageVersion();
		} catch (Exception e) {
			Loger.write(_LogPath, "API_Ixtetor getPackageVersion error: " + e.getMessage());
		}
		
		return version;
	}
	
	/**
	 * 运营商名字
	 */
	@Override
	public String getProviderName() {		
		return _Aicents.getProviderName();
	}
	
	/**
	 * 初始化
	 */
	@Override
	public RoamingStatus initialize(){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			
			com.ixtetor.wifi.ct.RoamingStatus status = _Aicents.initialize();
			// Maps by ordinal: the SDK constant at position n becomes RoamingStatus.values()[n].
			// An ordinal of 5 or more throws ArrayIndexOutOfBoundsException, which the catch
			// reports as ROAMING_FAILURE.
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_Ixtetor initialize result : " + result);
			
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_Ixtetor initialize error : " + e.getMessage());	
		}
		
		return result;
	}
	
	/**
	 * @param ssid :wifi网络名字
	 * @param username
	 * @param password
	 * @return RoamingStatus
	 */
	@Override
	public RoamingStatus login(String ssid, String username, String password){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;		
		
		try {
			com.ixtetor.wifi.ct.RoamingStatus status = _Aicents.login(ssid, username, password);
			// Uses the same positional mapping. A null status from the SDK would throw on
			// ordinal() and likewise end as ROAMING_FAILURE.
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_Ixtetor login : " + result);
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_Ixtetor login error: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * @return RoamingStatus
	 */
	@Override
	public RoamingStatus logoff(){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			// The session fields below are cleared only when the SDK call returns normally. If it
			// throws, they keep their values.
			com.ixtetor.wifi.ct.RoamingStatus status = _Aicents.logoff();
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_Ixtetor logoff : " + result);
			
			_SSID = null;
			_Username = null;
			_Password = null;
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_Ixtetor logoff error: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * @return RoamingStatus
	 */
	@Override
	public RoamingStatus release(){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			// On success, _Aicents becomes null. Later calls then throw inside their try blocks
			// and return ROAMING_FAILURE, and getProviderName throws NullPointerException.
			com.ixtetor.wifi.ct.RoamingStatus status = _Aicents.release();
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_Ixtetor release : " + result);
			
			// These references are dropped only after the SDK release returns. If it throws, the
			// SDK object and context stay held.
			_Aicents = null;
			_Context = null;
			_SSID = null;
			_Username = null;
			_Password = null;
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_Ixtetor release error: " + e.getMessage());
		}
		
		return result;
	}
		
	@Override
	public RoamingStatus update(){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
		    // Forwarded without checking that initialize or login ran first. The outcome is
		    // whatever the SDK reports.
		    com.ixtetor.wifi.ct.RoamingStatus status = _Aicents.update();
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_Ixtetor update : " + result);
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_Ixtetor update error: " + e.getMessage());
		}		
		
		return result;
	}
	
	
	
	/**
	 * Protected session fields, reset to null by logoff and release.
	 */
	protected String _SSID;
	protected String _Username;
	protected String _Password;

}
