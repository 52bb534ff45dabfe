/*
 * Writes SDK messages to the Android info log under one fixed tag, each prefixed with an arrow.
 */
package com.nordetra.stats;

import android.util.Log;

public class SdkLog {
    public static void log(String message){
        Log.i("filter_sdk：", "--->" + message);
    }
}
