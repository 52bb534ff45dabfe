package com.nordetra.android.wlandialer.wifi;

/**
 * A saved hotspot account: a time-card or phone number, its password and its domain (the province
 * realm, e.g. "wlan.sck.chntel.com"), with its row id and what the account list shows of it.
 */
public class Account {
    private String userName;
    private String password;
    private String domain;
    private int id = -1;
    private String standby;
    private boolean editing;
    private int expireStatus;
    private String leftTime;

    public Account() {
    }

    public Account(String userName, String password, String domain, int id) {
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.id = id;
    }

    public String getUsername() {
        return userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccountName() {
        return userName;
    }

    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccountName(String accountName) {
        this.userName = accountName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public String getAttribute() {
        return domain;
    }

    public String getProvinceId() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return id;
    }

    public void setStandby(String standby) {
        this.standby = standby;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public int getExpireStatus() {
        return expireStatus;
    }

    public void setExpireStatus(int expireStatus) {
        this.expireStatus = expireStatus;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }
}
