/*
 * Drives phone-number registration: the user asks for an SMS code, then submits the number, the
 * code and a password typed twice. Both requests go out through the encrypted HTTP helper with
 * this activity as the callback. Replies come back through onSuccess or onRequestFailed, which
 * branch on the request tag to re-enable the right button or parse the reply. A successful code
 * request starts a 60-second countdown thread whose ticks reach the UI thread through
 * countdownHandler. When launched with a phonenum extra, the screen acts as a set-password form
 * and offers a jump to the face login screen.
 */
package com.nordetra.android.wlandialer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.dialog.MessageDialog;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.ListenerRegistry;
import com.nordetra.android.wlandialer.util.ValueListener;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.Callback;
import com.nordetra.http.Logger;
import com.igexin.sdk.PushManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the two action buttons, ValueListener for countdown ticks and
 * Callback for HTTP replies, so one instance receives all three kinds of event.
 */
public class RegisterActivity extends BaseSwipeBackActivity implements
		OnClickListener, ValueListener, Callback {
	@Bind(R.id.title_layout)
	CustTitle titleLayout;
	@Bind(R.id.et_telnum)
	EditText etTelnum;
	@Bind(R.id.et_code)
	EditText etCode;
	@Bind(R.id.btn_getcode)
	Button btnGetcode;
	@Bind(R.id.et_password)
	EditText etPassword;
	@Bind(R.id.et_password_again)
	EditText etPasswordAgain;
	@Bind(R.id.btn_login)
	Button btnLogin;
	@Bind(R.id.regist_notice)
	TextView registNotice;
	@Bind(R.id.btn_login_face)
	Button btnLoginFace;
	/**
	 * Shared by both requests; it is shown after a request is sent and dismissed in onFinish.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure while inflating or binding is only logged, so the activity stays open with
		// whatever setup had completed.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.regist_activity_register);
			// Binding must follow setContentView, because the annotated fields are looked up in
			// the inflated layout and initViews relies on them being non-null.
			ButterKnife.bind(this);
			initViews();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initViews() {
		try {
			btnLoginFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						// Clearing the stored user_info before leaving means the face login screen
						// starts without the saved account details.
						getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).edit()
								.putString("user_info", "").commit();
						Intent intent = new Intent(RegisterActivity.this,
								LoginFace.class);
						intent.putExtra("IsCheckOldVersion", false);
						startActivity(intent);
						RegisterActivity.this.finish();
					} catch (Exception e) {
						LogTool.e(e);
					}
				}
			});

			// A non-empty phonenum extra selects set-password mode: the number is prefilled and
			// the notice and face-login button are shown, and a successful registration later
			// clears the saved user info too.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("phonenum"))) {
				etTelnum.setText(getIntent().getStringExtra("phonenum"));
				titleLayout
						.setCenterText(getResources().getString(
								R.string.set_password));
				registNotice.setVisibility(View.VISIBLE);
				btnLoginFace.setVisibility(View.VISIBLE);
			} else {
				titleLayout
						.setCenterText(getResources().getString(
								R.string.register_new_user));
				registNotice.setVisibility(View.GONE);
				btnLoginFace.setVisibility(View.GONE);
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);// 禁止点击任意部分事件
			// set text for regist notice
			String noticeString = getResources().getString(
					R.string.register_notify);
			// The whole notice first gets notice_style3, then each later span restyles one marker
			// substring; each marker must occur in the notice so indexOf gives a valid start, and
			// the span ends at that start plus the marker's length.
			SpannableString spanString = new SpannableString(getResources()
					.getString(R.string.register_notify));
			spanString.setSpan(new TextAppearanceSpan(this,
					R.style.notice_style3), 0, noticeString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(
					new TextAppearanceSpan(this, R.style.notice_style1),
					noticeString.indexOf(getResources().getString(
							R.string.register_index1)),
					noticeString.indexOf(getResources().getString(
							R.string.register_index1))
							+ getResources().getString(R.string.register_index1)
									.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(
					new TextAppearanceSpan(this, R.style.notice_style2),
					noticeString.indexOf(getResources().getString(
							R.string.register_index2)),
					noticeString.indexOf(getResources().getString(
							R.string.register_index2))
							+ getResources().getString(R.string.register_index2)
									.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(
					new TextAppearanceSpan(this, R.style.notice_style2),
					noticeString.indexOf(getResources().getString(
							R.string.register_index3)),
					noticeString.indexOf(getResources().getString(
							R.string.register_index3))
							+ getResources().getString(R.string.register_index3)
									.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(
					new TextAppearanceSpan(this, R.style.notice_style2),
					noticeString.indexOf(getResources().getString(
							R.string.register_index4)),
					noticeString.indexOf(getResources().getString(
							R.string.register_index4))
							+ getResources().getString(R.string.register_index4)
									.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			registNotice.setText(spanString, BufferType.SPANNABLE);

			// Both buttons route to onClick in this class, which picks the action by view id.
			btnGetcode.setOnClickListener(this);
			btnLogin.setOnClickListener(this);

			// title事件处理
			titleLayout.setLeftImage(R.drawable.left);
			titleLayout.leftImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RegisterActivity.this.finish();
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void submitRegister() {
		try {
			// Checks run in this order and stop at the first failure with a toast: phone format, a
			// code of at least 4 characters, matching passwords, then a password length from 6 to
			// 12 inclusive; for example, a 13-character password that matches its copy is still
			// rejected.
			String password1 = etPassword.getText().toString();
			String password2 = etPasswordAgain.getText().toString();
			String phonenum = etTelnum.getText().toString();
			String code = etCode.getText().toString();
			if (!NordetraUtil.isPhone(phonenum)) {
				Toast.makeText(this,
						getResources().getString(R.string.input_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(code) || code.length() < 4) {
				Toast.makeText(this,
						getResources().getString(R.string.input_right_code),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password1.equals(password2)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.two_password_not_consistent),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (password1.length() < 6 || password1.length() > 12) {
				Toast.makeText(this,
						getResources().getString(R.string.input_right_password),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The device info with a timestamp forms the top level of the payload, and the
			// operation-specific fields are nested under "ex".
			JSONObject mjson = new JSONObject(DeviceInfo.getInstance(this)
					.getInfoWithTimestamp());

			JSONObject ex = new JSONObject();
			ex.put("openid", etTelnum.getText().toString());
			ex.put("op", "tw.User.Reg");
			ex.put("channel", WlanUtils.getAppChannel(this));
			ex.put("sources", "1");
			ex.put("gtclientid",
					PushManager.getInstance().getClientid(RegisterActivity.this));
			ex.put("password", password1);
			ex.put("captcha", code);
			mjson.put("ex", ex);
			// The last-but-one argument is the tag that onSuccess and onRequestFailed switch on to
			// tell this reply from the SMS one.
			NordetraHttpUtil
					.getInstance()
					.postEncrypted("http://203.0.113.10/wlanapi/tweservice",
							RegisterActivity.this, mjson.toString(),
							"tw.user.reg", RegisterActivity.this);
			// The button stays unclickable until a reply arrives; onRequestFailed, or a reply code
			// other than 0 or 3006, turns it back on.
			btnLogin.setClickable(false);
			progressDialog.setMessage("正在注册，请稍后...");
			progressDialog.show();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * Counts down from 60 on a background thread and calls the listener once per second; the
	 * listener therefore runs off the UI thread and must not touch views directly.
	 */
	class CountdownThread extends Thread {
		private ValueListener listener;
		private int secondsLeft = 60;

		public CountdownThread(ValueListener listener) {
			super.setName("Sms handle Thread");
			this.listener = listener;
		}

		@Override
		public void run() {
			while (secondsLeft > 0) {
				try {
					Thread.sleep(1000);
					// Because the decrement comes first, the values reported are 59, 58, and so on
					// down to 0, and the handler treats 0 as the signal to restore the button.
					listener.onChanged(--secondsLeft);
				} catch (InterruptedException e) {
					LogTool.e(e);
				}
			}
		}
	}

	@Override
	public void onStart2() {
	}

	@Override
	public void onFinish() {

		progressDialog.dismiss();
	}

	@Override
	public void onInfoReceived(Response response) {
	}

	/**
	 * 倒计时60秒时回调此方法
	 */
	@Override
	public void onChanged(int i) {
		// The count travels in message.what so that countdownHandler can update the button on the
		// UI thread.
		Message message = new Message();
		message.what = i;
		countdownHandler.sendMessage(message);
	}

	@Override
	public void onRequestFailed(Request request, Exception e) {

		try {
			LogTool.e(e);
			Toast.makeText(this,
					getResources().getString(R.string.net_failure_str),
					Toast.LENGTH_SHORT).show();
			// The tag is cast to String, so the switch expects one of the two operation tags; any
			// other tag leaves both buttons as they are.
			String op = (String) request.tag();
			switch (op) {
			case "tw.get.sms":
				btnGetcode.setClickable(true);
				break;
			case "tw.user.reg":
				btnLogin.setClickable(true);
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String originJson, int status, Request req) {

		try {
			// Checked JSON and IO exceptions from the two handlers are logged here, although both
			// handlers also catch everything internally.
			String op = (String) req.tag();
			switch (op) {
			case "tw.get.sms":
				try {
					handleSmsResponse(originJson);
				} catch (JSONException e) {
					LogTool.e(e);
				} catch (IOException e) {
					LogTool.e(e);
				}
				break;
			case "tw.user.reg":
				try {
					handleRegisterResponse(originJson);
				} catch (JSONException e) {
					LogTool.e(e);
				} catch (IOException e) {
					LogTool.e(e);
				}
				break;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}

	}

	/**
	 * 请求验证码
	 */
	public void requestSmsCode() {

		try {
			// 获取验证码
			String phoneNum = etTelnum.getText().toString();
			if (!NordetraUtil.isPhone(phoneNum)) {
				Toast.makeText(this,
						getResources().getString(R.string.input_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject mjson = new JSONObject(DeviceInfo.getInstance(this)
					.getInfoWithTimestamp());
			JSONObject ex = new JSONObject();
			ex.put("phone", phoneNum);
			ex.put("op", "tw.Get.SMS");
			mjson.put("ex", ex);
			NordetraHttpUtil
					.getInstance()
					.postEncrypted("http://203.0.113.10/wlanapi/tweservice",
							RegisterActivity.this, mjson.toString(),
							"tw.get.sms", RegisterActivity.this);
			btnGetcode.setClickable(false);
			progressDialog.setMessage("正在获取验证码，请稍后...");
			progressDialog.show();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void handleSmsResponse(String json) throws JSONException,
			IOException {
		try {
			Logger.log("json: " + json);
			JSONObject mjson = new JSONObject(json);
			String code = mjson.optString("code");
			// Only code "0" starts the countdown and swaps the button background, and the button
			// then stays unclickable until the count reaches 0; any other code re-enables it at
			// once. The server's msg is toasted in both cases.
			if ("0".equals(code)) {// 获取验证码成功
				btnGetcode.setBackgroundResource(R.drawable.regist_getcoding_bg);
				new CountdownThread(this).start();
			} else {// 获取失败
				btnGetcode.setClickable(true);
			}
			String msg = mjson.optString("msg");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void handleRegisterResponse(String json) throws JSONException,
			IOException {
		try {
			// the response carries the session token, so its body is not logged
			Logger.log("json: register response received");
			JSONObject mjson = new JSONObject(json);
			String code = mjson.optString("code");
			// A code of "0" must come with an info object. Its token, points and tickets are
			// stored in PrefsCache as the session id, type and mode, and the typed number becomes
			// the card number. Registered listeners are notified before the activity closes with
			// RESULT_OK.
			if ("0".equals(code)) {// 注册成功
				if (!TextUtils.isEmpty(getIntent().getStringExtra("phonenum"))) {
					getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).edit()
							.putString("user_info", "").commit();
				}
				PrefsCache prefs = PrefsCache.getInstance();
				JSONObject infoObject = mjson.optJSONObject("info");
				String token = infoObject.optString("token");
				int points = infoObject.optInt("points");
				int tickets = infoObject.optInt("tickets");
				prefs.setMode(tickets);
				prefs.setSessionId(token);
				prefs.setType(points);
				prefs.setCardNo(etTelnum.getText().toString());
				ListenerRegistry.getInstance().notifyListeners(prefs);
				RegisterActivity.this.setResult(Activity.RESULT_OK);
				RegisterActivity.this.finish();
			} else if ("3006".equals(code)) {
				getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).edit()
						.putString("user_info", "").commit();
				MessageDialog
						.getInstance(this)
						.setCancelOnTouch(true)
						.setDescription(
								getResources().getString(
										R.string.phone_have_register))
						.setConfirmText(
								getResources().getString(R.string.go_login))
						.setDialogListener(new MessageDialog.DialogClickListener() {

							@Override
							public void onButtonClick(View view, int resId) {
								Intent intent = new Intent(
										RegisterActivity.this, LoginFace.class);
								intent.putExtra("IsCheckOldVersion", false);
								startActivity(intent);
								RegisterActivity.this.finish();
							}
						}).show();
			} else {
				btnLogin.setClickable(true);
				String msg = mjson.optString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.btn_getcode:
				requestSmsCode();
				break;
			case R.id.btn_login:
				submitRegister();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity. For a positive count it
	 * shows the seconds followed by the retry text, for example 42 and then that text. At 0 it
	 * restores the original label, the background and clickability.
	 */
	private Handler countdownHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				int i = msg.what;
				if (i > 0) {
					btnGetcode.setText(String.valueOf(i)
							+ getResources().getString(R.string.retry));
				} else {
					btnGetcode.setText(getResources().getString(
							R.string.get_message_code));
					btnGetcode.setClickable(true);
					btnGetcode
							.setBackgroundResource(R.drawable.regist_getcode_bg);

				}
			} catch (Exception e) {
				LogTool.e(e);
			}
			// Returning false lets the Handler's own handleMessage run afterwards, which adds
			// nothing by default.
			return false;
		}
	});
}
