/*
 * Reads and writes small values in app-private shared preferences: a token and open id pair in the
 * WX_INFO file, plus a last-start timestamp in its own file. The singleton keeps the application
 * context, so later calls work whatever context created it.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetra.android.wlandialer.common.LogTool;

public class WxPreferences {
    private static WxPreferences instance;
    private Context appContext;

    private WxPreferences(Context context) {
        appContext = context.getApplicationContext();
    }

    public static WxPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new WxPreferences(context);
        }
        return instance;
    }

    /**
     * Static and uses the caller's context directly, so it works without the singleton.
     */
    public static void saveLastStartTime(Context context, long timestamp){
        try {
            SharedPreferences settings = context.getSharedPreferences("last_start", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = settings.edit();
            mEditor.putLong("time_stamp", timestamp);
            mEditor.commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public String getWxToken(){
        SharedPreferences mPreferences = appContext.getSharedPreferences("WX_INFO", Context.MODE_PRIVATE);
        // A missing value reads back as the empty string; getWxOpenId behaves the same way.
        String token = mPreferences.getString("wx_token", "");
        return token;
    }

    public void saveWxInfo(String token, String openId) {
        try {
            SharedPreferences mPreferences = appContext.getSharedPreferences("WX_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putString("wx_token", token);
            mEditor.putString("wx_openid", openId);
            // Both values are written in one commit, which blocks until stored; a null value
            // removes that key, so it then reads back as empty.
            mEditor.commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public String getWxOpenId(){
        SharedPreferences mPreferences = appContext.getSharedPreferences("WX_INFO", Context.MODE_PRIVATE);
        String openId = mPreferences.getString("wx_openid", "");
        return openId;
    }

}
