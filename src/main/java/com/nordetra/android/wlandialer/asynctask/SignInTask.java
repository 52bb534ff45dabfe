/*
 * Performs the daily sign-in. A progress dialog covers the request, and the background step signs
 * in only when a user session exists or can be set up. The UI step turns result code 170 or 172
 * into stored sign-in and check times, updated point totals in the session, a refresh of the
 * hosting screen and a dialog of seven daily slots. Any other code toasts the server description.
 * A null response or a missing session toasts a load failure. The PushMessage passed to execute
 * supplies the id stored with the sign-in time.
 */
package com.nordetra.android.wlandialer.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.WlanFragmentActivity;
import com.nordetra.android.wlandialer.bean.PushMessage;
import com.nordetra.android.wlandialer.bean.SignInRecord;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.net.ApiClient;
import com.nordetra.android.wlandialer.net.AppJsonParser;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignInTask extends AsyncTask {

	private static final String TAG = SignInTask.class.getSimpleName();
	private ProgressDialog loadingDialog;
	Context context;
	private Handler handler;
	/**
	 * Set in doInBackground and read in onPostExecute. It stays null when no session was
	 * available, but that path returns before reading it.
	 */
	private PushMessage signInBean;

	public SignInTask(Context context) {
		this.context = context;
	}

	public SignInTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is cancelable, but cancelling it does not stop the request; onPostExecute
		// still runs and dismisses it.
		loadingDialog = ProgressDialog.show(context, null, context.getString(R.string.requestServer), true, true);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// The params array must be a PushMessage[] at runtime, as when one is passed straight to
		// execute, or this cast throws.
		PushMessage[] params = (PushMessage[]) arg0;
		JSONObject result = null;
		// If there is no session and ensureSession fails, null is returned and the UI step shows
		// the load-failed toast.
		if (UserSession.getUserInfo() != null || UserSession.ensureSession(context, "SignInTask")) {
			signInBean = params[0];
			result = ApiClient.getInstance().signIn(context);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		final JSONObject jobj = (JSONObject) result;
		final UserInfo info = UserSession.getUserInfo();
		loadingDialog.dismiss();
		if (jobj == null) {
			Toast.makeText(context, R.string.load_failed, Toast.LENGTH_LONG).show();
			return;
		} else if (info == null) {
			Toast.makeText(context, R.string.load_failed, Toast.LENGTH_LONG).show();
			return;
		}

		// Any exception in this block is logged and ends with a load-failed toast, so a missing
		// field or view shows no dialog.
		try {

			int r = jobj.optInt("result");
			// Codes 170 and 172 are both handled as a completed sign-in; any other code falls
			// through to the description toast.
			if (r == 172 || r == 170) {
				long time = jobj.optLong("signinDate");
				PrefsUtil.setSignInTime(context, time, signInBean.id);
				// The server's currentDate is preferred as the last check time; the device clock
				// is used only when that value is missing or not positive.
				if (jobj.optLong("currentDate") > 0) {
					long hbTime = jobj.optLong("currentDate");
					PrefsUtil.setLastCheckTime(context, hbTime);
				} else {
					PrefsUtil.setLastCheckTime(context, System.currentTimeMillis());
				}
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putLong("LOCAL_HB_TIME", System.currentTimeMillis()).commit();
				info.points = jobj.optInt("sumpoints");
				info.levelPoints = jobj.optInt("levelPoints");
				info.levelName = jobj.optString("levelName");
				// getString throws when phone is absent, so the session is not saved and the
				// load-failed toast follows.
				info.phone = jobj.getString("phone");
				UserSession.save(context, info);
				// The context must be an Activity, or the cast throws and a load-failed toast is shown.
				Activity activity = (Activity) context;
				if (activity instanceof WlanFragmentActivity) {
					((WlanFragmentActivity) activity).refreshUI();
				}
				// Both keys are read with getInt, which throws when either is missing, so the step
				// ends in the load-failed toast before any dialog.
				int gift = jobj.getInt("points");// 获取赠送的豆豆
				int signId = jobj.getInt("currentSignbeanId");// 当前已签到天数

				List<SignInRecord> signInRecords = AppJsonParser.parseSignInRecords(jobj);// 签到记录集合
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
				// 设置窗口标题
				builder.a();
				builder.a(context.getString(R.string.signtitle));
				// 实例化一个View对象,该View对象展示了要显示的内容，既我们定义的xml文件
				View signLayout = LayoutInflater.from(context)
						.inflate(R.layout.siginlayout, null);
				// 获取赠送的字段，并初始化view，加入到列表中
				TextView txt1 = (TextView) signLayout.findViewById(R.id.txt_1_dou);
				TextView txt2 = (TextView) signLayout.findViewById(R.id.txt_2_dou);
				TextView txt3 = (TextView) signLayout.findViewById(R.id.txt_3_dou);
				TextView txt4 = (TextView) signLayout.findViewById(R.id.txt_4_dou);
				TextView txt5 = (TextView) signLayout.findViewById(R.id.txt_5_dou);
				TextView txt6 = (TextView) signLayout.findViewById(R.id.txt_6_dou);
				TextView txt7 = (TextView) signLayout.findViewById(R.id.txt_7_dou);

				// The three lists are filled in the same order for indexes 0 to 6, so index i
				// addresses the same day slot's amount, background and title.
				final List<TextView> textViews = new ArrayList<TextView>();
				textViews.add(0, txt1);
				textViews.add(1, txt2);
				textViews.add(2, txt3);
				textViews.add(3, txt4);
				textViews.add(4, txt5);
				textViews.add(5, txt6);
				textViews.add(6, txt7);
				// 签到提示字段
				TextView successTip = (TextView) signLayout.findViewById(R.id.txtsuccessTip);
				final LinearLayout ll1 = (LinearLayout) signLayout.findViewById(R.id.ly_1);
				final LinearLayout ll2 = (LinearLayout) signLayout.findViewById(R.id.ly_2);
				final LinearLayout ll3 = (LinearLayout) signLayout.findViewById(R.id.ly_3);
				final LinearLayout ll4 = (LinearLayout) signLayout.findViewById(R.id.ly_4);
				final LinearLayout ll5 = (LinearLayout) signLayout.findViewById(R.id.ly_5);
				final LinearLayout ll6 = (LinearLayout) signLayout.findViewById(R.id.ly_6);
				final LinearLayout ll7 = (LinearLayout) signLayout.findViewById(R.id.ly_7);

				final List<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
				linearLayouts.add(0, ll1);
				linearLayouts.add(1, ll2);
				linearLayouts.add(2, ll3);
				linearLayouts.add(3, ll4);
				linearLayouts.add(4, ll5);
				linearLayouts.add(5, ll6);
				linearLayouts.add(6, ll7);

				final TextView txtTitle1 = (TextView) signLayout.findViewById(R.id.txttitle1);
				final TextView txtTitle2 = (TextView) signLayout.findViewById(R.id.txttitle2);
				final TextView txtTitle3 = (TextView) signLayout.findViewById(R.id.txttitle3);
				final TextView txtTitle4 = (TextView) signLayout.findViewById(R.id.txttitle4);
				final TextView txtTitle5 = (TextView) signLayout.findViewById(R.id.txttitle5);
				final TextView txtTitle6 = (TextView) signLayout.findViewById(R.id.txttitle6);
				final TextView txtTitle7 = (TextView) signLayout.findViewById(R.id.txttitle7);

				final List<TextView> txtTitles = new ArrayList<TextView>();
				txtTitles.add(0, txtTitle1);
				txtTitles.add(1, txtTitle2);
				txtTitles.add(2, txtTitle3);
				txtTitles.add(3, txtTitle4);
				txtTitles.add(4, txtTitle5);
				txtTitles.add(5, txtTitle6);
				txtTitles.add(6, txtTitle7);
				// 展示数据
				successTip.setText(String.format(context.getString(R.string.signtip), signId + 1, gift));
				if (signInRecords != null && signInRecords.size() > 0) {
					// For each slot i, the inner loop scans the records until one has day == i. It
					// then styles slot i from the record at list position i and stops. Any record
					// skipped on the way whose day equals signId rewrites the tip with that
					// record's own points. So with records in day order and signId 2, passes 3
					// through the last one each rewrite the tip.
					for (int i = 0; i < signInRecords.size(); i++) {
						for (SignInRecord signInRecord : signInRecords) {
							if (signInRecord.day != i) {
								if (signInRecord.day == signId) {
									successTip.setText(String.format(context.getString(R.string.signtip), signId + 1,
											signInRecord.points));
								}
								continue;
							}
							if (signInRecords.get(i).signed) {
								// With more than seven records, a record whose day is 7 or more is
								// matched, and get(i) runs past the seven slots. That throws into
								// the load-failed toast.
								linearLayouts.get(i).setBackgroundResource(R.color.signbg);
								txtTitles.get(i).setText(R.string.havesign);
								Drawable drawable = context.getResources().getDrawable(R.drawable.gouxuan);
								txtTitles.get(i).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
							// The amount text is set for every matched slot, whether it is signed
							// or not.
							textViews.get(i)
									.setText(String.format(context.getString(R.string.signgift), signInRecords.get(i).points));
							break;
						}
					}
				}

				// 设置View
				builder.a(signLayout);

				builder.a(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The OK button only reports an analytics event through MobclickAgent.
						com.umeng.analytics.MobclickAgent.onEvent(context, "get_redpaper_success");
					}
				});
				builder.c();

			} else {
				String m = jobj.optString("description");
				Toast.makeText(context, m, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e(TAG, "sign-in result handling failed", e);
			Toast.makeText(context, R.string.load_failed, Toast.LENGTH_LONG).show();
		}
	}
}
