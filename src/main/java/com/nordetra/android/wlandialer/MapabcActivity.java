/*
 * Follows the same flow as the Google map activity, on the com.autonavi.mapapi library. onCreate
 * sets up a MapView with a MapabcPinOverlay and starts location updates, and showMyLocation swaps
 * in an own-position pin. getVisiblePois turns the display corners into a coordinate box for
 * PoiSearchClient, and showPois pins hotspots whose ids are not yet in shownPoiIds. Its menu
 * offers only the request for a fresh position, and it has no key handling.
 */
package com.nordetra.android.wlandialer;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.nordetra.android.location.LocationHelper;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.av;
import com.autonavi.mapapi.bc;
import com.autonavi.mapapi.h;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapabcActivity extends com.autonavi.mapapi.MapActivity {
	MapView mapView = null;

	LocationHelper locationHelper;

	/**
	 * Ids of pinned hotspots; never cleared, so each id is pinned at most once during the
	 * activity's life.
	 */
	private List shownPoiIds = new ArrayList();

	LocationListener locationListener = new MapabcLocationUpdateListener(this);

	MapabcPinOverlay pinOverlay;

	View contentView;

	private final com.autonavi.mapapi.p focusListener = new MapabcFocusChangeListener(
			this);

	// Queries the hotspots inside the given bounding box; null on failure.
	private static List searchPois(double minLon, double minLat,
			double maxLon, double maxLat) {
		JSONArray poiArray = null;
		List points = null;
		// Any exception, including a JSON element that lacks one of the five keys read below,
		// discards the partial list and yields null. An empty result array yields an empty list.
		try {
			poiArray = PoiSearchClient.getInstance().search(minLon, minLat,
					maxLon, maxLat);

			points = new ArrayList();
			JSONObject point = null;

			if (poiArray.length() > 0) {
				for (int i = 0; i < poiArray.length(); i++) {
					point = (JSONObject) poiArray.get(i);
					points.add(new PoiInfo(point.getString("sid"), point
							.getString("name"), point.getDouble("longitude"),
							point.getDouble("latitude"), point
									.getString("address")));
				}
				return points;
			}
			return points;
		} catch (Exception e) {
			if (points != null) {
				points.clear();
				points = null;
			}

		}
		return null;
	}

	// Replaces the marker of the user's own position and centers the map on it.
	static void showMyLocation(MapabcActivity activity, Location location) {
		h point = toGeoPoint(location.getLatitude(), location.getLongitude());
		av item = new av(point, "您的当前位置", "null");
		Drawable drawable = activity.getResources().getDrawable(
				R.drawable.map_pin_me);
		// Sets the bounds to the drawable's intrinsic size, since a freshly loaded drawable has
		// empty bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		item.a(drawable);
		if (activity.pinOverlay.b() > 0) {
			activity.pinOverlay.clearItems();
		}
		activity.pinOverlay.addItem(item);
		activity.mapView.d().a(point,
				new MapabcMyLocationAnimationCallback(activity));
	}

	public final List getVisiblePois() {
		List pois = null;
		// A search is made only when mapView.f() is at least 15; otherwise null is returned, which
		// showPois cannot iterate.
		if (mapView.f() >= 15) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Corners come from sp.a at pixel (0,0) and at the display's full width and height.
			bc sp = mapView.g();
			h topleft = sp.a(0, 0);
			h downright = sp.a(dm.widthPixels,
					dm.heightPixels);
			// Each corner value is divided by 1e6 and passed in searchPois's minLon, minLat,
			// maxLon, maxLat order, top-left first.
			pois = searchPois(topleft.a() / 1e6, topleft.b() / 1e6,
					downright.a() / 1e6, downright.b() / 1e6);
		}
		return pois;
	}

	public final void showPois(List pois) {
		Iterator p = pois.iterator();
		while (p.hasNext()) {
			PoiInfo poi = (PoiInfo) p.next();
			if (!shownPoiIds.contains(poi.id)) {
				shownPoiIds.add(poi.id);
				h point = toGeoPoint(poi.latitude, poi.longitude);
				// The title is name, "$" and id, e.g. "Cafe$42"; the address is the third
				// argument.
				pinOverlay.addOverlay(new av(point, new StringBuilder(
						String.valueOf(poi.name)).append("$").append(poi.id)
						.toString(), poi.address));
			}
		}
		mapView.setSelected(true);
		mapView.invalidate();
	}

	static h toGeoPoint(double latitude, double longitude) {
		// Scales degrees by 1e6 and truncates toward zero, e.g. 39.9087654 gives 39908765, then
		// passes a zero byte as the third argument.
		return new h((int) (latitude * 1e6), (int) (longitude * 1e6), (byte) 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aimap);
		locationHelper = new LocationHelper(this);
		mapView = (MapView) findViewById(R.id.amapview);
		mapView.d().a(15);
		mapView.h();

		Drawable drawable = getResources().getDrawable(R.drawable.map_pin);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		pinOverlay = new MapabcPinOverlay(this, drawable);
		pinOverlay.a(focusListener);
		// pinOverlay has its focus listener before it is added to mapView.e().
		mapView.e().add(pinOverlay);

		// Requested last, once mapView and pinOverlay are assigned, since showMyLocation
		// dereferences both.
		locationHelper.requestLocationUpdates(locationListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);

		// The only item is id 1, which onOptionsItemSelected handles.
		menu.add(0, 1, 1, "我的位置");

		return b;
	}

	@Override
	protected void onDestroy() {
		locationHelper.removeUpdates();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			// A false result from the request shows the maptip string as a long toast; every item
			// returns false.
			if (!locationHelper.requestLocationUpdates(locationListener)) {
				Toast.makeText(this, R.string.maptip, Toast.LENGTH_LONG).show();
			}
			break;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		new MapabcStartupDelayTask(this).execute(500);
	}
}
