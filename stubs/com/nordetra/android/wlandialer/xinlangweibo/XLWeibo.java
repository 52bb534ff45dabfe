/* Stand-in: the Sina Weibo client (no Weibo service here). No user has signed in to it: it holds no access token,
 * cannot make one, and refuses every request, so nothing is posted. */
package com.nordetra.android.wlandialer.xinlangweibo;

import android.content.Context;

public class XLWeibo {
	public static final String APP_KEY = "standin-weibo-app";
	public static final String SERVER = "http://weibo.example/api/";
	private static final XLWeibo instance = new XLWeibo();
	private String verifier;

	public static XLWeibo getInstance() {
		return instance;
	}

	public void addOauthverifier(String verifier) {
		this.verifier = verifier;
	}

	/** No request token was authorised, so the verifier buys no access token. */
	public void generateAccessToken(Context context, String requestToken) throws Exception {
		throw new IllegalStateException("not signed in: no access token for verifier " + verifier);
	}

	public String getAccessToken() {
		return null;
	}

	public String request(Context context, String url, WeiboParameters parameters, String method, String accessToken)
			throws Exception {
		throw new IllegalStateException("not signed in");
	}
}
