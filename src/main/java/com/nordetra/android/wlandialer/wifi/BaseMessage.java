package com.nordetra.android.wlandialer.wifi;

/**
 * An entry of the connect panel's list; getType chooses its view (0 status, 2 section title,
 * 3 hotspot, 4 operator, 7 no Wi-Fi found).
 */
public abstract class BaseMessage {

    public abstract int getType();
}
