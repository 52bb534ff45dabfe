/*
 * Fronts the Wi-Fi roaming providers. The caller creates API, calls initialize, passes scanned
 * hotspots to selectHotspot, and then calls login for an SSID, followed later by logoff, update or
 * release. selectHotspot stores the tagged list in _Operators, and login reads the SSID's
 * comma-separated operator names from that list and tries them in turn. Only "ixtetor" reaches a
 * provider. The Ixtetor wrapper is static and shared by all instances, while the selector, stored
 * list, active provider and login flag belong to each instance.
 */
package com.zalvilio.wifi.roaming;

import android.content.Context;

import com.zalvilio.utils.log.Loger;

import java.util.List;

/**
 * 漫游接口。
 * 1、管理，调用不同运营商Aicent/iPass的登录API；
 *
 */
public class API {

	private String _LogPath = "WifiRoamingSDK/";
	private Context _Context;
	/**
	 * Provider used by the last login attempt. logoff and update act on it, and while it is null
	 * they throw inside their try blocks and return ROAMING_FAILURE.
	 */
	private IAPI _API = null;										// Ixtetor/iPass

	private SelSSID _Selector = null;								// 本地点选择器
	/**
	 * Holds the result of the last selectHotspot call. Before that call it is null, so login's
	 * lookup throws and login returns ROAMING_FAILURE.
	 */
	private List<HotspotInfo> _Operators = null;					// 本地存储的热点ssid对应漫游运营商列表
	/**
	 * Set only when a login returns ROAMING_NO_ERROR, and cleared by a successful logoff or by
	 * release.
	 */
	private boolean _HasLogin = false;
	
	private static IAPI _API_Ixtetor = null;							// Ixtetor:使用静态变量，保持此类只能实例化一次
	private static IAPI _API_iPass = null;							// iPass
	private static int _statusIPass = 0;							// 0：iPass没有被初始化过

	/**
	 * The Ixtetor wrapper lives in a static field, so only the first API instance creates it, with
	 * that instance's context. Later instances share it until release clears it.
	 */
	public API(Context context) {
		this._Context = context;

		if (_API_Ixtetor == null) {
			_API_Ixtetor = new API_Ixtetor(context);
		}

		Loger.write(_LogPath, "API create OK... ");
	}
	
	/**
	 * 初始化Aicent,iPass。必须优先被调用
	 * @return
	 */
	public RoamingStatus initialize(){
		RoamingStatus result = RoamingStatus.ROAMING_NO_ERROR;
		
		try {
			// 加载Aicent库
			if (_statusIPass == 0){
				result = _API_Ixtetor.initialize();
				Loger.write(_LogPath, "Ixtetor initialize result : " + result);
				Loger.write(_LogPath, "iPass initialize result : " + result);
			}
			
			// login and selectHotspot both use this selector, so initialize must run first.
			// selectHotspot has no catch, so without the selector it throws to its caller.
			_Selector = new SelSSID();
		} catch (Exception e) {			
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API initialize error: " + e.getMessage());
		}
		
		return result;
	}
	
	public boolean isLogin(){
		return _HasLogin;
	}
	
	/**
	 * 登录
	 * @param ssid
	 * @param username
	 * @param password
	 * @return
	 */
	public RoamingStatus login(String ssid, String username, String password){
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			
			// 选择使用的运营商对应的API，多个运营商时，逐次调用
			String[] operators = _Selector.getOperators(_Operators, ssid);
			if (operators != null) {
				Loger.write(_LogPath, "login SSID : " + ssid);
				for (String op : operators) {
					
					Loger.write(_LogPath, "login operators : " + op);
					if (op.equalsIgnoreCase("ixtetor")) {

						Loger.write(_LogPath, "is Ixtetor login start...");
						// An open session is logged off before the next login begins.
						if (_API != null && _HasLogin) {
							_API.logoff();
							_HasLogin = false;
						}
						_API = _API_Ixtetor;
						result = _API.login(ssid, username, password);
						Loger.write(_LogPath, "Ixtetor login result : "+ result);
					} 
					else if (!op.equalsIgnoreCase("iPassConnect")) {
						Loger.write(_LogPath, "login result : no support.");
					}

					// result carries over between iterations, so a name skipped after a failed
					// Ixtetor attempt leaves that failure as the return value. The first success
					// ends the loop.
					if (result == RoamingStatus.ROAMING_NO_ERROR){
						_HasLogin = true;
						break;
					}
				}
			}

		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API login error: " + e.getMessage());
		}
		
		return result; 
	}
	
	/**
	 * 注销
	 * @return
	 */
	public RoamingStatus logoff(){
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			result = _API.logoff();
			Loger.write(_LogPath, "API logoff : " + result);
			if (result == RoamingStatus.ROAMING_NO_ERROR){
				_HasLogin = false;
			}
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API logoff error: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 释放
	 * @return
	 */
	public RoamingStatus release(){
		RoamingStatus result = RoamingStatus.ROAMING_NO_ERROR;
		
		try {
			// 释放Aicent库
			result = _API_Ixtetor.release();
			Loger.write(_LogPath, "Ixtetor release : " + result);
			
			// Nulling the shared static lets the next API constructor build a fresh wrapper. A
			// later initialize on this instance then throws inside its try and reports
			// ROAMING_FAILURE.
			_API_Ixtetor = null;
			_HasLogin = false;
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API release error: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 选择ssid
	 * 传入热点列表，传出符合条件的热点列表
	 * @param hotspot
	 * @return
	 */
	public List<HotspotInfo> selectHotspot(List<HotspotInfo> hotspot){
		_Operators = _Selector.selectList(_Context, hotspot);
		
		return _Operators;
	}
	
	/**
	 * 更新
	 * @return
	 */
	public RoamingStatus update(){
		
		RoamingStatus result = RoamingStatus.ROAMING_FAILURE;
		
		try {
			result = _API.update();
		} catch (Exception e) {
			result = RoamingStatus.ROAMING_FAILURE;
			Loger.write(_LogPath, "API update error: " + e.getMessage());
		}
		
		return result;
	}
	
}
