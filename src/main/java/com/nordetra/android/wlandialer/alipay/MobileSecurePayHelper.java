/*
 * Reports whether the Alipay secure-payment package is installed and, when it is not, starts an
 * asynchronous install flow. The bundled plugin APK is copied from assets into the cache directory
 * and a progress dialog is shown. A worker thread then reads the APK's version and posts it to an
 * Alipay update endpoint. If an update URL comes back, a FileDownloader is pointed at the same
 * cache path. After a download success or failure, or when no URL is returned, the handler
 * dismisses the dialog and offers to install the cached APK. The constructor's context must be an
 * Activity for this flow.
 */
package com.nordetra.android.wlandialer.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.MyAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供监测安全支付服务快捷支付服务是否已经安装.未安装的话，系统会提示先安装该服务。
 * 
 */
public class MobileSecurePayHelper {
	private ProgressDialog progressDialog = null;

	Context context = null;
	
	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/**
	 * 检测安全支付服务是否安装
	 * 
	 */
	public final boolean isAlipayInstalled() {
		// Returns false straight away when the package is missing, even though the install flow
		// keeps running in the background.
		boolean bRet = false;

		PackageManager manager = context.getPackageManager();

		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			// Compares package names case-insensitively across every installed package.
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				bRet = true;
				break;
			}
		}

		if (!bRet) {
			final File cacheDir = context.getCacheDir();
			final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";

			// If the bundled asset cannot be copied, nothing is shown and false is returned.
			if (!copyAssetToFile(context, "alipay_plugin_20120428msp.apk",
					cachePath)) {
				return bRet;
			}
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle(null);
			dialog.setMessage("正在检测安全支付服务版本");
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			// Casts the context to Activity, so a non-Activity context throws ClassCastException
			// here.
			dialog.setOnCancelListener(new BaseHelper.DialogCancelListener((Activity) context));
			dialog.show();
			progressDialog = dialog;

			new Thread(new Runnable() {
				@Override
				public void run() {
					PackageInfo apkInfo = getApkPackageInfo(context, cachePath);
					String url = getUpdateUrl(apkInfo);
					if(url != null){
						FileDownloader downloader = new FileDownloader();
						downloader.setUrl(url);
						downloader.setSavePath(cachePath);
						
						downloader.setDownloadListener(new FileDownloader.DownloadListener(){

							@Override
							public void onSuccess() {
								Message msg = handler.obtainMessage(2, cachePath);
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure() {
								Message msg = handler.obtainMessage(3, cachePath);
								handler.sendMessage(msg);
							}});
						FileDownloader.DownloadHandler downloadHandler = downloader.new DownloadHandler(Looper.getMainLooper());
						new Thread(new FileDownloader.DownloadTask(downloader, downloadHandler)).start();
					}else{
						// Code 4 means no update URL, which covers lookup failures too, and still
						// leads to the install prompt for the bundled copy.
						Message msg = handler.obtainMessage(4, cachePath);
						handler.sendMessage(msg);
					}
				}
			}).start();
		}

		return bRet;
	}

	public final void showInstallDialog(final Context ctx, final String apkPath){
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
        builder.init();
		builder.setTitle(ctx.getResources().getString(R.string.confirm_install_hint));
		builder.setMessage(ctx.getResources().getString(R.string.confirm_install));
		builder.setPositiveButton(android.R.string.ok, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The APK sits in the app's private cache, so it is made readable to
							// others with mode 644 for the package installer; a failure is only
							// printed and the installer is launched anyway.
							String command="chmod 644 "+apkPath;
							java.lang.Runtime.getRuntime().exec(command);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets this start from a context that is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + apkPath),
								"application/vnd.android.package-archive");
						ctx.startActivity(intent);
					}
		});
		builder.setNegativeButton(ctx.getResources().getString(android.R.string.cancel));
		builder.show();
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this helper; codes 2, 3 and 4 are handled alike.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 2:
				case 3:
				case 4:
					dismissProgressDialog();
					final String apkPath = (String) msg.obj;
					showInstallDialog(MobileSecurePayHelper.this.context, apkPath);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 拷贝安装包
	 * 
	 */
	private static boolean copyAssetToFile(Context context, String assetName,
			String outFilePath) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			inputStream = context.getAssets().open(assetName);
			File file = new File(outFilePath);
			// createNewFile keeps an existing file, and FileOutputStream then truncates it, so a
			// stale copy is overwritten.
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			// Copies in 1 KB chunks until read returns 0 or -1 at the end of the asset.
			while ((byteCount = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, byteCount);
			}
			fileOutputStream.close();
			inputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 判断客户端版本
	 * 
	 */
	public static PackageInfo getApkPackageInfo(Context context, String file) {
		PackageManager pm = context.getPackageManager();
		// Parses the archive file without installing it; the result is null if the file is not a
		// readable APK.
		PackageInfo pi = pm.getPackageArchiveInfo(file,
				PackageManager.GET_META_DATA);
		return pi;
	}

	/**
	 * 获得安装包更新url信息
	 * 
	 */
	public final String getUpdateUrl(PackageInfo pi) {
		String url = null;
		try {
			// A null response or null package info throws inside this try and ends as a null URL,
			// as does a missing needUpdate or updateUrl key.
			JSONObject response = requestUpdateInfo(pi.versionName);

			// Matches any case of true, so TRUE or True also count as an update.
			final boolean needUpdate = response.getString("needUpdate")
					.equalsIgnoreCase("true");
			if (needUpdate) {
				url = response.getString("updateUrl");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * 更新
	 * 
	 */
	private JSONObject requestUpdateInfo(String versionName) {

		JSONObject objResponse = null;
		try {
			JSONObject objRequest = new JSONObject();
			objRequest.put("action", "update");
			JSONObject objData = new JSONObject();
			objData.put("platform", "android");
			objData.put("version", versionName);
			objData.put("partner", "");
			objRequest.put("data", objData);

			objResponse = postRequest(objRequest.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objResponse;
	}

	private JSONObject postRequest(String data) {
		JSONObject result = null;
		final NetworkManager nm = new NetworkManager(context);
		try {
			final String strResult;
			synchronized (nm) {
				strResult = nm.post(data, "https://msp.alipay.com/x.htm");
			}

			// A network error or a body that is not a JSON object leaves the result null.
			result = new JSONObject(strResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null) {
			result.toString();
		}

		return result;
	}

	/**
	 * Clears the field after dismissing so repeat calls do nothing; any exception from dismiss is
	 * printed and ignored.
	 */
	final void dismissProgressDialog() {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
