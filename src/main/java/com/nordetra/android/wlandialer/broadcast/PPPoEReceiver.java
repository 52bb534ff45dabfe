/*
 * Broadcast receiver that ignores every intent. Its public no-argument constructor lets the system
 * instantiate it.
 */
package com.nordetra.android.wlandialer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PPPoEReceiver extends BroadcastReceiver {

    public PPPoEReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
