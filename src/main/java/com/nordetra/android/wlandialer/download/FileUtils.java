/*
 * Static helpers for the download flow that measure and format file sizes, read extensions, delete
 * files, and install or launch apps. The three URL-based methods near the end look files up the
 * same way: the name comes from Download.getFileRealName(url) and the folder from
 * SharedPreferencesUtil.getDownloadPath, so a file is found only under the folder stored now.
 * Package checks and app launches go through UIManager's base context, and openApp relies on
 * PackageUtil.getPackageInfo returning null for a package that isn't installed. getFileSize sums
 * directories recursively, and getFileSizeWithUnit turns the byte count into text.
 */
package com.nordetra.android.wlandialer.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nordetra.android.wlandialer.bean.Download;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class FileUtils {

    /**
     * Each unit constant is 1024 times the one before it, so SIZE_MB is 1024^2 and SIZE_PB is
     * 1024^5.
     */
    public static final long SIZE_KB = 1024L;

    public static final long SIZE_MB = 1048576L;

    public static final long SIZE_GB = 1073741824L;

    public static final long SIZE_TB = 1099511627776L;

    public static final long SIZE_PB = 1125899906842624L;

    /**
     * Scale passed to BigDecimal.divide for the GB and TB branches of getFileSizeWithUnit.
     */
    public static final int SCALE = 2;// 结果保留两位小数

    /**
     * 获取文件扩展名
     *
     * @param file
     * @return
     */
    public static String getFileExtension(File file) {
        String name = null;
        if (file != null) {
            name = file.getName();
            int endIndex = name.lastIndexOf('.');
            // Returns null when the name has no dot, when it starts with its only dot (".nomedia"
            // gives endIndex 0), or when it ends with a dot ("a.").
            if (endIndex <= 0 || endIndex >= name.length() - 1) {
                return null;
            }
            // The extension is returned without the dot and in lower case, so "Photo.JPG" gives
            // "jpg".
            return name.substring(endIndex + 1).toLowerCase();
        }
        return null;
    }


    /**
     * 功能描述：删除apk <br>
     * 输入参数：@param path
     * 输入参数：@return <br>
     * 返回结果：@return <br>
     */
    public static boolean deleteFile(String path) {
        // Only a regular file is deleted; a blank path, a missing path or a directory returns
        // false without touching anything.
        if (!StringUtil.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
        }
        return false;
    }


    /**
     * 获取文件后缀 <br>
     *
     * @return 后缀名
     */
    public static String getSuffix(String fileName) {
        if (!StringUtil.isEmpty(fileName) && fileName.contains(".")) {
            // Unlike getFileExtension, the result keeps the dot and its case, and only the last
            // dot counts, so "a.tar.GZ" gives ".GZ".
            return fileName.substring(fileName.lastIndexOf("."));
        }
        return null;
    }

    /**
     * 功能描述：获取size大小及单位 <br>
     *
     * @param file
     * @return
     */
    public static String getFileSizeWithUnit(File file) {
        long length = getFileSize(file);
        return getFileSizeWithUnit(length);
    }

    /**
     * 功能描述：获取size大小及单位 <br>
     * 输入参数：@param length
     * 输入参数：@return <br>
     * 返回结果：@return <br>
     */
    public static String getFileSizeWithUnit(long length) {
        String sizeString = "";
        // The B, KB and MB branches use long division, which truncates, so 1536 bytes gives "1KB"
        // and 1048575 bytes gives "1023KB".
        if (length >= 0 && length < FileUtils.SIZE_KB) {
            sizeString = length + "B";
        } else if (length >= FileUtils.SIZE_KB && length < FileUtils.SIZE_MB) {
            sizeString = length / FileUtils.SIZE_KB + "KB";
        } else if (length >= FileUtils.SIZE_MB && length < FileUtils.SIZE_GB) {
            sizeString = length / FileUtils.SIZE_MB + "MB";
        } else if (length >= FileUtils.SIZE_GB && length < FileUtils.SIZE_TB) {
            // Divides by 2^30 to two decimals, rounding half up, so 1610612736 bytes gives "1.50GB".
            String size = new BigDecimal(Double.valueOf(length + "").toString())
                    .divide(new BigDecimal(Double.valueOf(FileUtils.SIZE_GB + "").toString()), FileUtils.SCALE, BigDecimal.ROUND_HALF_UP)
                    .toString();
            sizeString = size + "GB";
        } else {
            // Values of SIZE_TB and above, and any negative length, end up here and are divided by
            // 2^40 to two decimals, so 1649267441664 bytes gives "1.50TB".
            String size = new BigDecimal(Double.valueOf(length + "").toString())
                    .divide(new BigDecimal(Double.valueOf(FileUtils.SIZE_TB + "").toString()), FileUtils.SCALE, BigDecimal.ROUND_HALF_UP)
                    .toString();
            sizeString = size + "TB";
        }
        return sizeString;

    }

    /**
     * 功能描述：获取文件夹下面文件大小 <br>
     * 输入参数：@param file
     * 输入参数：@return <br>
     * 返回结果：@return <br>
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file != null) {
            // A path that does not exist, and a null file, give 0.
            if (file.exists() && file.isFile()) {
                size = size + file.length();
            } else if (file.exists() && file.isDirectory()) {
                // listFiles returns null when the directory cannot be listed, and that directory
                // then adds nothing to the total.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File f : children) {
                        size = size + FileUtils.getFileSize(f);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 功能描述：判断应用是否安装 <br>
     *
     * @param packageName
     * @return
     */
    public static boolean isInstallAPK(String packageName) {
        boolean isInstalled = false;
        // The package name is matched case-insensitively against every installed package, and the
        // loop stops at the first match. A null packageName never matches, so the result is false.
        List<PackageInfo> packages = UIManager.getInstance().getBaseContext().getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * 安装apk <br>
     *
     * @param filePath
     * @param context
     */
    public static void installApk(Context context, String filePath) {
        try {
            // A null or empty path returns before any intent is built.
            if (filePath == null || "".equals(filePath)) {
                return;
            }
            Intent intent = new Intent();
            /* 调用系统的安装服务进行安装 */
            intent.setAction(Intent.ACTION_VIEW);
            // The new-task flag lets a Context that is not an Activity start the system installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            // Any exception thrown while building or starting the intent, for example when no
            // activity can handle it, is caught and dropped, so the caller gets no signal that the
            // install did not start.
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * 功能描述：开启package <br>
     * 输入参数：@param packageName <br>
     */
    public static void openApp(String packageName) {
        PackageManager packageManager = UIManager.getInstance().getBaseContext().getPackageManager();
        // getPackageInfo returns null when the package isn't installed, and then nothing is
        // launched.
        PackageInfo packageInfo = PackageUtil.getPackageInfo(UIManager.getInstance().getBaseContext(),
                packageName);
        if (packageInfo != null) {
            // getLaunchIntentForPackage is null for a package with no launcher activity, and that
            // case is skipped as well.
            Intent mainIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
            if (mainIntent != null) {
                UIManager.getInstance().getBaseContext().startActivity(mainIntent);
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean isFileExist(Context context, String url) {
        try {
            // When the URL yields no file name the result is false, and any exception from the
            // lookup is printed and also reported as false.
            String fileName = Download.getFileRealName(url);
            String downloadPath = SharedPreferencesUtil.getDownloadPath(context);
            if (fileName != null) {
                File file = new File(downloadPath, fileName);
                if (file.exists()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件
     *
     * @param context
     * @param url
     */
    public static void deleteFile(Context context, String url) {
        try {
            // Deletes the file only when it exists in the stored folder; the outcome of delete()
            // is not returned, and exceptions are printed and swallowed.
            String fileName = Download.getFileRealName(url);
            String downloadPath = SharedPreferencesUtil.getDownloadPath(context);
            if (fileName != null) {
                File file = new File(downloadPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the path of the downloaded file for this URL in the stored folder. The result is
     * null when the name can't be derived, when the file is missing, or when the lookup throws.
     */
    public static String getFilePath(Context context, String url) {
        String path = null;
        try {
            String fileName = Download.getFileRealName(url);
            String downloadPath = SharedPreferencesUtil.getDownloadPath(context);
            if (fileName != null) {
                File file = new File(downloadPath, fileName);
                if (file.exists()) {
                    path = file.getPath();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }

}
