package com.nordetra.android.wlandialer.ad;

import android.os.Handler;

/**
 * The gift screen's handler. Nothing is posted to it: {@link PhoneSubmitTask} shows its answer on the screen itself.
 */
final class PresentHandler extends Handler {

	PresentHandler(PresentActivity activity) {
	}
}
