package com.nordetra.android.wlandialer.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A hot word of the app's server: its name, the page's title and address, and what a tap does by
 * type (1 opens the page in the search screen, 2 downloads it, 3 opens the app's detail page).
 */
public class HotWord {
	public String name;
	public String title;
	public String url;
	public int type;
	public AppInfo app;

	/** The words of the server's answer ({"info": [{"name", "title", "url", "type", "app"}]}), in its order. */
	public static List<HotWord> parseList(JSONObject json) {
		List<HotWord> words = new ArrayList<HotWord>();
		JSONArray items = json == null ? null : json.optJSONArray("info");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			HotWord word = new HotWord();
			word.name = item.optString("name");
			word.title = item.optString("title");
			word.url = item.optString("url");
			word.type = item.optInt("type", 1);
			JSONObject app = item.optJSONObject("app");
			if (app != null) {
				word.app = new AppInfo();
				word.app.id = app.optInt("appId");
				word.app.name = app.optString("appName");
				word.app.packageName = app.optString("pkgName");
				word.app.downloadUrl = app.optString("downloadUrl");
				word.app.detailUrl = app.optString("detailUrl");
			}
			words.add(word);
		}
		return words;
	}
}
