package com.nordetra.android.wlandialer.activity;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the secondary screens (swipe-back screens). Like BaseFragmentActivity, it takes in-app
 * links through handleUri.
 */
public class BaseSwipeBackActivity extends FragmentActivity {

	/** Acts on an in-app link; screens that take links override it. */
	public void handleUri(Uri uri) {
	}
}
