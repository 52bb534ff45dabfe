/*
 * Base row layout for step-progress sections. It holds the public step and previousStep counters
 * that subclasses compare and update, and both start at -1.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyAuthSection extends LinearLayout {
	public int step = -1;
	public int previousStep = -1;

	public MyAuthSection(Context context) {
		super(context);
	}

	public MyAuthSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAuthSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * By default every step is refused. Subclasses override this to accept rising steps.
	 */
	public boolean setStep(int step) {
		return false;

	}
}
