/*
 * Activity listing offers. Three header views with ids -1, -2 and -3 share one onClick switch with
 * the back button: -1 opens the offers wall after network and login checks, -2 opens
 * FreeExprActivity, and -3 runs ExchangeTask. It registers for point balance changes in onCreate
 * and unregisters in onDestroy. Dialogs are built by numeric id in onCreateDialog.
 */
package com.nordetra.android.wlandialer.ad;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.AccountHelper;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.DialogBuilder;
import com.nordetra.android.wlandialer.wifi.LoginState2;

import java.util.ArrayList;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

public class ADCenterActivity extends FragmentActivity implements
		View.OnClickListener, PointsChangeNotify {

	private ListView listView;

	static void showToast(ADCenterActivity activity, CharSequence text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_center);
		listView = (ListView) findViewById(R.id.ads);
		View loghead = View.inflate(this, R.layout.ad_item, null);
		((ImageView) loghead.findViewById(R.id.ad_logo))
				.setImageResource(R.drawable.score_normal);
		listView.addHeaderView(loghead);
		View freehead = View.inflate(this, R.layout.ad_item, null);
		((ImageView) freehead.findViewById(R.id.ad_logo))
				.setImageResource(R.drawable.freelog);
		listView.addHeaderView(freehead);
		View presenthead = View.inflate(this, R.layout.ad_item, null);
		((ImageView) presenthead.findViewById(R.id.ad_logo))
				.setImageResource(R.drawable.presentlog);
		listView.addHeaderView(presenthead);
		findViewById(R.id.btnback).setOnClickListener(this);
		ArrayList l = new ArrayList();
		// The adapter starts with an empty list; only the three headers show at first.
		listView.setAdapter(new AdListAdapter(this, this, l));
		// Negative ids keep the headers from colliding with resource ids, which are positive.
		loghead.setId(-1);
		freehead.setId(-2);
		presenthead.setId(-3);
		freehead.setOnClickListener(this);
		presenthead.setOnClickListener(this);
		loghead.setOnClickListener(this);
		PointsManager.getInstance(this).registerNotify(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this class in a shared static as the activity currently in front.
		AccountHelper.topActivity = ADCenterActivity.class;
	}

	@Override
	protected void onDestroy() {
		PointsManager.getInstance(this).unRegisterNotify(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case -1:
			// The offers wall needs a network type of 1, 2 or 4, or a hotspot logged in,
			// plus a login. A pending message shows dialog 5 first.
			int ret = NetworkUtil.getNetworkType(this, 0);
			if (ret == 1
					|| ret == 2
					|| ret == 4
					|| LoginState2.isLoggedIn()) {
				if (!UserSession.isLoggedIn()) {
					showDialog(3);
					break;
				}
				if (TextUtils.isEmpty(UserSession.getPendingMessage(this)))
					OffersManager.getInstance(this).showOffersWall();
				else {
					showDialog(5);
				}
			} else {
				// Network type 3 shows dialog 2 and type 0 shows dialog 4; other failing types
				// show nothing.
				if (ret == 3) {
					showDialog(2);
					break;
				}
				if (ret == 0 || ret == 4) {
					showDialog(4);
				}
			}
			break;
		case -2:
			startActivity(new Intent(this, FreeExprActivity.class));
			break;
		case -3:
			new ExchangeTask(this).execute();
			break;
		}
	}

	@Override
	public void onPointBalanceChange(final int getPointsBalance) {
		// The new balance argument is ignored; the count comes from AccountHelper, and zero or
		// less starts no task.
		int n = AccountHelper.getPendingPoints(this);
		if (n > 0) {
			new PointsTask(this).execute(n);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Managed dialogs are created once per id and cached, so dialog 5 keeps the pending
		// message it had when first built.
		Dialog d = null;
		switch (id) {
		case 2:
			d = new DialogBuilder(this).setIcon(R.drawable.icon).setTitle(R.string.tip)
					.setMessage(getString(R.string.mapDialer))
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case 3:
			// Login, continue and cancel buttons; the first two delegate to listeners holding this
			// activity.
			d = new DialogBuilder(this).setIcon(R.drawable.icon).setTitle(R.string.tip)
					.setMessage(getString(R.string.shop_no_login))
					.setPositiveButton(R.string.user_login_title, new LoginListener(this))
					.setNeutralButton(getString(R.string.coninnue), new ContinueListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 4:
			d = new DialogBuilder(this).setIcon(R.drawable.icon).setTitle(R.string.tip)
					.setMessage(getString(R.string.noNetnotify))
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case 5:
			// Without a pending message no dialog is built for id 5.
			if (!TextUtils.isEmpty(UserSession.getPendingMessage(this)))
				d = new DialogBuilder(this).setIcon(R.drawable.icon).setTitle(R.string.tip)
						.setMessage(UserSession.getPendingMessage(this))
						.setPositiveButton(getString(R.string.coninnue), new PayListener(this))
						.setNegativeButton(R.string.cancel, null).create();
			break;
		case 6:
			// Id 6 is a progress dialog carrying the send-post message.
			d = new ProgressDialog(this);
			((ProgressDialog) d).setIcon(R.drawable.icon);
			((ProgressDialog) d).setTitle(R.string.app_name);
			((ProgressDialog) d).setMessage(getString(R.string.sendpost));
			break;
		}
		return d;
	}
};
