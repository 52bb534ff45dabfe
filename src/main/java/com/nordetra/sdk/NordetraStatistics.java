/*
 * Entry point of the statistics layer. init stores the context and a SessionTime, installs the
 * crash handler, arms a one-shot report alarm and posts any payload saved by an earlier run. The
 * static event methods hand their data to that session, so init must run before them. onAppExit
 * saves the current payload for the next start, and RepeatBroadcast re-arms the alarm using the
 * interval kept here.
 */
package com.nordetra.sdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.nordetra.data.ClickEventData;
import com.nordetra.data.ExceptionData;
import com.nordetra.data.WifiConnectionData;
import com.nordetra.util.HttpUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计工具类
 * 
 */
public class NordetraStatistics {

	private static SessionTime session;
	private static ActivityStartListener watch;
	/**
	 * Application context set by init; FormatJson.logSize and onAppExit read it.
	 */
	public static Context mContext;
	/**
	 * Report interval in seconds; RepeatBroadcast reads it each time it re-arms the alarm.
	 */
	public static int DEFUALT_REPORT_TIME = 60; // default 60 seconds report

	/**
	 * @param context
	 */
	public void init(Context context, int time) {
		Logcat.loge("--------------------NordetraStatistics init----------------------");
		mContext = context;
		session = SessionTime.getInstance(context);
		// 异常捕捉
		CrashHandler.getInstance().init(context);
		// A zero or negative interval falls back to 60 seconds, so init(ctx, 0) schedules the
		// first report 60000 ms later.
		if (time <= 0) {
			reportDataInTime(60);
		} else {
			reportDataInTime(time);
		}
		// Below API 14, an ActivityStartListener tracks activities. watch is set only here, and
		// onResume and onPause use it only under the same check.
		if (android.os.Build.VERSION.SDK_INT < 14) {
			watch = ActivityStartListener.getInstance();
		}
		// Read and parse errors from the stored payload are printed and do not stop init.
		try {
			sendLastDataToServer();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击事件调用方法
	 * 
	 * @param clickType
	 *            事件类型
	 * @param clickLocation
	 *            事件触发位置
	 * @param clickEventId
	 *            事件ID
	 * 
	 */
	public static void onClickEvent(String clickType, String clickLocation, String clickEventId) {
		// The timestamp is taken here, in milliseconds, at the moment of the call.
		session.onClickEvent(new ClickEventData(clickType, clickLocation, clickEventId, System.currentTimeMillis()));
	}

	/**
	 * 连接wifi时收集的数据调用方法
	 * 
	 * @param ssid
	 *            当前连接的SSID
	 * @param bssid
	 *            当前连接的BSSID
	 * @param ip
	 *            当前连接的IP
	 * @param rssi
	 *            当前连接的信号强度
	 * @param longitude
	 *            当前连接的经度
	 * @param latitude
	 *            当前连接的纬度
	 * @param actionname
	 *            当前连接动作
	 * @param code
	 *            当前连接统计码
	 * @param account
	 *            当前连接的用户帐号
	 * @param actionway
	 *            当前连接被触发的方式
	 */
	public static void onWifiConnectionData(String ssid, String bssid, String ip, int rssi, String longitude,
			String latitude, String actionname, int code, String account, int actionway) {
		session.onConnectionInfo(new WifiConnectionData(ssid, bssid, ip, rssi, longitude, latitude, actionname, code,
				account, actionway));
	}

	public static void onException(ExceptionData data) {
		session.onExceptionInfo(data);
	}

	public static void onResume(Context ctx, String layout_id) {
		session.onLayoutStarted(ctx, layout_id);
		if (android.os.Build.VERSION.SDK_INT < 14) {
			watch.add(ctx.getClass().getName(), ctx);
		}
	}

	/**
	 * 页面关闭时调用
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		session.onLayoutEnded(context);
		if (android.os.Build.VERSION.SDK_INT < 14) {
			watch.remove(context.getClass().getName());
		}
	}

	/**
	 * 服务端处理上次存储的未被处理的数据
	 * 
	 * @throws JSONException
	 * @throws IOException
	 */
	private void sendLastDataToServer() throws IOException, JSONException {
		String fileData = HttpUtil.readReportedData();
		if (fileData != null && !TextUtils.isEmpty(fileData) && fileData.length() > 0) {
			// The stored file is deleted before any chunk is posted. A chunk that fails to parse
			// stops the loop, and its exception reaches the catch in init.
			HttpUtil.reportedFileDelete();
			String[] datas = fileData.split("###boarderline###");
			for (int i = 0; i < datas.length; i++) {
				HttpUtil.getInstance().sendDataByPost(new JSONObject(datas[i]));
			}
		} else {
			Logcat.loge("stored file is null");
		}
	}

	/**
	 * 定时上传数据到服务端
	 */
	private void reportDataInTime(int reportTime) {
		// The interval is stored first, because RepeatBroadcast reads it back from here rather
		// than from the repeat extra.
		setDefualtReportTime(reportTime);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, RepeatBroadcast.class);
		intent.setAction("nordetra.report.broadcast");
		intent.putExtra("repeat", reportTime);
		// Request code 1 with this action matches the PendingIntent that RepeatBroadcast builds.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, 0);
		long startTime = SystemClock.elapsedRealtime();
		// One-shot alarm on the elapsed clock that can wake the device; a 30-second interval fires
		// at elapsedRealtime + 30000.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime + reportTime * 1000, pendingIntent);
	}

	public static void onAppExit() {
		SessionTime mSession = SessionTime.getInstance(mContext);
		// The payload is built with isExit true and saved through HttpUtil rather than posted; on
		// the next start, init's sendLastDataToServer reads stored data.
		String jsonData = mSession.getUploadJson(true);
		Logcat.loge("size: " + SessionTime.getInstance(mContext).getLogSize());
		try {
			HttpUtil.saveReportedData(new JSONObject(jsonData));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断应用进程的重要性是否为前台
	 * 
	 * @return 前台运行时为true
	 */
	public static boolean appIsOnBack() {
		// Returns true only when a running process named like this package has foreground
		// importance; a null process list or no match gives false.
		Context mContext1 = mContext.getApplicationContext();
		ActivityManager am = (ActivityManager) mContext1.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = mContext1.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static int getDefualtReportTime() {
		return DEFUALT_REPORT_TIME;
	}

	public static void setDefualtReportTime(int dEFUALT_REPORT_TIME) {
		DEFUALT_REPORT_TIME = dEFUALT_REPORT_TIME;
	}

}
