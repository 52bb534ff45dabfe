/*
 * Callbacks for download-manager events, each receiving a Download. onCancel also says whether
 * everything was cancelled, and onRetry passes the attempt count.
 */
package com.nordetra.android.wlandialer.download;

import com.nordetra.android.wlandialer.bean.Download;

public interface OnDownloadManagerListerner {

	void onComplete(Download totalDownload);

	void onUpdate(Download totalDownload);

	void onCancel(Download totalDownload, boolean isAllCancel);

	void onPause(Download totalDownload);

	void onError(Download totalDownload);

	void onConnect(Download totalDownload);

	void onRetry(Download download, int attempts);
}
