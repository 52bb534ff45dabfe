/*
 * Shows a single status-bar notification for a download, driven by status refreshes from
 * DownloadTaskManager and by change callbacks. A lazily created instance holds one
 * NotificationManager and one Notification: create() builds them on CONNECTING, update() redraws
 * the percent and size, and finish(), remove() and error() end or replace the display. Completion
 * and cancellation also unregister the instance from the task manager. While the exit flag is set,
 * the code builds updates but does not post them.
 */
package com.nordetra.android.wlandialer.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.Download;

import java.text.DecimalFormat;

public class DownloadNotification implements
        DownloadTaskManager.OnDownloadRefreshListener,
        OnNotificationChangeListener {

    private static DownloadNotification mInstanse = null;

    private static int NOTIFICATION_ID = 18;
    private NotificationManager manager = null;
    private Notification notification = null;
    private static int notify_id = 101;
    private final String TAG = DownloadNotification.class.getSimpleName();

    private Context mContext = UIManager.getInstance().getBaseContext();

    private boolean isExit = false;

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    public static DownloadNotification getInstanse() {
        if (mInstanse == null) {
            mInstanse = new DownloadNotification();
        }

        return mInstanse;
    }

    /**
     * Cancels any notification already posted under this download's id, then builds a fresh one
     * showing the in-progress text. It also clears the exit flag.
     */
    public void create(Download download) {
        isExit = false;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notify_id + download.id);
        notification = new Notification(R.drawable.notify_gray, download.title,
                System.currentTimeMillis());
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notification.icon = android.R.drawable.stat_sys_download_done;
        notification.setLatestEventInfo(mContext, download.title, "正在下载中...",
                contentIntent);

        if (isExit()) {
            return;
        }

        manager.notify(notify_id + download.id, notification);
    }

    @Override
    public void OnChangeNotificationState(Download down) {
        if (down == null) {
            return;
        }
        update(down.getBytes(), down.getTotal(), down);
    }

    /**
     * CONNECTING builds the notification, and the terminal states then act on it. COMPLETED and
     * CANCEL cancel it and unregister. PAUSED only cancels it, so the listener stays registered
     * and later refreshes still arrive.
     */
    @Override
    public void downloadRefresh(Download down) {

        if (down == null) {
            return;
        }

        if (Download.DownloadStatus.CONNECTING == down.getStatus()) {
            mInstanse.create(down);

        }
        if (Download.DownloadStatus.COMPLETED == down.getStatus()) {
            mInstanse.finish(down);
            DownloadTaskManager.getInstance().unregisterRefreshListener(mInstanse);
        } else if (Download.DownloadStatus.ERROR == down.getStatus()) {
            mInstanse.error(down);

        } else if (Download.DownloadStatus.CANCEL == down.getStatus()) {
            mInstanse.remove(down);
            DownloadTaskManager.getInstance().unregisterRefreshListener(mInstanse);
        } else if (Download.DownloadStatus.PAUSED == down.getStatus()) {
            mInstanse.remove(down);
        }
    }

    /**
     * Does nothing until create() has built the notification. The division is integer division
     * over longs, so the total must be positive. For example, 2621440 of 5242880 bytes gives 50
     * percent and a size of 2.5 Mb.
     */
    public void update(long bytes, long total, Download download) {
        if (notification != null) {

            DecimalFormat format = new DecimalFormat("#.##");
            // calculate download progress
            int percent = (int) ((100 * bytes) / total);
            String sb = "下载大小";
            if (bytes > 1024 * 1024) {
                sb += format.format(bytes * 1.0d / (1024 * 1024)) + "Mb";
            } else if (bytes > 1024) {
                sb += format.format(bytes * 1.0d / 1024d) + "Kb";
            } else {
                sb += bytes + "b";
            }

            notification.icon = android.R.drawable.stat_sys_download;
            notification.setLatestEventInfo(mContext, download.title, "已下载"
                    + percent + "%  " + sb, notification.contentIntent);
            if (!isExit()) {
                manager.notify(notify_id + download.id, notification);
            }

            // At 100 percent the notification is cancelled and the instance unregisters itself.
            if (percent == 100) {
                finish(download);
            }

        }

    }

    public void finish(Download download) {
        remove(download);
        DownloadTaskManager.getInstance().unregisterRefreshListener(mInstanse);
    }

    /**
     * Needs the notification from create(). The flags are replaced with auto-cancel, so tapping
     * dismisses the failure notice.
     */
    public void error(Download download) {
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.icon = android.R.drawable.stat_sys_download_done;
        notification.setLatestEventInfo(mContext, download.title, "下载失败",
                notification.contentIntent);
        if (isExit()) {
            return;
        }
        manager.notify(notify_id + download.id, notification);
    }

    /**
     * Does nothing before create() has obtained the manager.
     */
    public void remove(Download download) {
        if (manager != null)
            manager.cancel(notify_id + download.id);
    }
}
