/*
 * Plain holder for one network's SSID, BSSID, connection and authentication flags and a message,
 * with getters for the two identifiers.
 */
package com.nordetra.android.wlandialer.wifi;

public class LoginState {
    public String         ssid;
    public String         bssid;
    public boolean        connected;
    public boolean        authenticated;
    public String         message;

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
