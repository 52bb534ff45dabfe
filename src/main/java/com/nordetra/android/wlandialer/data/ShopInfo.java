/*
 * Parses a shop description body into a name, identifiers, location text, coordinates and seven
 * per-weekday opening values. Parsing uses the throwing getInt, getString and getDouble, so the
 * first missing or mistyped key stops the constructor. The exception is logged, and every field
 * after that point keeps its default. The text fields and weekday values have getters, while sid,
 * longitude and latitude have only setters.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class ShopInfo {
    /**
     * These strings stay null, not empty, when parsing stops before them.
     */
    private String name, sid, type, province, city, district, address, landmark, coverage;
    private double longitude, latitude;
    /**
     * One int per weekday, taken from the open_* keys; the code stores the values without
     * interpreting them.
     */
    private int openMon, openTue, openWed, openThu, openFri, openSat, openSun;

    public ShopInfo(String body) {
        try {
            JSONObject response = new JSONObject(body);
            // The weekdays are read in the order Tue, Fri, Sun, Thu, Sat, Wed, Mon. So a missing
            // "open_thu" leaves Thu, Sat, Wed and Mon at 0, and every text field null and both
            // coordinates 0.0, while Tue, Fri and Sun are already set.
            setOpenTue(response.getInt("open_tue"));
            setOpenFri(response.getInt("open_fri"));
            setOpenSun(response.getInt("open_sun"));
            setOpenThu(response.getInt("open_thu"));
            setOpenSat(response.getInt("open_sat"));
            setOpenWed(response.getInt("open_wed"));
            setOpenMon(response.getInt("open_mon"));

            // A missing key throws here and stops all later assignments, so name being set does
            // not mean the address or coordinates were.
            setName(response.getString("name"));
            setSid(response.getString("sid"));
            setAddress(response.getString("address"));
            setProvince(response.getString("province"));
            setCity(response.getString("city"));
            setType(response.getString("type"));
            setDistrict(response.getString("district"));
            setLandmark(response.getString("landmark"));
            setCoverage(response.getString("coverage"));
            // getDouble accepts numbers and numeric strings; a missing or non-numeric value throws
            // and leaves the coordinate at 0.0.
            setLongitude(response.getDouble("longitude"));
            setLatitude(response.getDouble("latitude"));
        } catch (Exception e) {
            // No flag records a failure, so a caller can tell a partly filled ShopInfo from a
            // complete one only by finding null or zero fields.
            LogTool.e(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOpenMon(int openMon) {
        this.openMon = openMon;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getType() {
        return type;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setOpenTue(int openTue) {
        this.openTue = openTue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setOpenWed(int openWed) {
        this.openWed = openWed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setOpenThu(int openThu) {
        this.openThu = openThu;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setOpenFri(int openFri) {
        this.openFri = openFri;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setOpenSat(int openSat) {
        this.openSat = openSat;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setOpenSun(int openSun) {
        this.openSun = openSun;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public int getOpenMon() {
        return openMon;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public int getOpenTue() {
        return openTue;
    }

    public int getOpenWed() {
        return openWed;
    }

    public int getOpenThu() {
        return openThu;
    }

    public int getOpenFri() {
        return openFri;
    }

    public int getOpenSat() {
        return openSat;
    }

    public int getOpenSun() {
        return openSun;
    }
}
