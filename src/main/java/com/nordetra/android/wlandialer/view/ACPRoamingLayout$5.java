package com.nordetra.android.wlandialer.view;

import android.os.Message;

import java.util.TimerTask;

/**
 * Counts are predecremented: the first tick, at schedule time, sends 59, and zero arrives 59
 * seconds later.
 */
final class ACPRoamingLayout$5 extends TimerTask {
	final ACPRoamingLayout roamingLayout;
	int countdown = 60;
	ACPRoamingLayout$5(ACPRoamingLayout layout){
		super();
		roamingLayout = layout;
	}
	
	@Override
	public void run() {
		roamingLayout.messageHandler.sendMessage(Message.obtain(
				roamingLayout.messageHandler, 46,--countdown));
	}
}
