/*
 * Sends a login notice for the current connection session in the background, stamped with the
 * device's local time. It only logs whether the server's parsed result is 200. A null response
 * ends the step silently, and a parse exception only prints a stack trace.
 */
package com.nordetra.android.wlandialer.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.nordetra.android.wlandialer.bean.ScdInfo;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.net.ApiClient;
import com.nordetra.android.wlandialer.net.AppJsonParser;
import com.nordetra.android.wlandialer.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SCDLoginCallerFromSDKTask extends AsyncTask {

	private static final String TAG = SCDLoginCallerFromSDKTask.class.getSimpleName();

	private Context context;

	public SCDLoginCallerFromSDKTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String sessionId = ConnectionManager.getInstance().getSessionId();
		Date d = new Date();
		// The pattern uses the device's default time zone and a 24-hour hour field, so five past
		// two in the afternoon appears as 14:05:00 after the date part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dt = sdf.format(d);
		ScdInfo scdInfo = ConnectionManager.getScdInfo(context);
		return ApiClient.getInstance().scdLogin(context, sessionId, dt, scdInfo);
	}

	@Override
	protected void onPostExecute(Object result) {
		JSONObject jobj = (JSONObject) result;
		if (jobj == null) {
			return;
		}
		try {
			if (AppJsonParser.parseScdResult(jobj).getResult() == 200) {
				Logger.d(TAG, "时长卡上线通知成功");
			} else {
				Logger.d(TAG, "时长卡上线通知失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
