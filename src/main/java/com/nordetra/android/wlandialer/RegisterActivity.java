/*
 * Collects a phone number, a verify code and three single-choice profile answers (sex, age group,
 * career), and hands them to background tasks that request a verify code or register. Every option
 * view and button routes through onClick. The option setters store the chosen value in sex,
 * ageGroup or career and redraw the radio-style icons through setOptionChecked. The tasks receive
 * the shared handler, whose message codes 39 to 44 drive the progress dialog, toasts, closing the
 * screen, a countdown on the code button and clearing the code field. The code button is enabled
 * only where the phone text passes CustomerManager.isPhoneNumber.
 */
package com.nordetra.android.wlandialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.asynctask.GetVerifyCodeTask;
import com.nordetra.android.wlandialer.asynctask.RegisterTask;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.NordetraEditText;
import com.nordetra.android.wlandialer.view.NordetraTextView;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener {

	NordetraEditText phoneInput;

	private NordetraEditText verifyCodeInput;
	NordetraTextView randomCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		phoneInput = (NordetraEditText) findViewById(R.id.user_name);
		verifyCodeInput = (NordetraEditText) findViewById(R.id.verify_code);
		randomCodeButton = (NordetraTextView) findViewById(R.id.btnRandomCode);

		// sex
		maleView = (TextView) findViewById(R.id.tv_register_sex_male);
		femaleView = (TextView) findViewById(R.id.tv_register_sex_female);

		// age group
		ageUnder18View = (TextView) findViewById(R.id.tv_register_age_lower_18);
		age18To30View = (TextView) findViewById(R.id.tv_register_age_18_30);
		ageOver30View = (TextView) findViewById(R.id.tv_register_age_upper_30);

		// career
		studentView = (TextView) findViewById(R.id.tv_register_career_student);
		workerView = (TextView) findViewById(R.id.tv_register_career_worker);
		sohoView = (TextView) findViewById(R.id.tv_register_career_soho);

		// buttons
		findViewById(R.id.atv_register_save).setOnClickListener(this);

		randomCodeButton.setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);

		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);

		ageUnder18View.setOnClickListener(this);
		age18To30View.setOnClickListener(this);
		ageOver30View.setOnClickListener(this);

		studentView.setOnClickListener(this);
		workerView.setOnClickListener(this);
		sohoView.setOnClickListener(this);

		// Re-evaluates the code button after every edit; the other two callbacks are required by
		// TextWatcher and do nothing.
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// while the countdown runs the button stays as the countdown left it
				if (!handler.hasMessages(43))
					updateRandomCodeButton();
			}
		});

		// Starts disabled so an empty phone field cannot request a code.
		randomCodeButton.setEnabled(false);

		// A registered user sees the stored answers preselected. A new user gets the defaults sex
		// 1 (male view), age group 0 (under-18 view) and career 0 (student view).
		if (UserSession.isRegistered()) {
			UserInfo userInfo;
			userInfo = UserSession.getUserInfo();
			// An empty stored phone leaves the field editable so it can still be filled in; a
			// stored one is shown locked, with its background removed and editing disabled.
			if (!TextUtils.isEmpty(userInfo.phone)) {
				phoneInput.setText(userInfo.phone);
				phoneInput.setBackgroundResource(0);
				phoneInput.setEnabled(false);
			}

			setSex(userInfo.sex);
			setAgeGroup(userInfo.ageGroup);
			setCareer(userInfo.career);
		} else {
			setSex(1);
			setAgeGroup(0);
			setCareer(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start and end calls use the same page name so the analytics library can pair them.
		MobclickAgent.onPageStart("RegisterScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the handler does not update this activity's views
		// after it is destroyed.
		handler.removeMessages(43);
		super.onDestroy();
	}

	private void updateRandomCodeButton() {
		// Called after phone edits and when the countdown ends; setEnabled(true) is reached
		// nowhere else in this class.
		if (CustomerManager.isPhoneNumber(phoneInput.getText().toString())) {
			randomCodeButton.setEnabled(true);
		} else {
			randomCodeButton.setEnabled(false);
		}
	}

	/**
	 * Receives reports from GetVerifyCodeTask and RegisterTask, which get this handler in onClick.
	 * Each what code maps to one UI action, run on the main thread because the handler is created
	 * while the activity is constructed.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows progress dialog 0 with the Bundle in obj; its "hint" key becomes the message
			// through onCreateDialog or onPrepareDialog.
			case 39:
				Bundle b = (Bundle) msg.obj;
				showDialog(0, b);
				break;
			case 40:
				if (!isFinishing())
					dismissDialog(0);
				break;
			case 41:
				String s = (String) msg.obj;
				Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_LONG).show();
				break;
			case 42:
				RegisterActivity.this.finish();
				break;
			case 43:
				// countdown until a new verify code may be requested
				int seconds = (Integer) msg.obj;
				// Each tick shows the remaining seconds and reposts 43 with one less after 1000
				// ms. For example, obj 3 shows 稍等03秒, then 02 and 01. At 0 the button text is
				// reset and its enabled state recomputed from the phone field.
				if (seconds > 0) {
					String status = String.format("稍等%02d秒", seconds);
					randomCodeButton.setText(status);

					seconds--;
					// obtainMessage boxes seconds as an Integer, matching the cast above; any
					// other obj type would throw ClassCastException there.
					msg = obtainMessage(43, seconds);
					sendMessageDelayed(msg, 1000);
				} else {
					randomCodeButton.setText(R.string.getRandomCode);
					updateRandomCodeButton();
				}
				break;
			case 44:
				// Clears the entered code and disables the code button until
				// updateRandomCodeButton runs again.
				verifyCodeInput.setText("");
				randomCodeButton.setEnabled(false);
				break;
			}
		}
	};

	/**
	 * Dialog 0 is a spinner and dialog 1 an alert; each takes its text from args "hint", or from a
	 * fixed string resource when shown without args. Android builds each id once and then reuses
	 * it, so later texts arrive through onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String hint = (args == null) ? getString(R.string.addData) : args.getString("hint");
			progDialog.setMessage(hint);
			dialog = progDialog;
			break;
		case 1:
			String dialogHint = (args == null) ? getString(R.string.user_register_verify_getfailed) : args.getString("hint");
			dialog = new MyAlertDialog.Builder(this).useDefaultStyle().setTitle(R.string.app_name).setMessage(dialogHint)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Without args a reused dialog keeps the message it was first built with.
		if (args != null)
			switch (id) {
			case 0:
				String hint = args.getString("hint");
				((ProgressDialog) dialog).setMessage(hint);
				break;
			case 1:
				String msg = args.getString("hint");
				((AlertDialog) dialog).setMessage(msg);
				break;
			}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnback:
			// Hides the soft keyboard tied to this window before leaving.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			finish();
			break;
		case R.id.btnRandomCode:
			String phoneNumber = phoneInput.getText().toString();
			boolean checkInput = true;
			// Only emptiness is checked here; the number format is enforced by
			// updateRandomCodeButton keeping the button disabled.
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(this, R.string.user_register_phone, Toast.LENGTH_LONG).show();
				checkInput = false;
			}

			if (checkInput) {
				new GetVerifyCodeTask(this, handler).execute(phoneInput.getText().toString());
			}
			break;
		case R.id.tv_register_sex_male:
			setSex(1);
			break;
		case R.id.tv_register_sex_female:
			setSex(0);
			break;
		case R.id.tv_register_age_lower_18:
			setAgeGroup(0);
			break;
		case R.id.tv_register_age_18_30:
			setAgeGroup(1);
			break;
		case R.id.tv_register_age_upper_30:
			setAgeGroup(2);
			break;
		case R.id.tv_register_career_student:
			setCareer(0);
			break;
		case R.id.tv_register_career_worker:
			setCareer(1);
			break;
		case R.id.tv_register_career_soho:
			setCareer(2);
			break;
		case R.id.atv_register_save:
			String phoneString = phoneInput.getText().toString();
			String randomCode = verifyCodeInput.getText().toString();
			boolean checkPhoneInput = true;
			// The phone is checked before the code, so at most one toast shows per tap.
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(this, R.string.user_register_phone, Toast.LENGTH_LONG).show();
				checkPhoneInput = false;
			} else if (TextUtils.isEmpty(randomCode)) {
				Toast.makeText(this, R.string.user_register_verify, Toast.LENGTH_LONG).show();
				checkPhoneInput = false;
			}
			if (checkPhoneInput) {
				// Arguments go in this order as strings: phone, sex, age group, career, verify
				// code, then a caller tag. For example, female, 18 to 30 and worker send "0", "1",
				// "1".
				new RegisterTask(this, handler).execute(phoneInput.getText().toString(), "" + sex, "" + ageGroup,
						"" + career, verifyCodeInput.getText().toString(), "RegisterActivity_onClick");
			}
			break;

		}

	}

	private TextView maleView, femaleView; // 性别选择
	private TextView ageUnder18View, age18To30View, ageOver30View; // 年龄选择
	private TextView studentView, workerView, sohoView; // 行业选择

	/**
	 * These hold the values sent on save. They change only through the setters below, which ignore
	 * values outside their cases, so sex stays 0 or 1 and the other two stay within 0 to 2.
	 */
	private int sex, ageGroup, career; // 性别、年龄组、行业

	/**
	 * A value such as 2 matches no case and leaves both views and the field unchanged.
	 */
	private void setSex(int sex) {
		switch (sex) {
		case 1:
			setOptionChecked(maleView, true);
			setOptionChecked(femaleView, false);
			this.sex = 1;
			break;
		case 0:
			setOptionChecked(maleView, false);
			setOptionChecked(femaleView, true);
			this.sex = 0;
			break;
		}
	}

	/**
	 * Checks exactly one of the three age views and records its index; values other than 0, 1 and
	 * 2 change nothing.
	 */
	private void setAgeGroup(int ageGroup) {
		switch (ageGroup) {
		case 0:
			setOptionChecked(ageUnder18View, true);
			setOptionChecked(age18To30View, false);
			setOptionChecked(ageOver30View, false);
			this.ageGroup = 0;
			break;
		case 1:
			setOptionChecked(ageUnder18View, false);
			setOptionChecked(age18To30View, true);
			setOptionChecked(ageOver30View, false);
			this.ageGroup = 1;
			break;
		case 2:
			setOptionChecked(ageUnder18View, false);
			setOptionChecked(age18To30View, false);
			setOptionChecked(ageOver30View, true);
			this.ageGroup = 2;
			break;
		}
	}

	/**
	 * Same pattern as setAgeGroup for the three career views.
	 */
	private void setCareer(int career) {
		switch (career) {
		case 0:
			setOptionChecked(studentView, true);
			setOptionChecked(workerView, false);
			setOptionChecked(sohoView, false);
			this.career = 0;
			break;
		case 1:
			setOptionChecked(studentView, false);
			setOptionChecked(workerView, true);
			setOptionChecked(sohoView, false);
			this.career = 1;
			break;
		case 2:
			setOptionChecked(studentView, false);
			setOptionChecked(workerView, false);
			setOptionChecked(sohoView, true);
			this.career = 2;
			break;
		}
	}

	private void setOptionChecked(TextView field, boolean checked) {
		// The Boolean tag mirrors the checked state. The left compound drawable swaps between
		// danxuan_x for checked and danxuan for unchecked.
		field.setTag(checked);
		if (!checked) {
			field.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.danxuan), null, null, null);
		} else {
			field.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.danxuan_x), null, null, null);
		}
	}
}
