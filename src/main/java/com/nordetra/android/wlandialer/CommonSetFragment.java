/*
 * Edits and saves the dial-up account, toggles the connection settings, and starts a login that
 * hands control to another tab. onCreateView wires the views, and most buttons route to onClick,
 * which acts on the view id. onStart loads the current account from AccountStore, and onResume
 * registers the SMS and WLAN status receivers, which onPause unregisters. While the user types,
 * matchAccountCity picks the city for the number and may enable the get-password button. A
 * countdown Timer, started when a password is requested, blocks that enabling until
 * clearCountdownTimer drops it. Login saves the account, passes it to MainActivity.dialer and
 * broadcasts a tab change.
 */
package com.nordetra.android.wlandialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.ad.PresentActivity;
import com.nordetra.android.wlandialer.model.AccountInfo;
import com.nordetra.android.wlandialer.user.UserCenterActivity;
import com.nordetra.android.wlandialer.user.UserSession;
import com.nordetra.android.wlandialer.view.MySelectDialogFragment;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 帐号设置项
 */
public class CommonSetFragment extends Fragment implements View.OnClickListener {

    EditText accountEdit;
    EditText passwordEdit;
    Button getPasswordButton;
    private Button chinanetButton;
    private Button cdnButton;

    private Button loginButton;
    private Button autoLoginButton;
    private TextView hintText;
    Timer countdownTimer = null;
    Spinner citySpinner;
    private View accountButton;
    private View hintLayout;
    private View accountLayout;
    private TextView autoDisconnectText;
    private View rootView;

    /**
     * Receives messages such as code 110, which get_password sends with tip text when the SIM
     * check fails.
     */
    public Handler handler = new MessageHandler(this);

    private BroadcastReceiver wlanStatusReceiver = new WlanStatusReceiver(this);

    /**
     * Enables login only when the dialer is idle and either logged out, or logged in with a
     * non-zero auth type from AuthTypeUtils. For example, a LOGIN state with auth type 0 falls
     * through to the final disable. With no dialer, the button is left as it is.
     */
    final void updateLoginButton(){
        if(MainActivity.dialer == null){
            return;
        }
        if(MainActivity.dialer.isBusy()){
            loginButton.setEnabled(false);
            return;
        }
        LoginState hiState =  MainActivity.dialer.getLoginState();
        switch(hiState){
            case LOGIN:
                if(AuthTypeUtils.getAuthType(ConnectionManager.getInstance().getAuthInfo())!=0){
                    loginButton.setEnabled(true);
                    return;
                }
                break;
            case LOGOUT:
                loginButton.setEnabled(true);
                return;
            default:
                break;
        }
        loginButton.setEnabled(false);
    }

    /*
     * Selects the city that matches the entered number and enables the
     * password button where that city supports it.
     */
    static void matchAccountCity(CommonSetFragment fragment, String account) {
        // Only 11- or 12-character inputs are looked up. Any other length leaves matchedArea and
        // the spinner unchanged.
        if (account.length() == 11 || account.length() == 12) {
            OperatorHelper.getInstance();
            // matchedArea is assigned before the timer test, so it is refreshed even while a
            // countdown runs. The city and button changes, however, happen only when
            // countdownTimer is null.
            if ((fragment.matchedArea = OperatorHelper.findArea(account)) != null && fragment.countdownTimer == null) {
                // Stops at the first city whose code equals the area's cityCode. If no city
                // matches, nothing is selected and nothing is enabled.
                for (int i = 0; i < fragment.cityList.size(); i++) {
                    if (fragment.matchedArea.cityCode.equals(((CityItem) fragment.cityList.get(i)).code)) {
                        try {
                            fragment.citySpinner.setSelection(i);
                            // Once a matched city is selected, the spinner is locked. Only
                            // showAccount for a non-gift account enables it again.
                            fragment.citySpinner.setEnabled(false);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // Areas whose portal host starts with "cw." enable the button, except for
                        // one host. Other areas also need no "ch" in the lowercased input and
                        // PresentActivity.isEligible to pass. No branch here disables the button.
                        if (fragment.matchedArea.portalHost.startsWith("cw.")) {
                            if (!fragment.matchedArea.portalHost.equals("cw.am.chntel.com")) {
                                fragment.getPasswordButton.setEnabled(true);
                            }
                            return;
                        }
                        if (account.toLowerCase().indexOf("ch") < 0 && PresentActivity.isEligible(account)) {
                            fragment.getPasswordButton.setEnabled(true);
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    ArrayList<CityItem> cityList;

    AccountInfo currentAccount;
    List accountList;
    PhoneAreaInfo matchedArea;

    /**
     * A null account is replaced by a placeholder with id -1, so the fields are filled from its
     * default values. Gift accounts show masked and locked, with the amber gift hint. Other
     * accounts unlock the fields and hide the hint, but leave the get-password button as it is.
     * The password text is set in both cases.
     */
    final void showAccount(AccountInfo account) {
        if(account == null){
            account = new AccountInfo();
            account.id = -1;
        }
        if(account.gift){
            this.accountEdit.setText(AccountHelper.maskAccount(account.account));
            accountEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            this.getPasswordButton.setEnabled(false);
            citySpinner.setEnabled(false);
            this.hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(R.string.gift_account_hint);
            hintText.setTextColor(0xffe9b600);
        }else{
            citySpinner.setEnabled(true);
            this.hintLayout.setVisibility(View.GONE);
            this.accountEdit.setText(account.account);
            accountEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
        }
        passwordEdit.setText(account.password);


    }

    private BroadcastReceiver smsReceiver = new SmsReceiver(this);
    private ImageView userCenterIcon;
    final void updateAutoDisconnectText(){
        // Index 0 shows the first label on its own. Any other index is formatted into
        // autologout_des. For example, index 2 inserts label [2] into that string.
        int sel = AccountStore.getAutoDisconnectIndex(getActivity());
        if(sel == 0){
            autoDisconnectText.setText(getResources().getStringArray(R.array.auto_disconnect_label)[0]);
        }else{
            autoDisconnectText.setText(getString(R.string.autologout_des,
                    getResources().getStringArray(R.array.auto_disconnect_label)[sel]));
        }
    }

    /**
     * Only clears the reference, which lets matchAccountCity enable the password button again; it
     * does not cancel the Timer.
     */
    static void clearCountdownTimer(CommonSetFragment fragment) {
        fragment.countdownTimer = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the MATCH_PARENT params are set on the root by hand.
        rootView = inflater.inflate(R.layout.commonsetting, null);
        ViewGroup.LayoutParams paramsmain = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(paramsmain);
        userCenterIcon=(ImageView)rootView.findViewById(R.id.user_center);
        hintText = (TextView) rootView.findViewById(R.id.TextViewSetInfo);

        accountEdit = (EditText) rootView.findViewById(R.id.account);
        View autoLogoutButton = rootView.findViewById(R.id.auto_disconnect);
        autoLogoutButton.setOnClickListener(this);
        autoDisconnectText = (TextView)rootView.findViewById(R.id.autologout_des);

        rootView.findViewById(R.id.creat_shortcut).setOnClickListener(this);
        rootView.findViewById(R.id.get_password).setOnClickListener(this);

        rootView.findViewById(R.id.login).setOnClickListener(this);
        loginButton = (Button) rootView.findViewById(R.id.login);


        rootView.findViewById(R.id.get_password).setOnClickListener(this);
        getPasswordButton = (Button) rootView.findViewById(R.id.get_password);

        passwordEdit = (EditText) rootView.findViewById(R.id.password);
        cdnButton = (Button) rootView.findViewById(R.id.bcdnet);

        // Each toggle button's tag is the preference key that onClick writes under. This one
        // defaults to off, and the notification toggle below defaults to on.
        cdnButton.setTag("OPEN_CDMANET_ENABLE");
        rootView.findViewById(R.id.user_center).setOnClickListener(this);

        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("OPEN_CDMANET_ENABLE", false)) {
            cdnButton.setSelected(true);
        } else
            cdnButton.setSelected(false);
        cdnButton.setOnClickListener(this);

        chinanetButton = (Button) rootView.findViewById(R.id.bnocationchinanet);
        chinanetButton.setTag("NOTIFICATION_WIFI_ENABLE");
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("NOTIFICATION_WIFI_ENABLE", true)) {
            chinanetButton.setSelected(true);
        } else
            chinanetButton.setSelected(false);
        chinanetButton.setOnClickListener(this);

        accountButton = rootView.findViewById(R.id.btnAccount);
        accountButton.setOnClickListener(this);

        autoLoginButton = (Button) rootView.findViewById(R.id.auto_login);
        // This tag is not read by onClick: the auto_login case writes its key to the
        // WLAN_LOGIN_INFOS preferences directly.
        autoLoginButton.setTag("REMEMBERPWISAUTOLOGIN");
        if (AccountStore.isAutoLogin(getActivity())) {
            autoLoginButton.setSelected(true);
        } else {
            autoLoginButton.setSelected(false);
        }

        autoLoginButton.setOnClickListener(this);
        OperatorHelper.getInstance();
        cityList = OperatorHelper.getCityList();
        // The watcher is attached before citySpinner is assigned further down.
        accountEdit.addTextChangedListener(new AccountTextWatcher(this));


        this.hintLayout = rootView.findViewById(R.id.SetInfo);
        this.accountLayout = rootView.findViewById(R.id.account_layout);

        rootView.findViewById(R.id.idropbutton).setOnClickListener(this);
        rootView.findViewById(R.id.welcome).setOnClickListener(this);
        rootView.findViewById(R.id.shop).setOnClickListener(this);

        rootView.findViewById(R.id.clear_auth).setOnClickListener(this);
        accountEdit
                .setOnFocusChangeListener(new AccountFocusListener(this));
        citySpinner = (Spinner) rootView.findViewById(R.id.city);


        OperatorHelper.getInstance();
        cityList = OperatorHelper.getCityList();
        CitySpinnerAdapter citySpinnerAdapter = new CitySpinnerAdapter(this,
                getActivity(), cityList);
        citySpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(citySpinnerAdapter);
        updateAutoDisconnectText();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(smsReceiver);
        getActivity().unregisterReceiver(wlanStatusReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            IntentFilter localIntentFilter1 = new IntentFilter();
            localIntentFilter1.addAction("android.provider.Telephony.SMS_RECEIVED");
            // 2147483647 is Integer.MAX_VALUE, the highest priority this filter can have.
            localIntentFilter1.setPriority(2147483647);
            getActivity().registerReceiver(smsReceiver, localIntentFilter1);

            IntentFilter wlanStatusfilter = new IntentFilter();
            wlanStatusfilter.addAction("com.nordetra.android.intent.wlanstatus");
            wlanStatusfilter.addAction("com.nordetra.android.wlandialer.WisprService.autologinfinish");
            getActivity().registerReceiver(wlanStatusReceiver, wlanStatusfilter);
        }
        // Button state, account settings and the user icon are refreshed on each resume, so
        // changes made in other screens show here.
        updateLoginButton();
        AccountHelper.refreshSettings(this);
        if(UserSession.isLoggedIn()){
            userCenterIcon.setImageResource(R.drawable.person_center_0);
        }else{
            userCenterIcon.setImageResource(R.drawable.person_center_1);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        AccountInfo tmp = AccountStore.getCurrentAccount(getActivity());
        // The account form is reloaded only when nothing is cached, the stored account is null, or
        // its id differs. Reopening the same account keeps any unsaved edits in the form.
        if(currentAccount == null || tmp == null || tmp.id != this.currentAccount.id){
            this.currentAccount = tmp;
            showAccount(currentAccount);
            if(this.currentAccount != null && !TextUtils.isEmpty(this.currentAccount.cityCode)){
                Adapter adapter = citySpinner.getAdapter();
                // The loop does not break, so if several items share the code, the last one stays
                // selected.
                for(int i=0;i<adapter.getCount();i++){
                    CityItem  item = (CityItem)adapter.getItem(i);
                    if(!TextUtils.equals(item.code,currentAccount.cityCode)){
                        continue;
                    }
                    citySpinner.setSelection(i);
                }
            }
        }
        AccountDao dao = new AccountDao(getActivity());
        // Re-read on each start so the drop-down list includes accounts added elsewhere.
        accountList = dao.getAccountsByType("ChinaNet");
    }

    PopupWindow popup;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.shop:
                FragmentActivity activity = getActivity();
                if(activity instanceof MainActivity){
                    MainActivity mainActivity = (MainActivity)activity;
                    mainActivity.openShop();
                }
                break;
            case R.id.user_center: {
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.auto_login: {
                // Flips the button's selected state and saves it under REMEMBERPWISAUTOLOGIN in
                // the WLAN_LOGIN_INFOS preferences, not in the default preferences used by the
                // other toggles.
                boolean flag = !v.isSelected();
                v.setSelected(flag);
                SharedPreferences.Editor localEditor = getActivity().getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE).edit();
                localEditor.putBoolean("REMEMBERPWISAUTOLOGIN", flag);
                localEditor.commit();
            }
            break;

            case R.id.btnAccount: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AccountsActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.clear_auth:
                WlanAlertDialogFragment.newInstance(5).show(getFragmentManager(), "dialog");
                break;

            case R.id.welcome:
                DialogHelper.runWithDialog(
                        new WelcomeTask(getActivity()), null,
                        (WlanFragmentActivity) getActivity());
                break;
            case R.id.creat_shortcut:
                AccountHelper.createShortcut(getActivity());
                break;
            case R.id.auto_disconnect: {

                MySelectDialogFragment dialog = MySelectDialogFragment.newInstance();
                dialog.setTitle(getString(R.string.autologout));
                dialog.setItems(getResources().getStringArray(R.array.auto_disconnect_label),
                        AccountStore.getAutoDisconnectIndex(getActivity()), new AutoDisconnectListener(this));
                dialog.show(getFragmentManager(), "dialog");
            }
            break;

            case R.id.bnocationchinanet:
            case R.id.bcdnet:
                // Both toggles share this code: the preference key is the tag set in onCreateView,
                // and the new value is the inverse of the current selection.
                SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                boolean newFlag = !v.isSelected();
                v.setSelected(newFlag);
                localEditor.putBoolean((String) v.getTag(), newFlag);

                localEditor.commit();

                break;
            case R.id.idropbutton:

                // With no saved accounts, no popup is shown.
                if (accountList == null || accountList.size() == 0) {
                    return;
                }

                LayoutInflater inflater =
                        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v1 = inflater.inflate(R.layout.popupwindow, null);
                ListView lv = (ListView) v1.findViewById(R.id.listview);
                lv.setAdapter(new PopupAdapter(this, getActivity(), accountList));
                lv.setOnItemClickListener(new PopupItemClickListener(this));
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // The popup is as wide as the account row and drops just below it. The background
                // drawable and setFocusable let a touch outside close it.
                popup = new PopupWindow(v1, accountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setFocusable(true);
                popup.update();
                popup.showAsDropDown(accountLayout, 0, -1);

                break;

            case R.id.get_password:

                String phone = accountEdit.getText().toString();
                PhoneStateChecker computerNetwork = new PhoneStateChecker(getActivity());

                // Unless MainActivity.skipPhoneCheck is set, a missing or unready SIM sends
                // message 110 with the tip and requests nothing.
                if (!MainActivity.skipPhoneCheck && (!computerNetwork.hasSimCard() || !computerNetwork.isSimReady())) {
                    handler.sendMessage(Message.obtain(handler, 110,
                            getString(R.string.getpswTip)));

                    return;
                }

                // Special accounts are passed to AccountHelper and do not start the task or the
                // countdown.
                if (AccountHelper.isSpecialAccount(phone)) {
                    AccountHelper.handleSpecialAccount(getActivity(), phone);
                    return;
                }

                new GetPasswordTask(this)
                        .execute(phone);
                passwordEdit.setText("");
                // A non-null countdownTimer stops matchAccountCity from enabling the button again.
                // The task ticks every 1000 ms from the start, and the button stays disabled until
                // something enables it again.
                countdownTimer = new Timer();
                countdownTimer.schedule(new CountdownTask(this), 0, 1000);
                getPasswordButton.setEnabled(false);

                break;
            case R.id.login: {

                // A gift account is only made current; its fields are not checked or saved.
                if (currentAccount != null && currentAccount.gift) {
                    AccountStore
                            .setCurrentAccount(getActivity(), currentAccount.id);
                } else {
                    String account = accountEdit.getText().toString();

                    // Checks run in order: empty account, then empty password, then weak password.
                    // Each check shows its red hint and stops the login. They run on the untrimmed
                    // text, and trimming happens only after all three pass.
                    if (TextUtils.isEmpty(account)) {
                        hintLayout.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.accountedithint);
                        hintText.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }
                    String pwString = passwordEdit.getText().toString();

                    if (TextUtils.isEmpty(pwString)) {
                        hintLayout.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.pwedithint);
                        hintText.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }

                    if (AccountHelper.isWeakPassword(pwString, account)) {
                        hintLayout.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.weak_pw_hint);
                        hintText.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }

                    account = account.trim();
                    pwString = pwString.trim();

                    // With no current account, a new one with id -1 is made and then saved.
                    if (currentAccount == null) {
                        currentAccount = new AccountInfo();
                        currentAccount.id = -1;
                    }

                    hintLayout.setVisibility(View.GONE);
                    currentAccount.account = account;
                    currentAccount.cityCode = ((CityItem) citySpinner.getSelectedItem()).code;
                    currentAccount.gift = false;
                    // The millisecond clock is cast to int, keeping only its low 32 bits, so the
                    // value can wrap around or be negative.
                    currentAccount.time = (int) (System.currentTimeMillis());
                    currentAccount.type = "ChinaNet";
                    currentAccount.password = pwString;

                    int ret = AccountHelper
                            .saveAccount(getActivity(), currentAccount);

                    // saveAccount returns -2 when the account already exists, and login stops. A
                    // return of -1 saves without changing the current account. Any other value is
                    // taken as the id of the new current account.
                    if (ret == -2) {
                        hintLayout.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.exist_account_hint);
                        hintText.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }

                    if (ret != -1) {
                        AccountStore.setCurrentAccount(getActivity(), ret);
                    }
                    // The dialer gets the trimmed account plus the suffix from AccountStore, and
                    // the trimmed password.
                    MainActivity.dialer.setAccount(account + AccountStore.getAccountSuffix(currentAccount));
                    MainActivity.dialer.setPassword(pwString);

                    AccountDao localAccountDao = new AccountDao(getActivity());
                    accountList = localAccountDao.getAccountsByType("ChinaNet");
                }

                ConnectionManager connectionManager = ConnectionManager.getInstance();

                Intent localIntent = new Intent("com.nordetra.intent.action.CHANGE_ACTIVITY");

                // A non-zero auth type, or any connection state other than connected, shows the
                // hint toast and asks for tab 2. Otherwise tab 1 is requested with the account
                // flag set.
                if (AuthTypeUtils.getAuthType(ConnectionManager.getInstance().getAuthInfo()) !=0
                        || connectionManager.getState() != ConnectionState.connected) {
                    Toast.makeText(getActivity(), R.string.private_login_hint,
                            Toast.LENGTH_LONG).show();
                    localIntent.putExtra("tab_index", 2);
                } else {
                    localIntent.putExtra("account", true);
                    localIntent.putExtra("tab_index", 1);
                }

                getActivity().sendBroadcast(localIntent);
            }
            break;

            default:
                break;
        }
    }

}
