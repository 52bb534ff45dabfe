/*
 * Hosts the login screen's three tabs (free, mobile, time card) and an authentication progress
 * section, and forwards listeners and values to the child views it finds by id. initViews must run
 * after the layout's children exist. Every method except setPanelsEnabled dereferences fields that
 * initViews fills, so they must be called after it. In the getters, account type 1 addresses the
 * mobile panel and 2 the time-card panel. showTab uses 0, 1 and 2 for the tabs and 100 for the
 * progress section. Progress steps reach authSection through a Handler, so sendPanelMessage may be
 * called from any thread.
 */
package com.nordetra.android.wlandialer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.core.account.model.Account;
import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.customer.AccountManager;
import com.nordetra.android.wlandialer.customer.AccountUtil;
import com.nordetra.android.wlandialer.util.Logger;

import java.util.List;

@SuppressLint("NewApi")
public class LoginPanel extends LinearLayout{
	/**
	 * Parsed once when the class loads. It becomes the text color of whichever tab is selected,
	 * while the other tab labels are set to black.
	 */
	public static final int HIGHLIGHT_COLOR = Color.parseColor("#FF7CBC44");
	/*3 surf type texts*/
	private TextView freeSurfText,mobileSurfText,cardSurfText;
	/*3 surf type layout*/
	private LinearLayout freeSurfLayout,mobileSurfLayout,cardSurfLayout;
	/*Frequent use control*/
	private Button loginButton;
	private LoginFreeLayout freeLayout;
	private LoginStandardLayout mobilePanel;
	private LoginStandardLayout timeCardPanel;
	/*Suggest Purchase*/
	private TextView mobileToBuyCard, cardToBuyCard;
	/*Login progress*/
	private MyAuth3StepSection authSection;
	
	
	private Context mContext;
	public LoginPanel(Context context) {
		super(context);
		mContext = context;
	}

	public LoginPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LoginPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * Looks up each child by id and caches it. Each cast assumes the inflated layout uses the
	 * matching class; otherwise a ClassCastException is thrown. Paint.setFlags replaces all
	 * existing paint flags on the two purchase links rather than adding the underline flag to
	 * them.
	 */
	public final void initViews(){
		freeSurfText = (TextView)findViewById(R.id.free_surf);
		mobileSurfText = (TextView)findViewById(R.id.mobile_surf);
		cardSurfText = (TextView)findViewById(R.id.card_surf);
		freeSurfLayout = (LinearLayout)findViewById(R.id.free_surf_layout);
		mobileSurfLayout = (LinearLayout)findViewById(R.id.mobile_surf_layout);
		cardSurfLayout = (LinearLayout)findViewById(R.id.card_surf_layout);
		
		loginButton = (Button)findViewById(R.id.login_button);
		freeLayout = (LoginFreeLayout)findViewById(R.id.freetime_receive_layout);
		mobilePanel = (LoginStandardLayout)findViewById(R.id.account_panel_mobile);
		timeCardPanel = (LoginStandardLayout)findViewById(R.id.account_panel_timecard);
		

		mobileToBuyCard = (TextView)findViewById(R.id.mobile_to_buy_card);
		mobileToBuyCard.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cardToBuyCard = (TextView)findViewById(R.id.card_to_buy_card);
		cardToBuyCard.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// The time-card panel is put into captcha mode here so its drop-down lists card accounts;
		// the mobile panel only gets a phone-number hint.
		timeCardPanel.enableCaptcha();
		mobilePanel.showPhoneHint();
		authSection = (MyAuth3StepSection) findViewById(R.id.auth_pro);
	}
	public final void setMobileBuyCardListener(View.OnClickListener listener){
		mobileToBuyCard.setOnClickListener(listener);
	}

	public final void setCardBuyCardListener(View.OnClickListener listener){
		cardToBuyCard.setOnClickListener(listener);
	}
	
	/**
	 * Registering the free tab listener also paints that tab highlighted, so the free tab looks
	 * selected before showTab is first called.
	 */
	public final void setFreeSurfListener(View.OnClickListener listener){
		freeSurfText.setOnClickListener(listener);
		freeSurfText.setTextColor(HIGHLIGHT_COLOR);
	}
	public final void setMobileSurfListener(View.OnClickListener listener){
		mobileSurfText.setOnClickListener(listener);
	}
	public final void setCardSurfListener(View.OnClickListener listener){
		cardSurfText.setOnClickListener(listener);
	}
	
	public final void setLoginButtonListener(View.OnClickListener listener){
		loginButton.setOnClickListener(listener);
	}
	public final void setConnectPanelListener(NordetraConnectPanelLayout.ConnectPanelListener listener){
		mobilePanel.setConnectPanelListener(listener);
	}
	/*
	 * Sets the callback run after an account is picked from the list, on both panels.
	 */
	public final void setAccountCallback(AccountManager.AccountCallback accountCallback){
		mobilePanel.setAccountCallback(accountCallback);
		timeCardPanel.setAccountCallback(accountCallback);
	}
	
	/**
	 * Type 1 reads the mobile panel and 2 the time-card panel; any other value returns an empty
	 * string, so getAccountText(3) yields "".
	 */
	public final String getAccountText(int accountType){
		String returnText = "";
		switch(accountType){
		case 1:
			returnText = mobilePanel.getAccountText();
			break;
		case 2:
			returnText = timeCardPanel.getAccountText();
			break;
		}
		return returnText;
	}
	/**
	 * Unlike the other methods, each field is null-checked here, so this can run before initViews;
	 * fields not yet found are skipped.
	 */
	public final void setPanelsEnabled(boolean enabled){
		if(mobilePanel!=null)
			mobilePanel.setInputsEnabled(enabled);
		if(timeCardPanel!=null)
			timeCardPanel.setInputsEnabled(enabled);
		if(loginButton!=null)
			loginButton.setEnabled(enabled);
		if(freeSurfText!=null)
			freeSurfText.setEnabled(enabled);
		if(mobileSurfText!=null)
			mobileSurfText.setEnabled(enabled);
		if(cardSurfText!=null)
			cardSurfText.setEnabled(enabled);
	}
	
	/**
	 * Returns the name of the chosen panel's selected history record rather than typed text. The
	 * panel sets that record when a typed account matches one in its history.
	 */
	public final String getAccountPassword(int accountType){
		String returnText = "";
		switch(accountType){
		case 1:
			returnText = mobilePanel.getSelectedAccountName();
			break;
		case 2:
			returnText = timeCardPanel.getSelectedAccountName();
			break;
		}
		return returnText;
	}
	
	/**
	 * Returns the password field's current text for type 1 or 2, or an empty string for any other
	 * type.
	 */
	public final String getAccountSecret(int accountType){
		String returnText = "";
		switch(accountType){
		case 1:
			returnText = mobilePanel.getPasswordText();
			break;
		case 2:
			returnText = timeCardPanel.getPasswordText();
			break;
		}
		return returnText;
	}
	
	public final void setFreeTime(int mBean, int freeTime){
		freeLayout.setBeanCount(mBean);
		freeLayout.setFreeTime(freeTime);
	}
	
	/**
	 * Same as setFreeTime, then passes freeCount on as a string resource id to setFreeLayoutCount.
	 */
	public final void setFreeTimeAndPage(int mBean, int freeTime, int freeCount)
	{

		freeLayout.setBeanCount(mBean);
		freeLayout.setFreeTime(freeTime);
		setFreeLayoutCount(freeCount); 
	}
	
	public final void setFreeLayoutFlag(boolean flag){
		freeLayout.setFreeActiveVisible(flag);
	}
	
	public final void setFreeLayoutContext(Context context,boolean isReceived){
		freeLayout.setReceiving(context,isReceived);
	}
	public final void setFreeLayoutTitle(int titleStringId){
		freeLayout.setFreeSurfTime(titleStringId);
	}
	public final void setFreeLayoutCount(int stringId){
		freeLayout.setFreeTimeLeave(stringId);
	}
	public final void setFreeLayoutListener(View.OnClickListener listener){
		freeLayout.setSurfClickListener(listener);
	}
	public final void setFreeLayoutEnabled(boolean enabled){
		freeLayout.setStateReceived(enabled);
	}
	
	public final void setFreeLayoutText(CharSequence message){
		freeLayout.setStateText(message);
	}
	/**
	 * Cases 0, 1 and 2 show one tab's layout and hide the other two, recolor the tab labels to
	 * match, and hide the progress section if it is showing. Case 100 instead hides all three tab
	 * layouts and shows the progress section, leaving label colors unchanged. Any other id changes
	 * nothing.
	 */
	public final void showTab(int id){
		switch(id){
		case 0:
			freeSurfLayout.setVisibility(View.VISIBLE);
			freeSurfText.setTextColor(HIGHLIGHT_COLOR);
			mobileSurfText.setTextColor(Color.BLACK);
			cardSurfText.setTextColor(Color.BLACK);
			mobileSurfLayout.setVisibility(View.GONE);
			cardSurfLayout.setVisibility(View.GONE);
			if(authSection.getVisibility()!=View.GONE){
				authSection.setVisibility(View.GONE);
			}
			break;
		case 1:
			mobileSurfLayout.setVisibility(View.VISIBLE);
			freeSurfText.setTextColor(Color.BLACK);
			mobileSurfText.setTextColor(HIGHLIGHT_COLOR);
			cardSurfText.setTextColor(Color.BLACK);
			freeSurfLayout.setVisibility(View.GONE);
			cardSurfLayout.setVisibility(View.GONE);
			if(authSection.getVisibility()!=View.GONE){
				authSection.setVisibility(View.GONE);
			}
			break;
		case 2:
			cardSurfLayout.setVisibility(View.VISIBLE);
			freeSurfText.setTextColor(Color.BLACK);
			mobileSurfText.setTextColor(Color.BLACK);
			cardSurfText.setTextColor(HIGHLIGHT_COLOR);
			freeSurfLayout.setVisibility(View.GONE);
			mobileSurfLayout.setVisibility(View.GONE);
			// Re-applies captcha mode on the time-card panel each time its tab is shown.
			timeCardPanel.enableCaptcha();
			if(authSection.getVisibility()!=View.GONE){
				authSection.setVisibility(View.GONE);
			}
			break;
		case 100:
			freeSurfLayout.setVisibility(View.GONE);
			mobileSurfLayout.setVisibility(View.GONE);
			cardSurfLayout.setVisibility(View.GONE);
			authSection.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Created on the thread that constructs the panel and bound to its looper; each message's what
	 * value is passed straight to authSection.setStep.
	 */
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			authSection.setStep(msg.what);
		}
	};
	
	/**
	 * Posts the step as an empty message so authSection is updated on the handler's thread even
	 * when this is called from a worker; the step number travels in what.
	 */
	public final void sendPanelMessage(int what){
		handler.sendEmptyMessage(what);
	}

	public final void setAccountListener(AccountManager accountManager){
		timeCardPanel.setAccountSelectListener(accountManager);
		mobilePanel.setAccountSelectListener(accountManager);
	}

	/**
	 * Both panels receive the same list instance; each panel's drop-down reloads accounts from the
	 * database when opened.
	 */
	public final void setAccountList(List<Account> accountList){
		mobilePanel.setAccountList(accountList);
		timeCardPanel.setAccountList(accountList);
	}
	
	/**
	 * A null account is logged and ignored. Otherwise the account's name decides the target: card
	 * accounts fill the time-card panel and all others fill the mobile panel. An empty name or
	 * password leaves the existing field text, because the panel setters skip empty strings.
	 */
	public final void updateAccount(Account account){
		Logger.log("LoginPanel", "updateAccount");
		if(account == null){
			Logger.log("LoginPanel", "updateAccount, accout is null ,return");
			return;
		}
		//If it is a cardtime account.
		if(AccountUtil.isCardAccount(account.name)){
			timeCardPanel.setAccountText(account.name);
			timeCardPanel.setPasswordText(account.password);
		}else{
			mobilePanel.setAccountText(account.name);
			mobilePanel.setPasswordText(account.password);
		}
	
	}
}
