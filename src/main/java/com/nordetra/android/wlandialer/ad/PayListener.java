package com.nordetra.android.wlandialer.ad;

/**
 * The Continue of the ad centre's pending-message dialog: once the message is read, the offers wall opens.
 */
final class PayListener extends ContinueListener {

	PayListener(ADCenterActivity activity) {
		super(activity);
	}
}
