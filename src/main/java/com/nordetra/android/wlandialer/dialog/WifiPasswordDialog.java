/*
 * Asks for the password of a Hotspot in a full-width dialog anchored to the bottom of the screen.
 * It shows the SSID, an optional error message chosen by errorCode, and an eye toggle for password
 * visibility. Each text change runs passwordWatcher, which posts message 100 to stateHandler; the
 * handler then enables or disables OK. focusHandler toggles the soft keyboard 200 ms after the
 * views are set up. Callers attach the OK listener after onCreate and read getPassword.
 */
package com.nordetra.android.wlandialer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.wifi.Hotspot;

public class WifiPasswordDialog extends Dialog {

	private Context context;
	public Hotspot wifiInfo;
	private FrameLayout okActionLayout;
	private FrameLayout cancelActionLayout;
	private EditText passwordEdit;

	private FrameLayout keySeenLayout;
	private ImageView keySeenImage;
	
	/**
	 * Stays -1 with the theme-only constructor; only values above 0 show the error panel.
	 */
	private int errorCode	=	-1;
	
	private FrameLayout connectionErrorLayout;
	private TextView connectionErrorText;
	
	public WifiPasswordDialog(Context context,int theme) {
		super(context, theme);
	}

	public WifiPasswordDialog(Context context,Hotspot hotspot,int errorCode) {
		this(context,R.style.WifiDialog);

		this.wifiInfo = hotspot;
		this.context = context;
		this.errorCode	=	errorCode;
	}

	/**
	 * Fires once, from the delayed message sent in initViews, and toggles the soft input using
	 * HIDE_NOT_ALWAYS.
	 */
	private Handler focusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				
				super.handleMessage(msg);
				InputMethodManager inputMethodManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
	};

	/**
	 * For what 100, a nonzero arg1 enables OK and 0 disables it; other what values are ignored.
	 */
	private Handler stateHandler	=	new Handler(){

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
					case 100:
						
						if(msg.arg1!=0){
							okActionLayout.setEnabled(true);
						}else{
							okActionLayout.setEnabled(false);
						}
						
						break;
	
					default:
						break;
				}
				
				super.handleMessage(msg);
				
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
		
	};
	
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			try {
				// Example: with security type 2, a 7-character password gives canOk false and arg1
				// 0, so OK is disabled; at 8 characters it becomes enabled. Other security types
				// always allow OK, as does a null passwordEdit.
				boolean canOk	= true;
				
				// security type 1 needs a password, type 2 needs at least 8 characters
				if (passwordEdit != null&&((wifiInfo.getSecurityType() == 1&&passwordEdit.length()==0)||
						(wifiInfo.getSecurityType()==2&&passwordEdit.length()<8))) {
					canOk	=	false;
				}
				
				Message msg	=	new Message();
				msg.what	=	100;
				
				if(!canOk){
					msg.arg1	=	0;
				}else{
					msg.arg1	=	1;
				}
				
				// The enable change is posted rather than applied directly, so it takes effect on
				// a later turn of the message loop.
				stateHandler.sendMessage(msg);
				
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void initViews() {

		try {
			
			okActionLayout		=	(FrameLayout)findViewById(R.id.ok_action_layout);
			// OK stays disabled until the first text change, even for a security type that needs
			// no password.
			okActionLayout.setEnabled(false);//password empty,false
			cancelActionLayout	=	(FrameLayout)findViewById(R.id.cancel_action_layout);
			passwordEdit		=	(EditText)findViewById(R.id.et_password);
			passwordEdit.addTextChangedListener(passwordWatcher);
			
			connectionErrorLayout=	(FrameLayout)findViewById(R.id.connection_error_layout);
			connectionErrorText	=	(TextView)findViewById(R.id.connection_error);
			
			keySeenLayout		=	(FrameLayout)findViewById(R.id.key_seen);
			// The tag holds the eye state: "not_seen" means masked. Each click flips between
			// "seen" and "not_seen".
			keySeenLayout.setTag("not_seen");
			keySeenImage		=	(ImageView)findViewById(R.id.key_seen_image_view);
			
			TextView ssidName	=	(TextView)findViewById(R.id.ssid_name);
			ssidName.setText(wifiInfo.getSsid());
			
			cancelActionLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					dismiss();

				}
			});
			
			if(errorCode>0){
				connectionErrorLayout.setVisibility(View.VISIBLE);
				
				// 1 and 2 map to the IP error, 3 to the password error, 4 to the generic message,
				// and anything above 4 to the unknown message.
				switch (errorCode) {
				case 0:
					connectionErrorText.setText(context.getString(R.string.connected_failed_generic));
					break;
				case 1:
				case 2:
					connectionErrorText.setText(context.getString(R.string.connected_failed_ip_error));
					break;
				case 3:
					connectionErrorText.setText(context.getString(R.string.connected_failed_password_error));
					break;
				case 4:
					connectionErrorText.setText(context.getString(R.string.connected_failed_generic));
					break;
				default:
					connectionErrorText.setText(context.getString(R.string.connected_failed_unknow));
					break;
				}
			}

			focusHandler.sendEmptyMessageDelayed(0, 200);
			
			keySeenLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {
						if(v.getTag() instanceof String){
							String tag	=	(String)v.getTag();
							
							if(tag.equals("seen")){
								v.setTag("not_seen");
								keySeenImage.setImageResource(R.drawable.key_not_seen);
								// The password transformation masks the characters; the
								// HideReturns method used below shows them as plain text.
								passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
							}else if(tag.equals("not_seen")){
								v.setTag("seen");
								keySeenImage.setImageResource(R.drawable.key_seen);
								passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							}
							
						}
					} catch (Exception e) {
						LogTool.e(e);
					}
					
				}
			});
			
		} catch (Exception e) {
			LogTool.e(e);
		}
        
	}
	
	/**
	 * Returns an empty string before the views exist.
	 */
	public String getPassword(){
		
		return passwordEdit!=null?passwordEdit.getText().toString():"";
	}

	/**
	 * Must be called after onCreate, because okActionLayout is null until then. While the watcher
	 * keeps the layout disabled, clicks on it are ignored.
	 */
	public void setOkClickListener(View.OnClickListener clickListener) {
		okActionLayout.setOnClickListener(clickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.wifi_dialog);
			
			Window window		=	getWindow();
			// A MATCH_PARENT width with bottom gravity spans the dialog across the screen at the
			// bottom. This is applied before initViews.
			WindowManager.LayoutParams manager	=	window.getAttributes();
			manager.width	=	WindowManager.LayoutParams.MATCH_PARENT;
			
			window.setAttributes(manager);
			window.setGravity(Gravity.BOTTOM);
			
			initViews();
		} catch (Exception e) {
			LogTool.e(e);
		}
	
	}
}
