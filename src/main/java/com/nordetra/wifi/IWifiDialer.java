package com.nordetra.wifi;

/**
 *a wifi dialer for a special Wifi: login, logout, getEntry...
 */
public interface IWifiDialer {
    /**
     *login, logout functions
     */
    public int login(String account, String pwd);
    public int freeLogin();
    public void logout();
    public void cancel();
    public String getEntry();
    public int getTimeLeft();
    public int checkWifiStatus();
    
    public String getMsgString(final int errCode);
    public String getLoginAccount();
    
}
