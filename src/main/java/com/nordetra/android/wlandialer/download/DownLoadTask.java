/*
 * Runnable that downloads one URL into a ".tmp" file and renames it to the real file name when the
 * stream ends. Each attempt sends an HTTP Range request starting at the byte count stored in the
 * Download, so an interrupted file is resumed by seeking to that offset. The run loop holds mLock
 * for its whole life and waits on mCondition while suspended; resume() takes the same lock to
 * signal it. Pause and cancel are flags the read loop polls, and every listener callback is posted
 * to the main looper. Exceptions are retried after a sleep until the retry limit is reached.
 */
package com.nordetra.android.wlandialer.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.bean.Download.DownloadStatus;
import com.nordetra.android.wlandialer.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DownLoadTask implements Runnable{

	private final static String TAG = DownLoadTask.class.getSimpleName();

	/**
	 * Only stored and returned by getPriority and setPriority; no code shown here compares these
	 * values.
	 */
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_MIDDLE = 2;
	public static final int PRIORITY_LOW = 3;

	/**
	 * Both values are in milliseconds, as HttpURLConnection expects, so connect and read each give
	 * up after 20 seconds.
	 */
	private static final int READ_TIMEOUT = 20000;
	private static final int TIMEOUT = 20000;
	
	//缓冲池大小
	private static final int BUFFER = 1024;
	//下载失败时的重试周期
	private static final int RETRY_CYCLE = 5000;

	//最大重试次数
	private static final int MAX_RETRY_COUNT = 3;

	//下载的文件的后缀
	private static final String SUFFIX = ".tmp";
	//链接的方式
	private static final String METHOD = "GET";

	/**
	 * Shared with the Download bean; the constructor registers this task on it, and the task
	 * updates its bytes, path, total and status as it runs.
	 */
	private Download mDownload;
	private boolean mReDownload;
	/**
	 * Pause and cancel are set from other threads and are checked between reads, so a read already
	 * in progress completes first.
	 */
	private boolean mPause;
	private boolean mCancel;
	private boolean mDeleteFile;
	/**
	 * Checked only at the top of the run loop and by the progress timer; setting it during a
	 * transfer does not stop reading.
	 */
	private boolean mSuspend = false;
	private boolean mDeletePreDownload;
	/**
	 * Ends the run loop; each terminal branch (paused, cancelled, completed, error, retries used
	 * up) sets it.
	 */
	private boolean mFinished;
	private int mRetryCount;

	private Timer mTimer;
	private long mDownloadByte;
	private float mPercent;
	private float mLatestPecent;

	/**
	 * Counter appended as "(n)" to clashing file names; it is never reset, so numbers keep rising
	 * across attempts.
	 */
	private int mRenameAppend;

	private ReentrantLock mLock = new ReentrantLock();
	private Condition mCondition = mLock.newCondition();
	
	/**
	 * Bound to the main looper so that every listener callback runs on the UI thread, not the
	 * download thread.
	 */
	private Handler mUpdateHandler = new Handler(Looper.getMainLooper());
	
	private OnDownloadManagerListerner mOnDownloadManagerListerner;
	
	private int mPriority = PRIORITY_LOW; //优先级

//--------------------设置-自定义--------------------------------------//

	public void setReDownload(boolean reDownload){
		this.mReDownload = reDownload;
	}
	
	public void setDeletePreDownload(boolean deletePreDownload){
		this.mDeletePreDownload = deletePreDownload;
	}
	
	public int getPriority(){
		return mPriority;
	}
	
	
	public void setPriority(int pri){
		mPriority = pri;
	}
	
	
//------------------自定义-设置--------------------------------//

	public void setOnDownloadManagerListerner(OnDownloadManagerListerner listerner){
		this.mOnDownloadManagerListerner = listerner;
	}
	
	/**
	 * Links the bean back to this task so callers holding only the Download can reach it.
	 */
	public DownLoadTask(Download download) {
		mDownload = download;
		mDownload.setDownLoadTask(this);
	}

	@Override
	public void run() {
		download();
	}
	
	
	/**
	 * Opens a GET with a Range header built from the bytes already saved, e.g. "bytes=2048-" after
	 * 2048 bytes, marks the download CONNECTING and posts onConnect.
	 */
	private HttpURLConnection createDefaultUrl(String urlString) throws IOException{
		URL url = new URL(urlString);
		HttpURLConnection connect = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
		connect.setRequestProperty("Range","bytes=" + mDownload.getBytes() + "-");
		connect.setRequestMethod(METHOD);
		connect.setConnectTimeout(TIMEOUT);
		connect.setReadTimeout(READ_TIMEOUT);
		connect.setDefaultUseCaches(false);
		connect.setInstanceFollowRedirects(true);
		connect.connect();
		mDownload.setStatus(DownloadStatus.CONNECTING);
		if (mOnDownloadManagerListerner != null) {
			mUpdateHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Logger.d(TAG, "onConnect");
					mOnDownloadManagerListerner.onConnect(mDownload);
				}
			});
		}
		int responseCode = connect.getResponseCode();
		// Redirects are followed by recursion on the Location header; each hop sends the same
		// Range and posts onConnect again.
		if (302 == responseCode || 301==responseCode) {
			connect = createDefaultUrl(connect.getHeaderField("Location"));
		}
		return connect;
	}

	@SuppressWarnings("resource")
	private void download() {
		// The lock stays held for the whole run; it is released only while waiting in await and in
		// the outer finally.
		mLock.lock();
		File countPath = null;
		try {
			while (!mFinished) {
				// Counted at the start of every pass, including passes that end at once because of
				// pause or completion.
				mRetryCount++;
				if (mSuspend) {
					try {
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						// await releases mLock, which is what lets resume() acquire it and call
						// signalAll; after waking, the same pass continues.
						mCondition.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (mDownload == null) {
					continue;
				}

				// A pause requested before the connection is opened ends the task without any
				// network request.
				if (mPause) {
					mDownload.setStatus(DownloadStatus.PAUSED);
					if (mOnDownloadManagerListerner != null) {
						mUpdateHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mOnDownloadManagerListerner.onPause(mDownload);
							}
						});
					}
					mFinished = true;
					continue;
				}
				
				// Every byte is already on disk, so the temp file is only renamed to the real name
				// in the same folder, skipping the request.
				if (mDownload.getBytes() == mDownload.getTotal() && mDownload.getBytes() > 0) {
					File toPath = new File(mDownload.getPath().substring(0, mDownload.getPath().lastIndexOf("/")),mDownload.getFileRealName());
					File preDownload = new File(mDownload.getPath());
					if (preDownload.exists()) {
						if (preDownload.renameTo(toPath)) {
							mDownload.setPath(toPath.getAbsolutePath());
							if (mOnDownloadManagerListerner != null) {
								mDownload.setStatus(DownloadStatus.COMPLETED);
								mUpdateHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mOnDownloadManagerListerner.onComplete(mDownload);
									}
								});
							}
						}else{
							mDownload.setStatus(DownloadStatus.ERROR);
							if (mOnDownloadManagerListerner != null) {
								mUpdateHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mOnDownloadManagerListerner.onError(mDownload);
									}
								});
							}
						}
						mFinished = true;
						continue;
					}
				}
				InputStream inputStream = null;
				RandomAccessFile file = null; 
				RandomAccessFile countFile = null; 
				try {
					HttpURLConnection urlConnection = createDefaultUrl(mDownload.getUrl());
					int status = urlConnection.getResponseCode();
					String message = urlConnection.getResponseMessage();
					// Accepted only if it contains a dot, because later names are cut at the last
					// dot to swap the extension.
					String realName = DownloadUtil.getFileName(urlConnection, mDownload.getUrl());
	                if (!TextUtils.isEmpty(realName) && realName.contains(".")) {
	                	mDownload.setFileRealName(realName);
					}
	                mDownload.setStatusCode(status);
	                mDownload.setStatusMsg(message);
	                
					if (status >= 200 && status <= 299) {
						// The counter starts from the stored byte count so totals include earlier
						// attempts.
						mDownloadByte = mDownload.getBytes();
						File destination = null;
						File parent = null;
						// No path yet means a fresh download; the folder comes from
						// SharedPreferencesUtil, which receives the content length.
						if (TextUtils.isEmpty(mDownload.getPath())) {
							parent = new File(SharedPreferencesUtil.getDownloadPath(urlConnection.getContentLength()));
							destination = new File(parent, mDownload.getFileRealName());
							boolean changeName = false;
							if (destination.exists()) {
								changeName = true;
								if (mOnDownloadManagerListerner != null) {
									
									// Picks the first free numbered temp name, e.g. for "app.apk"
									// it tries "app(0).tmp", then "app(1).tmp", recording path and
									// total each time.
									while (destination.exists()) {
										destination = new File(destination.getAbsolutePath().substring(0, destination.getAbsolutePath().lastIndexOf("/")),mDownload.getFileRealName().substring(0, realName.lastIndexOf("."))+"("+mRenameAppend+")"+SUFFIX);
										mDownload.setPath(destination.getAbsolutePath());
										mDownload.setTotal(urlConnection.getContentLength());
										mRenameAppend++;
									}
								}
							}
							// The plain temp name "app.tmp" is used when there was no clash, or
							// when both re-download and delete-previous were requested; both flags
							// are cleared so they apply once.
							if (changeName && mReDownload && mDeletePreDownload || !changeName) {
								mReDownload = false;
								mDeletePreDownload = false;
								destination = new File(parent, mDownload.getFileRealName().substring(0, realName.lastIndexOf("."))+SUFFIX);
								mDownload.setPath(destination.getAbsolutePath());
								mDownload.setTotal(urlConnection.getContentLength());
							}
							// If the plain temp name is taken, a numbered one is chosen the same
							// way as above.
							if (destination.exists() && mOnDownloadManagerListerner != null) {
									
								while (destination.exists()) {
									destination = new File(destination.getAbsolutePath().substring(0, destination.getAbsolutePath().lastIndexOf("/")),mDownload.getFileRealName().substring(0, realName.lastIndexOf("."))+"("+mRenameAppend+")"+SUFFIX);
									mDownload.setPath(destination.getAbsolutePath());
									mDownload.setTotal(urlConnection.getContentLength());
									mRenameAppend++;
								}
							}
						}else {
							// A stored path means a resume; parent keeps its trailing slash.
							destination = new File(mDownload.getPath());
							parent = new File(mDownload.getPath().substring(0, mDownload.getPath().lastIndexOf("/")+1));
						}

						// A new file is written from offset 0; an existing one is seeked to the
						// saved byte count, matching where the Range response begins.
						if (!destination.exists()) {
							if (!parent.exists()) {
								parent.mkdirs();
							}
							destination.createNewFile();
							file = new RandomAccessFile(destination, "rw");
						}else {
							file = new RandomAccessFile(destination, "rw");
							file.seek(mDownload.getBytes());
						}

						if (destination.exists()) {
							// A companion file named after the temp file plus "!" is sized to the
							// content length when that length is known (above 0); it is deleted
							// after a successful rename.
							countPath = new File(destination.getAbsolutePath()+"!");
							if (!countPath.exists()) {
								countPath.createNewFile();
							}
							if (countPath.exists()) {
								int length = urlConnection.getContentLength();
								if (length > 0) {
									countFile = new RandomAccessFile(countPath, "rw");
									countFile.setLength(urlConnection.getContentLength());
								}
							}
							if (!countPath.exists()) {
							}
						}
						inputStream = urlConnection.getInputStream();
						byte[] buffer = new byte[BUFFER];
						int offset = 0;
						boolean firstUp = true;
						
						// Reuses a timer left from a previous pass; it calls updateProgress once
						// per second from the start, skipping calls while suspended.
						mTimer = mTimer == null ? new Timer() :  mTimer;
						mTimer.scheduleAtFixedRate(new TimerTask() {
							
							@Override
							public void run() {
								if (!mSuspend) {
									updateProgress();
								}
							}
						},0,1000);
						
						while (!mPause && !mCancel && inputStream != null) {
							offset = inputStream.read(buffer);
							if (offset == -1) {
								break;
							}
							mDownload.setStatus(DownloadStatus.DOWNLOADING);
							mDownloadByte = mDownloadByte + offset;
							mDownload.setBytes(mDownloadByte);
							mLatestPecent = mPercent;
							// onUpdate is posted once per attempt, on the first chunk; later
							// progress comes from the timer.
							if (mOnDownloadManagerListerner != null && firstUp) {
								mUpdateHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mOnDownloadManagerListerner.onUpdate(mDownload);
									}
								});
								firstUp = false;
							}

							file.write(buffer, 0, offset);
						}
						// One last update so listeners see the final byte count before the timer
						// is cancelled.
						updateProgress();
						mTimer.cancel();
						mTimer = null;
						if (mPause) {
							mDownload.setStatus(DownloadStatus.PAUSED);
							if (mOnDownloadManagerListerner != null)
								mUpdateHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mOnDownloadManagerListerner.onPause(mDownload);
									}
								});
							mFinished = true;
						}else if (mCancel) {
							mDownload.setStatus(DownloadStatus.CANCEL);
							if (mOnDownloadManagerListerner != null) {
								mUpdateHandler.post(new Runnable() {
									
									@Override
									public void run() {
										mOnDownloadManagerListerner.onCancel(mDownload,mDeleteFile);
									}
								});
							}
							mFinished = true;
						}else {
							// The final name is the temp file's base name plus the real name's
							// suffix from DownloadUtil, e.g. "/d/app.tmp" becomes "/d" + "/app" +
							// the suffix.
							File toPath = new File(destination.getAbsolutePath().substring(0, destination.getAbsolutePath().lastIndexOf("/")),destination.getAbsolutePath().substring(destination.getAbsolutePath().lastIndexOf("/"),destination.getAbsolutePath().lastIndexOf("."))+DownloadUtil.getSuffix(mDownload.getFileRealName()));
							// If the final name is taken, "name(n)" plus the suffix is tried with
							// rising n.
							while (toPath.exists()) {
								toPath = new File(toPath.getAbsolutePath().substring(0, toPath.getAbsolutePath().lastIndexOf("/")),mDownload.getFileRealName().substring(0, realName.lastIndexOf("."))+"("+mRenameAppend+")"+DownloadUtil.getSuffix(mDownload.getFileRealName()));
								mDownload.setPath(destination.getAbsolutePath());
								mRenameAppend++;
							}
							// COMPLETED is set and onComplete posted only when a listener is
							// registered.
							if (destination.renameTo(toPath)) {
								mDownload.setPath(toPath.getAbsolutePath());
								if (countPath != null && countPath.exists()) {
									DownloadUtil.deleteFile(countPath.getAbsolutePath());
								}
								if (mOnDownloadManagerListerner != null) {
									mDownload.setStatus(DownloadStatus.COMPLETED);
									mUpdateHandler.post(new Runnable() {
										
										@Override
										public void run() {
											mOnDownloadManagerListerner.onComplete(mDownload);
										}
									});
								}
							}else {
								mDownload.setStatus(DownloadStatus.ERROR);
								if (mOnDownloadManagerListerner != null) {
									mUpdateHandler.post(new Runnable() {
										
										@Override
										public void run() {
											mOnDownloadManagerListerner.onError(mDownload);
										}
									});
								}
							}
							mFinished = true;
						}
					}else {
						// Non-2xx responses are not retried.
						mDownload.setStatus(DownloadStatus.ERROR);
						if (mOnDownloadManagerListerner != null) {
							mUpdateHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mOnDownloadManagerListerner.onError(mDownload);
								}
							});
						}
						mFinished = true;
					}
				} catch (Exception e) {
					Logger.e(TAG, "download fail : "+mDownload.getUrl());
					e.printStackTrace();
					// With a limit of 3, failures on passes 1 and 2 sleep and retry, and a failure
					// on pass 3 reports ERROR; resume() resets the count to 0.
					if (mRetryCount != MAX_RETRY_COUNT) {
						retry();
					} else {
						mDownload.setStatus(DownloadStatus.ERROR);
						if (mOnDownloadManagerListerner != null) {
							mUpdateHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mOnDownloadManagerListerner.onError(mDownload);
								}
							});
						}
						mFinished = true;
					}
				}finally {
					 // Streams are closed every pass so a retry reopens the file and connection
					 // from scratch.
					 if (inputStream != null) {
						 try {
							 inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					 }
					 if (file != null) {
						 try {
							 file.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					 }
					 if (countFile != null) {
						 try {
							 countFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					 }
				}
			}
		} finally {
			// Stops the progress timer whichever way the loop exits, before the lock is released.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mLock.unlock();
		}
	}

	public boolean isSuspend(){
		return mSuspend;
	}
	
	/**
	 * 发生未知异常时重试
	 */
	private void retry() {
		mDownload.setStatus(DownloadStatus.RETRYING);
		if (mOnDownloadManagerListerner != null) {
			mUpdateHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mOnDownloadManagerListerner.onRetry(mDownload,mRetryCount);
				}
			});
		}
		try {
			Thread.sleep(RETRY_CYCLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the two optional listeners kept on the Download itself, separate from the manager
	 * listener; each posted runnable reads its listener again when it runs.
	 */
	private void updateProgress() {

		if (mDownload != null && mDownload.getOnDownloadListener() != null) {
			mUpdateHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mDownload.getOnDownloadListener().onUpdate(mDownload);
				}
			});
		}
		if (mDownload != null && mDownload.getOnNotificationChangeListener() != null) {
			mUpdateHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mDownload.getOnNotificationChangeListener().OnChangeNotificationState(mDownload);
				}
			});
		}
		
	}

	/**
	 * 执行下载的默认策略
	 */
	private void excuteDefaultTactics() {
		setReDownload(true);
		resume();
	}

	/**
	 * The read loop stops after its current read; isDeleteFile is only passed on to onCancel.
	 */
	public void cancel(boolean isDeleteFile) {
		mCancel = true;
		mDeleteFile = isDeleteFile;
	}

	/**
	 * The status changes at once, and onPause is posted later, when the run loop sees the flag.
	 */
	public void pause() {
		mPause = true;
		mDownload.setStatus(DownloadStatus.PAUSED);
	}
	
	/**
	 * 挂起
	 */
	public void suspend(){
		mSuspend = true;
	}
	
	/**
	 * Takes mLock, so it only proceeds while the run loop is waiting in await or has finished;
	 * clearing the flag before signalling keeps the loop from suspending again.
	 */
	public void resume(){
		mLock.lock();
		try {
			mRetryCount = 0;
			mSuspend = false;
			mCondition.signalAll();
		} finally{
			mLock.unlock();
		}
	}

	public DownloadStatus getStatus(){
		return mDownload.getStatus();
	}
	
	public Download getDownload() {
		return mDownload;
	}
	
}
