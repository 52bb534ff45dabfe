/*
 * Every broadcast this receiver gets starts ESurflingWiFiService. For the connectivity-change
 * action, an extra is added to the service intent before it is started.
 */
package com.nordetra.android.wlandialer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.service.ESurflingWiFiService;

public class ConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent intentAction=new Intent();
            intentAction.setClass(context, ESurflingWiFiService.class);
            // If the action is null, this throws, the exception is logged, and the service is not
            // started.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                intentAction.putExtra("","");
            }
            context.startService(intentAction);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
}
