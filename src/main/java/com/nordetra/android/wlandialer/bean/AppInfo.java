package com.nordetra.android.wlandialer.bean;

/**
 * An app that can be downloaded: where to fetch it and its package name, and its id, name and
 * detail page.
 */
public class AppInfo {
	public String downloadUrl;
	public String packageName;
	public int id;
	public String name;
	public String detailUrl;
}
