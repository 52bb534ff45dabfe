/* Stand-in: the OAuth client of the Weibo share (no Weibo service here). No user has signed in to it, so it grants
 * no access token and posts nothing. */
package com.nordetra.android.wlandialer.oauth;

import java.util.HashMap;
import java.util.Map;

public class OAuthClient {

	/** No request token was ever authorised here, so the answer holds no oauth_token / oauth_token_secret. */
	public Map requestAccessToken(String requestToken, String requestTokenSecret, String verifier) {
		return new HashMap();
	}

	public void postMessage(String token, String tokenSecret, String format, String status, String ip, String lat,
			String lon) throws Exception {
		throw new IllegalStateException("not signed in");
	}
}
