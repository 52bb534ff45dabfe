package com.nordetra.android.wlandialer.ad;

import android.os.AsyncTask;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.util.UserSession;

import net.youmi.android.offers.PointsManager;

import org.json.JSONObject;

/**
 * Sends the points earned on the offers wall to the app's server, which adds them to the user's beans, with the ad
 * centre's sending dialog (6) up; the points that the server took leave the wall's balance. The server's answer, or
 * the failure, shows as a toast.
 */
final class PointsTask extends AsyncTask<Integer, Void, JSONObject> {
	private final ADCenterActivity activity;
	private int points;

	PointsTask(ADCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(6);
	}

	@Override
	protected JSONObject doInBackground(Integer... pending) {
		points = pending[0];
		return ApiClient.getInstance().addPoints(activity, points);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		activity.dismissDialog(6);
		if (answer == null) {
			ADCenterActivity.showToast(activity, activity.getString(R.string.net_failure_str));
			return;
		}
		UserInfo user = UserSession.getUser();
		if (answer.optInt("code", -1) == 0 && user != null) {
			PointsManager.getInstance(activity).spendPoints(points);
			user.points = answer.optInt("bean");
			UserSession.saveUser(activity, user);
		}
		ADCenterActivity.showToast(activity, answer.optString("msg"));
	}
}
