/*
 * Single-method callback on a Download; AppFragment uses one per row to route that row's progress
 * updates.
 */
package com.nordetra.android.wlandialer.download;

import com.nordetra.android.wlandialer.bean.Download;

public interface OnDownloadListener {
	/**
	 * 状态改变时回调
	 */
	public void onUpdate(Download download);
}
