package com.nordetra.android.wlandialer.bean;

/**
 * An app that can be downloaded: where to fetch it and its package name.
 */
public class AppInfo {
	public String downloadUrl;
	public String packageName;
}
