/* Stand-in: Alipay's PayTask under its ProGuard name (no payment service here). a(orderInfo, showLoading) = pay:
 * every payment answers cancelled by the user (6001), so nothing is paid. */
package com.a.g.a;

import android.app.Activity;

public class b_2 {
	public b_2(Activity activity) {
	}

	public String a(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={Payment cancelled};result={}";
	}
}
