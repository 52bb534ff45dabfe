/*
 * Gathers app, device, Wi-Fi and location details into one JSON record and hands it to JsonApi as
 * a statistics post after login. getInstance provides one shared instance, and it keeps the
 * Context from its first call for every later system-service lookup. loginUplaod is the entry
 * point: it fixes a timestamp and then runs PostStatistics on a new background thread, so the
 * caller does not wait on the network. The three Wi-Fi helpers each read the current connection
 * info and return null when it is unavailable or the read throws.
 */
package com.nordetra.android.wlandialer.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.telephony.TelephonyManager;

import com.nordetra.android.wlandialer.common.JsonApi;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.LocationHelper;
import com.nordetra.android.wlandialer.util.WifiTool;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Post-login statistics upload
 */
public class UpLoadInfo {
	public static String distributor = "30";
	public static String apiVersion = "1.1";

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance from other
	 * threads.
	 */
	private static volatile UpLoadInfo singleton = null;
	private Context mContext;
	public Location mLocation;

	public UpLoadInfo(Context Context) {
		mContext = Context;
	}

	/**
	 * Returns the BSSID of the current connection, or null when no connection info comes back or
	 * the lookup throws.
	 */
	private String getBSSID() {
		String mBSSID = null;
		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				mBSSID = info.getBSSID();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return mBSSID;
	}

	/**
	 * Once created, the instance keeps the first caller's Context; Contexts passed on later calls
	 * are ignored.
	 */
	public static UpLoadInfo getInstance(Context Context) {
		if (singleton == null) {
			synchronized (UpLoadInfo.class) {
				if (singleton == null) {
					singleton = new UpLoadInfo(Context);
				}
			}
		}
		return singleton;
	}

	/**
	 * Returns the MAC address reported by the current WifiInfo, or null when there is no info or
	 * the lookup throws.
	 */
	private String getLocalMacAddress() {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();

			if (info != null) {
				mac = info.getMacAddress();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return mac;
	}

	/**
	 * Returns "160" followed by eight digits, each from nextInt(9) and so in 0 to 8, giving an
	 * 11-character string such as "16004817263"; each call produces a new value.
	 */
	private String getUploadLoginUser() {
		Random rd = new Random();
		int high = 9;
		String result = "";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("160");
			for (int i = 0; i < 8; i++) {
				sb.append(rd.nextInt(high));
			}
			result = sb.toString();
		} catch (Exception e) {
			LogTool.e(e);
		}
		return result;
	}

	/**
	 * Returns the current connection's RSSI as text; null when no connection info is available or
	 * the lookup throws.
	 */
	private String getfrequency() {
		String frequency = null;
		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				frequency = String.valueOf(info.getRssi());
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		return frequency;
	}

	/**
	 * Builds one JSON object of device and session fields, wraps it in a single-element array and
	 * returns JsonApi's result. result starts true and the catch only logs, so any exception
	 * before the post, such as a failed package lookup or IMEI read, still yields true.
	 */
	public boolean PostStatistics(String date, String username, String Dv,
			String DVEState, String port, String loginFlag, String msg,
			String uaMsg, String userDiscRaius) {
		boolean result = true;
		try {
			JSONObject params = new JSONObject();
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);

			params.put("clientver", packageInfo.versionName);
			params.put("innerver", String.valueOf(packageInfo.versionCode));
			params.put("language", "Chinese");
			params.put("mac", getLocalMacAddress());
			params.put("ssid", WifiTool.getInstance(mContext).getCurrentSsid());
			params.put("platform", "android-" + VERSION.SDK_INT);
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			params.put("imei", tm.getDeviceId());
			// The same date value fills both "ts" and "logintime".
			params.put("ts", date);
			params.put("osversion", Build.VERSION.SDK);
			params.put("manufacturer", Build.MANUFACTURER);
			params.put("model", Build.MODEL);
			params.put("account", username);
			params.put("province", "");
			params.put("actype", "");
			params.put("bssid", getBSSID());
			params.put("logintime", date);
			params.put("location", LocationHelper.getLocationString());
			params.put("sigalIntensity", getfrequency());
			params.put("encryptMethod", "");
			// Dv is sent as "flux" and the userDiscRaius argument as "lastFlux".
			params.put("flux", Dv);
			params.put("lastFlux", userDiscRaius);
			params.put("lastLocation", "");
			params.put("roam", "");

			JSONArray mJsonArray = new JSONArray();
			mJsonArray.put(params);
			result = JsonApi.getInstance().PostStatistics(username, DVEState,
					"", port, loginFlag, msg, uaMsg, mJsonArray);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return result;
	}

	/**
	 * loginUser and loginTs are captured before the thread starts, so they reflect the moment of
	 * this call; exceptions are logged and nothing reaches the caller.
	 */
	public void loginUplaod() {
		try {
			final String loginUser = getUploadLoginUser();
			final long loginTs = System.currentTimeMillis();
			Thread mThread = new Thread() {
				@Override
				public void run() {
					try {
						// The port argument is the time since loginTs in whole seconds: the int
						// cast applies to the millisecond difference before dividing by 1000, so
						// 1500 ms gives "1". The msg argument is a second random value from
						// getUploadLoginUser, separate from loginUser.
						PostStatistics(String.valueOf(loginTs), loginUser,
								"0", "0",
								String.valueOf((int) (System
										.currentTimeMillis() - loginTs) / 1000),
								"500", getUploadLoginUser(), "", "");
					} catch (Exception e) {
						LogTool.e(e);
					}
				}
			};
			mThread.start();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
}
