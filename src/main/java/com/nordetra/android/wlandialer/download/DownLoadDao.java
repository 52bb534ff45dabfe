/*
 * Wraps an ORMLite Dao for Download rows keyed by a String id, and gives the download code simple
 * reads and writes by status, url, and package name plus tab. Each method catches SQLException,
 * logs it and returns a fallback: false, null, 0 or CANCEL. Callers therefore cannot tell a failed
 * query apart from an empty result. Build it from a DBHelper before any call.
 */
package com.nordetra.android.wlandialer.download;

import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.util.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class DownLoadDao {

    private static final String TAG = DownLoadDao.class.getSimpleName();

    private Dao<Download, String> mDownLoadDao;

    /**
     * If getDao throws, mDownLoadDao stays null. Of the methods here, only getDownloadStatus
     * checks for that case.
     */
    public DownLoadDao(OrmLiteSqliteOpenHelper helper) {
        try {
            mDownLoadDao = helper.getDao(Download.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "init DownLoadDao fail");
        }
    }

    /**
     * Inserts the row when no row has its id, and otherwise updates it. Returns true only when at
     * least one line changed, and false for null input or an SQL error.
     */
    public boolean createOrUpdate(Download download) {
        boolean flag = false;
        try {
            if (download == null) {
                return false;
            }
            int ret = mDownLoadDao.createOrUpdate(download).getNumLinesChanged();
            if (ret > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "createOrUpdate Download fail");
        }
        return flag;
    }

    /**
     * Returns null rather than an empty list when the query fails.
     */
    public List<Download> getDownloadByStatus(Download.DownloadStatus status) {
        List<Download> list = null;
        try {
            list = mDownLoadDao.queryForEq("status", status);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "getDownloadByStatus fail");
        }
        return list;
    }

    /**
     * Returns every row whose status is not COMPLETED, sorted ascending by the stored status
     * column. Returns null on error.
     */
    public List<Download> getUnCompletedDownload() {
        List<Download> appList = null;
        try {
            appList = mDownLoadDao.queryBuilder().orderBy("status", true).where()
                    .ne("status", Download.DownloadStatus.COMPLETED).query();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "getUnCompletedDownload fail");
        }
        return appList;
    }

    /**
     * Matches on packageName and tab together rather than on the id, and returns the first hit if
     * several rows match.
     */
    public Download getDownload(Download download) {
        try {
            if (download == null) {
                return null;
            }
            return mDownLoadDao.queryBuilder().where().eq("packageName", download.getPackageName()).and()
                    .eq("tab", download.getTab()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "getDownload fail");
        }
        return null;
    }

    /**
     * Looks up the row whose id equals url. A missing row and a failed query both give 0, so the
     * result can serve as a resume offset either way.
     */
    public long getDownloadByte(String url) {
        long bytes = 0L;
        try {
            Download download = mDownLoadDao.queryForId(url);
            if (download != null) {
                bytes = download.getBytes();
            }

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "getDownloadByte fail");
        }
        return bytes;
    }

    public boolean delete(Download download) {
        boolean flag = false;
        try {
            int ret = mDownLoadDao.delete(download);
            if (ret > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "delete download fail");
        }
        return flag;
    }

    /**
     * Returns true if any row was removed. For example, a list of three where only one exists in
     * the table still gives true.
     */
    public boolean deleteAll(List<Download> dlList) {
        boolean flag = false;

        try {
            int ret = mDownLoadDao.delete(dlList);
            if (ret > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "delete all downloads fail");
        }

        return flag;
    }

    /**
     * Marks every DOWNLOADING row as PAUSED, one update per row. If an update throws, the
     * remaining rows keep DOWNLOADING, while rows already updated stay PAUSED.
     */
    public void updateAllDownloadingToPause() {
        try {
            List<Download> dlList = mDownLoadDao.queryBuilder().where().eq("status",
                    Download.DownloadStatus.DOWNLOADING).query();

            if (DownloadUtil.isEmpty(dlList)) {
                return;
            }

            for (Download dl : dlList) {
                dl.setStatus(Download.DownloadStatus.PAUSED);
                mDownLoadDao.update(dl);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "updateAllDownloadingToPause fail");
        }
    }

    /**
     * Reports CANCEL for a null url, an uninitialised dao, no matching row, or an SQL error.
     * Callers cannot tell these cases apart from a real CANCEL status.
     */
    public Download.DownloadStatus getDownloadStatus(String url) {
        try {
            if (url == null || mDownLoadDao == null) {
                return Download.DownloadStatus.CANCEL;
            }
            if (mDownLoadDao.queryBuilder().where().eq("url", url).queryForFirst() == null) {
                return Download.DownloadStatus.CANCEL;
            }

            // Runs the same query a second time rather than reusing the first result.
            return mDownLoadDao.queryBuilder().where().eq("url", url).queryForFirst().getStatus();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "getDownload fail");
            return Download.DownloadStatus.CANCEL;
        }
    }
}
