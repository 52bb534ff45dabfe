package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the older connect panels (ConnectPanelItemLayout, ACPRoamingLayout).
 */
public class NordetraEditText1 extends EditText {

	public NordetraEditText1(Context context) {
		super(context);
	}

	public NordetraEditText1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
