package com.nordetra.android.wlandialer.ad;

import android.os.AsyncTask;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.network.ApiClient;

import org.json.JSONObject;

/**
 * Sends the points earned on the offers wall to the app's server, with the ad centre's sending dialog (6) up; the
 * server's answer, or the failure, shows as a toast.
 */
final class PointsTask extends AsyncTask<Integer, Void, JSONObject> {
	private final ADCenterActivity activity;

	PointsTask(ADCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(6);
	}

	@Override
	protected JSONObject doInBackground(Integer... pending) {
		return ApiClient.getInstance().addPoints(activity, pending[0]);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		activity.dismissDialog(6);
		ADCenterActivity.showToast(activity, answer == null ? activity.getString(R.string.net_failure_str) : answer.optString("msg"));
	}
}
