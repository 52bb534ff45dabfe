package com.nordetra.android.wlandialer;

import android.os.Build;

/**
 * The device as the app server knows it.
 */
public class Constants {
    public static final String DEVICE_TYPE = Build.MODEL;
    public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
}
