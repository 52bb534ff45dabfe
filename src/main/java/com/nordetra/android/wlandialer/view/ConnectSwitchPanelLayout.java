/*
 * Wraps the connect page's switch panel, inflated from connect_page_switch_pannel, and sends click
 * handling and clickability to its inner content layout rather than to this view.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

public class ConnectSwitchPanelLayout extends LinearLayout {
	private Context context;
	private RelativeLayout contentLayout;
	private ImageView switchIcon;
	private TextView switchText;
	
	public ConnectSwitchPanelLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ConnectSwitchPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ConnectSwitchPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.connect_page_switch_pannel, this);
		contentLayout = (RelativeLayout)contentView.findViewById(R.id.rl_connect_switch);
		switchIcon = (ImageView)contentView.findViewById(R.id.iv_connnect_switch);
		switchText = (TextView)contentView.findViewById(R.id.tv_connect_switch);
	}
	
	/**
	 * The listener goes to the inner content layout, so only taps inside it are delivered.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener){
		contentLayout.setOnClickListener(listener);
	}
	
	/**
	 * Only the inner layout's clickable flag changes. This wrapper's own flag is left as it is.
	 */
	@Override
	public void setClickable(boolean clickable){
		contentLayout.setClickable(clickable);
	}
}
