/*
 * Network callback that also reports upload progress as a percentage.
 */
package com.nordetra.httputil;

import nordetra.Callback;

public interface UploadListener extends Callback {

    /**
     * 上传的进度百分比
     * 
     * @param percentage
     */
    public void onProgress(int percentage);

}
