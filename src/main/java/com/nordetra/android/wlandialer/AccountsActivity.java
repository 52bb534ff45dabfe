/*
 * Lists the accounts stored for a hard-coded SSID and lets the user pick the current one, or edit,
 * delete and add accounts. onCreate builds the list with two footers and an AccountAdapter over a
 * list that reloadAccounts refills on each resume. The selected id is kept in currentAccountId and
 * in preferences, and it is also put into AccountHolder by a long press, by a fallback after
 * deletion and when a connection is started. editMode and longPressPosition decide which rows show
 * their buttons. LeftTimeTask and the handler fill each row's remaining-time label.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.sdk.account.model.Account;
import com.nordetra.android.wlandialer.asynctask.LeftTimeTask;
import com.nordetra.android.wlandialer.core.AccountChecker;
import com.nordetra.android.wlandialer.customer.AccountHolder;
import com.nordetra.android.wlandialer.customer.ConnectionManager;
import com.nordetra.android.wlandialer.util.AccountHelper;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.NetworkUtil;
import com.nordetra.android.wlandialer.util.PrefsUtil;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AccountsActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * When true, every row shows its delete button instead of the selection mark, and also its
	 * edit button unless the account is read-only; the edit label toggles it.
	 */
	private boolean editMode = false;
	/**
	 * Id of the selected account, mirrored into preferences; -1 means none, and reloadAccounts
	 * then picks the first stored account.
	 */
	private int currentAccountId = -1;
	/**
	 * The same list instance is handed to AccountAdapter, so reloadAccounts refills it in place
	 * instead of replacing it.
	 */
	private List<Account> accounts;
	private AccountAdapter adapter;
	private TextView editLabel;
	private ListView accountList;
	/**
	 * Position of the row opened by a long press, or -1; while editMode is off only that row shows
	 * its buttons, and any click on the edit label, back button or add footer resets it.
	 */
	private int longPressPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbHelper dbHelper = new DbHelper(this);
		accounts = dbHelper.getAccountsBySsid("ChinaNet");

		// With no stored accounts the setup screen replaces this one; returning before
		// setContentView leaves the views and adapter unset.
		if (accounts.size() == 0) {
			Intent intent = new Intent(this, AccountSetActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.account_list);
		editLabel = (TextView) findViewById(R.id.edit);
		editLabel.setOnClickListener(this);
		View backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		accountList = (ListView) findViewById(R.id.accounts);
		View accountFootView = View.inflate(this, R.layout.account_foot, null);
		accountFootView.setOnClickListener(this);
		accountList.addFooterView(accountFootView);
		LinearLayout accountListCommentView = new LinearLayout(this);
		accountListCommentView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		accountListCommentView.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		// Horizontal padding is four times the vertical: if dpToPx(5) yields 10 px, the footer
		// gets 40 px left and right and 10 px top and bottom.
		int padding = NetworkUtil.dpToPx(5.0F);
		accountListCommentView.setPadding(4 * padding, padding, 4 * padding,
				padding);
		TextView commentTextView = new TextView(this);
		commentTextView.setText(R.string.accountsettinghint);
		// ARGB value: black text with alpha 0xaa.
		commentTextView.setTextColor(0xaa000000);
		commentTextView.setBackgroundColor(getResources().getColor(
				R.color.gray_account_list_comment_bg));
		commentTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		accountListCommentView.addView(commentTextView);
		// Two footers follow the accounts, the add-account row and then this hint, so the hint
		// always takes the list's last position.
		accountList.addFooterView(accountListCommentView);
		adapter = new AccountAdapter(this, accounts);
		currentAccountId = PrefsUtil.getCurrentAccountId(this);

		// Without a stored selection the first account becomes current and is persisted at once.
		if (currentAccountId == -1 && accounts.size() > 0) {
			currentAccountId = accounts.get(0).id;
			PrefsUtil.setCurrentAccountId(this, currentAccountId);
		}
		accountList.setAdapter(adapter);
		accountList.setOnItemClickListener(this);
		accountList.setOnItemLongClickListener(this);
	}

	/**
	 * Refills the shared list from the database, so the adapter sees the new rows after
	 * notifyDataSetChanged. A current id of -1, as after deleting the current account, falls back
	 * to the first row, which also becomes the holder's account; an empty result clears the
	 * holder.
	 */
	private void reloadAccounts() {
		accounts.clear();
		DbHelper dbHelper = new DbHelper(this);
		accounts.addAll(dbHelper.getAccountsBySsid("ChinaNet"));
		if (currentAccountId == -1 && accounts.size() > 0) {
			currentAccountId = accounts.get(0).id;
			PrefsUtil.setCurrentAccountId(this, currentAccountId);
			AccountHolder.getInstance().setAccount(accounts.get(0));
		}
		adapter.notifyDataSetChanged();
		if (accounts.size() == 0) {
			AccountHolder.getInstance().setAccount(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("AccountsScreen");
		MobclickAgent.onResume(AccountsActivity.this);
		// Reloading here picks up accounts added or edited in the setup screen.
		reloadAccounts();
	}

	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("AccountsScreen");
		MobclickAgent.onPause(AccountsActivity.this);

	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add footer and a row's edit button start the setup screen with request code 1.
		// Result code 1 closes this screen too; any other result leaves edit mode and redraws the
		// rows.
		if (requestCode == 1) {
			if (resultCode == 1) {
				finish();
			} else {
				editMode = false;
				editLabel.setText(R.string.edit);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		case R.id.account_foot:
			MobclickAgent.onEvent(this, "add_account_click");
			Intent intent = new Intent(this, AccountSetActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.edit:
			// 友盟统计
			MobclickAgent.onEvent(this, "edit_complete_click");
			// While a long-pressed row is open, the label only closes it: editMode keeps its value
			// and longPressPosition is cleared below.
			if (longPressPosition == -1) {
				editMode = !editMode;
				if (editMode) {
					editLabel.setText(R.string.complete);
				} else {
					editLabel.setText(R.string.edit);
				}
			} else {
				editLabel.setText(R.string.edit);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Runs after every branch, so each of these clicks closes a long-pressed row.
		longPressPosition = -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last position is the hint footer and is ignored.
		if (position != parent.getCount() - 1) {
			longPressPosition = -1;
			// In edit mode a tap only closes a long-pressed row; otherwise it selects the account,
			// persists it and redraws the selection marks.
			if (!editMode) {
				Adapter innerAdapter = parent.getAdapter();
				Account account = (Account) innerAdapter.getItem(position);
				currentAccountId = account.id;
				PrefsUtil.setCurrentAccountId(this, currentAccountId);
				adapter.notifyDataSetChanged();
				// The state is read for the name held by AccountHelper, and only state 0 or 7
				// leads on to the main screen and closes this one.
				if (AccountChecker.getState(AccountHelper
						.getInstance(this).name) == 0
						|| AccountChecker.getState(AccountHelper
								.getInstance(this).name) == 7) {
					MainActivity.start(this, 0);
					// A connection starts only if the main screen exists, is not connected and
					// reports no online time; the chosen account goes into the holder before
					// connect, and connect mode 2 is stored.
					if(MainActivity.instance != null && !MainActivity.instance.isConnected() && ConnectionManager.getInstance().getOnlineTime() <= 0) {
						AccountHolder.getInstance().setAccount(account);
						MainActivity.instance.connect();
						PrefsUtil.setConnectMode(this, 2);
					}
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press on any row but the last selects its account, stores it as current and in
		// the holder, opens only that row's buttons and switches the label to complete.
		if (position != parent.getCount() - 1) {
			Adapter innerAdapter = parent.getAdapter();
			Account account = (Account) innerAdapter.getItem(position);
			longPressPosition = position;
			editLabel.setText(R.string.complete);
			currentAccountId = account.id;
			PrefsUtil.setCurrentAccountId(this, currentAccountId);
			AccountHolder.getInstance().setAccount(account);
			adapter.notifyDataSetChanged();
		}
		// Returning true consumes the long press so no item click follows on release.
		return true;
	}

	/**
	 * Builds rows from the shared accounts list and handles every row's edit and delete buttons
	 * through one listener.
	 */
	final class AccountAdapter extends ArrayAdapter<Account> implements
			OnClickListener {
		public AccountAdapter(Context context, List<Account> objects) {
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				// Recycled rows keep their left-time label text and tag, which the check below
				// relies on.
				view = View.inflate(getContext(), R.layout.account_item, null);
			} else {
				view = convertView;
			}
			// 设置奇偶行背景色
			RelativeLayout acitemlayout = (RelativeLayout) view
					.findViewById(R.id.rl_account_item);
			Button editBtn = (Button) view.findViewById(R.id.edit);
			Button deleteBtn = (Button) view.findViewById(R.id.delete);
			TextView accountTextView = (TextView) view
					.findViewById(R.id.account_label);
			TextView lefttimeTextView = (TextView) view
					.findViewById(R.id.lefttime_label);
			ImageView acountSelectImageView = (ImageView) view
					.findViewById(R.id.account_select);
			editBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
			// Odd positions get the gray background: position 3 (3 & 1 = 1) is gray, position 2
			// transparent.
			if ((position & 1) != 0) {
				acitemlayout.setBackgroundColor(getResources().getColor(
						R.color.gray_account_list));
			} else {
				acitemlayout.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
			Account a = getItem(position);
			// The tag lets the button listener find the row's account through the button's parent
			// view.
			view.setTag(a);
			// Read-only accounts show a masked name.
			if (a.readOnly) {
				accountTextView.setText(NetworkUtil.maskAccount(a.name));
			} else {
				accountTextView.setText(a.name);
			}
			// Left time is fetched while the label is empty or belongs to another account, so a
			// recycled row is cleared and queried again. The name tag is what the handler later
			// queries with.
			if (lefttimeTextView.getText() == null
					|| "".equals(lefttimeTextView.getText())
					|| !a.name.equals(lefttimeTextView.getTag())) {
				lefttimeTextView.setText("");
				lefttimeTextView.setTag(a.name);
				LeftTimeTask task = new LeftTimeTask(AccountsActivity.this, handler,
						a, lefttimeTextView);
				task.execute();
			}
			// The edit button stays hidden for read-only accounts even in edit mode; outside edit
			// mode the selection mark shows, selected only for the current account.
			if (editMode || longPressPosition == position) {
				if (a.readOnly) {
					editBtn.setVisibility(View.GONE);
				} else {
					editBtn.setVisibility(View.VISIBLE);
				}
				deleteBtn.setVisibility(View.VISIBLE);
				acountSelectImageView.setVisibility(View.GONE);
			} else {
				editBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				acountSelectImageView.setVisibility(View.VISIBLE);
				if (currentAccountId == a.id) {
					acountSelectImageView.setSelected(true);
				} else {
					acountSelectImageView.setSelected(false);
				}
			}
			return view;
		}

		@Override
		public void onClick(final View v) {
			// The Account comes from the tag getView set on the button's parent, so the buttons
			// must sit directly inside the row's root view.
			final Account account = (Account) ((View) v.getParent())
					.getTag();
			// 当前账号和选择帐号相同并且真实拨号
			Account curAccount = AccountHolder.getInstance().getAccount();
			// Editing and deleting are refused with a warning while the main screen is connected
			// in connect mode 2 on this same account name, compared ignoring case.
			if (MainActivity.instance != null
					&& MainActivity.instance.isConnected() && curAccount != null
					&& curAccount.name
							.equalsIgnoreCase(account.name)
					&& PrefsUtil.getConnectMode(AccountsActivity.this) == 2) {
				new MyAlertDialog.Builder(getContext())
						.setTitle(R.string.app_name).setWarningIcon()
						.setMessage(R.string.account_delete_loading)
						.setPositiveButton(android.R.string.ok, null)
						.create().show();
			} else {

				switch (v.getId()) {
				case R.id.edit: {
					// 友盟统计
					MobclickAgent.onEvent(AccountsActivity.this, "edit_account_click");
					Intent i = new Intent(getContext(), AccountSetActivity.class);
					i.putExtra("account", account);
					AccountsActivity.this.startActivityForResult(i, 1);
					break;
				}
				case R.id.delete: {
					// 友盟统计
					MobclickAgent.onEvent(AccountsActivity.this, "delete_account_click");
					new MyAlertDialog.Builder(getContext()).setTitle(R.string.app_name)
							.setWarningIcon().setMessage(R.string.account_delete_hint)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											MobclickAgent.onEvent(AccountsActivity.this, "delete_account_success");
											DbHelper dbHelper = new DbHelper(getContext());
											dbHelper.deleteAccount(account.id);
											// Deleting the current account resets the selection to
											// -1, so reloadAccounts picks the first remaining one.
											if (account.id == currentAccountId) {
												currentAccountId = -1;
												PrefsUtil.setCurrentAccountId(AccountsActivity.this, currentAccountId);
											}
											reloadAccounts();
										}
									}).setNegativeButton(android.R.string.cancel, null).create().show();
					break;
				}
				}
			}
		}
	}

	/**
	 * Receives LeftTimeTask results as message 0, with the row's label in obj and a flag in arg1.
	 */
	private Handler handler = new Handler() {

		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final TextView textView = (TextView) msg.obj;
				Integer lefttmp = Integer.valueOf(msg.arg1);
				// An arg1 of 1 marks the account expired; any other value starts a fresh left-time
				// query.
				if (lefttmp.intValue() == 1) {
					textView.setTextColor(getResources().getColor(
							R.color.gray_account_list_no_lefttime));
					textView.setText("已过期");
				} else {
					// The label's tag holds the account name set in getView, despite the variable
					// name.
					final String accountId = textView.getTag().toString();
					if (!TextUtils.isEmpty(accountId)) {
						// The query runs on a new thread and the result is posted back to the
						// label, since views may only change on the main thread. A result of -1
						// leaves the label empty, 0 shows in gray, and any other value shows in
						// the theme green.
						new Thread() {
							public void run() {
								final Integer lefttime = AccountChecker.getLeftTime(
										accountId, false);
								if (lefttime.intValue() != -1) {
									textView.post(new Runnable() {
										public void run() {
											if (lefttime.intValue() == 0) {
												textView.setTextColor(getResources()
														.getColor(R.color.gray_account_list_no_lefttime));
											} else {
												textView.setTextColor(getResources()
														.getColor(R.color.green_theme));
											}
											textView.setText(getString(R.string.lasttime)
													+ NetworkUtil
															.formatTime(lefttime
																	.intValue()));
										}
									});
								}
							}
						}.start();
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};
}
