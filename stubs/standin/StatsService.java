/*
 * Stand-in network: the app's statistics endpoints. POST wlanapi/dataservice (upload.DataUploader): a report is the
 * URL-encoded JSON text, encrypted with the asset public.key; it is decrypted here, each exception's "reason"
 * (encrypted the same way by upload.CipherUtil) too, and kept; the answer "1" tells the app the report is stored.
 * POST PostStatistics.ashx (common.JsonApi, after a login): a JSON record of one account's login, kept when it names
 * the account and carries its statistics ("value" 0), refused otherwise ("value" 1).
 * On wlanapi/twexpservice, get.log.policy (activity.MainActivity at start) answers how often the app sends its
 * statistics, in minutes: the setting standin.reportMinutes (-Dstandin.reportMinutes=N), 30 by default.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatsService {
	private static final List<JSONObject> reports = new ArrayList<>();
	private static final List<JSONObject> logins = new ArrayList<>();

	private StatsService() {
	}

	static void register() {
		StandInNetwork.route("http://203.0.113.10/wlanapi/dataservice", StatsService::report);
		StandInNetwork.route("https://wificlient.example/PostStatistics.ashx", StatsService::login);
		StandInNetwork.route("http://203.0.113.10/wlanapi/twexpservice", StatsService::logPolicy);
	}

	private static StandInNetwork.Reply logPolicy(StandInNetwork.Call call) throws Exception {
		JSONObject ex = call.text().trim().startsWith("{") ? new JSONObject(call.text()).optJSONObject("ex") : null;
		if (ex == null || !"get.log.policy".equals(ex.optString("op"))) {
			return null;
		}
		int minutes = Integer.getInteger("standin.reportMinutes", 30);
		return StandInNetwork.Reply.json(new JSONObject().put("code", 0).put("msg", "").put("info", minutes).toString());
	}

	private static StandInNetwork.Reply report(StandInNetwork.Call call) throws Exception {
		JSONObject report = new JSONObject(URLDecoder.decode(Rsa.decrypt(call.text()), StandardCharsets.UTF_8));
		JSONArray exceptions = report.optJSONArray("exception");
		for (int i = 0; exceptions != null && i < exceptions.length(); i++) {
			JSONObject exception = exceptions.getJSONObject(i);
			exception.put("reason", URLDecoder.decode(Rsa.decrypt(exception.getString("reason")), StandardCharsets.UTF_8));
		}
		synchronized (reports) {
			reports.add(report);
		}
		return StandInNetwork.Reply.text("1");
	}

	private static StandInNetwork.Reply login(StandInNetwork.Call call) throws Exception {
		JSONObject record = new JSONObject(call.text());
		boolean complete = !record.optString("account").isEmpty() && record.optJSONArray("statistics") != null;
		if (complete) {
			synchronized (logins) {
				logins.add(record);
			}
		}
		return StandInNetwork.Reply.json(new JSONObject().put("value", complete ? 0 : 1).toString());
	}

	/** The reports received so far, decrypted. */
	public static List<JSONObject> reports() {
		synchronized (reports) {
			return new ArrayList<>(reports);
		}
	}

	/** The login records kept so far. */
	public static List<JSONObject> logins() {
		synchronized (logins) {
			return new ArrayList<>(logins);
		}
	}
}
