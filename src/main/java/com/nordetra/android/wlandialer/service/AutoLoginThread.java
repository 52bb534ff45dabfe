/*
 * Runs one automatic login attempt for a WisprService on its own thread, using either the stored
 * current account or credentials chosen by the SSID type. The force flag skips the auto-login
 * preference check. The service's Wi-Fi listener starts it with false, and the binder's autoLogin
 * starts it with true. It does nothing while the binder reports a login or while a login is
 * already in LOGINING state.
 */
package com.nordetra.android.wlandialer.service;

import android.text.TextUtils;

import com.nordetra.android.wlandialer.auth.AccountChecker;
import com.nordetra.android.wlandialer.state.WisprStatus.LoginState;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.common.data.model.Account;

import java.util.List;

final class AutoLoginThread extends Thread {

	/**
	 * When true, a disabled auto-login preference does not stop the attempt.
	 */
	private final boolean force;
	final WisprService wisprService;

    AutoLoginThread(WisprService wisprservice, boolean force)
    {
        super();
        wisprService = wisprservice;
        this.force = force;
    }

    @Override
    public final void run()
    {
        Account curAccount;
        String SSID;
    	// The logged-in check is repeated after the account and SSID are read, and again before
    	// each login call, so a login finished by another thread in between is not repeated.
    	if(!wisprService.binder.isLoggedIn()){
        curAccount = PrefsUtil.getCurrentAccount(wisprService);
        SSID = wisprService.accountHelper.getSsid();
        // Skipping the LOGINING state keeps a second thread from starting a login while one is
        // still in progress.
        if(!wisprService.binder.isLoggedIn() && wisprService.binder.getLoginState() != LoginState.LOGINING) {
            // Any non-zero login type uses the stored current account. Type 0 instead branches on
            // the SSID type reported by AccountChecker.
            if(wisprService.accountHelper.getLoginType() != 0 ) {
                wisprService.binder.refreshNotification();
                // The notification is refreshed before this check, so it updates even when
                // auto-login is turned off.
                if (!force) {
					if (!PrefsUtil.isAutoLoginEnabled(wisprService)) {
						return;
					}
				}
                // The username sent is the account name with the PrefsUtil suffix appended. For
                // example, name "u1" and suffix "x" give "u1x". Both fields must be non-empty.
                if(!wisprService.binder.isLoggedIn() && curAccount != null
                        && !TextUtils.isEmpty(curAccount.username)
                        && !TextUtils.isEmpty(curAccount.password))
                    wisprService.binder.login(SSID, (new StringBuilder()).append(curAccount.username).append(PrefsUtil.getAccountSuffix(curAccount)).toString(), curAccount.password, wisprService.accountHelper.getLoginType(), false, false, false);
            }else{
            	Logger.info("test", "wispr service autologin");
				// SSID types 0 and 7 take the stored-account path in the else branch. Types 1 and
				// 2 log in with SSID-specific values. Any other type does nothing.
				int state = AccountChecker.getSsidType(SSID);
				if (state != 0 && state != 7) {
					if (state == 2) {
						wisprService.binder.login(SSID, "\u65E0", "null", 0,
								false, false, false);
					} else if (state == 1) {
						// Only the first account stored for this SSID is used, and it logs in with
						// the PPPoE flag set, which makes the binder schedule its PPPoE timeout.
						List<Account> userList = new DbHelper(wisprService)
								.getAccountsBySsid(SSID);
						String userName = null;
						String passWord = null;
						if (userList != null && !userList.isEmpty()) {
							userName = userList.get(0).username;
							passWord = userList.get(0).password;
						}
						if (!TextUtils.isEmpty(passWord)
								&& !TextUtils.isEmpty(userName)) {
							wisprService.binder.login(SSID, userName, passWord,
									0, true, false, false);
						} else {
							// An empty username or password falls back to the same placeholder
							// credentials that type 2 uses.
							wisprService.binder.login(SSID, "\u65E0", "null",
									0, false, false, false);
						}
					}
				} else {
					wisprService.binder.refreshNotification();
					if (!force) {
						if (!PrefsUtil.isAutoLoginEnabled(wisprService)) {
							return;
						}
					}
					if (!wisprService.binder.isLoggedIn()) {
						if (curAccount != null
								&& !TextUtils.isEmpty(curAccount.username)
								&& !TextUtils.isEmpty(curAccount.password)) {
							wisprService.binder.login(SSID, curAccount.username
									+ PrefsUtil.getAccountSuffix(curAccount), curAccount.password,
									wisprService.accountHelper.getLoginType(), false, false,
									false);
						} else {
							// With no usable stored account, only the login URL is fetched,
							// through a fresh AccountChecker with a null callback.
							Logger.debug(WisprService.TAG,"connect to ChinaNet with out auto login,get loginurl");
							new AccountChecker(wisprService.getApplicationContext(), null).fetchLoginUrl();
						}
					}
				}
            }
        }
    	}
    }
}
