/*
 * Holds app-wide constants: a debug flag, a log tag prefix, device details read from
 * android.os.Build when the class loads, several numeric codes, and two timeout values that both
 * evaluate to 15000.
 */
package com.nordetra.android.wlandialer;

import android.os.Build;

public class Global {
    public final static boolean DEBUG = false;
    public final static String BASIC_TAG = "Nordetra:";


    public final static String OV = Build.VERSION.SDK;
    public final static String MF = Build.MANUFACTURER;
    public final static String DM = Build.MODEL;
    public static final int SAFT_LOGOUT = 52000;
    public static final int AUTO_LOGOUT_NO_TIME = 11007;
    public static final int AUTO_LOGOUT_NO_BEAN = 11008;
    public static final int SOCKET_TIME_OUT = 15 * 1000;
    public static final int READ_TIME_OUT = 15 * 1000;
    public static final String HEIKKI = "heikki";
    public static final String CLICK_TYPE = "1";
}
