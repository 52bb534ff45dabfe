/*
 * Holds a session's account, token and secret as plain mutable fields.
 */
package com.nordetra.session;

import com.nordetra.upload.CipherUtil;

public class SessionInfo {
	private String account;
	private String token;
	private String secret;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		// The stored value is CipherUtil.encrypt's result, not the argument, so getSecret returns
		// that result rather than what was passed in.
		this.secret = CipherUtil.encrypt(secret);
	}
	
	
}
