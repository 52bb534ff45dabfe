package com.nordetra.android.wlandialer.network;

import android.content.Context;

import okhttp3.Request;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.http.NordetraHttpUtil;

import org.json.JSONObject;

/**
 * The app server's requests that screens make from a background thread. Each posts the device info and its "ex"
 * (the op, the user's id and the session token) to twexpservice with the program's own HTTP client and waits for the
 * answer: the server's JSON, or null when there is none.
 */
public class ApiClient {
	private static final String URL = "http://203.0.113.10/wlanapi/twexpservice";
	private static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** The user's beans and their movements: result 90 with points and pdList. */
	public JSONObject getScoreHistory(Context context, String userId) {
		return post(context, "tw.bean.history", userId);
	}

	/** The user's tickets and their movements: result 90 with tickets and tdList. */
	public JSONObject getTicketHistory(Context context, String account) {
		return post(context, "tw.ticket.history", account);
	}

	/** The user's exchanges: result 200 with items (description, status, operateDate, content), else a description. */
	public JSONObject getExchangeHistory(Context context, String loginName) {
		return post(context, "tw.exchange.history", loginName);
	}

	/** The server's hot words: info, a list of words with their page's title, address and type. */
	public JSONObject getHotWords(Context context) {
		return post(context, "tw.hot.words", null);
	}

	/** The reward for a share (the op as the caller names it): result 100 with the user's points and levelPoints. */
	public JSONObject scoreShare(Context context, String op, String shareId) {
		return post(context, op, null, shareId, 0);
	}

	/** Hands the points earned on the offers wall to the user's beans: code 0 with the beans (bean), else a msg. */
	public JSONObject addPoints(Context context, int points) {
		return post(context, "tw.offer.points", null, null, points);
	}

	private JSONObject post(Context context, String op, String userId) {
		return post(context, op, userId, null, 0);
	}

	private JSONObject post(Context context, String op, String userId, String shareId, int points) {
		try {
			JSONObject ex = new JSONObject();
			ex.put("op", op);
			ex.put("openid", userId);
			ex.put("shareid", shareId);
			if (points > 0) {
				ex.put("points", points);
			}
			ex.put("token", PrefsCache.getInstance().getSessionId());
			JSONObject params = new JSONObject(DeviceInfo.getInstance(context).getInfoWithTimestamp());
			params.put("ex", ex);
			NordetraHttpUtil http = NordetraHttpUtil.getInstance();
			Request request = new Request.Builder().url(URL).method("POST", http.toRequestBody(params.toString())).build();
			return new JSONObject(http.httpClient.newCall(request).execute().body().source().readUtf8());
		} catch (Exception e) {
			LogTool.e(e);
			return null;
		}
	}
}
