package com.nordetra.android.wlandialer.wifi;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

/**
 * A hotspot seen in a Wi-Fi scan, kept by WifiScanner from one scan to the next. Point types: 0 an
 * operator hotspot (portal login), 1 an open public hotspot, 2 a private one (password). Security
 * types: 0 open, 1 WEP, 2 WPA-PSK, 3 other (EAP). Signal levels 0 to 3.
 */
public class Hotspot {

    public interface OnStateListener {
        void onUpdate(Hotspot hotspot);

        void onReset(Hotspot hotspot);
    }

    final String ssid;
    ScanResult scanResult;
    WifiConfiguration configuration;
    WifiInfo wifiInfo;
    NetworkInfo.DetailedState detailedState;
    int securityType;
    int pointType;
    int level;
    int errorCode;
    boolean telecom;
    boolean roaming;
    boolean eduSupported;
    private String statusText;
    private String extraInfo;
    private int index;
    private OnStateListener stateListener;

    Hotspot(String ssid) {
        this.ssid = ssid;
    }

    public static String quoteSsid(String ssid) {
        return "\"" + ssid + "\"";
    }

    public String getSsid() {
        return ssid;
    }

    public String getNetworkSsid() {
        return ssid;
    }

    public String getName() {
        return ssid;
    }

    public ScanResult getInfo() {
        return scanResult;
    }

    public boolean isSaved() {
        return configuration != null;
    }

    public WifiConfiguration getConfiguration() {
        return configuration;
    }

    public WifiConfiguration getSavedConfig() {
        return configuration;
    }

    public boolean matches(WifiConfiguration config) {
        return config != null && quoteSsid(ssid).equals(config.SSID);
    }

    public boolean isSame(Hotspot other) {
        return other != null && ssid.equals(other.ssid) && securityType == other.securityType;
    }

    public int getSecurityType() {
        return securityType;
    }

    public int getPointType() {
        return pointType;
    }

    public int getAuthType() {
        return pointType;
    }

    public int getLevel() {
        return level;
    }

    public int getSignalLevel() {
        return level;
    }

    /** No icon of its own: the list picks one by point type and level. */
    public int getIconRes() {
        return 0;
    }

    public boolean isTelecom() {
        return telecom;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public boolean isEduSupported() {
        return eduSupported;
    }

    /** The phone's connection info while on this hotspot, else null. */
    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    /** CONNECTED (or another state) while the phone is on this hotspot; DISCONNECTED after a failed attempt. */
    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    /** Why the last attempt failed, numbered as WifiConfiguration's disable reasons (3: authentication), else 0. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getConnectionState() {
        return statusText;
    }

    public void setStatusText(String text) {
        statusText = text;
        extraInfo = text;
        if (stateListener != null) {
            if (text == null || text.length() == 0) {
                stateListener.onReset(this);
            } else {
                stateListener.onUpdate(this);
            }
        }
    }

    public void setMessage(String text) {
        setStatusText(text);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnStateListener(OnStateListener listener) {
        this.stateListener = listener;
    }
}
