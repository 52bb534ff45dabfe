/*
 * Builds, once per process, a JSON object of device and app identity and returns it as a string
 * with a fresh timestamp. The identity covers the OS marker, version code and name, SDK level, a
 * fixed app id, device id, manufacturer and model. getInstance creates the single instance from a
 * Context on its first call. getCommonHttpParam then reuses the shared static JSON and replaces
 * only "ts" on each call.
 */
package com.nordetra.android.wlandialer.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ResqUtil {

	private String os = "AD";
	private String versionCode;
	private static ResqUtil mUtil;
	private static JSONObject json;
	private String versionName;
	private String deviceId;

	private ResqUtil(Context context) throws PackageManager.NameNotFoundException, JSONException {
		try {
			String pgName = context.getPackageName();
			TelephonyManager mtm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(pgName, 0).versionCode);
			versionName = context.getPackageManager().getPackageInfo(pgName, 0).versionName;
			int api = Build.VERSION.SDK_INT;
			// On API 23 and later the device id is read only if READ_PHONE_STATE has been granted
			// at runtime; otherwise deviceId stays null.
			if (api >= Build.VERSION_CODES.M) {

				if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					try {
						deviceId = mtm.getDeviceId();
					} catch (SecurityException e) {
						LogTool.e(e);
					}
				}
			} else {

				deviceId = mtm.getDeviceId();
			}

			json = new JSONObject();

			json.put("os", os);
			json.put("vc", versionCode);
			json.put("ov", Build.VERSION.SDK_INT);
			json.put("vn", versionName);
			json.put("appid", "WLANDIALER");
			json.put("deviceid", deviceId);
			json.put("mf", Build.MANUFACTURER);
			json.put("md", Build.MODEL);

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	public static ResqUtil getInstance(Context context) {

		try {
			// Later calls return the existing instance and ignore their context argument.
			if (mUtil == null)
				mUtil = new ResqUtil(context);
		} catch (PackageManager.NameNotFoundException e) {
			LogTool.e(e);
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return mUtil;
	}

	public String getCommonHttpParam() {
		try {
			// Each call stamps "ts" with the current epoch milliseconds, so successive strings
			// differ only in that field.
			json.remove("ts");
			json.put("ts", System.currentTimeMillis());
		} catch (JSONException e) {
			LogTool.e(e);
		} finally {
			return json.toString();
		}
	}

}
