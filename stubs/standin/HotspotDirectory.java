/*
 * Stand-in network: the hotspot directory of the app's server. QueryWiFiHot answers the hotspots of its list
 * that lie in the asked rectangle (nw_ and se_ latitude and longitude), nearest to the rectangle's centre
 * first; QueryWiFiHotDetail answers one hotspot by its sid. Opening hours pack HH MM HH MM in four bytes.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HotspotDirectory implements StandInNetwork.Handler {
	private static final String[] FIELDS = { "sid", "name", "type", "province", "city", "district", "address",
			"landmark", "coverage", "latitude", "longitude", "weekdays", "weekends" };
	private static final String[] HOTSPOTS = {
			"SH0001|City Library|Library|Shanghai|Shanghai|Huangpu|12 Garden Road|North gate|Reading rooms|31.2318|121.4737|081E1600|09001400",
			"SH0002|Central Station|Station|Shanghai|Shanghai|Huangpu|1 Station Square|Ticket hall|Waiting halls|31.2304|121.4779|05001700|05001700",
			"SH0003|Riverside Mall|Shopping|Shanghai|Shanghai|Huangpu|88 River Street|Fountain|Floors 1-3|31.2241|121.4737|0A001600|09001700",
			"SH0004|Harbour Hotel|Hotel|Shanghai|Shanghai|Jing'an|5 Harbour Lane|Lobby|Lobby and cafe|31.2304|121.4643|00001700|00001700",
			"SH0005|Science Museum|Museum|Shanghai|Shanghai|Hongkou|200 Park Avenue|East wing|Exhibition halls|31.2463|121.4923|09001100|09001200",
			"SH0006|South Hospital|Hospital|Shanghai|Shanghai|Xuhui|36 Health Road|Outpatients|Waiting areas|31.1945|121.4737|07001500|08001200",
			"SH0007|West Airport|Airport|Shanghai|Shanghai|Changning|Terminal 2|Departures|Terminal|31.2304|121.3898|05001700|05001700",
			"BJ0001|Capital Bookshop|Shop|Beijing|Beijing|Dongcheng|3 Lantern Street|Corner cafe|Ground floor|39.9087|116.3975|09001500|09001600",
			"BJ0002|Old Town Tea House|Cafe|Beijing|Beijing|Dongcheng|17 Willow Lane|Courtyard|Whole house|39.9150|116.4040|0A001600|0A001600" };

	static void register() {
		HotspotDirectory directory = new HotspotDirectory();
		StandInNetwork.route("https://wificlient.example/QueryWiFiHot.ashx", directory);
		StandInNetwork.route("https://api.wifi-service.example/QueryWiFiHotDetail.ashx", directory);
	}

	private static JSONObject hotspot(String row) throws Exception {
		String[] values = row.split("\\|");
		JSONObject hotspot = new JSONObject();
		for (int i = 0; i < 9; i++) {
			hotspot.put(FIELDS[i], values[i]);
		}
		hotspot.put("latitude", Double.parseDouble(values[9])).put("longitude", Double.parseDouble(values[10]));
		int weekdays = (int) Long.parseLong(values[11], 16);
		int weekends = (int) Long.parseLong(values[12], 16);
		for (String day : new String[] { "mon", "tue", "wed", "thu", "fri" }) {
			hotspot.put("open_" + day, weekdays);
		}
		return hotspot.put("open_sat", weekends).put("open_sun", weekends);
	}

	@Override
	public StandInNetwork.Reply handle(StandInNetwork.Call call) throws Exception {
		JSONObject request = new JSONObject(call.text());
		if (call.url.getPath().endsWith("/QueryWiFiHotDetail.ashx")) {
			String sid = request.getString("sid");
			for (String row : HOTSPOTS) {
				if (row.startsWith(sid + "|")) {
					return StandInNetwork.Reply.json(hotspot(row).toString());
				}
			}
			return StandInNetwork.Reply.status(404, "No hotspot " + sid);
		}
		double nwLatitude = request.getDouble("nw_latitude");
		double nwLongitude = request.getDouble("nw_longitude");
		double seLatitude = request.getDouble("se_latitude");
		double seLongitude = request.getDouble("se_longitude");
		final double latitude = (nwLatitude + seLatitude) / 2;
		final double longitude = (nwLongitude + seLongitude) / 2;
		List<JSONObject> found = new ArrayList<>();
		for (String row : HOTSPOTS) {
			JSONObject hotspot = hotspot(row);
			double lat = hotspot.getDouble("latitude");
			double lng = hotspot.getDouble("longitude");
			if (lat <= Math.max(nwLatitude, seLatitude) && lat >= Math.min(nwLatitude, seLatitude)
					&& lng <= Math.max(nwLongitude, seLongitude) && lng >= Math.min(nwLongitude, seLongitude)) {
				found.add(hotspot);
			}
		}
		found.sort(Comparator.comparingDouble(h -> metres(latitude, longitude, h.optDouble("latitude"), h.optDouble("longitude"))));
		return StandInNetwork.Reply.json(new JSONObject().put("result", new JSONArray(found)).toString());
	}

	/** Great-circle distance. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371009 * Math.asin(Math.sqrt(h));
	}
}
