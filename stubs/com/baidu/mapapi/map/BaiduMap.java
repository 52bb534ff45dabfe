/*
 * Stand-in for the Baidu map SDK (a map renderer): the map of a plain MapView. It keeps its status (centre
 * and zoom) and tells its status listener of each change as it is made (once laid out); it draws nothing
 * (markers, info window, own position) and has no taps to pass on.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng position);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private MapStatus status = new MapStatus(12, new LatLng(0, 0));
	private OnMapStatusChangeListener statusListener;
	private boolean changed;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		changed = true;
		tellStatus();
	}

	/** A map shows nothing before it is laid out: its listener hears of the changes once it is. */
	void tellStatus() {
		if (changed && statusListener != null && view.getWidth() > 0) {
			changed = false;
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/** A plain map does not animate: the change is made at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public Marker addOverlay(MarkerOptions options) {
		return new Marker(options.position);
	}

	/** The plain map draws no overlays or layers. */
	public void clear() {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
	}

	public void hideInfoWindow() {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	/** The plain map has no taps to pass on. */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}
}
