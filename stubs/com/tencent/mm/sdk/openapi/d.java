/* Stand-in: the WeChat SDK's API of its share part, under its ProGuard name (no WeChat here). WeChat hands its
 * answer to a share back in an intent to the app's callback screen; here no WeChat sends one, so only an intent that
 * carries a response code (extra b.EXTRA_CODE) is one, and handing it on tells the handler that code. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class d {
	/** Hands the response that the intent carries to the handler; false (and nothing handed on) when it has none. */
	public boolean a(Intent intent, e handler) {
		if (intent == null || !intent.hasExtra(b.EXTRA_CODE)) {
			return false;
		}
		handler.a(new b(intent.getIntExtra(b.EXTRA_CODE, -1)));
		return true;
	}
}
