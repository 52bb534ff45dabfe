/* Stand-in for the Baidu map SDK (a map renderer): an image for the map; the plain map draws none. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
