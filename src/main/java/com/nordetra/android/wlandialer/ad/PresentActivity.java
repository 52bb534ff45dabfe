/*
 * Runs the phone-number step of a present screen, with a captcha drawn as the background of a
 * button. The submit click checks the number, then the typed captcha, then the network, before
 * handing the number to PhoneSubmitTask with this activity. The login button of the hidden
 * third-step layout reads account, password, accountInfo and pendingId. In the code shown, only
 * pendingId is given a value (-1), so these fields need values from elsewhere before login does
 * more than finish. Dialog ids 1 (progress) and 2 (no network) are built in onCreateDialog.
 */
package com.nordetra.android.wlandialer.ad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.client.info.ClientInfo;
import com.nordetra.android.wlandialer.CaptchaGenerator;
import com.nordetra.android.wlandialer.AccountStore;
import com.nordetra.android.wlandialer.BuildConfig;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.activity.AccountActivity;
import com.nordetra.android.wlandialer.common.Constant;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.model.AccountInfo;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.DialogBuilder;
import com.nordetra.android.wlandialer.wifi.Account;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicHeader;

public class PresentActivity extends Activity implements View.OnClickListener {
  private Button nextButton;
  private Button loginButton;
  private EditText phoneInput;
  private EditText codeInput;
  private Button getCodeButton;

  String account;
  String password;

  /**
   * The login click saves this as a default account only when it is non-null.
   */
  AccountInfo accountInfo;

  /**
   * Holds the text of the current captcha and is replaced on every refresh, so an older code stops
   * matching.
   */
  private String randomCode;
  private TextView errorText;

  ProgressDialog progressDialog;
  final Calendar calendar = Calendar.getInstance();
  /**
   * Passed to AccountStore.save on login and stays -1 unless changed.
   */
  int pendingId = -1;

  private Handler handler = new PresentHandler(this);

  TextView detailText, accountText, passwordText, netErrorText;

  LinearLayout twoStepLayout, thirdStepLayout;

  /**
   * Every call builds a new generator and takes both the bitmap and the code from that one
   * instance, so the image and the stored code always match. It must run after getCodeButton is
   * looked up.
   */
  final void refreshCaptcha() {
    CaptchaGenerator captcha = new CaptchaGenerator();
    getCodeButton.setBackgroundDrawable(new BitmapDrawable(captcha.createBitmap()));
    // Clears any label so only the captcha image shows on the button.
    getCodeButton.setText("");
    randomCode = captcha.getCode();
  }

  private void showError(CharSequence msg) {
    errorText.setVisibility(View.VISIBLE);
    errorText.setText(msg);
  }

  /**
   * A result of 0 from indexOf means the string starts with that prefix. For example,
   * "13812345678" passes and "17012345678" fails. Only the first two digits are checked, not the
   * length.
   */
  public static boolean isMobileNumber(String phonenumber) {

    if (phonenumber.indexOf("13") == 0) {
      return true;
    }

    if (phonenumber.indexOf("15") == 0) {
      return true;
    }

    if (phonenumber.indexOf("18") == 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns null if creating ClientInfo throws. If a later step throws, the list is returned
   * holding only the headers added before the failure.
   */
  final List buildHeaders() {
    List headers = null;
    try {
      ClientInfo p = new ClientInfo(this, null, null, null);
      headers = new ArrayList();
      headers.add(new BasicHeader("APID", Constant.APP_ID));
      headers.add(new BasicHeader("CLIENTID", p.getClientId()));
      headers.add(new BasicHeader("VERSION", BuildConfig.VERSION_NAME));

    } catch (Exception e) {
      Logger.log("test", "setHeaders exception");
    }
    return headers;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnThrid_ButtonLogin:
        // If either credential is missing, nothing is saved and the screen just finishes.
        if (null != account && null != password) {
          String btn_text = getText(R.string.gift_setSucced).toString();
          Toast.makeText(this, btn_text, Toast.LENGTH_SHORT).show();

          Intent intent = new Intent();
          intent.setClass(this, AccountActivity.class);
          AccountStore.save(this, pendingId);
          if (null != accountInfo) {
            StringBuilder sb = new StringBuilder();
            // The stored account name is the account's name followed by the suffix AccountStore
            // gives for it. The password and CARD_DOMAIN go in unchanged.
            sb.append(accountInfo.name).append(AccountStore.getSuffix(accountInfo));
            LocalDataDao.saveDefaultAccount(new Account(sb.toString(), accountInfo.password, AccountStore.CARD_DOMAIN, -1));
          }
          startActivity(intent);
        }
        // Runs in both branches, so this screen always closes after the login button is pressed.
        finish();

        break;
      case R.id.btnGetCode:
        refreshCaptcha();

        break;
      case R.id.btnback:
        finish();
        break;

      case R.id.btnSecond_ButtonOK:
        String number = phoneInput.getText().toString();
        boolean correctNumber = true;

        // The checks run in order, so only the first failure is shown. A malformed number and a
        // wrong prefix show the same message.
        if (TextUtils.isEmpty(number)) {
          correctNumber = false;

          showError(getText(R.string.present_edithint_notinput));

        } else if (!NordetraUtil.isPhone(number)) {
          correctNumber = false;
          showError(getText(R.string.present_edithint_notphone));

        } else if (!isMobileNumber(number)) {

          correctNumber = false;
          showError(getText(R.string.present_edithint_notphone));

        }

        if (correctNumber) {
          String input = codeInput.getText().toString();

          // The typed code is upper-cased before comparison, so it passes only when randomCode
          // equals that upper-cased form.
          if (!TextUtils.equals(input.toUpperCase(), randomCode)) {
            correctNumber = false;
            showError(getText(R.string.randomCodeFail));
          }

          if (correctNumber) {
            if (WlanUtils.isNetworkAvailable(PresentActivity.this)) {
              PhoneSubmitTask task = new PhoneSubmitTask(this);
              task.execute(number);
              // After a submission a fresh captcha is drawn, so the same code can't be sent twice.
              refreshCaptcha();
            } else {

              new DialogBuilder(this).setIcon(R.drawable.icon).setTitle(R.string.app_name)

              .setMessage(getString(R.string.noNetnotify)).setPositiveButton(android.R.string.ok, null).create().show();
              break;

            }
          }
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.poppresent);

    findViewById(R.id.btnback).setOnClickListener(this);

    twoStepLayout = (LinearLayout) findViewById(R.id.layouttwoStep);
    {
      thirdStepLayout = (LinearLayout) findViewById(R.id.layoutthirdStep);
      // Only the phone step is visible at start.
      thirdStepLayout.setVisibility(View.GONE);
    }

    this.nextButton = (Button) findViewById(R.id.btnSecond_ButtonOK);
    this.nextButton.setOnClickListener(this);

    this.phoneInput = (EditText) findViewById(R.id.edtInputPhone);
    this.codeInput = (EditText) findViewById(R.id.edtRandomCode);
    this.getCodeButton = (Button) findViewById(R.id.btnGetCode);
    this.getCodeButton.setOnClickListener(this);

    detailText = (TextView) findViewById(R.id.present_firststep_detail);
    accountText = (TextView) findViewById(R.id.txtShowAccount);
    passwordText = (TextView) findViewById(R.id.txtShowPwd);
    loginButton = (Button) findViewById(R.id.btnThrid_ButtonLogin);
    loginButton.setOnClickListener(this);
    netErrorText = (TextView) findViewById(R.id.txtShowNetError);

    errorText = (TextView) findViewById(R.id.err_msg);

    // Must come after getCodeButton is assigned, because refreshCaptcha draws on it.
    refreshCaptcha();

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // Progress dialog shown while the submission is being sent.
      case 1:
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.sendpost));
        return dialog;
      case 2:
        // No-network alert whose OK button is handled by an ErrorDialogListener bound to this
        // activity.
        return new DialogBuilder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon).setMessage(getString(R.string.noNetnotify))
            .setPositiveButton(android.R.string.ok, new ErrorDialogListener(this)).create();

    }
    // Any other id gets no dialog.
    return null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
