/* Stand-in: the UnionPay payment SDK (no payment service here). startPay answers as the SDK does when the
 * UnionPay payment app is absent, so nothing is paid. */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	/** -1: no UnionPay payment app to pay order tn with. */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		return -1;
	}
}
