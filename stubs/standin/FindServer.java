/*
 * Stand-in network: the find tab's part of the app's server. On twexpservice it answers the find tab's pages
 * (op tw.Client.Tab.Data), the recommendation feed (tw.Client.Rec.Data) and the feed's "change news"
 * (tw.News.Switch.Data) and the hot words, the most visited news first (tw.hot.words); under /find/ it serves the news
 * lists, the item pages (each counts its visits, which the news lists report as view counts), the item pictures and
 * the search page of a word (the news whose title holds it). All of it is built from the data below.
 */
package standin;

import java.awt.Color;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class FindServer {
	static final String APP = "http://203.0.113.10/";
	/** An address the app opens in its own web screen. */
	static final String WEB = "akazamkswxWebViewActivity://index?url=";
	/** An address that selects a tab of the main screen. */
	static final String TAB = "akazamkswxMainActivity://index?tab=";
	static final String PAGE = APP + "find/page/";
	static final String IMG = APP + "find/img/";
	static final int NEWS_PER_PAGE = 3;
	static final int HOT_WORDS = 5;

	/** News: id, channel, title, author, number of pictures, hours since it was written. */
	private static final String[][] NEWS = {
			{ "1001", "hot", "地铁站点全面覆盖免费Wi-Fi", "城市晚报", "1", "2" },
			{ "1002", "hot", "暑期出行：机场高铁上网指南", "出行周刊", "3", "5" },
			{ "1003", "hot", "公共Wi-Fi安全使用的五个习惯", "安全频道", "0", "8" },
			{ "1004", "hot", "夜市摊主用上了扫码支付", "生活报", "1", "20" },
			{ "1005", "hot", "图书馆延长开放时间至晚十点", "文化日报", "0", "26" },
			{ "1006", "hot", "周末天气晴好适宜出游", "气象台", "3", "30" },
			{ "2001", "tech", "新一代无线标准速度翻倍", "科技前沿", "1", "3" },
			{ "2002", "tech", "手机省电的七个设置", "数码评测", "0", "12" },
			{ "2003", "tech", "家用路由器摆放有讲究", "数码评测", "3", "40" } };

	/** Page id to its title: every address the feed and the tabs name. */
	private final Map<String, String> pages = new ConcurrentHashMap<>();
	private final Map<String, Integer> visits = new ConcurrentHashMap<>();

	private FindServer() {
		for (String[] news : NEWS) {
			pages.put("news-" + news[0], news[2]);
		}
	}

	static void register() {
		FindServer server = new FindServer();
		StandInNetwork.route(APP + "wlanapi/twexpservice", server::service);
		StandInNetwork.route(APP + "find/", server::web);
	}

	private StandInNetwork.Reply service(StandInNetwork.Call call) throws Exception {
		JSONObject ex;
		try {
			ex = new JSONObject(call.text()).getJSONObject("ex");
		} catch (Exception notJson) {
			return null;
		}
		switch (ex.optString("op")) {
		case "tw.Client.Tab.Data":
			return ok(new JSONArray().put(item(3, "推荐", "tab-rec", APP + "wlanapi/twexpservice"))
					.put(item(11, "热点", "tab-hot", APP + "find/news?channel=hot"))
					.put(item(11, "科技", "tab-tech", APP + "find/news?channel=tech"))
					.put(item(1, "活动", "tab-event", page("tab-event", "本周活动"))));
		case "tw.Client.Rec.Data":
			return ok(feed());
		case "tw.News.Switch.Data":
			int next = Integer.parseInt(ex.optString("page", "0"));
			String channel = ex.optString("cat", "hot");
			return ok(new JSONObject().put("data", newsEntries(channel, next))
					.put("hyh", new JSONObject().put("uri", switchUri(channel, next + 1))));
		case "tw.hot.words":
			return ok(hotWords());
		default:
			return null;
		}
	}

	/** The titles of the most visited news, each opening its search page. */
	private JSONArray hotWords() throws Exception {
		String[][] news = NEWS.clone();
		Arrays.sort(news, Comparator.comparing((String[] n) -> -visits.getOrDefault("news-" + n[0], 0)));
		JSONArray words = new JSONArray();
		for (int i = 0; i < HOT_WORDS; i++) {
			words.put(new JSONObject().put("name", news[i][2]).put("title", news[i][2]).put("type", 1)
					.put("url", APP + "find/search?wd=" + URLEncoder.encode(news[i][2], "UTF-8")));
		}
		return words;
	}

	private JSONArray feed() throws Exception {
		JSONArray feed = new JSONArray();
		feed.put(section(9).put("data", new JSONArray()
				.put(picture(item(1, "新用户免费上网1小时", "banner-1", WEB + page("banner-1", "新用户免费上网1小时"))))
				.put(picture(item(1, "时长卡限时九折", "banner-2", WEB + page("banner-2", "时长卡限时九折"))))
				.put(picture(item(2, "签到领豆，兑换时长", "banner-3", TAB + "3")))));
		JSONArray icons = new JSONArray();
		String[] names = { "天气", "彩票", "小说", "游戏" };
		for (int i = 0; i < names.length; i++) {
			icons.put(picture(item(1, names[i], "icon-" + i, WEB + page("icon-" + i, names[i]))));
		}
		feed.put(section(0).put("data", icons.put(picture(item(2, "连接Wi-Fi", "icon-connect", TAB + "1")))));
		feed.put(section(1).put("data", new JSONArray()));
		feed.put(section(2).put("data", new JSONArray()
				.put(picture(item(1, "今晚零点至两点系统维护", "notice-1", WEB + page("notice-1", "系统维护公告"))))
				.put(item(1, "邀请好友各得50豆", "notice-2", WEB + page("notice-2", "邀请好友")))));
		// The label has no address: a tap on it opens nothing.
		feed.put(section(3).put("label", item(0, "热门资讯", "news-label", ""))
				.put("data", newsEntries("hot", 0))
				.put("hyh", item(0, "换一换", "news-switch", switchUri("hot", 1)))
				.put("more", item(1, "更多资讯", "news-more", page("news-more", "更多资讯"))));
		JSONArray apps = new JSONArray();
		String[] appNames = { "地图导航", "视频", "音乐", "购物" };
		for (int i = 0; i < appNames.length; i++) {
			apps.put(picture(item(1, appNames[i], "app-" + i, WEB + page("app-" + i, appNames[i]))));
		}
		feed.put(section(4).put("label", item(2, "赚豆应用", "apps-label", TAB + "3")).put("data", apps).put("sepline", 0));
		return feed;
	}

	/** One page of a channel's news, as feed entries; pages wrap around. */
	private JSONArray newsEntries(String channel, int pageNumber) throws Exception {
		JSONArray all = new JSONArray();
		for (String[] news : NEWS) {
			if (news[1].equals(channel)) {
				all.put(picture(item(1, news[2], "news-" + news[0], PAGE + "news-" + news[0])).put("imgvt", "0".equals(news[4]) ? 0 : 1));
			}
		}
		JSONArray page = new JSONArray();
		for (int i = 0; i < NEWS_PER_PAGE && all.length() > 0; i++) {
			page.put(all.get((pageNumber * NEWS_PER_PAGE + i) % all.length()));
		}
		return page;
	}

	private StandInNetwork.Reply web(StandInNetwork.Call call) throws Exception {
		String path = call.url.getPath().substring("/find/".length());
		if (path.equals("news")) {
			JSONArray objects = new JSONArray();
			for (String[] news : NEWS) {
				if (news[1].equals(call.param("channel"))) {
					JSONArray imgs = new JSONArray();
					for (int i = 1; i <= Integer.parseInt(news[4]); i++) {
						imgs.put(IMG + "news-" + news[0] + "-" + i + ".png");
					}
					objects.put(new JSONObject().put("news_id", news[0]).put("title", news[2]).put("author", news[3])
							.put("link", PAGE + "news-" + news[0]).put("imgs", imgs)
							.put("newstime", System.currentTimeMillis() / 1000 - Long.parseLong(news[5]) * 3600)
							.put("viewnum", visits.getOrDefault("news-" + news[0], 0)));
				}
			}
			if (objects.length() == 0) {
				return StandInNetwork.Reply.json(new JSONObject().put("code", 1).put("message", "no such channel").toString());
			}
			return StandInNetwork.Reply.json(new JSONObject().put("code", 0).put("message", "ok").put("data",
					new JSONObject().put("class", "news").put("version", 1).put("objects", objects)).toString());
		}
		if (path.startsWith("page/") && pages.containsKey(path.substring(5))) {
			String id = path.substring(5);
			int seen = visits.merge(id, 1, Integer::sum);
			return StandInNetwork.Reply.html("<html><body><h1>" + pages.get(id) + "</h1><p>" + seen + "</p></body></html>");
		}
		String word = call.param("wd");
		if (path.equals("search") && word != null) {
			StringBuilder found = new StringBuilder();
			for (String[] news : NEWS) {
				if (news[2].contains(word)) {
					found.append("<p><a href=\"").append(PAGE).append("news-").append(news[0]).append("\">").append(news[2])
							.append("</a></p>");
				}
			}
			return StandInNetwork.Reply.html("<html><body><h1>" + word + "</h1>" + found + "</body></html>");
		}
		if (path.startsWith("img/") && path.endsWith(".png")) {
			return StandInNetwork.Reply.png(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		}
		return StandInNetwork.Reply.status(404, "no such page");
	}

	private String page(String id, String title) {
		pages.put(id, title);
		return PAGE + id;
	}

	private static String switchUri(String channel, int pageNumber) {
		return APP + "find/switch?cat=" + channel + "&page=" + pageNumber;
	}

	private static JSONObject item(int acttype, String title, String stid, String uri) throws Exception {
		return new JSONObject().put("acttype", acttype).put("title", title).put("desc", title).put("stid", stid).put("uri", uri);
	}

	private static JSONObject picture(JSONObject item) throws Exception {
		return item.put("img", IMG + item.getString("stid") + ".png");
	}

	private static JSONObject section(int type) throws Exception {
		return new JSONObject().put("type", type).put("sepline", 1);
	}

	private static StandInNetwork.Reply ok(Object info) throws Exception {
		return StandInNetwork.Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("info", info).toString());
	}
}
