/*
 * Asks the API for update information in the background. When the parsed result is 100, it records
 * a flag in the USER_SETTINGS preferences, stores a new enabled account built from the returned
 * URL and name, and shows a tip dialog with the server message. Pressing the dialog button may
 * make that stored account the current one and refresh the main screen. A null response does
 * nothing. Any exception while parsing or storing is printed and ends the step with no dialog.
 */
package com.nordetra.android.wlandialer.asynctask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nordetra.sdk.wlan.model.Account;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.bean.UpdateInfo;
import com.nordetra.android.wlandialer.check.AccountChecker;
import com.nordetra.android.wlandialer.customer.AccountHolder;
import com.nordetra.android.wlandialer.net.ApiClient;
import com.nordetra.android.wlandialer.net.AppJsonParser;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.view.MyAlertDialog;

import org.json.JSONObject;

@Deprecated
public class GetNewVersionPoliteTask extends AsyncTask {

	private static final String TAG = GetNewVersionPoliteTask.class.getSimpleName();
	Context context;

	@Override
	protected Object doInBackground(Object... arg0) {
		return ApiClient.getInstance().getNewVersion(context);
	}

	public GetNewVersionPoliteTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPostExecute(Object result) {
		JSONObject json = (JSONObject) result;

		Logger.d("result", "GetNewVersionPoliteTask result:" + json);
		if (json != null) {
			try {

				UpdateInfo updateInfo = AppJsonParser.parseUpdateInfo(json);
				if (updateInfo.getResult() == 100) {
					SharedPreferences preferences = context.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
					// commit writes the flag synchronously on the UI thread, before the dialog is
					// built.
					preferences.edit().putBoolean("NEW_VERSION_POLITE", true).commit();

					final Account account = new Account();
					// With an empty URL the Account keeps its defaults and is not stored, and the
					// dialog button below does not install it.
					if (!TextUtils.isEmpty(updateInfo.getUrl())) {
						account.url = updateInfo.getUrl();
						account.name = updateInfo.getName();
						account.enabled = true;
						// The cast keeps only the low 32 bits of the millisecond clock, so the
						// stored time can be negative or wrap around.
						account.time = (int) System.currentTimeMillis();
						account.ssid = "ChinaNet";
						// The row id returned by the insert becomes the account id, which the
						// dialog button later saves as the current account id.
						account.id = (int) new DbHelper(context).insertAccount(account);
					}
					new MyAlertDialog.Builder(context).a().a(R.string.tip)
							.b(updateInfo.getMessage()).a("知道了！", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The account is switched only when it was stored, the main
									// screen exists, is not busy, and the saved phone passes the
									// checker. Otherwise the button changes nothing.
									if (!TextUtils.isEmpty(account.url)
											&& MainActivity.instance != null && !MainActivity.instance.isBusy()
											&& AccountChecker.check(AccountHelper.get(context).getPhone())) {
										AccountHolder.getInstance().setAccount(account);
										PrefsUtil.setAccountId(context, account.id);
										MainActivity.instance.refresh();
										MainActivity.openTab(context, 0);
									}
								}
							}).d().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
