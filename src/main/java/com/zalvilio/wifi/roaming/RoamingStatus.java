package com.zalvilio.wifi.roaming;

/**
 * 漫游状态码
 *
 */
public enum RoamingStatus {

	/**
	 * 正常结果
	 */
	ROAMING_NO_ERROR,
	
	/**
	 * 停用状态或致命错误
	 */
	ROAMING_FAILURE,
	
	/**
	 * 登入被中断
	 */
	ROAMING_LOGIN_ABORT,
	
	/**
	 * 接入网络认证失败(即服务器错误))
	 */
	ROAMING_ACCESS_NETWORK_ERROR,
	
	/**
	 * 登入的用户名与密码认证失败
	 */
	ROAMING_LOGIN_RADIUS_ERROR,
    
}
