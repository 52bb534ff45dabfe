/*
 * Persists small values in private SharedPreferences files. A WeChat token and openid go to
 * "WX_INFO" through a singleton instance. A last-start timestamp goes to "last_start" through
 * static methods that use the caller's context directly. Writes use commit, so they reach disk
 * before returning, and reads fall back to an empty string or 0 when nothing was saved.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetra.android.wlandialer.common.LogTool;

/**
 * sharepreference工具类
 */
public class SharePreferenceUtil {
    private Context context;
    private static SharePreferenceUtil util;

    /**
     * The first caller's context decides the instance; later calls ignore theirs.
     */
    public static SharePreferenceUtil getInstance(Context context) {
        if (util == null) {
            util = new SharePreferenceUtil(context);
        }
        return util;
    }

    private SharePreferenceUtil(Context context) {
        // Keeping the application context lets the static singleton outlive the Activity or
        // Service that created it.
        this.context = context.getApplicationContext();
    }

    /**
     * 微信的token保存方法
     */
    public void saveWechatToken(String token, String openid) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("WX_INFO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("wx_token", token);
            editor.putString("wx_openid", openid);
            // Token and openid are written in one commit, so both are stored together.
            editor.commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 获取微信token
     */
    public String getWechatToken() {
        SharedPreferences preferences = context.getSharedPreferences("WX_INFO", Context.MODE_PRIVATE);
        String token = preferences.getString("wx_token", "");
        return token;
    }

    /**
     * 获取微信openid
     */
    public String getWechatOpenid() {
        SharedPreferences preferences = context.getSharedPreferences("WX_INFO", Context.MODE_PRIVATE);
        String token = preferences.getString("wx_openid", "");
        return token;
    }

    /**
     * 保存登录日期
     */
    public static void saveLastStartTime(Context context, long date) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("last_start", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("time_stamp", date);
            editor.commit();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 获取上次登录日期
     */
    public static long getLastStartTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("last_start", Context.MODE_PRIVATE);
        // A value of 0 means no start time has been saved yet.
        long lastTime = preferences.getLong("time_stamp", 0L);
        return lastTime;
    }
}
