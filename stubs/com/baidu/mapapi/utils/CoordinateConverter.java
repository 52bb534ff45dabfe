/*
 * Stand-in for the Baidu map SDK (a map renderer): converts a position to the map's coordinates. The
 * location and map stand-ins and the stand-in server use one coordinate system, so the position stays
 * as it is; with no position set there is nothing to convert (null).
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		COMMON
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}
