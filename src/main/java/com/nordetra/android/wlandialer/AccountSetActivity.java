/*
 * Lets the user enter or edit a dialer account (number, password and city), save it, and
 * optionally start a login. onCreate fills the fields from an Account passed in the launching
 * intent and picks a city. AccountTextWatcher and findCityForNumber re-derive the city and decide
 * whether the get-password button is enabled whenever the number changes. Requesting a password
 * runs PasswordTask and starts a one-second Timer, and both report back through messageHandler so
 * views are only touched on the UI thread. smsReceiver can fill the password from an incoming SMS,
 * and saveAccount validates and stores the account for both the save and login buttons. Both
 * receivers are registered in onResume and unregistered in onPause.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.common.account.model.Account;
import com.nordetra.android.wlandialer.customer.AccountHolder;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.customer.CustomerManager.City;
import com.nordetra.android.wlandialer.customer.CustomerManager.CustomerInfo;
import com.nordetra.android.wlandialer.config.AppConfig;
import com.nordetra.android.wlandialer.checker.AccountChecker;
import com.nordetra.android.wlandialer.login.LoginController.StateMachine;
import com.nordetra.android.wlandialer.util.APNUtil;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.view.NordetraDialog;
import com.nordetra.android.wlandialer.view.NordetraTextView1;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.nordetra.wlantester.TesterSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountSetActivity extends Activity implements View.OnClickListener {
    private static final int MSG_SHOW_PW = 110;
    private static final int MSG_RESTPASSWORD_COUNT = 111;
    /**
     * Used only in messageHandler; these what codes are not set anywhere in this class.
     */
    private static final int MSG_SET_ACCOUNT = 112;
    private static final int MSG_SET_PASSWORD = 113;
    /**
     * PasswordLengthFilter calls showDialog(0), which maps to this id and shows the pwdlimit
     * message.
     */
    private static final int DIALOG_DESPLIT_REQ = 0;

    private static final int DIALOG_PW_LENGTHTOOLONG = 1;
    private TextView rememberPwView;
    private TextView infoText;
    EditText accountEdit;
    EditText passwordEdit;
    private TextView getPasswordView;
    private TextView loginView;
    private Account account;
    /**
     * Non-null only while a password countdown runs; findCityForNumber does nothing while it is
     * set, so the get-password button cannot be re-enabled mid-countdown.
     */
    private Timer timer = null;
    private ProgressDialog progressDialog;
    PopupWindow cityPopup;
    ArrayList<City> cityList;
    NordetraTextView1 cityText;
    /**
     * Never null once onCreate finishes, because saveAccount reads selectedCity.code without a
     * check.
     */
    City selectedCity;

    /**
     * Plain prefix test: indexOf(...) == 0 means the string starts with that prefix, so "17"
     * accepts any number starting 17, e.g. "17012345678". A null argument throws.
     */
    public static boolean isTelecomNumber(String account) {
        if (account.indexOf("133") == 0 || account.indexOf("153") == 0
        		|| account.indexOf("180") == 0
        		|| account.indexOf("17") == 0
        		|| account.indexOf("189") == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_set);
       
        // A null extra means a new account is being created; saveAccount then builds a fresh
        // Account.
        account = (Account) getIntent().getSerializableExtra("account");
        findViewById(R.id.city).setOnClickListener(this);
        cityText = (NordetraTextView1) findViewById(R.id.city_text);
        cityText.showRightBorder();
        CustomerManager.init();
        cityList = CustomerManager.getCities();
        loginView = (TextView) findViewById(R.id.login);
        loginView.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.account);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        rememberPwView = (TextView) findViewById(R.id.remember_pw);
        // The tag holds the Boolean remember state that onClick toggles and saveAccount reads, so
        // it must be set before either can run.
        rememberPwView.setTag(true);
        getPasswordView = (TextView) findViewById(R.id.get_password);
        // Stays disabled until findCityForNumber recognises the number.
        getPasswordView.setEnabled(false);
        infoText = (TextView) findViewById(R.id.TextViewSetInfo);
        if (account != null) {
            if (account.masked) {
                accountEdit.setText(NetworkUtil.maskAccount(account.name));
            } else {
                accountEdit.setText(account.name);
            }
            accountEdit.setSelection(account.name.length());

            // May select and lock a city from the number; a stored cityCode below overrides that
            // choice.
            findCityForNumber(account.name);

            if (TextUtils.isEmpty(account.password)) {
                setRememberChecked(false);
            } else {
                // A non-empty stored password shows the get-password link only for unmasked,
                // non-card accounts.
                if (!account.masked && !CustomerManager.isCardAccount(account.name)) {
                	getPasswordView.setVisibility(View.VISIBLE);
                } else {
                	getPasswordView.setVisibility(View.INVISIBLE);
                }
                setRememberChecked(true);
                passwordEdit.setText(account.password);
            }
        } else {
            // New accounts default to remembering the password.
            setRememberChecked(true);
        }

        getPasswordView.setOnClickListener(this);
        rememberPwView.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_callhelp).setOnClickListener(this);
        // The listeners are attached only after the fields are filled, so AccountTextWatcher does
        // not clear the password set above.
        accountEdit.addTextChangedListener(new AccountTextWatcher());
        accountEdit.setOnFocusChangeListener(new AccountFocusListener(this));
        
        // selectedCity is set here, in the popup click listener and in findCityForNumber on a
        // match. saveAccount stores selectedCity.code.
        if (account != null && !TextUtils.isEmpty(account.cityCode)) {
            for (int i = 0; i < cityList.size(); i++) {
                City city = cityList.get(i);
                if (TextUtils.equals(city.code, account.cityCode)) {
                    selectedCity = city;
                    cityText.setText(selectedCity.name);
                    break;
                }
            }
        }
        // Falls back to the first city, so cityList must not be empty or get(0) throws.
        if (selectedCity == null) {
            selectedCity = cityList.get(0);
            cityText.setText(selectedCity.name);
        }
        // Account numbers are capped at 20 characters by the stock filter.
        accountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        // Passwords are capped at 20 characters by PasswordLengthFilter, which also shows a
        // warning dialog.
        passwordEdit.setFilters(new InputFilter[] { new PasswordLengthFilter(this) });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 asks to receive the SMS broadcast ahead of lower-priority receivers.
        smsFilter.setPriority(1000);
        registerReceiver(smsReceiver, smsFilter);

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.nordetra.android.intent.wlanstatus");
        statusFilter.addAction("com.nordetra.android.wlandialer.WisprService.autologinfinish");
        registerReceiver(statusReceiver, statusFilter);

        // The login state may have changed while the screen was paused, so the button is refreshed
        // on every resume.
        updateLoginButton();
        MobclickAgent.onPageStart("AccountSetScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        NordetraDialog dialog = null;

        switch (id) {
        case DIALOG_DESPLIT_REQ:
            dialog = new MyAlertDialog.Builder(this).setDefaultStyle().setTitle(R.string.app_name)
                    .setMessage(getString(R.string.pwdlimit)).setConfirmButton(android.R.string.ok, null).create();

            break;
        case DIALOG_PW_LENGTHTOOLONG:
            dialog = new MyAlertDialog.Builder(this).setDefaultStyle().setTitle(R.string.app_name)
                    .setMessage(getString(R.string.lengthtoolong)).setConfirmButton(android.R.string.ok, null).create();
            break;
        }
        return dialog;
    }

    /**
     * Leaves the button unchanged when no loginManager exists. Busy disables it; LOGOUT enables
     * it; LOGIN enables it only when the network type for the current SSID is neither 0 nor 7;
     * every other state disables it.
     */
    private void updateLoginButton() {
        if (MainActivity.loginManager != null) {
            if (MainActivity.loginManager.isBusy()) {
                loginView.setEnabled(false);
            } else {
                StateMachine state = MainActivity.loginManager.getState();
                switch (state) {
                case LOGIN:
                    if (AccountChecker.getNetworkType(AccountHelper.getInstance(AccountSetActivity.this).getSsid()) != 0
                            && AccountChecker.getNetworkType(AccountHelper.getInstance(AccountSetActivity.this).getSsid()) != 7) {
                        loginView.setEnabled(true);
                    } else {
                        loginView.setEnabled(false);
                    }
                    break;
                case LOGOUT:
                    loginView.setEnabled(true);
                    break;
                default:
                    loginView.setEnabled(false);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Mirrors the two registrations in onResume, so each resume and pause pair stays balanced.
        unregisterReceiver(smsReceiver);
        unregisterReceiver(statusReceiver);
        super.onPause();
        MobclickAgent.onPageEnd("AccountSetScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Created on the UI thread with the activity, so messages sent from the Timer thread or
     * PasswordTask are handled where views may be changed.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESTPASSWORD_COUNT:
                // The count comes from PasswordCountdownTask and runs 29 down to 0.
                int second = (Integer) msg.obj;
                // The count is zero-padded to two digits, so 5 shows as "05" inside the formatted
                // label.
                if (second > 0) {
                	getPasswordView.setText(String.format("\u7a0d\u7b49%02d\u79d2", Integer.valueOf(second)));
                } else {
                	getPasswordView.setText(R.string.getpw);
                    try {
                        if (timer != null) {
                            timer.cancel();
                        }
                        // timer must be cleared before findCityForNumber runs, otherwise that
                        // method skips the city match and the button stays disabled.
                        timer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    findCityForNumber(accountEdit.getText().toString());
                }
                break;
            case MSG_SHOW_PW:
                // The getpswTip text is replaced by the accset_findsign text. Only that replaced
                // prompt makes the OK button return to the main screen with result 1; other
                // messages simply close the dialog.
                final String shown = TextUtils.equals(getString(R.string.getpswTip),
                        (String) msg.obj) ? getString(R.string.accset_findsign) : (String) msg.obj;
                new MyAlertDialog.Builder(AccountSetActivity.this).setDefaultStyle().setTitle(R.string.app_name)
                        .setMessage(shown).setPositiveButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (TextUtils.equals(shown,
                                                getString(R.string.accset_findsign))) {
                                            MainActivity.launch(AccountSetActivity.this, 0);
                                            setResult(1);
                                            finish();
                                        }
                                    }
                                }).create().show();
                break;
            case MSG_SET_ACCOUNT:
                String number = (String) msg.obj;
                // Setting the account text fires AccountTextWatcher, which clears the password
                // field.
                accountEdit.setText(number);
                break;
            case MSG_SET_PASSWORD:
                String password = (String) msg.obj;
                passwordEdit.setText(password);
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Requests a password off the UI thread and hands the resulting text to messageHandler as
     * MSG_SHOW_PW.
     */
    final class PasswordTask extends AsyncTask<String, Integer, String> {
        @Override
        protected final String doInBackground(String... params) {
            String msgRet;
            if (AppConfig.NORDETRA_RELEASE) {
                TesterSdk.getInstance().onPasswordRequested();

                AccountChecker accountChecker = new AccountChecker(AccountSetActivity.this, null);
                int errorCode = accountChecker.requestPassword(params[0]);
                // Code mapping: -1 gives failedconn; 1 to 5 index into the pswret array, e.g. 3
                // gives pswret[3]; 0, values below -1 and values 6 or more give requir. The array
                // therefore needs at least six entries.
                if (errorCode == -1) {
                    msgRet = AccountSetActivity.this.getString(R.string.failedconn);
                } else {
                    if (errorCode <= 0 || errorCode >= 6) {
                        msgRet = AccountSetActivity.this.getString(R.string.requir);
                    } else {
                        msgRet = AccountSetActivity.this.getResources()
                                .getStringArray(R.array.pswret)[errorCode];
                    }
                }
            } else {
                // Outside release builds no request is made; this text is later turned into the
                // accset_findsign prompt by messageHandler.
                msgRet = AccountSetActivity.this.getString(R.string.getpswTip);
            }
            AccountChecker.log("Requesting :[msgRet] %s ...", new Object[] { msgRet });
            return msgRet;
        }

        @Override
        protected void onPostExecute(String msgRet) {
            // A dismissed progress dialog is treated as an abandoned request, so no result dialog
            // is shown for it or after the activity starts finishing.
            if (AccountSetActivity.this.isFinishing()
                    || !AccountSetActivity.this.progressDialog.isShowing()) {
                return;
            }
            messageHandler.sendMessage(Message.obtain(messageHandler, MSG_SHOW_PW, msgRet));
            if (AccountSetActivity.this.progressDialog.isShowing()) {
                AccountSetActivity.this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused by later requests.
            if (AccountSetActivity.this.progressDialog == null) {
                AccountSetActivity.this.progressDialog = new ProgressDialog(AccountSetActivity.this);
                AccountSetActivity.this.progressDialog.setProgressStyle(0);
                AccountSetActivity.this.progressDialog
                        .setMessage(AccountSetActivity.this.getString(R.string.gettingpw));
            }
            AccountSetActivity.this.progressDialog.show();
        }
    }

    /**
     * Checks each PDU in the broadcast and only looks at messages from the fixed sender. The
     * pattern captures a run of at least four digits after a fixed text prefix. A match that
     * differs from the current field text fills the password, shows it in plain text and stops at
     * that message. A failure parsing one PDU is logged and the loop moves on to the next.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            Object msgPdus[] = (Object[]) bundle.get("pdus");
            for (int i = 0; i < msgPdus.length; i++) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) msgPdus[i]);
                try {
                    if ("10001".equals(message.getOriginatingAddress())) {
                        Pattern pattern = Pattern.compile("密码为.*?(\\d{4,}+)");
                        Matcher m = pattern.matcher(message.getMessageBody());
                        String oldPassword = passwordEdit.getText().toString();
                        if (m.find() && !m.group(1).equals(oldPassword)) {
                            passwordEdit.setText(m.group(1));
                            // Switching to the visible-password input type lets the user see the
                            // code that was filled in.
                            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            m.group(1);
                            Toast.makeText(AccountSetActivity.this,
                                    AccountSetActivity.this.getText(R.string.prompt_getpassword),
                                    Toast.LENGTH_LONG).show();
                            TesterSdk.getInstance().onPasswordReceived();
                            return;
                        }
                    }
                } catch (Exception e) {
                    Logger.error("WlanDialer", "MSG", e);
                }
            }
        }
    };

    /**
     * Both actions only trigger a refresh of the login button.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.nordetra.android.intent.wlanstatus")
                    || action
                            .equals("com.nordetra.android.wlandialer.WisprService.autologinfinish")) {
                updateLoginButton();
            }
        }
    };

    /**
     * Keeps the tag and the check icon in step; the tag is the value saveAccount and the toggle
     * read.
     */
    private void setRememberChecked(boolean check) {
    	rememberPwView.setTag(check);
        if (!check) {
        	rememberPwView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xuanzhong_n), null, null, null);
        } else {
        	rememberPwView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xuanzhong), null, null, null);
        }
    }

    final class AccountTextWatcher implements TextWatcher {
        public final void afterTextChanged(Editable s) {
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Every edit clears the password, disables the get-password button and unlocks the city
         * picker. findCityForNumber may then lock the city and re-enable the button. Card accounts
         * hide the button entirely with GONE, not INVISIBLE.
         */
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            if (CustomerManager.isCardAccount(input) && !input.equals("") && input != null) {
            	getPasswordView.setVisibility(View.GONE);
            } else {
            	getPasswordView.setVisibility(View.VISIBLE);
            }

            passwordEdit.setText(null);
            getPasswordView.setEnabled(false);
            cityText.setEnabled(true);
            findCityForNumber(accountEdit.getText().toString());
        }
    }

    final class CityAdapter extends ArrayAdapter<City> {
        public CityAdapter(Context context, List<City> city) {
            // Passes -1 as the layout resource because getView inflates its own item layout.
            super(context, -1, city);
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when none is supplied; the delete control is
            // always hidden here.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_popwindow_item, null);
            }
            City city = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.txtphone);
            View delete = convertView.findViewById(R.id.deleteView);
            delete.setVisibility(View.GONE);
            text.setText(city.name);

            return convertView;
        }
    }

    /**
     * Returns null without touching the UI unless the number has 11 or 12 characters. It returns
     * the customer lookup even while a countdown runs, but only changes the UI when no countdown
     * is active. With a matching city code, that city is selected and locked. If no city code
     * matches, nothing changes.
     */
    private CustomerInfo findCityForNumber(String account) {
        if (account.length() != 11 && account.length() != 12) {
            return null;
        }
        CustomerManager.init();
        CustomerInfo info = CustomerManager.findCustomer(account);
        if (info != null && timer == null) {
            for (int i = 0; i < cityList.size(); i++) {
                if (info.cityCode.equals(cityList.get(i).code)) {
                    try {
                        selectedCity = cityList.get(i);
                        cityText.setText(cityList.get(i).name);
                        cityText.setEnabled(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Domains starting "cw." enable the button except for one listed domain. Other
                    // domains need a number that contains no "ch" in any letter case and passes
                    // isTelecomNumber. Example: "18912345678" with a non-"cw." domain has no "ch"
                    // and starts with 189, so the button is enabled.
                    if (info.domain.startsWith("cw.")) {
                        if (!info.domain.equals("cw.am.chntel.com")) {
                            getPasswordView.setEnabled(true);
                        }
                    } else if (account.toLowerCase().indexOf("ch") < 0
                            && isTelecomNumber(account)) {
                        getPasswordView.setEnabled(true);
                    }
                    break;
                }
            }
        }
        return info;
    }

    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.city:
            MobclickAgent.onEvent(this, "to_chooseCity_click");
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View cityCodePopup = layoutInflater.inflate(R.layout.popupwindow, null);
            ListView cityCodeList = (ListView) cityCodePopup.findViewById(R.id.listview);
            cityCodeList.setAdapter(new CityAdapter(this, cityList));
            cityCodeList.setOnItemClickListener(new CityClickListener(this));
            // The popup is as wide as the city text and drops down from it at y offset -1.
            cityPopup = new PopupWindow(cityCodePopup, cityText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that a focusable popup can be closed by touching
            // outside it or pressing back.
            cityPopup.setBackgroundDrawable(new BitmapDrawable());
            cityPopup.setFocusable(true);
            cityPopup.update();

            cityPopup.showAsDropDown(cityText, 0, -1);

            break;
        case R.id.back:
            hideKeyboard();
            finish();
            break;
        case R.id.tv_callhelp:
            MobclickAgent.onEvent(this, "to_connclient_click");
            // ACTION_CALL dials at once and requires the platform's call-phone permission.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
            startActivity(callIntent);
            break;
        case R.id.login:
            MobclickAgent.onEvent(this, "to_connnet_click");
            // saveAccount(true) requires a password even when remember is off, and makes the saved
            // account current. Network types other than 0, 4 and 7 only show a hint. Otherwise a
            // login starts if a manager exists, it is not logged in and no login time is recorded.
            // In both cases the main screen is opened and this screen closes with result 1.
            if (saveAccount(true) != -1) {
                AccountHelper accountUtil = AccountHelper.getInstance(this);
                if (AccountChecker.getNetworkType(accountUtil.getSsid()) != 0
                        && AccountChecker.getNetworkType(accountUtil.getSsid()) != 4
                        && AccountChecker.getNetworkType(accountUtil.getSsid()) != 7) {
                    Toast.makeText(AccountSetActivity.this, R.string.private_login_hint,
                            Toast.LENGTH_LONG).show();
                } else if (MainActivity.loginManager != null && !MainActivity.loginManager.isLoggedIn()
                        && ConnectionManager.getInstance().getLoginTime() <= 0) {
                    MainActivity.loginManager.login();
                    PrefsUtil.setLoginState(this, 2);
                }
                MainActivity.launch(this, 0);
                setResult(1);
                finish();
            }
            break;
        case R.id.save:
            MobclickAgent.onEvent(this, "save_account_click");
            // Saving without login only needs a password when remember is on; a successful save
            // closes the screen with result 0.
            final int account2 = saveAccount(false);
            if (account2 != -1) {
                setResult(0);
                hideKeyboard();
                finish();
            }
            break;
        case R.id.remember_pw:
            setRememberChecked(! (Boolean) rememberPwView.getTag());
            break;
        case R.id.get_password:
            MobclickAgent.onEvent(this, "get_password_click");
            String number = accountEdit.getText().toString();
            APNUtil apnUtil = new APNUtil(AccountSetActivity.this);
            // Release builds always allow the request; otherwise a mobile connection on a telecom
            // APN is required, and any other case shows the getpswTip prompt instead.
            if (AppConfig.NORDETRA_RELEASE
                    || (apnUtil.isMobileNetwork() && apnUtil.isTelecomApn())) {
                if (NetworkUtil.isRestrictedAccount(number)) {
                    NetworkUtil.showRestrictedTip(this);
                } else {
                    new PasswordTask().execute(number);
                    passwordEdit.setText("");

                    // The countdown starts at once and ticks every second; the button stays
                    // disabled until the tick that reports 0 clears timer.
                    timer = new Timer();
                    timer.schedule(new PasswordCountdownTask(this), 0, 1000);
                    getPasswordView.setEnabled(false);
                }
            } else {
                messageHandler.sendMessage(Message.obtain(messageHandler, MSG_SHOW_PW,
                        getString(R.string.getpswTip)));
            }
            break;
        }
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns -1 after showing a hint when validation or saving fails; otherwise it returns the
     * value from NetworkUtil.saveAccount. Checks run in this order: empty account, missing
     * password when remember is on or canSaveAnyway is set, and weak password. A result of -2
     * means the account already exists and is also turned into -1.
     */
    private int saveAccount(boolean canSaveAnyway) {
        String accountName = accountEdit.getText().toString();
        String trimmedAccount = null;
        String trimmedPassword = null;
        if (TextUtils.isEmpty(accountName)) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(R.string.accountedithint);
            Toast.makeText(this, R.string.accountedithint, Toast.LENGTH_LONG).show();
            return -1;
        }
        String password = passwordEdit.getText().toString();

        boolean shouldSavePassword = (Boolean) rememberPwView.getTag();
        if ((shouldSavePassword || canSaveAnyway) && TextUtils.isEmpty(password)) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(R.string.pwedithint);
            Toast.makeText(this, R.string.pwedithint, Toast.LENGTH_LONG).show();
            return -1;
        }
        if(NetworkUtil.isWeakPassword(password, accountName)){
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(R.string.weak_pw_hint);
            Toast.makeText(this, R.string.weak_pw_hint, Toast.LENGTH_LONG).show();
            return -1;
        }
        trimmedAccount = accountName.trim();
        trimmedPassword = password.trim();
        if (account == null) {
            account = new Account();
            // An id of -1 marks an account that has not been stored yet.
            account.id = -1;
        }
        account.name = trimmedAccount;
        account.cityCode = selectedCity.code;
        account.masked = false;
        account.timestamp = (int) System.currentTimeMillis();
        account.ssid = "ChinaNet";

        // With remember off, the stored record gets no password.
        if (!(Boolean) rememberPwView.getTag()) {
            account.password = null;
        } else {
            account.password = trimmedPassword;
        }

        int result = NetworkUtil.saveAccount(this, account);

        if (result == -2) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(R.string.exist_account_hint);
            Toast.makeText(this, R.string.exist_account_hint, Toast.LENGTH_LONG).show();
            return -1;
        }
        // The account becomes current when logging in, or when it was already current. If no
        // password was stored, the field text is copied into the in-memory Account afterwards so
        // the holder still has a password for login.
        if (result != -1 && (canSaveAnyway || PrefsUtil.getCurrentAccountId(this) == result)) {
            PrefsUtil.setCurrentAccountId(this, result);
            if (TextUtils.isEmpty(account.password)) {
                account.password = passwordEdit.getText().toString();
            }
            AccountHolder.getInstance().setAccount(account);
        }
        return result;
    }

    /**
     * On losing focus, a card account number is written back in upper case; that write fires
     * AccountTextWatcher, which clears the password field.
     */
    static final class AccountFocusListener implements View.OnFocusChangeListener {
        final AccountSetActivity activity;

        AccountFocusListener(AccountSetActivity activity) {
            super();
            this.activity = activity;
        }

        public final void onFocusChange(View view, boolean hasFocus) {
            if(!hasFocus) {
                String text = this.activity.accountEdit.getText().toString().toUpperCase();
                if(CustomerManager.isCardAccount(text)) {
                    this.activity.accountEdit.setText(text);
                }
            }

        }
    }

    static final class PasswordLengthFilter implements InputFilter {
        final AccountSetActivity activity;

        PasswordLengthFilter(AccountSetActivity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Uses the whole current field text as the base length, except for the first insert into
         * an empty field. It adds the source one character at a time and keeps the longest prefix
         * that stays within 20. If even the first character would pass 20, an empty sequence is
         * returned.
         */
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String rawPassword = this.activity.passwordEdit.getText().toString();
            // an empty field receiving text at position 0 is treated as a fresh input
            if(dstart == 0 && dend == 0 && dest.length() == 0) {
                rawPassword = "";
            }

            int i;
            for(i = 0; i < source.length(); ++i) {
                StringBuilder builder = new StringBuilder(String.valueOf(rawPassword));
                CharSequence prefix = source.subSequence(0, i + 1);
                // Example: current length 19, source "abc". Prefix "a" gives 20, "ab" gives 21, so "a"
                // is returned.
                if(builder.append(prefix).toString().length() > 20) {
                    this.activity.showDialog(0);
                    break;
                }
            }

            // i equals the number of characters that fit, so the whole source passes unchanged
            // when the limit is never reached.
            return source.subSequence(0, i);
        }
    }

    /**
     * cityPopup is assigned in onClick before the list can be clicked, so dismiss here has a popup
     * to close.
     */
    static final class CityClickListener implements AdapterView.OnItemClickListener {
        final AccountSetActivity activity;

        CityClickListener(AccountSetActivity activity) {
            super();
            this.activity = activity;
        }

        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MobclickAgent.onEvent(this.activity, "to_chooseCity_success");
            AccountSetActivity target = this.activity;
            ArrayList cities = this.activity.cityList;
            target.selectedCity = (CustomerManager.City)cities.get(position);
            NordetraTextView1 cityText = this.activity.cityText;
            String cityName = this.activity.selectedCity.name;
            cityText.setText(cityName);
            this.activity.cityPopup.dismiss();
        }
    }

    /**
     * Runs on the Timer thread and only posts counts to messageHandler. Decrementing before
     * sending makes the values 29, 28 and so on down to 0, about one per second.
     */
    static final class PasswordCountdownTask extends TimerTask {
        int secondsLeft;
        final AccountSetActivity activity;

        PasswordCountdownTask(AccountSetActivity activity) {
            super();
            this.activity = activity;
            this.secondsLeft = 30;
        }

        public final void run() {
            int remaining = this.secondsLeft - 1;
            this.secondsLeft = remaining;
            this.activity.messageHandler.sendMessage(Message.obtain(this.activity.messageHandler, MSG_RESTPASSWORD_COUNT, Integer.valueOf(remaining)));
        }
    }
}
