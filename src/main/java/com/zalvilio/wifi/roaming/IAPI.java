package com.zalvilio.wifi.roaming;

/**
 * 漫游接口。
 * 不同运营商的SDK，只需实现此接口即可。
 *
 */
public interface IAPI {

	
	/**
	 * Implementations return "" when the SDK call throws.
	 */
	public String getPackageVersion();
	
	/**
	 * 获取运营商名字
	 */
	public String getProviderName();
	
	/**
	 * 初始化
	 */
	public RoamingStatus initialize();
	
	/**
	 * 登录
	 * @param ssid
	 * @param username
	 * @param password
	 * @return RoamingStatus
	 */
	public RoamingStatus login(String ssid, String username, String password);
	
	/**
	 * 注销
	 * @return RoamingStatus
	 */
	public RoamingStatus logoff();
	
	/**
	 * 释放
	 * @return RoamingStatus
	 */
	public RoamingStatus release();
	
	/**
	 * 更新
	 * @return RoamingStatus
	 */
	public RoamingStatus update();
	
}
