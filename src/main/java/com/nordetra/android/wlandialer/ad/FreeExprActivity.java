/*
 * Activity for claiming a free trial account. The user types a phone number and a locally drawn
 * captcha code; after the checks pass, SendCodeTask runs and the captcha is redrawn. The login
 * button reads the package-visible account, password, accountType and accountInfo fields. If
 * account and password are set it saves the default account and opens AccountActivity; either way
 * the activity then finishes.
 */
package com.nordetra.android.wlandialer.ad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.AccountStore;
import com.nordetra.android.wlandialer.CaptchaGenerator;
import com.nordetra.android.wlandialer.OperatorHelper;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.AccountActivity;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.model.AccountInfo;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.DialogBuilder;
import com.nordetra.android.wlandialer.wifi.Account;

import java.util.Timer;

public class FreeExprActivity extends Activity implements View.OnClickListener {
	EditText phoneEdit;
	Button getCodeButton;
	LinearLayout firstStep, secondStep, pwdNotNull, pwdNull;
	TextView accountView, pwdView, pwdNullView;
	AccountInfo accountInfo;
	private EditText codeEdit;
	private Button okButton;
	private TextView tipView;
	ProgressDialog progressDialog;
	Timer timer = null;
	String account = null;
	String password = null;
	private String captcha;
	/**
	 * Stays -1 unless set; stored unchanged by the login button.
	 */
	int accountType = -1;
	private Button loginButton;
	private String number;
	private boolean sending = false;
	/**
	 * The handler is tied to the looper of the thread building the activity, so its messages run
	 * on the UI thread.
	 */
	public Handler handler = new ExprHandler(this, Looper.myLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeexpr);
		Intent intent = getIntent();
		// An optional "number" extra prefills the phone field.
		number = intent.getStringExtra("number");
		// 第一个页面
		getCodeButton = (Button) findViewById(R.id.btnGetCode);
		getCodeButton.setOnClickListener(this);
		firstStep = (LinearLayout) findViewById(R.id.layoutfirstStep);
		secondStep = (LinearLayout) findViewById(R.id.layoutSecondStep);
		pwdNotNull = (LinearLayout) findViewById(R.id.layoutPwdNotNull);
		pwdNull = (LinearLayout) findViewById(R.id.layoutPwdNull);
		accountView = (TextView) findViewById(R.id.txtShowAccount);
		pwdView = (TextView) findViewById(R.id.txtShowPwd);
		pwdNullView = (TextView) findViewById(R.id.txtPwdNull);
		phoneEdit = (EditText) findViewById(R.id.usernm_et);
		loginButton = (Button) findViewById(R.id.btnThrid_ButtonLogin);
		codeEdit = (EditText) findViewById(R.id.yzinfo_et);
		okButton = (Button) findViewById(R.id.fbtOK);
		tipView = (TextView) findViewById(R.id.freeTip);
		findViewById(R.id.btnback).setOnClickListener(this);

		loginButton.setOnClickListener(this);
		if (number != null) {
			phoneEdit.setText(number);
		}
		okButton.setOnClickListener(this);
		refreshCaptcha();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a new generator on each call and sets its bitmap as the get-code button's background,
	 * clearing the text so only the image shows. The expected code is kept in captcha.
	 */
	final void refreshCaptcha() {
		CaptchaGenerator captchaGenerator = new CaptchaGenerator();
		getCodeButton.setBackgroundDrawable(new BitmapDrawable(captchaGenerator
				.createBitmap()));
		getCodeButton.setText("");
		captcha = captchaGenerator.getCode();
	}

	final void showTip(CharSequence tip) {
		tipView.setVisibility(View.VISIBLE);
		tipView.setText(tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnGetCode:
			refreshCaptcha();
			break;
		case R.id.fbtOK:
			String tel = phoneEdit.getText().toString();
			boolean f = true;
			int error = 0;
			// Checks run in order (empty, not a phone number, rejected operator number), and the
			// first failure picks the tip shown.
			if (TextUtils.isEmpty(tel)) {
				f = false;
				error = R.string.accountedithint;
			} else if (!NordetraUtil.isPhone(tel)) {
				f = false;
				error = R.string.present_edithint_notphone;
			} else if (OperatorHelper.isChinaNetMobile(tel)) {
				f = false;
				error = R.string.present_edithint_chinanetmobile;
			}
			if (!f)
				showTip(getString(error));
			else {
				String rd = codeEdit.getText().toString();
				if (TextUtils.isEmpty(rd)) {
					showTip(getString(R.string.coutyz));
					break;
				}
				// The entry is upper-cased before the exact compare, so typing "ab3k" matches a
				// code of "AB3K".
				if (!TextUtils.equals(rd.toUpperCase(), captcha)) {
					showTip(getString(R.string.randomCodeFail));
					break;
				}
				// The captcha is refreshed after sending, so each code is used once.
				if (WlanUtils.isNetworkAvailable(this)) {
					new SendCodeTask(this).execute();
					refreshCaptcha();
				} else {
					new DialogBuilder(this).setIcon(R.drawable.icon)
							.setTitle(R.string.app_name)
							.setMessage(getString(R.string.noNetnotify))
							.setPositiveButton(android.R.string.ok, null).create().show();
				}
			}
			break;
		case R.id.btnThrid_ButtonLogin:
			if (account != null && password != null) {
				// A literal "null" string is treated the same as an empty password.
				if (password.equals("null") || TextUtils.isEmpty(password))
					password = "";
				Toast.makeText(FreeExprActivity.this,
						getText(R.string.gift_setSucced), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(FreeExprActivity.this, AccountActivity.class);
				// The account type is stored even when accountInfo is null.
				AccountStore.setAccountType(this, accountType);
				// With no accountInfo the default account is left unchanged. The user name is
				// the account plus its type suffix.
				if (accountInfo != null) {
					LocalDataDao.saveDefaultAccount(new Account(accountInfo.account
							+ AccountStore.getSuffix(accountInfo), accountInfo.password, AccountStore.CARD_DOMAIN, -1));
				}
				startActivity(intent);
			} else
				showTip("获取帐号失败！");
			// Finishes on both paths, so the failure tip is only briefly visible; refreshCaptcha
			// still runs after finish.
			FreeExprActivity.this.finish();
			refreshCaptcha();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case 1:
			// Progress dialog id 1 shows the send-post message.
			d = new ProgressDialog(this);
			((ProgressDialog) d).setIcon(R.drawable.icon);
			((ProgressDialog) d).setTitle(R.string.app_name);
			((ProgressDialog) d).setMessage(getString(R.string.sendpost));
			break;
		}
		return d;
	}
};
