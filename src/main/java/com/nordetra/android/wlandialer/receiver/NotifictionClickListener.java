/*
 * Reacts to a broadcast by starting ESurflingWiFiService with the boolean extra "connectHotspot"
 * set to true.
 */
package com.nordetra.android.wlandialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.service.ESurflingWiFiService;
import com.nordetra.http.Logger;

public class NotifictionClickListener  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An exception left uncaught in onReceive would crash the app, so any failure to start the
		// service is only logged.
		try {
			Logger.log("-----------------------NotifictionClickListener--------------------------");
			Intent service = new Intent(context, ESurflingWiFiService.class);
			service.putExtra("connectHotspot", true);
			context.startService(service);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
}
