package com.nordetra.android.wlandialer.user;

import android.app.Activity;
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

import com.nordetra.android.wlandialer.CaptchaGenerator;
import com.nordetra.android.wlandialer.R;

public class LoginActivity extends Activity implements View.OnClickListener {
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
		if (resultCode == 200) {
			switch (requestCode) {
			case 100:
				startActivity(new Intent(LoginActivity.this, UserCenterActivity.class));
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
			Intent intent = new Intent(this, RegisterActivity.class);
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
				LoginTask task = new LoginTask(this);
				task.execute(this.userNameInput.getText().toString(), this.passwordInput.getText().toString(), this.verifyCodeInput
						.getText().toString());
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
		this.verifyView = (View) findViewById(R.id.verify);

		autoClose = getIntent().getBooleanExtra("auto_close", false);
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
		if (UserSession.isLoggedIn()) {
			finish();
		}
	}
}
