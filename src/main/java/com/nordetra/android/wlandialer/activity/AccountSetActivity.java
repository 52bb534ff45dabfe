/*
 * Screen for adding or editing a stored dial-up account: a user name, a password and a province
 * choice that decides the domain saved with the account. onCreate binds the views, then
 * initTitleBar loads the account named by the "position" extra (edit mode) or starts blank (add
 * mode), wires the province picker and a text watcher, and registers an SMS receiver that fills
 * the password field. Typing a user name of 11 or 12 characters can pick the province through
 * ProvinceMapper, and the province dialog can override it. Saving resolves the domain with
 * lookupAccountCode, validates, and writes through LocalDataDao. The fields selectedItem and
 * accountList are shared by the picker, watcher, password request and save paths.
 */
package com.nordetra.android.wlandialer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.Response;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.dialog.HintDialog;
import com.nordetra.android.wlandialer.dialog.ProgressDialogHelper;
import com.nordetra.android.wlandialer.dialog.ProvinceDialog;
import com.nordetra.android.wlandialer.receiver.SmsPasswordReceiver;
import com.nordetra.android.wlandialer.servicebridge.WlanServiceConnector;
import com.nordetra.android.wlandialer.util.DeviceInfo;
import com.nordetra.android.wlandialer.util.ProvinceMapper;
import com.nordetra.android.wlandialer.util.SdkLogger;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.view.CustTitle;
import com.nordetra.android.wlandialer.view.TimerView;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.http.NordetraHttpUtil;
import com.nordetra.http.Callback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each step is wrapped in its own try/catch that only logs, so a failing step leaves the screen
 * open in a partly set-up state instead of crashing it.
 */
public class AccountSetActivity extends BaseSwipeBackActivity {
    private EditText accountInput;
    private EditText passwordInput;
    private CustTitle title;
    private FrameLayout getPasswordView;
    private TextView attributeDetail;
    /**
     * Chooses between LocalDataDao.updateAccount and LocalDataDao.saveAccount when saving.
     */
    private boolean isEditMode = false;
    /**
     * Index read from the "position" extra; the default -1 means no stored account is being
     * edited.
     */
    private int position;
    /**
     * Stays null in add mode; in edit mode saveAccount changes and writes back this same instance.
     */
    private Account account = null;
    /**
     * Province list from ProvinceMapper; the province dialog's selected position and the watcher's
     * search both index into it.
     */
    private ArrayList<ProvinceMapper.Province> accountList;
    private TimerView timerView;
    /**
     * Starts as the first province and is replaced by the stored domain's match, the watcher's
     * match or the dialog choice, whichever happens last.
     */
    private ProvinceMapper.Province selectedItem;
    private TextView resetPwdView;
    /**
     * Set to this in onCreate; the SMS and login callbacks use it for toasts and dialogs.
     */
    private Context context;
    /**
     * Registered in onCreate and unregistered in onDestroy when non-null.
     */
    private SmsPasswordReceiver smsReceiver;

    /**
     * Returns a domain string for the account. A user name that ProvinceMapper resolves to a
     * network returns that network's host, but only when provinceId is null. Otherwise the
     * province id picks between the CDMA and PHS code tables, depending on whether the user name
     * is a phone number. Any exception is logged and null is returned. Callers in this class pass
     * "" when no province is selected, so for them the result comes from the province tables.
     */
    public static String lookupAccountCode(Account account, String provinceId) {
        String code = null;
        ProvinceMapper map;
        try {
            map = ProvinceMapper.getInstance();
            if (null != account && !TextUtils.isEmpty(account.getUserName())) {
                ProvinceMapper.NetworkInfo2 net = map.resolveNetwork(account.getUserName());
                if (null != net && null == provinceId) {
                    return net.host;
                }
            }

            // A null or empty province falls back to "zx". For example, a phone-number user name
            // with provinceId "" ends up as map.getCdmaCode("zx").
            if ((null == provinceId) || TextUtils.isEmpty(provinceId)) {
                provinceId = "zx";
            }
            if (NordetraUtil.isPhone(account.getUserName())) {
                code = map.getCdmaCode(provinceId);
            } else {
                code = map.getPhsCode(provinceId);
            }

        } catch (Exception e) {
            LogTool.e(e);
        }

        return code;
    }

    /**
     * Besides the title buttons, this decides between add and edit mode. The order matters: the
     * account is loaded and its text set before the text watcher is attached, so the initial
     * setText does not re-select a province over the one matched from the stored domain in
     * loadAccountOptions.
     */
    private void initTitleBar() {
        try {
            title.setLeftImage(R.drawable.left);
            title.setCenterText(R.string.account_setting);
            title.setRightText(R.string.account_save);

            title.setOnClickRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes only when the save succeeded; a failed validation keeps
                    // the user's input on screen.
                    if (saveAccount()) {
                        finish();
                    }
                }
            });

            title.setOnClickLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Intent it = getIntent();
            position = it.getIntExtra("position", -1);
            if (position >= 0) {//edit mode
                // Fills account from storage; loadAccountOptions below uses its domain to
                // preselect the province.
                account = LocalDataDao.loadAccount(position);

                accountInput.setText(account.getUserName());
                passwordInput.setText(account.getPassword());
                isEditMode = true;

                // The get-password button is shown only for phone-number user names, the same rule
                // that updateAccountAttribute applies while typing.
                if (NordetraUtil.isPhone(account.getUserName())) {
                    getPasswordView.setVisibility(View.VISIBLE);
                } else {
                    getPasswordView.setVisibility(View.GONE);
                }

            } else {//add mode
                isEditMode = false;
            }
            loadAccountOptions(account);
            addAccountTextWatcher();

            getPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    requestPassword();
                }
            });
            resetPwdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetCardPassword();
                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Defaults the selection to the first province. When an account with a non-empty domain is
     * given, the first province whose PHS or CDMA domain code equals that domain is selected
     * instead. Both codes are checked because lookupAccountCode may store either one. With no
     * match, the first province stays selected.
     */
    private void loadAccountOptions(Account account) {
        try {

            ProvinceMapper proMap = ProvinceMapper.getInstance();
            accountList = proMap.getProvinces();
            if (null != accountList && accountList.size() > 0) {
                selectedItem = accountList.get(0);
            }
            String provinceId = "";
            if (null != account) {
                provinceId = account.getDomain();
            }
            if (null != account && !TextUtils.isEmpty(provinceId) && null != provinceId) {
                for (ProvinceMapper.Province pro : accountList) {
                    if (provinceId.equals(pro.phsDomain.code) || provinceId.equals(pro.cdmaDomain.code)) {
                        selectedItem = pro;
                        break;
                    }
                }
            }

            if (null != selectedItem && !TextUtils.isEmpty(selectedItem.name)) {
                attributeDetail.setText(selectedItem.name);
            }

            // Opening the dialog only reports a position; selectAccountItem turns it into
            // selectedItem and updates the label.
            attributeDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ProvinceDialog proDialog = new ProvinceDialog(AccountSetActivity.this, R.style.WifiDialog);
                    proDialog.show();
                    proDialog.setOnProvinceSelectedListener(new ProvinceDialog.ProvinceSelectedListener() {
                        @Override
                        public void onProvinceSelected(int position) {
                            selectAccountItem(position);
                        }
                    });
                }
            });

        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Needs a session id; without one it shows a toast and opens LoginFace. It also needs a
     * non-empty account field. The request nests an "ex" object (token, op, cardnumber) inside the
     * device info with a timestamp and posts it encrypted. The progress dialog is shown in
     * onStart2 and dismissed in onFinish.
     */
    private void resetCardPassword() {
        try {
            String sessionId = PrefsCache.getInstance().getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                Toast.makeText(this, getResources().getString(R.string.sign_no_login), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginFace.class));
                return;
            }
            if (TextUtils.isEmpty(accountInput.getText())) {
                Toast.makeText(this, getResources().getString(R.string.account_set_first), Toast.LENGTH_SHORT).show();
                return;
            }
            final ProgressDialogHelper progressHelper = new ProgressDialogHelper(this);

            JSONObject e = new JSONObject();
            e.put("token", PrefsCache.getInstance().getSessionId());
            e.put("op", "reset.sccardpwd");
            e.put("cardnumber", accountInput.getText());

            JSONObject object = new JSONObject(DeviceInfo.getInstance(this).getInfoWithTimestamp());
            object.put("ex", e);

            NordetraHttpUtil.getInstance().postEncrypted("http://203.0.113.10/wlanapi/tweservice", this, object.toString(), null, new Callback() {

                @Override
                public void onStart2() {
                    progressHelper.show(true);
                }

                @Override
                public void onRequestFailed(Request request, Exception e) {
                    Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.net_failure), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onNetworkResponse(Response response) {
                }

                @Override
                public void onSuccess(String result, int code, Request request) {
                    SdkLogger.info("dialertag", "reset_car_pwd_result:" + result);
                    try {
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.net_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject json = new JSONObject(result);
                            // optInt returns 0 when "code" is missing, so a reply without a code
                            // takes the first branch and shows msg.
                            int errorCode = json.optInt("code");
                            String msg = json.optString("msg");
                            // Code 0 and the listed codes show the server's msg; 3003 shows the
                            // local err_account text; any other code asks the user to log in again
                            // and opens LoginFace.
                            if (errorCode == 0) {
                                Toast.makeText(AccountSetActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else if (3037 == errorCode || 3038 == errorCode || 3039 == errorCode || -1 == errorCode) {
                                Toast.makeText(AccountSetActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else if (3003 == errorCode) {
                                Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.err_account), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.please_login_agin), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(AccountSetActivity.this, LoginFace.class));
                            }
                        }
                    } catch (JSONException e1) {
                        LogTool.e(e1);
                    }
                }

                @Override
                public void onFinish() {
                    progressHelper.dismiss();
                }

            });
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    private void registerSmsReceiver() {
        try {
            // The listener writes the received password straight into the password field and shows
            // a long toast, whichever account is being edited.
            smsReceiver = new SmsPasswordReceiver(this, new SmsPasswordReceiver.PasswordListener() {

                @Override
                public void onPasswordReceived(String pwd) {
                    if (null != passwordInput) {
                        passwordInput.setText(pwd);
                        passwordInput.invalidate();
                        Toast.makeText(context, context.getText(R.string.prompt_getpassword), Toast.LENGTH_LONG).show();
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // highest priority so the password SMS reaches this receiver first
            intentFilter.setPriority(Integer.MAX_VALUE);
            // Must stay paired with the unregisterReceiver call in onDestroy.
            registerReceiver(smsReceiver, intentFilter);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Runs only when wifiTool.isChinaTelecom accepts the current SSID; otherwise a hint dialog is
     * shown. A temporary Account is built from the typed name, with its domain from
     * lookupAccountCode and the selected province's id. Only phone-number names go on to
     * conn.login. The button stays disabled until the 60-second countdown started in the callback
     * runs out.
     */
    private void requestPassword() {
        try {
            WlanServiceConnector conn = WlanServiceConnector.getInstance(this);
            WifiTool wifiTool = WifiTool.getInstance(this);
            if (!wifiTool.isChinaTelecom(wifiTool.getCurrentSsid())) {
                (new HintDialog(this, getString(R.string.only_can_get_password))).show();
                return;
            }

            if (conn != null) {
                WlanUtils.showProgressDialog(this, true, context.getResources().getString(R.string.get_password_now), -1);
                String userName = accountInput.getText().toString();

                Account acc = new Account();
                acc.setUserName(userName);

                String province = "";
                if (null != selectedItem) {
                    province = selectedItem.id;
                }

                // The domain must be set before login because conn.login receives this Account.
                String host = AccountSetActivity.lookupAccountCode(acc, province);
                acc.setDomain(host);

                if (NordetraUtil.isPhone(userName)) {
                    // Disabling the button here blocks repeated requests while login and the
                    // countdown are running.
                    getPasswordView.setEnabled(false);
                    conn.login(acc, new WlanServiceConnector.LoginCallback() {

                        @Override
                        public void onResult(int status) {
                            try {
                                WlanUtils.dismissProgressDialog();
                                if (null != timerView) {
                                    // The countdown starts whatever the status is, so even a
                                    // failed request waits 60 seconds before the button is enabled
                                    // again.
                                    timerView.startCountdown(60);
                                    timerView.setOnTimeConsumedListener(new TimerView.OnTimeConsumedListener() {
                                        @Override
                                        public void onTimeConsumed() {
                                            timerView.setText(getString(R.string.get_password));
                                            getPasswordView.setEnabled(true);
                                        }
                                    });
                                }
                                String msg;
                                // Status -1 maps to failedconn, and 1 to 5 index password_ret
                                // directly (status 3 gives password_ret[3]). Index 0 is never read
                                // here, and 0 or anything above 5 falls to requir.
                                if (status == -1) {
                                    msg = getResources().getString(R.string.failedconn);
                                } else if (status > 0 && status < 6) {
                                    msg = getResources().getStringArray(R.array.password_ret)[status];
                                } else {
                                    msg = getResources().getString(R.string.requir);
                                }
                                if (null != context) {
                                    (new HintDialog(context, msg)).show();
                                }
                            } catch (Exception e) {
                                LogTool.e(e);
                            }

                        }

                    });
                } else {
                    Toast.makeText(this, getString(R.string.only_ct_phone_can_get_password), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Reuses the loaded account in edit mode so the update writes the same object, or a new
     * Account in add mode. The domain comes from lookupAccountCode with the selected province
     * before validation. It returns true only if WlanUtils.validateAccount passes and the DAO call
     * does not throw; any exception gives false.
     */
    private boolean saveAccount() {
        boolean SaveOK = false;
        Account account1;
        try {
            String userName = accountInput.getText().toString();
            String password = passwordInput.getText().toString();

            account1 = new Account();
            if (null != account) {
                account1 = account;
            }

            account1.setUserName(userName);
            account1.setPassword(password);

            String provinceId = "";
            if (null != selectedItem) {
                provinceId = selectedItem.id;
            }

            Log.d("dialertag", "acountset1");
            // The domain has to be set before validateAccount runs, since the validation receives
            // the completed account.
            String validateHost = AccountSetActivity.lookupAccountCode(account1, provinceId);
            account1.setDomain(validateHost);
            Log.d("dialertag", "acountset4");

            if (WlanUtils.validateAccount(this, account1)) {
                Log.d("dialertag", "acountset2");
                if (isEditMode) {//edit mode
                    LocalDataDao.updateAccount(account1);
                } else {//add mode
                    LocalDataDao.saveAccount(account1);
                }
                Log.d("dialertag", "acountset3");
                SaveOK = true;
            }
        } catch (Exception e) {
            LogTool.e(e);
        }

        return SaveOK;
    }

    private void addAccountTextWatcher() {
        try {
            if (null != accountInput) {
                // Each keystroke calls updateAccountAttribute with the full current text, so
                // visibility and province follow the field live.
                accountInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String account = s.toString();
                        updateAccountAttribute(account);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * Position comes from ProvinceDialog and is used as an index into accountList. An out-of-range
     * index throws inside the try, which is logged, and the previous selection and label are kept.
     */
    public void selectAccountItem(int position) {
        try {
            if (null != accountList && accountList.size() > 0) {
                selectedItem = accountList.get(position);
                attributeDetail.setText(selectedItem.name);
            } else {
                attributeDetail.setText("");
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * The visibility toggle runs for any input; the province lookup runs only for 11- or
     * 12-character input, so a 10-character entry stops after the visibility update. When the
     * resolved network's code equals a province id, that province is selected. This method only
     * ever enables the get-password button and never disables it.
     */
    public void updateAccountAttribute(String phone) {
        try {
            if (NordetraUtil.isPhone(phone)) {
                getPasswordView.setVisibility(View.VISIBLE);
            } else {
                getPasswordView.setVisibility(View.GONE);
            }

            if (phone.length() != 11 && phone.length() != 12) {
                return;
            }

            ProvinceMapper.NetworkInfo2 network = ProvinceMapper.getInstance().resolveNetwork(phone);
            if (null != network) {
                ProvinceMapper.Province pro;
                for (int i = 0; i < accountList.size(); i++) {
                    pro = accountList.get(i);
                    if (network.code.equals(pro.id)) {
                        selectedItem = pro;
                        if (null != selectedItem) {
                            attributeDetail.setText(selectedItem.name);
                        }
                        // For hosts starting with "cw.", the button is enabled unless the host is
                        // exactly "cw.am.chntel.com". For other hosts, it is enabled unless the
                        // input contains "ch" in any letter case.
                        if (network.host.startsWith("cw.")) {
                            if (!network.host.equals("cw.am.chntel.com")) {
                                getPasswordView.setEnabled(true);
                            }
                            return;
                        }
                        if (phone.toLowerCase().indexOf("ch") < 0) {
                            getPasswordView.setEnabled(true);
                        }
                        return;
                    }
                }
            }

        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Set first because later setup and the callbacks registered by it read context.
            context = this;

            setContentView(R.layout.activity_account_set);

            accountInput = (EditText) findViewById(R.id.input_account);
            passwordInput = (EditText) findViewById(R.id.input_password);
            this.title = (CustTitle) findViewById(R.id.cust_title);
            this.getPasswordView = (FrameLayout) findViewById(R.id.get_password);
            // The get-password button starts disabled; only updateAccountAttribute or the end of
            // the countdown enables it.
            this.getPasswordView.setEnabled(false);
            this.attributeDetail = (TextView) findViewById(R.id.attribute_detail);
            this.timerView = (TimerView) findViewById(R.id.get_password_text_view);
            this.resetPwdView = (TextView) findViewById(R.id.action_reset_pwd);

            // initTitleBar needs the views bound above, so it must run after the findViewById
            // calls.
            initTitleBar();
            registerSmsReceiver();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that failed before the receiver was created.
        if (null != smsReceiver) {
            unregisterReceiver(smsReceiver);
        }

    }

}
