package com.nordetra.android.wlandialer.wifi;

public class LoginMessage extends BaseMessage {
    public Hotspot payload;
    public String  userName;
    public int     retryCount;
    public int     timeout;
    public int     flags;

    @Override
    public int getType() {
        return 3;
    }

}
