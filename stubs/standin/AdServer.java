/*
 * Stand-in network: the app server's ads and hotspot quality (twexpservice ops). open.Adv hands the splash screen
 * the ad least shown so far, pop.ads the float ad of the connect tab, q.conpageactads the connect tab's activities;
 * each answer counts a showing. tw.action.record counts a click on an ad. get.bssid.quality tells whether a hotspot
 * is on the blacklist. Ad images are plain PNGs of one colour, made on request. Ops it does not know are handed on.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServer {
	private static final String BASE = "http://203.0.113.10/wlanapi/";

	/** One ad: where it shows (open, pop, act), what it says, where a tap leads, and its counts. */
	public static final class Ad {
		public final int id;
		final String slot;
		final String title;
		final String desc;
		final String uri;
		final int color;
		public volatile int shown;
		public volatile int clicked;

		Ad(int id, String slot, String title, String desc, String uri, int color) {
			this.id = id;
			this.slot = slot;
			this.title = title;
			this.desc = desc;
			this.uri = uri;
			this.color = color;
		}
	}

	private static final List<Ad> ads = new ArrayList<>();
	/** BSSIDs of hotspots known to fail logins. */
	public static final Set<String> blacklist = ConcurrentHashMap.newKeySet();

	static {
		ads.add(new Ad(101, "open", "Surf free all summer", "", BASE + "ads/page/101", 0x2E7D32));
		ads.add(new Ad(102, "open", "Time cards half price", "", BASE + "ads/page/102", 0x6A1B9A));
		ads.add(new Ad(201, "pop", "Earn beans, surf for free", "Earn now", BASE + "ads/page/201", 0xEF6C00));
		ads.add(new Ad(301, "act", "Daily sign-in", "", BASE + "ads/page/301", 0xC62828));
		ads.add(new Ad(302, "act", "Invite friends", "", BASE + "ads/page/302", 0x00838F));
	}

	private AdServer() {
	}

	static void register() {
		StandInNetwork.route(BASE + "twexpservice", AdServer::twexpservice);
		StandInNetwork.route(BASE + "ads/", AdServer::content);
	}

	/** The ad of this id. */
	public static Ad ad(int id) {
		for (Ad ad : ads) {
			if (ad.id == id) {
				return ad;
			}
		}
		return null;
	}

	private static StandInNetwork.Reply twexpservice(StandInNetwork.Call call) throws Exception {
		JSONObject ex = new JSONObject(call.text()).optJSONObject("ex");
		String op = ex == null ? "" : ex.optString("op");
		switch (op) {
			case "open.Adv":
				return StandInNetwork.Reply.json(ok().put("info", show(leastShown("open"))).toString());
			case "pop.ads":
				return StandInNetwork.Reply.json(ok().put("info", show(leastShown("pop"))).toString());
			case "q.conpageactads": {
				JSONArray list = new JSONArray();
				for (Ad ad : ads) {
					if (ad.slot.equals("act")) {
						list.put(show(ad));
					}
				}
				return StandInNetwork.Reply.json(ok().put("info", list).toString());
			}
			case "tw.action.record": {
				Ad ad = ad(ex.optInt("contentid"));
				if (ad == null) {
					return StandInNetwork.Reply.json(new JSONObject().put("code", 1).put("msg", "no such ad").toString());
				}
				synchronized (ad) {
					ad.clicked++;
				}
				return StandInNetwork.Reply.json(ok().toString());
			}
			case "get.bssid.quality":
				return StandInNetwork.Reply.json(ok().put("info", new JSONObject()
						.put("isblack", blacklist.contains(ex.optString("bssid")) ? 1 : 0)).toString());
			default:
				return null;
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 0).put("msg", "ok");
	}

	private static synchronized Ad leastShown(String slot) {
		Ad least = null;
		for (Ad ad : ads) {
			if (ad.slot.equals(slot) && (least == null || ad.shown < least.shown)) {
				least = ad;
			}
		}
		return least;
	}

	private static JSONObject show(Ad ad) throws Exception {
		synchronized (ad) {
			ad.shown++;
		}
		JSONArray tracks = new JSONArray().put(new JSONObject().put("type", "show").put("url", BASE + "ads/trk?id=" + ad.id));
		return new JSONObject().put("id", ad.id).put("acttype", 1).put("title", ad.title).put("desc", ad.desc)
				.put("stid", "ad" + ad.id).put("img", BASE + "ads/img/" + ad.id + ".png").put("imgvt", 0)
				.put("uri", ad.uri).put("tracks", tracks);
	}

	/** An ad's image, its page, or a tracking hit. */
	private static StandInNetwork.Reply content(StandInNetwork.Call call) throws Exception {
		String path = call.url.getPath().substring("/wlanapi/ads/".length());
		if (path.startsWith("img/")) {
			Ad ad = ad(Integer.parseInt(path.substring(4).replace(".png", "")));
			return ad == null ? StandInNetwork.Reply.status(404, "no such ad") : StandInNetwork.Reply.png(ad.color);
		}
		if (path.startsWith("page/")) {
			Ad ad = ad(Integer.parseInt(path.substring(5)));
			return ad == null ? StandInNetwork.Reply.status(404, "no such ad")
					: StandInNetwork.Reply.html("<html><body><h1>" + ad.title + "</h1></body></html>");
		}
		return StandInNetwork.Reply.text("ok");
	}
}
