package com.nordetra.android.wlandialer.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.nordetra.android.wlandialer.AccountStore;
import com.nordetra.android.wlandialer.model.AccountInfo;

/**
 * Shows the free-trial screen's answer: the account received (what 1) on the second step, with its password or,
 * when it has none, the note that it comes by SMS; a refusal (what 0) as the screen's tip.
 */
final class ExprHandler extends Handler {
	private final FreeExprActivity activity;

	ExprHandler(FreeExprActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			activity.showTip((CharSequence) msg.obj);
			return;
		}
		AccountInfo info = (AccountInfo) msg.obj;
		activity.accountInfo = info;
		activity.account = info.account;
		activity.password = info.password;
		activity.accountType = AccountStore.receive(info);
		activity.firstStep.setVisibility(View.GONE);
		activity.secondStep.setVisibility(View.VISIBLE);
		activity.accountView.setText(info.account);
		boolean hasPassword = !TextUtils.isEmpty(info.password);
		activity.pwdView.setText(info.password);
		activity.pwdNotNull.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
		activity.pwdNull.setVisibility(hasPassword ? View.GONE : View.VISIBLE);
	}
}
