/*
 * A one-shot timer task that the binder's login schedules 60 seconds after a PPPoE login starts.
 * Unless it is cancelled first, it logs out, clears the service's pppoeTimeoutTask field and
 * broadcasts PPPOE_FINISH with a failure status extra.
 */
package com.nordetra.android.wlandialer.service;

import android.content.Intent;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.util.Logger;

import java.util.TimerTask;

final class PppoeTimeoutTask extends TimerTask {
    final WisprService wisprService;

    PppoeTimeoutTask(WisprService wisprservice)
    {
        super();
        wisprService = wisprservice;
    }

    @Override
    public final void run()
    {
        Logger.debug("wisprService", " pppoe time out, will call wispr logout ");
        if(MainActivity.eventReporter != null){
            MainActivity.eventReporter.report("登出",11015);
        }
        wisprService.binder.logout(false);
        // Clearing the field lets the next PPPoE login schedule a fresh task. The PPPoE receiver
        // and the Wi-Fi listener test this field before cancelling it.
        wisprService.pppoeTimeoutTask.cancel();
        wisprService.pppoeTimeoutTask = null;
        Intent intent = new Intent("com.nordetra.android.wlandialer.WisprService.pppoeloginfinish");
        intent.putExtra("status", "\u767B\u5F55\u5931\u8D25\uFF0CPPPoE\u8BA4\u8BC1\u8D85\u65F6");
        wisprService.sendBroadcast(intent);
    }
}
