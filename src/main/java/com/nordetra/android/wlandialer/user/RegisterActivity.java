/*
 * Serves both account registration and password recovery. The intent extra "type" picks the mode,
 * and a missing extra means registration. The code button starts disabled, and updateCodeButton
 * turns it on only while the phone field holds a number OperatorHelper accepts. A PhoneTextWatcher
 * is attached to the phone field. The submit button checks the fields and starts RegisterTask, and
 * the code button starts GetCodeTask. Managed dialog 0 (progress) and dialog 1 (message) take
 * their text from a "hint" entry in the Bundle passed to them.
 */
package com.nordetra.android.wlandialer.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.OperatorHelper;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.view.DialogBuilder;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener {

	EditText phoneInput;
	private EditText verifyCodeInput;
	Button getCodeButton;
	private EditText passwordInput;
	private EditText rePasswordInput;
	/**
	 * Read from the "auto_close" extra in onCreate. Nothing in this class reads it afterward.
	 */
	boolean autoClose = false;

	/**
	 * True when the "type" extra is 0 or absent. It switches the title, button text, hint and
	 * protocol section in onCreate.
	 */
	boolean registerMode = true;

	Handler handler = new RegisterHandler(this);

	// Enables the code button only while the phone input holds a valid number.
	void updateCodeButton() {
		if (OperatorHelper.isPhoneNumber(phoneInput.getText().toString())) {
			getCodeButton.setEnabled(true);
		} else {
			getCodeButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;

		case R.id.register:
			String phones = phoneInput.getText().toString();
			String code = verifyCodeInput.getText().toString();
			String password1 = passwordInput.getText().toString();
			String password2 = rePasswordInput.getText().toString();
			boolean valid = true;
			// Only the first failing check is reported, in the order phone, code, password, then
			// the repeated password. Passwords must match exactly, and two empty ones are already
			// stopped by the earlier check.
			if (TextUtils.isEmpty(phones)) {
				valid = false;
				Toast.makeText(this, R.string.user_register_phone, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(code)) {
				valid = false;
				Toast.makeText(this, R.string.user_register_verify, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(password1)) {
				valid = false;
				Toast.makeText(this, R.string.user_register_pw, Toast.LENGTH_LONG).show();
			} else if (!TextUtils.equals(password1, password2)) {
				valid = false;
				Toast.makeText(this, R.string.user_register_pw_unequal, Toast.LENGTH_LONG).show();
			}

			if (valid) {
				RegisterTask task = new RegisterTask(this);
				// The arguments go in the order phone, password, code, which differs from the
				// order the fields are read for the checks.
				task.execute(this.phoneInput.getText().toString(), this.passwordInput.getText().toString(), this.verifyCodeInput
						.getText().toString());
			}

			break;

		case R.id.btnRandomCode:
			// Only emptiness is checked here. The number's format is enforced through the button's
			// enabled state.
			valid = true;
			if (TextUtils.isEmpty(phoneInput.getText().toString())) {
				valid = false;
				Toast.makeText(this, R.string.user_register_phone, Toast.LENGTH_LONG).show();
			}

			if (valid) {
				GetCodeTask task = new GetCodeTask(this);
				task.execute(this.phoneInput.getText().toString());
			}

			break;

		case R.id.protocol_des:
			startActivity(new Intent(this, RegisterProtocolActivity.class));
			break;

		case R.id.agree:
			// Toggles the agreement mark and keeps the register button's enabled state equal to
			// it. Unticking therefore blocks submission until it is ticked again.
			v.setSelected(!v.isSelected());
			findViewById(R.id.register).setEnabled(v.isSelected());
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		int type = getIntent().getIntExtra("type", 0);
		// For example, type 1 selects password recovery, which hides the hint text and the
		// protocol section.
		registerMode = type == 0;
		if (registerMode) {
			((TextView) findViewById(R.id.hint)).setText(Html.fromHtml(getString(R.string.user_register_phone_des)));
			((TextView) findViewById(R.id.title)).setText(R.string.user_login_register);
			((Button) findViewById(R.id.register)).setText(R.string.user_login_register);
			findViewById(R.id.protocol).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.hint).setVisibility(View.GONE);
			((TextView) findViewById(R.id.title)).setText(R.string.user_getpw_title);
			((Button) findViewById(R.id.register)).setText(R.string.user_getpw_submit);
			findViewById(R.id.protocol).setVisibility(View.GONE);
		}

		findViewById(R.id.agree).setOnClickListener(this);
		// The agreement starts ticked. The register button's enabled state changes only once agree
		// is clicked.
		findViewById(R.id.agree).setSelected(true);
		findViewById(R.id.protocol_des).setOnClickListener(this);
		this.phoneInput = (EditText) findViewById(R.id.user_name);
		this.verifyCodeInput = (EditText) findViewById(R.id.verify_code);

		this.getCodeButton = (Button) findViewById(R.id.btnRandomCode);
		this.getCodeButton.setOnClickListener(this);
		// Stays disabled until a valid phone number enables it through updateCodeButton.
		this.getCodeButton.setEnabled(false);

		this.passwordInput = (EditText) findViewById(R.id.passwd);
		this.rePasswordInput = (EditText) findViewById(R.id.re_passwd);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);

		this.phoneInput.addTextChangedListener(new PhoneTextWatcher(this));

		autoClose = getIntent().getBooleanExtra("auto_close", false);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// With no args, the progress dialog falls back to a default message, and dialog 1
			// falls back to the verify-code failure text.
			progressDialog.setMessage(args == null ? getString(R.string.addData) : args.getString("hint"));
			dialog = progressDialog;
			break;
		case 1:
			String hint = args == null ? getString(R.string.user_register_verify_getfailed) : args.getString("hint");
			DialogBuilder builder = new DialogBuilder(this).setIconRes(R.drawable.icon).setTitleRes(R.string.app_name).setMessageText(hint)
					.setPositive(android.R.string.ok, null);
			dialog = builder.build();
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Android creates a managed dialog once per id and reuses it. Resetting the message from
		// args here lets each showing display its own hint.
		switch (id) {
		case 0:
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			String hint = args.getString("hint");
			progressDialog.setMessage(hint);
			break;
		case 1:
			AlertDialog d = (AlertDialog) dialog;
			hint = args.getString("hint");
			d.setMessage(hint);
			break;
		}
		super.onPrepareDialog(id, dialog, args);

	}
}
