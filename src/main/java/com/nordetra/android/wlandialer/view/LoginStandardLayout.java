/*
 * Builds an account input and a password input as two child items and manages them as one login
 * form. Typing an account clears the password. It then calls onAccountTextChanged, which matches
 * the account against stored history records to pick the selected record and decide whether the
 * captcha button appears. The captcha button starts a password request task and a countdown whose
 * ticks arrive on handler, which updates the button text and rechecks the account at zero. The
 * drop-down lists database accounts filtered by captchaRunning, and a chosen entry goes to the
 * AccountManager and the account callback.
 */
package com.nordetra.android.wlandialer.view;

import android.annotation.SuppressLint;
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

import com.nordetra.core.account.model.Account;
import com.nordetra.android.wlandialer.AccountSetActivity;
import com.nordetra.android.wlandialer.AccountsActivity;
import com.nordetra.android.wlandialer.MainActivity;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.adapter.AccountListAdapter;
import com.nordetra.android.wlandialer.asynctask.GetPasswordTask;
import com.nordetra.android.wlandialer.config.AppFlags;
import com.nordetra.android.wlandialer.customer.AccountManager;
import com.nordetra.android.wlandialer.customer.AccountUtil;
import com.nordetra.android.wlandialer.util.APNUtil;
import com.nordetra.android.wlandialer.util.DbHelper;
import com.nordetra.android.wlandialer.util.PasswordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginStandardLayout extends LinearLayout {
	AccountManager accountSelectListener;
	/**
	 * Replaced by the database query each time the drop-down opens, so a list passed to
	 * setAccountList is overwritten at that point.
	 */
	List<Account> accountList;
	PopupWindow popupWindow;
	ConnectPanelItemLayout accountItem = null;
	ConnectPanelItemLayout passwordItem = null;
	Context mContext = null; 
	/**
	 * At most one countdown timer is kept; a new password request cancels the old timer before
	 * replacing it.
	 */
	Timer countdownTimer = null;
	/**
	 * Set only by enableCaptcha and never cleared in this class. When true the drop-down lists
	 * card accounts, otherwise mobile accounts.
	 */
	boolean captchaRunning = false;
	/**
	 * Holds the same list that backs the current popup's adapter, so a clicked position indexes
	 * the rows the user saw.
	 */
	List<Account> filteredAccounts = null;
	AccountManager.AccountCallback accountCallback;
	public LoginStandardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initItems();
	}
	
	public LoginStandardLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initItems();
	}

	public LoginStandardLayout(final Context context) {
		super(context);
		mContext = context;
		initItems();
	}
	
	private NordetraConnectPanelLayout.ConnectPanelListener connectPanelListener;
	public final void setConnectPanelListener(NordetraConnectPanelLayout.ConnectPanelListener listener){
		connectPanelListener = listener;
	}

	/**
	 * History records loaded from AccountUtil at construction; onAccountTextChanged searches them
	 * by network name.
	 */
	private ArrayList<AccountUtil.AccountRecord> accountHistory;
	/**
	 * Starts as the first history record, if there is one, and changes when a typed account
	 * matches another record's network name.
	 */
	private AccountUtil.AccountRecord selectedAccount;
	/**
	 * Called from every constructor to configure both items and add them in order, account first
	 * and password second.
	 */
	private void initItems(){
		accountItem = new ConnectPanelItemLayout(mContext);
		passwordItem = new ConnectPanelItemLayout(mContext);
		// The password field's keyboard action is Done, since it is the last input in the form.
		passwordItem.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		accountItem.setPasswordMode(false);
		accountItem.applyDefaultStyle();
		accountItem.setIconVisible(true);
		accountItem.setId(R.id.account_item);
		accountItem.setHint(R.string.accountedithint);
		accountItem.addTextWatcher(new AccountTextWatcher());
		accountItem.setInputFocusListener(new OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the typed text is reconciled with the stored real account. If
				// there is no real account, or the text differs from both the real account and its
				// masked form, the typed text becomes the new account, uppercased for card
				// accounts. If the text equals the real account or its mask, the real account is
				// kept.
				if(!hasFocus){
					String account = accountItem.getText().toString();
					String passwordStored;
					if(TextUtils.isEmpty(accountItem.getRealAccount())){
						passwordStored = AccountUtil.isCardAccount(accountItem.getText()) ? accountItem.getText().toString().toUpperCase(): accountItem.getText().toString();
						accountItem.setText(passwordStored);
						accountItem.setRealAccount(null);
					}else if(!TextUtils.equals(accountItem.getRealAccount(), account)&&!TextUtils.equals(PasswordUtil.mask(accountItem.getRealAccount()), account)){
						passwordStored = AccountUtil.isCardAccount(accountItem.getText()) ? accountItem.getText().toString().toUpperCase(): accountItem.getText().toString();
						accountItem.setText(passwordStored);
						accountItem.setRealAccount(null);
					}else{
						passwordStored = accountItem.getRealAccount();
					}
					// Whichever branch ran, the resolved value becomes the real account.
					accountItem.setRealAccount(passwordStored);
				}
			}
		});
		
		accountItem.setDropDownClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				if(mContext != null){
					// Accounts are read from the database under one fixed network key on every
					// open, and no popup appears when none are stored.
					accountList = new DbHelper(mContext).getAccounts("ChinaNet");
					if(accountList != null && accountList.size() != 0){
						List<Account> cardAccounts = new ArrayList<>();
						List<Account> mobileAccounts = new ArrayList<>();
						for(int i = 0; i < accountList.size(); i++){
							Account account = accountList.get(i);
							// Entries with a null or empty name are dropped, and
							// AccountUtil.isCardAccount splits the rest into card and mobile
							// lists.
							if(account != null && account.name != null && !TextUtils.isEmpty(account.name)){
								if(AccountUtil.isCardAccount(account.name)){
									cardAccounts.add(account);
								}else{
									mobileAccounts.add(account);
								}
							}
						}
						View popupView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.popupwindow, null);
						ListView listView = (ListView) popupView.findViewById(R.id.listview);
						AccountListAdapter adapter;
						// The adapter and filteredAccounts always receive the same list, so
						// positions in the click handler line up with the rows shown.
						if(captchaRunning){
							adapter = new AccountListAdapter(mContext, cardAccounts);
							filteredAccounts = cardAccounts;
						}else{
							adapter = new AccountListAdapter(mContext, mobileAccounts);
							filteredAccounts = mobileAccounts;
						}
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public final void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if(accountSelectListener!=null&&filteredAccounts!=null){
									accountSelectListener.selectAccount(filteredAccounts.get(position));
									accountCallback.onAccountSelected();
								}
								// The popup is dismissed whether or not a listener was set.
								popupWindow.dismiss();
							}
						});
						listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						showAccountPopup(accountItem, popupView);
					}
				}
			}
		});
		accountItem.setIcon(mContext.getResources().getDrawable(R.drawable.icon_account));
		accountItem.setManageClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Casting the context to Activity means this layout must be created with an
				// Activity context.
				Intent intent = new Intent((Activity)mContext, AccountsActivity.class);
				mContext.startActivity(intent);
			}
		});

		
		passwordItem.setPasswordMode(true);
		passwordItem.applyDefaultStyle();
		passwordItem.setIconVisible(true);
		passwordItem.setCaptchaEnabled(false);
		passwordItem.setCaptchaVisible(false);
		passwordItem.setId(R.id.pwd_item);
		passwordItem.setHint(R.string.pwedithint);
		passwordItem.setPasswordInputType();
		passwordItem.setCaptchaClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				String phoneNo = accountItem.getText().toString();
				APNUtil aputil = new APNUtil(mContext);
				// Unless AppFlags.skipApnCheck is set, a request needs a mobile network with an
				// available APN. Otherwise message 12 carries a warning string to handler, which
				// passes it to the connect panel listener.
				if (!AppFlags.skipApnCheck && (!aputil.isMobileNetwork() || !aputil.isApnAvailable())) {
					handler.sendMessage(handler.obtainMessage(12,mContext.getString(R.string.accset_findsign)));
					return;
				}else if(PasswordUtil.isRestricted(phoneNo)){
					PasswordUtil.showRestrictedDialog((Activity) mContext); 
				}else{
					new GetPasswordTask(mContext, handler).execute(phoneNo);
					passwordItem.setText("");
					// Cancelling the previous timer and removing queued what=1 messages stops
					// stale ticks from an earlier countdown from overwriting the new one's text.
					if (countdownTimer != null) {
						countdownTimer.cancel();
						handler.removeMessages(1);
					}
					countdownTimer = new Timer();
					// Counts down from 30 once a second until the password can be requested again.
					countdownTimer.schedule(new TimerTask() {
						// Because of the predecrement, the first tick, sent at once, carries 29;
						// the tick at 29 seconds carries 0, and handler then resets the button.
						int mSeconds = 30;
						@Override
						public final void run() {
							handler.sendMessage(Message.obtain(handler, 1,
									--mSeconds));
						}
					}, 0, 1000);
					// The button stays disabled until a later account check enables it again.
					passwordItem.setCaptchaEnabled(false);
				}
			}
		});
		passwordItem.setIcon(mContext.getResources().getDrawable(R.drawable.icon_pwd));
		AccountUtil.init();
		// Read once at construction. If no records exist, selectedAccount stays null and
		// getSelectedAccountName returns an empty string.
		accountHistory = AccountUtil.getAccountRecords(); 
		if(accountHistory!=null&&accountHistory.size()>0){
			selectedAccount = accountHistory.get(0);
		}
		addView(accountItem);
		addView(passwordItem);
	}
	
	public final void setAccountSelectListener(AccountManager accountManager){
		accountSelectListener = accountManager;
	}
	
	public final void setAccountList(List<Account> list){
		accountList = list;
	}

	/*
	 * Shows the stored account list as a drop down below the given item's input.
	 */
	private void showAccountPopup(ConnectPanelItemLayout anchor, View content){
		// The popup takes the input's width, and the -1 vertical offset pulls it up one pixel to
		// overlap the input's bottom edge.
		popupWindow = new PopupWindow(content, anchor.getInputWidth(), LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(anchor.getEditText(), 0, -1);
	}
	
    /**
     * Updates the captcha countdown and forwards network warnings.
     */
	Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the boxed remaining count from the timer task. Values above zero
                    // are shown as two digits, so 9 becomes "09".
                    int time = (Integer) msg.obj;
                    if(time>0){
                        passwordItem.setCaptchaText(mContext.getString(R.string.time_wait, String.format("%02d", time)));
                    }else{
                    	// At zero the button text reverts and the timer is stopped. The account is
                    	// then rechecked, which may show and enable the captcha button again.
                    	passwordItem.setCaptchaText(mContext.getString(R.string.getpw));
                        try {
                            if (countdownTimer != null) {
                            	countdownTimer.cancel();
                            }
                            countdownTimer = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onAccountTextChanged(accountItem.getText());
                    }
                    break;
                case 12:
                	// Warnings are dropped if no connect panel listener was set; the first
                	// argument passed is always 0.
                	if(connectPanelListener!=null){
                		connectPanelListener.onMessage(0, (String) msg.obj);
                	}
                	break;
            }
        };
    };
    
    @SuppressLint("DefaultLocale")
	public final void onAccountTextChanged(String account){
    	if (account.length() == 11 || account.length() == 12) {
    		AccountUtil.init();
            AccountUtil.NetworkInfo networkInfo = AccountUtil.findNetworkInfo(account);
            if (networkInfo != null) {
                for (int i = 0; i < accountHistory.size(); i++) {
                    if(networkInfo.name.equals(accountHistory.get(i).name)){
                        selectedAccount = accountHistory.get(i);
                        // While the main activity reports a connection, the captcha button is left
                        // as it is.
                        if (MainActivity.instance!=null&&MainActivity.instance.isConnected()) {
                            return;
                        }
                        // A domain starting with "cw." enables the captcha for every such domain
                        // except one fixed value, and skips the later check.
                        if(networkInfo.domain.startsWith("cw.")){
                            if(!networkInfo.domain.equals("cw.auth.example")){
                            	passwordItem.setCaptchaEnabled(true);
                            	passwordItem.setCaptchaVisible(true);
                            }
                            return;
                        }
                        // Otherwise the captcha appears only when the lowercased account lacks
                        // "ch" and AccountSetActivity.isCaptchaAccount accepts it.
                        if(account.toLowerCase().indexOf("ch")<0){
                            if(AccountSetActivity.isCaptchaAccount(account)){
                            	passwordItem.setCaptchaEnabled(true);
                            	passwordItem.setCaptchaVisible(true);
                            }
                        }
                        return;
                    }
                }
            }
        }
	}

	/**
	 * Marks this panel as the card panel for the drop-down filter and shows the captcha button.
	 */
	public final void enableCaptcha(){
		captchaRunning = true;
		if(passwordItem != null){
			passwordItem.showCaptchaButton();
		}
	}

    /**
     * TextWatcher for account edit text.
     * 
     */
	private final class AccountTextWatcher implements TextWatcher {

		@Override
		public final void afterTextChanged(Editable arg0) {
			
		}
		@Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        	String strAccount = s.toString();
            if(!AccountUtil.isCardAccount(strAccount)&&!strAccount.contains("****")||strAccount.equals("")||strAccount==null){
                passwordItem.setCaptchaMode(true);
            }else{
                passwordItem.setCaptchaMode(false);
            }
            passwordItem.setText(null);
            passwordItem.setCaptchaEnabled(false);
            passwordItem.setCaptchaVisible(false);
            String account = s.toString();
            if (account.contains("****")) {
                if (accountItem.getRealAccount() != null) {
                    account = accountItem.getRealAccount().toString();
                } else {
                    account = accountItem.getText().toString();
                }
            }else{
                account = accountItem.getText().toString();
            }
        	onAccountTextChanged(account);
        }
	}
	
	
	/*
	 * Get current account information by accountItem.
	 */
	public final String getAccountText(){
		String returnText = "";
		if(accountItem != null && accountItem.getText() != null && !TextUtils.isEmpty(accountItem.getText())){
			returnText = accountItem.getText().toString();
		}
		return returnText;
	}
	/*
	 * Get current password inputs by passwordItem.
	 */
	public final String getPasswordText(){
		String returnText = "";
		if(passwordItem != null && passwordItem.getText() != null && !TextUtils.isEmpty(passwordItem.getText())){
			returnText = passwordItem.getText().toString();
		}
		return returnText;
	}

	/**
	 * Null or empty values are ignored, so existing text is kept rather than cleared.
	 */
	public final void setAccountText(String accountText){
		if(accountItem != null && accountText != null && !TextUtils.isEmpty(accountText)){
			accountItem.setText(accountText);
		}
	}
	public final void setPasswordText(String pwdText){
		if(passwordItem != null && pwdText != null && !TextUtils.isEmpty(pwdText)){
			passwordItem.setText(pwdText);
		}
	}
	
	/**
	 * Returns the history record picked by onAccountTextChanged, or the first record by default,
	 * not the typed text.
	 */
	public final String getSelectedAccountName(){
		if(selectedAccount!=null){
			return selectedAccount.name;
		}
		return "";
	}
	public final void setInputsEnabled(boolean enabled){
		accountItem.setInputEnabled(enabled);
		passwordItem.setInputEnabled(enabled);
	}
	
	public final void setAccountCallback(AccountManager.AccountCallback mAccountCallback){
		accountCallback = mAccountCallback;
	}
	
	public final void showPhoneHint(){
		accountItem.setHint(R.string.input_phonenum_hint);
	}
}
