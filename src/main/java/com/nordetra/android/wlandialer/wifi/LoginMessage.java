/*
 * Message of type 3 carrying public hotspot, SSID, level, icon resource and point-type fields for
 * a login.
 */
package com.nordetra.android.wlandialer.wifi;

public class LoginMessage extends BaseMessage {
    public Hotspot hotspot;
    public String  ssid;
    public int     level;
    public int     iconRes;
    public int     pointType;

    @Override
    public int getType() {
        return 3;
    }

}
