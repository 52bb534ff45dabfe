/*
 * Adapts the com.zennora.newbridgenet Roamings SDK to IAPI, in the same shape as the Ixtetor
 * adapter. Each method forwards to the RoamingsImpl created in the constructor, logs the result,
 * and turns the SDK status into RoamingStatus by ordinal. Every method except getProviderName
 * catches exceptions and returns ROAMING_FAILURE, or "" for the version.
 */
package com.zalvilio.wifi.roaming;

import android.content.Context;

import com.zalvilio.utils.log.Loger;
import com.zennora.newbridgenet.ct.Roamings;
import com.zennora.newbridgenet.ct.impl.RoamingsImpl;

/**
 * iPass SDK。
 *
 */
public class API_iPass implements IAPI {

	private String _LogPath = "WifiRoamingSDK/";
	protected Context _Context;
	protected Roamings _iPass;
	
	public API_iPass(Context context) {
		this._Context = context;
		// Built with the caller's context outside any try, so an exception here reaches whoever
		// constructs the wrapper.
		this._iPass = new RoamingsImpl(context);
	}
	
	/**
	 * iPass漫游SDK版本号
	 */
	@Override
	public String getPackageVersion() {
		
		String version = "";
	
		try {
			version = _iPass.getPackageVersion();
		} catch (Exception e) {
			Loger.write(_LogPath, "API_iPass getPackageVersion error: " + e.getMessage());
		}
		
		return version;
	}
	
	/**
	 * 运营商名字
	 */
	@Override
	public String getProviderName() {		
		// Not wrapped in a try, so an SDK exception, or a null _iPass after release, propagates to
		// the caller.
		return _iPass.getProviderName();
	}
	
	/**
	 * 初始化
	 */
	@Override
	public RoamingStatus initialize(){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			com.zennora.newbridgenet.ct.RoamingStatus status = _iPass.initialize();
			// Maps by position: for example, SDK ordinal 3 becomes ROAMING_ACCESS_NETWORK_ERROR.
			// An ordinal above 4 throws, and the catch reports it as ROAMING_FAILURE.
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_iPass initialize result : " + result);
			
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_iPass initialize error : " + e.getMessage());	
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
			com.zennora.newbridgenet.ct.RoamingStatus status = _iPass.login(ssid, username, password);			
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_iPass login : " + result);
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_iPass login error: " + e.getMessage());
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
			// The session fields are reset only when the SDK logoff returns normally.
			com.zennora.newbridgenet.ct.RoamingStatus status = _iPass.logoff();
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_iPass logoff : " + result);
			
			_SSID = null;
			_Username = null;
			_Password = null;
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_iPass logoff error: " + e.getMessage());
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
			// A successful release leaves _iPass null. After that, the caught methods here return
			// ROAMING_FAILURE or "", and getProviderName throws.
			com.zennora.newbridgenet.ct.RoamingStatus status = _iPass.release();
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_iPass release : " + result);
			
			_iPass = null;
			_Context = null;
			_SSID = null;
			_Username = null;
			_Password = null;
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API_iPass release error: " + e.getMessage());
		}
		
		return result;
	}
	
	@Override
	public RoamingStatus update(){		
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
		    // Forwarded as is, with no check that initialize or login ran first.
		    com.zennora.newbridgenet.ct.RoamingStatus status = _iPass.update();
			result = RoamingStatus.values()[status.ordinal()];
			Loger.write(_LogPath, "API_iPass update : " + result);
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;			
			Loger.write(_LogPath, "API_iPass update error: " + e.getMessage());
		}		
		
		return result;
	}
		
	/**
	 * Session fields reset to null by logoff and release.
	 */
	protected String _SSID;
	protected String _Username;
	protected String _Password;
}
