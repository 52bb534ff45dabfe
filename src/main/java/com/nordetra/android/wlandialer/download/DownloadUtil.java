/*
 * Static helpers for the download code: formatting and measuring file sizes, parsing file names
 * and extensions, deleting and locating downloaded files, and checking, installing and launching
 * Android packages. The methods hold no state and do not depend on each other. Several reach the
 * app context through UIManager. Some catch exceptions and return false, null or nothing instead
 * of throwing.
 */
package com.nordetra.android.wlandialer.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.bean.Download;

import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadUtil {

	/** 精确到小数点后面两位 */
	public static final int SCALE = 2;
	/**
	 * Each unit is 1024 times the previous one, from KB up to PB.
	 */
	public static final long SIZE_KB = 1024;
	public static final long SIZE_MB = 1048576;
	public static final long SIZE_GB = 1073741824;
	public static final long SIZE_TB = 1099511627776L;
	public static final long SIZE_PB = 1125899906842624L;

	/**
	 * 获取文件扩展名（小写）
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileExtension(File file) {
		if (file != null) {
			String fileName = file.getName();
			int index = fileName.lastIndexOf('.');
			// index > 0 gives names that start with their only dot no extension, and the upper
			// bound does the same for names ending in a dot. Example: "App.APK" gives "apk", and
			// ".nomedia" gives null.
			if (index > 0 && index < fileName.length() - 1) {
				return fileName.substring(index + 1).toLowerCase();
			}
		}
		return null;
	}

	public static boolean deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				return file.delete();
			}
		}
		return false;
	}

	/**
	 * Unlike getFileExtension, the result keeps the dot and its case. Example: "a.tar.gz" gives
	 * ".gz".
	 */
	public static String getSuffix(String name) {
		String suffix = null;
		if (!TextUtils.isEmpty(name) && name.contains(".")) {
			suffix = name.substring(name.lastIndexOf("."));
		}
		return suffix;
	}

	public static String getFileSizeWithUnit(File file) {
		long size = getFileSize(file);
		return getFileSizeWithUnit(size);
	}

	/**
	 * 转化成带单位的字符串
	 * 
	 * @param size
	 * @return
	 */
	public static String getFileSizeWithUnit(long size) {
		String sizeText = "B";
		if (size >= 0 && size < SIZE_KB) {
			sizeText = size + "B";
		} else if (size >= SIZE_KB && size < SIZE_MB) {
			sizeText = (size / SIZE_KB) + "KB";
		} else if (size >= SIZE_MB && size < SIZE_GB) {
			sizeText = (size / SIZE_MB) + "MB";
		} else if (size >= SIZE_GB && size < SIZE_TB) {
			sizeText = new BigDecimal(Double.valueOf(size + "").toString()).divide(
					new BigDecimal(Double.valueOf(SIZE_GB + "").toString()), SCALE,
					BigDecimal.ROUND_HALF_UP)
					+ "GB";

		} else {
			sizeText = new BigDecimal(Double.valueOf(size + "").toString()).divide(
					new BigDecimal(Double.valueOf(SIZE_TB + "").toString()), SCALE,
					BigDecimal.ROUND_HALF_UP)
					+ "TB";
		}
		return sizeText;
	}

	/**
	 * 得到文件的大小（B）
	 * 
	 * @param file
	 * @return
	 */
	public static long getFileSize(File file) {
		long s = 0;

		if (file != null) {
			if (file.exists() && file.isFile()) {
				s += file.length();
			} else if (file.exists() && file.isDirectory()) {
				File[] fs = file.listFiles();
				for (File f : fs != null ? fs : new File[0]) {
					s += getFileSize(f);
				}
			}
		}

		return s;
	}

	/**
	 * Scans every installed package and compares names case-insensitively.
	 */
	public static boolean isInstallAPK(String packageName) {
		List<PackageInfo> packages = UIManager.getInstance().getBaseContext()
				.getPackageManager().getInstalledPackages(0);
		boolean contain = false;

		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				contain = true;
				break;
			}
		}

		return contain;
	}

	public static void installApk(Context context,String apkfile) {// 这段调用代码是用来安装APK文件
		try {
			if (apkfile == null || "".equals(apkfile)) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);// 启动系统自带的程序

			// The new-task flag lets a non-activity context start the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setDataAndType(Uri.fromFile(new File(apkfile)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Does nothing when the package is not installed or has no launch intent.
	 */
	public static void openApp(String pakeName) {
		PackageManager packageManager = UIManager.getInstance().getBaseContext()
				.getPackageManager();

		PackageInfo info = getPackageInfo(UIManager.getInstance()
				.getBaseContext(), pakeName);
		Intent launchIntent = info != null
				? packageManager.getLaunchIntentForPackage(info.packageName) : null;
		if (launchIntent != null) {
			UIManager.getInstance().getBaseContext().startActivity(launchIntent);
		}
	}

	/**
	 * The file is looked up by the name derived from the URL, inside the download directory stored
	 * in preferences. Any exception is printed and gives false.
	 */
	public static boolean isFileExist(Context context, String url) {
		try {
			final String fileRName = Download.getFileRealName(url);

			String fPath = SharedPreferencesUtil.getDownloadPath(context);

			if (null != fileRName) {
				File file = new File(fPath, fileRName);
				if (file.exists()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void deleteFile(Context context, String url) {
		try {
			final String fileRName = Download.getFileRealName(url);

			String fPath = SharedPreferencesUtil.getDownloadPath(context);

			if (null != fileRName) {
				File file = new File(fPath, fileRName);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getFilePath(Context context, String url) {
		try {
			final String fileRName = Download.getFileRealName(url);

			String fPath = SharedPreferencesUtil.getDownloadPath(context);

			if (null != fileRName) {
				File file = new File(fPath, fileRName);
				if (file.exists()) {
					return file.getPath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null when the package is not installed. The lookup's exception is caught and
	 * printed.
	 */
	public static PackageInfo getPackageInfo(Context context,
			String packageNameTarget) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageNameTarget,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			return packageInfo;
		}

		return null;

	}

	/**
	 * 判断集合数据是否为空
	 * 
	 * @param list
	 *            集合数据
	 */
	public static boolean isEmpty(Collection<? extends Object> list) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		return false;
	}


	public static String getFileName(HttpURLConnection conn, String fileUrl) {
		String name = null;
		// 先判断url中有没有

		// 再判断 getHeaderField有没有
		if (!TextUtils.isEmpty(fileUrl) && fileUrl.contains("/")) {
			if (fileUrl.contains("?")) {
				String subName = fileUrl.substring(0,
						fileUrl.indexOf("?") + 1);
				name = subName.substring(subName.lastIndexOf("/") + 1,
						subName.indexOf("?"));
			} else {
				name = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
			}
		} else {
			if (conn != null) {
				for (int i = 0;; i++) {
					String mine = conn.getHeaderField(i);
					if (mine == null) {
						break;
					}
					if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
						// The header value is lowercased and everything after the last "filename="
						// is returned. Example: "attachment; filename=App.apk" gives "app.apk".
						Matcher m = Pattern.compile(".*filename=(.*)").matcher(
								mine.toLowerCase());
						if (m.find()) {
							return m.group(1);
						}
					}
				}
			}
			name = null;
		}
		return name;
	}

}
