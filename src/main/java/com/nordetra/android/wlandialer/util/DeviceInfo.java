/*
 * Builds, once per process, a JSON description of the running app and device: OS tag, version code
 * and name, SDK level, a fixed app id, device id, manufacturer and model. The first getInstance
 * call gathers all of it in the constructor and caches the instance. getInfoWithTimestamp returns
 * it as a string stamped with the current time. infoJson is static, so every caller reads and
 * stamps the same object.
 */
package com.nordetra.android.wlandialer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static DeviceInfo instance;

    private String osType = "AD";

    private String versionCode;

    private String versionName;

    private String deviceId;

    private static JSONObject infoJson;

    /**
     * Any failure here, including a missing package or a JSON error, is logged and swallowed, so
     * the instance is still created with whatever fields were filled before the failure.
     */
    private DeviceInfo(Context context) throws PackageManager.NameNotFoundException, JSONException {
        try{
            String packageName = context.getPackageName();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            versionCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode);
            versionName = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            try {
                // From API 23 the phone-state permission is checked at run time; without it
                // deviceId stays null, and since org.json's put drops a key whose value is null,
                // the JSON then has no "deviceid" entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = context.checkSelfPermission(
                            Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        deviceId = tm.getDeviceId();
                    }
                } else {
                    deviceId = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                LogTool.e(e);
            }
            infoJson = new JSONObject();
            infoJson.put("os", osType);
            infoJson.put("vc", versionCode);
            infoJson.put("ov", Build.VERSION.SDK_INT);
            infoJson.put("vn", versionName);
            infoJson.put("appid", "WLANDIALER");
            infoJson.put("deviceid", deviceId);
            infoJson.put("mf", Build.MANUFACTURER);
            infoJson.put("md", Build.MODEL);
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    public static DeviceInfo getInstance(Context context) {
        try {
            if (instance == null) {
                instance = new DeviceInfo(context);
            }
            return instance;
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.e(e);
        } catch (JSONException e) {
            LogTool.e(e);
        }
        return null;
    }

    public String getInfoWithTimestamp() {
        String json;
        try {
            infoJson.remove("ts");
            infoJson.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            LogTool.e(e);
        }
        finally {
            // Runs even when stamping fails, so callers still get the JSON; if the put failed
            // after the remove, it has no "ts" value.
            json = infoJson.toString();
        }
        return json;
    }
}
