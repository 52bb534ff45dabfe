package com.nordetra.android.wlandialer;

/**
 * Redraws a ProgressBar's bar for its current progress; ProgressBar posts it to the main handler.
 */
class ProgressRunnable implements Runnable {
	private final ProgressBar bar;

	ProgressRunnable(ProgressBar bar) {
		this.bar = bar;
	}

	@Override
	public void run() {
		ProgressBar.updateBar(bar);
	}
}
