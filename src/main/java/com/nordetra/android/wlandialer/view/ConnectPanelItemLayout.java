/*
 * Wraps one row of the connect account panel, inflated from connect_page_account_panel_item. Its
 * setters and getters forward to the inner icon, edit text, text view, pulldown area and button.
 * Callers configure the row entirely through these methods and never touch the child views. The
 * button's on/off state is kept in the button's own tag.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetra.android.wlandialer.R;

public class ConnectPanelItemLayout extends RelativeLayout {
	private Context context;
	private RelativeLayout contentLayout;
	private ImageView icon;
	private NordetraEditText1 editText;
	private NordetraTextView1 textView;
	private RelativeLayout pulldownLayout;
	private ImageView pulldownIcon;
	private NordetraTextView button;

	public ConnectPanelItemLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ConnectPanelItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ConnectPanelItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the parent attaches the layout's children to this view. The finds
		// below all depend on ids in that layout.
		View converView = inflater.inflate(R.layout.connect_page_account_panel_item, this);
		contentLayout = (RelativeLayout) converView.findViewById(R.id.rl_connect_panel_item);
		icon = (ImageView) converView.findViewById(R.id.iv_connect_panel_icon);
		editText = (NordetraEditText1) converView.findViewById(R.id.aet_connect_pannel_edittext);
		textView = (NordetraTextView1) converView.findViewById(R.id.atv_connect_pannel_textview);
		pulldownLayout = (RelativeLayout) converView.findViewById(R.id.rl_connect_pannel_pulldown);
		pulldownIcon = (ImageView) converView.findViewById(R.id.iv_connect_pannel_pulldown);
		button = (NordetraTextView)converView.findViewById(R.id.atv_connect_pannel_btn);
	}
	
	public void setIcon(Drawable drawable){
		icon.setImageDrawable(drawable);
	}
	
	public void setEditEnabled(boolean enabled){
		editText.setEnabled(enabled);
	}
	
	public void setEditClickable(){
		editText.setClickable(true);
	}
	
	public void setEditHint(int resId){
		editText.setHint(resId);
	}
	
	public NordetraEditText1 getEditText(){
		return editText;
	}
	
	public void showEditText(){
		editText.setVisibility(RelativeLayout.VISIBLE);
		textView.setVisibility(RelativeLayout.GONE);
	}
	
	public void setEditNumberInput(){
		// Combines the text class with the password variation, so typed characters are masked.
		editText.setInputType(InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
	}
	
	public void setPulldownClickListener(OnClickListener listener){
		pulldownLayout.setOnClickListener(listener);
	}
	
	public void setButtonClickListener(OnClickListener listener){
		button.setOnClickListener(listener);
	}
	
	public void setIconClickListener(OnClickListener listener){
		icon.setOnClickListener(listener);
	}

	/**
	 * Listeners go to the inner content layout, not to this wrapper, so taps on the row's body
	 * reach the caller.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener){
		contentLayout.setOnClickListener(listener);
	}
	
	public void setEditText(String text){
		editText.setText(text);
	}
	
	public void setButtonEnabled(boolean enabled){
		button.setEnabled(enabled);
		button.setClickable(enabled);
	}
	
	public void setButtonState(boolean state){
		// The state lives in the button's tag. getButtonState returns null until this has been
		// called.
		button.setTag(state);
	}
	
	public Boolean getButtonState(){
		return (Boolean) button.getTag();
	}
	
	/**
	 * When shown, the pulldown area and button appear and the arrow is hidden. When hidden, the
	 * pulldown area turns INVISIBLE, keeping its space, while the button is GONE and the arrow
	 * shows.
	 */
	public void setPulldownVisible(boolean visible){
		if(visible){
			pulldownLayout.setVisibility(RelativeLayout.VISIBLE);
			button.setVisibility(RelativeLayout.VISIBLE);
			pulldownIcon.setVisibility(RelativeLayout.GONE);
		}else{
			pulldownLayout.setVisibility(RelativeLayout.INVISIBLE);
			button.setVisibility(RelativeLayout.GONE);
			pulldownIcon.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	/**
	 * The button and the pulldown arrow are always toggled opposite to each other, so exactly one
	 * of them is showing after this call.
	 */
	public void setButtonVisible(boolean visible){
		if(visible){
			button.setVisibility(RelativeLayout.VISIBLE);
			pulldownIcon.setVisibility(RelativeLayout.GONE);
		}else{
			button.setVisibility(RelativeLayout.GONE);
			pulldownIcon.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	public void setButtonText(String text){
		button.setText(text);
	}
	
	public void addEditWatcher(TextWatcher watcher){
		editText.addTextChangedListener(watcher);
	}
	
	public String getEditString(){
		// Returns an empty string rather than null when the field has no text.
		return editText.getText() == null?"":editText.getText().toString();
	}
	
	public void setEditFocusListener(OnFocusChangeListener listener){
		editText.setOnFocusChangeListener(listener);
	}
	
	public void setEditTag(Object tag){
		editText.setTag(tag);
	}
	
	public String getEditTagString(){
		return editText.getTag() == null?"":editText.getTag().toString();
	}
	
	/**
	 * Reports the measured width, which is 0 until the view has been laid out.
	 */
	public int getEditWidth(){
		return editText.getWidth();
	}
	
	public void setEnabledAll(boolean enabled){
		if(enabled){
			contentLayout.setEnabled(true);
			icon.setEnabled(true);
			editText.setEnabled(true);
			textView.setEnabled(true);
			pulldownLayout.setEnabled(true);
			// Goes through setButtonEnabled so the button's clickable flag follows its enabled
			// flag.
			setButtonEnabled(true);
		}else{
			contentLayout.setEnabled(false);
			icon.setEnabled(false);
			editText.setEnabled(false);
			textView.setEnabled(false);
			pulldownLayout.setEnabled(false);
			setButtonEnabled(false);
		}
	}
}
