/*
 * Stand-in: com.liulishuo.filedownloader.BaseDownloadTask under its obfuscated member names: a(path) = setPath,
 * a(listener) = setListener, a() = start, c() = getId. Downloads the URL to the path with HttpURLConnection (so the
 * JVM's proxy setting applies) on its own thread and reports to the listener on the main thread.
 */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseDownloadTask {
	static final byte PENDING = 1, CONNECTED = 2, PROGRESS = 3, COMPLETED = -3, PAUSED = -2, ERROR = -1;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final String url;
	private String path;
	private FileDownloadListener listener;
	volatile byte status;
	volatile boolean paused;

	BaseDownloadTask(String url) {
		this.url = url;
	}

	/** setPath */
	public BaseDownloadTask a(String path) {
		this.path = path;
		return this;
	}

	/** setListener */
	public BaseDownloadTask a(FileDownloadListener listener) {
		this.listener = listener;
		return this;
	}

	/** getId */
	public int c() {
		return (url + "|" + path).hashCode();
	}

	/** start; returns the id */
	public int a() {
		BaseDownloadTask running = FileDownloader.a().tasks.get(c());
		if (running != null && running.status > 0) {
			post(() -> listener.c(this));
			return c();
		}
		FileDownloader.a().tasks.put(c(), this);
		status = PENDING;
		post(() -> listener.a(this, 0, 0));
		Thread worker = new Thread(this::download, "filedownloader");
		worker.setDaemon(true);
		worker.start();
		return c();
	}

	private void download() {
		int soFar = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			final int total = connection.getContentLength();
			final String etag = connection.getHeaderField("ETag");
			status = CONNECTED;
			post(() -> listener.a(this, etag, false, 0, total));
			File file = new File(path);
			file.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					if (paused) {
						status = PAUSED;
						final int at = soFar;
						post(() -> listener.c(this, at, total));
						return;
					}
					out.write(buffer, 0, n);
					soFar += n;
					status = PROGRESS;
					final int at = soFar;
					post(() -> listener.b(this, at, total));
				}
			}
			status = COMPLETED;
			post(() -> {
				listener.a(this);
				listener.b(this);
			});
		} catch (final Exception e) {
			status = ERROR;
			post(() -> listener.a(this, e));
		}
	}

	private void post(Runnable callback) {
		MAIN.post(callback);
	}
}
