/*
 * Holds one int count behind a getter and setter; it starts at 0.
 */
package com.nordetra.android.wlandialer.data;

public class CountHolder {
	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
