/*
 * Lets a logged-in user trade score for cards. On create it loads the exchange list for the
 * account through LoadExchangeItemsTask, shows the score balance, and registers for points-balance
 * callbacks from PointsManager. Tapping a list row either warns that the score is short (dialog 7)
 * or opens a confirmation dialog whose id is 100 plus the row position, built from that row's
 * ExchangeItem. The pay button runs network, login and notice checks before it opens the offers
 * wall. When the points balance changes, any points AccountHelper reports as unsubmitted are sent
 * with SubmitPointsTask.
 */
package com.nordetra.android.wlandialer.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.AccountHelper;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.model.UserInfo;
import com.nordetra.android.wlandialer.view.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsManager;

public class ScoreExchangeActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PointsChangeNotify {
	private TextView spentLabel;
	private TextView spentScore;
	/**
	 * Product of quantity and the selected item's cost, recomputed in updateSpentView and zero
	 * whenever no spend is shown.
	 */
	private int totalSpent = 0;

	UserInfo userInfo;
	TextView allScore;
	ListView cardsList;
	ExchangeListAdapter adapter;
	TextView messageView;
	View loadingView;
	View progressView;
	View refreshButton;
	List items = new ArrayList();
	/**
	 * Starts at 0, so the spent views stay hidden until something raises it.
	 */
	int quantity = 0;

	/**
	 * Index into items whose cost updateSpentView multiplies by quantity.
	 */
	int itemIndex = 1;
	List pendingItems = new ArrayList();

	/**
	 * Sets the spent amount to quantity times the cost of the item at itemIndex, or to zero when
	 * items is null or empty, and hides both spent views while that amount is zero. For example,
	 * quantity 2 and a cost of 50 show 100, while the initial quantity of 0 keeps both views gone.
	 */
	final void updateSpentView() {
		if ((this.items != null) && (this.items.size() != 0))
			this.totalSpent = (this.quantity * ((ExchangeItem) this.items
					.get(this.itemIndex)).cost);
		else {
			this.totalSpent = 0;
		}
		if (this.totalSpent == 0) {
			this.spentLabel.setVisibility(View.GONE);
			this.spentScore.setVisibility(View.GONE);
		} else {
			this.spentLabel.setVisibility(View.VISIBLE);
			this.spentScore.setVisibility(View.VISIBLE);
			this.spentScore.setText(this.totalSpent + "");
		}
	}

	/**
	 * Network states 1, 2 and 4 pass the first check, and so does any other state while
	 * MainActivity.dialer exists and reports connected. Otherwise state 3 opens dialog 5, state 0
	 * opens dialog 4, and any other state does nothing. After that check, a missing login opens
	 * dialog 3. An empty notice from UserSession goes straight to the offers wall, while a
	 * non-empty notice is shown first in dialog 6.
	 */
	final void startPayment() {
		int netState = MainActivity.getNetworkState(this, 0);

		if ((netState != 1)
				&& (netState != 2)
				&& (netState != 4)
				&& ((MainActivity.dialer == null) || (!MainActivity.dialer.isConnected()))) {
			if (netState == 3)
				showDialog(5);
			else if (netState == 0)
				showDialog(4);
		} else if (!UserSession.isLoggedIn())
			showDialog(3);
		else if (TextUtils.isEmpty(UserSession.getNotice(this))) {
			OffersManager.getInstance(this).showOffersWall();
		} else
			showDialog(6);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.refresh:
			// Reruns the same load task with the account of the user cached in onCreate.
			new LoadExchangeItemsTask(this).execute(new String[] { userInfo.account });
			break;
		case R.id.btntabpay:
			startPayment();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_exchange);
		// The session user is read once here, and the score check in onItemClick and the refresh
		// button both use this cached object.
		userInfo = UserSession.getUser();
		if (userInfo == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			finish();
		} else {
			this.spentLabel = ((TextView) findViewById(R.id.spent_label));
			this.spentScore = ((TextView) findViewById(R.id.spent_score));
			this.cardsList = ((ListView) findViewById(R.id.cards_list));
			this.cardsList.setOnItemClickListener(this);
			findViewById(R.id.btntabpay).setOnClickListener(this);
			this.allScore = ((TextView) findViewById(R.id.all_score));
			findViewById(R.id.btnback).setOnClickListener(this);
			// The balance is drawn before the list loads, so updateSpentView runs with an empty
			// list and the spent views start hidden.
			this.allScore.setText(this.userInfo.score + "");
			updateSpentView();
			this.progressView = findViewById(R.id.progress);
			this.refreshButton = findViewById(R.id.refresh);
			this.refreshButton.setOnClickListener(this);
			this.messageView = ((TextView) findViewById(R.id.message));
			this.loadingView = findViewById(R.id.loading);
			new LoadExchangeItemsTask(this).execute(new String[] { userInfo.account });
			// Registration happens only in this logged-in branch, which is why onDestroy checks
			// userInfo before unregistering.
			PointsManager.getInstance(this).registerNotify(this);
		}
	}

	/**
	 * This overload receives the Bundle passed to showDialog. Activity keeps each created dialog
	 * by id, so this runs once per id unless that dialog is removed.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.loading));

			dialog = progress;
			break;
		case 1:
			ProgressDialog scoreSubmitProgress = new ProgressDialog(this);
			scoreSubmitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			scoreSubmitProgress.setMessage("正在兑换时长卡");

			dialog = scoreSubmitProgress;
			break;
		case 2:
			// Dialog 2 needs args holding account and pw. Both are shown in the message and handed
			// to SaveCredentialsListener for the save button.
			String userName = args.getString("account");
			String pw = args.getString("pw");

			dialog = new DialogBuilder(this).setTitle(R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage(new StringBuilder().append("时长豆兑换成功")
							.append("\n用户名：").append(userName).append("\n密码：")
							.append(pw).append("\n").toString())
					.setPositiveButton(R.string.qsave,
							new SaveCredentialsListener(
									this, userName, pw)).setNegativeButton(R.string.cancel, null)
					.create();
			break;
		case 3:
			String message = getString(R.string.shop_no_login);
			dialog = new DialogBuilder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.tip)
					.setMessage(message)
					.setPositiveButton(R.string.user_login_title,
							new LoginRedirectListener(this))
					.setNeutralButtonText(getString(R.string.coninnue),
							new ContinueWithoutLoginListener(
									this))
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 4:
			dialog = new DialogBuilder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.tip)
					.setMessage(getString(R.string.noNetnotify))
					.setPositiveButton(android.R.string.ok,
							null)
					.create();
			break;
		case 5:
			dialog = new DialogBuilder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.tip)
					.setMessage(getString(R.string.mapDialer))
					.setPositiveButton(android.R.string.ok,
							null)
					.create();
			break;
		case 6:
			// With an empty notice no dialog is built for id 6.
			if (TextUtils.isEmpty(UserSession.getNotice(this)))
				break;

			dialog = new DialogBuilder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.tip)
					.setMessage(UserSession.getNotice(this))
					.setPositiveButtonText(
							getString(R.string.coninnue),
							new ContinueListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 7:
			dialog = new DialogBuilder(this).setIcon(R.drawable.icon).setTitle(R.string.tip)
					.setMessage(getString(R.string.score_not_enough))
					.setPositiveButton(android.R.string.ok, new ScoreNotEnoughListener(this))
					.setNegativeButton(android.R.string.cancel, null).create();
			break;
		default:
			// Every id outside 0 to 7 is treated as a row confirmation, so args must carry
			// position. The message puts the item's cost into %d, and ExchangeConfirmListener
			// receives the same item.
			int position = args.getInt("position");
			ExchangeItem item = (ExchangeItem) this.items.get(position);
			String msg = String
					.format("兑换此卡品需要消耗%d时长豆，兑换成功后充值到W+您的注册手机号为账号的时长卡中，确定兑换吗？", new Object[] { Integer
							.valueOf(item.cost) });
			dialog = new DialogBuilder(this)
					.setTitle(R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage(msg)
					.setPositiveButton(R.string.user_score_btn_exchange,
							new ExchangeConfirmListener(
									this, item)).setNegativeButton(R.string.cancel, null)
					.create();
		}
		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row whose cost exceeds the cached score opens dialog 7 with no args, and a score equal
		// to the cost is enough. Otherwise the id is 100 plus the position, so row 3 gives 103.
		// This keeps row dialogs apart from the fixed ids 0 to 7 and gives each row its own kept
		// dialog bound to its item.
		if (this.userInfo.score < ((ExchangeItem) this.items.get(position)).cost)
			showDialog(7, null);
		else {
			Bundle args = new Bundle();
			args.putInt("position", position);
			showDialog(0x64 + position, args);
		}
	}

	public void onPointBalanceChange(int arg0) {
		// The balance passed in is ignored. The amount submitted is whatever AccountHelper reports
		// as not yet submitted, and nothing runs when that is zero or below.
		final int convertPoints = AccountHelper.getUnsubmittedPoints(this);
		if (convertPoints > 0)
			new SubmitPointsTask(this)
					.execute(new Integer[] { Integer.valueOf(convertPoints) });
	}

	protected void onResume() {
		super.onResume();
		// Makes this screen AccountHelper's return target each time it comes to the front.
		AccountHelper.returnActivity = ScoreExchangeActivity.class;
	}

	protected void onDestroy() {
		// Unregisters only when onCreate reached the branch that registered, which is when a user
		// was present.
		if (userInfo != null)
			PointsManager.getInstance(this).unRegisterNotify(this);
		super.onDestroy();
	}
}
