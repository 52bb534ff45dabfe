/*
 * Stand-in network: the app server's side of the hotspot login. tweservice ops tw.Card.ForSCD (hands the signed-in
 * user a hotspot card for a free login, paid with the free time and "beans" of the user's wallet), tw.SCD.Notice
 * (the card's session starts / stops: the time spent is charged) and tw.Heart.SCDinfo (what is left);
 * WlanSignServer.fcgi get.Balance (a time card's seconds left, signed request); the login reports of the SDK
 * (SdkCheckServlet sdklogin.code, client?method=info), kept in memory. Wallets are per session token.
 */
package standin;

import com.nordetra.wifi.crypto.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class HotspotServer {
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/** A credit (beans above 0) or spend of a wallet's beans: when, how many, what for. */
	static final class Movement {
		final long time;
		final long beans;
		final String what;

		Movement(long time, long beans, String what) {
			this.time = time;
			this.beans = beans;
			this.what = what;
		}
	}

	/**
	 * A user's free seconds and beans (one bean buys a minute, 100 come with the registration); the card in use and
	 * when its session started; every credit and spend of the beans, oldest first.
	 */
	public static final class Wallet {
		public volatile long freeSeconds = 1800;
		public volatile long beans = 100;
		public volatile String card;
		/** When the card's session started (0: not started, or stopped). */
		public volatile long startedAt;
		final List<Movement> movements = new ArrayList<>(
				Collections.singletonList(new Movement(System.currentTimeMillis(), 100, "Registration bonus")));

		/** Credits beans (a negative count spends them) and records what for. */
		synchronized void move(long count, String what) {
			beans += count;
			movements.add(new Movement(System.currentTimeMillis(), count, what));
		}

		/** Charges the time since the session started, free seconds first. */
		synchronized void charge(long now) {
			if (card != null && startedAt > 0) {
				long seconds = (now - startedAt) / 1000;
				long free = Math.min(freeSeconds, seconds);
				freeSeconds -= free;
				long spent = Math.min(beans, (seconds - free + 59) / 60);
				if (spent > 0) {
					move(-spent, "Free Wi-Fi login");
				}
				startedAt = now;
			}
		}

		long allowedSeconds() {
			return freeSeconds + beans * 60;
		}
	}

	private static final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
	private static final AtomicLong cardNumbers = new AtomicLong(700000000000L);
	private static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

	private HotspotServer() {
	}

	static void register() {
		StandInNetwork.route("http://203.0.113.10/wlanapi/tweservice", HotspotServer::tweservice);
		StandInNetwork.route("http://203.0.113.10//wlanapi/WlanSignServer.fcgi", HotspotServer::balance);
		StandInNetwork.route("http://203.0.113.10/wlanapi/WlanSignServer.fcgi", HotspotServer::balance);
		StandInNetwork.route("http://203.0.113.10/wlanapi/SdkCheckServlet", HotspotServer::report);
		StandInNetwork.route("http://203.0.113.10/wlanapi/client", HotspotServer::report);
	}

	/** The wallet of the user signed in with this token (created on first use). */
	public static Wallet wallet(String token) {
		return wallets.computeIfAbsent(token, t -> new Wallet());
	}

	/** The reports received so far: "sdklogin.code" records and "client info" forms. */
	public static List<JSONObject> reports() {
		synchronized (reports) {
			return new ArrayList<>(reports);
		}
	}

	private static StandInNetwork.Reply tweservice(StandInNetwork.Call call) throws Exception {
		JSONObject ex = Rsa.request(call);
		String op = ex == null ? "" : ex.optString("op");
		if (!op.equals("tw.Card.ForSCD") && !op.equals("tw.SCD.Notice") && !op.equals("tw.Heart.SCDinfo")) {
			return null;
		}
		JSONObject answer = new JSONObject();
		String token = ex.optString("token");
		if (token.isEmpty()) {
			answer.put("code", 3009).put("msg", "not signed in");
		} else {
			Wallet wallet = wallet(token);
			synchronized (wallet) {
				long now = System.currentTimeMillis();
				if (op.equals("tw.Card.ForSCD")) {
					forScd(wallet, answer);
				} else if (op.equals("tw.SCD.Notice")) {
					notice(wallet, ex, now, answer);
				} else {
					wallet.charge(now);
					answer.put("code", 0).put("cardno", wallet.card == null ? "" : wallet.card);
				}
				answer.put("scdcount", wallet.beans).put("fr_timelen", wallet.freeSeconds)
						.put("allowtimelen", wallet.allowedSeconds()).put("scd_count_min", 2);
			}
		}
		return Rsa.reply(call, answer);
	}

	/** 0 with a new card; 3020: no time left to pay with; 3021: the user's card is online (another phone). */
	private static void forScd(Wallet wallet, JSONObject answer) throws Exception {
		if (wallet.card != null && HotspotPortal.isOnline(wallet.card)) {
			answer.put("code", 3021).put("msg", "the card is in use");
		} else if (wallet.freeSeconds <= 0 && wallet.beans < 2) {
			answer.put("code", 3020).put("msg", "not enough beans");
		} else {
			if (wallet.card != null) {
				HotspotPortal.removeAccount(wallet.card);
			}
			wallet.card = String.valueOf(cardNumbers.incrementAndGet());
			wallet.startedAt = 0;
			String password = String.format("%06d", (int) (Math.random() * 1000000));
			HotspotPortal.addAccount(wallet.card, password, -1);
			answer.put("code", 0).put("cardno", wallet.card).put("cardpwd", password).put("heartstatus", 5);
		}
	}

	/** flag 1: the card's session starts; flag 3: it stops, and the time is charged. */
	private static void notice(Wallet wallet, JSONObject ex, long now, JSONObject answer) throws Exception {
		String card = ex.optString("cardno");
		if (!card.equals(wallet.card)) {
			answer.put("code", 3022).put("msg", "not the user's card");
		} else if ("1".equals(ex.optString("flag"))) {
			wallet.startedAt = now;
			answer.put("code", 0);
		} else {
			wallet.charge(now);
			wallet.startedAt = 0;
			answer.put("code", 0);
		}
	}

	/** get.Balance: result 0 with the card's seconds left; 1: no such card; 2: bad signature. */
	private static StandInNetwork.Reply balance(StandInNetwork.Call call) throws Exception {
		JSONObject request = new JSONObject(call.text());
		if (!"get.Balance".equals(request.optString("op"))) {
			return null;
		}
		String card = request.optString("cardnumber");
		String sign = CryptoUtil.hashText("partner=" + request.optString("partner") + "&cardnumber=" + card + "&key=" + SIGN_KEY);
		JSONObject answer = new JSONObject();
		long balance = HotspotPortal.balance(card);
		if (!sign.equalsIgnoreCase(request.optString("sign"))) {
			answer.put("result", 2).put("description", "bad sign");
		} else if (balance < 0) {
			answer.put("result", 1).put("description", "no such card");
		} else {
			answer.put("result", 0).put("cardNumber", card).put("balance", balance);
		}
		return StandInNetwork.Reply.json(answer.toString());
	}

	/** The SDK's login records (Base64 JSON, result 200) and its client-info forms (result 0). */
	private static StandInNetwork.Reply report(StandInNetwork.Call call) throws Exception {
		String method = call.param("method");
		if ("sdklogin.code".equals(method)) {
			JSONObject record = new JSONObject(new String(Base64.getDecoder().decode(call.text().trim()), StandardCharsets.UTF_8));
			reports.add(record.put("method", method).put("key", call.headers.getOrDefault("key", "")));
			return StandInNetwork.Reply.json("{\"result\":200}");
		}
		if ("info".equals(method)) {
			JSONObject form = new JSONObject().put("method", method);
			for (Map.Entry<String, String> field : Forms.parse(call.text()).entrySet()) {
				form.put(field.getKey(), field.getValue());
			}
			reports.add(form);
			return StandInNetwork.Reply.json("{\"result\":0}");
		}
		return null;
	}
}
