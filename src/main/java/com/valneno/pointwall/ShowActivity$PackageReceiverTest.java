/*
 * Listens for app installs and removals, takes the package name from the intent data and passes
 * the action and name to PackageEventReporter. An install also schedules PackageAddedTask to run
 * two seconds later.
 */
package com.valneno.pointwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sdk.ad.core.PackageEventReporter;

public class ShowActivity$PackageReceiverTest extends BroadcastReceiver {
	String packageName;
	String packageAction;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String str = intent.getDataString();
				// The data string has the form "package:com.example.app", and the 8-character
				// prefix "package:" is dropped.
				packageName = str.substring(8);
				packageAction = "remove";
			} else {
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					final String str = intent.getDataString().substring(8);
					packageName = str;
					packageAction = "add";
					// A Handler created here posts to the looper of the thread that runs
					// onReceive.
					new Handler().postDelayed(new PackageAddedTask(this, context, str),
							2000L);
				}
			}
			PackageEventReporter.report(packageAction, packageName);
		} catch (Exception e) {

		}
	}

	public ShowActivity$PackageReceiverTest(ShowActivity activity) {
		super();
	}
}
