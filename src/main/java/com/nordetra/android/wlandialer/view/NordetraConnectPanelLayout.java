/*
 * Builds a login panel with three rows, for account, password and city, and keeps them in step as
 * the user types. Typing in the account row reruns updateAccountInfo, which picks the matching
 * city and decides whether the password row's request button is enabled. Pressing that button
 * starts a LoginTask and a Timer whose ticks reach messageHandler as what=1 messages, so the
 * countdown label is changed only on the handler's thread. The connect callback receives city-row
 * taps and the missing-network notice, so setConnectCallback must be called before either can
 * happen.
 */
package com.nordetra.android.wlandialer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nordetra.sdk.data.model.Account;
import com.nordetra.android.wlandialer.AccountSetActivity;
import com.nordetra.android.wlandialer.AccountsActivity;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.SuggestionAdapter;
import com.nordetra.android.wlandialer.asynctask.LoginTask;
import com.nordetra.android.wlandialer.config.AppConfig;
import com.nordetra.android.wlandialer.customer.AccountHolder;
import com.nordetra.android.wlandialer.customer.AccountHolder.SelectionDoneListener;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.customer.CustomerManager.City;
import com.nordetra.android.wlandialer.customer.CustomerManager.CustomerInfo;
import com.nordetra.android.wlandialer.util.APNUtil;
import com.nordetra.android.wlandialer.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NordetraConnectPanelLayout extends LinearLayout implements
		View.OnClickListener {

	Context context;
	
	ConnectCallback callback;

	/**
	 * Notified when a suggestion is picked from the pulldown; if it is null, a pick only closes
	 * the popup.
	 */
	AccountHolder itemSelectListener;

	public final void setItemSelectListener(AccountHolder itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	/**
	 * Called only after itemSelectListener is notified, so it must be set whenever
	 * itemSelectListener is.
	 */
	SelectionDoneListener selectionDoneCallback;

	public final void setSelectionDoneCallback(
			SelectionDoneListener selectionDoneCallback) {
		this.selectionDoneCallback = selectionDoneCallback;
	}

	/**
	 * Accounts shown in the pulldown; when null or empty, the pulldown button does nothing.
	 */
	List<Account> suggestions;

	public final void setSuggestions(List<Account> suggestions) {
		this.suggestions = suggestions;
	}

	ConnectPanelItemLayout accountItem;

	ConnectPanelItemLayout passwordItem;

	private ConnectPanelItemLayout ssidItem;

	/**
	 * City list from CustomerManager; the first entry is the default selection.
	 */
	private ArrayList<City> accountList;

	/**
	 * Stays null when the city list is null or empty; the city row then shows an empty string.
	 */
	private City selectedAccount;

	PopupWindow popupWindow;

	/**
	 * Non-null only while a countdown runs; the handler clears it when the count reaches zero.
	 */
	Timer countdownTimer = null;

	public NordetraConnectPanelLayout(Context context) {
		super(context);
		this.context = context;
		// initData must run before initViews, because initViews reads selectedAccount to fill the
		// city row.
		initData();
		initViews();
	}

	public NordetraConnectPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData();
		initViews();
	}

	public NordetraConnectPanelLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initData();
		initViews();
	}

	private void initData() {
		accountList = CustomerManager.getInstance().getCityList();
		if (accountList != null && accountList.size() > 0)
			selectedAccount = accountList.get(0);
	}

	private void initViews() {

		// Inflating with this as the root attaches the layout to the panel itself.
		View view = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.connect_page_account_panel, this);

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.ll_connect_pannel);

		accountItem = new ConnectPanelItemLayout(context);
		passwordItem = new ConnectPanelItemLayout(context);
		ssidItem = new ConnectPanelItemLayout(context);

		passwordItem.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		accountItem.setButtonVisible(false);
		accountItem.showEditText();
		accountItem.setEditEnabled(true);
		accountItem.setId(R.id.account_item);
		accountItem.setEditHint(R.string.accountedithint);
		accountItem.addEditWatcher(new InputWatcher());

		// On focus loss, the tag ends up holding the account the panel treats as real, while the
		// visible text may be a masked form of it.
		accountItem.setEditFocusListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String strBack = accountItem.getEditString().toString();
					String tag;
					// With no tag yet, the typed text becomes the account; CustomerManager-valid
					// text is stored uppercase, so "abc" would become "ABC" if it counts as valid.
					if (TextUtils.isEmpty(accountItem.getEditTagString())) {

						if (CustomerManager.isValidAccount(accountItem
								.getEditString())) {
							tag = accountItem.getEditString().toString()
									.toUpperCase();
						} else {
							tag = accountItem.getEditString().toString();
						}
						accountItem.setEditText(tag);
						accountItem.setEditTag(null);

					} else if (TextUtils.equals(
							accountItem.getEditTagString(), strBack)
							|| TextUtils.equals(
									NetworkUtil.maskAccount(accountItem
											.getEditTagString()), strBack)) {
						// the shown text is still the stored account or its masked form
						tag = accountItem.getEditTagString();
					} else {
						// The text no longer matches the tag or its mask, so the user edited it
						// and the new text replaces the stored account.
						if (CustomerManager.isValidAccount(accountItem
								.getEditString())) {
							tag = accountItem.getEditString().toString()
									.toUpperCase();
						} else {
							tag = accountItem.getEditString().toString();
						}

						accountItem.setEditText(tag);
						accountItem.setEditTag(null);
					}

					accountItem.setEditTag(tag);
				}

			}
		});

		accountItem.setPulldownClickListener(new OnClickListener() {

			@Override
			public void onClick(View noused) {
				// Without suggestions there is nothing to list, so no popup is built.
				if (suggestions == null || suggestions.size() == 0) {
					return;
				}
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View menulayout = inflater.inflate(R.layout.popupwindow, null);
				ListView listView = (ListView) menulayout
						.findViewById(R.id.listview);

				// A new list and popup are built on every click, so popupWindow always refers to
				// the latest one.
				listView.setAdapter(new SuggestionAdapter(context, suggestions));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (itemSelectListener != null) {
							// The suggestion's name is looked up as a city name to move the city
							// selection along with the account.
							selectAccountByName(suggestions.get(position)
									.name);
							itemSelectListener.onAccountSelected(suggestions
									.get(position));
							selectionDoneCallback.onSelectionDone();
						}
						popupWindow.dismiss();
					}
				});

				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// The popup matches the width of the account field, and the -1 offset pulls it up
				// by one pixel onto the field's edge.
				popupWindow = new PopupWindow(menulayout, accountItem
						.getEditWidth(), LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.update();
				popupWindow.showAsDropDown(accountItem.getEditText(), 0, -1);
			}
		});
		accountItem.setIcon(context.getResources().getDrawable(
				R.drawable.icon_account));
		accountItem.setIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The cast needs the panel to be created with an Activity context.
				Intent intent = new Intent((Activity) context,
						AccountsActivity.class);
				context.startActivity(intent);
			}
		});

		passwordItem.setButtonVisible(true);

		passwordItem.showEditText();
		passwordItem.setEditEnabled(true);
		// The request button starts disabled and inactive; only updateAccountInfo turns it on for
		// a recognised account.
		passwordItem.setButtonEnabled(false);
		passwordItem.setButtonState(false);
		passwordItem.setId(R.id.pwd_item);
		passwordItem.setEditHint(R.string.pwedithint);
		passwordItem.setEditNumberInput();
		passwordItem.setButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String username = accountItem.getEditString()
						.toString();

				APNUtil util = new APNUtil(context);
				// Outside debug mode, a missing mobile network or disabled mobile data stops the
				// request and sends message 12, which the handler passes to the callback as action
				// 0.
				if ((!AppConfig.debugMode) && (!util.hasMobileNetwork() || !util.isMobileDataEnabled())) {
					messageHandler.sendMessage(messageHandler.obtainMessage(12,
							context.getString(R.string.accset_findsign)));
				} else {
					if (!NetworkUtil.isRestricted(username)) {

						new LoginTask(context, messageHandler)
								.execute(username);

						passwordItem.setEditText("");
						// Cancelling the old timer and dropping queued what=1 messages keeps a
						// previous countdown from overwriting the new label.
						if (countdownTimer != null)
							countdownTimer.cancel();
						messageHandler.removeMessages(1);
						countdownTimer = new Timer();
						// ticks once a second, counting down from 30
						countdownTimer.schedule(new TimerTask() {
							// The value is decremented before sending, so the first tick at 0 ms
							// carries 29 and the tick at about 29 s carries 0, which ends the
							// countdown.
							int	countdownSeconds = 30;
							@Override
							public void run() {
                                messageHandler.sendMessage(Message.obtain(messageHandler, 1, --countdownSeconds));
                            }
						}, 0, 1000);

						// The button stays disabled until the countdown ends and updateAccountInfo
						// re-checks the account.
						passwordItem.setButtonEnabled(false);

					} else {
						NetworkUtil.showRestrictedNotice((Activity)context);
					}
				}
			}
		});
		passwordItem.setIcon(context.getResources().getDrawable(
				R.drawable.icon_pwd));
		

		ssidItem.setButtonVisible(false);
		ssidItem.showEditText();
		// The city field cannot be edited; a tap on the row asks the callback to show a province
		// choice through action 1.
		ssidItem.setEditEnabled(false);
		ssidItem.setEditClickable();
		ssidItem.setId(R.id.ssid_item);
		ssidItem.setEditText(selectedAccount != null ? selectedAccount.name : "");
		ssidItem.setEditHint(R.string.ssidhint);
		ssidItem.setIcon(context.getResources().getDrawable(
				R.drawable.icon_time));
		ssidItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onConnectEvent(1, "province");
			}
		});
		
		layout.addView(accountItem);
		layout.addView(passwordItem);
		layout.addView(ssidItem);
	}

	/**
	 * Unlike selectAccountAt, this changes the selection without updating the city row's text.
	 */
	public final void selectAccountByName(String accountName) {
		selectedAccount = CustomerManager.getInstance().findCity(
				accountName);
	}

	/**
	 * Only 11- or 12-character account names are looked up; a null name throws on length(). The
	 * first city whose code equals the customer's cityCode is selected and shown, and then the
	 * button may be enabled.
	 */
	public final void updateAccountInfo(String accountName) {
		if (accountName.length() != 12 && accountName.length() != 11) {
			return;
		}

		CustomerInfo accountInfo = CustomerManager.getInstance().findCustomerInfo(accountName);

		if (accountInfo == null)
			return;

		for (int i = 0; accountList != null && i < accountList.size(); i++) {
			if (accountInfo.cityCode.equals(accountList.get(i).code)) {
				selectedAccount = accountList.get(i);
				ssidItem.setEditText(accountList.get(i).name);

				// While MainActivity reports a connection, the city is still updated but the
				// button keeps its current state.
				if (MainActivity.instance != null && MainActivity.instance.isConnected())
					return;

				// A domain beginning with "cw." enables the button; otherwise the account must
				// lack "ch" in any case and be accepted by isTelecomNumber.
				if (accountInfo.domain.startsWith("cw.")) {
					if (!accountInfo.domain.equals("wlan.portal.example")) {
						passwordItem.setButtonEnabled(true);
						passwordItem.setButtonState(true);
					}

				} else if (accountName.toLowerCase().indexOf("ch") < 0
						&& AccountSetActivity
								.isTelecomNumber(accountName)) {
					passwordItem.setButtonEnabled(true);
					passwordItem.setButtonState(true);
				} 

				break;
			}
		}
	}


	/**
	 * Every edit of the account text disables the request button and clears the password, then
	 * re-derives city and button state.
	 */
	final class InputWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String str = s.toString();
			// The pulldown is shown unless the text is a valid account or a masked one.
			if (!(CustomerManager.isValidAccount(str) || str
					.contains("****")) || str.equals("")
					|| str == null) {
				passwordItem.setPulldownVisible(true);
			} else {
				passwordItem.setPulldownVisible(false);
			}

			passwordItem.setEditText(null);

			passwordItem.setButtonEnabled(false);
			passwordItem.setButtonState(false);

			// a masked account keeps the real one in the tag
			if (s.toString().contains("****")) {
				String cust1;
				if (accountItem.getEditTagString() != null)
					cust1 = accountItem.getEditTagString().toString();
				else
					cust1 = accountItem.getEditString().toString();
				updateAccountInfo(cust1);
			} else {
				String cust2 = accountItem.getEditString().toString();
				updateAccountInfo(cust2);
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	public final ConnectPanelItemLayout getAccountItem() {
		return accountItem;
	}

	public final ConnectPanelItemLayout getPasswordItem() {
		return passwordItem;
	}

	public final ConnectPanelItemLayout getSsidItem() {
		return ssidItem;
	}

	public final ArrayList<City> getAccountList() {
		return accountList;
	}

	public final City getSelectedAccount() {
		return selectedAccount;
	}

	/**
	 * Built with no Looper argument, it handles messages on the thread that created the panel,
	 * normally the UI thread, so timer ticks never touch views directly.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
			{
				int countdownSeconds = (Integer) msg.obj;
				// Positive seconds are shown with two digits, so 5 appears as "05".
				if (countdownSeconds > 0) {
					passwordItem.setButtonText(context.getString(R.string.time_wait,
							String.format("%02d",countdownSeconds)));
				} else {

					passwordItem.setButtonText(context.getString(R.string.getpw));
					try {
						if (countdownTimer != null)
							countdownTimer.cancel();
						countdownTimer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// At zero, the button label is reset and the account is checked again, which
					// may re-enable the button.
					updateAccountInfo(accountItem.getEditString());
				}
			}
			break;

			case 12:
				{
					callback.onConnectEvent(0, (String) msg.obj);
				}
				break;
		default:
				break;
		}

	}
	};
	  /**
	   * This panel sends action 0 with a notice text and action 1 with "province".
	   */
	  public interface ConnectCallback{
	      void onConnectEvent(int action, String param);
	  }

	public final void setConnectCallback(ConnectCallback callback) {
		this.callback = callback;
	}


	public final void setInputsEnabled(boolean enabled) {
		if(enabled) {
			accountItem.setEnabledAll(true);
			passwordItem.setEnabledAll(true);
			ssidItem.setEnabledAll(true);
			// Enabling everything re-enables the city field's edit box too, so it is switched off
			// again to keep it read-only.
			ssidItem.setEditEnabled(false);
			// The request button stays off for an empty account or an inactive button state;
			// otherwise a masked account hides the pulldown.
			if(TextUtils.isEmpty(accountItem.getEditString())||!passwordItem.getButtonState()){
				passwordItem.setButtonEnabled(false);
			}else {
				if (accountItem.getEditString().toString().contains("****")) {
					passwordItem.setPulldownVisible(false);
				}
			}
		}else {
        accountItem.setEnabledAll(false);
        passwordItem.setEnabledAll(false);
        ssidItem.setEnabledAll(false);
    }
	}
	/**
	 * position must be a valid index into the city list; an empty or null list clears the city row
	 * instead.
	 */
	public final void selectAccountAt(int position) {
		if (accountList != null && accountList.size() > 0){
			selectedAccount = accountList.get(position);
			ssidItem.setEditText(selectedAccount.name);
		}else {
			ssidItem.setEditText("");
		}
	}
}
