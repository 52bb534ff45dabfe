/*
 * Single-method hook for code that places its own views into a given LinearLayout.
 */
package com.nordetra.android.wlandialer.click;

import android.widget.LinearLayout;

public interface LayoutCallback {
	public void addToLayout(LinearLayout layout);
}
