/*
 * Receives the report alarm, builds the session payload with isExit true and posts it, then arms
 * the next alarm. Together with NordetraStatistics, this forms a repeating chain of one-shot
 * alarms.
 */
package com.nordetra.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nordetra.util.HttpUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeatBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored and do not re-arm the alarm.
		if (intent.getAction().equals("nordetra.report.broadcast")) {
			Logcat.loge("RepeatBroadcast ==>> onReceive");
			JSONObject json = null;
			try {
				SessionTime mSession = SessionTime.getInstance(context);
				String jsonData = mSession.getUploadJson(true);
				json = new JSONObject(jsonData);
				if (json != null) {
					HttpUtil.getInstance().sendDataByPost(json);
				}
			} catch (JSONException e) {
				try {
					HttpUtil.saveReportedData(json);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} finally {
				// The finally block re-arms even when building or posting fails, using the static
				// interval from NordetraStatistics; a 60-second interval schedules the next run
				// 60000 ms later.
				reportDataInTime(NordetraStatistics.getDefualtReportTime(), context);
			}

		}
	}

	/**
	 * 定时上传数据到服务端
	 */
	private void reportDataInTime(int reportTime, Context mContext) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, RepeatBroadcast.class);
		intent.setAction("nordetra.report.broadcast");
		// The same request code and action as NordetraStatistics, so this replaces the pending alarm
		// instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, 0);
		// 多久后启动
		long startTime = SystemClock.elapsedRealtime();
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime + reportTime * 1000, pendingIntent);
	}
}
