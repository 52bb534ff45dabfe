/*
 * Stand-in for the Baidu map SDK (a map renderer): turns points of the map view into positions and back.
 * The view's centre shows the map's target; at zoom level z a pixel spans 2^(18 - z) metres.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private static final double METRES_PER_DEGREE = 111320;
	private final MapStatus status;
	private final int centreX;
	private final int centreY;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.centreX = width / 2;
		this.centreY = height / 2;
	}

	private double degreesPerPixel() {
		return Math.pow(2, 18 - status.zoom) / METRES_PER_DEGREE;
	}

	private double longitudeScale() {
		return Math.cos(Math.toRadians(status.target.latitude));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(status.target.latitude - (point.y - centreY) * degreesPerPixel(),
				status.target.longitude + (point.x - centreX) * degreesPerPixel() / longitudeScale());
	}

	public Point toScreenLocation(LatLng position) {
		return new Point((int) Math.round(centreX + (position.longitude - status.target.longitude) * longitudeScale() / degreesPerPixel()),
				(int) Math.round(centreY - (position.latitude - status.target.latitude) / degreesPerPixel()));
	}
}
