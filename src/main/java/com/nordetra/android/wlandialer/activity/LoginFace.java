package com.nordetra.android.wlandialer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;

import com.nordetra.android.wlandialer.CaptchaGenerator;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.ListenerRegistry;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.http.Callback;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.wlandialer.Capi;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

/**
 * The user login screen: phone number and password (tw.User.Login), with the ways to register and to reset a
 * forgotten password. A user of the old version who has no password yet is sent to set one first.
 */
public class LoginFace extends BaseSwipeBackActivity implements View.OnClickListener {
	private EditText userNameInput;
	private EditText passwordInput;
	private EditText verifyCodeInput;
	Button codeButton;
	View verifyView;
	String expectedCode;

	boolean autoClose = false;

	// Draws the given verification code onto the code button and remembers it.
	void showCaptcha(String code) {
		CaptchaGenerator captcha = new CaptchaGenerator(code);
		codeButton.setBackgroundDrawable(new BitmapDrawable(captcha.createBitmap()));
		expectedCode = captcha.getCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				startActivity(new Intent(LoginFace.this, MyLoginActivity.class));
				finish();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;

		case R.id.forget_pw:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 100);
			break;

		case R.id.register:
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("auto_close", autoClose);
			startActivityForResult(intent, 100);
			break;

		case R.id.login:
			boolean correct = true;
			if (TextUtils.isEmpty(this.userNameInput.getText().toString())) {
				Toast.makeText(this, R.string.user_register_PU, Toast.LENGTH_LONG).show();
				correct = false;
			} else if (TextUtils.isEmpty(this.passwordInput.getText().toString())) {
				Toast.makeText(this, R.string.user_register_pw, Toast.LENGTH_LONG).show();
				correct = false;
			} else {
				String code = verifyCodeInput.getText().toString();
				if (!TextUtils.isEmpty(expectedCode)) {
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(this, R.string.user_register_verify, Toast.LENGTH_LONG).show();
						correct = false;
					} else if (!TextUtils.equals(code, expectedCode)) {
						Toast.makeText(this, R.string.randomCodeFail, Toast.LENGTH_LONG).show();
						correct = false;
					}
				}
			}

			if (correct) {
				login(this.userNameInput.getText().toString(), this.passwordInput.getText().toString());
			}

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		TextView forgetPwdText = (TextView) findViewById(R.id.forget_pw);
		forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdText.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		this.codeButton = (Button) findViewById(R.id.btnRandomCode);
		this.codeButton.setOnClickListener(this);

		this.passwordInput = (EditText) findViewById(R.id.user_pw);
		this.userNameInput = (EditText) findViewById(R.id.user_name);
		findViewById(R.id.btnback).setOnClickListener(this);

		this.verifyCodeInput = (EditText) findViewById(R.id.edtRandomCode);
		findViewById(R.id.login).setOnClickListener(this);
		this.verifyView = findViewById(R.id.verify);

		autoClose = getIntent().getBooleanExtra("auto_close", false);
		if (getIntent().getBooleanExtra("IsCheckOldVersion", true)) {
			checkOldVersionUser();
		}
	}

	/** A user of the old version (its user_info is kept) sets a password for the phone first. */
	private void checkOldVersionUser() {
		try {
			String value = getSharedPreferences("WLAN_LOGIN_INFOS", MODE_PRIVATE).getString("user_info", "");
			if (!TextUtils.isEmpty(value)) {
				String phone = new JSONObject(new Capi().ad(this, value)).optString("phone");
				if (!TextUtils.isEmpty(phone)) {
					Intent intent = new Intent(this, RegisterActivity.class);
					intent.putExtra("phonenum", phone);
					startActivity(intent);
					finish();
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	private void login(final String phone, String password) {
		try {
			JSONObject mjson = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
			JSONObject ex = new JSONObject();
			ex.put("openid", phone);
			ex.put("op", "tw.User.Login");
			ex.put("channel", WlanUtils.getAppChannel(this));
			ex.put("sources", "1");
			ex.put("gtclientid", PushManager.getInstance().getClientid(this));
			ex.put("password", password);
			mjson.put("ex", ex);
			NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice", this,
					mjson.toString(), "tw.User.Login", new Callback() {
						@Override
						public void onStart2() {
							showDialog(0);
						}

						@Override
						public void onSuccess(String body, int code, Request request) {
							try {
								JSONObject json = new JSONObject(body);
								if ("0".equals(json.optString("code"))) {
									JSONObject info = json.optJSONObject("info");
									PrefsCache prefs = PrefsCache.getInstance();
									prefs.setMode(info.optInt("tickets"));
									prefs.setSessionId(info.optString("token"));
									prefs.setType(info.optInt("points"));
									prefs.setCardNo(phone);
									WlanUtils.clearLoginInfo(LoginFace.this);
									ListenerRegistry.getInstance().notifyListeners(prefs);
									setResult(RESULT_OK);
									finish();
								} else {
									Toast.makeText(LoginFace.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								LogTool.e(e);
							}
						}

						@Override
						public void onRequestFailed(Request request, Exception e) {
							Toast.makeText(LoginFace.this, R.string.net_failure_str, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							dismissDialog(0);
						}
					});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.user_logining));
			return dialog;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (PrefsCache.getInstance().hasSessionId()) {
			finish();
		}
	}
}
