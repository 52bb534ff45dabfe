package com.nordetra.android.wlandialer.wifidirect;

import android.content.Context;
import android.view.View;

import com.nordetra.android.wlandialer.wifidirect.task.ReceiveListener;

/**
 * Receives one file on the group owner: FileTransferTool's server task under the name the screen uses.
 */
public class ReceiveFileTask extends FileTransferTool.FileServerAsyncTask {

	public ReceiveFileTask(Context context, View statusText, ReceiveListener listener) {
		super(context, statusText, listener);
	}
}
