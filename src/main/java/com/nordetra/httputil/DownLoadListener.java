/*
 * Receives download lifecycle events: start, percentage progress, finish, or failure with its
 * exception.
 */
package com.nordetra.httputil;

public interface DownLoadListener {
	
	void onStart();
	
	/**
	 * 下载的进度百分比
	 * @param percentage
	 */
    void onProgress(int percentage);
    
    void onFinish();
    
    void onFailed(Exception e);

}
