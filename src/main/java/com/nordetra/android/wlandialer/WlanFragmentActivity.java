/*
 * Base FragmentActivity that keeps a public dialog list and a duplicate-free list of callback
 * listeners, and offers empty isShowGainNewIcon and refreshUI hooks for subclasses to override.
 */
package com.nordetra.android.wlandialer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类继承了FragmentActivity的所有特性
 */
public class WlanFragmentActivity extends FragmentActivity {
	public List<Dialog> dialogs = new ArrayList<Dialog>();
	protected List<OnCallBackListener> callBackListeners = new ArrayList<WlanFragmentActivity.OnCallBackListener>();

	/**
	 * Ignores null and any listener already present by equals; OnCallBackListener declares no
	 * methods, so entries serve only as markers for subclasses.
	 */
	public void addOnCallBackListener(OnCallBackListener listener) {
		if (listener != null && !callBackListeners.contains(listener)) {
			callBackListeners.add(listener);
		}
	}

	public void removeOnCallBackListener(OnCallBackListener listener) {
		callBackListeners.remove(listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public interface OnCallBackListener {
	}
	
	public void isShowGainNewIcon(int extra0, boolean isShow) {
	}
	
	public void refreshUI(){
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
