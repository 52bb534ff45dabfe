/*
 * Shows the user's point balance and a list of exchangeable cards, and lets the user spend points
 * on one card. onCreate reads the balance from UserSession and starts LoadCardsTask. That task and
 * ExchangeScoreTask report through the shared handler, whose codes 22 to 26 set the loading state,
 * pass the card JSON to handleCardsLoaded, show or dismiss dialogs by id and pass the exchange
 * JSON to handleExchangeResult. A list tap checks registration and balance, then opens a confirm
 * dialog with id 100 plus the position. Confirming starts the exchange, and on success the user is
 * offered to save the returned account as the default network account.
 */
package com.nordetra.android.wlandialer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.base.account.model.Account;
import com.nordetra.android.wlandialer.adapter.CardListAdapter;
import com.nordetra.android.wlandialer.asynctask.ExchangeScoreTask;
import com.nordetra.android.wlandialer.asynctask.LoadCardsTask;
import com.nordetra.android.wlandialer.bean.CardItem;
import com.nordetra.android.wlandialer.bean.ExchangeResult;
import com.nordetra.android.wlandialer.bean.UserInfo;
import com.nordetra.android.wlandialer.network.AppJsonParser;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.nordetra.android.wlandialer.view.MyLoadingLayout;
import com.nordetra.android.wlandialer.view.WlanAlertDialogFragment;
import com.tianyiwif.ShopLauncher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScoreExchangeActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String LOG_TAG = ScoreExchangeActivity.class.getSimpleName();

	private UserInfo userInfo;
	private ListView cardsList;
	private CardListAdapter exchangeAdapter;
	private TextView douLeftView;
	private TextView messageView;
	private MyLoadingLayout loadingLayout;

	/**
	 * Replaced wholesale on each successful load; item dialogs look up cards in it by position.
	 */
	private List<CardItem> cards = new ArrayList<CardItem>();
	private int currentPage = 1;
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_exchange);
		cardsList = (ListView) findViewById(R.id.cards_list);
		douLeftView = (TextView) findViewById(R.id.dou_left);
		messageView = (TextView) findViewById(R.id.message);
		loadingLayout = (MyLoadingLayout) findViewById(R.id.loading_progressbar);

		cardsList.setSelector(R.color.transparent);

		cardsList.setOnItemClickListener(this);

		findViewById(R.id.btnback).setOnClickListener(this);

		// tapping the loading area retries the load
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCards();
			}
		});

		refreshUserPoints();
		loadCards();
	}

	final void loadCards() {
		// userInfo is passed as last read by refreshUserPoints, which onCreate calls first; the
		// code below allows it to be null.
		new LoadCardsTask(this, handler).execute(userInfo);
	}

	private void refreshUserPoints() {
		// With no user info the balance text shows 0; an exception from the session leaves the
		// previous text in place.
		try {
			userInfo = UserSession.getUserInfo();
			if (userInfo != null)
				douLeftView.setText(userInfo.points + "时长豆");
			else
				douLeftView.setText("0时长豆");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUserPoints();
		MobclickAgent.onPageStart("ScoreExchangeScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScoreExchangeScreen");
		MobclickAgent.onPause(this);
	}

	List<Integer> cardIds = new ArrayList<Integer>();

	private void handleCardsLoaded(final JSONObject resultJson) {
		// Code 110 means the list arrived. Any other code shows the server message unless the
		// activity is finishing, and then, like an exception, falls through to the failed state at
		// the bottom.
		ExchangeResult result = AppJsonParser.parseCardList(resultJson);
		try {
			if (result.getCode() == 110) {
				int points = result.getPoints();
				// A returned balance of 0 or less is not stored. For example, points 0 in the
				// reply keeps the saved balance unchanged.
				if (points > 0 && userInfo != null) {
					userInfo.points = points;
					userInfo.levelPoints = result.getLevelPoints();
					Logger.debug("ddd", "getlist：" + resultJson.toString());
					UserSession.saveUserInfo(this, userInfo);
				}
				if (userInfo != null)
					douLeftView.setText(userInfo.points + "时长豆");

				cards = result.getCards();
				exchangeAdapter = new CardListAdapter(this, cards);
				cardsList.setAdapter(exchangeAdapter);

				// This return skips the failure lines below, which run only on a non-110 code or
				// an exception.
				loadingLayout.setVisibility(View.GONE);
				return;
			} else if (!isFinishing()) {
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the load as failed; the loading layout's click listener set in onCreate retries
		// the load.
		messageView.setVisibility(View.GONE);
		loadingLayout.setLoadFailed(true);
	}

	private void handleExchangeResult(JSONObject json) {
		try {
			// Code 120 is a successful exchange carrying an account, a password and the new
			// balance. optInt gives 0 for a missing field, which fails both the 120 check and the
			// points > 0 check.
			int resultCode = json.optInt("result");
			if (resultCode == 120) {
				String account = json.optString("account");
				String password = json.optString("password");
				int points = json.optInt("points");
				if (points > 0 && userInfo != null) {
					userInfo.points = points;
					userInfo.levelPoints = json.optInt("levelPoints");
					UserSession.saveUserInfo(this, userInfo);
				}
				if (userInfo != null)
					douLeftView.setText(userInfo.points + "时长豆");
				Bundle args = new Bundle();
				// The keys "account" and "pw" are the ones dialog 2 reads in onCreateDialog.
				args.putString("account", account);
				args.putString("pw", password);
				if (!isFinishing()) {
					// Dialog 2 holds the account it was built with; each success builds it anew.
					removeDialog(2);
					showDialog(2, args);
				}
			} else if (!isFinishing()) {
				String msg = json.optString("description");
				// A failure with an empty description shows nothing.
				if (!TextUtils.isEmpty(msg)) {
					Bundle b = new Bundle();
					b.putString("msg", msg);
					WlanAlertDialogFragment.newInstance(b).show(getSupportFragmentManager(), "dialog");
				}
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, "exchange failed", e);
		}
	}

	/**
	 * 22 enters the loading state and 23 leaves it and parses the card list. 24 and 25 show and
	 * dismiss the dialog whose id is the Integer in obj, and 26 handles an exchange reply. obj
	 * must hold the type each case casts to.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				loadingLayout.setVisibility(View.VISIBLE);
				loadingLayout.setLoading(true);
				loadingLayout.setLoadFailed(false);
				messageView.setText(R.string.loading);
				messageView.setVisibility(View.VISIBLE);
				break;
			case 23:
				messageView.setVisibility(View.GONE);
				loadingLayout.setLoading(false);
				loadingLayout.setLoadFailed(false);
				JSONObject obj = (JSONObject) msg.obj;
				handleCardsLoaded(obj);
				break;
			case 24:
				Integer dialogId = (Integer) msg.obj;
				showDialog(dialogId);
				break;
			case 25:
				Integer Id2 = (Integer) msg.obj;
				dismissDialog(Id2);
				break;
			case 26:
				JSONObject json = (JSONObject) msg.obj;
				handleExchangeResult(json);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		ProgressDialog progressDialog;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(ScoreExchangeActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.loading));
			dialog = progressDialog;
			break;
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在兑换时长卡");
			dialog = progressDialog;
			break;
		case 2:
			final String accountName = args.getString("account");
			final String password = args.getString("pw");
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).setTitle(R.string.app_name).useDefaultStyle()
					.setMessage("时长卡兑换成功，是否保存？").setPositiveButton(R.string.qsave, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(ScoreExchangeActivity.this, "duihuansuccess");
							Account account = new Account();
							// The account name is stored upper-cased, under the fixed SSID below,
							// and marked as default through NetworkUtil.saveAccount.
							account.name = accountName.toUpperCase();
							account.password = password;
							// The cast keeps the low 32 bits of the millisecond clock, so the id
							// can be negative.
							account.id = (int) System.currentTimeMillis();
							account.ssid = "ChinaNet";
							account.isDefault = true;
							NetworkUtil.saveAccount(ScoreExchangeActivity.this, account, account.isDefault);
							Toast.makeText(ScoreExchangeActivity.this, "保存成功", Toast.LENGTH_LONG).show();
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		case 3:
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).useDefaultStyle().setTitle(R.string.tip)
					.setMessage(getString(R.string.shop_no_login))
					.setPositiveButton(R.string.user_login_title, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setNeutralButton(getString(R.string.coninnue), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ShopLauncher.open(ScoreExchangeActivity.this);
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		case 4:
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).useDefaultStyle().setTitle(R.string.tip)
					.setMessage(getString(R.string.noNetnotify)).setPositiveButton(android.R.string.ok, null).create();
			break;
		case 5:
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).useDefaultStyle().setTitle(R.string.tip)
					.setMessage(getString(R.string.mapDialer)).setPositiveButton(android.R.string.ok, null).create();
			break;
		case 6:
			// Returning null when there is no login notice means showDialog(6) creates nothing;
			// checkExchangeAllowed shows 6 only when the notice is non-empty.
			String msg = UserSession.getLoginNotice(this);
			if (TextUtils.isEmpty(msg))
				return null;

			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).useDefaultStyle().setTitle(R.string.tip)
					.setMessage(UserSession.getLoginNotice(ScoreExchangeActivity.this))
					.setPositiveButton(getString(R.string.coninnue), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ShopLauncher.open(ScoreExchangeActivity.this);
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		case 7:
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).useDefaultStyle().setTitle(R.string.tip)
					.setMessage(getString(R.string.score_not_enough)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK here runs the network checks in checkExchangeAllowed, which may
							// open the shop.
							checkExchangeAllowed();
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			break;
		case 8:
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).useDefaultStyle().setTitle(R.string.tip)
					.setMessage(getString(R.string.nobindphone))
					.setPositiveButton(R.string.info_complete, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(ScoreExchangeActivity.this, "wanshan_click");
							Intent intent = new Intent(ScoreExchangeActivity.this, RegisterActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		default:
			// ids from 100 on confirm the exchange of the card at (id - 100)
			final int position = args.getInt("position");
			// position comes from the args that onItemClick fills. Because the id encodes the same
			// position, each card gets its own cached dialog; for example, position 3 uses id 103.
			final CardItem card = cards.get(position);
			String message = String.format("兑换此卡品需要消耗%d时长豆，确定兑换吗？", card.price);
			dialog = new MyAlertDialog.Builder(ScoreExchangeActivity.this).setTitle(R.string.app_name).useDefaultStyle().setMessage(message)
					.setPositiveButton(R.string.user_score_btn_exchange, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Maps the card id to a quantity, which is always a single card here.
							SparseIntArray buys = new SparseIntArray();
							buys.put(card.id, 1);
							new ExchangeScoreTask(ScoreExchangeActivity.this, handler).execute(buys);
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		}
		return dialog;
	}

	/**
	 * Network types 1, 2 and 4, or a connected MainActivity instance, lead to the shop, opened
	 * directly or after login notice dialog 6. Otherwise type 3 starts a connection through
	 * MainActivity, type 0 shows the no-network dialog 4, and any other type does nothing.
	 */
	private void checkExchangeAllowed() {
		int networkType = NetworkUtil.getNetworkType(this, 0);

		if (networkType == 1 || networkType == 2 || networkType == 4 || MainActivity.instance != null && MainActivity.instance.isConnected()) {
			if (TextUtils.isEmpty(UserSession.getLoginNotice(this))) {
				ShopLauncher.open(ScoreExchangeActivity.this);
			} else {
				showDialog(6);
			}
		} else if (networkType == 3) {
			MainActivity.startConnect(this, 0);
		} else if (networkType == 0) {
			showDialog(4);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnback:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unregistered users get dialog 8, which links to RegisterActivity, before any balance
		// check. The balance check is skipped when userInfo is null.
		if (!isFinishing()) {
			if (!UserSession.isRegistered()) {
				showDialog(8, null);
			} else if (userInfo != null && userInfo.points < cards.get(position).price) {
				showDialog(7, null);
			} else {
				Bundle args = new Bundle();
				args.putInt("position", position);
				// Adding 100 keeps card ids clear of the fixed ids 0 to 8; for example, row 2
				// opens dialog 102.
				showDialog(100 + position, args);
			}
		}
	}
}
