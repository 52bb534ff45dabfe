package com.nordetra.android.wlandialer.ad;

import android.os.AsyncTask;
import android.view.View;

import com.nordetra.android.wlandialer.AccountStore;
import com.nordetra.android.wlandialer.common.JsonApi;
import com.nordetra.android.wlandialer.model.AccountInfo;

import org.json.JSONObject;

/**
 * Asks the app's server for the gift time card of a phone number and shows the answer on the gift screen's third
 * step: the account and its password, or why there is none. With no answer at all it shows the no-network dialog.
 */
final class PhoneSubmitTask extends AsyncTask<String, Void, JSONObject> {
	private final PresentActivity activity;

	PhoneSubmitTask(PresentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(1);
	}

	@Override
	protected JSONObject doInBackground(String... numbers) {
		return JsonApi.getInstance().GetTrialCard(activity, numbers[0]);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		activity.dismissDialog(1);
		if (answer == null) {
			activity.showDialog(2);
			return;
		}
		activity.twoStepLayout.setVisibility(View.GONE);
		activity.thirdStepLayout.setVisibility(View.VISIBLE);
		if (answer.optInt("result", -1) == 0) {
			AccountInfo info = new AccountInfo(answer.optString("cn"), answer.optString("pwd"));
			activity.accountInfo = info;
			activity.account = info.name;
			activity.password = info.password;
			activity.pendingId = AccountStore.receive(info);
			activity.accountText.setText(info.name);
			activity.passwordText.setText(info.password);
			activity.netErrorText.setVisibility(View.GONE);
		} else {
			activity.netErrorText.setVisibility(View.VISIBLE);
			activity.netErrorText.setText(answer.optString("description"));
		}
	}
}
