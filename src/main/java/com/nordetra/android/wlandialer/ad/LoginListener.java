package com.nordetra.android.wlandialer.ad;

import android.content.DialogInterface;
import android.content.Intent;

import com.nordetra.android.wlandialer.activity.LoginFace;

/**
 * The Log in of the ad centre's not-logged-in dialog: opens the program's login screen.
 */
final class LoginListener implements DialogInterface.OnClickListener {
	private final ADCenterActivity activity;

	LoginListener(ADCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, LoginFace.class));
	}
}
