/*
 * Provides a login form with account and password fields, a province label, a password-request
 * button, a recent-accounts dropdown and a timer view. The attribute constructor reads the styled
 * hints and flags, inflates the layout, selects the first province, and installs a watcher so that
 * every edit of the account runs setButtonAfterInput, which may pick the province and enable or
 * show the password button. setAccount fills the form from a stored Account, and getAccount reads
 * the form back into one shared Account, resolving its domain through resolveServerHost. Provinces
 * come from ProvinceMapper and ProvinceDialog, and recent accounts come from LocalDataDao.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.NordetraUtil;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.database.LocalDataDao;
import com.nordetra.android.wlandialer.dialog.ProvinceDialog;
import com.nordetra.android.wlandialer.util.ProvinceMapper;
import com.nordetra.android.wlandialer.util.WlanUtils;
import com.nordetra.android.wlandialer.wifi.Account;

import java.util.ArrayList;

public class LoginPanelLayout extends FrameLayout {
	


	
	private LinearLayout contentView;
	
	public EditText getAccountView() {
        return accountInput;
    }


    public EditText getPasswordView() {
        return passwordInput;
    }

    private EditText accountInput;
	
	private EditText passwordInput;
	
	private FrameLayout passwordButton;
	
	private TextView panelHint;
	
	private FrameLayout loginButton;
	
	private Context context;
	
	/**
	 * Loaded in initProvinces, or lazily by setAccount. setProvinceSelect indexes into it with the
	 * position the dialog reports.
	 */
	private ArrayList<ProvinceMapper.Province> provinces;
	
	/**
	 * Its id becomes the province code that getAccount passes to resolveServerHost. It starts as
	 * the first province in the list.
	 */
	private ProvinceMapper.Province selectedProvince;
	
	private TextView locationView;
	
	private View.OnClickListener loginButtonListener;
	
	private TimerView timerView;
	
	/**
	 * The same instance is returned by every getAccount call, so a caller holding it sees changes
	 * made by later calls.
	 */
	private Account currentAccount;
	
	private FrameLayout recentAccountButton;
	
	private ImageView recentAccountImage;
	
	public LoginPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		
		try {
			// Styleable entries are read by position: 0 is the account hint, 1 the show-password
			// flag, 2 the panel hint and 3 the hotspot flag. Both flags default to false.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginPanelLayout);
			String panelHint = a.getString(2);
			String accountHint = a.getString(0);
			boolean showPassword = a.getBoolean(1, false);
			boolean isHotspot = a.getBoolean(3, false);
			initWithAttributes(context, panelHint, accountHint, showPassword, isHotspot);
			// initWithAttributes catches its own exceptions, so the array is recycled unless
			// obtaining or reading it throws.
			a.recycle();
		} catch (Exception e) {
			LogTool.e(e);
		}
        
	}

	public LoginPanelLayout(Context context) {
		super(context);
		// This path only finds the location, account and password views and creates an empty
		// Account. The password button, login button, timer, province list, watcher and
		// recent-account button stay unset, so methods that use them need the attribute
		// constructor.
		initViews(context);
	}
	
	private void initProvinces() {
		try {
			
			provinces = ProvinceMapper.getInstance().getProvinces();
			// The first province is the default. A null or empty list leaves no selection, and the
			// label keeps its layout text.
			if (provinces != null && provinces.size() > 0) {
				selectedProvince = provinces.get(0);				
			}
			
			if (selectedProvince != null && !TextUtils.isEmpty(selectedProvince.name)) {
				locationView.setText(selectedProvince.name);
			}
			locationView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog reports an index that setProvinceSelect looks up in this panel's
					// provinces list, so the index is only correct if both use the same order.
					ProvinceDialog dialog = new ProvinceDialog(context, R.style.WifiDialog);
					dialog.show();
					dialog.setOnProvinceSelectedListener(new ProvinceDialog.ProvinceSelectedListener() {
						
						@Override
						public void onProvinceSelected(int which) {
							setProvinceSelect(which);							
						}
					});
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	private void initViews(Context context) {
		try {
			this.context = context;
			LayoutInflater inflater = LayoutInflater.from(context);
			// inflate() returns this panel itself, so the inner layout is looked up by id
			contentView = (LinearLayout) inflater.inflate(R.layout.standard_login_layout, this)
					.findViewById(R.id.login_panel_layout);
			
			locationView = (TextView)contentView.findViewById(R.id.location_view);
			accountInput = (EditText)contentView.findViewById(R.id.input_account);
			passwordInput = (EditText)contentView.findViewById(R.id.input_password);
			currentAccount = new Account();

			
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	private void initWithAttributes(Context context, String panelHint, String accountHint, boolean showPassword, boolean isHotspot) {
		try {
			
			this.context = context;
			LayoutInflater inflater = LayoutInflater.from(context);
			contentView = (LinearLayout) inflater.inflate(R.layout.standard_login_layout, this)
					.findViewById(R.id.login_panel_layout);
			locationView = (TextView)contentView.findViewById(R.id.location_view);
			accountInput = (EditText)contentView.findViewById(R.id.input_account);
			accountInput.setHint(accountHint);
			passwordInput = (EditText)contentView.findViewById(R.id.input_password);
			passwordButton = (FrameLayout)contentView.findViewById(R.id.get_password);
			// Without the password option, the button is made invisible but still takes up space,
			// and the account field takes plain text. With it, the button is shown but disabled
			// until setButtonAfterInput enables it.
			if (!showPassword) {
				passwordButton.setVisibility(View.INVISIBLE);
				accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				passwordButton.setEnabled(false);
			}
			this.panelHint = (TextView)contentView.findViewById(R.id.panel_hint);
			this.panelHint.setText(panelHint);
			
			loginButton = (FrameLayout)contentView.findViewById(R.id.login_button_layout);
			
			timerView = (TimerView) contentView.findViewById(R.id.timer_view);
			
			// Order matters here. initProvinces needs locationView to be found first, and the
			// watcher is added after the provinces are loaded because each text change walks that
			// list in setButtonAfterInput.
			initProvinces();
			
			addAccountWatcher();
			
			currentAccount = new Account();
			
			recentAccountButton = (FrameLayout) contentView.findViewById(R.id.recent_account);
			recentAccountImage = (ImageView) contentView.findViewById(R.id.recent_account_image);
			
			recentAccountButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View accountListView = LayoutInflater.from(context).inflate(R.layout.recent_account_list, null);
					ListView list = (ListView) accountListView.findViewById(R.id.account_list_view);
					final ArrayList<Account> accounts = LocalDataDao.getAccounts();
					// With no stored accounts, no popup is shown.
					if (accounts.size() == 0) {
						return;
					}
					AccountAdapter adapter = new AccountAdapter(context, accounts);
					list.setAdapter(adapter);
					// The popup matches the account field's width and drops just below the field,
					// shifted up 1 pixel.
					final PopupWindow popuWindow = new PopupWindow(accountListView, accountInput.getWidth(), LayoutParams.WRAP_CONTENT, true);
					popuWindow.setFocusable(true);
					popuWindow.showAsDropDown(accountInput, 0, -1);
					
					adapter.setSelectListener(new AccountSelectListener() {
						
						@Override
						public void onAccountSelected(View v, int position) {
							// The position indexes the same accounts list that was given to the
							// adapter.
							Account account = accounts.get(position);
							setAccount(account);
							popuWindow.dismiss();
						}
					});
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
 	private void addAccountWatcher() {
		try {
			
			if (accountInput == null) {
				return;
			}
			accountInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The whole current text is passed, so the checks run on the full account
					// after every keystroke, including deletions.
					String account = s.toString();
					setButtonAfterInput(account);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					return;
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					return;
				}
			});
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public void setAccount(Account account) {
		if (account == null) {
			return;
		}
		try {
			String provinceCode;
			
			// A panel whose list is still empty loads it here, and the selection resets to the
			// first province.
			if (provinces == null || provinces.size() == 0) {
				provinces = ProvinceMapper.getInstance().getProvinces();
				if (provinces != null && provinces.size() > 0) {
					selectedProvince = provinces.get(0);				
				}
			}
			
			if (account != null) {
				provinceCode = account.getDomain();
			} else {
				provinceCode = "";                       
			}
			
			
			if (account != null) {
				accountInput.setText(account.getAccountName());
				passwordInput.setText(account.getPassword());
			}
			
			// The first province whose PHS or CDMA domain code equals the account's domain is
			// selected. With no match, the earlier selection is kept (the first province or a
			// previous choice).
			if (account != null && !TextUtils.isEmpty(provinceCode) && provinceCode != null) {
				for (ProvinceMapper.Province province : provinces) {
					if (provinceCode.equals(province.phsDomain.code) 
							|| provinceCode.equals(province.cdmaDomain.code)) {
						selectedProvince = province;
						break;
					}
				}
			}
			
			// This fallback runs only when nothing is selected at all. It resolves the network
			// from the stored domain, not from the account name.
			if (selectedProvince == null) {
					ProvinceMapper.NetworkInfo2 networkInfo = ProvinceMapper.getInstance().resolveNetwork(account.getDomain());
					if (networkInfo != null) {
						for (int i = 0; i < provinces.size(); i++) {
							if (networkInfo.code.equals(provinces.get(i).id)) {
								selectedProvince = provinces.get(i);
								if (selectedProvince != null) {
									locationView.setText(selectedProvince.name);
								}
							}
						}
					}
			}

			
			if (selectedProvince != null) {
				locationView.setText(selectedProvince.name);
			}
			

			// A valid account name hides the password button (GONE), and any other name shows it.
			// The enabled state is left unchanged.
			if (WlanUtils.isValidAccountName(account.getAccountName())) {
				passwordButton.setVisibility(View.GONE);
			} else {
				passwordButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public Account getAccount() {
		try {
			
			if (accountInput != null) {
				String temp = accountInput.getText().toString();
				// An empty account field leaves the name and domain set by an earlier getAccount
				// call.
				if (temp != null && !TextUtils.isEmpty(temp)) {
					currentAccount.setAccountName(temp);
					
					if (currentAccount != null) {
						String provinceCode = "";
						if (selectedProvince != null) {
							provinceCode = selectedProvince.id;
						}
						
						// The domain stored is the server host, not the province code. A name that
						// ProvinceMapper resolves yields that network's host; otherwise the
						// selected province's id is turned into its PHS code.
						currentAccount.setDomain(resolveServerHost(currentAccount, provinceCode));
					}
					
				}
			}
			
			if (passwordInput != null) {
				String temp = passwordInput.getText().toString();
				// The password is always overwritten, even with an empty string.
				currentAccount.setPassword(temp);
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
		
		return currentAccount;
	}
	
	public TimerView getTimerView() {
		if (timerView != null) {
			return timerView;
		} else {
			return null;
		}
	}
	
	public void setButtonAfterInput(String account) {
		try {
			// A "W" prefix hides the button. Only the phone check below or setAccount makes it
			// visible again.
			if (account.startsWith("W")) {
				passwordButton.setVisibility(View.GONE);
			}
			// Only 11- or 12-character accounts are checked. A 10-character account disables the
			// button, while an 11-character account that resolves to a known province updates the
			// label and may enable it.
			if(account.length()==11||account.length()==12){
				ProvinceMapper.NetworkInfo2 networkInfo = ProvinceMapper.getInstance().resolveNetwork(account);
				if (networkInfo != null) {
					for (int i = 0; i < provinces.size(); i++) {
						if (networkInfo.code.equals(provinces.get(i).id)) {
							selectedProvince = provinces.get(i);
							if (selectedProvince != null) {
								locationView.setText(selectedProvince.name);
							}
							
							// A host starting with "cw." enables the button unless it is that one
							// listed host. Any other host enables it only when the account does
							// not contain "ch" in any case. Nothing in this branch disables the
							// button, so an earlier enabled state persists when no rule matches.
							if (networkInfo.host.startsWith("cw.")) {
								if (!networkInfo.host.equals("cw.am.chntel.com")) {
									passwordButton.setEnabled(true);
								}
							} else {
								if (account.toLowerCase().indexOf("ch") < 0) {
									passwordButton.setEnabled(true);
								}
							}
							break;
						}
					}
				}
				// A phone-like account shows the button even after a "W" prefix hid it.
				if (NordetraUtil.isPhone(account)) {
					passwordButton.setVisibility(View.VISIBLE);
				}
			}else {
				passwordButton.setEnabled(false);
			}
					
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public void setOnClickLoginButtonListener(View.OnClickListener listener) {
		this.loginButtonListener = listener;
		loginButton.setOnClickListener(listener);
	}
	
	public void setOnClickPasswordButtonListener(View.OnClickListener listener) {
		passwordButton.setOnClickListener(listener);
	}
	
	public void setPassword(String password) {
		if (passwordInput != null) {
			passwordInput.setText(password);
		}
	}
	
	public void setPasswordButtonEnable(boolean enable) {
		passwordButton.setEnabled(enable);
	}
	
	/**
	 * The account name is tried first: if ProvinceMapper resolves it, that network's host is
	 * returned whatever the province code is. Otherwise the code, defaulting to "zx" when null or
	 * empty, is mapped through getPhsCode. Any exception gives null.
	 */
	public static String resolveServerHost(Account account, String provinceCode){
		String result=null;
		try {
			ProvinceMapper provinceMapper = ProvinceMapper.getInstance();
			if(account!=null && !TextUtils.isEmpty(account.getAccountName())){
				ProvinceMapper.NetworkInfo2 networkInfo = provinceMapper.resolveNetwork(account.getAccountName());
				if(networkInfo!=null){
					return networkInfo.host;
				}
			}
			if(provinceCode==null || TextUtils.isEmpty(provinceCode)){
				provinceCode="zx";
			}
			result=provinceMapper.getPhsCode(provinceCode);
		} catch (Exception e) {
			LogTool.e(e);
		}
		return result;

	}
	
	public void setProvinceSelect(int which) {
		try {
			if (provinces != null && provinces.size() > 0) {
				// An index out of range throws inside the try, is logged, and leaves the earlier
				// selection and label in place.
				selectedProvince = provinces.get(which);				
				locationView.setText(selectedProvince.name);
			} else {
				// An empty list clears the label but keeps selectedProvince.
				locationView.setText("");
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Supplies one row per recent account and reports taps by position through
	 * AccountSelectListener.
	 */
	private class AccountAdapter extends BaseAdapter {
		
		private ArrayList<Account> accounts;
		
		private Context context;
		
		private AccountSelectListener selectListener;
		
		public AccountAdapter(Context context, ArrayList<Account> accounts) {
			this.context = context;
			this.accounts = accounts;
		}
		
		public void setSelectListener(AccountSelectListener selectListener) {
			this.selectListener = selectListener;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				// A recycled row is reused. The click listener is set again on each bind, so a tap
				// always reports the row's current position.
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					view = inflater.inflate(R.layout.recent_account_list_item, parent, false);
				}
				
				TextView textView = (TextView)view.findViewById(R.id.account_list_item_text);
				
				Account account = accounts.get(position);
				
				if (account.getAccountName() != null && !TextUtils.isEmpty(account.getAccountName())) {
					textView.setText(account.getAccountName());
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Taps made before setSelectListener is called are ignored.
						if (selectListener != null) {
							selectListener.onAccountSelected(v, position);
						}
					}
				});
			} catch (Exception e) {
				LogTool.e(e);
			}
			
			return view;
		}
		
	}
	
	/**
	 * Called when a recent-account row is tapped; the position indexes the list passed to the
	 * adapter.
	 */
	public interface AccountSelectListener {
		public void onAccountSelected(View v, int position);
	}

}
