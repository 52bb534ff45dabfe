/*
 * Builds a point of interest from a JSONObject with an id, name, coordinates and address.
 */
package com.nordetra.android.wlandialer.data;

import org.json.JSONObject;

public class PoiItem {
    /**
     * The constructor never sets distance, so it stays 0.0 until a caller assigns it.
     */
    public double distance;
    public String sid;
    public String name;
    public double longitude;
    public double latitude;
    public String address;

    public PoiItem(JSONObject o) {
        this.sid = o.optString("sid");
        this.name = o.optString("name");
        // Missing coordinates become NaN from optDouble rather than 0.
        this.longitude = o.optDouble("longitude");
        this.latitude = o.optDouble("latitude");
        this.address = o.optString("address");
    }

    public String getAddress() {
        return address;
    }

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
