/*
 * Package helpers for the download and update flow: they look up an installed package, compare
 * dotted version strings to decide whether an update is needed, and hand an APK file to the system
 * installer.
 */
package com.nordetra.android.wlandialer.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtil {

    /**
     * 获取packageinfo <br>
     * 输入参数：@param context
     * 输入参数：@param packageName
     * 输入参数：@return <br>
     * 返回结果：@return <br>
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // GET_META_DATA includes the package's meta-data bundle. A package that isn't
            // installed throws NameNotFoundException, and that is turned into a null return.
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 判断是否需要升级 <br>
     *
     * @param curVersion 当前版本
     * @param newVersion 新版本信息
     * @return
     */
    public static boolean needUpdate(String curVersion, String newVersion) {
        boolean hasNew = false;
        // An empty current version always counts as needing an update, even when newVersion is
        // empty too.
        if (StringUtil.isEmpty(curVersion)) {
            return true;
        } else if (!StringUtil.isEmpty(curVersion) && !StringUtil.isEmpty(newVersion)
                && !curVersion.equalsIgnoreCase(newVersion) && newVersion.contains(".")) {
            String[] newVers = newVersion.split("\\.");
            String[] curVers = curVersion.split("\\.");
            // The loop compares at most the first three numeric parts, and only as many as the
            // shorter string has. "1.2.9" against "1.10.0" stops at 10 > 2 and returns true, while
            // "1.2" against "1.2.1" compares two equal parts and returns false.
            for (int i = 0; i < Math.min(3, Math.min(newVers.length, curVers.length)); i++) {
                // A part that isn't a number makes Integer.valueOf throw NumberFormatException,
                // which propagates to the caller.
                if (Integer.valueOf(newVers[i]) > Integer.valueOf(curVers[i])) {
                    hasNew = true;
                    break;
                } else if (Integer.valueOf(newVers[i]) < Integer.valueOf(curVers[i])) {
                    break;
                }
            }
        }
        return hasNew;
    }

    /**
     * 安装软件 <br>
     *
     * @param context
     * @param file
     */
    public static void upDateApk(Context context, File file) {
        // Launches the same installer intent as FileUtils.installApk, but without the empty check
        // or the try/catch, so a failing startActivity throws to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
