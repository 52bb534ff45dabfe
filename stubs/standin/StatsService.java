/*
 * Stand-in network: the app's statistics endpoint (POST wlanapi/dataservice, upload.DataUploader). A report is the
 * URL-encoded JSON text, encrypted with the asset public.key; it is decrypted here, each exception's "reason"
 * (encrypted the same way by upload.CipherUtil) too, and kept. The answer "1" tells the app the report is stored.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatsService implements StandInNetwork.Handler {
	private static final List<JSONObject> reports = new ArrayList<>();

	@Override
	public StandInNetwork.Reply handle(StandInNetwork.Call call) throws Exception {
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

	/** The reports received so far, decrypted. */
	public static List<JSONObject> reports() {
		synchronized (reports) {
			return new ArrayList<>(reports);
		}
	}
}
