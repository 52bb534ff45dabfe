/*
 * Asks the API client to add points in the background while a spinner shows. On the UI thread it
 * saves the returned point totals to the user session, refreshes the hosting screen and toasts a
 * message.
 */
package com.nordetra.android.wlandialer.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanFragmentActivity;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.net.ApiClient;
import com.nordetra.android.wlandialer.util.UserSession;

import org.json.JSONObject;

public class AddPointTask extends AsyncTask {

	private Context context;
	private ProgressDialog progressDialog;

	@Override
	protected Object doInBackground(Object... arg0) {
		// The JSON object returned here reaches onPostExecute; a null result is handled by the
		// catch below.
		return ApiClient.getInstance().addPoint(context, "", "2");
	}

	public AddPointTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.share_scoreing));
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		JSONObject jobj = (JSONObject) result;
		super.onPostExecute(jobj);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		String mst = context.getString(R.string.share_success);
		try {
			// Only result 100 counts as success, and its description replaces the default text. A
			// null result or a missing result key throws, so the catch appends the failure text to
			// the default success text.
			if (jobj.getInt("result") == 100) {
				mst = jobj.optString("description");
				UserInfo userInfo = UserSession.getUserInfo();
				userInfo.points = jobj.optInt("points");
				userInfo.levelPoints = jobj.optInt("levelPoints");
				UserSession.save(context, userInfo);
				// The session is already saved when this cast runs; a non-Activity context throws
				// here, and the failure text is appended.
				Activity activity = (Activity) context;
				if (activity instanceof WlanFragmentActivity) {
					((WlanFragmentActivity) activity).refreshUI();
				}
			} else {
				mst = context.getString(R.string.share_score_failed);
			}
		} catch (Exception e) {
			mst += "  " + context.getString(R.string.share_score_failed);
		}
		Toast.makeText(context, mst, Toast.LENGTH_LONG).show();
	}
}
