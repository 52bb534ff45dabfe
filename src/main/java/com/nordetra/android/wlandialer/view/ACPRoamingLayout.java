/*
 * Builds the account, password and roaming-password row of the connect page and keeps the state of
 * the roaming-password button in step with what the user types. Construction loads the city list
 * from CustomerManager, then inflates and wires the child views. Tapping the roaming-password view
 * sends an SMS and starts a one-second Timer whose task counts down on a background thread and
 * posts each count to messageHandler, which updates the view on the handler's looper thread.
 * roamingTimer and passwordTimer are shared between the click listener, the handler and
 * cancelWaitTimer, and each is replaced whenever a new countdown starts.
 */
package com.nordetra.android.wlandialer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nordetra.sdk.auth.model.Account;
import com.nordetra.android.wlandialer.AccountsActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.SuggestionAdapter;
import com.nordetra.android.wlandialer.customer.AccountHolder;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ACPRoamingLayout extends LinearLayout {

	private ImageView accountButton;
	private NordetraEditText1 accountEdit;
	private ImageView pulldownButton;
	private NordetraEditText1 passwordEdit;
	private NordetraTextView roamingPasswordView;
	private LinearLayout connectTimeLayout;
	private NordetraEditText1 connectTimeEdit;
	/**
	 * The list of cities from CustomerManager; only its first entry is kept, through firstItem.
	 */
	private ArrayList<CustomerManager.City> roamingAccounts;
	/**
	 * Stays null when getCities returns null or an empty list, so callers of getFirstItem must
	 * handle null.
	 */
	private CustomerManager.City firstItem;
	private PopupWindow popupWindow;
	private List<Account> popupItems;
	private Context context;
	private AccountHolder itemListener;
	private AccountHolder.SelectionDoneListener selectionCallback;

	/**
	 * Each constructor loads the accounts before building the views, and needs a context that can
	 * return the layout inflater service.
	 */
	public ACPRoamingLayout(Context context) {
		super(context);
		this.context = context;
		loadAccounts();
		initViews();
	}

	public ACPRoamingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadAccounts();
		initViews();
	}

	public ACPRoamingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadAccounts();
		initViews();
	}

	private void loadAccounts() {
		CustomerManager customerManager = CustomerManager
				.getInstance();
		roamingAccounts = customerManager.getCities();

		if (roamingAccounts != null && roamingAccounts.size() > 0) {
			firstItem = roamingAccounts.get(0);
		}
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children directly to this LinearLayout,
		// so contentView is this layout itself.
		View contentView = inflater.inflate(
				R.layout.connect_page_acp_roaming, this);
		accountButton = (ImageView) contentView.findViewById(R.id.iv_account);
		accountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException unless the layout was created with an
				// Activity context.
				Intent intent = new Intent((Activity) context,
						AccountsActivity.class);
				context.startActivity(intent);
			}
		});
		
		accountEdit = (NordetraEditText1) contentView
				.findViewById(R.id.aet_account);
		accountEdit.addTextChangedListener(new AccountTextWatcher());
		
		pulldownButton = (ImageView) contentView
				.findViewById(R.id.iv_pulldown);
		pulldownButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no items set through setPopupItems, the click does nothing and no popup is
				// built.
				if(popupItems == null || popupItems.size()==0){
					return;
				}
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new popup and adapter are built on every click, so changes made through
				// setPopupItems show up the next time it opens.
				View layout = inflater.inflate(R.layout.popupwindow, null);

				ListView listView = (ListView) layout
						.findViewById(R.id.listview);
				SuggestionAdapter adapter = new SuggestionAdapter(context,
						popupItems);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Selecting an item with no itemListener set only dismisses the popup.
						if (itemListener != null) {
							itemListener.selectAccount(popupItems.get(position));
							selectionCallback
									.onSelectionDone();
						}

						// popupWindow holds the popup made by the latest click, which is the one
						// this list belongs to.
						popupWindow.dismiss();
					}
				});

				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// The popup is as wide as the account field, read at click time, so it lines up
				// under that field.
				popupWindow = new PopupWindow(layout,
						accountEdit.getWidth(), LayoutParams.WRAP_CONTENT);
				// On a focusable PopupWindow, a background drawable lets a touch outside the popup
				// or the back key dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.update();
				// The y offset of -1 moves the popup up by one pixel so it overlaps the bottom
				// edge of the field.
				popupWindow.showAsDropDown(accountEdit, 0, -1);
			}
		});
		
		passwordEdit = (NordetraEditText1) contentView
				.findViewById(R.id.aet_password);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		roamingPasswordView = (NordetraTextView) contentView
				.findViewById(R.id.atv_roaming_password);
		roamingPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The roaming-opened preference picks between two flows; both show a long toast
				// and do nothing else when the account field is empty.
				if(PrefsUtil.isRoamingOpened(context)) {
					if(TextUtils.isEmpty(accountEdit.getText().toString())) {
						Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
					}else {
						// The old password is cleared before a new one is requested.
						passwordEdit.setText("");
						// 30 second countdown, reported to the handler as message 1
						if (passwordTimer != null)
							passwordTimer.cancel();
						passwordTimer = new Timer();
						passwordTimer.schedule(new PasswordCountdownTask(ACPRoamingLayout.this), 0, 1000);
						SmsManager sm = SmsManager.getDefault();
						sm.sendTextMessage("10001", null, "CXWIFI", null,null);
					}
				}else {
					if(TextUtils.isEmpty(accountEdit.getText().toString())) {
						Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
					}else {
						// 60 second countdown, reported to the handler as message 46
						if (roamingTimer != null)
							roamingTimer.cancel();
						roamingTimer = new Timer();
						roamingTimer.schedule(new RoamingCountdownTask(ACPRoamingLayout.this), 0, 1000);
						// Disables the view at once, before the first count arrives from the
						// timer.
						setRoamingStatus(2);
						SmsManager sm = SmsManager.getDefault();
						sm.sendTextMessage("10001", null, "KTWIFIMY", null,null);
					}
				}
		
			}
		});

		connectTimeLayout = (LinearLayout) contentView
				.findViewById(R.id.connect_time_layout);
		connectTimeEdit = (NordetraEditText1) contentView
				.findViewById(R.id.aet_connect_time);
	}

	/**
	 * Status 0 is idle (enabled, initial text), 1 shows the success text and re-checks enablement
	 * against the password field, and 2 is in progress (disabled); any other value changes
	 * nothing.
	 */
	public void setRoamingStatus(int roamingStatus) {
		switch (roamingStatus) {
		case 0:
			roamingPasswordView.setEnabled(true);
			roamingPasswordView.setText(context
					.getResources().getString(
							R.string.openroaming_invoke_roaming_init));
			break;
		case 1:
			updateRoamingButton(passwordEdit.getText().toString());
			roamingPasswordView.setText(context
					.getResources().getString(
							R.string.openroaming_invoke_roaming_suc));
			break;
		case 2:
			roamingPasswordView.setEnabled(false);
			roamingPasswordView.setText(context
					.getResources().getString(
							R.string.openroaming_invoke_roaming_ing));
			break;
		}
	}
	
	/**
	 * With the roaming preference on, the button is enabled only for an 11-character value that
	 * CustomerManager accepts as a mobile number, or a 12-character value starting with W in
	 * either case, for example w12345678901; every other value disables it. With the preference
	 * off, it is always enabled.
	 */
	public void updateRoamingButton(String account) {
		if (PrefsUtil.isRoamingOpened(context)) {
			if ((account.length()) == 11
					&& CustomerManager.getInstance()
							.isMobileNumber(account)) {
				roamingPasswordView.setEnabled(true);
			} else if ((account.length()) == 12
					&& account.toUpperCase().startsWith("W")) {
				roamingPasswordView.setEnabled(true);
			} else {
				roamingPasswordView.setEnabled(false);
			}
		} else {
			roamingPasswordView.setEnabled(true);
		}
	}
	
	/**
	 * Both branches leave connectTimeEdit disabled. Enabling turns the roaming-password view back
	 * off when the account field is empty.
	 */
	public void setInputsEnabled(boolean enabled) {
		if (enabled) {
			accountButton.setEnabled(true);
			accountEdit.setEnabled(true);
			pulldownButton.setEnabled(true);
			passwordEdit.setEnabled(true);
			roamingPasswordView.setEnabled(true);
			connectTimeEdit.setEnabled(false);
			if (TextUtils.isEmpty(accountEdit.getText().toString())) {
				roamingPasswordView.setEnabled(false);
			}
		} else {
			accountButton.setEnabled(false);
			accountEdit.setEnabled(false);
			pulldownButton.setEnabled(false);
			passwordEdit.setEnabled(false);
			roamingPasswordView.setEnabled(false);
			connectTimeEdit.setEnabled(false);
		}
	}
	
	/**
	 * Stops only the roaming countdown; a running password countdown keeps sending counts to the
	 * handler.
	 */
	public void cancelWaitTimer() {
		try {
			if (roamingTimer != null) {
				roamingTimer.cancel();
			}
			roamingTimer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSelectionCallback(AccountHolder.SelectionDoneListener selectionCallback) {
		this.selectionCallback = selectionCallback;
	}
	
	public void setItemListener(AccountHolder itemListener) {
		this.itemListener = itemListener;
	}
	
	public void setPopupItems(List<Account> popupItems) {
		this.popupItems = popupItems;
	}
	
	public NordetraEditText1 getAccountEdit() {
		return accountEdit;
	}

	public NordetraEditText1 getPasswordEdit() {
		return passwordEdit;
	}

	public NordetraTextView getRoamingPasswordView() {
		return roamingPasswordView;
	}

	public LinearLayout getConnectTimeLayout() {
		return connectTimeLayout;
	}

	public NordetraEditText1 getConnectTimeEdit() {
		return connectTimeEdit;
	}

	public CustomerManager.City getFirstItem() {
		return firstItem;
	}
	
	final class AccountTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence sr, int start, int before,
				int count) {
			// Any change to the account hides the roaming-password view for known accounts or for
			// masked values containing four asterisks, shows it for anything else, and then clears
			// the password.
			String s = sr.toString();
			if ((CustomerManager.isKnownAccount(s) || s
					.contains("****"))
					&& !s.equals("") && s != null) {
				roamingPasswordView.setVisibility(View.GONE);

			} else {
				roamingPasswordView.setVisibility(View.VISIBLE);
			}
			passwordEdit.setText(null);
			// Re-checks whether the roaming-password button may be enabled for the new text.
			updateRoamingButton(s);
		}

	}
	
	/**
	 * Both timers are created by the roaming-password click listener and cancelled by the handler
	 * once the count reaches zero.
	 */
	private Timer roamingTimer = null;
	private Timer passwordTimer = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this layout, so
	 * the timer threads change views only through these messages.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Counts from RoamingCountdownTask. Any positive count keeps the button in progress.
			// Zero or below restores idle and stops the timer.
			case 46:
				if ((Integer)(msg.obj) > 0) {
					setRoamingStatus(2);
				} else {
					setRoamingStatus(0);
					try {
						if (roamingTimer != null)
							roamingTimer.cancel();
						roamingTimer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// For example, a count of 7 is formatted as 07 and shown in the wait text.
				int rest = (Integer)(msg.obj);
				if(rest > 0){
					roamingPasswordView.setText(context
							.getString(R.string.time_wait, String.format("%02d", rest)));
				} else {
					roamingPasswordView.setText(context.getString(R.string.getpw));
					try {
						if (passwordTimer != null)
							passwordTimer.cancel();
						passwordTimer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Schedules with a delay of 0 and a period of 1000 ms, and decrements before sending, so the
	 * first message arrives at once with 59 and the value 0 comes about 59 seconds later.
	 */
	static final class RoamingCountdownTask extends TimerTask {
		final ACPRoamingLayout roamingLayout;
		int countdown = 60;
		RoamingCountdownTask(ACPRoamingLayout layout){
			super();
			roamingLayout = layout;
		}

		@Override
		public void run() {
			// The timer thread keeps calling run until the handler cancels roamingTimer, so a
			// count below zero can still reach the handler and is treated the same as zero.
			roamingLayout.messageHandler.sendMessage(Message.obtain(
					roamingLayout.messageHandler, 46,--countdown));
		}
	}

	/**
	 * Starts at 30 and decrements before sending, so the counts run 29, 28, down to 0, one per
	 * second, under message code 1.
	 */
	static final class PasswordCountdownTask extends TimerTask {
		final ACPRoamingLayout roamingLayout;
		int countdown = 30;

		PasswordCountdownTask(ACPRoamingLayout roamingLayout){
			super();
			this.roamingLayout = roamingLayout;
		}

		@Override
		public void run() {
			roamingLayout.messageHandler.sendMessage(Message.obtain(
					roamingLayout.messageHandler, 1,--countdown));
		}
	}
}
