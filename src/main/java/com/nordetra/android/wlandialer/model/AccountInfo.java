package com.nordetra.android.wlandialer.model;

/**
 * A hotspot account that the app's server handed out for a phone number: the free-trial screen reads its user name
 * as {@code account}, the gift screen as {@code name}.
 */
public class AccountInfo {
	public final String account;
	public final String name;
	public final String password;

	public AccountInfo(String account, String password) {
		this.account = account;
		this.name = account;
		this.password = password;
	}
}
