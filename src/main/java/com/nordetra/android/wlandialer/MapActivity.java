/*
 * Shows a Google Maps view, marks the user's position on it, and pins nearby hotspots fetched from
 * PoiSearchClient. onCreate builds the map and the pin overlay, then starts location updates.
 * showMyLocation replaces the overlay's items with an own-position pin and animates the map to it.
 * getVisiblePois turns the screen corners into a latitude/longitude box and searches it, and
 * showPois pins each hotspot whose id is not yet in shownPoiIds. Menu items and the S and Z keys
 * switch between satellite and map mode, show the zoom controls, or request a fresh position.
 */
package com.nordetra.android.wlandialer;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.nordetra.android.location.LocationHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends com.google.android.maps.MapActivity {

	MapView mapView = null;

	LocationHelper locationHelper;

	/**
	 * Ids of hotspots already pinned; it is never cleared, so a hotspot returned by several
	 * searches gets only one pin.
	 */
	private List shownPoiIds = new ArrayList();

	LocationListener locationListener = new LocationUpdateListener(this);

	MapPinOverlay pinOverlay;

	View contentView;

	protected boolean isRouteDisplayed() {
		return false;
	}

	private final ItemizedOverlay.OnFocusChangeListener focusListener = new FocusChangeListener(
			this);

	// Queries the hotspots inside the given bounding box; null on failure.
	private static List searchPois(double minLon, double minLat,
			double maxLon, double maxLat) {
		JSONArray poiArray = null;
		List points = null;
		// Any exception discards the partial list and makes the method return null, whether it
		// comes from the request or from a JSON element missing "sid", "name", "longitude",
		// "latitude" or "address".
		try {
			poiArray = PoiSearchClient.getInstance().search(minLon, minLat,
					maxLon, maxLat);

			points = new ArrayList();
			JSONObject point = null;

			// An empty array falls through to the same return, so a search with no hits gives an
			// empty list, not null.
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
	static void showMyLocation(MapActivity activity, Location location) {
		GeoPoint point = toGeoPoint(location.getLatitude(),
				location.getLongitude());
		OverlayItem item = new OverlayItem(point, "您的当前位置", "null");
		Drawable drawable = activity.getResources().getDrawable(
				R.drawable.map_pin_me);
		// A freshly loaded drawable has empty bounds; without setting them to its intrinsic size
		// the marker would draw at zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		item.setMarker(drawable);
		if (activity.pinOverlay.size() > 0) {
			activity.pinOverlay.clearItems();
		}
		activity.pinOverlay.addItem(item);
		activity.mapView.getController().animateTo(point,
				new MyLocationAnimationCallback(activity));
	}

	public final List getVisiblePois() {
		List pois = null;
		// Below zoom 15 no search is made and null is returned, so a caller must check the result
		// before handing it to showPois.
		if (mapView.getZoomLevel() >= 15) {
			DisplayMetrics dm = new DisplayMetrics();
			// The box spans the whole display in pixels, from (0,0) to (widthPixels,
			// heightPixels), and is mapped to coordinates through the current projection.
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			Projection sp = mapView.getProjection();
			GeoPoint topleft = sp.fromPixels(0, 0);
			GeoPoint downright = sp.fromPixels(dm.widthPixels, dm.heightPixels);
			// E6 integers are divided by 1e6 back to degrees, e.g. 39908765 becomes 39.908765. The
			// top-left corner supplies the first longitude and latitude, and the bottom-right
			// corner the second.
			pois = searchPois(topleft.getLongitudeE6() / 1e6,
					topleft.getLatitudeE6() / 1e6, downright.getLongitudeE6()
							/ 1e6, downright.getLatitudeE6() / 1e6);
		}
		return pois;
	}

	public final void showPois(List pois) {
		Iterator p = pois.iterator();
		while (p.hasNext()) {
			PoiInfo poi = (PoiInfo) p.next();
			// A linear contains() check on the list skips any id that is already pinned.
			if (!shownPoiIds.contains(poi.id)) {
				shownPoiIds.add(poi.id);
				GeoPoint point = toGeoPoint(poi.latitude, poi.longitude);
				// The item title joins name and id with "$", e.g. name "Cafe" and id "42" give
				// "Cafe$42"; the address becomes the snippet.
				pinOverlay.addOverlay(new OverlayItem(point, new StringBuilder(
						String.valueOf(poi.name)).append("$").append(poi.id)
						.toString(), poi.address));
			}
		}
		mapView.setSelected(true);
		// Forces a redraw so the newly added pins appear.
		mapView.invalidate();
	}

	static GeoPoint toGeoPoint(double latitude, double longitude) {
		// Degrees are scaled to microdegrees and truncated toward zero, e.g. latitude 39.9087654
		// gives 39908765.
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		locationHelper = new LocationHelper(this);
		mapView = ((MapView) findViewById(R.id.map));
		MapController mapController = mapView.getController();
		mapController.setZoom(15);
		mapView.setBuiltInZoomControls(true);

		Drawable drawable = getResources().getDrawable(
				R.drawable.map_pin);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		pinOverlay = new MapPinOverlay(this, drawable);
		// focusListener was built in its field initializer with this activity, so it already
		// exists here.
		pinOverlay.setOnFocusChangeListener(focusListener);
		mapView.getOverlays().add(pinOverlay);

		// Updates are requested only after mapView and pinOverlay are assigned, since
		// showMyLocation dereferences both.
		locationHelper.requestLocationUpdates(locationListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);

		menu.add(0, 0, 0, "卫星模式");

		menu.add(0, 1, 1, "地图模式");

		menu.add(0, 2, 2, "我的位置");

		return b;
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates requested in onCreate and from the menu.
		locationHelper.removeUpdates();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// S toggles satellite mode and Z shows the zoom controls. Any other key goes to the
		// default handling, whose result is returned.
		if (keyCode == KeyEvent.KEYCODE_S) {
			mapView.setSatellite(!mapView.isSatellite());
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_Z) {
			mapView.displayZoomControls(true);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The ids match onCreateOptionsMenu: 0 satellite, 1 map, 2 my location.
		switch (item.getItemId()) {
		case 0:
			mapView.setSatellite(true);
			break;
		case 1:
			mapView.setSatellite(false);
			break;
		case 2:
			// A false result from the repeated request shows the maptip string as a long toast.
			if (!locationHelper.requestLocationUpdates(locationListener)) {
				Toast.makeText(this, R.string.maptip, Toast.LENGTH_LONG).show();
			}
			break;
		}

		// Returns false for every item, including handled ones.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only the first.
		new StartupDelayTask(this).execute(500);
	}
}
