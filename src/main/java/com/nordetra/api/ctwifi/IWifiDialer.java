package com.nordetra.api.ctwifi;

/**
 * Codes overlap across groups. LOGIN_SUCCESS and LICENCE_VALID are both 0, so a code is read
 * according to the callback or broadcast that carried it.
 */
public interface IWifiDialer {
	int LOGIN_SUCCESS = 0;
	/** SDK 未初始化 */
	int SDK_NO_INIT = 10001;
	/** 无信号 */
	int LOGIN_NO_SIGNAL = -4;
	/** 账号或密码错误 */
	int ACCOUNT_Invalid = 10002;
	//连接超时
	int TIME_OUT = 10000;
	/** 用户放弃验证 */
	int LOGIN_CANCEL = 10005;
	/** 没有获取到IP */
	int LOGIN_NO_IP = 10010;
	/** 没有检测到互联网连接，请检查设备网络。 */
	int LOGIN_NO_CONNECT_CHINANET = 10015;
	/** 用户已经登陆 */
	int LOGIN_CONN_ONLINE = 10020;
	
	/** 获取不到认证URL或认证错误*/
	int LOGIN_NO_PORTAL_URL = 10100;
	/** 获取不到portal入口(Entry:Redirect)*/
	int LOGIN_NO_PORTAL_ENTRY = 10110;
	/** 认证返回数据中无认证服务器地址*/
	int LOGIN_AUTH_NO_RES = 31000;
	/** 认证服务器返回数据错误*/
	int LOGIN_AUTH_RES_FORMAT_ERROR = 31005;
	/** 认证服务器返回WISPACCESSGATEWAY错误*/
	int LOGIN_AUTH_RES_WISP_ERROR = 31010;
	
	/**
	 * Logout progress codes use their own range of 100 to 102.
	 */
	int LOGOUT_SUCCESS = 101;
	int LOGOUT_FAIED = 102;
	int LOGOUTING = 100;
	
	/**
	 * These are licence state codes, reported through the licence status callback.
	 */
	int LICENCE_VALID = 0;
	int LICENCE_INVALID = -1;
	int LICENCE_FAIL = 54;
	int LICENCE_EXPIRED = 55;
	
	int LOGIN_LICENSE_FAILD = 12000;

	String getMsgString(int errorid);
	/**
	 * 登陆
	 * 
	 * @param account
	 *            表示用户帐号
	 * @param password
	 *            表示用户密码
	 * 
	 * @return int 返回错误码
	 */
	int login(String account, String password);

	/**
	 * 注销
	 */
	void logout();

	/**
	 * 获取当前登陆的帐号
	 * 
	 * @return String 当前登陆的用户名
	 */
	String getLoginAccount();

	/**
	 * 获取剩余时间
	 * 
	 * @return 剩余时间
	 */
	int getTimeLeft();

	void cancel();
}
