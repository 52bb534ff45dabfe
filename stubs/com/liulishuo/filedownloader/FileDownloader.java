/*
 * Stand-in: the FileDownloader library (com.liulishuo.filedownloader) under the obfuscated member names the app calls.
 * a()/getImpl() = getImpl, a(url) = create, a(id) = status of a task, b() = pauseAll. The tasks download over HTTP.
 */
package com.liulishuo.filedownloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {
	private static final FileDownloader IMPL = new FileDownloader();
	final Map<Integer, BaseDownloadTask> tasks = new ConcurrentHashMap<>();

	public static FileDownloader a() {
		return IMPL;
	}

	public static FileDownloader getImpl() {
		return IMPL;
	}

	/** create */
	public BaseDownloadTask a(String url) {
		return new BaseDownloadTask(url);
	}

	/** status of the task with this id: 0 unknown, else BaseDownloadTask's status values */
	public byte a(int id) {
		BaseDownloadTask task = tasks.get(id);
		return task == null ? 0 : task.status;
	}

	/** pauseAll */
	public void b() {
		for (BaseDownloadTask task : tasks.values()) {
			task.paused = true;
		}
	}
}
