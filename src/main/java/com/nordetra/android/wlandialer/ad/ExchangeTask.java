package com.nordetra.android.wlandialer.ad;

import android.content.Intent;

/**
 * The ad centre's gift row: the gift, a time card for a phone number, is exchanged on the gift screen
 * ({@link PresentActivity}), which this opens.
 */
final class ExchangeTask {
	private final ADCenterActivity activity;

	ExchangeTask(ADCenterActivity activity) {
		this.activity = activity;
	}

	void execute() {
		activity.startActivity(new Intent(activity, PresentActivity.class));
	}
}
