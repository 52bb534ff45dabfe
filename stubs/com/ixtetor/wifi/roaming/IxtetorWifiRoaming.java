/*
 * Stand-in for the Ixtetor roaming SDK's engine: a small WISPr client. login() opens the checking page, follows the
 * hotspot's redirects to its WISPr Redirect (100), posts the roaming user's name and password to the LoginURL and
 * reads the AuthenticationReply (120): 0 when in (ResponseCode 50), else the reply's ResponseCode, 1009 when no
 * WISPr gateway answers, 8000 on a network failure. logoff() calls the LogoffURL (LogoffReply 130/150). This build
 * ships no phonebook and no update service: getHotspotInfo knows no hotspot, upgrade() fails.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;

import com.ixtetor.wifi.database.ACNConfigDb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IxtetorWifiRoaming {
	private static final String USER_AGENT = "Ixtetor";
	private static final IxtetorWifiRoaming instance = new IxtetorWifiRoaming();
	private String logoffUrl;

	public static IxtetorWifiRoaming sharedInstance() {
		return instance;
	}

	public int moduleInit(Context context) {
		return 0;
	}

	public int moduleRelease() {
		return 0;
	}

	public IxtetorHotspotInfo getHotspotInfo(String ssid) {
		return null;
	}

	public int upgrade() {
		return 1;
	}

	public boolean isInternetConnect(String page, String userAgent, String html, int timeout)
			throws ACNCheckingInternetException {
		try {
			return fetch(page, userAgent, null, timeout).contains(html);
		} catch (IOException e) {
			throw new ACNCheckingInternetException(e);
		}
	}

	public synchronized int login(String ssid, String user, String password) {
		try {
			ACNConfigDb config = ACNConfigDb.getInstance();
			int timeout = Integer.parseInt(config.getValueForKey("CheckInternetTimeout")) * 1000;
			String page = fetch(config.getValueForKey("DefaultCheckingPage"), USER_AGENT, null, timeout);
			for (int hops = 0; !page.contains("WISPAccessGatewayParam") && hops < 10; hops++) {
				Matcher refresh = Pattern.compile("(?i)<META[^>]+REFRESH[^>]+URL=([^\"'>]+)").matcher(page);
				if (!refresh.find()) {
					return page.contains(config.getValueForKey("DefaultCheckingPageContent")) ? 0 : 1009;
				}
				page = fetch(refresh.group(1).trim(), USER_AGENT, null, timeout);
			}
			String loginUrl = field(page, "LoginURL");
			if (!"100".equals(field(page, "MessageType")) || loginUrl == null) {
				return 1009;
			}
			String form = "button=Login&FNAME=0&UserName=" + URLEncoder.encode(user, "UTF-8") + "&Password="
					+ URLEncoder.encode(password, "UTF-8") + "&OriginatingServer="
					+ URLEncoder.encode(config.getValueForKey("DefaultCheckingPage"), "UTF-8");
			String reply = fetch(loginUrl, USER_AGENT, form, timeout);
			String code = field(reply, "ResponseCode");
			if (!"120".equals(field(reply, "MessageType")) || code == null) {
				return 1009;
			}
			if ("50".equals(code)) {
				logoffUrl = field(reply, "LogoffURL");
				return 0;
			}
			return Integer.parseInt(code);
		} catch (IOException | NumberFormatException e) {
			return 8000;
		}
	}

	public synchronized int logoff() {
		if (logoffUrl == null) {
			return 1;
		}
		try {
			String reply = fetch(logoffUrl, USER_AGENT, null, 10000);
			if ("130".equals(field(reply, "MessageType")) && "150".equals(field(reply, "ResponseCode"))) {
				logoffUrl = null;
				return 0;
			}
			return 255;
		} catch (IOException e) {
			return 8000;
		}
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).replace("&amp;", "&") : null;
	}

	/** GET, or POST of a form when form is not null; redirects are followed. */
	private static String fetch(String url, String userAgent, String form, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestProperty("User-Agent", userAgent);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
