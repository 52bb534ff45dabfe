package com.nordetra.android.wlandialer.wifidirect.task;

import com.nordetra.android.wlandialer.wifidirect.FileTransferTool;

/**
 * Start and end of one receive, as FileTransferTool's transfer listener.
 */
public interface ReceiveListener extends FileTransferTool.OnFileTransferListener {
	public void onReceiveStart();

	public void onReceiveEnd();

	default void onStart() {
		onReceiveStart();
	}

	default void onFinish() {
		onReceiveEnd();
	}
}
