/*
 * Checks a server for a newer build of the app, downloads it, verifies it and hands it off for
 * installation. checkUpdate starts UpdateTask, whose background step calls getUpdateInfo to query
 * ApiClient and whose UI step starts a DownloadHelp download of the returned URL when resultCode
 * is positive. On success the file is renamed to carry the version code, its digest is compared
 * with the server's, and the path is stored in PrefsUtil and broadcast locally. The silent flag,
 * set through setSilent before a check, gates the dialogs, toasts and notifications.
 * hasValidDownloadedApk later re-reads the stored path and clears it when the file is gone or not
 * newer than the installed build.
 */
package com.nordetra.android.wlandialer.customer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.account.AccountChecker;
import com.nordetra.android.wlandialer.api.ApiClient;
import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.download.DownloadHelp;
import com.nordetra.android.wlandialer.download.DownloadUtil;
import com.nordetra.android.wlandialer.download.UIManager;
import com.nordetra.android.wlandialer.util.DigestUtil;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class UpdateApp {
	private static final String TAG = UpdateApp.class.getSimpleName();
	/**
	 * Assigned on the UI thread by showProgressDialog and dismissed by onPostExecute or a failed
	 * download; it stays null when silent or when the context is not an Activity.
	 */
	ProgressDialog progressDialog;
	Context context;
	/**
	 * When true, the UI helpers below skip their dialogs, toasts and notifications, and the
	 * download runs without its notification.
	 */
	private boolean silent = false;

	public UpdateApp(Context context) {
		this.context = context;
	}

	public UpdateApp(Context context, byte b) {
		this.context = context;
		silent = false;
	}

	/**
	 * Silent when silent updating is enabled and this is not an auto update.
	 * 
	 * @param isAutoUpdate
	 */
	public final void setSilent(boolean isAutoUpdate) {
		// Example: with the silent-update preference on and isAutoUpdate false, silent becomes
		// true; with isAutoUpdate true it is false whatever the preference says.
		if (PrefsUtil.isSilentUpdate(context) && !isAutoUpdate) {
			silent = true;
		} else {
			silent = false;
		}
	}

	/**
	 * @Description: Show have update notification
	 */
	@SuppressWarnings("deprecation")
	public final void showUpdateNotification() {
		if (!silent) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);

			int icon = R.drawable.notify_gray;
			CharSequence tickerText = context.getString(R.string.haveupdate);
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			CharSequence contentTitle = context
					.getString(R.string.app_name);
			CharSequence contentText = tickerText;
			// An ongoing notification cannot be swiped away by the user and stays until it is
			// cancelled through the manager.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(context, contentTitle,
					contentText, contentIntent);
			// Id 100 is fixed, so posting again replaces the earlier update notification instead
			// of adding a second one.
			mNotificationManager.notify(100, notification);
		}
	}

	/**
	 * @Function: com.nordetra.android.wlandialer.customer.UpdateApp.showUpdateDialog
	 * @Description: Show have update dialog
	 * 
	 * @param supportFragmentManager
	 * @return: boolean
	 */
	public final boolean showUpdateDialog(FragmentManager supportFragmentManager) {
		if (!silent) {
			// Returns whether the dialog was shown, so a silent caller gets false and can carry on
			// without user input.
			WlanAlertDialogFragment
					.newInstance(11)
					.show(supportFragmentManager,
							"dialog");
			return true;
		} else {
			return false;
		}
	}

	public final boolean isMobileNetwork() {
		// Only types 2 and 4 reported by NetworkUtil count as mobile; any other value returns
		// false.
		int network = NetworkUtil.getNetworkType(context, 0);
		if (network == 2
				|| network == 4) {
			return true;
		}
		return false;
	}

	public final void checkUpdate(String url) {
		// Null, empty and "-" are all normalised to an empty string before it is sent to the
		// server query.
		if (TextUtils.isEmpty(url) || url.equals("-")) {
			url = "";
		}
		UpdateTask task = new UpdateTask();
		task.execute(url);
	}
	
	/**
	 * Check new version application
	 * @Function: com.nordetra.android.wlandialer.customer.UpdateApp.hasNewVersion
	 *
	 * @return 
	 * 		True: Has new version;
	 */
	public final boolean hasNewVersion(){
		// Runs the same query as UpdateTask but on the calling thread, and caches the server
		// description (or null when there is no update) in preferences.
		UpdateInfo ui= getUpdateInfo("");
		if (ui != null
				&& ui.getResultCode() > 0) {
			PrefsUtil.setUpdateDescription(context,ui.getDescription());
			return true;
		}else{
			PrefsUtil.setUpdateDescription(context,null);
			return false;
		}		
	}

	/**
	 * Background step fetches UpdateInfo; UI step dismisses the progress dialog and either starts
	 * the download or reports the description.
	 */
	final class UpdateTask extends AsyncTask<String, Void, Object> {

		UpdateInfo info;

		@Override
		protected Object doInBackground(String... str) {
			return getUpdateInfo(str[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			UpdateInfo ui = (UpdateInfo) obj;
			// When the dialog was shown, the task stops here if the Activity is finishing, so
			// nothing is downloaded for a closing screen.
			if (!silent && progressDialog != null) {
				progressDialog.dismiss();
				if (!(context instanceof Activity)
						|| ((Activity) context).isFinishing()) {
					return;
				}
			}
			info = ui;
			// A positive code only comes from a server result of 1, which means the update fields
			// were filled in.
			if (ui.getResultCode() > 0) {
				final Intent intent = new Intent(UIManager.getInstance()
						.getBaseContext(), MainActivity.class);
				intent.putExtra("updateApp", true);
				final DownloadHelp dh = DownloadHelp
						.getInstance(UIManager.getInstance().getBaseContext());
				// An existing download for the same URL means one is already running, so no second
				// download or listener is added.
				Download download = dh.getDownloading(info.getUrl());
				if (download == null) {
					if (!silent) {
						dh.setIsShowNotification(true);
					} else {
						dh.setIsShowNotification(false);
					}
					// The intent carries updateApp=true so MainActivity can tell it was opened
					// from the update download.
					dh.down(
							info.getUrl(),
							UIManager.getInstance().getBaseContext()
									.getString(R.string.update_app), intent);
					dh.addListener(new DownloadHelp.OnDownloadListener() {
						@Override
						public void onDownloadFailed(Download download) {
							dismissProgressDialog();
						}

						@Override
						public boolean onDownloadSuccess(Download download) {
							boolean fine = false;
							if (TextUtils.equals(download.url,
									info.getUrl())) {
								// Example: if the real name is "dialer.apk" and versionCode is 12,
								// the file becomes "dialer_V12.apk" in the same folder as the
								// download; hasValidDownloadedApk later parses the 12 back out of
								// this name.
								String name = Download.getFileRealName(info.url);
								name = name.substring(0,
										name.lastIndexOf("."));
								name = name + "_V"
										+ info.getVersionCode() + ".apk";
								File newFile = new File(download.getPath()
										.substring(
												0,
												download.getPath()
														.lastIndexOf("/")),
										name);
								File df = new File(download.path);
								if (df.exists()) {
									try {
										// The stored path and install broadcast happen only after
										// both the rename and a digest match; otherwise the method
										// returns false.
										if (df.renameTo(newFile)) {
											download.setPath(newFile
													.getAbsolutePath());
											String digest = DigestUtil
													.getFileDigest(newFile);
											// A null server digest never matches, so a download
											// without a digest is never offered for install.
											if (info.getDigest() != null && digest.equals(info.getDigest())){
												PrefsUtil.setApkPath(context,newFile.getAbsolutePath());
												sendInstallBroadcast(download.path);
												fine = true;				
											}
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							return fine;
						}

						@Override
						public void onDownload(Download download,
								int progress) {
							// With silent updating on, progress callbacks resume a paused download
							// while isMobileNetwork is true and pause it otherwise.
							if (PrefsUtil.isSilentUpdate(context)) {
								if(isMobileNetwork()){
									if (isMobileNetwork() && download.getStatus() == Download.DownloadStatus.PAUSED) {
										dh.down(download,intent);
									}
								}else{
									dh.pause(download,true);
									download.setStatus(Download.DownloadStatus.PAUSED);
								}								
							}
						}

						@Override
						public void onPause(Download download,
								boolean isOther) {
						}
					});						
				}
			} else {
				// No update: the description holds either the server's message, the
				// current-version text or the error string.
				if (!silent) {
					showToast(Html.fromHtml(ui.getDescription()));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
	}

	/**
	 * resultCode stays -1 unless getUpdateInfo sees a server result of 1; url and digest stay null
	 * in that case.
	 */
	final class UpdateInfo {
		private String description;// 版本描述
		private int resultCode = -1;// 是否有新版本 1:有
		private String digest;// 文件摘要
		private String apkSize;
		private int versionCode;

		public UpdateInfo(String error) {
			this.description = error;
			this.digest = null;
			this.resultCode = -1;
		}

		public final int getResultCode() {
			return resultCode;
		}

		public final void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public final String getUrl() {
			return url;
		}

		public final void setUrl(String url) {
			this.url = url;
		}

		String url = null;// 升级包位置

		public final String getDigest() {
			return digest;
		}

		public final void setDigest(String digest) {
			this.digest = digest;
		}

		public final String getDescription() {
			return description;
		}

		public final void setDescription(String description) {
			this.description = description;
		}

		public final void setApkSize(String apkSize) {
			this.apkSize = apkSize;
		}

		public final int getVersionCode() {
			return versionCode;
		}

		public final void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}
	}
	
	/**
	 * Get update info
	 * @Function: com.nordetra.android.wlandialer.customer.UpdateApp.getUpdateInfo
	 *
	 * @return
	 */
	private UpdateInfo getUpdateInfo(String url) {
		// Any failure falls back to the getupdateerror text, so the caller always gets a non-null
		// object.
		String message = UIManager.getInstance().getBaseContext()
				.getString(R.string.getupdateerror);
		AccountChecker.log("getUpdateInfo:%s",
				new Object[] { "Start" });
		UpdateInfo s = new UpdateInfo(message);
		try {
			PackageInfo packageInfo;
			packageInfo = UIManager.getInstance().getBaseContext()
					.getPackageManager().getPackageInfo(
							UIManager.getInstance().getBaseContext()
									.getPackageName(), 0);
			String appid = packageInfo.packageName;
			String appver = String.valueOf(packageInfo.versionCode);
			// Until the server answers, the description reads as the current version, which is
			// what a result of 0 leaves behind.
			s.setDescription(String.format(UIManager.getInstance()
					.getBaseContext()
					.getString(R.string.currurentversion),
					packageInfo.versionName));
			String channel = packageInfo.versionName;
			// Example: versionCode 12 and versionName "2.1" give "12+2.1".
			String associatorName = appver + "+" + channel;
			TelephonyManager mTm = (TelephonyManager) UIManager.getInstance()
					.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Subscriber id and device id joined with "@" identify the device to the update
			// server.
			String deviceid = mTm.getSubscriberId() + "@" + mTm.getDeviceId();
			JSONObject sss = null;
			sss = ApiClient.getInstance().getUpdateInfo(
					associatorName, deviceid, Build.VERSION.SDK,
					Build.MANUFACTURER, Build.MODEL, url);
			if (sss != null) {
				int result = sss.getInt("result");
				if (result == 1) {
					JSONObject sj = new JSONObject(sss
							.getString("updates"));
					s.setDescription(sj.getString("descript"));
					s.setDigest(sj.getString("digest"));
					s.setUrl(sj.getString("oprurl"));
					s.setApkSize(sj.getString("apkSize"));
					s.setVersionCode(sj.getInt("versionCode"));
					s.setResultCode(result);
				} else if (result < 0) {
					s.setDescription(sss.getString("description"));
				}
			} else {
				s.setDescription(UIManager.getInstance().getBaseContext()
						.getString(R.string.getupdateerror));
				AccountChecker.log("getUpdateInfo:%s",
						new Object[] { "Null" });
			}
		} catch (Exception e) {
			s.setDescription(UIManager.getInstance().getBaseContext()
					.getString(R.string.getupdateerror));
		}
		return s;
	}

	public final void showToast(final CharSequence message) {
		// Posts to the UI thread because it is also reached from the background download
		// callbacks; skipped when silent or the Activity is finishing.
		if (!silent && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}

	public final void showProgressDialog() {
		if (!silent && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Indeterminate and cancelable dialog showing the "checking update" text.
					progressDialog = ProgressDialog.show(context, null,
							context.getResources().getString(
									R.string.checkupdate), true, true);
				}
			});

		}
	}

	public final void dismissProgressDialog() {
		if (!silent) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process with this
	 * action see the path.
	 */
	public final void sendInstallBroadcast(String path) {
		Intent installIntent = new Intent();
		installIntent.setAction("com.nordetra.android.wlandialer.action.installNewVersion");
		installIntent.setPackage(context.getPackageName());
		installIntent.putExtra("path", path);
		LocalBroadcastManager.getInstance(context).sendBroadcast(installIntent);
	}
	
	/**
	 * Get saved apk full path
	 * @Function: com.nordetra.android.wlandialer.customer.UpdateApp.getSavedApkPath
	 * 
	 * @return 
	 * 		null -> Not exit
	 */
	public final String getSavedApkPath(){
		String apkPath = PrefsUtil.getApkPath(context);
		// Empty and null are both reported as null.
		if (apkPath == null || "".equals(apkPath)) {
			return null;
		}
		return apkPath;
	}
	
	/**
	 * Clears the stored path whenever it returns false, so a stale entry is dropped on the first
	 * check.
	 */
	public final boolean hasValidDownloadedApk(){
		boolean isValid = true;
		String apkPath = PrefsUtil.getApkPath(context);
		if (apkPath == null || TextUtils.isEmpty(apkPath)) {
			PrefsUtil.setApkPath(context,null);
			isValid=false;
		}else{
			if (!DownloadUtil.isFileExist(context,apkPath)) {
				PrefsUtil.setApkPath(context,null);
				isValid = false;;
			}else{
				//validate file version
				int apkVer = -1;;
				// Example: "/sdcard/d/dialer_V12.apk" gives "/sdcard/d/dialer_V12." here, then the
				// text between the first "_V" and the last dot, "12", below.
				String name = apkPath.substring(0, apkPath.lastIndexOf(".")+1);
				String ver = name.substring(name.indexOf("_V")+2,name.lastIndexOf("."));
				apkVer = Integer.parseInt(ver);
				int curVer = -1;
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo packageInfo;
					packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
					curVer = packageInfo.versionCode;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Equal or older versions count as already installed; an unreadable installed
				// version leaves curVer at -1.
				if (apkVer > curVer) {
					isValid =  true;
				}else{
					PrefsUtil.setApkPath(context,null);
					isValid =  false;
				}
			}
		}
		return isValid;
	}
}
