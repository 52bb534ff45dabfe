/*
 * Keeps the download folder in the private "USER_SETTINGS" preferences under "DOWNLOAD_PATH" and
 * chooses a storage volume with room for a download. getDownloadPath(long) checks free space at
 * the stored folder. If that falls short, it reads mount points from getALLMemoryFile, which runs
 * the "mount" command and removes duplicates with removeDuplicateWithOrder, and it saves the first
 * suitable volume's "/wifi/dl" folder as the new path.
 */
package com.nordetra.android.wlandialer.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetra.android.wlandialer.b.DownloadFolder;
import com.nordetra.android.wlandialer.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SharedPreferencesUtil {

    private final static String TAG = SharedPreferencesUtil.class.getSimpleName();

    public static boolean saveDownloadPath(Context context, String downloadPath) {
		Logger.debug(TAG, "DownloadPath change to : " + downloadPath);
        // commit() writes synchronously and reports success.
        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString("DOWNLOAD_PATH", downloadPath).commit();
    }

    public static String getDownloadPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
        // Until a path is saved, the folder named by DownloadFolder.DEFAULT_PATH is returned.
        String path = sharedPreferences.getString("DOWNLOAD_PATH", DownloadFolder.DEFAULT_PATH);
        return path;
    }

    /**
     * 获取下载路径
     *
     * @param size
     * @return
     */
    public static String getDownloadPath(long size) {
        // The folder is created first because File.getFreeSpace returns 0 for a path that does not
        // exist, which would always fail the size test below.
        new File(getDownloadPath(UIManager.getInstance().getBaseContext())).mkdirs();
        String path = null;
        if (new File(getDownloadPath(UIManager.getInstance().getBaseContext())).getFreeSpace() < size) {
            // 得到所有可用存储卡数组
            List<File> lst = getALLMemoryFile();
            if (lst != null && !lst.isEmpty()) {
                List<File> deleteFileLst = new ArrayList<File>();
                for (File f : lst) {
                    // Only mount points whose path contains "storage" or "mnt" are kept, and of
                    // those any containing "legacy" or "obb" are dropped.
                    if (f.getPath().contains("storage") || f.getPath().contains("mnt")) {
						if (f.getPath().contains("legacy") || f.getPath().contains("obb")) {
							deleteFileLst.add(f);
						}
                    } else {
                        deleteFileLst.add(f);
                    }
                }
                lst.removeAll(deleteFileLst);
                for (File f : lst) { // 检测所有可用存储中是否有空间符合
                    // The first remaining volume with more free bytes than size wins. Its
                    // "/wifi/dl" folder is not created here; the mkdirs at the start of the next
                    // call creates it.
                    if (f.getFreeSpace() > size) {
                        path = f.getPath() + "/wifi/dl";
                        saveDownloadPath(UIManager.getInstance().getBaseContext(), path);
                        return path;
                    }
                }
            }
        } else {
            // There is enough room at the stored folder, so that same path is returned and saved
            // again below.
            path = SharedPreferencesUtil.getDownloadPath(UIManager.getInstance().getBaseContext());
        }
        // When no volume has room, path stays null; the stored path is kept and null is returned.
        if (path != null) {
            saveDownloadPath(UIManager.getInstance().getBaseContext(), path);
        }
        return path;
    }

    @SuppressWarnings("unchecked")
    public static List<File> getALLMemoryFile() {
        Process proc = null;
        try {
            ArrayList<File> lst = new ArrayList<File>();
            Runtime runtime = Runtime.getRuntime(); // get Runtime instance
            // Each line of the mount output is filtered by substring. Lines containing "secure" or
            // "asec" are skipped, and lines containing "fat", "fuse" or "sdcardfs" contribute
            // their second space-separated field.
            proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            String mount = new String();
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (line.contains("secure")) {
                    continue;
                }
                if (line.contains("asec")) {
                    continue;
                }
                if (line.contains("fat")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        // Collected fields are joined with "*" and split apart again after the
                        // loop.
                        mount = mount.concat(columns[1] + "*");
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        mount = mount.concat(columns[1] + "*");
                    }
                } else if (line.contains("sdcardfs")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        mount = mount.concat(columns[1] + "*");
                    }
                }
            }

            // When no line matched, mount is still empty and the split yields one empty string, so
            // the list holds a single File with an empty path.
            String[] str = mount.split("\\*");
            for (String paths : str) {
                lst.add(new File(paths));
            }

            return removeDuplicateWithOrder(lst);
        } catch (Exception e) {
			// Any failure, such as exec being refused or a read error, is logged and gives null,
			// which getDownloadPath(long) checks for.
			Logger.error(TAG, "e.toString()=" + e.toString());
            return null;
        } finally {
            // The three process streams are closed and the process destroyed on both the success
            // and the error path.
            if (proc != null) {
                try {
                    proc.getInputStream().close();
                    proc.getErrorStream().close();
                    proc.getOutputStream().close();
                } catch (IOException ignored) {
                }
                proc.destroy();
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        return newList;
    }
}
