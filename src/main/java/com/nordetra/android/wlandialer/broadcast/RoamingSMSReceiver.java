/*
 * Broadcast receiver that takes no action on any intent, since onReceive is empty.
 */
package com.nordetra.android.wlandialer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RoamingSMSReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
