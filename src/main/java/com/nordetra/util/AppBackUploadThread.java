/*
 * Runs an endless loop that, while isRun is true, counts second down by one per second and, when
 * it reaches zero, posts the session upload JSON over HTTP. If posting throws, the parsed payload
 * is saved through HttpUtil.saveReportedData instead. After an upload, second drops below zero and
 * the loop does nothing until other code sets second back to zero or above.
 */
package com.nordetra.util;

import com.nordetra.sdk.NordetraStatistics;
import com.nordetra.sdk.Logcat;
import com.nordetra.sdk.SessionTime;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBackUploadThread extends Thread {

    /**
     * Starts at 10 and is checked before each one-second sleep, so the upload fires on the
     * eleventh pass, about ten seconds after start (10, 9, …, 1 sleep, then 0 uploads).
     */
    public int second = 10;
    public boolean isRun = true;


    @Override
    public void run() {

        while (true) {
            try {
                // counts down once per second while running and uploads when it reaches zero
                if (isRun && second >= 0) {
                    // Upload happens before the sleep and decrement, so it runs exactly once per
                    // countdown, after which second becomes -1.
                    if (second == 0) {
                        uploadData();
                    }
                    Thread.sleep(1000);
                    Logcat.loge("=========>>" + second);
                    second--;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private void uploadData() {

        String json = SessionTime.getInstance(NordetraStatistics.mContext).getUploadJson(true);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                HttpUtil.getInstance().httpPost(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            if (jsonObject != null) {
                try {
                    HttpUtil.saveReportedData(jsonObject);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

}
