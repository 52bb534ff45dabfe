/*
 * Runs a two-step password reset: the phone number is sent to request an SMS code, then the code
 * and a new password are sent to reset the account. Both requests go through the same encrypted
 * POST helper with this activity as the callback. onSuccess routes each reply by the request tag
 * to the matching handler. A successful code request starts a countdown thread, whose ticks pass
 * through onChanged to a main-thread Handler that relabels the code button and re-enables it at
 * zero.
 */
package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.ValueListener;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.http.Callback;
import com.nordetra.http.NordetraHttpUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ValueListener so the countdown thread can report the seconds left, and Callback so
 * the HTTP helper can deliver results here.
 */
public class ForgetPasswordActivity extends BaseSwipeBackActivity implements
		OnClickListener, ValueListener, Callback {

	@Bind(R.id.title_layout)
	CustTitle titleLayout;

	@Bind(R.id.forget_password_telnum)
	EditText forgetPasswordTelnum;

	@Bind(R.id.forget_password_code)
	EditText forgetPasswordCode;

	@Bind(R.id.forget_password_getcode)
	Button forgetPasswordGetcode;

	@Bind(R.id.forget_password_password)
	EditText forgetPasswordPassword;

	@Bind(R.id.forget_password_password_again)
	EditText forgetPasswordPasswordAgain;

	@Bind(R.id.forget_password_login)
	Button forgetPasswordLogin;

	/**
	 * A Thread can be started only once, so requestSmsCode builds a new one on every tap. It is
	 * started only after the server answers code "0".
	 */
	private CountdownThread countdownThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Window features must be requested before any content is added, so this comes before
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.forget_password);

			// Fills the @Bind fields from the layout just set; before this call they are null.
			ButterKnife.bind(this);

			initViews();
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * 初始化配置
	 */
	private void initViews() {
		try {
			titleLayout.setLeftImage(R.drawable.left);
			titleLayout.setCenterText(getResources().getString(
					R.string.get_back_password));
			titleLayout.leftImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ForgetPasswordActivity.this.finish();
				}
			});

			forgetPasswordGetcode.setOnClickListener(this);
			forgetPasswordLogin.setOnClickListener(this);

		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * 请求验证码
	 */
	public void requestSmsCode() throws JSONException {
		try {
			countdownThread = new CountdownThread(this);
			String phone = forgetPasswordTelnum.getText().toString();
			if (NordetraUtil.isPhone(phone)) {
				// The request body is the device info with a timestamp, plus an "ex" object naming
				// the phone and the operation.
				JSONObject rs = new JSONObject(DeviceInfo
						.getInstance(ForgetPasswordActivity.this)
						.getInfoWithTimestamp());
				JSONObject ex = new JSONObject();
				ex.put("phone", phone);
				ex.put("op", "tw.Get.SMS");
				rs.put("ex", ex);
				// The tag "tw.get.sms" must match the first case label in onSuccess exactly,
				// including case, or the reply is ignored.
				NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice",
						this, rs.toString(), "tw.get.sms", this);
				// Kept unclickable until a failure, a non-zero reply, or the end of the countdown,
				// so repeated taps cannot send duplicate requests.
				forgetPasswordGetcode.setClickable(false);
			} else {
				Toast.makeText(
						ForgetPasswordActivity.this,
						getResources().getString(R.string.input_phone),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	/**
	 * 提交密码修改
	 */
	private void submitPasswordReset() throws JSONException {
		try {
			String newPassword1 = forgetPasswordPassword.getText().toString();
			String newPassword2 = forgetPasswordPasswordAgain.getText()
					.toString();
			String code = forgetPasswordCode.getText().toString();

			// Checks run in order: a code of at least 4 characters, matching passwords, then a
			// length from 6 to 12 inclusive. The first failure shows a toast and returns without
			// sending anything. For example, "abc12" passes the length check, while
			// "abc1234567890" (13 characters) is rejected.
			if (TextUtils.isEmpty(code) || code.length() < 4) {
				Toast.makeText(this,
						getResources().getString(R.string.input_right_code),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!newPassword1.equals(newPassword2)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.two_password_not_consistent),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPassword1.length() < 6 || newPassword1.length() > 12) {
				Toast.makeText(
						this,
						getResources().getString(R.string.input_right_password),
						Toast.LENGTH_SHORT).show();
				return;
			}

			JSONObject rs = new JSONObject(DeviceInfo.getInstance(this)
					.getInfoWithTimestamp());
			JSONObject ex = new JSONObject();
			ex.put("password", newPassword1);
			ex.put("op", "reset.pwd");
			// The phone is read again at submit time and is not checked with isPhone here.
			ex.put("phone", forgetPasswordTelnum.getText().toString());
			ex.put("captcha", code);
			rs.put("ex", ex);

			NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice",
					this, rs.toString(), "reset.pwd", this);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStart2() {

	}

	@Override
	public void onChanged(int value) {
		// Called on the countdown thread. Views may only be touched on the UI thread, so the value
		// travels as msg.what to the handler.
		Message msg = new Message();
		msg.what = value;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(Request request, Exception e) {
		Toast.makeText(ForgetPasswordActivity.this,
				getResources().getString(R.string.net_failure_str),
				Toast.LENGTH_SHORT).show();
		// Re-enables the code button whichever request failed.
		forgetPasswordGetcode.setClickable(true);
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onResponse(Response response) {

	}

	@Override
	public void onSuccess(String response, int size, Request request) {
		try {
			SdkLogger.info(
					"wlantag",
					"forget_password_result:" + size);

			// Dispatches on the request tag. The two cases match the tag strings passed to
			// postEncrypted, and any other tag does nothing.
			String tag = (String) request.tag();

			switch (tag) {
			case "tw.get.sms":
				try {
					handleCodeResponse(response);
				} catch (JSONException e) {
					LogTool.e(e);
				} catch (IOException e) {
					LogTool.e(e);
				}
				break;
			case "reset.pwd":
				try {
					handleResetResponse(response);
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

	private void handleResetResponse(String response) throws JSONException, IOException {
		try {
			JSONObject result = new JSONObject(response);
			String code = result.optString("code");
			// The server's "msg" is shown either way; only code "0" also closes the screen.
			if ("0".equals(code)) {
				Toast.makeText(this, result.optString("msg"),
						Toast.LENGTH_SHORT).show();

				finish();
			} else {
				Toast.makeText(this, result.optString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void handleCodeResponse(String response) throws JSONException, IOException {
		try {
			JSONObject result = new JSONObject(response);
			String code = result.optString("code");
			// On success the button stays unclickable; the handler re-enables it when the
			// countdown reaches 0.
			if ("0".equals(code)) {
				forgetPasswordGetcode
						.setBackgroundResource(R.drawable.reset_getcoding_bg);
				countdownThread.start();
			} else {
				forgetPasswordGetcode.setClickable(true);
			}
		} catch (Exception e) {
			LogTool.e(e);
			// A reply that cannot be parsed must not leave the button stuck disabled.
			forgetPasswordGetcode.setClickable(true);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				int c = msg.what;
				// Ticks arrive as 59, 58, … 0. At 59 the label reads "59" followed by the retry
				// text. At 0 the original label, clickability and background are restored.
				if (c > 0) {
					forgetPasswordGetcode.setText(String.valueOf(c) + ForgetPasswordActivity.this.getResources().getString(R.string.retry));
				} else {
					forgetPasswordGetcode
							.setText(ForgetPasswordActivity.this.getResources().getString(R.string.get_message_code));
					forgetPasswordGetcode.setClickable(true);
					forgetPasswordGetcode
							.setBackgroundResource(R.drawable.reset_getcode_bg);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}
			return false;
		}

	});

	@Override
	protected void onDestroy() {
		// Interrupting wakes the sleeping thread so its loop breaks. Removing queued messages
		// stops pending ticks from reaching views after destroy.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password_getcode:
			try {
				requestSmsCode();
			} catch (JSONException e) {
				LogTool.e(e);
			}
			break;

		case R.id.forget_password_login:
			try {
				submitPasswordReset();
			} catch (JSONException e) {
				LogTool.e(e);
			}
			break;
		}
	}

	class CountdownThread extends Thread {

		private ValueListener listener;

		/**
		 * Counts down from 60: each pass sleeps one second, then reports the decremented value,
		 * giving 60 ticks over about a minute.
		 */
		private int seconds = 60;

		public CountdownThread(ValueListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			while (seconds > 0) {
				try {
					Thread.sleep(1000);
					listener.onChanged(--seconds);
				} catch (InterruptedException e) {
					LogTool.e(e);
					break;
				}
			}
		}
	}
}
