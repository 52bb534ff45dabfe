/*
 * Writes messages at info level under a fixed tag, each prefixed with an arrow.
 */
package com.nordetra.sdk;

import android.util.Log;

public class Logcat {

    public static void loge(String log) {
        Log.i("filter_sdk：", "--->" + log);
    }
}
