/*
 * Writes debug lines to logcat and appends them, time-stamped, to a per-day file under the wifi
 * folder of external storage. Everything is gated by the static enabled flag, which starts false.
 * File writes also need storage permission and mounted storage; without either, the line is
 * silently dropped.
 */
package com.nordetra.android.wlandialer.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.nordetra.android.wlandialer.WlanApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SdkLogger {
    private static boolean enabled = false;
    public static String LOG_PATH = "/wifi/wlandialer_sdk.log";
    private static int maxLogSize = 10000;


    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
            writeLog(msg);
        }
    }


    public static void writeLog(String format, Object... args) {
        if (!enabled)
            return;
        if (!hasStoragePermission())
            return;
        // Each line is the time, two spaces (the pattern ends in one and another is added) and the
        // formatted message, ending in a newline.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        String curTime = formatter.format(new Date());
        String logStr = curTime + " " + String.format(format, args) + "\n";
        FileOutputStream fos = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
                String day = formatter2.format(System.currentTimeMillis());
                // The day, as yyyyMMdd, picks the file, so a new file starts each calendar day;
                // append mode keeps earlier lines of the same day.
                String logPath = Environment.getExternalStorageDirectory() + "/wifi/wlandialer_" +
                        day + ".log";
                File f = new File(logPath);
                // Creates the wifi folder if it is absent; failures here or in writing are logged,
                // and the stream is closed in finally.
                f.getParentFile().mkdirs();
                fos = new FileOutputStream(f, true);
                fos.write(logStr.getBytes());
            } catch (Exception e) {
                Log.e("NORDETRA", "Failed saving log file.", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean hasStoragePermission() {
        boolean hasPermission = false;
        int permissionCheck;
        // From API 23 storage permission is granted at run time, so it is checked through the
        // application context; earlier levels grant it at install and count as allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCheck = WlanApplication.getInstance().getApplicationContext().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        } else {
            hasPermission=true;
        }
        return hasPermission;
    }
}
