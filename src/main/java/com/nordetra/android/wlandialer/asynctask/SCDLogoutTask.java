/*
 * Sends a logout for a given session id in the background and logs whether the parsed result is
 * 200; a null response or a parse error changes nothing.
 */
package com.nordetra.android.wlandialer.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.nordetra.android.wlandialer.net.ApiClient;
import com.nordetra.android.wlandialer.net.AppJsonParser;
import com.nordetra.android.wlandialer.util.Logger;

import org.json.JSONObject;

public class SCDLogoutTask extends AsyncTask {

	private static final String TAG = SCDLogoutTask.class.getSimpleName();

	private Context context;

	public SCDLogoutTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The params array must be a String[] at runtime, as when a String[] is passed straight to
		// execute, or this cast throws; its first element is the session id.
		String[] strings = (String[]) params;
		String sessionId = strings[0];
		return ApiClient.getInstance().scdLogout(context, sessionId);
	}

	@Override
	protected void onPostExecute(Object result) {
		JSONObject jobj = (JSONObject) result;
		if (jobj == null) {
			return;
		}
		try {
			if (AppJsonParser.parseScdLogout(jobj).getResult() == 200) {
				Logger.d(TAG, "scd logout is successful");
			} else {
				Logger.d(TAG, "scd logout is unsuccessful");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
