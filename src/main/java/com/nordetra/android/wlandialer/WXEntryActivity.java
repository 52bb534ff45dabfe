/*
 * Handles the callback that the WeChat SDK objects deliver to this activity, and after a share may
 * award points to the user. onCreate and onNewIntent hand the intent to wxApi.a with this activity
 * as listener, which leads into a(b). When resp.a is 0 and the static shareId is non-empty,
 * ShareScoreTask posts the share to ApiClient in the background. It then saves the returned points
 * into the UserSession user and shows a toast. Dismissing the progress dialog is what finishes the
 * activity after scoring.
 */
package com.nordetra.android.wlandialer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.network.ApiClient;
import com.nordetra.android.wlandialer.util.UserSession;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.i;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WXEntryActivity extends FragmentActivity implements
		e {

	/**
	 * Static, so it is shared by every instance of this activity and is not written in this class;
	 * null or empty means no scoring request is made.
	 */
	public static String shareId;
	private d wxApi;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = i.a(this, "YOUR_WECHAT_APP_ID");
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.share_scoreing));
		// onPostExecute only dismisses the dialog and never calls finish, so this listener is what
		// closes the activity once scoring ends.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WXEntryActivity.this.finish();
			}
		});
		wxApi.a(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Mirrors onCreate, so an intent delivered to an instance that is already running is
		// processed the same way.
		wxApi.a(intent, this);
	}

	@Override
	public final void a(b resp) {
		// Only case 0 can start the scoring task; every other value finishes the activity at once.
		switch (resp.a) {
		case 0:
			/**
			 * 微信分享结束后进行积分。
			 */
			if (!TextUtils.isEmpty(WXEntryActivity.shareId)) {
				new ShareScoreTask().execute();
			} else {
				finish();
			}
			break;

		default:
			finish();
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WXEntryScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WXEntryScreen");
		MobclickAgent.onResume(this);
	}

	final class ShareScoreTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected final Object doInBackground(Object... params) {
			return ApiClient.getInstance().scoreShare(WXEntryActivity.this, "",
					WXEntryActivity.shareId);
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result makes json.optString throw, and the catch below then appends the
			// failure text.
			JSONObject json = (JSONObject) result;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String msg = getString(R.string.share_success);
			try {
				// The default message is replaced before getInt runs, so a response with no
				// "result" key shows its description followed by the failure text.
				msg = json.optString("description");
				int resultStatus = json.getInt("result");
				// For example, {"result":100,"points":30,"levelPoints":5} sets the stored user to
				// 30 points and 5 level points, then saves it.
				if (resultStatus == 100) {
					int score = json.optInt("points");
					int levelscore = json.optInt("levelPoints");
					UserInfo info = UserSession.getUser();
					info.points = score;
					info.levelPoints = levelscore;
					UserSession.saveUser(WXEntryActivity.this, info);
				}
			} catch (Exception e) {
				msg = msg + "  " + getString(R.string.share_score_failed);
			}
			if (!isFinishing()) {
				Toast.makeText(
						WXEntryActivity.this, msg,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected final void onPreExecute() {
			// The dialog is shown on the UI thread before the request starts, so its dismissal in
			// onPostExecute always has a dialog to close.
			progressDialog.show();
			super.onPreExecute();
		}

	}
}
