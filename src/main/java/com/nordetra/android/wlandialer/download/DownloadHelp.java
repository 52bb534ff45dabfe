/*
 * Runs file downloads on background threads and reports their progress in status-bar notifications
 * and to registered listeners. Partial files are resumed with HTTP Range requests. A singleton
 * maps each Download to a Bean holding its live state; down() adds an entry, saves state 1 to the
 * database and starts a thread that runs getFileFromServer() and then delete(). A one-second Timer
 * from updateProgress() redraws notifications for running entries and stops itself once none are
 * left. pause() records a requested pause that the copy loop checks after each buffer, and
 * resuming calls down() again.
 */
package com.nordetra.android.wlandialer.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.hash.HashUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadHelp {

	/**
	 * Added to a download's id to form both its notification id and its PendingIntent request
	 * code.
	 */
	private static int notify_id = 101;

	private static DownloadHelp help;

	private boolean isShowNotification = true;

	/**
	 * Live state for one download. progress is the last percent the copy loop stored. speed counts
	 * the bytes received since the last progress redraw, which resets it, so at the timer's
	 * one-second period it reads as bytes per second. isPauseTemp is the requested pause and
	 * isPause is the pause the copy loop has acted on; while the two differ, a change is still
	 * pending.
	 */
	class Bean {
		int progress;
		int speed;
		Intent intent;
		boolean isPause = false;// Pause the switch
		boolean isPauseTemp = false;// Pause temporary switch
	}

	private Context mContext;
	private DbHelper dbhelp;
	private NotificationManager nm;
	/**
	 * Download threads, the timer thread and callers all use this map; updateProgress() iterates
	 * over a copy of its entries.
	 */
	private Map<Download, Bean> data = new Hashtable<Download, Bean>();
	private List<OnDownloadListener> listeners = new CopyOnWriteArrayList<OnDownloadListener>();

	/**
	 * Keyed by notification id, so repeated updates for one download reuse the same Notification
	 * object.
	 */
	private SparseArray<Notification> ns = new SparseArray<Notification>();

	/**
	 * Building the instance also purges expired downloads through delete().
	 */
	private DownloadHelp(Context context) {
		mContext = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		dbhelp = new DbHelper(mContext.getApplicationContext());
		delete();
	}

	public synchronized static DownloadHelp getInstance(Context context) {
		if (help == null) {
			help = new DownloadHelp(context);
		}
		return help;
	}

	/**
	 * A listener that returns true is removed. The index is then stepped back so that the next
	 * listener, which shifts into the freed slot, is not skipped. Code 101 draws the finished
	 * notification.
	 */
	private void downSuccess(Download d) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i).onDownloadSuccess(d)) {
				listeners.remove(i);
				i--;
			}
		}
		showNotification(d, 101);
	}

	public void setIsShowNotification(boolean isShow) {
		Logger.debug("update", "isShow: " + isShow);
		this.isShowNotification = isShow;
	}

	/**
	 * Starts or resumes a download and returns the same object. A finished download whose file
	 * still exists is only reported as a success. If its file is gone, it is marked failed and
	 * restarted. An entry that is already mapped, not paused and not failed counts as running: any
	 * pending pause is cancelled and no second thread is started.
	 */
	public Download down(final Download down, Intent intent) {
		// state 3: finished, 2: failed
		if (down.state == 3) {
			File local = new File(down.path);
			if (local.exists()) {
				downSuccess(down);
				return down;
			} else {
				down.state = 2;
				new DbHelper(mContext).saveDownload(down);
				data.remove(down);
			}
		}

		if (!data.containsKey(down)) {
			Bean bean = new Bean();

			bean.intent = intent;
			bean.isPause = false;
			bean.isPauseTemp = false;
			data.put(down, bean);
		} else if (!data.get(down).isPause && down.state != 2) {
			data.get(down).isPauseTemp = false;
			return down;
		}

		// State 1 is saved before the thread starts, and the refresh timer is restarted so this
		// download gets drawn.
		down.state = 1;
		dbhelp.saveDownload(down);
		updateProgress();
		new Thread() {

			public void run() {
				getFileFromServer(down);
				delete();

			};

		}.start();

		return down;
	}

	/**
	 * Deletes the files of downloads the database reports as expired, drops map entries with the
	 * same url and deletes the rows. Map removals are collected first and applied after the scan.
	 * Any exception is swallowed, so the constructor and the download threads carry on.
	 */
	private void delete() {

		try {
			List<Download> ds = dbhelp.getExpiredDownloads();
			List<Download> remove = new ArrayList<Download>();
			if (ds.size() > 0) {
				Iterator<Download> db = ds.iterator();
				while (db.hasNext()) {
					Download download = db.next();
					new File(download.path).delete();

					for (Iterator<Download> iterator = data.keySet()
							.iterator(); iterator.hasNext();) {

						Download alldown = iterator.next();

						if (TextUtils.equals(alldown.url, download.url)) {
							remove.add(alldown);
							break;
						}
					}
				}
			}
			dbhelp.deleteDownloads(ds);
			for (Download delete : remove) {
				data.remove(delete);
			}

		} catch (Exception e) {
		}

	}

	private Timer timer;

	/**
	 * Replaces any existing timer so only one redraw loop runs; it first fires after one second
	 * and then every second.
	 */
	private synchronized void updateProgress() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		final Timer current = new Timer();
		timer = current;

		current.schedule(new TimerTask() {

			public void run() {
				boolean flag = false;
				// Works on a copy because download threads may add or remove entries while this
				// runs.
				for (Iterator<Map.Entry<Download, Bean>> iterator = new ArrayList<Map.Entry<Download, Bean>>(data.entrySet())
						.iterator(); iterator.hasNext();) {
					Map.Entry<Download, Bean> typeValue = iterator.next();

					Bean bean = (typeValue.getValue());
					Download de = typeValue.getKey();
					// only running downloads (state 1) are refreshed
					if (bean.isPause || bean.progress >= 100
							|| bean.progress < 0 || de.state != 1) {
						continue;
					}

					if (!flag) {
						flag = true;
					}
					showNotification(typeValue.getKey(), bean.progress);
				}

				// When nothing was drawn, the timer cancels itself. It clears the field only if
				// the field still holds this timer, so a newer timer set by updateProgress() is
				// kept.
				if (!flag) {
					current.cancel();
					synchronized (DownloadHelp.this) {
						if (timer == current) {
							timer = null;
						}
					}
				}
			}

		}, 1000, 1000);
	}

	/**
	 * Matches by substring and keeps the last mapped download whose url contains the argument. If
	 * that download has a path but the file is gone, it is dropped, saved as failed, and null is
	 * returned.
	 */
	public Download getDownloading(String url) {
		Download contains = null;
		for (Iterator<Map.Entry<Download, Bean>> iterator = data.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry<Download, Bean> typeValue = iterator.next();
			if (typeValue.getKey().url.contains(url)) {
				contains = typeValue.getKey();
			}
		}

		if (contains != null && !TextUtils.isEmpty(contains.path)
				&& !new File(contains.path).exists()) {

			data.remove(contains);
			contains.state = 2;

			new DbHelper(mContext).saveDownload(contains);
			return null;
		} else {
			return contains;
		}
	}

	public Download down(final String url, final String name, Intent intent) {
		Download down = new Download();
		// -1 means the size is unknown until the server's content length fills it in.
		down.total = -1;
		down.state = 1;
		down.title = name;
		down.url = url;
		return down(down, intent);
	}

	public static String INTENT_DOWN_EXTRA = "down";

	/**
	 * The progress codes are 101 for finished (tapping opens the file for package install), -1 for
	 * failed, -2 for paused and -3 for running with an unknown size. Any other value is a percent
	 * shown with the speed.
	 */
	private void showNotification(Download down, int progress) {

		if (!isShowNotification)
			return;

		Notification n = ns.get(down.id + notify_id);
		if (n == null) {
			n = new Notification(R.drawable.notify_gray, down.title,
					System.currentTimeMillis());

			ns.put(notify_id + down.id, n);
		}
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		Bean bean = data.get(down);
		if (bean == null) {
			bean = new Bean();
		}
		if (bean.intent != null) {
			// The opened activity receives the download under INTENT_DOWN_EXTRA.
			bean.intent.putExtra(INTENT_DOWN_EXTRA, down);
		}

		PendingIntent contentIntent = null;

		contentIntent = bean.intent != null ? PendingIntent.getActivity(
				mContext, notify_id + down.id, bean.intent, PendingIntent.FLAG_UPDATE_CURRENT)
				: null;
		if (progress == 101) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentItent = null;
			intent.setDataAndType(Uri.fromFile(new File(down.path)),
					"application/vnd.android.package-archive");
			contentItent = PendingIntent.getActivity(mContext, 0, intent, 0);
			n.icon = android.R.drawable.stat_sys_download_done;
			n.setLatestEventInfo(mContext, down.title, "下载完成,点击安装",
					contentItent);
		} else if (progress == -1) {
			n.icon = android.R.drawable.stat_sys_download_done;
			n.setLatestEventInfo(mContext, down.title, "下载失败", contentIntent);
		} else if (progress == -2) {
			n.icon = android.R.drawable.stat_sys_download_done;
			n.setLatestEventInfo(mContext, down.title, "下载暂停", contentIntent);
		} else if (progress == -3) {
			n.icon = android.R.drawable.stat_sys_download_done;
			n.setLatestEventInfo(mContext, down.title, "正在下载中...",
					contentIntent);
		} else {
			DecimalFormat format = new DecimalFormat("#.##");
			String sp = "下载速度";
			// For example, a speed of 1536 is above 1024 but not above 1048576, so it shows 1.5
			// Kb/s.
			if (bean.speed > 1024 * 1024) {
				sp += format.format(bean.speed * 1.0d / (1024 * 1024)) + "Mb/s";
			} else if (bean.speed > 1024) {
				sp += format.format(bean.speed * 1.0d / 1024d) + "Kb/s";
			} else {
				sp += bean.speed + "b/s";
			}
			// Resetting the speed lets the next timer tick count only fresh bytes.
			bean.speed = 0;
			n.icon = android.R.drawable.stat_sys_download;
			n.setLatestEventInfo(mContext, down.title, "已下载" + progress + "%  "
					+ sp, contentIntent);
		}

		nm.notify(notify_id + down.id, n);
	}

	/**
	 * Runs on the download thread. The target file is the existing path if set; otherwise it is a
	 * new file under wifi/dl on external storage, or in app file storage, and that path is saved.
	 * Any pending pause change is then reported through onPause and both pause flags are cleared.
	 */
	private void getFileFromServer(Download down) {
		File pFile;
		RandomAccessFile file = null;
		InputStream in = null;

		try {
			String url = down.url;

			// Hashing the url together with the current time gives each new download of the same
			// url its own file name.
			url = HashUtil.hash(down.url + System.currentTimeMillis());
			mContext.getFileStreamPath(url);

			if (!TextUtils.isEmpty(down.path)) {
				pFile = new File(down.path);
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sdRootPath = Environment.getExternalStorageDirectory();
					File file2 = new File(sdRootPath, "/wifi/dl");
					if (!file2.exists()) {
						file2.mkdirs();
					}
					pFile = new File(file2, url);
					if (!pFile.exists()) {
						pFile.createNewFile();
					}
				} else {
					mContext.openFileOutput(url, 1).close();
					pFile = mContext.getFileStreamPath(url);
				}

				down.path = pFile.getAbsolutePath();
				dbhelp.saveDownload(down);
			}
			Bean b = data.get(down);
			if (b.isPause != b.isPauseTemp) {
				for (OnDownloadListener update : listeners) {
					update.onPause(down, b.isPause);
				}
			}
			b.isPause = false;
			b.isPauseTemp = false;

			HttpURLConnection urlConnection2 = (HttpURLConnection) new URL(
					down.url).openConnection();
			urlConnection2.setConnectTimeout(5 * 1000);
			urlConnection2.setRequestProperty("Accept-Encoding", "identity");
			file = new RandomAccessFile(pFile, "rw");
			// The current file length is the resume point. If the download is already finished, or
			// that length has reached a known total, success is reported without any network read.
			long startPos = file.length();
			if (down.state == 3
					|| (startPos >= down.total && down.total > 0)) {
				down.state = 3;
				downSuccess(down);
				return;
			}

			if (file.length() != 0) {
				// 设置断点续传的数据
				urlConnection2.setRequestProperty("Range", "bytes=" + startPos
						+ "-");
				file.seek(startPos);
			}

			in = urlConnection2.getInputStream();
			if (down.total <= 0)
				down.total = urlConnection2.getContentLength();
			// A 200 reply to a Range request carries the whole file, so the partial content is
			// truncated and writing restarts at offset 0.
			if (urlConnection2.getResponseCode() != 200
					&& urlConnection2.getResponseCode() != 206) {
				Logger.warn("down", "download failed " + down.url);
			} else if (urlConnection2.getResponseCode() == 200 && startPos > 0) {
				file.setLength(0);
				file.seek(0);
			}

			if (down.total <= 0) {
				Logger.warn("down", "can not get file size " + down.url);
			}

			byte[] buffer = new byte[8192];
			int offset = 0;
			// Re-read after a possible truncation, so the byte count starts from what is really on
			// disk.
			startPos = file.length();
			if (down.total <= 0) {
				showNotification(down, -3);
			} else {
				down.bytes = startPos;
				int fromJson = down.getDownloadPercent();
				// The percent is capped at 99, so 100 appears only through the success path. For
				// example, 1000 of 1000 bytes gives 100, which is shown as 99.
				showNotification(down, fromJson >= 100 ? 99 : fromJson);
			}
			down.state = 1;

			if (in != null) {
				while ((offset = in.read(buffer)) != -1) {
					file.write(buffer, 0, offset);
					down.bytes += offset;
					b.speed += offset;
					int percent = down.getDownloadPercent();
					percent = percent >= 100 ? 99 : percent;

					for (OnDownloadListener update : listeners) {
						if (down.total <= 0) {
							update.onDownload(down, -3);
						} else {
							update.onDownload(down, percent);
						}
					}

					// Checked after each 8 KB buffer. On a pause request, isPause takes the
					// requested value and the loop stops. The partial file is left on disk for a
					// later Range resume.
					if (!b.isPauseTemp) {
						if (down.total <= 0) {
							showNotification(down, -3);
						} else {
							b.progress = percent;
						}
					} else {
						b.isPause = b.isPauseTemp;
						break;
					}
				}

				// When the total is unknown it stays -1, so any byte count passes this test and a
				// fully read stream counts as success.
				if (!b.isPause && down.bytes >= down.total) {
					down.state = 3;
					downSuccess(down);
				}
			}

		} catch (Exception e) {
			Logger.error("down", "error=" + e.getMessage(), e);
			// The failed state is set only on the object here; it is not saved to the database.
			for (OnDownloadListener update : listeners) {
				update.onDownloadFailed(down);
			}
			showNotification(down, -1);
			down.state = 2;

		} finally {

			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception e2) {
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}

			}

		}

	}

	/**
	 * Null listeners and ones already registered are ignored.
	 */
	public void addListener(OnDownloadListener listener) {

		if (listener == null)
			return;
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(OnDownloadListener listener) {

		listeners.remove(listener);
	}

	/**
	 * Returns early while an earlier pause change is still pending. A resume request made after
	 * the copy loop has stopped leaves isPause true and isPauseTemp false. That difference makes
	 * down() start a new thread, which resumes from the file length.
	 */
	public synchronized void pause(Download down, boolean isPause) {
		if (data.containsKey(down)) {
			Bean b = data.get(down);
			if (b.isPause != b.isPauseTemp)
				return;
			b.isPauseTemp = isPause;
			if (isPause) {
				showNotification(down, -2);
			}
			if (!isPause && b.isPause != b.isPauseTemp) {
				down(down, b.intent);
			}
		}
	}

	/**
	 * onDownloadSuccess returns true to unregister its listener. onDownload receives -3 when the
	 * size is unknown and 0 to 99 otherwise.
	 */
	public interface OnDownloadListener {
		boolean onDownloadSuccess(Download down);

		void onDownloadFailed(Download down);

		void onDownload(Download down, int percent);

		void onPause(Download down, boolean isPause);

	}
}
