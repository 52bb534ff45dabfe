/* Stand-in: the mumayi market's installer SDK (no mumayi market here). Its service would install the market's
 * downloads in the background; with no market on the phone there is nothing for it to do, so it starts nothing. */
package com.mumayi.market.installer.api;

import android.content.Context;

public class MMYAPI {
	private static final MMYAPI api = new MMYAPI();

	public static MMYAPI getApi() {
		return api;
	}

	public void startService(Context context) {
	}
}
