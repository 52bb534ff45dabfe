/*
 * Dialog fragment base that registers itself as a callback listener on a hosting
 * WlanFragmentActivity from onCreate until onDestroy. It shows itself through a transaction that
 * tolerates state loss.
 */
package com.nordetra.android.wlandialer.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nordetra.android.wlandialer.WlanFragmentActivity;

public class MyDialogFragment extends DialogFragment implements WlanFragmentActivity.OnCallBackListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof WlanFragmentActivity) {
			((WlanFragmentActivity) getActivity()).addOnCallBackListener(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getActivity can be null by the time of destruction, so it is checked before
		// unregistering.
		if (getActivity() != null && getActivity() instanceof WlanFragmentActivity) {
			((WlanFragmentActivity) getActivity()).removeOnCallBackListener(this);
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// commitAllowingStateLoss lets show run after the activity has saved its state without
		// throwing IllegalStateException, but the add may be lost if that state is later restored.
		ft.commitAllowingStateLoss();
	}
}
