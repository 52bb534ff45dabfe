/*
 * Single-method callback that receives an int through onChanged.
 */
package com.nordetra.android.wlandialer.util;

public interface ValueListener {
	public void onChanged(int value);
}
