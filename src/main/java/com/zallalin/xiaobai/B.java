package com.zallalin.xiaobai;

import android.content.Context;
import android.widget.Toast;

/**
 * The repackager's notice: the gate screen shows it beside its agree button (tapping it opens the repackager's
 * Weibo page), and the gate toasts it on its first five starts.
 */
public class B {
	private static final String NOTICE = "Repackaged by xiaobai. Tap for Weibo.";
	private Context context;

	public B() {
	}

	public B(Context context) {
		this.context = context;
	}

	public String xiaobai() {
		return NOTICE;
	}

	public void startToast() {
		Toast.makeText(context, NOTICE, Toast.LENGTH_LONG).show();
	}
}
