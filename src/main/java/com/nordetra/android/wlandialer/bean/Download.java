/*
 * Describes one download both as an ORMLite row and as the live object the download code works on.
 * The annotated fields are columns. The task, the two listeners, the AppInfo, suffix and state
 * have no column and exist only in memory. The status drives behaviour: canPause, canDownload and
 * canOpen gate actions, getStatusName turns the status into a string resource through UIManager's
 * base context, and open either launches the installed package or hands the file at path to the
 * system. Progress is derived from bytes and total, and the file name from the URL.
 */
package com.nordetra.android.wlandialer.bean;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.download.DownLoadTask;
import com.nordetra.android.wlandialer.download.DownloadUtil;
import com.nordetra.android.wlandialer.download.OnDownloadListener;
import com.nordetra.android.wlandialer.download.OnNotificationChangeListener;
import com.nordetra.android.wlandialer.download.UIManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.Serializable;

/**
 * Column names come from the constants below; LOCATION and PATH both name the same column, path.
 */
public class Download implements Serializable {

	/**
	 * 字段 :标签
	 */
	public static final String TAB = "tab";
	/**
	 * 字段 :主键id
	 */
	public static final String ID = "id";
	/**
	 * 字段 :包名
	 */
	public static final String PACKAGE_NAME = "packageName";
	/**
	 * 字段 :下载路径
	 */
	public static final String URL = "url";
	/**
	 * 字段 :总大小
	 */
	public static final String TOTAL = "total";
	/**
	 * 字段 :已下载大小
	 */
	public static final String BYTES = "bytes";
	/**
	 * 字段 :名称
	 */
	public static final String TITLE = "title";
	/**
	 * 字段 :路径
	 */
	public static final String PATH = "path";
	/**
	 * 字段 :路径
	 */
	public static final String LOCATION = "path";
	/**
	 * 字段 :文件真实名称
	 */
	public static final String FILE_REAL_NAME = "fileRealName";
	/**
	 * 字段 :下载类型
	 */
	public static final String TYPE = "type";
	/**
	 * 字段 :下载状态
	 */
	public static final String STATUS = "status";
	/**
	 * 字段 :状态码
	 */
	public static final String STATUS_CODE = "statusCode";
	/**
	 * 字段 :状态消息
	 */
	public static final String STATUS_MSG = "statusMsg";

	private static final long serialVersionUID = 1L;

	// ================================orm lite================================
	@DatabaseField(columnName = Download.ID, dataType = DataType.INTEGER, generatedId = true, useGetSet = true)
	public int id;
	@DatabaseField(columnName = Download.URL, dataType = DataType.STRING, useGetSet = true)
	public String url;
	@DatabaseField(columnName = Download.TOTAL, dataType = DataType.LONG, useGetSet = true)
	public long total;
	@DatabaseField(columnName = Download.BYTES, dataType = DataType.LONG, useGetSet = true)
	public long bytes;
	@DatabaseField(columnName = Download.TITLE, dataType = DataType.STRING, useGetSet = true)
	public String title;
	@DatabaseField(columnName = Download.PATH, dataType = DataType.STRING, useGetSet = true)
	public String path;
	/**
	 * Because of useGetSet, the value stored in this column is whatever getFileRealName returns,
	 * and that method prefers the name taken from url over this field; the field only comes back
	 * out when url is empty or has no slash.
	 */
	@DatabaseField(columnName = Download.FILE_REAL_NAME, dataType = DataType.STRING, useGetSet = true)
	private String fileRealName;
	/**
	 * ENUM_INTEGER stores the enum's ordinal, so stored rows depend on the order of the
	 * DownloadStatus constants; new objects start as READY.
	 */
	@DatabaseField(columnName = Download.STATUS, dataType = DataType.ENUM_INTEGER, useGetSet = true)
	public DownloadStatus status = DownloadStatus.READY;
	@DatabaseField(columnName = Download.PACKAGE_NAME, dataType = DataType.STRING, useGetSet = true)
	private String packageName;
	@DatabaseField(columnName = Download.STATUS_CODE, dataType = DataType.INTEGER, useGetSet = true)
	private int statusCode;
	@DatabaseField(columnName = Download.STATUS_MSG, dataType = DataType.STRING, useGetSet = true)
	private String statusMsg;
	@DatabaseField(columnName = Download.TAB, dataType = DataType.STRING, useGetSet = true)
	private String tab;
	// ================================orm lite================================

	private String suffix;
	/**
	 * Runtime-only state with no column, so it is not filled in on an object loaded from the
	 * database.
	 */
	private DownLoadTask downLoadTask;
	private OnDownloadListener onDownloadListener;
	private OnNotificationChangeListener onNotificationChangeListener;
	public int state;
	private AppInfo app;

	public Download() {
		super();
	}

	/**
	 * Copies only the download URL and the package name; the AppInfo itself is not kept unless
	 * setApp is called, and status stays READY.
	 */
	public Download(AppInfo app) {
		url = app.downloadUrl;
		packageName = app.packageName;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public AppInfo getApp() {
		return app;
	}

	public void setApp(AppInfo app) {
		this.app = app;
	}

	public OnDownloadListener getOnDownloadListener() {
		return onDownloadListener;
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	public OnNotificationChangeListener getOnNotificationChangeListener() {
		return onNotificationChangeListener;
	}

	public void setOnNotificationChangeListener(OnNotificationChangeListener onNotificationChangeListener) {
		this.onNotificationChangeListener = onNotificationChangeListener;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public DownLoadTask getDownLoadTask() {
		return downLoadTask;
	}

	public void setDownLoadTask(DownLoadTask downLoadTask) {
		this.downLoadTask = downLoadTask;
	}

	public String getDownloadPercentStr() {
		return getDownloadPercent() + "%";
	}

	/**
	 * Integer percentage truncated toward zero, computed in long: bytes 1536 of total 4096 gives
	 * 153600/4096 = 37. A total of 0 or less yields 0 instead of dividing by zero.
	 */
	public int getDownloadPercent() {
		return total > 0 ? (int) ((bytes * 100) / total) : 0;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * Same value as getFileRealName, taken from the URL when possible.
	 */
	public String getFileName() {
		return getFileRealName();
	}

	/**
	 * 获取原文件名,优先根据URL获取文件名
	 */
	public String getFileRealName() {
		String fileRealName = null;
		// The URL wins whenever it contains a slash; otherwise the stored fileRealName is used,
		// and it may be null.
		if (!TextUtils.isEmpty(url) && url.contains("/")) {
			if (url.contains("?")) {
				String s = url.substring(0, url.indexOf("?") + 1);
				fileRealName = s.substring(s.lastIndexOf("/") + 1, s.indexOf("?"));
			} else {
				fileRealName = url.substring(url.lastIndexOf("/") + 1);
			}
		} else {
			fileRealName = this.fileRealName;
		}
		return fileRealName;
	}

	/**
	 * 获取真实文件名
	 */
	public static String getFileRealName(String url) {
		// Same URL rule as the instance method but with no stored fallback, so it returns null for
		// an empty URL or one without a slash.
		String fileRealName = null;
		if (!TextUtils.isEmpty(url) && url.contains("/")) {
			if (url.contains("?")) {
				String s = url.substring(0, url.indexOf("?") + 1);
				fileRealName = s.substring(s.lastIndexOf("/") + 1, s.indexOf("?"));
			} else {
				fileRealName = url.substring(url.lastIndexOf("/") + 1);
			}
		}
		return fileRealName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public void setFileRealName(String fileRealName) {
		this.fileRealName = fileRealName;
	}

	/**
	 * Only COMPLETED counts as openable; INSTALL does not.
	 */
	public boolean canOpen() {
		return status == DownloadStatus.COMPLETED;
	}

	public void open() {
		if (!canOpen())
			return;
		PackageManager pm = UIManager.getInstance().getBaseContext().getPackageManager();
		// If DownloadUtil finds packageName installed, its launch intent is started; an installed
		// package without a launch intent does nothing.
		PackageInfo info = DownloadUtil.getPackageInfo(UIManager.getInstance().getBaseContext(), packageName);
		if (info != null) {
			Intent it = pm.getLaunchIntentForPackage(info.packageName);
			if (it != null)
				UIManager.getInstance().getBaseContext().startActivity(it);
		} else {
			try {
				// When the package is not installed, an ACTION_VIEW intent with the APK MIME type
				// on the file at path is started. NEW_TASK is required because the start comes
				// from a base context rather than an Activity. Any exception is swallowed, so a
				// failed start leaves no trace.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// 设置intent的Action属性
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 设置intent的 Flag属性
				i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				// 设置intent的data和Type属性。
				UIManager.getInstance().getBaseContext().startActivity(i);
				// 跳转
			} catch (Exception e) {
			}
		}
	}

	public boolean existsOnDisk() {
		// False for a null or empty path; otherwise reports whether the file exists at this
		// moment.
		return !TextUtils.isEmpty(path) ? new File(path).exists() : false;
	}

	public static boolean existsOnDisk(String path) {
		return !TextUtils.isEmpty(path) ? new File(path).exists() : false;
	}

	/**
	 * Each status maps to one string resource: COMPLETED shows download_install and INSTALL shows
	 * download_open. READY, CANCEL, both EXISTS_ states, PRE_DOWNLOADED_DELETE and a null status
	 * all fall through to download. UIManager must already hold a base context.
	 */
	public String getStatusName() {
		return status == DownloadStatus.PENDING ? UIManager.getInstance().getBaseContext().getString(R.string.download_pending)
				: (status == DownloadStatus.CONNECTING ? UIManager.getInstance().getBaseContext()
						.getString(R.string.connecting)
						: (status == DownloadStatus.DOWNLOADING ? UIManager.getInstance().getBaseContext()
								.getString(R.string.downloading)
								: (status == DownloadStatus.PAUSED ? UIManager.getInstance().getBaseContext()
										.getString(R.string.download_pause)
										: (status == DownloadStatus.COMPLETED ? UIManager.getInstance().getBaseContext()
												.getString(R.string.download_install)
												: (status == DownloadStatus.ERROR ? UIManager.getInstance().getBaseContext()
														.getString(R.string.download_error)
														: (status == DownloadStatus.RETRYING ? UIManager.getInstance()
																.getBaseContext()
																.getString(R.string.download_retry)
																: (status == DownloadStatus.INSTALL ? UIManager.getInstance()
																		.getBaseContext()
																		.getString(R.string.download_open)
																		: UIManager.getInstance()
																				.getBaseContext()
																				.getString(R.string.download))))))));
	}

	/**
	 * Same mapping as the instance method, applied to a status passed in.
	 */
	public static String getStatusName(DownloadStatus status) {
		return status == DownloadStatus.PENDING ? UIManager.getInstance().getBaseContext().getString(R.string.download_pending)
				: (status == DownloadStatus.CONNECTING ? UIManager.getInstance().getBaseContext()
						.getString(R.string.connecting)
						: (status == DownloadStatus.DOWNLOADING ? UIManager.getInstance().getBaseContext()
								.getString(R.string.downloading)
								: (status == DownloadStatus.PAUSED ? UIManager.getInstance().getBaseContext()
										.getString(R.string.download_pause)
										: (status == DownloadStatus.COMPLETED ? UIManager.getInstance().getBaseContext()
												.getString(R.string.download_install)
												: (status == DownloadStatus.ERROR ? UIManager.getInstance().getBaseContext()
														.getString(R.string.download_error)
														: (status == DownloadStatus.RETRYING ? UIManager.getInstance()
																.getBaseContext()
																.getString(R.string.download_retry)
																: (status == DownloadStatus.INSTALL ? UIManager.getInstance()
																		.getBaseContext()
																		.getString(R.string.download_open)
																		: UIManager.getInstance()
																				.getBaseContext()
																				.getString(R.string.download))))))));
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	/**
	 * Reordering or inserting constants shifts the ordinals already stored in the status column.
	 */
	public static enum DownloadStatus {
		READY, DOWNLOADING, CONNECTING, RETRYING, PENDING, PAUSED, ERROR, COMPLETED, CANCEL, EXISTS_COMPLETE, EXISTS_UNCOMPLETE, PRE_DOWNLOADED_DELETE, INSTALL;
	}

	/**
	 * Pausing is allowed only while work is active or queued: DOWNLOADING, CONNECTING, PENDING or
	 * RETRYING.
	 */
	public boolean canPause() {
		return status == DownloadStatus.DOWNLOADING || status == DownloadStatus.CONNECTING
				|| status == DownloadStatus.PENDING || status == DownloadStatus.RETRYING;
	}

	/**
	 * Only PAUSED or ERROR can start again; READY is not included.
	 */
	public boolean canDownload() {
		return status == DownloadStatus.PAUSED || status == DownloadStatus.ERROR;
	}
}
