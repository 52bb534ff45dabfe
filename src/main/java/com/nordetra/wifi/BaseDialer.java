/*
 * Base for Wi-Fi portal dialers. It holds the portal URLs and reply text that subclasses set, an
 * HTTP helper for portal traffic, and a separate helper used only for the reachability check.
 * extractAccessGatewayXml cuts the gateway XML out of a portal response, and checkWifiStatus tests
 * whether a fixed test URL is reachable.
 */
package com.nordetra.wifi;

import android.content.Context;

import com.nordetra.wifi.util.HttpUtil;
import com.nordetra.wifi.util.LogUtil;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDialer {

	protected HttpUtil httpClient = new HttpUtil("CDMA+WLAN", 5000, 5000, false);

	protected String loginUrl = null;

	protected String logoutUrl = null;

	protected String statusUrl = null;

	protected String replyXml = null;

	private HttpUtil checkClient = new HttpUtil(null, 5000, 5000, false);

	protected Context context;

	public BaseDialer(Context context) {

		this.context = context;
	}

	protected String extractAccessGatewayXml(String header) {

		String accessGatewayXml = null;

		if (header != null) {

			// The lazy match takes the span from an XML declaration to the first closing tag,
			// ignoring case. Null input or no match returns null.
			String regex = "<\\?xml\\s+[\\s\\S]+?</WISPAccessGatewayParam>";
			Pattern ptn = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher matcher = ptn.matcher(header);

			if (matcher.find()) {

				int start = matcher.start();
				int end = matcher.end();

				if (start >= 0 && end >= 0) {

					accessGatewayXml = header.substring(start, end);
				}
			}
		}

		return accessGatewayXml;
	}

	public synchronized int checkWifiStatus() {

		int isLogined = 66;
		HttpUtil.HttpResponseData rc;
		try {

			rc = checkClient.doHttpGet("http://203.0.113.10/dw/test/js/net.txt", false);
		}
		catch (Exception e) {

			if (e instanceof SocketTimeoutException) {

				LogUtil.d("WLANSDK", "check Wifi Status, timeout, failed");
			}
			return isLogined;
		}

		int status = rc.getCode();

		// Returns 1 only for HTTP 200. Any other code, or any exception, leaves the initial 66.
		if (status == 200) {
			LogUtil.d("WLANSDK", "check Wifi Status is OK");
			isLogined = 1;
		}else{
			LogUtil.d("WLANSDK", "check Wifi Status is failed");
		}

		return isLogined;
	}

}
