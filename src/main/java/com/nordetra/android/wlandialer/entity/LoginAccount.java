/*
 * Holds login input as public fields: account name, password, and the roaming and beans flags, all
 * fixed by the constructor.
 */
package com.nordetra.android.wlandialer.entity;

public class LoginAccount {
	public String accountName;
	public String password;
	public boolean isRoaming;
	public boolean isBeans;
	
	public LoginAccount(String accountName, String password,boolean isRoaming,boolean isBeans) {
		super();
		this.accountName = accountName;
		this.password = password;
		this.isRoaming = isRoaming;
		this.isBeans = isBeans;
	}
}
