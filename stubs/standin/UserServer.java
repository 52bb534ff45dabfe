/*
 * Stand-in network: the user side of the app's server. tweservice ops tw.Get.SMS (a 4-digit code by SMS), tw.User.Reg,
 * tw.User.Login, reset.pwd, tw.user.info and tw.Perfect.Info (the profile of the user signed in with the token) and
 * reset.sccardpwd (a hotspot card gets a new password, sent by SMS to the user's phone); twexpservice tw.user.comment
 * (feedback, kept), tw.bean.history and tw.ticket.history (the token's user's beans and tickets with their movements);
 * eservice card.life (a time card's expiry date) and card.trial (a time card that a phone number gets once),
 * Capi-encrypted both ways. Users are kept here by
 * phone and by session token; a user's points are the beans of the token's wallet in HotspotServer.
 */
package standin;

import com.nordetra.wlandialer.Capi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserServer {
	private static final String APP = "http://203.0.113.10/wlanapi/";
	private static final long YEAR = 365L * 24 * 3600 * 1000;

	/** A registered user: phone, password, session token, profile and exchange tickets. */
	public static final class User {
		public final String phone;
		public final String token;
		volatile String password;
		volatile String gender = "";
		volatile String ageGroup = "";
		volatile String profession = "";
		public volatile int tickets;

		User(String phone, String password, String token) {
			this.phone = phone;
			this.password = password;
			this.token = token;
		}

		/** The user's free time and beans. */
		public HotspotServer.Wallet wallet() {
			return HotspotServer.wallet(token);
		}
	}

	private static final Map<String, User> byPhone = new ConcurrentHashMap<>();
	private static final Map<String, User> byToken = new ConcurrentHashMap<>();
	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final Map<String, Long> cardExpiry = new ConcurrentHashMap<>();
	private static final List<String[]> outbox = new ArrayList<>();
	private static final List<JSONObject> feedback = new ArrayList<>();
	private static final SecureRandom random = new SecureRandom();
	/** The seconds on the time card that a phone number gets once, for a free trial or as a gift. */
	public static final long TRIAL_SECONDS = 1800;
	private static final Set<String> trialPhones = ConcurrentHashMap.newKeySet();
	private static final AtomicLong trialCards = new AtomicLong(600000000000L);

	private UserServer() {
	}

	static void register() {
		StandInNetwork.route(APP + "tweservice", UserServer::tweservice);
		StandInNetwork.route(APP + "twexpservice", UserServer::comment);
		StandInNetwork.route(APP + "eservice", UserServer::cardLife);
	}

	/** The user signed in with this token, or null. */
	public static User user(String token) {
		return token == null ? null : byToken.get(token);
	}

	/** The text of the last SMS sent to a phone by the app's server, or null. */
	public static String lastSms(String phone) {
		synchronized (outbox) {
			for (int i = outbox.size() - 1; i >= 0; i--) {
				if (outbox.get(i)[0].equals(phone)) {
					return outbox.get(i)[1];
				}
			}
		}
		return null;
	}

	/** The feedback received so far. */
	public static List<JSONObject> feedback() {
		synchronized (feedback) {
			return new ArrayList<>(feedback);
		}
	}

	/** Sets when a time card expires (cards are otherwise good for a year from when the server first sees them). */
	public static void setCardExpiry(String card, long millis) {
		cardExpiry.put(card, millis);
	}

	/** Sets a hotspot card's password (it otherwise changes only when a user asks for a new one). */
	public static void setCardPassword(String card, String password) {
		HotspotPortal.account(card).password = password;
	}

	private static StandInNetwork.Reply tweservice(StandInNetwork.Call call) throws Exception {
		JSONObject ex = Rsa.request(call);
		if (ex == null) {
			return null;
		}
		JSONObject answer;
		switch (ex.optString("op")) {
		case "tw.Get.SMS":
			answer = sendCode(ex.optString("phone"));
			break;
		case "tw.User.Reg":
			answer = registerUser(ex);
			break;
		case "tw.User.Login":
			answer = login(ex);
			break;
		case "reset.pwd":
			answer = resetPassword(ex);
			break;
		case "tw.user.info":
			answer = profile(ex);
			break;
		case "tw.Perfect.Info":
			answer = perfectInfo(ex);
			break;
		case "reset.sccardpwd":
			answer = resetCardPassword(ex);
			break;
		default:
			return null;
		}
		return Rsa.reply(call, answer);
	}

	private static JSONObject result(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** The answer of a sign-in: the token, the beans as points, the tickets. */
	private static JSONObject signedIn(User user, String msg) throws Exception {
		return result(0, msg).put("info", new JSONObject().put("token", user.token)
				.put("points", user.wallet().beans).put("tickets", user.tickets));
	}

	private static void sms(String phone, String text) {
		synchronized (outbox) {
			outbox.add(new String[] { phone, text });
		}
	}

	/** 0: a code is on its way; 3001: not a mobile number. */
	private static JSONObject sendCode(String phone) throws Exception {
		if (!phone.matches("1\\d{10}")) {
			return result(3001, "Not a mobile number");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		sms(phone, "Your verification code is " + code);
		return result(0, "The code is sent by SMS");
	}

	/** Whether the code is the last one sent to the phone; a code is good once. */
	private static boolean useCode(String phone, String code) {
		return code.equals(codes.get(phone)) && codes.remove(phone, code);
	}

	/** 0: registered and signed in; 3005: wrong code; 3006: the phone is registered already. */
	private static synchronized JSONObject registerUser(JSONObject ex) throws Exception {
		String phone = ex.optString("openid");
		String password = ex.optString("password");
		if (byPhone.containsKey(phone)) {
			return result(3006, "The phone number is registered already");
		}
		if (!useCode(phone, ex.optString("captcha"))) {
			return result(3005, "Wrong verification code");
		}
		if (password.length() < 6) {
			return result(3007, "The password is too short");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		User user = new User(phone, password, token.toString());
		byPhone.put(phone, user);
		byToken.put(user.token, user);
		return signedIn(user, "Registered");
	}

	/** 0: signed in; 3003: unknown phone or wrong password. */
	private static JSONObject login(JSONObject ex) throws Exception {
		User user = byPhone.get(ex.optString("openid"));
		if (user == null || !user.password.equals(ex.optString("password"))) {
			return result(3003, "Wrong phone number or password");
		}
		return signedIn(user, "Signed in");
	}

	/** 0: the password is changed; 3003: unknown phone; 3005: wrong code. */
	private static JSONObject resetPassword(JSONObject ex) throws Exception {
		String phone = ex.optString("phone");
		User user = byPhone.get(phone);
		if (user == null) {
			return result(3003, "The phone number is not registered");
		}
		if (!useCode(phone, ex.optString("captcha"))) {
			return result(3005, "Wrong verification code");
		}
		user.password = ex.optString("password");
		return result(0, "The password is changed");
	}

	/** 0 with the profile; 3009: not signed in. */
	private static JSONObject profile(JSONObject ex) throws Exception {
		User user = user(ex.optString("token"));
		if (user == null) {
			return result(3009, "Please sign in");
		}
		return result(0, "").put("info", new JSONObject().put("phone", user.phone).put("gender", user.gender)
				.put("ageGroup", user.ageGroup).put("professionInfo", user.profession)
				.put("points", user.wallet().beans).put("tickets", user.tickets));
	}

	/** 0: the profile is saved; 3009: not signed in; 3005: the phone given with it has a wrong code. */
	private static JSONObject perfectInfo(JSONObject ex) throws Exception {
		User user = user(ex.optString("token"));
		if (user == null) {
			return result(3009, "Please sign in");
		}
		if (ex.has("phone") && !useCode(ex.optString("phone"), ex.optString("captcha"))) {
			return result(3005, "Wrong verification code");
		}
		user.gender = ex.optString("gender");
		user.ageGroup = ex.optString("ageGroup");
		user.profession = ex.optString("professionInfo");
		return signedIn(user, "Saved");
	}

	/** 0: the card has a new password, sent by SMS; 3003: no such card; 3009: not signed in. */
	private static JSONObject resetCardPassword(JSONObject ex) throws Exception {
		User user = user(ex.optString("token"));
		if (user == null) {
			return result(3009, "Please sign in");
		}
		HotspotPortal.Account card = HotspotPortal.account(ex.optString("cardnumber"));
		if (card == null) {
			return result(3003, "No such card");
		}
		card.password = String.format("%06d", random.nextInt(1000000));
		sms(user.phone, "The new password of card " + card.name + " is " + card.password);
		return result(0, "The new password is sent by SMS to " + user.phone);
	}

	/** tw.user.comment: 0, the feedback is kept; 3004: no content. The history ops go to history. */
	private static StandInNetwork.Reply comment(StandInNetwork.Call call) throws Exception {
		JSONObject ex;
		try {
			ex = new JSONObject(call.text()).getJSONObject("ex");
		} catch (Exception notJson) {
			return null;
		}
		if (ex.optString("op").matches("tw\\.(bean|ticket)\\.history")) {
			return StandInNetwork.Reply.json(history(ex).toString());
		}
		if (!"tw.user.comment".equals(ex.optString("op"))) {
			return null;
		}
		if (ex.optString("content").trim().isEmpty()) {
			return StandInNetwork.Reply.json(result(3004, "Please write something").toString());
		}
		synchronized (feedback) {
			feedback.add(ex);
		}
		return StandInNetwork.Reply.json(result(0, "Thank you for your feedback").toString());
	}

	/**
	 * card.trial: result 0 with a new time card of {@link #TRIAL_SECONDS} for a phone number that has had none (the
	 * free trial and the gift screens ask for it); 1: not a phone number; 2: the number has had its card.
	 */
	private static JSONObject trialCard(String phone) throws Exception {
		JSONObject answer = new JSONObject();
		if (!phone.matches("1\\d{10}")) {
			answer.put("result", 1).put("description", "Not a phone number");
		} else if (!trialPhones.add(phone)) {
			answer.put("result", 2).put("description", "This phone number has had its free card already");
		} else {
			String card = String.valueOf(trialCards.incrementAndGet());
			String password = String.format("%06d", random.nextInt(1000000));
			HotspotPortal.addAccount(card, password, TRIAL_SECONDS);
			answer.put("result", 0).put("cn", card).put("pwd", password);
		}
		return answer;
	}

	/**
	 * tw.bean.history: result 90 with the beans and their last 50 credits (type 1) and spends (type 2), newest first;
	 * tw.ticket.history: result 90 with the tickets, and no movements, since nothing on this server gives or takes
	 * tickets. 3009: not signed in.
	 */
	private static JSONObject history(JSONObject ex) throws Exception {
		User user = user(ex.optString("token"));
		if (user == null) {
			return new JSONObject().put("result", 3009).put("description", "Please sign in");
		}
		if (ex.optString("op").equals("tw.ticket.history")) {
			return new JSONObject().put("result", 90).put("tickets", user.tickets).put("tdList", new JSONArray());
		}
		HotspotServer.Wallet wallet = user.wallet();
		JSONArray list = new JSONArray();
		synchronized (wallet) {
			for (int i = wallet.movements.size() - 1; i >= 0 && list.length() < 50; i--) {
				HotspotServer.Movement move = wallet.movements.get(i);
				list.put(new JSONObject().put("type", move.beans < 0 ? 2 : 1).put("phone", user.phone)
						.put("points", Math.abs(move.beans)).put("description", move.what)
						.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(move.time))));
			}
			return new JSONObject().put("result", 90).put("points", wallet.beans).put("pdList", list);
		}
	}

	/** card.life: result 0 with the card's expiry date; 1: no such card or a wrong password. */
	private static StandInNetwork.Reply cardLife(StandInNetwork.Call call) throws Exception {
		Capi capi = new Capi();
		byte[] plain = capi.de(call.body);
		if (plain == null) {
			return null;
		}
		JSONObject request = new JSONObject(new String(plain, StandardCharsets.UTF_8));
		JSONObject params = new JSONObject(request.optString("params", "{}"));
		if ("card.trial".equals(request.optString("method"))) {
			return StandInNetwork.Reply.bytes("application/octet-stream", capi.zc(null, trialCard(params.optString("phone")).toString()));
		}
		if (!"card.life".equals(request.optString("method"))) {
			return null;
		}
		String number = params.optString("cn");
		HotspotPortal.Account card = HotspotPortal.account(number);
		JSONObject answer = new JSONObject();
		if (card == null || card.balance < 0 || !card.password.equals(params.optString("pwd"))) {
			answer.put("result", 1).put("description", "No such card or a wrong password");
		} else {
			long expires = cardExpiry.computeIfAbsent(number, n -> System.currentTimeMillis() + YEAR);
			answer.put("result", 0).put("description", "").put("expiredate", expires);
		}
		return StandInNetwork.Reply.bytes("application/octet-stream", capi.zc(null, answer.toString()));
	}
}
