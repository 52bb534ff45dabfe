/*
 * Stand-in: com.liulishuo.filedownloader.FileDownloadListener under its obfuscated member names; called on the main
 * thread.
 */
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {
	/** pending */
	protected abstract void a(BaseDownloadTask task, int soFarBytes, int totalBytes);

	/** connected */
	protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
	}

	/** progress */
	protected abstract void b(BaseDownloadTask task, int soFarBytes, int totalBytes);

	/** blockComplete */
	protected void a(BaseDownloadTask task) {
	}

	/** retry */
	protected void a(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
	}

	/** completed */
	protected abstract void b(BaseDownloadTask task);

	/** paused */
	protected abstract void c(BaseDownloadTask task, int soFarBytes, int totalBytes);

	/** error */
	protected abstract void a(BaseDownloadTask task, Throwable e);

	/** warn: the same task is already running */
	protected abstract void c(BaseDownloadTask task);
}
