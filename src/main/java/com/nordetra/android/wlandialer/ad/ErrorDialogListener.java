package com.nordetra.android.wlandialer.ad;

import android.content.DialogInterface;

/**
 * The OK of the gift screen's no-network dialog: without the server there is no gift, so the screen closes.
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {
	private final PresentActivity activity;

	ErrorDialogListener(PresentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
