package com.nordetra.android.wlandialer.ad;

import android.content.DialogInterface;

import net.youmi.android.offers.OffersManager;

/**
 * The Continue of the ad centre's not-logged-in dialog: opens the offers wall without logging in.
 */
class ContinueListener implements DialogInterface.OnClickListener {
	private final ADCenterActivity activity;

	ContinueListener(ADCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		OffersManager.getInstance(activity).showOffersWall();
	}
}
