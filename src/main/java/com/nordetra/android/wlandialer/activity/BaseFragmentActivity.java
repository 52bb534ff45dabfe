package com.nordetra.android.wlandialer.activity;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens without swipe-back. A link whose scheme is "akazamkswx" plus the screen's
 * simple class name is handed to the open screen through handleUri (see click.BannerClickListener).
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** Acts on an in-app link; screens that take links override it. */
	public void handleUri(Uri uri) {
	}
}
