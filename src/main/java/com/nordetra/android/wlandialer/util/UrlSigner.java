package com.nordetra.android.wlandialer.util;

import com.nordetra.wifi.crypto.CryptoUtil;

/**
 * Signs the query of a request to the app's server: the query with its digest appended as "sign".
 */
public class UrlSigner {

	public static String sign(String query) {
		return query + "&sign=" + CryptoUtil.hashText(query);
	}
}
