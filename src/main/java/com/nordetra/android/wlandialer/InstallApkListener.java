/*
 * Dialog click callback that, when clicked, passes the settings screen and the APK path, both
 * fixed at construction, to DownloadUtil.installApk.
 */
package com.nordetra.android.wlandialer;

import android.content.DialogInterface;

import com.nordetra.android.wlandialer.download.DownloadUtil;

final class InstallApkListener implements DialogInterface.OnClickListener {
	private final String path;

	InstallApkListener(final SettingActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadUtil.installApk(activity, path);
	}

	final SettingActivity activity;
}
