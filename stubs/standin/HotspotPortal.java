/*
 * Stand-in network: the ChinaNet hotspot's captive portal, for the one phone on it. Until the phone logs in it
 * answers the connectivity probes with a page that refreshes to the portal, whose WISPr Redirect (100) names the
 * login URL; the login (AuthenticationReply 120) checks the account's password, the logoff (LogoffReply 130) ends
 * the session, and PasswordReq sends a new password to a phone account by SMS (kept in an outbox). Time cards
 * lose the seconds spent online. State: the accounts, the phone's session, the SMS sent.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class HotspotPortal {
	static final String PORTAL = "http://portal.wifi.189.cn/";
	private static final String GATEWAY = "wlanacname=standin&wlanuserip=10.0.0.2";

	/** A hotspot account: a phone number or a card, with its password and, for a time card, its seconds left. */
	static final class Account {
		final String name;
		volatile String password;
		volatile long balance;
		volatile long passwordSentAt;

		Account(String name, String password, long balance) {
			this.name = name;
			this.password = password;
			this.balance = balance;
		}
	}

	private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private static final List<String[]> outbox = new ArrayList<>();
	private static final Random random = new Random();
	private static Account online;
	private static long loginTime;
	private static String logoffToken;

	static {
		addAccount("18912345678", "753159", -1);
		addAccount("18987654321", "246810", -1);
		addAccount("201612345678", "284613", 7200);
		addAccount("18911112222", "530817", -1);
	}

	private HotspotPortal() {
	}

	static void register() {
		StandInNetwork.route("http://www.apple.com/library/test/success.html", call -> probe("Success"));
		StandInNetwork.route("http://203.0.113.10/js/net.txt", call -> probe("vendor"));
		StandInNetwork.route("http://203.0.113.10/dw/test/js/net.txt", call -> probe("vendor"));
		StandInNetwork.route(PORTAL + "portal", call -> gatewayPage("<Redirect><AccessProcedure>1.0</AccessProcedure>"
				+ "<LocationName>ChinaNet</LocationName><LoginURL>" + PORTAL + "wispr/login?" + GATEWAY.replace("&", "&amp;")
				+ "</LoginURL><AbortLoginURL>" + PORTAL + "wispr/abort</AbortLoginURL><MessageType>100</MessageType>"
				+ "<ResponseCode>0</ResponseCode></Redirect>"));
		StandInNetwork.route(PORTAL + "wispr/login", HotspotPortal::login);
		StandInNetwork.route(PORTAL + "wispr/logoff", HotspotPortal::logoff);
		StandInNetwork.route("https://portal.wifi.189.cn/wclient/PasswordReq", HotspotPortal::passwordRequest);
		StandInNetwork.route("https://wlan.ct10000.com/wclient/PasswordReq", HotspotPortal::passwordRequest);
		StandInNetwork.route("http://wlan.ct10000.com/wclient/PasswordReq", HotspotPortal::passwordRequest);
	}

	/** Adds an account (balance -1: not a time card). */
	static void addAccount(String name, String password, long balance) {
		accounts.put(name, new Account(name, password, balance));
	}

	static void removeAccount(String name) {
		accounts.remove(name);
	}

	static Account account(String name) {
		return accounts.get(name);
	}

	/** Whether the phone is online under this account. */
	public static synchronized boolean isOnline(String name) {
		return online != null && online.name.equals(name);
	}

	/** A time card's seconds left, counting the session under way; -1 for an unknown card. */
	static synchronized long balance(String name) {
		Account account = accounts.get(name);
		if (account == null) {
			return -1;
		}
		return account == online ? Math.max(0, account.balance - (System.currentTimeMillis() - loginTime) / 1000)
				: account.balance;
	}

	/** The text of the last SMS sent to a number by the portal, or null. */
	public static String lastSms(String number) {
		synchronized (outbox) {
			for (int i = outbox.size() - 1; i >= 0; i--) {
				if (outbox.get(i)[0].equals(number)) {
					return outbox.get(i)[1];
				}
			}
		}
		return null;
	}

	private static synchronized StandInNetwork.Reply probe(String keyword) {
		if (online != null) {
			return StandInNetwork.Reply.html("<HTML><HEAD><TITLE>" + keyword + "</TITLE></HEAD><BODY>" + keyword + "</BODY></HTML>");
		}
		return StandInNetwork.Reply.html("<html><head><META HTTP-EQUIV=\"Refresh\" Content=\"0; URL=" + PORTAL + "portal?"
				+ GATEWAY + "\"></head><body>ChinaNet</body></html>");
	}

	private static StandInNetwork.Reply gatewayPage(String message) {
		return StandInNetwork.Reply.html("<html><head><title>ChinaNet</title></head><body><!--<?xml version=\"1.0\" "
				+ "encoding=\"UTF-8\"?><WISPAccessGatewayParam>" + message + "</WISPAccessGatewayParam>--></body></html>");
	}

	private static synchronized StandInNetwork.Reply login(StandInNetwork.Call call) {
		String user = call.param("UserName");
		String name = user == null ? "" : user.replaceFirst("@.*$", "");
		Account account = accounts.get(name);
		int code = 100;
		if (account != null && account.password.equals(call.param("Password")) && account.balance != 0) {
			endSession();
			online = account;
			loginTime = System.currentTimeMillis();
			logoffToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			code = 50;
		}
		return gatewayPage("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + code + "</ResponseCode>"
				+ (code == 50 ? "<LogoffURL>" + PORTAL + "wispr/logoff?token=" + logoffToken + "</LogoffURL>" : "")
				+ "</AuthenticationReply>");
	}

	private static synchronized StandInNetwork.Reply logoff(StandInNetwork.Call call) {
		boolean ours = online != null && logoffToken.equals(call.param("token"));
		if (ours) {
			endSession();
		}
		return gatewayPage("<LogoffReply><MessageType>130</MessageType><ResponseCode>" + (ours ? 150 : 255)
				+ "</ResponseCode></LogoffReply>");
	}

	/** Ends the phone's session (as when it leaves the hotspot); a time card keeps the seconds it has left. */
	public static synchronized void endSession() {
		if (online != null) {
			if (online.balance > 0) {
				online.balance = balance(online.name);
			}
			online = null;
			logoffToken = null;
		}
	}

	/** Code 0: a new password is on its way; 1: no such phone account; 2: asked again within a minute. */
	private static StandInNetwork.Reply passwordRequest(StandInNetwork.Call call) {
		String number = call.param("MobileNumber");
		Account account = number == null ? null : accounts.get(number);
		int code;
		if (account == null || !number.matches("1\\d{10}")) {
			code = 1;
		} else if (System.currentTimeMillis() - account.passwordSentAt < 60000) {
			code = 2;
		} else {
			account.password = String.format("%06d", random.nextInt(1000000));
			account.passwordSentAt = System.currentTimeMillis();
			synchronized (outbox) {
				outbox.add(new String[] { number, "您的WLAN登录密码为" + account.password + "，请勿泄露。" });
			}
			code = 0;
		}
		return StandInNetwork.Reply.html("<html><body><code>" + code + "</code></body></html>");
	}
}
