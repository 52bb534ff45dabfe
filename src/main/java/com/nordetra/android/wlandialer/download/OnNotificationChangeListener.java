/*
 * Single callback taking a Download; AppFragment sets DownloadNotification's instance on each
 * Download it starts.
 */
package com.nordetra.android.wlandialer.download;

import com.nordetra.android.wlandialer.bean.Download;

public interface OnNotificationChangeListener {

	void OnChangeNotificationState(Download download);
}
