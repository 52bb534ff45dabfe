package com.nordetra.android.wlandialer.ad;

import android.os.AsyncTask;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.JsonApi;
import com.nordetra.android.wlandialer.model.AccountInfo;

import org.json.JSONObject;

/**
 * Asks the app's server for the free-trial time card of the phone number that the screen holds, and hands the
 * answer to the screen's handler: an {@link AccountInfo} (what 1) or the reason it got none (what 0).
 */
final class SendCodeTask extends AsyncTask<Object, Void, JSONObject> {
	private final FreeExprActivity activity;
	private String phone;

	SendCodeTask(FreeExprActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		phone = activity.phoneEdit.getText().toString();
		activity.showDialog(1);
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		return JsonApi.getInstance().GetTrialCard(activity, phone);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		activity.dismissDialog(1);
		if (answer == null) {
			activity.handler.obtainMessage(0, activity.getString(R.string.net_failure_str)).sendToTarget();
		} else if (answer.optInt("result", -1) == 0) {
			activity.handler.obtainMessage(1, new AccountInfo(answer.optString("cn"), answer.optString("pwd"))).sendToTarget();
		} else {
			activity.handler.obtainMessage(0, answer.optString("description")).sendToTarget();
		}
	}
}
