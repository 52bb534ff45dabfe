/*
 * Activity that only inflates the user-info layout on creation, and logs any exception from the
 * base class or inflation instead of crashing.
 */
package com.nordetra.android.wlandialer.activity;

import android.os.Bundle;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

public class PerfectUserInfoActivity extends BaseSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.userinfo_activity_perfect);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}

}
