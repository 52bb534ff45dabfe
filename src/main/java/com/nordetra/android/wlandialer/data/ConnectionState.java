/*
 * Mutable holder for the current connection state, with a status code, SSID, IP address, gateway,
 * start time and last-update time, exposed only through getters and setters.
 */
package com.nordetra.android.wlandialer.data;

public class ConnectionState {
    private int status;
    /**
     * The three strings start empty rather than null, so readers get "" until a setter is called;
     * a setter can still store null.
     */
    private String ssid = "", ipAddress = "", gateway = "";
    /**
     * startTime and lastUpdate stay 0 until set, and nothing here checks their unit or their
     * order.
     */
    private long startTime;
    private long lastUpdate;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getGateway() {
        return gateway;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getStatus() {
        return status;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSsid() {
        return ssid;
    }
}
