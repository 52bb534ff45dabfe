/*
 * Singleton that schedules download tasks onto a thread pool, keeps in-memory lists of unfinished
 * and finished downloads in step with the database through the DAO, and notifies registered
 * listeners after each change. Public calls such as download, pause and cancel change a download's
 * status and its place in the queues. Each DownLoadTask built in add gets this manager as its
 * listener and reports back through the OnDownloadManagerListerner callbacks, which free a slot
 * and call downloadNext. mExcuteTaskCount, the two priority queues and mDownloadingTasks are the
 * shared scheduling state. start() must run once after getInstance() and before any other call,
 * because it creates the queues, the executor and the lists.
 */
package com.nordetra.android.wlandialer.download;

import android.support.v4.app.FragmentManager;

import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.bean.Download.DownloadStatus;
import com.nordetra.android.wlandialer.util.Logger;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTaskManager implements OnDownloadManagerListerner {
    /**
     * Used by start() when setMaxTaskCount was not called or was given zero or less.
     */
    private static final int DEFAULT_MAX_TASK_COUNT = 3;

    private static DownloadTaskManager INSTANCE;
    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Staging queue for tasks about to be handed to the executor. downloadNext takes from it one
     * task per call.
     */
    private PriorityQueue<DownLoadTask> mDownloadingQueue;
    /**
     * Tasks that found every slot taken and were marked PENDING. They leave this queue when
     * downloadNext promotes them, or when pause, cancel or delete removes them.
     */
    private PriorityQueue<DownLoadTask> mWaitingQueue;
    private Comparator<DownLoadTask> mComparator;

    /**
     * Number of tasks given to the executor that have not yet reported pause, completion, error or
     * cancel. Each of those four callbacks decrements it once.
     */
    private int mExcuteTaskCount = 0;

    private int mMaxTaskCount;
    private DownLoadDao mDownLoadDao;
    private List<OnDownloadRefreshListener> mListeners;
    private List<Download> mUnCompleteDownloads;
    private List<Download> mCompletedDownloads;
    /**
     * When onPause reports this exact instance, the download is re-queued at once as a new task
     * with priority 2 and the field is cleared.
     */
    private Download mInterruptDownload;
    /**
     * Tasks currently handed to the executor. This is the set that onNetConnetChanged suspends or
     * resumes.
     */
    private List<DownLoadTask> mDownloadingTasks = new Vector<DownLoadTask>();

    private ReentrantLock mLock = new ReentrantLock();

    private Condition mCondition = mLock.newCondition();

    private DownloadTaskManager() {
        // The ORMLite helper comes from OpenHelperManager for the application context. init() then
        // runs against the database before start() has built any queue.
        mDownLoadDao = new DownLoadDao(
                OpenHelperManager.getHelper(UIManager.getInstance().getBaseContext(), DBHelper.class));
        init();
    }

    /**
     * Orders downloads by status ordinal. Ties are broken by task priority only when both
     * downloads are pausable and both have a task. pauseAll and cancelAll walk the sorted list
     * from the end, so the highest ordinal, and within it the highest priority value, is handled
     * first.
     */
    private Comparator<Download> mDeleteComparator = new Comparator<Download>() {

        @Override
        public int compare(Download lhs, Download rhs) {
            if (lhs.getStatus().ordinal() == rhs.getStatus().ordinal() && lhs.canPause() && rhs.canPause()
                    && lhs.getDownLoadTask() != null && rhs.getDownLoadTask() != null) {
                return (lhs.getDownLoadTask().getPriority() - rhs.getDownLoadTask().getPriority());
            } else {
                return lhs.getStatus().ordinal() - rhs.getStatus().ordinal();
            }
        }
    };

    /**
     * Memory is touched only when the database delete reports success. The download is removed
     * from the unfinished list and the waiting queue, but not from the completed list.
     */
    public void delete(Download download) {
        if (mDownLoadDao.delete(download)) {
            mUnCompleteDownloads.remove(download);
            mWaitingQueue.remove(download.getDownLoadTask());
            notifyDownloadRefreshListeners(download);
        }
    }

    /**
     * Clears the running count and asks the DAO to turn records left in a downloading state into
     * paused ones. Nothing is running yet when this is called, so no stored record should claim to
     * be active.
     */
    private void init() {
        mExcuteTaskCount = 0;
        mDownLoadDao.updateAllDownloadingToPause();
    }

    private void refresh(Download download) {
        notifyDownloadRefreshListeners(download);
    }

    /**
     * Only tasks already given to the executor are affected. Queued and waiting tasks are left as
     * they are.
     */
    public void onNetConnetChanged(boolean connect) {
        if (connect) {
            resume(mDownloadingTasks);
        } else {
            suspend(mDownloadingTasks);
        }
    }

    private void suspend(List<DownLoadTask> list) {
        if (!DownloadUtil.isEmpty(list)) {
            for (int index = 0; index < list.size(); index++) {
                suspend(list.get(index));
            }
        }
    }

    private void suspend(DownLoadTask task) {
        if (null != task) {
            if (!task.isSuspend()) {
                task.suspend();
            }
        }
    }

    private void resume(DownLoadTask task) {
        if (null != task) {
            if (task.isSuspend()) {
                task.resume();
            }
        }
    }

    private void resume(List<DownLoadTask> list) {
        if (!DownloadUtil.isEmpty(list)) {
            for (int index = 0; index < list.size(); index++) {
                resume(list.get(index));
            }
        }
    }

    public void registerRefreshListener(OnDownloadRefreshListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterRefreshListener(OnDownloadRefreshListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Below the limit the task goes through the staging queue and is started right away by
     * downloadNext. Otherwise it is parked as PENDING. Example: with a limit of 3 and 3 running, a
     * fourth add marks the download PENDING. When one of the three reports completion, the count
     * drops to 2 and downloadNext starts it.
     */
    private void add(DownLoadTask task) {
        Logger.log("BBBBB", "add downLoadTask");
        Download d = task.getDownload();
        if (mExcuteTaskCount < mMaxTaskCount) {
            mDownloadingQueue.add(task);
            downloadNext();
        } else {
            d.setStatus(DownloadStatus.PENDING);
            mWaitingQueue.add(task);
        }
        // The manager registers as the task's listener here, so the task's pause, complete, error
        // and cancel reports reach the callbacks below.
        task.setOnDownloadManagerListerner(this);
        mDownLoadDao.createOrUpdate(d);
        notifyDownloadRefreshListeners(d);
    }

    public void pauseAll(List<Download> downloads) {
        if (!DownloadUtil.isEmpty(downloads)) {
            Collections.sort(downloads, mDeleteComparator);
            for (int i = downloads.size() - 1; i >= 0; i--) {
                Download download = downloads.get(i);
                pause(download);
            } // end for
        } // end if
    }

    /**
     * Sorting reorders the caller's list in place.
     */
    public void cancelAll(List<Download> downloads, boolean deleteCache) {
        if (!DownloadUtil.isEmpty(downloads)) {
            Collections.sort(downloads, mDeleteComparator);
            for (int i = downloads.size() - 1; i >= 0; i--) {
                Download download = downloads.get(i);
                cancel(download, deleteCache);
            } // end for
        } // end if
    }

    /**
     * The limit read here fixes the queue capacities and the pool's core size. A later
     * setMaxTaskCount only changes the count checks in add and downloadNext.
     */
    public void start() {
        if (mMaxTaskCount <= 0) {
            mMaxTaskCount = DEFAULT_MAX_TASK_COUNT;
        }
        mComparator = new Comparator<DownLoadTask>() {
            @Override
            public int compare(DownLoadTask lhs, DownLoadTask rhs) {
                return (lhs.getPriority() - rhs.getPriority());
            }
        };
        mDownloadingQueue = new PriorityQueue<DownLoadTask>(mMaxTaskCount, mComparator);
        mWaitingQueue = new PriorityQueue<DownLoadTask>(mMaxTaskCount, mComparator);
        // The work queue has no bound, so the pool never grows past its core size of mMaxTaskCount
        // threads. Any extra runnables wait in that queue.
        mThreadPoolExecutor = new ThreadPoolExecutor(mMaxTaskCount, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        mListeners = new Vector<OnDownloadRefreshListener>();
        mUnCompleteDownloads = new Vector<Download>();
        mCompletedDownloads = new Vector<Download>();

        // init() ran once already in the constructor. Running it again here resets the count and
        // the stored statuses each time start() is called.
        init();
        List<Download> completedDownloads = mDownLoadDao.getDownloadByStatus(DownloadStatus.COMPLETED);

        if (null != completedDownloads && completedDownloads.size() > 0) {
            mCompletedDownloads.addAll(completedDownloads);
        }

        // Unfinished records are only listed here. None is queued, so they stay idle until
        // download() or startDownload restarts one.
        List<Download> list = mDownLoadDao.getUnCompletedDownload();
        if (!DownloadUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                Download download = list.get(i);
                if (download != null) {
                    mUnCompleteDownloads.add(download);
                    notifyDownloadRefreshListeners(download);
                }
            }
        }
    }

    public void setMaxTaskCount(int maxCount) {
        this.mMaxTaskCount = maxCount;
    }

    public void close() {
        // Pauses every unfinished download that is active or pending. Downloads in other states
        // are skipped by pause().
        pauseAll(mUnCompleteDownloads);
    }

    /**
     * Only active or PENDING downloads change state. Any other status makes this a no-op. The
     * count is not touched here, because a running task gives up its slot through onPause.
     */
    public void pause(Download download) {
        if (download != null) {
            DownloadStatus status = download.getStatus();
            if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.CONNECTING
                    || status == DownloadStatus.RETRYING) {
                if (download.getDownLoadTask() != null) {
                    download.getDownLoadTask().pause();
                    // A task that is suspended, for example after a network loss, is resumed once
                    // the pause has been requested.
                    if (download.getDownLoadTask().isSuspend()) {
                        download.getDownLoadTask().resume();
                    }
                }

                download.setStatus(DownloadStatus.PAUSED);
                mDownLoadDao.createOrUpdate(download);
                notifyDownloadRefreshListeners(download);
            } else if (status == DownloadStatus.PENDING) {
                mWaitingQueue.remove(download.getDownLoadTask());
                download.setStatus(DownloadStatus.PAUSED);
                mDownLoadDao.createOrUpdate(download);
                notifyDownloadRefreshListeners(download);
            }
        }
    }

    /**
     * 取消下载
     * 
     * @param deleteFile 是否删除本地已下载文件
     */
    public void cancel(Download download, boolean deleteFile) {
        // The action depends on the current status. A running task is only told to cancel, and its
        // list and database cleanup is done in onCancel. Queued, failed, paused and completed
        // downloads are removed from their list and the database here. For the EXISTS states only
        // the task is cancelled.
        if (download != null) {
            DownloadStatus status = download.getStatus();
            if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.CONNECTING
                    || status == DownloadStatus.RETRYING) {
                DownLoadTask task = download.getDownLoadTask();
                if (null != task) {
                    task.cancel(deleteFile);
                }
                if (deleteFile) {
                    DownloadUtil.deleteFile(download.getPath());
                    // Besides the file at the download's path, the sibling file named by the path
                    // plus "!" is deleted too.
                    DownloadUtil.deleteFile(download.getPath() + "!");
                }
                notifyDownloadRefreshListeners(download);
            } else if (status == DownloadStatus.PENDING) {
                mWaitingQueue.remove(download.getDownLoadTask());
                mUnCompleteDownloads.remove(download);
                mDownLoadDao.delete(download);
                if (deleteFile) {
                    DownloadUtil.deleteFile(download.getPath());
                    DownloadUtil.deleteFile(download.getPath() + "!");
                }
                notifyDownloadRefreshListeners(download);
            } else if (status == DownloadStatus.ERROR || status == DownloadStatus.PAUSED) {
                mUnCompleteDownloads.remove(download);
                mDownLoadDao.delete(download);
                if (deleteFile) {
                    DownloadUtil.deleteFile(download.getPath());
                    DownloadUtil.deleteFile(download.getPath() + "!");
                }
                notifyDownloadRefreshListeners(download);
            } else if (status == DownloadStatus.COMPLETED) {
                mCompletedDownloads.remove(download);
                mDownLoadDao.delete(download);
                if (deleteFile) {
                    DownloadUtil.deleteFile(download.getPath());
                    DownloadUtil.deleteFile(download.getPath() + "!");
                }
                notifyDownloadRefreshListeners(download);
            } else if (status == DownloadStatus.EXISTS_COMPLETE || status == DownloadStatus.EXISTS_UNCOMPLETE) {
                DownLoadTask task = download.getDownLoadTask();
                if (null != task) {
                    task.cancel(deleteFile);
                    // 点击取消下载是，把可重复下载设定为false
                    task.setReDownload(false);
                    task.resume();
                }
            }
        }
    }

    /**
     * Looks up the stored record that matches the given download. The result is a separate object
     * from the caller's.
     */
    public Download getDownload(Download download) {
        return mDownLoadDao.getDownload(download);
    }

    /**
     * Builds a probe download from the URL, package name and tab and uses it for the DAO lookup.
     */
    public Download getDownload(String url, String packageName, String tab) {
        Download download = new Download();
        download.setUrl(url);
        download.setPackageName(packageName);
        download.setTab(tab);
        return mDownLoadDao.getDownload(download);
    }

    /**
     * @param download
     * @param openIfExists 如果app已经存在的话，是否直接打开
     * @return 返回值具体如下： 1：应用已经打开，或者已经安装 <br>
     *         2：其他情况（已开始下载）
     */
    public int download(FragmentManager manager, Download download, boolean openIfExists, boolean checkNet,
            boolean ignoreDownTipIfNeed) {
        Logger.log("BBBBB", "startDown");
        int result = 0;

        Download download2 = DownloadTaskManager.getInstance().getDownload(download);
        if (download2 != null && download2.existsOnDisk()) {
            // The caller's listeners are copied onto the stored record so that progress for that
            // record reaches them.
            download2.setOnNotificationChangeListener(download.getOnNotificationChangeListener());
            download2.setOnDownloadListener(download.getOnDownloadListener());
            startDownload(manager, download2, openIfExists, checkNet, ignoreDownTipIfNeed);

            // check if the program is installed
            if (download2.canOpen()) {
                result = 1;
            } else {
                result = 2;
            }
        } else if (null == download2) {
            if (DownloadUtil.getPackageInfo(UIManager.getInstance().getBaseContext(), download.getPackageName()) != null) {
                // This status is set on the caller's object only. No record is stored.
                download.setStatus(DownloadStatus.COMPLETED);
                download.open();
                result = 1;
            } else {
                startDownload(manager, download, openIfExists, checkNet, ignoreDownTipIfNeed);
                result = 2;
            }
        } else {
            if (DownloadUtil.getPackageInfo(UIManager.getInstance().getBaseContext(), download.getPackageName()) != null) {
                try {
                    download2.setStatus(DownloadStatus.COMPLETED);
                    download2.open();
                } catch (Exception e) {
                    e.printStackTrace();
                } // end try
                result = 1;
            } else {
                // The caller's object is passed on, not download2. startDownload looks up the
                // stored record again and compares against it.
                startDownload(manager, download, openIfExists, checkNet, ignoreDownTipIfNeed);
                result = 2;
            }
        } // end if

        return result;
    }

    private void checkNetAndDown(FragmentManager manager, Download newDownload, Download oldDownload,
            boolean checkNet, boolean ignoreDownTipIfNeed) {
        Logger.log("BBBBB", "checkNetAndDown");
        addToTask(newDownload, oldDownload, ignoreDownTipIfNeed);
    }

    /**
     * oldDownload is the stored record, or null when none exists. If a completed record's file is
     * still on disk, nothing is queued. Otherwise the old record is cancelled with its files
     * deleted, and the new download is reset to zero bytes and an empty path before a fresh task
     * is added.
     */
    private void addToTask(Download newDownload, Download oldDownload, boolean ignoreDownTipIfNeed) {
        if (newDownload != null) {
            if (oldDownload != null) {
                if (oldDownload.getStatus() == DownloadStatus.COMPLETED) {
                    if (!oldDownload.existsOnDisk()) {
                        cancel(oldDownload, true);
                        newDownload.setBytes(0);
                        newDownload.setPath("");
                        mUnCompleteDownloads.add(newDownload);
                        mCompletedDownloads.remove(newDownload);
                        DownLoadTask task = new DownLoadTask(newDownload);
                        add(task);
                    }
                } else {
                    if (!oldDownload.existsOnDisk()) {
                        cancel(oldDownload, true);
                        newDownload.setBytes(0);
                        newDownload.setPath("");
                        // Removing before adding leaves a single entry when the list already holds
                        // an equal download.
                        mUnCompleteDownloads.remove(newDownload);
                        mUnCompleteDownloads.add(newDownload);
                        mCompletedDownloads.remove(newDownload);
                    }
                    // For a record that is not completed, a new task is added whether or not the
                    // old file exists. A file still on disk keeps its bytes and path.
                    DownLoadTask task = new DownLoadTask(newDownload);
                    add(task);
                }

            } else {
                Logger.log("BBBBB", "addToTask");
                mUnCompleteDownloads.add(newDownload);
                DownLoadTask task = new DownLoadTask(newDownload);
                add(task);
            }
        }
    }

    /**
     * Decides whether to open, restart or ignore by looking at the stored record's status.
     * Statuses not tested here, such as CANCEL or the EXISTS states, lead to no action.
     */
    private void startDownload(FragmentManager manager, Download download, boolean openIfExists, boolean checkNet,
            boolean ignoreDownTipIfNeed) {
        if (download != null) {
            Logger.log("BBBBB", "startDown");
            Download oldDownload = getDownload(download);
            if (oldDownload != null) {

                DownloadStatus status = oldDownload.getStatus();
                if (status == DownloadStatus.COMPLETED) {
                    if (oldDownload.existsOnDisk()) {
                        if (openIfExists) {
                            oldDownload.open();
                        }
                    } else {
                        checkNetAndDown(manager, download, oldDownload, checkNet, ignoreDownTipIfNeed);
                    }
                } else if (status == DownloadStatus.DOWNLOADING || status == DownloadStatus.CONNECTING
                        || status == DownloadStatus.RETRYING || status == DownloadStatus.PENDING) {
                    // 不做处理
                } else if (status == DownloadStatus.PAUSED || status == DownloadStatus.ERROR) {
                    // The download is restarted through the instance already held in
                    // mUnCompleteDownloads, matched by id, so that whoever holds that object sees
                    // its updates. If no instance matches, nothing starts.
                    if (!DownloadUtil.isEmpty(mUnCompleteDownloads)) {
                        for (int i = 0; i < mUnCompleteDownloads.size(); i++) {
                            Download downloadTmp = mUnCompleteDownloads.get(i);
                            if (downloadTmp != null && downloadTmp.getId() == oldDownload.getId()) {
                                downloadTmp.setOnDownloadListener(download.getOnDownloadListener());
                                downloadTmp.setOnNotificationChangeListener(download.getOnNotificationChangeListener());
                                checkNetAndDown(manager, downloadTmp, oldDownload, checkNet, ignoreDownTipIfNeed);
                                break;
                            }
                        }
                    }
                }
            } else {
                checkNetAndDown(manager, download, oldDownload, checkNet, ignoreDownTipIfNeed);
            }
        }
    }

    public List<Download> getUnCompleteDownload() {
        return mUnCompleteDownloads;
    }

    public List<Download> getCompleteDownload() {
        return mCompletedDownloads;
    }

    public static DownloadTaskManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadTaskManager();
        }
        return INSTANCE;
    }

    /**
     * First, while a slot is free, the highest-priority waiting task is moved to the staging
     * queue. Then at most one task is taken from the staging queue and submitted. The count rises
     * by one for each submission.
     */
    private void downloadNext() {
        if (mExcuteTaskCount < mMaxTaskCount) {
            if (!mWaitingQueue.isEmpty()) {
                DownLoadTask downLoadTask = mWaitingQueue.poll();
                if (downLoadTask != null) {
                    mDownloadingQueue.add(downLoadTask);
                }
            }
        }

        if (!mDownloadingQueue.isEmpty()) {
            // The priority queues poll the lowest getPriority() value first, because the
            // comparator subtracts rhs from lhs.
            DownLoadTask downLoadTask = mDownloadingQueue.poll();

            if (downLoadTask != null) {
                mExcuteTaskCount++;
                mThreadPoolExecutor.execute(downLoadTask);
                mDownloadingTasks.add(downLoadTask);
            }
        }
    }

    @Override
    public void onConnect(Download download) {
        notifyDownloadRefreshListeners(download);
    }

    @Override
    public void onPause(Download download) {
        // The four end callbacks share one pattern: they release the slot, drop the task from
        // mDownloadingTasks, persist the outcome and call downloadNext to fill the freed slot.
        mExcuteTaskCount--;
        mDownloadingTasks.remove(download.getDownLoadTask());
        mDownLoadDao.createOrUpdate(download);
        downloadNext();
        if (mInterruptDownload == download) {
            DownLoadTask task = new DownLoadTask(download);
            task.setPriority(2);
            add(task);
            mInterruptDownload = null;
        }
        notifyDownloadRefreshListeners(download);
    }

    @Override
    public void onComplete(Download download) {
        mExcuteTaskCount--;
        mDownloadingTasks.remove(download.getDownLoadTask());
        mUnCompleteDownloads.remove(download);
        // The download moves from the unfinished list to the completed one before listeners are
        // told. It is then opened.
        mCompletedDownloads.add(download);
        mDownLoadDao.createOrUpdate(download);
        downloadNext();
        notifyDownloadRefreshListeners(download);

        download.open();
    }

    @Override
    public void onError(Download download) {
        mExcuteTaskCount--;
        mDownloadingTasks.remove(download.getDownLoadTask());
        mDownLoadDao.createOrUpdate(download);
        downloadNext();
        notifyDownloadRefreshListeners(download);
    }

    @Override
    public void onCancel(Download download, boolean deleteFile) {
        mExcuteTaskCount--;
        mDownloadingTasks.remove(download.getDownLoadTask());
        // The record and the file are removed before downloadNext runs. The CANCEL status is set
        // only after that, right before listeners are notified.
        mUnCompleteDownloads.remove(download);
        mDownLoadDao.delete(download);
        if (deleteFile) {
            DownloadUtil.deleteFile(download.getPath());
        }
        downloadNext();
        download.setStatus(DownloadStatus.CANCEL);
        notifyDownloadRefreshListeners(download);
    }

    /**
     * Walks the listener Vector by index and skips null entries. Each listener is called on the
     * thread that triggered the change.
     */
    private void notifyDownloadRefreshListeners(Download download) {
        if (!DownloadUtil.isEmpty(mListeners)) {
            for (int i = 0; i < mListeners.size(); i++) {
                OnDownloadRefreshListener listener = mListeners.get(i);
                if (listener != null) {
                    listener.downloadRefresh(download);
                }
            }
        }
    }

    @Override
    public void onRetry(Download download, int retryCount) {
        notifyDownloadRefreshListeners(download);
    }

    public interface OnDownloadRefreshListener {
        void downloadRefresh(Download download);
    }

    @Override
    public void onUpdate(Download download) {
        // Every progress update is written to the database before listeners are notified.
        mDownLoadDao.createOrUpdate(download);
        notifyDownloadRefreshListeners(download);
    }

}
