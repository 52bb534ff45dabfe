package com.nordetra.android.wlandialer.view;

import android.os.Message;

import java.util.TimerTask;

/**
 * Counts are predecremented: the first tick sends 29, and zero arrives after 29 further one-second
 * ticks.
 */
final class ACPRoamingLayout$6 extends TimerTask {
	final ACPRoamingLayout roamingLayout;
	int countdown = 30;
	
	ACPRoamingLayout$6(ACPRoamingLayout roamingLayout){
		super();
		this.roamingLayout = roamingLayout;
	}
	
	@Override
	public void run() {
		roamingLayout.messageHandler.sendMessage(Message.obtain(
				roamingLayout.messageHandler, 1,--countdown));
	}
}
