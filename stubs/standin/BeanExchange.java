/*
 * Stand-in network: the exchange side of the app's server. On wlanapi/twexpservice it lists the goods to exchange
 * (tw.Goods.List), exchanges one for beans or refuses for too few (tw.Exchange), lists the user's exchanges with
 * their cards (tw.exchange.history), lists the apps that earn beans
 * (tw.make.point), credits an app's beans once per user when its install is reported (tw.record.installapp) and
 * credits the points that the offers wall handed to the app (tw.offer.points). It
 * serves those apps' APK files and pages, and answers the update check (wlanapi/twupdater) from its release list.
 * The beans are those of the wallet of the user signed in (UserServer); an exchanged time card is a hotspot account
 * of the portal.
 */
package standin;

import com.nordetra.wifi.crypto.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeanExchange implements StandInNetwork.Handler {
	private static final String SERVER = "http://203.0.113.10/wlanapi/";
	/** category id|name, then its goods: id|name|beans|status text|seconds of hotspot time */
	private static final String[][] GOODS = {
			{ "1|Time cards", "101|1-hour Wi-Fi card|100|In stock|3600", "102|5-hour Wi-Fi card|450|In stock|18000" },
			{ "2|Data cards", "201|100 MB data card|200|In stock|0" },
			{ "3|Goods", "301|Travel mug|800|Partner shop|0" } };
	/** section flag|name, then its apps: id|package|name|beans|size in KB|description */
	private static final String[][] APPS = {
			{ "1|Games", "11|org.standin.puzzle|Block Puzzle|30|24|Slide the blocks into place.",
					"12|org.standin.racer|Street Racer|50|40|Race through the city at night.",
					"13|org.standin.chess|Pocket Chess|20|16|Chess against the phone.",
					"14|org.standin.words|Word Hunt|25|20|Find the words in the grid." },
			{ "2|Tools", "21|org.standin.notes|Quick Notes|15|12|Notes in one tap.",
					"22|org.standin.torch|Torch|10|8|The camera light as a torch." } };
	private static final int PAGE = 3;
	private static final AtomicLong cards = new AtomicLong(201700000000L);
	private static final Random random = new Random();
	private static final Map<String, Set<String>> credited = new ConcurrentHashMap<>();
	private static final List<String> releases = new ArrayList<>();
	/** Each user's exchanges by token, the newest first. */
	private static final Map<String, List<JSONObject>> exchanges = new ConcurrentHashMap<>();

	private BeanExchange() {
	}

	static void register() {
		BeanExchange exchange = new BeanExchange();
		StandInNetwork.route(SERVER + "twexpservice", exchange);
		StandInNetwork.route(SERVER + "twupdater", exchange);
		StandInNetwork.route(SERVER + "apk/", exchange);
		StandInNetwork.route(SERVER + "appdetail", exchange);
	}

	/** Publishes a release of the app that the update check offers to older versions. */
	public static synchronized void release(int versionCode, String versionName, String description, boolean force) {
		releases.add(versionCode + "|" + versionName + "|" + (force ? "1" : "0") + "|" + description);
	}

	/** Takes a published release back. */
	public static synchronized void withdraw(int versionCode) {
		releases.removeIf(release -> release.startsWith(versionCode + "|"));
	}

	@Override
	public StandInNetwork.Reply handle(StandInNetwork.Call call) throws Exception {
		String path = call.url.getPath();
		if (path.endsWith("/twupdater")) {
			return StandInNetwork.Reply.json(update(new JSONObject(call.text())).toString());
		}
		if (path.startsWith("/wlanapi/apk/")) {
			String name = path.substring("/wlanapi/apk/".length()).replaceFirst("\\.apk$", "");
			String[] app = app(name);
			String[] release = latestRelease();
			if (app == null && (release == null || !name.equals("wlandialer-" + release[0]))) {
				return StandInNetwork.Reply.status(404, "No APK " + name);
			}
			byte[] apk = app != null ? apk(app[1], "1.0", Integer.parseInt(app[4]) * 1024)
					: apk("com.nordetra.android.wlandialer", release[1], 96 * 1024);
			return StandInNetwork.Reply.bytes("application/vnd.android.package-archive", apk);
		}
		if (path.startsWith("/wlanapi/appdetail")) {
			String[] app = app(call.param("appId"));
			return app == null ? StandInNetwork.Reply.status(404, "No app") : StandInNetwork.Reply.html("<html><body><h1>"
					+ app[2] + "</h1><p>" + app[5] + "</p><p>" + app[3] + " beans for installing it.</p></body></html>");
		}
		if (!call.text().trim().startsWith("{")) {
			return null;
		}
		JSONObject request = new JSONObject(call.text());
		// The install report names its operation and envelope with keys that the app leaves empty: read as sent.
		JSONObject ex = request.has("ex") ? request.getJSONObject("ex") : request.optJSONObject("");
		String op = ex == null ? "" : ex.optString("op", ex.optString(""));
		String token = ex == null ? "" : ex.optString("token");
		switch (op) {
			case "tw.Goods.List":
				return StandInNetwork.Reply.json(goodsList().toString());
			case "tw.Exchange":
				return StandInNetwork.Reply.json(exchange(token, ex.optInt("goodsid")).toString());
			case "tw.exchange.history":
				return StandInNetwork.Reply.json(history(token, ex.optString("openid")).toString());
			case "tw.make.point":
				return StandInNetwork.Reply.json(earnList(token, ex.optString("perpage")).toString());
			case "tw.record.installapp":
				return StandInNetwork.Reply.json(installed(token, ex.optString("pkg"), ex.optInt("action")).toString());
			case "tw.offer.points":
				return StandInNetwork.Reply.json(offerPoints(token, ex.optInt("points")).toString());
			default:
				return null;
		}
	}

	private static JSONObject answer(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject goodsList() throws Exception {
		JSONArray categories = new JSONArray();
		for (String[] category : GOODS) {
			String[] head = category[0].split("\\|");
			JSONArray goods = new JSONArray();
			for (int i = 1; i < category.length; i++) {
				String[] g = category[i].split("\\|");
				goods.put(new JSONObject().put("id", Integer.parseInt(g[0])).put("categoryid", Integer.parseInt(head[0]))
						.put("goodsname", g[1]).put("needpoint", Integer.parseInt(g[2])).put("pointUnit", " beans")
						.put("needticket", 0).put("ticketUnit", " tickets").put("status", 1).put("statusDesc", g[3])
						.put("img", "").put("stid", "goods" + g[0]));
			}
			categories.put(new JSONObject().put("category", new JSONObject().put("id", Integer.parseInt(head[0]))
					.put("name", head[1]).put("deleted", 0)).put("data", goods));
		}
		return answer(0, "").put("info", new JSONObject().put("banner", new JSONObject()).put("data", categories));
	}

	private static JSONObject exchange(String token, int goodsId) throws Exception {
		if (UserServer.user(token) == null) {
			return answer(-1, "Please log in first");
		}
		for (String[] category : GOODS) {
			for (int i = 1; i < category.length; i++) {
				String[] g = category[i].split("\\|");
				if (Integer.parseInt(g[0]) == goodsId) {
					int price = Integer.parseInt(g[2]);
					HotspotServer.Wallet wallet = HotspotServer.wallet(token);
					synchronized (wallet) {
						if (wallet.beans < price) {
							return answer(2, "Not enough beans: " + g[1] + " needs " + price + ", you have " + wallet.beans);
						}
						wallet.move(-price, g[1]);
					}
					String card = String.valueOf(cards.incrementAndGet());
					String password = String.format("%06d", random.nextInt(1000000));
					if (Long.parseLong(g[4]) > 0) {
						HotspotPortal.addAccount(card, password, Long.parseLong(g[4]));
					}
					exchanges.computeIfAbsent(token, t -> new CopyOnWriteArrayList<>()).add(0, new JSONObject()
							.put("description", g[1]).put("status", price + " beans").put("tickets", 0)
							.put("operateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
							.put("content", "Card " + card + " password " + password));
					return answer(0, g[1] + " exchanged").put("cardNumber", card).put("password", password)
							.put("bean", wallet.beans);
				}
			}
		}
		return answer(3, "No such goods");
	}

	/** The exchanges of the token's user, who must be the one named. */
	private static JSONObject history(String token, String loginName) throws Exception {
		UserServer.User user = UserServer.user(token);
		if (user == null || !user.phone.equals(loginName)) {
			return new JSONObject().put("result", -1).put("description", "Please log in first");
		}
		return new JSONObject().put("result", 200).put("description", "")
				.put("items", new JSONArray(exchanges.getOrDefault(token, new ArrayList<JSONObject>())));
	}

	private static JSONObject earnList(String token, String perPage) throws Exception {
		int page = perPage.matches("\\d+") ? Integer.parseInt(perPage) : PAGE;
		Set<String> done = credited.getOrDefault(token, new HashSet<String>());
		JSONArray sections = new JSONArray();
		for (String[] section : APPS) {
			String[] head = section[0].split("\\|");
			JSONArray apps = new JSONArray();
			for (int i = 1; i < section.length && i <= page; i++) {
				String[] a = section[i].split("\\|");
				apps.put(new JSONObject().put("appId", Integer.parseInt(a[0])).put("pkgName", a[1]).put("appName", a[2])
						.put("bean", Integer.parseInt(a[3])).put("appSize", a[4] + " KB").put("appIntro", a[5])
						.put("downloadUrl", SERVER + "apk/" + a[1] + ".apk").put("detailUrl", SERVER + "appdetail?appId=" + a[0])
						.put("iconUrl", "").put("status", done.contains(a[1]) ? 1 : 0).put("stid", "app" + a[0]));
			}
			sections.put(new JSONObject().put("flag", head[0]).put("name", head[1]).put("total", section.length - 1)
					.put("datas", apps));
		}
		return answer(0, "").put("info", new JSONObject().put("flag", false)
				.put("appmalls", new JSONObject().put("name", "").put("datas", new JSONArray())).put("apps", sections));
	}

	private static JSONObject installed(String token, String pkg, int action) throws Exception {
		String[] app = app(pkg);
		if (app == null || action != 1) {
			return answer(3, "Nothing to credit for " + pkg);
		}
		if (UserServer.user(token) == null) {
			return answer(-1, "Please log in first");
		}
		HotspotServer.Wallet wallet = HotspotServer.wallet(token);
		synchronized (wallet) {
			if (!credited.computeIfAbsent(token, t -> ConcurrentHashMap.newKeySet()).add(pkg)) {
				return answer(1, "Beans for " + app[2] + " were already credited");
			}
			wallet.move(Integer.parseInt(app[3]), "Installed " + app[2]);
			return answer(0, app[3] + " beans for " + app[2]).put("bean", wallet.beans);
		}
	}

	private static JSONObject offerPoints(String token, int points) throws Exception {
		if (UserServer.user(token) == null) {
			return answer(-1, "Please log in first");
		}
		if (points <= 0) {
			return answer(3, "No points to credit");
		}
		HotspotServer.Wallet wallet = HotspotServer.wallet(token);
		wallet.move(points, "Offers wall");
		return answer(0, points + " beans from the offers wall").put("bean", wallet.beans);
	}

	/** The app with this id or package, as its fields. */
	private static String[] app(String key) {
		for (String[] section : APPS) {
			for (int i = 1; i < section.length; i++) {
				String[] a = section[i].split("\\|");
				if (a[0].equals(key) || a[1].equals(key)) {
					return a;
				}
			}
		}
		return null;
	}

	private static synchronized String[] latestRelease() {
		String[] latest = null;
		for (String release : releases) {
			String[] r = release.split("\\|", 4);
			if (latest == null || Integer.parseInt(r[0]) > Integer.parseInt(latest[0])) {
				latest = r;
			}
		}
		return latest;
	}

	private static JSONObject update(JSONObject request) throws Exception {
		String[] latest = latestRelease();
		if (latest == null || Integer.parseInt(latest[0]) <= request.optInt("vc")) {
			return answer(0, "This is the latest version");
		}
		byte[] apk = apk("com.nordetra.android.wlandialer", latest[1], 96 * 1024);
		return answer(1, "Version " + latest[1]).put("info", new JSONObject().put("versionCode", Integer.parseInt(latest[0]))
				.put("oprurl", SERVER + "apk/wlandialer-" + latest[0] + ".apk").put("descript", latest[3])
				.put("type", latest[2]).put("digest", CryptoUtil.hashBytes(apk)).put("apkSize", apk.length / 1024 + " KB"));
	}

	/** A placeholder APK: a zip naming the package and version, padded to about the given size. */
	private static byte[] apk(String pkg, String versionName, int size) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + pkg + "\" android:versionName=\"" + versionName + "\" />")
					.getBytes(StandardCharsets.UTF_8));
			ZipEntry payload = new ZipEntry("assets/payload.bin");
			payload.setMethod(ZipEntry.STORED);
			byte[] data = new byte[size];
			for (int i = 0; i < size; i++) {
				data[i] = (byte) (i * 31 + pkg.hashCode());
			}
			CRC32 crc = new CRC32();
			crc.update(data);
			payload.setSize(size);
			payload.setCrc(crc.getValue());
			zip.putNextEntry(payload);
			zip.write(data);
		}
		return bytes.toByteArray();
	}
}
