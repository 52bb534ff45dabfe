/*
 * Holds a process-wide mode number, starting at 1, that any caller can read or replace through
 * static accessors; getModeName ignores the value and returns one fixed label.
 */
package com.nordetra.wifi.network;

public class NetworkMode {

    public static int mode = 1;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        NetworkMode.mode = mode;
    }

    // Every mode currently reports the same name
    public static String getModeName() {
        String name = "";
        switch (mode) {
            default:
                name = "CDMA+WLAN";
                break;
        }
        return name;
    }
}
